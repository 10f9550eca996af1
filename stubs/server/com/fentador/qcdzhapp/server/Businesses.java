// Stand-in for the app's registration server, which the app cannot reach: businesses, their
// signers and PDFs, signing and uploads.
package com.fentador.qcdzhapp.server;

import com.fentador.qcdzhapp.server.StandInServer.Json;
import com.fentador.qcdzhapp.server.StandInServer.Raw;
import com.fentador.qcdzhapp.server.StandInServer.Refused;
import com.fentador.qcdzhapp.server.StandInServer.Req;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's businesses and everything signing needs: lists, signers, sign ways, coordinates,
 * generated PDFs, signed uploads, sign tasks, BJCA cloud certificates, name extension (the list
 * of calls is in {@link StandInServer}'s header).
 */
final class Businesses {

    /** Signature boxes on the signature page: 2 columns of 200 x 100 points. */
    private static final int BOX_W = 200;
    private static final int BOX_H = 100;
    private static final int NAME_DELAY_DAYS = 30;

    private final StandInServer s;
    private final Store store;
    /** BJCA cloud certificates by ID number: msspId, deviceId, phone. */
    private final Map<String, String[]> bjca = new HashMap<>();
    /**
     * BJCA documents handed out to sign: sendMsgId → docId, the document's SHA-256 at that version.
     * BJCA's cloud, which would hold the signature, is not stood in for: the signing is recorded.
     */
    private final Map<String, String> bjcaDocs = new HashMap<>();

    Businesses(StandInServer server) {
        s = server;
        store = server.store;
        s.method("getBusiTypeIsEnable", r -> Json.ok("获取成功").with("busiTypeIsEnable", "01,02,03,04,08,11,12,23"));
        s.method("zbybinfo", this::list);
        s.method("zbsl", this::count);
        s.method("hasHztzs", r -> Json.ok("查询成功").with("hasHztzs", own(r, r.p("busiId")).hasHztzs));
        s.method("pdsftj", r -> Store.allSigned(own(r, r.p("id")))
                ? Json.ok("可提交") : Json.fail("请完成全体人员签名完成后再提交"));
        s.method("qrtj", this::submit);
        s.method("offlineCheck", this::order);
        s.method("checkZzhmDelay", r -> {
            Store.Business b = nameReserved(r);
            String refusal = delayRefusal(b);
            return refusal == null ? Json.ok("可以办理名称延期").with("nameFlag", true)
                    : Json.ok(refusal).with("nameFlag", false);
        });
        s.method("dealWithZzhmForNameDelay", this::nameDelayInfo);
        s.method("applyNameDelaySave", this::nameDelaySave);
        s.method("qmryxx", this::signers);
        s.method("getagentinfo", r -> {
            Store.Business b = business(r.p("busiId"));
            Store.Doc d = b.docs.get("hztzs");
            return Json.ok("查询成功").with("agent", person(b, b.applicant, d != null && d.signed));
        });
        s.method("jyqmsx", this::signOrder);
        s.method("hqywqmfs", r -> {
            Store.Business b = business(r.p("busiId"));
            return b.signModel == null ? Json.fail("该业务未指定签名方式") : Json.ok("查询成功").with("signModel", b.signModel);
        });
        s.method("qmfsAndSmrzfs", r -> Json.ok("查询成功").with("qmfs", Seed.SIGN_WAYS).with("smrzfs", Seed.CERT_WAY));
        s.method("hqqmwz", this::coordinates);
        s.method("hqpdfbbh", r -> Json.ok("查询成功").with("pdfVersion", doc(business(r.p("busiId")), r.p("pdfFlag")).version));
        s.method("bcdqr", this::proxySigner);
        s.method("hyry", this::materials);
        s.method("bchysp", this::video);
        s.method("czzzflpdf", this::lawFile);

        s.method("hqpdfcl", r -> {
            Store.Business b = business(r.p("busiId"));
            Store.Doc d = doc(b, r.p("pdfFlag"));
            if (r.p("pdfCode") != null && d.code != null && !d.code.equals(r.p("pdfCode"))) {
                return missing("文件编号不符");
            }
            return pdf(b, d);
        });
        s.path("/namereg/downloadPDF.action", r -> file(r.p("id") != null ? r.p("id") : r.p("busiId"), "sqs"));
        // the approval notice; a name registration's is its 名称保留告知书
        s.path("/getPdfView.action", r -> file(r.p("busiId") != null ? r.p("busiId") : r.p("id"), "hztzs", "mcbld"));
        s.path("/signatureArea/apppdf.action", r -> file(r.p("busiId") != null ? r.p("busiId") : r.p("id"), "hztzs"));
        s.path("/signatureArea/appBhtzPdf.action", r -> file(r.p("busiId"), "bhtzs"));
        s.path("/apppdf.action", r -> file(r.p("id") != null ? r.p("id") : r.p("busiId"),
                r.p("hztzs") != null ? r.p("hztzs") : "hztzs"));
        s.path("/downloadPDF.action", r -> {
            Store.Business b = store.businessByAnyId(r.p("id"));
            return b == null ? missing("营业执照不存在") : file(b.busiId, "yyzz");
        });
        s.path("/wechat/uploadPdf.action", r -> upload(r, false));
        s.path("/wechat/uploadHztzsPdf.action", r -> upload(r, true));

        s.method("getRandomCodeInfo", r -> {
            Store.Signer t = store.taskByRandomCode(r.need("randomCode", "签名码不能为空"));
            if (t == null) {
                throw new Refused("签名码无效");
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("busiId", t.busiId);
            data.put("cerNo", signerCerNo(t));
            data.put("cerType", "10");
            data.put("name", signerName(t));
            data.put("phone", t.phone);
            data.put("sendMsgId", t.id);
            return Json.ok("查询成功").with("data", data);
        });
        s.path("/getUpLoadDatumItemBySendMsgId.action", r -> {
            Store.Signer t = task(r);
            Map<String, String> object = new LinkedHashMap<>();
            object.put("version", String.valueOf(doc(store.businesses.get(t.busiId), "sqs").version));
            object.put("busiId", t.busiId);
            object.put("pdfFlag", "sqs");
            return Json.ok("查询成功").with("object", object);
        });
        s.path("/xaSignSave.action", r -> {
            Store.Signer t = task(r);
            r.need("signWay", "签名方式不能为空");
            if (t.signed) {
                throw new Refused("该签名人已签名");
            }
            Store.Business b = store.businesses.get(t.busiId);
            Store.Doc d = doc(b, "sqs");
            signedUpload(b, d, r);
            t.signed = true;
            d.signed = Store.allSigned(b);
            return Json.ok("签名保存成功");
        });

        s.method("getBeiJinCA", this::bjcaApply);
        s.method("findBeiJinCA", r -> {
            r.params.put("findback", "1");
            return bjcaApply(r);
        });
        s.method("checkBeiJinCA", r -> {
            String[] cert = bjcaByMssp(r.need("msspId", "证书标识缺失"));
            return cert != null && cert[1].equals(r.p("deviceId")) ? Json.ok("设备校验通过")
                    : Json.fail("证书与当前设备不符，请找回证书");
        });
        s.method("xgsjhm_bj", r -> {
            String[] cert = bjcaByMssp(r.need("msspId", "证书标识缺失"));
            String phone = r.p("phone");
            if (cert == null) {
                throw new Refused("证书不存在");
            }
            if (!StandInServer.isPhone(phone)) {
                throw new Refused("手机号格式不正确");
            }
            cert[2] = phone;
            return Json.ok("手机号修改成功");
        });
        s.method("qmjk_bj", r -> {
            Store.Signer t = task(r);
            if (t.signed) {
                throw new Refused("该签名人已签名");
            }
            Store.Business b = store.businesses.get(t.busiId);
            String docId = Crypto.sha256Base64(pdf(b, doc(b, "sqs")).body);
            bjcaDocs.put(t.id, docId);
            return Json.ok("获取成功").with("docId", docId);
        });
        s.method("bcpdf_bj", r -> {
            Store.Signer t = task(r);
            String docId = r.need("docId", "签名文档缺失");
            if (!docId.equals(bjcaDocs.get(t.id))) {
                throw new Refused("签名文档不存在");
            }
            String[] cert = bjca.get(Store.upper(signerCerNo(t)));
            if (cert == null || !cert[0].equals(r.p("msspId"))) {
                throw new Refused("签名证书与签名人不符");
            }
            Store.Doc d = doc(store.businesses.get(t.busiId), "sqs");
            if (!String.valueOf(d.version).equals(r.p("pdfVersion"))
                    || !docId.equals(Crypto.sha256Base64(pdf(store.businesses.get(t.busiId), d).body))) {
                throw new Refused("文件已更新，请重新签名");
            }
            bjcaDocs.remove(t.id);
            d.version++;
            t.signed = true;
            d.signed = Store.allSigned(store.businesses.get(t.busiId));
            return Json.ok("签名保存成功");
        });
        s.path("/wechat/genSignPic.action", r -> {
            String name = r.need("name", "姓名不能为空");
            String cerNo = r.need("cerNo", "证件号不能为空");
            String known = store.nameOf(cerNo);
            if (known != null && !known.equals(name)) {
                throw new Refused("姓名与证件号不一致");
            }
            return new Raw(200, "image/png", Pictures.signature(name));
        });
        s.path("/ocr/uploadFileBase64.action", this::idPictures);
        s.path("/reg/ruleUploadPersonAjax.action", r -> pageUpload(r, true));
        s.path("/reg/uploadDatum.action", r -> pageUpload(r, false));
    }

    // ---- lookups -------------------------------------------------------------------------------

    Store.Business business(String busiId) throws Refused {
        Store.Business b = busiId == null ? null : store.businesses.get(busiId);
        if (b == null) {
            throw new Refused("业务不存在");
        }
        return b;
    }

    /** The business of the request's user (token). */
    private Store.Business own(Req r, String busiId) throws Refused {
        Store.User u = s.user(r);
        Store.Business b = business(busiId);
        if (!b.owner.equals(u.username)) {
            throw new Refused("无权查看该业务");
        }
        return b;
    }

    /** A document of the business; an empty flag is the main one ("sqs"). */
    static Store.Doc doc(Store.Business b, String flag) throws Refused {
        Store.Doc d = b.docs.get(flag == null ? "sqs" : flag);
        if (d == null) {
            throw new Refused("该业务没有此文件");
        }
        return d;
    }

    private Store.Signer task(Req r) throws Refused {
        Store.Signer t = store.task(r.need("sendMsgId", "签名任务不能为空"));
        if (t == null) {
            throw new Refused("签名任务不存在");
        }
        if (r.p("randomCode") != null && !t.randomCode.equals(r.p("randomCode"))) {
            throw new Refused("签名码错误");
        }
        return t;
    }

    /** The person who signs: the signer, or an enterprise's representative. */
    static String signerCerNo(Store.Signer t) {
        return "1".equals(t.signInfoType) && t.repCerNo != null ? t.repCerNo : t.cerNo;
    }

    static String signerName(Store.Signer t) {
        return "1".equals(t.signInfoType) && t.repName != null ? t.repName : t.name;
    }

    /** Who signs a document: "gzs" the legal representative, "hztzs" the applicant, else every signer. */
    private List<Map<String, Object>> signersOf(Store.Business b, String flag) {
        List<Map<String, Object>> list = new ArrayList<>();
        if ("gzs".equals(flag) || "hztzs".equals(flag)) {
            Store.Doc d = b.docs.get(flag);
            String cerNo = "gzs".equals(flag) && b.legalRep != null ? b.legalRep : b.applicant;
            list.add(person(b, cerNo, d != null && d.signed));
        } else {
            for (Store.Signer t : b.signers) {
                list.add(entry(t, t.signed));
            }
        }
        return list;
    }

    private Map<String, Object> person(Store.Business b, String cerNo, boolean signed) {
        Store.Signer t = store.signer(b, cerNo);
        if (t != null) {
            return entry(t, signed);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", b.busiId + "-" + cerNo);
        m.put("busId", b.busiId);
        m.put("name", store.nameOf(cerNo));
        m.put("cerno", cerNo);
        m.put("mobtel", store.phoneOf(cerNo));
        m.put("signed", signed ? "1" : "0");
        m.put("signInfoType", "0");
        return m;
    }

    private static Map<String, Object> entry(Store.Signer t, boolean signed) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("busId", t.busiId);
        m.put("name", t.name);
        m.put("cerno", t.cerNo);
        m.put("mobtel", t.phone);
        m.put("signed", signed ? "1" : "0");
        m.put("signInfoType", t.signInfoType);
        if (t.repCerNo != null) {
            Map<String, String> rep = new LinkedHashMap<>();
            rep.put("entRepName", t.repName);
            rep.put("entRepCerNo", t.repCerNo);
            m.put("entRepresentative", rep);
        }
        return m;
    }

    // ---- lists ---------------------------------------------------------------------------------

    private Json list(Req r) throws Refused {
        Store.User u = s.user(r);
        if (!u.id.equals(r.p("id"))) {
            throw new Refused("用户信息不符，请重新登录");
        }
        String value = r.p("value");
        String type = r.p("busType");
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (String g : new String[]{"infoListMC", "infoListSL", "infoListBG", "infoListZX", "infoListGTKY", "infoListBm", "infoListQSZBA"}) {
            groups.put(g, new ArrayList<>());
        }
        for (Store.Business b : store.businesses.values()) {
            if (!b.owner.equals(u.username) || (value != null && !b.name.contains(value))
                    || (type != null && !type.equals(b.busiType) && !("01".equals(type) && "21".equals(b.busiType)))) {
                continue;
            }
            items.add(item(b, u));
            Map<String, Object> base = new LinkedHashMap<>();
            base.put("regNo", b.regNo);
            base.put("busiType", b.busiType);
            base.put("busiId", b.busiId);
            base.put("yzId", b.yzId);
            base.put("name", b.name);
            base.put("isBoHui", String.valueOf(b.bohui));
            groups.get(group(b.busiType)).add(base);
        }
        Json reply = Json.ok(items.isEmpty() ? "暂无数据" : "查询成功").with("InfoList", items);
        reply.putAll(groups);
        return reply;
    }

    private static String group(String type) {
        switch (type) {
            case "01":
            case "21":
                return "infoListMC";
            case "02":
                return "infoListSL";
            case "03":
                return "infoListBG";
            case "23":
                return "infoListGTKY";
            case "08":
                return "infoListBm";
            case "11":
                return "infoListQSZBA";
            default:
                return "infoListZX";
        }
    }

    private Map<String, Object> item(Store.Business b, Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("allowReSub", "1");
        m.put("busiId", b.busiId);
        m.put("busiType", b.busiType);
        m.put("date", b.date);
        m.put("entType", "1100");
        m.put("entTypeName", "有限责任公司");
        m.put("isBoHui", String.valueOf(b.bohui));
        m.put("isNextFlow", "0");
        m.put("jxbl", "0");
        m.put("name", b.name);
        m.put("nameId", b.nameId);
        m.put("nameRegOrgId", "460100");
        m.put("nameState", b.nameId == null ? "" : (b.nameDelayed ? "已延期" : "保留中"));
        m.put("netId", "NET460100");
        m.put("orgname", "海口市市场监督管理局");
        m.put("printNameDatum", "0");
        m.put("showPrint", "0");
        m.put("sqr", store.nameOf(b.applicant));
        m.put("state", b.state);
        m.put("status", b.status);
        m.put("userId", u.id);
        m.put("wh", "");
        m.put("wtUserId", "");
        m.put("hasHztzs", b.hasHztzs);
        m.put("hasDzyyzz", b.hasDzyyzz);
        m.put("yzId", b.yzId);
        m.put("hasWp", String.valueOf(b.hasWp));
        m.put("noDisplayYYZZ", false);
        m.put("signWay", b.yzId == null ? "N" : "Y");
        m.put("blicId", b.blicId);
        m.put("namePreId", b.namePreNo);
        m.put("isEle", "1");
        m.put("flowType", "02");
        m.put("showBLD", "");
        return m;
    }

    private Json count(Req r) throws Refused {
        Store.User u = s.user(r);
        String today = Store.date(System.currentTimeMillis(), "yyyy-MM-dd");
        int[] n = new int[6];
        String[] keys = {"mcSize", "slSize", "bgSize", "qszSize", "bmSize", "zxSize"};
        for (Store.Business b : store.businesses.values()) {
            if (b.owner.equals(u.username) && today.equals(b.date)) {
                String g = group(b.busiType);
                n["infoListMC".equals(g) ? 0 : "infoListSL".equals(g) || "infoListGTKY".equals(g) ? 1
                        : "infoListBG".equals(g) ? 2 : "infoListQSZBA".equals(g) ? 3 : "infoListBm".equals(g) ? 4 : 5]++;
            }
        }
        Json reply = Json.ok("查询成功");
        for (int i = 0; i < keys.length; i++) {
            reply.with(keys[i], String.valueOf(n[i]));
        }
        return reply;
    }

    private Json submit(Req r) throws Refused {
        Store.Business b = own(r, r.p("busiId"));
        if (b.submitted) {
            throw new Refused("该业务已提交，请勿重复提交");
        }
        if (!Store.allSigned(b)) {
            throw new Refused("请完成全体人员签名完成后再提交");
        }
        b.submitted = true;
        b.state = "06";
        b.status = "审核中";
        return Json.ok("提交成功");
    }

    /** The day the applicant books to hand the business in at the window: after today. */
    private Json order(Req r) throws Refused {
        Store.Business b = own(r, r.p("busiId"));
        String name = r.need("name", "请输入联系人姓名");
        if (!StandInServer.isPhone(r.p("phone"))) {
            throw new Refused("联系电话格式不正确");
        }
        String date = r.need("orderDate", "请选择预约办理日期");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(Store.date(System.currentTimeMillis(), "yyyy-MM-dd")) <= 0) {
            throw new Refused("预约日期须在今天之后");
        }
        b.materials.add("order:" + name + ":" + r.p("phone") + ":" + date);
        return Json.ok("预约成功");
    }

    // ---- name extension ------------------------------------------------------------------------

    private Store.Business nameReserved(Req r) throws Refused {
        Store.User u = s.user(r);
        Store.Business b = store.businessByNameId(r.need("nameId", "名称信息缺失"));
        if (b == null || !b.owner.equals(u.username)) {
            throw new Refused("未找到名称信息");
        }
        return b;
    }

    /** Why the name reservation cannot be extended now, or null: once, in its last 30 days. */
    private static String delayRefusal(Store.Business b) {
        long now = System.currentTimeMillis();
        if (b.nameDelayed) {
            return "该名称已办理过延期";
        }
        if (now > b.savePerTo + Store.DAY) {
            return "名称保留期已届满，不可延期";
        }
        if (b.savePerTo - now > NAME_DELAY_DAYS * Store.DAY) {
            return "名称保留期届满前" + NAME_DELAY_DAYS + "日内方可申请延期";
        }
        return null;
    }

    private static String newKeepEnd(Store.Business b) {
        return Store.date(b.savePerTo + NAME_DELAY_DAYS * Store.DAY, "yyyy-MM-dd");
    }

    private Json nameDelayInfo(Req r) throws Refused {
        Store.Business b = nameReserved(r);
        if (r.p("busiId") != null && !r.p("busiId").equals(b.busiId)) {
            throw new Refused("业务与名称不符");
        }
        String refusal = delayRefusal(b);
        if (refusal != null) {
            throw new Refused(refusal);
        }
        Map<String, String> prepare = Collections.singletonMap("namePreNo", b.namePreNo);
        Map<String, String> keep = Collections.singletonMap("savePerTo", Store.date(b.savePerTo, "yyyy-MM-dd"));
        Map<String, String> delay = Collections.singletonMap("keepEndDateNew", newKeepEnd(b));
        return Json.ok("查询成功").with("prepareApp", prepare).with("nameStore", keep)
                .with("nameDelay", delay).with("qxspFlag", false);
    }

    private Json nameDelaySave(Req r) throws Refused {
        Store.Business b = nameReserved(r);
        if (!s.user(r).id.equals(r.p("userId"))) {
            throw new Refused("用户信息不符");
        }
        String refusal = delayRefusal(b);
        if (refusal != null) {
            throw new Refused(refusal);
        }
        r.need("reason", "请填写延期原因");
        if (!newKeepEnd(b).equals(r.p("keepEndDateNew"))) {
            throw new Refused("延期日期不正确");
        }
        b.savePerTo += NAME_DELAY_DAYS * Store.DAY;
        b.nameDelayed = true;
        return Json.ok("名称延期成功");
    }

    // ---- signers -------------------------------------------------------------------------------

    private Json signers(Req r) throws Refused {
        Store.Business b = business(r.p("id"));
        String flag = r.p("pdfFlag");
        if (flag != null && !b.docs.containsKey(flag)) {
            throw new Refused("该业务没有此文件");
        }
        return Json.ok("查询成功").with("allsign", signersOf(b, flag));
    }

    private Json signOrder(Req r) throws Refused {
        Store.Business b = business(r.p("busiId"));
        String cerNo = r.need("cerNo", "签名人证件号不能为空");
        Store.Doc notice = b.docs.get("hztzs");
        if (notice != null && !notice.signed && cerNo.equalsIgnoreCase(b.applicant) && Store.allSigned(b)) {
            return Json.ok("可以签名");
        }
        Store.Signer t = store.signer(b, cerNo);
        if (t == null) {
            throw new Refused("未找到签名人信息");
        }
        if (t.signed) {
            throw new Refused("当前用户已签名");
        }
        if ("1".equals(t.signInfoType)) {
            for (Store.Signer other : b.signers) {
                if (!"1".equals(other.signInfoType) && !other.signed) {
                    throw new Refused("请等待其他签名人签名后再进行企业签名");
                }
            }
        }
        return Json.ok("可以签名");
    }

    /** The signer's box: on the last page, two columns from the top, in signer order. */
    private Json coordinates(Req r) throws Refused {
        Store.Business b = business(r.p("id"));
        String cerNo = r.need("cerNo", "签名人证件号不能为空");
        String flag = "hztzs".equals(r.p("hztzs")) ? "hztzs" : "sqs";
        doc(b, flag);
        int index = -1;
        List<Map<String, Object>> list = signersOf(b, flag);
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> m = list.get(i);
            Object rep = m.get("entRepresentative");
            if (cerNo.equalsIgnoreCase((String) m.get("cerno")) || cerNo.equals(m.get("id"))
                    || (rep != null && cerNo.equalsIgnoreCase(((Map<?, ?>) rep).get("entRepCerNo").toString()))) {
                index = i;
            }
        }
        if (index < 0) {
            throw new Refused("未找到签名人信息");
        }
        int[] at = answer(index);
        return Json.ok("查询成功").with("pagenum", "2").with("x0", String.valueOf(at[0])).with("y0", String.valueOf(at[1]))
                .with("x1", String.valueOf(at[2])).with("y1", String.valueOf(at[3]));
    }

    /**
     * The box of the signer at index as hqqmwz answers it, in the convention of the app's stamp
     * (MobileSignAty): y from the page's top, the 120 x 80 stamp's top left corner 78 left of x0 and
     * 19 above y0, so that x0, y0 put it in the middle of the box; x1, y1 is the box's lower right.
     */
    static int[] answer(int index) {
        int[] box = box(index);
        int top = PdfWriter.HEIGHT - box[1] - BOX_H;
        return new int[]{box[0] + 78 + (BOX_W - 120) / 2, top + (BOX_H - 80) / 2 + 19, box[0] + BOX_W, PdfWriter.HEIGHT - box[1]};
    }

    /** Where the app lays its stamp for an answered x0, y0: {page, x0, y0, x1, y1}, origin bottom-left. */
    static float[] stamp(int page, float x0, float y0) {
        float top = PdfWriter.HEIGHT - y0 + 19;
        return new float[]{page, x0 - 78, top - 80, x0 + 42, top};
    }

    private static int[] box(int index) {
        return new int[]{72 + (index % 2) * 240, 620 - (index / 2) * 130};
    }

    private Json proxySigner(Req r) throws Refused {
        s.user(r);
        Store.Business b = business(r.p("busiId"));
        String id = r.need("sendMsgId", "签名人信息缺失");
        Store.Signer t = null;
        for (Store.Signer x : b.signers) {
            if (x.id.equals(id)) {
                t = x;
            }
        }
        if (t == null) {
            throw new Refused("未找到签名人信息");
        }
        if (t.signed) {
            throw new Refused("该签名人已签名");
        }
        String name = r.need("entRepName", "请输入正确的姓名");
        String cerNo = Store.upper(r.need("entRepCerNo", "请输入合法的证件号"));
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,}")) {
            throw new Refused("请输入正确的姓名");
        }
        if (!StandInServer.isCerNo(cerNo)) {
            throw new Refused("请输入合法的证件号");
        }
        if (store.nameOf(cerNo) != null && !store.nameOf(cerNo).equals(name)) {
            throw new Refused("代签人姓名与证件号不一致");
        }
        t.repName = name;
        t.repCerNo = cerNo;
        if (store.phoneOf(cerNo) != null) {
            t.phone = store.phoneOf(cerNo);
        }
        return Json.ok("添加成功");
    }

    private Json materials(Req r) throws Refused {
        Store.Business b = business(r.p("busiId"));
        Store.Signer t = store.signer(b, r.need("cerNo", "签名人证件号不能为空"));
        if (t == null) {
            throw new Refused("未找到签名人信息");
        }
        List<Map<String, String>> list = new ArrayList<>();
        if (t.needsVideo && !t.videoDone) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("stuffType", "sp");
            m.put("stuffName", "签名确认视频");
            list.add(m);
        }
        return Json.ok("查询成功").with("verificationMaterialsContExtends", list);
    }

    private Json video(Req r) throws Refused {
        Store.Business b = business(r.p("busiId"));
        String cerNo = r.need("cerNo", "证件号不能为空");
        Store.Signer t = store.signer(b, cerNo);
        if (t == null && !cerNo.equalsIgnoreCase(b.applicant)) {
            throw new Refused("未找到签名人信息");
        }
        byte[] video = r.file("video");
        if (video == null || video.length == 0) {
            throw new Refused("未收到视频文件");
        }
        if (t != null) {
            t.videoDone = true;
        }
        b.materials.add("video:" + cerNo + ":" + r.p("apprType") + ":" + video.length);
        return Json.ok("视频上传成功");
    }

    private Json lawFile(Req r) throws Refused {
        Store.Business b = business(r.p("busiId"));
        String code = r.need("pdfCode", "文件编号不能为空");
        Store.Doc d = null;
        for (Store.Doc x : b.docs.values()) {
            if (code.equals(x.code)) {
                d = x;
            }
        }
        if (d == null) {
            throw new Refused("文件不存在");
        }
        if ("check".equals(r.p("operateType"))) {
            return Json.ok(d.signed ? "已签名" : "未签名").with("signOver", d.signed);
        }
        if (!"delete".equals(r.p("operateType"))) {
            throw new Refused("操作类型错误");
        }
        if (!d.signed) {
            return Json.fail("该文件尚未签名").with("deletedOver", false);
        }
        d.signed = false;
        d.uploaded = null;
        d.version++;
        return Json.ok("已清除签名").with("deletedOver", true);
    }

    // ---- PDFs ----------------------------------------------------------------------------------

    /** The business's first document of these flags, as a PDF reply. */
    private Object file(String busiId, String... flags) {
        Store.Business b = busiId == null ? null : store.businesses.get(busiId);
        for (int i = 0; b != null && i < flags.length; i++) {
            if (b.docs.containsKey(flags[i])) {
                return pdf(b, b.docs.get(flags[i]));
            }
        }
        return missing("文件不存在");
    }

    private static Raw missing(String msg) {
        return new Raw(404, "application/json;charset=UTF-8", StandInServer.json(Json.fail(msg)).getBytes(StandardCharsets.UTF_8));
    }

    /** The document as the last signed upload, or generated: a page of facts, then the signature page. */
    Raw pdf(Store.Business b, Store.Doc d) {
        if (d.uploaded != null) {
            return new Raw(200, "application/pdf", d.uploaded);
        }
        PdfWriter w = new PdfWriter().page();
        w.text(72, 770, 20, d.title);
        w.text(72, 730, 12, "业务编号：" + b.busiId + "    文件版本：" + d.version + (d.code == null ? "" : "    文件编号：" + d.code));
        w.text(72, 710, 12, "企业名称：" + b.name);
        w.text(72, 690, 12, "业务状态：" + b.status + "    日期：" + b.date);
        w.text(72, 670, 12, "申请人：" + store.nameOf(b.applicant));
        if ("yyzz".equals(d.flag)) {
            w.text(72, 640, 12, "统一社会信用代码：" + b.regNo);
        } else if (b.nameId != null) {
            w.text(72, 640, 12, b.namePreNo + "    保留期至：" + Store.date(b.savePerTo, "yyyy-MM-dd"));
        }
        w.text(72, 600, 12, "本文件由登记系统生成，经全体签名人签名后生效。");
        List<Map<String, Object>> signers = "sqs".equals(d.flag) || "cns".equals(d.flag) || "gzs".equals(d.flag)
                || "hztzs".equals(d.flag) ? signersOf(b, d.flag) : Collections.<Map<String, Object>>emptyList();
        if (!signers.isEmpty()) {
            w.page().text(72, 770, 16, "签名页");
            for (int i = 0; i < signers.size(); i++) {
                Map<String, Object> m = signers.get(i);
                int[] box = box(i);
                w.box(box[0], box[1], BOX_W, BOX_H);
                w.text(box[0], box[1] + BOX_H + 8, 11, "签名人：" + m.get("name") + ("1".equals(m.get("signed")) ? "（已签名）" : "（待签名）"));
                if ("gzs".equals(d.flag)) {
                    // the keyword the app places the legal representative's stamp at
                    w.text(box[0] + 8, box[1] + 8, 8, "qmwz");
                }
            }
        }
        return new Raw(200, "application/pdf", w.toBytes());
    }

    /**
     * Keeps a signed PDF from the "uploadfile" part as the document's new version; a hand-written
     * signature picture (signType "hand") is laid on the document instead: where the app's stamp
     * goes for the nPageNo, x0, y0 sent, or with no position (a 告知书) at its keyword as the XinAn
     * signing places a stamp (60 x 40).
     */
    private void signedUpload(Store.Business b, Store.Doc d, Req r) throws Refused {
        if (!String.valueOf(d.version).equals(r.p("pdfVersion"))) {
            throw new Refused("文件已更新，请重新下载后签名");
        }
        byte[] pdf = r.file("uploadfile");
        if (pdf == null || pdf.length == 0) {
            throw new Refused("未收到签名文件");
        }
        if ("hand".equals(r.p("signType"))) {
            BufferedImage picture = Pictures.read(pdf);
            if (picture == null) {
                throw new Refused("签名图片无法识别");
            }
            byte[] document = pdf(b, d).body;
            float[] hit = PdfWriter.find(document, "qmwz");
            float[] at = r.p("x0") != null ? stamp(Integer.parseInt(r.p("nPageNo")) - 1, Float.parseFloat(r.p("x0")), Float.parseFloat(r.p("y0")))
                    : hit == null ? null : new float[]{hit[0], hit[1], hit[2], hit[1] + 60, hit[2] + 40};
            byte[] signed = at == null ? null : PdfWriter.withPicture(document, (int) at[0], at[1], at[2], at[3], at[4], picture);
            if (signed == null) {
                throw new Refused("签名位置无效");
            }
            d.uploaded = signed;
            d.version++;
            b.materials.add("hand:" + d.flag + ":" + d.version + ":" + r.p("userId"));
            return;
        }
        if (pdf.length < 5 || !"%PDF-".equals(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1))) {
            throw new Refused("上传的文件不是PDF");
        }
        d.uploaded = pdf;
        d.version++;
        b.materials.add("pdf:" + d.flag + ":" + d.version);
    }

    private Json upload(Req r, boolean hztzs) throws Refused {
        Store.Business b = hztzs ? own(r, r.p("busiId")) : business(r.p("busiId"));
        String flag = hztzs ? "hztzs" : (r.p("pdfFlag") == null ? "sqs" : r.p("pdfFlag"));
        Store.Doc d = doc(b, flag);
        if (r.p("pdfCode") != null && d.code != null && !d.code.equals(r.p("pdfCode"))) {
            throw new Refused("文件编号不符");
        }
        String userId = r.need("userId", "签名人信息缺失");
        Store.Signer t = null;
        if ("sqs".equals(flag) || "cns".equals(flag)) {
            t = store.signer(b, userId);
            if (t == null) {
                throw new Refused("未找到签名人信息");
            }
            if (t.signed && "sqs".equals(flag)) {
                throw new Refused("该签名人已签名");
            }
        } else {
            String signer = "gzs".equals(flag) && b.legalRep != null ? b.legalRep : b.applicant;
            if (!userId.equalsIgnoreCase(signer)) {
                throw new Refused("未找到签名人信息");
            }
        }
        signedUpload(b, d, r);
        if ("sqs".equals(flag)) {
            t.signed = true;
            d.signed = Store.allSigned(b);
        } else {
            d.signed = true;
        }
        if (hztzs) {
            b.hasHztzs = true;
        }
        return Json.ok("上传成功");
    }

    // ---- BJCA cloud certificates ---------------------------------------------------------------

    private Json bjcaApply(Req r) throws Refused {
        String name = r.need("name", "姓名不能为空");
        String cerNo = Store.upper(r.need("cerNo", "证件号不能为空"));
        String device = r.need("deviceId", "设备标识缺失");
        if (store.nameOf(cerNo) == null) {
            throw new Refused("未查询到该身份信息");
        }
        if (!store.nameOf(cerNo).equals(name)) {
            throw new Refused("姓名与证件号不一致");
        }
        String[] cert = bjca.get(cerNo);
        if (cert != null && !cert[1].equals(device)) {
            if (!"1".equals(r.p("findback"))) {
                throw new Refused("该证书已在其他设备申请，请找回证书");
            }
            cert[1] = device;
        }
        if (cert == null) {
            String phone = r.p("phone");
            cert = new String[]{"MSSP" + Crypto.randomHex(6).toUpperCase(), device,
                    StandInServer.isPhone(phone) ? phone : store.phoneOf(cerNo)};
            bjca.put(cerNo, cert);
        }
        String authCode = Crypto.randomDigits(6);
        return Json.ok("申请成功").with("msspId", cert[0]).with("authCode", authCode)
                .with("userQRCode", "bjca://activate?msspId=" + cert[0] + "&authCode=" + authCode);
    }

    private String[] bjcaByMssp(String msspId) {
        for (String[] cert : bjca.values()) {
            if (cert[0].equals(msspId)) {
                return cert;
            }
        }
        return null;
    }

    // ---- pictures and materials ----------------------------------------------------------------

    /** ID or licence pictures as Base64 fields (IDCardUploadActivity, PaperUploadActivity). */
    private Json idPictures(Req r) throws Refused {
        r.need("zzlx", "证照类型不能为空");
        String[][] sides = r.p("zzPic") != null ? new String[][]{{"zzPic", "zzSize"}}
                : new String[][]{{"zmPic", "zmSize"}, {"fmPic", "fmSize"}};
        for (String[] side : sides) {
            String picture = r.need(side[0], "请上传证件照片");
            if (r.p(side[1]) != null && !r.p(side[1]).equals(String.valueOf(picture.length()))) {
                throw new Refused("图片上传不完整，请重新上传");
            }
            if (Pictures.read(ThirdParties.base64(picture)) == null) {
                throw new Refused("图片无法识别，请重新拍摄");
            }
        }
        if (r.p("busiId") != null) {
            business(r.p("busiId")).materials.add("id:" + r.p("zzlx") + ":" + r.p("uuid"));
        }
        return Json.ok("上传成功");
    }

    /** Files the business page uploads (multipart): ID pictures must be pictures. */
    private Json pageUpload(Req r, boolean pictures) throws Refused {
        List<byte[]> files = r.allFiles();
        if (files.isEmpty()) {
            throw new Refused("未收到上传文件");
        }
        Store.Business b = r.p("busiId") == null ? null : business(r.p("busiId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (byte[] f : files) {
            if (pictures && Pictures.read(f) == null) {
                throw new Refused("图片无法识别，请重新上传");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", "file" + (list.size() + 1));
            m.put("size", f.length);
            list.add(m);
            if (b != null) {
                b.materials.add("upload:" + f.length);
            }
        }
        return Json.ok("上传成功").with("files", list);
    }
}
