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
 * {@link #url()}, {@link #lastSmsCode(String)} (by phone, user name or ID number), {@link #stop()};
 * the start command runs main with the port as its argument.
 *
 * <h3>Requests and replies</h3>
 * Every path works with or without the project prefix "/ICPSP". Interface methods are
 * {@code POST /wechat/index.action?method=<name>}, UTF-8 x-www-form-urlencoded; query and body
 * parameters are merged, and so are the text parts of multipart bodies (file parts are uploads).
 * Replies are UTF-8 JSON with "success" (boolean) and "msg"; a refusal is
 * {"success":false,"msg":"&lt;the text the app shows&gt;"}, e.g. "验证码错误", "该证件号已注册", and
 * "请重新登录" for a missing or unknown token. Files and pages come as themselves (a missing one:
 * HTTP 404 with a refusal). ID numbers travel RSA-encrypted (EncodeUtil.numberRsaEncode; the
 * private key is keys/rsa_private.txt) when the request's encrTranFlag lists "2", phones when it
 * lists "1" or "2"; an empty plain field falls back to its RSA twin (encryptedCerNo,
 * encryptedPaperNumber, encryptedPhone). "(assumed)" marks calls whose app side is not written
 * yet: their names, parameters and replies are chosen here for the app side to follow.
 *
 * <h3>Accounts ({@link Accounts})</h3>
 * <ul>
 * <li>fsdx (send an SMS code): tel [+encrTranFlag, encryptedPhone]; or username + password; or
 * username + isTelOrNumber ("1": a phone or ID number, "2": a user name; a password, if sent, must
 * be right) → {success,msg}. Several users on one number → {success:true,
 * msg:"该号码下有多个用户，请选择用户登录",entuserList:[{username}]} and no code. An ID number without
 * an account gets the code on its phone on record (signing flows).</li>
 * <li>qmdxjy (check a code; it stays valid): phone [+encrTranFlag, encryptedPhone], captchaCode → {success,msg}.</li>
 * <li>yhdl (login; uses the code up): username, password, phoneCode; or username, isTelOrNumber,
 * phoneCode, password "" → {success,msg,token,entName,flowTypeSign,
 * entUser:{id,elename,elepapernumber,username,phone}}.</li>
 * <li>yhmcc: username → {success} (taken: "该用户已存在"). checkCerNo: mark, [phone], [cerNo], [email]
 * (empty = not sent) → {success,msg} ("该手机号已注册", "该证件号已注册", ...).</li>
 * <li>yhzc (register): username, password, agentName, agentCerNo, phone, email, phoneCode, nocheckMsg
 * ("1" skips the code check; an empty username becomes the ID number, and the password may then be
 * empty) → {success,msg,username}.</li>
 * <li>resetPWD (assumed): token, oldPassword, newPassword; or username, phoneCode, newPassword →
 * {success,msg}. logout (assumed, UserModel.quite): token. checkToken (assumed): token →
 * {success,msg,username}. yhxxwh (assumed, company info): token [, phone, email] → {success,msg,entUser,entName}.</li>
 * <li>smLogin (QR login): token, paperNumber (the user's), uuid, arCode or uId, + the code's other params → {success,msg}.</li>
 * <li>HQPZX: tag → {success,msg,sysConstants:{every key of ConfigBean.SysConstantsBean}}: caHandWrite N,
 * certSignUrlApp &lt;this server&gt;/xinan, appQmfs "1,2,3", appSmrzfs "5", validiteTime 1440 (minutes), ...</li>
 * <li>getEncrTranFlag (assumed): code "usi", name "UserSensitiveInfo" → {success,msg,encrTranFlag:"1,2"}.</li>
 * <li>smrzbc (save a real-name check): areaCode, paper, name, paperNumber, phone, data, authType
 * [, fileFront, fileOpposite, fileHand: Base64 pictures] → {success,msg}.</li>
 * <li>smrzcx: userName or name, paperNumber [+encrTranFlag, encryptedPaperNumber] → {success,msg,
 * certification:"{\"phone\":..,\"timestamp\":\"yyyy-MM-dd HH:mm:ss\"}"}; none: "无实名认证信息".</li>
 * <li>getOfflineRegAuth: cerNo [+encrTranFlag, encryptedCerNo] → {success,msg,data:{validEndTime,
 * goongTag,goongEndDate}} (ms as text; a real-name check is valid a year).
 * POST /user/sendOffline.action (Api.SEND_OFFLINE, chosen here): certNo [+encrTranFlag,
 * encryptedCerNo], goongTag "1"/"0", goongEndDate "yyyy年MM月dd日" → {success,msg}.</li>
 * <li>getRealNameRandomId (assumed, CommonUtil.getRealNameRandomIdByCertification): name, cerNo,
 * [phone, cerType, authType, randomCode, encryptedPhone, encryptedCerNo, encrTranFlag] →
 * {success,msg,realNameRandomId}; with randomCode the person must be that task's signer.</li>
 * <li>zqtsqzs: url, idNumber → {success,msg,name,phone}.</li>
 * <li>appUpdate: [versionCode] → {success,msg,versionCode,versionName,url}; GET the url for the package.</li>
 * <li>POST /login/realNameAuthUpdate.action: paperNumber, applySign, applyType ("1" XinAn, "2" BJCA) → {success,msg}.</li>
 * <li>/getCurrentTime.action (Api.CLIENT_TIME, chosen here; also /wechat/getCurrentTime.action) →
 * {success,msg,currentTime (seconds, text)}.</li>
 * </ul>
 *
 * <h3>Businesses and signing ({@link Businesses})</h3>
 * <ul>
 * <li>getBusiTypeIsEnable: apSign → {success,msg,busiTypeIsEnable:"01,02,03,04,08,11,12,23"}.</li>
 * <li>zbybinfo: id (entUser id), token, [value: part of the name], [busType], [signData] →
 * {success,msg,InfoList:[CompanyList2.InfoListBean fields],infoListMC,infoListSL,infoListBG,
 * infoListZX,infoListGTKY,infoListBm,infoListQSZBA:[{regNo,busiType,busiId,yzId,name,isBoHui}]}; busType "01"
 * also lists "21" (name reservations). AlreadyFragmentModel (assumed) calls it with id, token.</li>
 * <li>zbsl: token [, entUser] → {success,msg,mcSize,slSize,bgSize,qszSize,bmSize,zxSize} (today's, text).</li>
 * <li>hasHztzs: busiId, token → {success,msg,hasHztzs}. pdsftj: id, token → {success,msg} (every
 * signer signed). qrtj (assumed, SignPresent.submit): busiId, busiType, token → {success,msg}.
 * offlineCheck (AddOrderInfoActivity, apprType "03"): busiId, name, phone, orderDate (yyyy-MM-dd,
 * after today), token → {success,msg}.</li>
 * <li>checkZzhmDelay: token, nameId → {success,msg,nameFlag} (once, in the last 30 days of the
 * reservation). dealWithZzhmForNameDelay: busiId, nameId, token → {success,prepareApp:{namePreNo},
 * nameStore:{savePerTo},nameDelay:{keepEndDateNew (+30 days)},qxspFlag}. applyNameDelaySave: token,
 * reason, remark, nameId, keepEndDateNew, userId, qxspFlag → {success,msg}.</li>
 * <li>qmryxx: id (busiId) [, pdfFlag: "gzs" its legal representative, "hztzs" its applicant] →
 * {success,msg,allsign:[{id,busId,name,cerno,mobtel,signed "1"/"0",signInfoType,
 * entRepresentative:{entRepName,entRepCerNo}}]}.</li>
 * <li>SignPresent (assumed): getagentinfo: busiId → {success,msg,agent:{the applicant, as in allsign,
 * signed: the approval notice's state}}; jyqmsx (sign order): busiId, cerNo → {success,msg} (an
 * enterprise signs after the persons; the applicant signs the approval notice after everyone);
 * hqywqmfs: busiId → {success,msg,signModel} or "该业务未指定签名方式"; qmfsAndSmrzfs →
 * {success,msg,qmfs,smrzfs}; hqqmwz: cerNo, id, userName, flag [, hztzs, tag] → {success,msg,
 * pagenum,x0,y0,x1,y1}: the signer's box on page 2 of the PDF (points, origin bottom-left).</li>
 * <li>hqpdfbbh: busiId, pdfFlag → {success,msg,pdfVersion}. bcdqr: sendMsgId (the signer id),
 * busiId, entRepName, entRepCerNo, token → {success,msg}. hyry: busiId, cerNo, isOnline →
 * {success,msg,verificationMaterialsContExtends:[{stuffType:"sp",stuffName}]} while a video is owed.
 * bchysp: busiId, cerNo, apprType + file part "video" → {success,msg}.</li>
 * <li>czzzflpdf: operateType "check"|"delete", pdfCode, busiId → {success,msg,signOver} /
 * {success,msg,deletedOver}.</li>
 * <li>PDFs (generated, or the last signed upload; a signature page lists the signers in their
 * boxes): hqpdfcl &amp;busiId&amp;pdfCode&amp;pdfFlag; /namereg/downloadPDF.action?id (the main
 * document, pdfFlag "sqs"); /getPdfView.action?busiId (核准通知书, or 名称保留告知书);
 * /apppdf.action?id&amp;hztzs (mcbld, bhtzs, cns, gzs); /signatureArea/appBhtzPdf.action?busiId (驳回通知书);
 * /signatureArea/apppdf.action?busiId; /downloadPDF.action?id (licence, the yzId). A 告知书's
 * box holds the text "qmwz", where the app places its stamp by keyword.</li>
 * <li>Signed uploads (multipart, PDF in part "uploadfile"): /wechat/uploadPdf.action userId (the
 * signer's or representative's ID number), busiId, nPageNo, x0, y0, x1, y1, pdfVersion (must be
 * the current one), [pdfFlag, pdfCode]; /wechat/uploadHztzsPdf.action the same + token, checkModel
 * → {success,msg}; the document's version goes up. With signType "hand" the part is the
 * hand-written signature picture (PNG or JPEG), recorded with the document.</li>
 * <li>Sign tasks (sendMsgId = signer id, randomCode): getRandomCodeInfo (assumed): randomCode →
 * {success,msg,data:{busiId,cerNo,cerType,name,phone,sendMsgId}}; /getUpLoadDatumItemBySendMsgId.action:
 * sendMsgId [, randomCode] → {success,msg,object:{version,busiId,pdfFlag}}; /xaSignSave.action
 * (multipart "uploadfile"): sendMsgId, signWay, pdfVersion [, randomCode] → {success,msg}.</li>
 * <li>BJCA (assumed): getBeiJinCA: name, cerNo, phone, deviceId [, findback "1"] → {success,msg,msspId,
 * authCode,userQRCode} (another device holds it: "该证书已在其他设备申请，请找回证书");
 * findBeiJinCA: the same as a find-back; checkBeiJinCA: msspId, deviceId; xgsjhm_bj: msspId, phone; qmjk_bj: sendMsgId [, randomCode] →
 * {success,msg,docId} (a signed task: "该签名人已签名"); bcpdf_bj: sendMsgId [, randomCode], docId, msspId, pdfVersion → {success,msg}.</li>
 * <li>POST /wechat/genSignPic.action: cerNo, name → image/png, the name drawn (300 x 120).</li>
 * <li>/ocr/uploadFileBase64.action: uuid, zzlx, busiId, zmPic + fmPic (+ zmSize, fmSize) or zzPic
 * (+ zzSize) → {success,msg}: the pictures must decode, sizes match the Base64 lengths.</li>
 * <li>Page uploads (multipart, any part names): /reg/ruleUploadPersonAjax.action (pictures only),
 * /reg/uploadDatum.action: [busiId] + page params + files → {success,msg,files:[{name,size}]}.</li>
 * </ul>
 *
 * <h3>Pages and law items ({@link Pages})</h3>
 * <ul>
 * <li>/template/app/appQygl/index.html [?busiId&amp;busiType&amp;token]: the business page, links
 * http://app.method?method=preview|signPreview|hztzsSign|uploadFile|getVideo|toOtherBusiType|
 * getCodeData|IDCard|showDialog|dialogDisplay|getUserInfo|exit|exitSystem&amp;... (uploadUrl
 * /reg/ruleUploadPersonAjax.action or /reg/uploadDatum.action).</li>
 * <li>/wechat/toHandleSign.action?sendMsgId&amp;randomCode[&amp;realNameRandomId], or ?reqStr&amp;time
 * (AesUtils, key MD5(time+"TOP"), 10 minutes): a form posting to /wechat/saveHandSign.action
 * (sendMsgId, randomCode, name = the signer's [, signPic Base64]); the result page goes to
 * http://app.method?method=success&amp;code=N: 1 signed, 0 cancelled or refused, 2 signed before.</li>
 * <li>/wechat/toQmtz.action?&lt;EncodeUtil.desEncode text&gt;: the share notice of one signer.</li>
 * <li>Law (for LawFragment): flfgqy → {success,msg,data:[{id,name}]} (law areas); flfgtb [, id] →
 * {success,msg,data:[{id,name,icon}]} (icon: URL of a PNG); flfgcl: id (an area) →
 * {success,msg,data:[{id,title,date,url}]} (url: an HTML page of the text).</li>
 * </ul>
 *
 * <h3>Third parties ({@link ThirdParties}), reached through settings pointed at this server</h3>
 * <ul>
 * <li>OCR /ocr/appSMOCR.action: frontImage, backImage (plain Base64 JPEG) → {success,msg,obj:{name,
 * number,timeLimit}}. No OCR is done: the pictures must carry a QR code (either side; keys may be
 * split over both) whose text is "name=..&amp;number=..&amp;timeLimit=yyyyMMddyyyyMMdd" (URL-encoded
 * values); a picture without one is refused "未识别到身份证信息，请重新拍摄".</li>
 * <li>Liveness and face checks, no face recognition: the person must be in the identity registry
 * under that name, with that card validity when given (yyyyMMdd, "00000000" long-term), not
 * expired; a face picture must decode and be at least 64 x 64 px.
 * /saic/primaryAuthCheck.action: areaCode, name, cerNo, startDate, endDate → {success,msg};
 * /saic/middleAuthCheck.action: the same + the face (a file part, or Base64 field facePic or
 * picFile); /saic/saicMiddleAuthCheck.action: randomId (a realNameRandomId), flag, originPic,
 * picFile, sfzZm, sfzFm → {success,msg}; /saic/silentLiveCheck.action (SilentCertActivity's other
 * url): regorg, perName, certNo, certType, effDate, expDate, flag, realNameRandomId,
 * pictureControlsVersion, extraInfo, pictureFile → {success,code:"TOPIIMS200"|"TOPIIMS400",msg}.</li>
 * <li>Tencent and bank checks (assumed): /wechat/getTencentRealCertifyLoginSignature.action: name,
 * cerNo [, phone] → {success,msg,orderNo,nonce,appId,sign}; /wechat/getTencentRealCertifyDetailInfo.action:
 * orderNo → {success,msg,name,cerNo,phone,frontPic,backPic (the card sides, Base64 JPEG)}; /wechat/realCertifyCheck.action: uId, or name, cerNo,
 * fileFront, fileOpposite, fileHand → {success,msg}; yhkrz: name, cerNo, bankCard (Luhn), phone → {success,msg}.</li>
 * <li>XinAn signature cache (xinAn_newSign_url = &lt;this server&gt;/xinan): /xinan/recCertAndPicOrSign
 * type 1: cert_id, pic_base64, cert_base64; type 2: sign_id, sign_base64 (the certificate's
 * SHA256withRSA signature of the task's hash; else "签名值无效") → {result_code,msg:"已接收并存储"};
 * /xinan/getCertAndPicOrSign type 3: hash_id → {result_code:"0X00000000",msg:"已获取hash值",
 * data:{hash_id,hash (Base64 SHA-256 of picture and cert)}}; unknown: "0X00000002" "未找到签名任务".</li>
 * <li>JMT real-person service (SrrzWebViewActivity; its client secretkey, Account and PWD are the
 * ones its code carries, see {@link Seed}): /JMT_API/api/Check/getkey: data = SrrzUtil cipher of
 * {Date,FT,source,secretkey,sig} → {State:0,Msg:&lt;appKey&gt;}; /JMT_API/api/OtherAuth/AuthRequest
 * (header appKey): data = cipher of {Account,PWD,IDCard (18 characters),Mobile,Name,RedirectURL} →
 * {State:0,Msg,Data:cipher of {ValidateCode}}; errors: State &gt; 0 with Msg. Page
 * /WAP/OtherAuth/Auth.aspx?ValidateCode: links http://app.method?method=srrz&amp;flag=true|false.</li>
 * <li>CTID auth certificate (BJCAIdentifyAPI.setAuthUrl → CertDownloader): GET /ctid/authCert →
 * text/plain, Base64 of a self-signed DER X.509 certificate over the server's RSA key (the same
 * bytes on every start).</li>
 * </ul>
 * Pictures drawn here use the first installed font that can show the text; without a CJK font
 * Chinese comes out as boxes.
 */
public final class StandInServer {

    /** One request: its path (without the project prefix), merged parameters and uploaded files. */
    static final class Req {
        String path, query;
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
        new Businesses(this);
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

    /** The start command: java ... StandInServer [port], default 18090; runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("Stand-in registration server on " + server.url());
        Thread.currentThread().join();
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
