// Stand-in for the app's registration server, which the app cannot reach: the facts of its seed.
package com.fentador.qcdzhapp.server;

/**
 * The data the stand-in server starts with (see {@link Store#seed}), as facts tests can use.
 * ID numbers carry valid GB 11643 check digits; card validity is "yyyyMMdd", "00000000" = long-term.
 */
public final class Seed {

    private Seed() {
    }

    // Users (login name / password / person). LISI_2 is a second account of the same person, so
    // an SMS login by 李四's phone or ID number first asks which user to log in with.
    public static final String ZHANGSAN = "zhangsan";
    public static final String ZHANGSAN_PASSWORD = "Zs123456";
    public static final String ZHANGSAN_ID = "EU0001";
    public static final String ZHANGSAN_ENT_NAME = "海南示例科技有限公司";
    public static final String LISI = "lisi";
    public static final String LISI_PASSWORD = "Ls123456";
    public static final String LISI_ID = "EU0002";
    public static final String LISI_2 = "lisi2";
    public static final String LISI_2_PASSWORD = "Ls654321";

    // Citizens: the identity registry the real-name checks compare against.
    public static final String ZHANG_NAME = "张三";
    public static final String ZHANG_CERNO = "460100199003071536";
    public static final String ZHANG_PHONE = "13800000001";
    public static final String ZHANG_CARD_START = "20150307";
    public static final String ZHANG_CARD_END = "20350307";
    public static final String LI_NAME = "李四";
    public static final String LI_CERNO = "460100198511122024";
    public static final String LI_PHONE = "13800000002";
    public static final String LI_CARD_START = "20100101";
    public static final String LI_CARD_END = "00000000";
    public static final String WANG_NAME = "王五";
    public static final String WANG_CERNO = "460100197805203028";
    public static final String WANG_PHONE = "13800000003";
    public static final String WANG_CARD_START = "20120520";
    public static final String WANG_CARD_END = "20320520";
    public static final String ZHAO_NAME = "赵六";
    public static final String ZHAO_CERNO = "460100199208154028";
    public static final String ZHAO_PHONE = "13800000004";
    public static final String ZHAO_CARD_START = "20180815";
    public static final String ZHAO_CARD_END = "20380815";
    /** Not registered: for registration. */
    public static final String SUN_NAME = "孙七";
    public static final String SUN_CERNO = "460100199501015035";
    public static final String SUN_PHONE = "13800000005";
    public static final String SUN_CARD_START = "20160101";
    public static final String SUN_CARD_END = "20360101";
    /** Not registered, signs nothing: for a proxy signer. */
    public static final String ZHOU_NAME = "周八";
    public static final String ZHOU_CERNO = "460100198808086044";
    public static final String ZHOU_PHONE = "13800000006";
    public static final String ZHOU_CARD_START = "20190808";
    public static final String ZHOU_CARD_END = "20390808";

    /** The enterprise shareholder of B1001, signed by its representative 赵六. */
    public static final String ENT_NAME = "海南示例投资有限公司";
    public static final String ENT_CODE = "91460100MA5T000017";

    // Businesses of zhangsan (B1006 is lisi's).
    /** 设立登记 "02", state 07 (核准): signers 张三, 王五 (legal representative), the enterprise; none signed. */
    public static final String B_SETUP = "B1001";
    /** 名称登记 "01", state 07, signed; apprType "03": the window visit is booked before submitting. */
    public static final String B_NAME = "B1002";
    /** 名称保留 "21", state 91, nameId N1003, reserved until 20 days from the start: may be extended. */
    public static final String B_NAME_KEEP = "B1003";
    public static final String B_NAME_KEEP_NAME_ID = "N1003";
    /** 变更登记 "03", state 08 (驳回), with a 驳回通知书. */
    public static final String B_CHANGE = "B1004";
    /** 设立登记 "02", state 12 (归档), signed, approval notice signed, licence yzId YZ1005. */
    public static final String B_DONE = "B1005";
    public static final String B_DONE_LICENCE = "YZ1005";
    /** 注销登记 "04" of lisi, state 06, sign model "4" (hand). */
    public static final String B_CLOSE = "B1006";
    /**
     * 设立登记 "02" of lisi, state 07: signers 李四 and the enterprise ENT_2_NAME, which has no
     * representative yet (a proxy signer such as 周八 is added first); none signed.
     */
    public static final String B_PROXY = "B1007";
    public static final String ENT_2_NAME = "海南星辰投资有限公司";
    public static final String ENT_2_CODE = "91460100MA5T000025";

    // Signers of B1001: the signer id doubles as the sign task's sendMsgId.
    public static final String S_ZHANG = "S1001-1";
    public static final String S_ZHANG_RANDOM = "RC100101";
    public static final String S_WANG = "S1001-2";
    public static final String S_WANG_RANDOM = "RC100102";
    public static final String S_ENT = "S1001-3";
    public static final String S_ENT_RANDOM = "RC100103";
    /** pdfCode of B1001's 告知书 (pdfFlag "gzs"), signed by its legal representative 王五. */
    public static final String B_SETUP_GZS_CODE = "GZS1001";

    /** Sign ways (1 XinAn, 2 hand, 3 BJCA) and real-name way (5 silent liveness) of the area config. */
    public static final String SIGN_WAYS = "1,2,3";
    public static final String CERT_WAY = "5";
    /** The area (河南) whose config turns on login without user name; the others' keep it off. */
    public static final String NO_USER_NAME_AREA = "410000";

    // Third parties.
    /** The JMT client the app's code carries (SrrzWebViewActivity). */
    public static final String JMT_SECRET_KEY = "APP_KEY_PLACEHOLDER";
    public static final String JMT_ACCOUNT = "ACCOUNT_PLACEHOLDER";
    public static final String JMT_PASSWORD = "PASSWORD_PLACEHOLDER";
    /** The app update record: a newer version than the app's 1.0 (versionCode 1). */
    public static final int UPDATE_VERSION_CODE = 2;
    public static final String UPDATE_VERSION_NAME = "1.1";
}
