// Stand-in for the third-party services the app calls (ID OCR, liveness and face checks, Tencent
// and bank real-name checks, the XinAn signature cache, the JMT real-person service), which the app
// cannot reach: the app finds them on this server through its settings.
package com.fentador.qcdzhapp.server;

import com.fentador.qcdzhapp.server.StandInServer.Json;
import com.fentador.qcdzhapp.server.StandInServer.Raw;
import com.fentador.qcdzhapp.server.StandInServer.Refused;
import com.fentador.qcdzhapp.server.StandInServer.Req;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The third parties on this host (the list of calls is in {@link StandInServer}'s header).
 * OCR reads a QR code drawn on the picture instead of the card; the liveness and face checks
 * compare the person with the identity registry and only check that the face is a picture.
 */
final class ThirdParties {

    private static final int MIN_FACE = 64;

    private final StandInServer s;
    private final Store store;
    /**
     * XinAn cache tasks by cert_id, the sign task (sendMsgId) the PC side filed: picture, cert,
     * hash, signature, the document and the signature field it was hashed with.
     */
    private final Map<String, byte[][]> xinAn = new HashMap<>();
    /** Tencent orders: orderNo → {name, cerNo, phone}. */
    private final Map<String, String[]> orders = new HashMap<>();
    /** JMT appKeys → expiry (ms); ValidateCodes → {name, ID number, mobile}. */
    private final Map<String, Long> appKeys = new HashMap<>();
    private final Map<String, String[]> validateCodes = new HashMap<>();

    ThirdParties(StandInServer server) {
        s = server;
        store = server.store;
        s.path("/ocr/appSMOCR.action", this::ocr);
        s.path("/saic/primaryAuthCheck.action", r -> {
            checkPerson(r.p("name"), r.p("cerNo"), r.p("startDate"), r.p("endDate"));
            return Json.ok("认证成功");
        });
        s.path("/saic/middleAuthCheck.action", r -> {
            checkPerson(r.p("name"), r.p("cerNo"), r.p("startDate"), r.p("endDate"));
            byte[] face = r.allFiles().isEmpty() ? base64(r.p("facePic") != null ? r.p("facePic") : r.p("picFile"))
                    : r.allFiles().get(0);
            checkFace(face);
            return Json.ok("认证成功");
        });
        s.path("/saic/saicMiddleAuthCheck.action", r -> {
            String cerNo = store.realNameIds.get(r.need("randomId", "认证流水号缺失"));
            if (cerNo == null) {
                throw new Refused("认证流水号无效");
            }
            checkFace(base64(r.p("picFile")));
            for (String side : new String[]{"originPic", "sfzZm", "sfzFm"}) {
                if (r.p(side) != null && Pictures.read(base64(r.p(side))) == null) {
                    throw new Refused("图片无法识别，请重新拍摄");
                }
            }
            return Json.ok("认证成功");
        });
        s.path("/saic/silentLiveCheck.action", r -> {
            try {
                checkPerson(r.p("perName"), r.p("certNo"), r.p("effDate"), r.p("expDate"));
                String id = r.p("realNameRandomId");
                if (id != null && !Store.upper(r.p("certNo")).equals(store.realNameIds.get(id))) {
                    throw new Refused("认证流水号与认证人不符");
                }
                checkFace(base64(r.p("pictureFile")));
                return new Json().with("success", true).with("code", "TOPIIMS200").with("msg", "认证成功");
            } catch (Refused e) {
                return new Json().with("success", false).with("code", "TOPIIMS400").with("msg", e.getMessage());
            }
        });
        s.path("/wechat/getTencentRealCertifyLoginSignature.action", r -> {
            String cerNo = Store.upper(r.p("cerNo"));
            checkPerson(r.p("name"), cerNo, null, null);
            String orderNo = "TX" + Crypto.randomHex(8).toUpperCase();
            String nonce = Crypto.randomHex(16);
            String appId = "TIDA0001";
            orders.put(orderNo, new String[]{r.p("name"), cerNo, r.p("phone") != null ? r.p("phone") : store.phoneOf(cerNo)});
            return Json.ok("获取成功").with("orderNo", orderNo).with("nonce", nonce).with("appId", appId)
                    .with("sign", Crypto.md5(appId + orderNo + nonce));
        });
        s.path("/wechat/getTencentRealCertifyDetailInfo.action", r -> {
            String[] order = orders.get(r.need("orderNo", "订单号不能为空"));
            if (order == null) {
                throw new Refused("认证订单不存在");
            }
            // Tencent's face service took the card's two sides before the face: its pictures come
            // with the outcome (drawn here, Base64 JPEG).
            return Json.ok("查询成功").with("name", order[0]).with("cerNo", order[1]).with("phone", order[2])
                    .with("frontPic", cardSide(order[0] + " " + order[1])).with("backPic", cardSide("长期有效"));
        });
        s.path("/wechat/realCertifyCheck.action", r -> {
            if (r.p("uId") != null) {
                return Json.ok("认证状态已同步");
            }
            checkPerson(r.p("name"), r.p("cerNo"), null, null);
            for (String key : new String[]{"fileFront", "fileOpposite", "fileHand"}) {
                if (Pictures.read(base64(r.need(key, "认证图片缺失"))) == null) {
                    throw new Refused("认证图片无法识别");
                }
            }
            return Json.ok("认证成功");
        });
        s.method("yhkrz", r -> {
            String card = r.need("bankCard", "请输入银行卡号");
            if (!luhn(card)) {
                throw new Refused("银行卡号不正确");
            }
            if (!StandInServer.isPhone(r.p("phone"))) {
                throw new Refused("手机号格式不正确");
            }
            checkPerson(r.p("name"), r.p("cerNo"), null, null);
            return Json.ok("银行卡认证成功");
        });
        s.path("/xinan/recCertAndPicOrSign", this::xinAnReceive);
        s.path("/xinan/getCertAndPicOrSign", r -> {
            byte[][] task = "3".equals(r.p("type")) ? xinAn.get(r.p("hash_id")) : null;
            if (task == null) {
                return new Json().with("result_code", "0X00000002").with("msg", "未找到签名任务");
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("hash_id", r.p("hash_id"));
            data.put("hash", new String(task[2], StandardCharsets.US_ASCII));
            return new Json().with("result_code", "0X00000000").with("msg", "已获取hash值").with("data", data);
        });
        s.path("/JMT_API/api/Check/getkey", this::jmtKey);
        s.path("/JMT_API/api/OtherAuth/AuthRequest", this::jmtRequest);
        s.path("/WAP/OtherAuth/Auth.aspx", r -> {
            String[] person = validateCodes.get(r.p("ValidateCode"));
            String ok = "http://app.method?method=srrz&flag=true";
            String no = "http://app.method?method=srrz&flag=false";
            if (person == null) {
                return Raw.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>实人认证</title></head><body>"
                        + "<p>认证请求码无效</p><p><a href=\"" + no + "\">返回</a></p></body></html>");
            }
            return Raw.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>实人认证</title></head><body>"
                    + "<h2>实人认证</h2><p>姓名：" + person[0].charAt(0) + "*</p><p>身份证号：" + person[1].substring(0, 4)
                    + "**********" + person[1].substring(14) + "</p><p><a href=\"" + ok + "\">完成认证</a></p><p><a href=\""
                    + no + "\">放弃认证</a></p></body></html>");
        });
    }

    /** A card side as the Tencent stand-in "took" it: the text on a light 428 x 270 JPEG, Base64. */
    private static String cardSide(String text) throws IOException {
        BufferedImage image = new BufferedImage(428, 270, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEE, 0xF2, 0xF7));
        g.fillRect(0, 0, 428, 270);
        g.setColor(Color.DARK_GRAY);
        g.drawString(text, 24, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Whether signature is the SHA256withRSA signature of data by the key of cert: the XinAn SDK's
     * certificate, a JSON text whose publicKey is Base64 of the X.509-encoded RSA key.
     */
    private static boolean verifies(byte[] cert, byte[] data, byte[] signature) {
        try {
            String key = JsonParser.parseString(new String(cert, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("publicKey").getAsString();
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
            verifier.update(data);
            return verifier.verify(signature);
        } catch (RuntimeException | GeneralSecurityException e) {
            return false;
        }
    }

    static byte[] base64(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.startsWith("data:") && t.contains(",")) {
            t = t.substring(t.indexOf(',') + 1);
        }
        try {
            return Base64.getMimeDecoder().decode(t);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The stand-in identity check: a valid ID number in the registry under this name, a card
     * validity (yyyyMMdd, "00000000" long-term) equal to the registry's when given, not expired.
     */
    private void checkPerson(String name, String cerNo, String start, String end) throws Refused {
        if (name == null) {
            throw new Refused("姓名不能为空");
        }
        if (!StandInServer.isCerNo(cerNo)) {
            throw new Refused("证件号码不正确");
        }
        Store.Citizen c = store.citizens.get(Store.upper(cerNo));
        if (c == null) {
            throw new Refused("未查询到该身份信息");
        }
        if (!c.name.equals(name)) {
            throw new Refused("姓名与身份证号不一致");
        }
        String e = end == null ? null : ("长期".equals(end) ? "00000000" : end.replace("-", "").replace(".", ""));
        if ((start != null && !c.cardStart.equals(start.replace("-", "").replace(".", ""))) || (e != null && !c.cardEnd.equals(e))) {
            throw new Refused("身份证有效期不符");
        }
        if (!"00000000".equals(c.cardEnd) && c.cardEnd.compareTo(Store.date(System.currentTimeMillis(), "yyyyMMdd")) < 0) {
            throw new Refused("身份证已过期");
        }
    }

    /** The stand-in face rule: a picture of at least 64 x 64 px (no face recognition). */
    private static void checkFace(byte[] face) throws Refused {
        if (face == null || face.length == 0) {
            throw new Refused("请上传人脸照片");
        }
        BufferedImage image = Pictures.read(face);
        if (image == null) {
            throw new Refused("人脸照片无法识别");
        }
        if (image.getWidth() < MIN_FACE || image.getHeight() < MIN_FACE) {
            throw new Refused("人脸照片过小，请重新拍摄");
        }
    }

    private static boolean luhn(String card) {
        if (!card.matches("\\d{16,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < card.length(); i++) {
            int d = card.charAt(card.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** ID-card OCR: the QR code on each side carries "name=..&number=..&timeLimit=..". */
    private Json ocr(Req r) throws Refused, UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String side : new String[]{"frontImage", "backImage"}) {
            BufferedImage image = Pictures.read(base64(r.need(side, "frontImage".equals(side) ? "请上传身份证人像面" : "请上传身份证国徽面")));
            if (image == null) {
                throw new Refused("图片无法识别，请重新拍摄");
            }
            String text = Pictures.qrText(image);
            if (text != null) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        fields.put(pair.substring(0, eq).trim(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
                    }
                }
            }
        }
        String name = fields.get("name");
        String number = fields.get("number");
        String limit = fields.get("timeLimit");
        if (name == null || number == null) {
            throw new Refused("未识别到身份证信息，请重新拍摄");
        }
        if (!StandInServer.isCerNo(number)) {
            throw new Refused("身份证号码识别有误，请重新拍摄");
        }
        if (limit == null || !limit.matches("\\d{16}")) {
            throw new Refused("未识别到身份证有效期，请重新拍摄国徽面");
        }
        Map<String, String> obj = new LinkedHashMap<>();
        obj.put("name", name);
        obj.put("number", number.toUpperCase());
        obj.put("timeLimit", limit);
        return Json.ok("识别成功").with("obj", obj);
    }

    private Json xinAnReceive(Req r) throws Refused {
        String type = r.p("type");
        if ("1".equals(type)) {
            String id = r.p("cert_id");
            byte[] picture = base64(r.p("pic_base64"));
            byte[] cert = base64(r.p("cert_base64"));
            if (id == null) {
                return new Json().with("result_code", "0X00000001").with("msg", "证书编号不能为空");
            }
            if (Pictures.read(picture) == null) {
                return new Json().with("result_code", "0X00000001").with("msg", "签名图片无法识别");
            }
            if (cert == null || cert.length == 0) {
                return new Json().with("result_code", "0X00000001").with("msg", "证书数据无效");
            }
            Store.Signer t = store.task(id);
            if (t == null) {
                return new Json().with("result_code", "0X00000002").with("msg", "未找到签名任务");
            }
            if (t.signed) {
                return new Json().with("result_code", "0X00000001").with("msg", "该签名人已签名");
            }
            // the digest the XinAn SDK makes: the document, the field with the stamp's place (where
            // the app puts it for the signer's box), the picture
            Store.Business b = store.businesses.get(t.busiId);
            byte[] document = s.businesses.pdf(b, Businesses.doc(b, "sqs")).body;
            int[] box = Businesses.answer(b.signers.indexOf(t));
            float[] place = Businesses.stamp(1, box[0], box[1]);
            byte[] field = String.format(Locale.US, "SPSign%d\n1 %.2f %.2f %.2f %.2f\n", new String(document, StandardCharsets.ISO_8859_1)
                    .split("%SPSign-Begin ", -1).length, place[1], place[2], place[3], place[4]).getBytes(StandardCharsets.US_ASCII);
            byte[] hash = Crypto.sha256Base64(document, field, picture).getBytes(StandardCharsets.US_ASCII);
            xinAn.put(id, new byte[][]{picture, cert, hash, null, document, field});
            return new Json().with("result_code", "0X00000000").with("msg", "已接收并存储");
        }
        if ("2".equals(type)) {
            byte[][] task = xinAn.get(r.p("sign_id"));
            byte[] signature = base64(r.p("sign_base64"));
            if (task == null) {
                return new Json().with("result_code", "0X00000002").with("msg", "未找到签名任务");
            }
            if (signature == null || signature.length == 0 || !verifies(task[1], Base64.getDecoder().decode(task[2]), signature)) {
                return new Json().with("result_code", "0X00000001").with("msg", "签名值无效");
            }
            Store.Signer t = store.task(r.p("sign_id"));
            Store.Business b = store.businesses.get(t.busiId);
            Store.Doc d = Businesses.doc(b, "sqs");
            if (t.signed || !Arrays.equals(task[4], s.businesses.pdf(b, d).body)) {
                return new Json().with("result_code", "0X00000001").with("msg", "文件已更新，请重新签名");
            }
            task[3] = signature;
            d.uploaded = signed(task, t.name);
            d.version++;
            t.signed = true;
            d.signed = Store.allSigned(b);
            return new Json().with("result_code", "0X00000000").with("msg", "已接收并存储");
        }
        return new Json().with("result_code", "0X00000001").with("msg", "请求类型错误");
    }

    /**
     * The task's document with its signature appended as the XinAn SDK appends one (a comment
     * block after %%EOF, see SPReaderViews), then the picture laid at the stamp's place.
     */
    private static byte[] signed(byte[][] task, String signer) {
        String[] field = new String(task[5], StandardCharsets.US_ASCII).split("\n");
        Matcher xref = Pattern.compile("startxref\\s+(\\d+)").matcher(new String(task[4], StandardCharsets.ISO_8859_1));
        String startXref = null;
        while (xref.find()) {
            startXref = xref.group(1);
        }
        StringBuilder block = new StringBuilder("\n%SPSign-Begin ").append(field[0]).append("\n%Signer: ").append(signer)
                .append("\n%Place: ").append(field[1]).append("\n%DocumentLength: ").append(task[4].length)
                .append("\n%DigestAlgorithm: SHA-256\n%Digest: ").append(new String(task[2], StandardCharsets.US_ASCII));
        String[] keys = {"Cert", "Picture", "SignValue"};
        int[] parts = {1, 0, 3};
        for (int k = 0; k < keys.length; k++) {
            block.append("\n%").append(keys[k]).append(':');
            String text = Base64.getEncoder().encodeToString(task[parts[k]]);
            for (int i = 0; i < text.length(); i += 76) {
                block.append("\n%").append(text, i, Math.min(text.length(), i + 76));
            }
        }
        block.append("\n%SPSign-End ").append(field[0]).append("\nstartxref\n").append(startXref).append("\n%%EOF\n");
        byte[] tail = block.toString().getBytes(StandardCharsets.UTF_8);
        byte[] document = Arrays.copyOf(task[4], task[4].length + tail.length);
        System.arraycopy(tail, 0, document, task[4].length, tail.length);
        String[] at = field[1].split(" ");
        return PdfWriter.withPicture(document, 1, Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]),
                Float.parseFloat(at[4]), Pictures.read(task[0]));
    }

    private Map<?, ?> jmtData(Req r) {
        String json = r.p("data") == null ? null : Crypto.jmtDecrypt(r.p("data"));
        try {
            return json == null ? null : StandInServer.fromJson(json, Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Json jmtKey(Req r) {
        Map<?, ?> d = jmtData(r);
        if (d == null) {
            return new Json().with("State", 1).with("Msg", "参数解密失败");
        }
        String date = String.valueOf(d.get("Date"));
        String ft = String.valueOf(d.get("FT"));
        String key = String.valueOf(d.get("secretkey"));
        if (!Seed.JMT_SECRET_KEY.equals(key)) {
            return new Json().with("State", 2).with("Msg", "密钥无效");
        }
        if (!Crypto.md5(key + "-" + date + "-" + ft + "-" + d.get("source") + "-getkey").equals(d.get("sig"))) {
            return new Json().with("State", 3).with("Msg", "签名校验失败");
        }
        long now = System.currentTimeMillis() / 1000;
        if (!date.matches("\\d+") || !ft.matches("\\d+") || Math.abs(now - Long.parseLong(date)) > Long.parseLong(ft)) {
            return new Json().with("State", 4).with("Msg", "请求已过期");
        }
        String appKey = Crypto.randomHex(16);
        appKeys.put(appKey, System.currentTimeMillis() + Long.parseLong(ft) * 1000);
        return new Json().with("State", 0).with("Msg", appKey);
    }

    private Json jmtRequest(Req r) throws GeneralSecurityException {
        Long expiry = appKeys.get(r.headers.get("appkey"));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return new Json().with("State", 5).with("Msg", "appKey无效或已过期");
        }
        Map<?, ?> d = jmtData(r);
        if (d == null) {
            return new Json().with("State", 1).with("Msg", "参数解密失败");
        }
        if (!Seed.JMT_ACCOUNT.equals(d.get("Account")) || !Seed.JMT_PASSWORD.equals(d.get("PWD"))) {
            return new Json().with("State", 6).with("Msg", "账号或密码错误");
        }
        String name = d.get("Name") == null ? "" : d.get("Name").toString();
        String id = d.get("IDCard") == null ? "" : d.get("IDCard").toString();
        String mobile = d.get("Mobile") == null ? "" : d.get("Mobile").toString();
        if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]") || !StandInServer.isPhone(mobile)) {
            return new Json().with("State", 7).with("Msg", "身份信息不完整");
        }
        String code = Crypto.randomHex(12);
        validateCodes.put(code, new String[]{name, id, mobile});
        return new Json().with("State", 0).with("Msg", "成功")
                .with("Data", Crypto.jmtEncrypt(StandInServer.json(java.util.Collections.singletonMap("ValidateCode", code))));
    }
}
