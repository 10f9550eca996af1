// Stand-in for the app's registration server, which the app cannot reach: the pages its WebViews
// load (plain pages carrying the http://app.method?... links the app handles) and the law items.
package com.fentador.qcdzhapp.server;

import com.fentador.qcdzhapp.server.StandInServer.Json;
import com.fentador.qcdzhapp.server.StandInServer.Raw;
import com.fentador.qcdzhapp.server.StandInServer.Refused;
import com.fentador.qcdzhapp.server.StandInServer.Req;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The business page, the hand-sign page, the share-link page and the law items (the list of
 * calls is in {@link StandInServer}'s header). No script runs on this host's WebView, so the
 * pages are plain HTML whose links are the calls the app intercepts.
 */
final class Pages {

    private final StandInServer s;
    private final Store store;

    Pages(StandInServer server) {
        s = server;
        store = server.store;
        s.path("/template/app/appQygl/index.html", this::businessPage);
        s.path("/wechat/toHandleSign.action", this::handSignPage);
        s.path("/wechat/saveHandSign.action", this::handSignSave);
        s.path("/wechat/toQmtz.action", this::sharePage);
        s.method("flfgqy", r -> {
            List<Map<String, String>> data = new ArrayList<>();
            for (Map.Entry<String, String[]> a : store.lawAreas.entrySet()) {
                data.add(map("id", a.getKey(), "name", a.getValue()[0]));
            }
            return Json.ok("查询成功").with("data", data);
        });
        s.method("flfgtb", r -> {
            List<Map<String, String>> data = new ArrayList<>();
            for (Map.Entry<String, String[]> a : store.lawAreas.entrySet()) {
                if (r.p("id") == null || r.p("id").equals(a.getKey())) {
                    data.add(map("id", a.getKey(), "name", a.getValue()[0], "icon", s.url() + "/law/icon.action?id=" + a.getKey()));
                }
            }
            return data.isEmpty() ? Json.fail("法律法规分类不存在") : Json.ok("查询成功").with("data", data);
        });
        s.method("flfgcl", r -> {
            String area = r.need("id", "法律法规分类不能为空");
            if (!store.lawAreas.containsKey(area)) {
                throw new Refused("法律法规分类不存在");
            }
            List<Map<String, String>> data = new ArrayList<>();
            for (Store.LawItem l : store.laws.values()) {
                if (l.parent.equals(area)) {
                    data.add(map("id", l.id, "title", l.title, "date", l.date, "url", s.url() + "/law/content.action?id=" + l.id));
                }
            }
            return Json.ok("查询成功").with("data", data);
        });
        s.path("/law/icon.action", r -> {
            String[] area = store.lawAreas.get(r.p("id"));
            return area == null ? new Raw(404, "text/plain;charset=UTF-8", new byte[0])
                    : new Raw(200, "image/png", Pictures.icon(area[0], area[1]));
        });
        s.path("/law/content.action", r -> {
            Store.LawItem l = store.laws.get(r.p("id"));
            if (l == null) {
                return page("法律法规", "<p>该条目不存在</p>");
            }
            StringBuilder body = new StringBuilder("<h2>" + esc(l.title) + "</h2><p>发布日期：" + l.date + "</p>");
            for (String t : l.text) {
                body.append("<p>").append(esc(t)).append("</p>");
            }
            return page(l.title, body.toString());
        });
    }

    // ---- the business page ---------------------------------------------------------------------

    private Raw businessPage(Req r) throws UnsupportedEncodingException {
        Store.Business b = r.p("busiId") == null ? null : store.businesses.get(r.p("busiId"));
        String type = b != null ? b.busiType : r.p("busiType");
        StringBuilder body = new StringBuilder();
        List<String[]> links = new ArrayList<>();
        if (b != null) {
            body.append("<h2>").append(esc(b.name)).append("</h2><p>业务编号：").append(b.busiId)
                    .append("　状态：").append(esc(b.status)).append("</p><ul>");
            for (Store.Signer t : b.signers) {
                body.append("<li>").append(esc(t.name)).append(t.signed ? "　已签名" : "　待签名").append("</li>");
            }
            body.append("</ul>");
            String id = b.busiId;
            links.add(new String[]{"预览申请书", call("preview", "uploadUrl", "/namereg/downloadPDF.action", "id", id, "busiId", id)});
            links.add(new String[]{"签名", call("signPreview", "uploadUrl", "/namereg/downloadPDF.action", "id", id,
                    "busiId", id, "busiType", b.busiType) + (b.apprType == null ? "" : "&apprType=" + b.apprType)});
            if (b.docs.containsKey("hztzs")) {
                links.add(new String[]{"核准通知书签名", call("hztzsSign", "uploadUrl", "/getPdfView.action", "busiLink", "02",
                        "busiId", id, "returnType", "03")});
            }
            links.add(new String[]{"上传身份证", call("uploadFile", "uploadType", "idcard", "zzlx", "1", "certype", "1",
                    "busiId", id, "uploadUrl", "/reg/ruleUploadPersonAjax.action", "idcardName", "身份证")});
            links.add(new String[]{"上传其他证件", call("uploadFile", "uploadType", "idcard", "zzlx", "2",
                    "busiId", id, "uploadUrl", "/reg/ruleUploadPersonAjax.action", "idcardName", "护照")});
            links.add(new String[]{"上传材料", call("uploadFile", "uploadType", "datum", "uploadMore", "1", "datumName", "公司章程",
                    "busiId", id, "uploadUrl", "/reg/uploadDatum.action")});
            links.add(new String[]{"录制确认视频", call("getVideo", "busiId", id, "cerNo", b.applicant)});
            links.add(new String[]{"刷新业务", call("toOtherBusiType", "busiType", b.busiType, "busiId", id)});
        } else {
            body.append("<h2>新办业务</h2><p>业务类型：").append(esc(type == null ? "未指定" : type)).append("</p>");
            links.add(new String[]{"上传身份证", call("uploadFile", "uploadType", "idcard", "zzlx", "1", "certype", "1",
                    "uploadUrl", "/reg/ruleUploadPersonAjax.action", "idcardName", "身份证")});
            links.add(new String[]{"上传材料", call("uploadFile", "uploadType", "datum", "uploadMore", "1", "datumName", "住所证明",
                    "uploadUrl", "/reg/uploadDatum.action")});
        }
        links.add(new String[]{"企业类型", call("getCodeData", "table", "ent_type", "key", "code", "value", "name", "callBack", "dataFromApp")});
        links.add(new String[]{"拍摄身份证人像面", call("IDCard", "index", "0", "inputId", "idFront", "zzlx", "1")});
        links.add(new String[]{"拍摄身份证国徽面", call("IDCard", "index", "1", "inputId", "idBack", "zzlx", "1")});
        links.add(new String[]{"提示", call("showDialog", "msg", "数据加载中", "time", "3")});
        links.add(new String[]{"关闭提示", call("dialogDisplay")});
        links.add(new String[]{"用户信息", call("getUserInfo")});
        links.add(new String[]{"返回", call("exit")});
        links.add(new String[]{"退出系统", call("exitSystem")});
        body.append("<ul>");
        for (String[] l : links) {
            body.append("<li><a href=\"").append(esc(l[1])).append("\">").append(esc(l[0])).append("</a></li>");
        }
        body.append("</ul><div id=\"app\"></div>");
        return page("企业管理", body + "<script>"
                + "function show(t){document.getElementById('app').innerText=t;}"
                + "function loginSuccess(){show('用户：'+arguments[0]);}"
                + "function ifNeedAdd(){return null;}function backButton(){return null;}"
                + "function dataFromApp(d){show(d);}function returnImage(d){show(d);}"
                + "function upLoadStatus(f,m){show(m);}</script>");
    }

    /** An app call link: http://app.method?method=name&k=v..., values URL-encoded. */
    private static String call(String method, String... kv) throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder("http://app.method?method=" + method);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8").replace("%2F", "/"));
        }
        return url.toString();
    }

    // ---- the hand-sign page --------------------------------------------------------------------

    private Raw handSignPage(Req r) {
        Map<String, String> p = new HashMap<>(r.params);
        if (r.p("reqStr") != null) {
            String time = r.p("time");
            String json = time == null ? null : Crypto.aesMd5Decrypt(r.p("reqStr"), time + "TOP");
            if (json == null || !time.matches("\\d+") || Math.abs(System.currentTimeMillis() - Long.parseLong(time)) > 10 * 60 * 1000L) {
                return signResult("签名链接无效或已过期", 0);
            }
            Map<?, ?> fields;
            try {
                fields = StandInServer.fromJson(json, Map.class);
            } catch (RuntimeException e) {
                return signResult("签名链接无效或已过期", 0);
            }
            for (Map.Entry<?, ?> e : fields.entrySet()) {
                p.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        Store.Signer t = store.task(p.get("sendMsgId"));
        if (t == null || !t.randomCode.equals(p.get("randomCode"))) {
            return signResult("签名任务不存在或签名码错误", 0);
        }
        String realNameId = p.get("realNameRandomId");
        if (realNameId != null && !realNameId.isEmpty()
                && !Businesses.signerCerNo(t).equalsIgnoreCase(store.realNameIds.get(realNameId))) {
            return signResult("实名认证信息与签名人不符", 0);
        }
        if (t.signed) {
            return signResult("您已完成签名", 2);
        }
        Store.Business b = store.businesses.get(t.busiId);
        return page("手写签名", "<h2>" + esc(b.name) + "</h2><p>签名人：" + esc(Businesses.signerName(t)) + "</p>"
                + "<p><a href=\"" + s.url() + "/namereg/downloadPDF.action?id=" + b.busiId + "\">查看待签文件</a></p>"
                + "<form method=\"post\" action=\"" + s.url() + "/wechat/saveHandSign.action\">"
                + "<input type=\"hidden\" name=\"sendMsgId\" value=\"" + esc(t.id) + "\">"
                + "<input type=\"hidden\" name=\"randomCode\" value=\"" + esc(t.randomCode) + "\">"
                + "<p>请手写签名（输入签名人姓名）：<input name=\"name\"></p><p><button type=\"submit\">确认签名</button></p></form>"
                + "<p><a href=\"http://app.method?method=success&code=0\">取消签名</a></p>");
    }

    private Raw handSignSave(Req r) throws Refused {
        Store.Signer t = store.task(r.p("sendMsgId"));
        if (t == null || !t.randomCode.equals(r.p("randomCode"))) {
            return signResult("签名任务不存在或签名码错误", 0);
        }
        if (t.signed) {
            return signResult("您已完成签名", 2);
        }
        if (!Businesses.signerName(t).equals(r.p("name"))) {
            return page("手写签名", "<p>签名人姓名不符，请重新签名</p><p><a href=\"http://app.method?method=success&code=0\">取消签名</a></p>");
        }
        String picture = r.p("signPic");
        if (picture != null && Pictures.read(ThirdParties.base64(picture)) == null) {
            return page("手写签名", "<p>签名图片无法识别，请重新签名</p><p><a href=\"http://app.method?method=success&code=0\">取消签名</a></p>");
        }
        Store.Business b = store.businesses.get(t.busiId);
        Store.Doc d = Businesses.doc(b, "sqs");
        t.signed = true;
        d.version++;
        d.signed = Store.allSigned(b);
        return signResult("签名成功", 1);
    }

    /** A result page that sends the app on at once: http://app.method?method=success&code=N. */
    private static Raw signResult(String text, int code) {
        String link = "http://app.method?method=success&code=" + code;
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"0;url="
                + link + "\"><title>手写签名</title></head><body><p>" + esc(text) + "</p><p><a href=\"" + link
                + "\">返回</a></p></body></html>");
    }

    // ---- the share link ------------------------------------------------------------------------

    private Raw sharePage(Req r) {
        String text = r.query == null ? null : Crypto.desDecrypt(r.query);
        Map<String, String> p = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        Store.Business b = p.get("busiId") == null ? null : store.businesses.get(p.get("busiId"));
        Store.Signer t = b == null || p.get("signCerNo") == null ? null : store.signer(b, p.get("signCerNo"));
        if (t == null) {
            return page("签名通知", "<p>签名链接无效</p>");
        }
        return page("签名通知", "<h2>" + esc(b.name) + "</h2><p>业务编号：" + b.busiId + "</p><p>签名人："
                + esc(t.name) + (t.signed ? "（已签名）" : "（待签名）") + "</p><p><a href=\"" + s.url()
                + "/namereg/downloadPDF.action?id=" + b.busiId + "\">查看待签文件</a></p><p>请使用App扫码或登录后完成签名。</p>");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static Raw page(String title, String body) {
        return Raw.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
