// Stand-in for the app's registration server, which the app cannot reach: its in-memory state.
package com.fentador.qcdzhapp.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Everything the stand-in server knows, held in memory and seeded at start. All access happens
 * under the server's lock (one request at a time).
 */
final class Store {

    /** A person of the identity registry: what the real-name checks compare against. */
    static final class Citizen {
        String name, cerNo, phone, cardStart, cardEnd;
    }

    static final class User {
        String username, password, id, name, cerNo, phone, entName, email;
        String flowTypeSign = "02";
    }

    /** A saved real-name check (smrzbc). */
    static final class RealName {
        String name, cerNo, phone, authType;
        long time;
        /** Offline-registration consent: goongTag "1" until goongEnd (ms). */
        String goongTag = "0";
        long goongEnd;
    }

    static final class Signer {
        String id, busiId, name, cerNo, phone, randomCode;
        /** "0" a person, "1" an enterprise signed by its representative. */
        String signInfoType = "0";
        String repName, repCerNo;
        boolean signed, needsVideo, videoDone;
    }

    /** One PDF of a business: generated until a signed copy is uploaded. */
    static final class Doc {
        String flag, code, title;
        int version = 1;
        byte[] uploaded;
        boolean signed;
    }

    static final class Business {
        String busiId, busiType, name, state, status, owner, date, regNo = "";
        String nameId, namePreNo, yzId, blicId, signModel, apprType;
        boolean bohui, hasWp, hasHztzs, hasDzyyzz, submitted, nameDelayed;
        long savePerTo;
        String legalRep, applicant;
        final List<Signer> signers = new ArrayList<>();
        final Map<String, Doc> docs = new LinkedHashMap<>();
        final List<String> materials = new ArrayList<>();
    }

    static final class SmsCode {
        String code;
        long time;
    }

    static final class LawItem {
        String id, parent, title, date;
        String[] text;
    }

    static final long DAY = 24L * 3600 * 1000;

    final Map<String, Citizen> citizens = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, RealName> realNames = new HashMap<>();
    final Map<String, SmsCode> sms = new HashMap<>();
    final Map<String, Business> businesses = new LinkedHashMap<>();
    final Map<String, LawItem> laws = new LinkedHashMap<>();
    final Map<String, String[]> lawAreas = new LinkedHashMap<>();
    /** realNameRandomId → cerNo. */
    final Map<String, String> realNameIds = new HashMap<>();
    /** QR login codes confirmed by smLogin → username. */
    final Map<String, String> qrLogins = new HashMap<>();
    final long started = System.currentTimeMillis();

