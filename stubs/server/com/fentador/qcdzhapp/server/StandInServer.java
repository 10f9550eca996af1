// Stand-in for the app's registration server (and the third-party services the app calls by
// address), which the app cannot reach. It runs in-process for the tests and the start command.
package com.fentador.qcdzhapp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A working replacement of the registration server, bound to 127.0.0.1 on the port it is given,
 * its state in memory and seeded at start (users, identity registry, real-name records,
 * businesses, law items: see {@link Seed}). The SMS gateway is the console: each code "sent" is
 * printed as "[SMS] &lt;phone&gt; &lt;code&gt;" and kept 10 minutes for the code check.
 *
 * <p>Use: {@code StandInServer server = StandInServer.start(18090)} (0 = a free port),
 * {@link #url()}, {@link #lastSmsCode(String)} (by phone, user name or ID number), {@link #stop()}.
 *
 * <h3>Requests and replies</h3>
 * Every path works with or without the project prefix "/ICPSP"; another area's server is this one
 * under "/&lt;areaCode&gt;" (areas.xml: 410000), which only its config tells apart. Interface methods are
 * {@code POST /wechat/index.action?method=<name>}, UTF-8 x-www-form-urlencoded; query and body
 * parameters are merged, and so are the text parts of multipart bodies (file parts are uploads).
 * Replies are UTF-8 JSON with "success" (boolean) and "msg"; a refusal is
 * {"success":false,"msg":"&lt;the text the app shows&gt;"}, e.g. "验证码错误", "该证件号已注册", and
 * "请重新登录" for a missing or unknown token. Files and pages come as themselves (a missing one:
 * HTTP 404 with a refusal). ID numbers travel RSA-encrypted (EncodeUtil.numberRsaEncode; the
 * private key is keys/rsa_private.txt) when the request's encrTranFlag lists "2", phones when it
 * lists "1" or "2"; an empty plain field falls back to its RSA twin (encryptedCerNo,
 * encryptedPaperNumber, encryptedPhone). Parameters and replies are read in the handlers.
 *
 * <h3>Accounts ({@link Accounts})</h3>
 * <ul>
 * <li>fsdx: sends an SMS code. qmdxjy: checks a code (it stays valid).</li>
 * <li>yhdl: login (uses the code up). yhmcc: whether a user name is free. checkCerNo: whether a phone, ID number or e-mail is free.</li>
 * <li>yhzc: registration. resetPWD: changes a password (UserPresenter).</li>
 * <li>logout: ends a token (UserModel.quit). checkToken: whether a token is still valid (CommonUtil.checkToken).</li>
 * <li>yhxxwh: the logged-in user's enterprise and identity (UserPresenter). smLogin: QR login.</li>
 * <li>HQPZX: the area's settings (ConfigBean.SysConstantsBean; login without user name in area 410000). getEncrTranFlag: which fields travel encrypted.</li>
 * <li>smrzbc: saves a real-name check. smrzcx: a person's last real-name check.</li>
 * <li>getOfflineRegAuth: a person's offline registration authority; /user/sendOffline.action: sets it (Api.SEND_OFFLINE).</li>
 * <li>getRealNameRandomId: the id of a person's real-name check (CommonUtil.getRealNameRandomIdByCertification).</li>
 * <li>zqtsqzs: the name and phone on record for an ID number.</li>
 * <li>appUpdate: the latest version; /app/qcdzhapp-&lt;version&gt;.apk: its package.</li>
 * <li>/login/realNameAuthUpdate.action: records a person's certificate apply (XinAn or BJCA).</li>
 * <li>/getCurrentTime.action, /wechat/getCurrentTime.action: the server's time (Api.CLIENT_TIME).</li>
 * </ul>
 *
 * <h3>Businesses and signing ({@link Businesses})</h3>
 * <ul>
 * <li>getBusiTypeIsEnable: the business types in service. zbybinfo: the user's businesses by category. zbsl: today's counts.</li>
 * <li>hasHztzs: whether a business has its approval notice. pdsftj: whether every signer signed. qrtj: submits a business (SignPresent.submit).</li>
 * <li>offlineCheck: books an offline appointment (AddOrderInfoActivity).</li>
 * <li>checkZzhmDelay, dealWithZzhmForNameDelay, applyNameDelaySave: a name reservation's extension.</li>
 * <li>qmryxx: a business's signers. getagentinfo: its applicant (SignUtil). jyqmsx: whether a signer's turn has come.</li>
 * <li>hqywqmfs: a business's signing way. qmfsAndSmrzfs: the area's signing and real-name ways. hqqmwz: a signer's box.</li>
 * <li>hqpdfbbh: a document's version. bcdqr: records a proxy signer. hyry: the videos owed. bchysp: uploads one.</li>
 * <li>czzzflpdf: checks or deletes a law-item file.</li>
 * <li>hqpdfcl, /namereg/downloadPDF.action, /getPdfView.action, /apppdf.action, /signatureArea/appBhtzPdf.action,
 * /signatureArea/apppdf.action, /downloadPDF.action: a business's PDFs (a 告知书's box holds "qmwz", the stamp's keyword).</li>
 * <li>/wechat/uploadPdf.action, /wechat/uploadHztzsPdf.action: a signed PDF, or a hand-written signature picture.</li>
 * <li>getRandomCodeInfo: the sign task of a random code (SjMainActivity). /getUpLoadDatumItemBySendMsgId.action:
 * a task's document. /xaSignSave.action: a task's signed PDF.</li>
 * <li>BJCA cloud certificates (BjcaUtil): getBeiJinCA applies, findBeiJinCA finds back, checkBeiJinCA checks the
 * device, xgsjhm_bj changes the phone, qmjk_bj opens a signing, bcpdf_bj saves the signed PDF.</li>
 * <li>/wechat/genSignPic.action: a picture of the signer's name.</li>
 * <li>/ocr/uploadFileBase64.action: ID card pictures. /reg/ruleUploadPersonAjax.action, /reg/uploadDatum.action: page uploads.</li>
 * </ul>
 *
 * <h3>Pages and law items ({@link Pages})</h3>
 * <ul>
 * <li>/template/app/appQygl/index.html: the business page.</li>
 * <li>/wechat/toHandleSign.action: the hand-sign page; /wechat/saveHandSign.action: its form.</li>
 * <li>/wechat/toQmtz.action: the share notice of one signer.</li>
 * <li>flfgqy: law areas. flfgtb: their icons (/law/icon.action). flfgcl: an area's items (/law/content.action).</li>
 * </ul>
 *
 * <h3>Third parties ({@link ThirdParties}), reached through settings pointed at this server</h3>
 * <ul>
 * <li>/ocr/appSMOCR.action: ID card OCR; it reads a QR code drawn on the picture.</li>
 * <li>/saic/primaryAuthCheck.action, /saic/middleAuthCheck.action, /saic/saicMiddleAuthCheck.action,
 * /saic/silentLiveCheck.action: identity and face checks against the identity registry.</li>
 * <li>/wechat/getTencentRealCertifyLoginSignature.action, /wechat/getTencentRealCertifyDetailInfo.action:
 * Tencent's face check; /wechat/realCertifyCheck.action: the picture check; yhkrz: the bank-card check.</li>
 * <li>/xinan/recCertAndPicOrSign, /xinan/getCertAndPicOrSign: the XinAn signature cache.</li>
 * <li>/JMT_API/api/Check/getkey, /JMT_API/api/OtherAuth/AuthRequest, /WAP/OtherAuth/Auth.aspx: the JMT
 * real-person service (SrrzWebViewActivity).</li>
 * </ul>
 * Pictures drawn here use the first installed font that can show the text; without a CJK font
 * Chinese comes out as boxes.
 */
public final class StandInServer {

    /**
     * One request: its path (without the area and project prefixes), its area (null: this server's
     * own), merged parameters and uploaded files.
     */
    static final class Req {
        String path, query, area;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<byte[]>> files = new LinkedHashMap<>();
        final Map<String, String> headers = new HashMap<>();

        /** The trimmed parameter, or null when absent or empty. */
        String p(String key) {
            String v = params.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        /** The parameter, or a refusal with msg when it is absent or empty. */
        String need(String key, String msg) throws Refused {
            String v = p(key);
            if (v == null) {
                throw new Refused(msg);
            }
            return v;
        }

        byte[] file(String part) {
            List<byte[]> list = files.get(part);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        List<byte[]> allFiles() {
            List<byte[]> all = new ArrayList<>();
            for (List<byte[]> l : files.values()) {
                all.addAll(l);
            }
            return all;
        }
    }

    /** A JSON object reply. */
    static final class Json extends LinkedHashMap<String, Object> {
        private static final long serialVersionUID = 1L;

        static Json ok(String msg) {
            return new Json().with("success", true).with("msg", msg);
        }

        static Json fail(String msg) {
            return new Json().with("success", false).with("msg", msg);
        }

        Json with(String key, Object value) {
            put(key, value);
            return this;
        }
    }

    /** A reply that is not JSON: a file or a page. */
    static final class Raw {
        final String type;
        final byte[] body;
        final int status;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Raw html(String html) {
            return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A refusal: becomes {"success":false,"msg":msg}. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused(String msg) {
            super(msg);
        }
    }

    interface Route {
        Object handle(Req r) throws Exception;
    }

    private static final String PROJECT = "/ICPSP";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store();
    final Crypto crypto;
    final Businesses businesses;
    final int port;
    private final Map<String, Route> methods = new HashMap<>();
    private final Map<String, Route> paths = new HashMap<>();
    /** Every code sent, by phone (under the store's lock); unlike store.sms, kept after use. */
    private final Map<String, String> lastSms = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException, GeneralSecurityException {
        System.setProperty("java.awt.headless", "true");
        crypto = new Crypto();
        store.seed();
        new Accounts(this);
        businesses = new Businesses(this);
        new Pages(this);
        new ThirdParties(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with a fresh seed. */
    public static StandInServer start(int port) throws IOException {
        try {
            return new StandInServer(port);
        } catch (GeneralSecurityException e) {
            throw new IOException("server key unusable", e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return port;
    }

    /** The server root, e.g. "http://127.0.0.1:18090". */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** The code last "sent" to a phone, or to the phone of a user name or ID number; null if none. */
    public String lastSmsCode(String phoneOrUser) {
        synchronized (store) {
            String phone = phoneOrUser;
            if (store.users.containsKey(phoneOrUser)) {
                phone = store.users.get(phoneOrUser).phone;
            } else if (phoneOrUser != null && phoneOrUser.length() == 18) {
                phone = store.phoneOf(phoneOrUser);
            }
            return lastSms.get(phone);
        }
    }

    void method(String name, Route route) {
        methods.put(name, route);
    }

    void path(String path, Route route) {
        paths.put(path, route);
    }

    /** "Sends" a fresh 6-digit code to the phone: prints it and keeps it for the code check. */
    String sendSms(String phone) {
        Store.SmsCode code = new Store.SmsCode();
        code.code = Crypto.randomDigits(6);
        code.time = System.currentTimeMillis();
        store.sms.put(phone, code);
        lastSms.put(phone, code.code);
        System.out.println("[SMS] " + phone + " " + code.code);
        return code.code;
    }

    /** Checks a code sent to the phone within 10 minutes; uses it up when consume is set. */
    void checkSms(String phone, String code, boolean consume) throws Refused {
        Store.SmsCode sent = phone == null ? null : store.sms.get(phone);
        if (sent == null || System.currentTimeMillis() - sent.time > 10 * 60 * 1000L) {
            throw new Refused("验证码已失效，请重新获取");
        }
        if (!sent.code.equals(code)) {
            throw new Refused("验证码错误");
        }
        if (consume) {
            store.sms.remove(phone);
        }
    }

    /** The user of the request's token, or the refusal "请重新登录". */
    Store.User user(Req r) throws Refused {
        Store.User u = store.userByToken(r.p("token"));
        if (u == null) {
            throw new Refused("请重新登录");
        }
        return u;
    }

    /**
     * A number sent plain or RSA-encrypted: encrypted when encrTranFlag lists one of the flags;
     * an empty field falls back to the encrypted twin. Null when neither is there.
     */
    String number(Req r, String key, String encryptedKey, String... flags) throws Refused {
        String value = r.p(key);
        String flag = r.p("encrTranFlag");
        boolean encrypted = false;
        if (flag != null) {
            for (String f : flag.split(",")) {
                for (String want : flags) {
                    encrypted |= f.trim().equals(want);
                }
            }
        }
        if (value != null && encrypted) {
            value = crypto.rsaDecrypt(value);
            if (value == null) {
                throw new Refused("参数解密失败");
            }
        }
        if (value == null && encryptedKey != null && r.p(encryptedKey) != null) {
            value = crypto.rsaDecrypt(r.p(encryptedKey));
            if (value == null) {
                throw new Refused("参数解密失败");
            }
        }
        return value == null ? null : value.trim();
    }

    static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /** An 18-character resident ID number with a correct GB 11643 check digit. */
    static boolean isCerNo(String s) {
        if (s == null || !s.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Req r = read(ex);
            Route route;
            if ("/wechat/index.action".equals(r.path)) {
                String name = r.p("method");
                route = methods.get(name);
                if (route == null) {
                    route = q -> Json.fail("未知的接口方法：" + name);
                }
            } else {
                route = paths.get(r.path);
                if (route == null) {
                    route = q -> new Raw(404, "application/json;charset=UTF-8",
                            GSON.toJson(Json.fail("接口不存在：" + q.path)).getBytes(StandardCharsets.UTF_8));
                }
            }
            synchronized (store) {
                reply = route.handle(r);
            }
        } catch (Refused e) {
            reply = Json.fail(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Raw(500, "application/json;charset=UTF-8",
                    GSON.toJson(Json.fail("服务器内部错误：" + e)).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = reply instanceof Raw ? (Raw) reply
                : new Raw(200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, head ? -1 : raw.body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath();
        if (path.matches("/\\d+/.*")) {
            r.area = path.substring(1, path.indexOf('/', 1));
            path = path.substring(r.area.length() + 1);
        }
        r.path = path.startsWith(PROJECT + "/") ? path.substring(PROJECT.length()) : path;
        r.query = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        form(r, r.query);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
        } else if (body.length > 0) {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String text) throws UnsupportedEncodingException {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a filename become files. */
    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attribute(head, "name");
            if (name != null) {
                if (attribute(head, "filename") != null) {
                    r.files.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
                } else {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
