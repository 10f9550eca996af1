// Stand-in for the app's registration server, which the app cannot reach: accounts, SMS codes,
// real-name records and the area config.
package com.fentador.qcdzhapp.server;

import com.fentador.qcdzhapp.server.StandInServer.Json;
import com.fentador.qcdzhapp.server.StandInServer.Raw;
import com.fentador.qcdzhapp.server.StandInServer.Refused;
import com.fentador.qcdzhapp.server.StandInServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Login, SMS codes, registration, tokens, real-name records, offline consent, config and update
 * (the list of calls is in {@link StandInServer}'s header).
 */
final class Accounts {

    private static final long YEAR = 365 * Store.DAY;

    private final StandInServer s;
    private final Store store;
    /** ID numbers whose certificate apply was reported (realNameAuthUpdate), with the CA type. */
    private final Set<String> certApplied = new HashSet<>();

    Accounts(StandInServer server) {
        s = server;
        store = server.store;
        s.method("fsdx", this::sendSms);
        s.method("qmdxjy", r -> {
            String phone = s.number(r, "phone", "encryptedPhone", "1", "2");
            s.checkSms(phone, r.need("captchaCode", "请输入验证码"), false);
            return Json.ok("短信校验成功");
        });
        s.method("yhdl", this::login);
        s.method("yhmcc", r -> store.users.containsKey(r.need("username", "请输入用户名"))
                ? Json.fail("该用户已存在") : Json.ok("用户名可用"));
        s.method("checkCerNo", this::checkInfo);
        s.method("yhzc", this::register);
        s.method("resetPWD", this::resetPassword);
        s.method("logout", r -> {
            s.user(r);
            store.tokens.remove(r.p("token"));
            return Json.ok("已退出登录");
        });
        s.method("checkToken", r -> Json.ok("登录有效").with("username", s.user(r).username));
        s.method("yhxxwh", this::userInfo);
        s.method("smLogin", this::qrLogin);
        s.method("HQPZX", r -> Json.ok("获取配置成功").with("sysConstants", config(r.area)));
        s.method("getEncrTranFlag", r -> {
            if ("usi".equals(r.p("code")) && "UserSensitiveInfo".equals(r.p("name"))) {
                return Json.ok("获取成功").with("encrTranFlag", "1,2");
            }
            return Json.fail("未找到加密配置");
        });
        s.method("smrzbc", this::saveRealName);
        s.method("smrzcx", this::queryRealName);
        s.method("getOfflineRegAuth", this::offlineAuth);
        s.path("/user/sendOffline.action", this::sendOffline);
        s.method("getRealNameRandomId", this::realNameRandomId);
        s.method("zqtsqzs", r -> {
            String cerNo = Store.upper(r.need("idNumber", "证件号不能为空"));
            Store.RealName real = store.realNames.get(cerNo);
            List<Store.User> users = store.usersByNumber(cerNo);
            if (real != null) {
                return Json.ok("查询成功").with("name", real.name).with("phone", real.phone);
            }
            if (!users.isEmpty()) {
                return Json.ok("查询成功").with("name", users.get(0).name).with("phone", users.get(0).phone);
            }
            return Json.fail("未查询到该证件号的实名信息");
        });
        s.method("appUpdate", r -> {
            String mine = r.p("versionCode");
            boolean latest = mine != null && mine.matches("\\d+") && Integer.parseInt(mine) >= Seed.UPDATE_VERSION_CODE;
            return Json.ok(latest ? "已是最新版本" : "发现新版本" + Seed.UPDATE_VERSION_NAME)
                    .with("versionCode", Seed.UPDATE_VERSION_CODE).with("versionName", Seed.UPDATE_VERSION_NAME)
                    .with("url", s.url() + "/app/qcdzhapp-" + Seed.UPDATE_VERSION_NAME + ".apk");
        });
        s.path("/app/qcdzhapp-" + Seed.UPDATE_VERSION_NAME + ".apk",
                r -> new Raw(200, "application/vnd.android.package-archive", apk()));
        s.path("/login/realNameAuthUpdate.action", r -> {
            String cerNo = Store.upper(r.need("paperNumber", "证件号不能为空"));
            String type = r.p("applyType");
            if (!"1".equals(type) && !"2".equals(type)) {
                return Json.fail("证书类型错误");
            }
            if (store.nameOf(cerNo) == null && store.usersByNumber(cerNo).isEmpty()) {
                return Json.fail("未查询到该证件号的用户信息");
            }
            certApplied.add(cerNo + "/" + type);
            return Json.ok("证书同步成功");
        });
        StandInServer.Route time = r -> Json.ok("获取成功").with("currentTime", String.valueOf(System.currentTimeMillis() / 1000));
        s.path("/getCurrentTime.action", time);
        s.path("/wechat/getCurrentTime.action", time);
    }

    private Json sendSms(Req r) throws Refused {
        String tel = s.number(r, "tel", "encryptedPhone", "1", "2");
        if (tel != null) {
            if (!StandInServer.isPhone(tel)) {
                throw new Refused("手机号格式不正确");
            }
            return sent(tel);
        }
        String username = r.need("username", "请输入用户名或手机号");
        String mode = r.p("isTelOrNumber");
        if ("1".equals(mode)) {
            List<Store.User> users = store.usersByNumber(Store.upper(username));
            if (users.size() > 1) {
                List<Map<String, String>> list = new ArrayList<>();
                for (Store.User u : users) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("username", u.username);
                    list.add(item);
                }
                return Json.ok("该号码下有多个用户，请选择用户登录").with("entuserList", list);
            }
            if (users.size() == 1) {
                return sent(users.get(0).phone);
            }
            // no account: a person of a signing or real-name flow, known by ID number
            String phone = StandInServer.isCerNo(username) ? store.phoneOf(Store.upper(username)) : null;
            if (phone == null) {
                throw new Refused("该手机号或证件号未注册");
            }
            return sent(phone);
        }
        Store.User u = store.users.get(username);
        String password = r.p("password");
        if (u == null || (mode == null && password == null) || (password != null && !password.equals(u.password))) {
            throw new Refused("用户名或密码错误");
        }
        return sent(u.phone);
    }

    private Json sent(String phone) {
        s.sendSms(phone);
        return Json.ok("短信已发送至尾号为" + phone.substring(7) + "的手机上");
    }

    private Json login(Req r) throws Refused {
        String username = r.need("username", "请输入用户名");
        String code = r.need("phoneCode", "请输入验证码");
        String mode = r.p("isTelOrNumber");
        String password = r.p("password");
        Store.User u;
        if ("1".equals(mode)) {
            List<Store.User> users = store.usersByNumber(Store.upper(username));
            if (users.isEmpty()) {
                throw new Refused("该手机号或证件号未注册");
            }
            if (users.size() > 1) {
                throw new Refused("该号码下有多个用户，请选择用户登录");
            }
            u = users.get(0);
        } else {
            u = store.users.get(username);
            if (u == null || (mode == null && password == null) || (password != null && !password.equals(u.password))) {
                throw new Refused("用户名或密码错误");
            }
        }
        s.checkSms(u.phone, code, true);
        String token = Crypto.randomHex(16);
        store.tokens.put(token, u.username);
        return Json.ok("登录成功").with("token", token).with("entName", u.entName)
                .with("flowTypeSign", u.flowTypeSign).with("entUser", entUser(u));
    }

    private Map<String, String> entUser(Store.User u) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("elename", u.name);
        m.put("elepapernumber", u.cerNo);
        m.put("username", u.username);
        m.put("phone", u.phone);
        return m;
    }

    private Json checkInfo(Req r) throws Refused {
        String phone = r.p("phone");
        String cerNo = Store.upper(r.p("cerNo"));
        String email = r.p("email");
        if (phone != null) {
            if (!StandInServer.isPhone(phone)) {
                throw new Refused("手机号格式不正确");
            }
            for (Store.User u : store.users.values()) {
                if (phone.equals(u.phone)) {
                    throw new Refused("该手机号已注册");
                }
            }
        }
        if (cerNo != null) {
            if (!StandInServer.isCerNo(cerNo)) {
                throw new Refused("证件号码不正确");
            }
            if (!store.usersByNumber(cerNo).isEmpty()) {
                throw new Refused("该证件号已注册");
            }
        }
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Refused("邮箱格式不正确");
            }
            for (Store.User u : store.users.values()) {
                if (email.equalsIgnoreCase(u.email)) {
                    throw new Refused("该邮箱已注册");
                }
            }
        }
        return Json.ok("校验通过");
    }

    private Json register(Req r) throws Refused {
        String name = r.need("agentName", "请输入姓名");
        String cerNo = Store.upper(r.need("agentCerNo", "请输入证件号码"));
        String phone = r.need("phone", "请输入手机号");
        checkPerson(name, cerNo, phone);
        if (!store.usersByNumber(cerNo).isEmpty()) {
            throw new Refused("该证件号已注册");
        }
        String username = r.p("username");
        String password = r.p("password");
        if (username != null && store.users.containsKey(username)) {
            throw new Refused("该用户已存在");
        }
        if (username != null && (password == null || password.length() < 6)) {
            throw new Refused("密码至少6位");
        }
        if (!"1".equals(r.p("nocheckMsg"))) {
            s.checkSms(phone, r.need("phoneCode", "请输入验证码"), true);
        }
        Store.User u = new Store.User();
        u.username = username == null ? cerNo : username;
        u.password = password == null ? "" : password;
        u.id = "EU" + (1000 + store.users.size() + 1);
        u.cerNo = cerNo;
        u.phone = phone;
        u.email = r.p("email");
        u.entName = "";
        u.name = name;
        store.users.put(u.username, u);
        return Json.ok("注册成功").with("username", u.username);
    }

    /** A valid ID number, the registry's name for it (when it knows it) and a mobile number. */
    private void checkPerson(String name, String cerNo, String phone) throws Refused {
        if (!StandInServer.isCerNo(cerNo)) {
            throw new Refused("证件号码不正确");
        }
        if (store.nameOf(cerNo) != null && !store.nameOf(cerNo).equals(name)) {
            throw new Refused("姓名与证件号不一致");
        }
        if (!StandInServer.isPhone(phone)) {
            throw new Refused("手机号格式不正确");
        }
    }

    private Json resetPassword(Req r) throws Refused {
        String newPassword = r.need("newPassword", "请输入新密码");
        if (newPassword.length() < 6) {
            throw new Refused("新密码至少6位");
        }
        Store.User u;
        if (r.p("token") != null || r.p("username") == null) {
            u = s.user(r);
            if (!u.password.equals(r.p("oldPassword"))) {
                throw new Refused("原密码错误");
            }
        } else {
            u = store.users.get(r.p("username"));
            if (u == null) {
                throw new Refused("用户不存在");
            }
            s.checkSms(u.phone, r.need("phoneCode", "请输入验证码"), true);
        }
        u.password = newPassword;
        return Json.ok("密码修改成功");
    }

    private Json userInfo(Req r) throws Refused {
        Store.User u = s.user(r);
        String phone = r.p("phone");
        String email = r.p("email");
        if (phone != null && !StandInServer.isPhone(phone)) {
            throw new Refused("手机号格式不正确");
        }
        if (email != null && !email.contains("@")) {
            throw new Refused("邮箱格式不正确");
        }
        if (phone != null) {
            u.phone = phone;
        }
        if (email != null) {
            u.email = email;
        }
        return Json.ok(phone == null && email == null ? "获取成功" : "修改成功")
                .with("entUser", entUser(u)).with("entName", u.entName);
    }

    private Json qrLogin(Req r) throws Refused {
        Store.User u = s.user(r);
        if (!u.cerNo.equalsIgnoreCase(r.p("paperNumber"))) {
            throw new Refused("扫码用户与登录用户不一致");
        }
        String code = r.p("uuid") != null ? r.p("uuid") : r.p("arCode") != null ? r.p("arCode") : r.p("uId");
        if (code == null) {
            throw new Refused("二维码信息缺失");
        }
        if (store.qrLogins.containsKey(code)) {
            throw new Refused("二维码已失效，请刷新后重新扫码");
        }
        store.qrLogins.put(code, u.username);
        return Json.ok("扫码登录成功");
    }

    /** The area's config (HQPZX sysConstants): every key ConfigBean.SysConstantsBean reads. */
    private Map<String, String> config(String area) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("caHandWrite", "N");
        c.put("detailInfoPassKey", "&obrilio");
        c.put("registApply", "1");
        c.put("notifyMc", "名称登记须知：请如实填写拟申请的企业名称及相关信息，提交后请留意短信通知。");
        c.put("notifySl", "设立登记须知：请准备好全体股东及法定代表人的身份证件，并按要求完成电子签名。");
        c.put("notifyBg", "变更登记须知：变更事项应自作出变更决议之日起三十日内申请登记。");
        c.put("notifyBm", "备案须知：请按要求上传备案材料，备案结果将以短信通知。");
        c.put("notifyQsz", "清算组备案须知：请上传清算组成员名单及负责人身份证明。");
        c.put("notifyZx", "注销登记须知：请确认企业已完成清算，并准备好清算报告。");
        c.put("notifyGtksky", "个体工商户登记须知：请使用经营者本人身份证件办理。");
        c.put("forwordNoIndex", "N");
        c.put("useNewXinAnCA", "Y");
        c.put("oneSignToMorePlace", "N");
        c.put("zfbLogin", "N");
        c.put("isUseEntRepSignature", "1");
        c.put("isNoUserNameRegister", Seed.NO_USER_NAME_AREA.equals(area) ? "Y" : "N");
        c.put("appTxId", "TIDA0001");
        c.put("xinanSendMsg", "N");
        c.put("bjcaSendMsg", "N");
        c.put("certSignUrlApp", s.url() + "/xinan");
        c.put("oneXinAnCert", "N");
        c.put("nnpwd", "Nn123456");
        c.put("hztzsShowGDJLB", "Y");
        c.put("validiteTime", "1440");
        c.put("appId_BJ", "APPID_BJ_0001");
        c.put("registerRealName", "Y");
        c.put("useSaicTestModel", "N");
        c.put("msgForSLCheck", "您的业务已受理，审核结果将以短信通知，请留意。");
        c.put("cutImgSize", "614400");
        c.put("appQmfs", Seed.SIGN_WAYS);
        c.put("appSmrzfs", Seed.CERT_WAY);
        return c;
    }

    private Json saveRealName(Req r) throws Refused {
        String name = r.need("name", "姓名不能为空");
        String cerNo = Store.upper(s.number(r, "paperNumber", "encryptedPaperNumber", "2"));
        String phone = r.p("phone");
        checkPerson(name, cerNo, phone);
        String authType = r.need("authType", "认证方式不能为空");
        for (String key : new String[]{"fileFront", "fileOpposite", "fileHand"}) {
            String picture = r.p(key);
            if (picture != null && Pictures.read(ThirdParties.base64(picture)) == null) {
                throw new Refused("认证图片无法识别");
            }
        }
        Store.RealName old = store.realNames.get(cerNo);
        Store.RealName real = store.realName(name, cerNo, phone, System.currentTimeMillis());
        real.authType = authType;
        if (old != null) {
            real.goongTag = old.goongTag;
            real.goongEnd = old.goongEnd;
        }
        return Json.ok("实名信息保存成功");
    }

    private Json queryRealName(Req r) throws Refused {
        String name = r.p("userName") != null ? r.p("userName") : r.p("name");
        String cerNo = Store.upper(s.number(r, "paperNumber", "encryptedPaperNumber", "2"));
        Store.RealName real = cerNo == null ? null : store.realNames.get(cerNo);
        if (real == null || (name != null && !name.equals(real.name))) {
            return Json.fail("无实名认证信息");
        }
        Map<String, String> cert = new LinkedHashMap<>();
        cert.put("phone", real.phone);
        cert.put("timestamp", Store.date(real.time, "yyyy-MM-dd HH:mm:ss"));
        return Json.ok("查询成功").with("certification", StandInServer.json(cert));
    }

    private Json offlineAuth(Req r) throws Refused {
        String cerNo = Store.upper(s.number(r, "cerNo", "encryptedCerNo", "2"));
        Store.RealName real = cerNo == null ? null : store.realNames.get(cerNo);
        if (real == null) {
            return Json.fail("未查询到实名认证信息");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("validEndTime", String.valueOf(real.time + YEAR));
        data.put("goongTag", real.goongTag);
        data.put("goongEndDate", "1".equals(real.goongTag) ? String.valueOf(real.goongEnd) : "");
        return Json.ok("查询成功").with("data", data);
    }

    private Json sendOffline(Req r) throws Refused {
        String cerNo = Store.upper(s.number(r, "certNo", "encryptedCerNo", "2"));
        Store.RealName real = cerNo == null ? null : store.realNames.get(cerNo);
        if (real == null) {
            return Json.fail("未查询到实名认证信息");
        }
        String tag = r.p("goongTag");
        if ("0".equals(tag)) {
            real.goongTag = "0";
            real.goongEnd = 0;
            return Json.ok("提交成功");
        }
        if (!"1".equals(tag)) {
            return Json.fail("线下注册标识错误");
        }
        String end = r.need("goongEndDate", "请选择线下注册截止日期");
        long endTime;
        try {
            endTime = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).parse(end).getTime();
        } catch (ParseException e) {
            return Json.fail("截止日期格式不正确");
        }
        if (endTime < Store.dayStart(System.currentTimeMillis())) {
            return Json.fail("截止日期不能早于今天");
        }
        if (endTime > real.time + YEAR) {
            return Json.fail("截止日期不能晚于实名认证有效期");
        }
        real.goongTag = "1";
        real.goongEnd = endTime;
        return Json.ok("提交成功");
    }

    private Json realNameRandomId(Req r) throws Refused {
        String name = r.need("name", "姓名不能为空");
        String cerNo = Store.upper(s.number(r, "cerNo", "encryptedCerNo", "2"));
        if (cerNo == null || store.nameOf(cerNo) == null) {
            throw new Refused("未查询到该身份信息");
        }
        if (!store.nameOf(cerNo).equals(name)) {
            throw new Refused("姓名与证件号不一致");
        }
        String randomCode = r.p("randomCode");
        if (randomCode != null) {
            Store.Signer task = store.taskByRandomCode(randomCode);
            if (task == null) {
                throw new Refused("签名任务不存在");
            }
            if (!cerNo.equalsIgnoreCase(task.cerNo) && !cerNo.equalsIgnoreCase(task.repCerNo)) {
                throw new Refused("签名任务与认证人不符");
            }
        }
        String id = "RN" + Crypto.randomHex(8);
        store.realNameIds.put(id, cerNo);
        return Json.ok("获取成功").with("realNameRandomId", id);
    }

    /** The update package: a zip (as an APK is) holding a note of its version. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Name: " + Seed.UPDATE_VERSION_NAME + "\nVersion-Code: "
                    + Seed.UPDATE_VERSION_CODE + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