    /** Fills the store with the seed (see {@link Seed}). */
    void seed() {
        citizen(Seed.ZHANG_NAME, Seed.ZHANG_CERNO, Seed.ZHANG_PHONE, Seed.ZHANG_CARD_START, Seed.ZHANG_CARD_END);
        citizen(Seed.LI_NAME, Seed.LI_CERNO, Seed.LI_PHONE, Seed.LI_CARD_START, Seed.LI_CARD_END);
        citizen(Seed.WANG_NAME, Seed.WANG_CERNO, Seed.WANG_PHONE, Seed.WANG_CARD_START, Seed.WANG_CARD_END);
        citizen(Seed.ZHAO_NAME, Seed.ZHAO_CERNO, Seed.ZHAO_PHONE, Seed.ZHAO_CARD_START, Seed.ZHAO_CARD_END);
        citizen(Seed.SUN_NAME, Seed.SUN_CERNO, Seed.SUN_PHONE, Seed.SUN_CARD_START, Seed.SUN_CARD_END);
        citizen(Seed.ZHOU_NAME, Seed.ZHOU_CERNO, Seed.ZHOU_PHONE, Seed.ZHOU_CARD_START, Seed.ZHOU_CARD_END);

        user(Seed.ZHANGSAN, Seed.ZHANGSAN_PASSWORD, Seed.ZHANGSAN_ID, Seed.ZHANG_CERNO, Seed.ZHANGSAN_ENT_NAME);
        user(Seed.LISI, Seed.LISI_PASSWORD, Seed.LISI_ID, Seed.LI_CERNO, "海南星辰贸易有限公司");
        user(Seed.LISI_2, Seed.LISI_2_PASSWORD, "EU0003", Seed.LI_CERNO, "海南星辰贸易有限公司");

        realName(Seed.ZHANG_NAME, Seed.ZHANG_CERNO, Seed.ZHANG_PHONE, started - 3600 * 1000L);
        realName(Seed.WANG_NAME, Seed.WANG_CERNO, Seed.WANG_PHONE, started - 2 * 3600 * 1000L);

        Business b = business(Seed.B_SETUP, "02", Seed.ZHANGSAN_ENT_NAME, "07", Seed.ZHANGSAN);
        b.status = "已核准";
        b.legalRep = Seed.WANG_CERNO;
        b.applicant = Seed.ZHANG_CERNO;
        signer(b, Seed.S_ZHANG, Seed.ZHANG_CERNO, Seed.S_ZHANG_RANDOM, false);
        signer(b, Seed.S_WANG, Seed.WANG_CERNO, Seed.S_WANG_RANDOM, false).needsVideo = true;
        Signer ent = signer(b, Seed.S_ENT, null, Seed.S_ENT_RANDOM, false);
        ent.name = Seed.ENT_NAME;
        ent.cerNo = Seed.ENT_CODE;
        ent.signInfoType = "1";
        ent.repName = Seed.ZHAO_NAME;
        ent.repCerNo = Seed.ZHAO_CERNO;
        ent.phone = Seed.ZHAO_PHONE;
        doc(b, "sqs", null, "设立登记申请书");
        doc(b, "hztzs", null, "准予设立登记通知书");
        doc(b, "gzs", Seed.B_SETUP_GZS_CODE, "告知书");
        doc(b, "cns", "CNS1001", "承诺书");

        b = business(Seed.B_NAME, "01", "海南星辰科技有限公司", "07", Seed.ZHANGSAN);
        b.status = "已核准";
        b.apprType = "03";
        b.applicant = Seed.ZHANG_CERNO;
        signer(b, "S1002-1", Seed.ZHANG_CERNO, "RC100201", true);
        doc(b, "sqs", null, "名称自主申报承诺书").signed = true;
        doc(b, "mcbld", null, "名称保留告知书");

        b = business(Seed.B_NAME_KEEP, "21", "海南云帆文化传媒有限公司", "91", Seed.ZHANGSAN);
        b.status = "名称保留中";
        b.applicant = Seed.ZHANG_CERNO;
        b.nameId = Seed.B_NAME_KEEP_NAME_ID;
        b.namePreNo = "（琼）名称预核内字[2025]第1003号";
        b.savePerTo = dayStart(started) + 20 * DAY;
        signer(b, "S1003-1", Seed.ZHANG_CERNO, "RC100301", true);
        doc(b, "sqs", null, "名称保留申请书").signed = true;
        doc(b, "mcbld", null, "名称保留告知书");
        doc(b, "cns", "CNS1003", "承诺书");
        doc(b, "gzs", "GZS1003", "告知书");

        b = business(Seed.B_CHANGE, "03", "海南示例科技有限公司", "08", Seed.ZHANGSAN);
        b.status = "已驳回";
        b.bohui = true;
        b.hasWp = true;
        b.applicant = Seed.ZHANG_CERNO;
        signer(b, "S1004-1", Seed.ZHANG_CERNO, "RC100401", true);
        doc(b, "sqs", null, "变更登记申请书").signed = true;
        doc(b, "bhtzs", null, "登记驳回通知书");

        b = business(Seed.B_DONE, "02", "海南蓝海网络科技有限公司", "12", Seed.ZHANGSAN);
        b.status = "已归档";
        b.applicant = Seed.ZHANG_CERNO;
        b.legalRep = Seed.ZHANG_CERNO;
        b.yzId = Seed.B_DONE_LICENCE;
        b.blicId = "BL1005";
        b.hasHztzs = true;
        b.hasDzyyzz = true;
        b.submitted = true;
        b.regNo = "91460100MA5T100059";
        signer(b, "S1005-1", Seed.ZHANG_CERNO, "RC100501", true);
        doc(b, "sqs", null, "设立登记申请书").signed = true;
        doc(b, "hztzs", null, "准予设立登记通知书").signed = true;
        doc(b, "yyzz", null, "营业执照");

        b = business(Seed.B_CLOSE, "04", "海南星辰贸易有限公司", "06", Seed.LISI);
        b.status = "审核中";
        b.applicant = Seed.LI_CERNO;
        b.legalRep = Seed.LI_CERNO;
        b.signModel = "4";
        signer(b, "S1006-1", Seed.LI_CERNO, "RC100601", false);
        doc(b, "sqs", null, "注销登记申请书");

        b = business(Seed.B_PROXY, "02", "海南星辰贸易有限公司", "07", Seed.LISI);
        b.status = "已核准";
        b.applicant = Seed.LI_CERNO;
        b.legalRep = Seed.LI_CERNO;
        signer(b, "S1007-1", Seed.LI_CERNO, "RC100701", false);
        ent = signer(b, "S1007-2", null, "RC100702", false);
        ent.name = Seed.ENT_2_NAME;
        ent.cerNo = Seed.ENT_2_CODE;
        ent.signInfoType = "1";
        doc(b, "sqs", null, "设立登记申请书");

        lawAreas.put("L1", new String[]{"公司登记", "#1E88E5"});
        lawAreas.put("L2", new String[]{"个体工商户", "#43A047"});
        lawAreas.put("L3", new String[]{"市场主体登记管理", "#FB8C00"});
        law("L101", "L1", "公司设立登记须知", "2024-07-01", "申请设立公司，应当向登记机关提交设立登记申请书、公司章程、股东主体资格文件等材料。",
                "登记机关对申请材料进行形式审查，材料齐全、符合法定形式的，予以登记。");
        law("L102", "L1", "公司变更登记须知", "2024-07-01", "公司变更登记事项，应当自变更决议或者决定作出之日起三十日内申请变更登记。",
                "变更法定代表人的，应当由新任法定代表人签署变更登记申请书。");
        law("L201", "L2", "个体工商户登记须知", "2022-11-01", "有经营能力的公民经登记机关登记，从事工商业经营的，为个体工商户。",
                "个体工商户可以个人经营，也可以家庭经营。");
        law("L301", "L3", "市场主体登记的一般规定", "2022-03-01", "市场主体应当依照规定办理登记，未经登记，不得以市场主体名义从事经营活动。",
                "申请人应当对提交材料的真实性、合法性和有效性负责。");
        law("L302", "L3", "名称保留与延期", "2023-10-01", "申请人可以在名称自主申报后申请保留名称，保留期届满前可以申请延期一次。",
                "延期申请应当在保留期届满前提出，说明延期原因。");
    }

    private void citizen(String name, String cerNo, String phone, String start, String end) {
        Citizen c = new Citizen();
        c.name = name;
        c.cerNo = cerNo;
        c.phone = phone;
        c.cardStart = start;
        c.cardEnd = end;
        citizens.put(cerNo, c);
    }

    User user(String username, String password, String id, String cerNo, String entName) {
        User u = new User();
        u.username = username;
        u.password = password;
        u.id = id;
        u.cerNo = cerNo;
        u.name = citizens.get(cerNo).name;
        u.phone = citizens.get(cerNo).phone;
        u.entName = entName;
        users.put(username, u);
        return u;
    }

    RealName realName(String name, String cerNo, String phone, long time) {
        RealName r = new RealName();
        r.name = name;
        r.cerNo = cerNo;
        r.phone = phone;
        r.time = time;
        r.authType = "7";
        realNames.put(cerNo, r);
        return r;
    }

    private Business business(String id, String type, String name, String state, String owner) {
        Business b = new Business();
        b.busiId = id;
        b.busiType = type;
        b.name = name;
        b.state = state;
        b.owner = owner;
        b.date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(started));
        businesses.put(id, b);
        return b;
    }

    private Signer signer(Business b, String id, String cerNo, String random, boolean signed) {
        Signer s = new Signer();
        s.id = id;
        s.busiId = b.busiId;
        s.randomCode = random;
        s.signed = signed;
        if (cerNo != null) {
            Citizen c = citizens.get(cerNo);
            s.cerNo = cerNo;
            s.name = c.name;
            s.phone = c.phone;
        }
        b.signers.add(s);
        return s;
    }

    private Doc doc(Business b, String flag, String code, String title) {
        Doc d = new Doc();
        d.flag = flag;
        d.code = code;
        d.title = title;
        b.docs.put(flag, d);
        return d;
    }

    private void law(String id, String parent, String title, String date, String... text) {
        LawItem l = new LawItem();
        l.id = id;
        l.parent = parent;
        l.title = title;
        l.date = date;
        l.text = text;
        laws.put(id, l);
    }

    // ---- lookups -------------------------------------------------------------------------------

    User userByToken(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : users.get(name);
    }

    /** Users whose phone or ID number is the given one. */
    List<User> usersByNumber(String number) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (number != null && (number.equalsIgnoreCase(u.cerNo) || number.equals(u.phone))) {
                list.add(u);
            }
        }
        return list;
    }

    /** The phone on record for an ID number: a user's, a real-name record's, a signer's or the registry's. */
    String phoneOf(String cerNo) {
        for (User u : users.values()) {
            if (u.cerNo.equalsIgnoreCase(cerNo)) {
                return u.phone;
            }
        }
        RealName r = realNames.get(upper(cerNo));
        if (r != null) {
            return r.phone;
        }
        Citizen c = citizens.get(upper(cerNo));
        return c == null ? null : c.phone;
    }

    /** The name on record for an ID number (registry, real-name record, user), or null. */
    String nameOf(String cerNo) {
        Citizen c = citizens.get(upper(cerNo));
        if (c != null) {
            return c.name;
        }
        RealName r = realNames.get(upper(cerNo));
        if (r != null) {
            return r.name;
        }
        for (User u : users.values()) {
            if (u.cerNo.equalsIgnoreCase(cerNo)) {
                return u.name;
            }
        }
        return null;
    }

    /** The signer of a business by its id, its ID number or its representative's ID number. */
    Signer signer(Business b, String key) {
        for (Signer s : b.signers) {
            if (s.id.equals(key) || s.cerNo.equalsIgnoreCase(key)
                    || (s.repCerNo != null && s.repCerNo.equalsIgnoreCase(key))) {
                return s;
            }
        }
        return null;
    }

    /** The sign task (signer) with this sendMsgId. */
    Signer task(String sendMsgId) {
        return findSigner(s -> s.id.equals(sendMsgId));
    }

    Signer taskByRandomCode(String randomCode) {
        return findSigner(s -> s.randomCode.equals(randomCode));
    }

    private Signer findSigner(Predicate<Signer> wanted) {
        for (Business b : businesses.values()) {
            for (Signer s : b.signers) {
                if (wanted.test(s)) {
                    return s;
                }
            }
        }
        return null;
    }

    Business businessByNameId(String nameId) {
        for (Business b : businesses.values()) {
            if (nameId != null && nameId.equals(b.nameId)) {
                return b;
            }
        }
        return null;
    }

    /** The business whose licence id (yzId) or id this is. */
    Business businessByAnyId(String id) {
        if (id == null) {
            return null;
        }
        for (Business b : businesses.values()) {
            if (id.equals(b.busiId) || id.equals(b.yzId)) {
                return b;
            }
        }
        return null;
    }

    /** Whether every signer of the business has signed its main document. */
    static boolean allSigned(Business b) {
        for (Signer s : b.signers) {
            if (!s.signed) {
                return false;
            }
        }
        return true;
    }

    static String upper(String s) {
        return s == null ? null : s.trim().toUpperCase(Locale.ROOT);
    }

    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String date(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
