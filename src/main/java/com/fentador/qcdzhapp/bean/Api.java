/*
 * Collects, as constants, the request names and server paths that the app's network calls refer
 * to. Most entries are bare method names with no slash. The action and template paths further down
 * are built by prefixing PROJECT_NAME, which getName picks once, when the class is initialised,
 * from Config.AREA and AppUtils.isApkInDebug. A last group of paths near the end carries no prefix
 * at all.
 */
package com.fentador.qcdzhapp.bean;

import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.utils.AppUtils;

public class Api {

    /**
     * Values in this block are bare identifiers with no leading slash and no project prefix, so
     * they do not change with the area setting or build type.
     */
    public static final String BUSITYPES = "getBusiTypeIsEnable";//启用类型
    public static final String LOGIN = "yhdl";    //登录一网统办
    public static final String CHECK_VERSION = "appUpdate";//检查版本更新
    public static final String REGISTER = "yhzc";    //注册
    public static final String CHANGE_USER_INFO = "yhxxwh";    //用户信息维护
    public static final String SAVE_REAL_INFO = "smrzbc";//实名认证
    public static final String REAL_NAME = "smrzcx";//实名认证
    public static final String CHECK_NAME = "yhmcc";//校验用户名称
    public static final String PHONE_CODE = "fsdx";//发送短信
    public static final String CHECK_CODE = "qmdxjy";//校验短信
    /**
     * Unlike its neighbours, this holds a version number rather than a request name.
     */
    public static final String API_VERSION = "1";//接口版本号
    public static final String SAVE_ORDER = "offlineCheck";//离线预约
    public static final String CHECK_REGISTER_INFO = "checkCerNo";//验证注册信息
    public static final String PDF_VERSION = "hqpdfbbh";//pdf版本(下载新的pdf使用)
    public static final String PDF_LIST = "hqqmblywxx";//pdf列表
    public static final String SIGN_COORD = "hqqmwz";    //签名&坐标
    public static final String CHANGE_PWD = "resetPWD";//修改密码
    public static final String SIGN_LIST = "qmryxx";    //签名人员
    public static final String GET_LOGIN_INFO = "hqtoken";    //获取回执
    public static final String GZS_STATE = "czzzflpdf";    //签名转照表，法律文件
    public static final String QMFS = "qmfsAndSmrzfs";   //签名方式和实名认证方式
    public static final String SIGN_MODEL = "hqywqmfs";//签名模式
    public static final String HQ_PDF = "hqpdfcl";    //获取承诺书文件
    public static final String SIGN_ORDER = "jyqmsx";    //签名顺序
    public static final String HYRY = "hyry";//画押人员
    public static final String SAVE_SIGN = "bcqmxx";//保存签名信息
    public static final String ALIPAY_LOGIN = "zfbdl";//支付宝登录
    public static final String ALIPAY_SIGN_INFO = "alipayLogin";//支付宝获取签署信息
    public static final String UPLOAD_ENABLE = "pdsftj";//上传pdf是否可用
    public static final String HAVE_HZTZS = "hasHztzs";//是否有行政确认书
    public static final String PROXY = "getagentinfo";
    public static final String HQPZX = "HQPZX";//查找含有特定字符串的所有记录
    public static final String GTKSKY_SUBMIT = "gthksbl";//银行开证法人代表签名
    public static final String LAW = "flfgqy";    //法律法规网点
    public static final String LAW_ICON = "flfgtb";	//法律法规图标
    public static final String LAW_CHILD = "flfgcl";	//法律法规子项
    public static final String SUBMIT = "qrtj";//完成业务受理
    public static final String YW_INFO = "hqywsjjh";//获取网点zbybID
    public static final String ZQTSQZS = "zqtsqzs";//获取已开启提示确认书企业
    public static final String COMPANYLIST = "zbybinfo";//获取启用提示确认书的部分企业
    public static final String BJCA = "getBeiJinCA";//获取密文
    public static final String BJCA_DATA = "qmjk_bj";//调用签名接口
    public static final String BJCA_SUBMIT = "bcpdf_bj";//保存签名完毕后的pdf
    public static final String BJCA_PHONE_CHANGE = "xgsjhm_bj";//修改手机号
    public static final String BCDQR = "bcdqr";//保存签名照片
    public static final String HY_VIDEO_UPLOAD = "bchysp";//保存签名视频
    public static final String BUSI_COUNT = "zbsl";  //网点今日受理数量
    public static final String SM_LOGIN = "smLogin";  //扫码登录

    /**
     * Static fields initialise in textual order, so this must stay above every constant that
     * concatenates it; getName runs exactly once, during class initialisation.
     */
    public static final String PROJECT_NAME = getName();
    private static String getName() {
        // Only area code 410000 in a non-debug build drops the prefix. With that area in a release
        // build, SILENT_LIVE_EASY becomes /saic/primaryAuthCheck.action; a debug build or any
        // other area gives /ICPSP/saic/primaryAuthCheck.action. A null Config.AREA makes
        // equalsIgnoreCase return false, so the prefix is kept.
        if ("410000".equalsIgnoreCase(Config.AREA) && !AppUtils.isApkInDebug()) {
            return "";    //河南地区 不需要工程名
        } else {
            return "/ICPSP";    //其他地区 工程名
        }
    }

    //sdk
    public static final String SILENT_LIVE_EASY = PROJECT_NAME + "/saic/primaryAuthCheck.action";//静默活体 简单
    /**
     * Because PROJECT_NAME comes from a method call, these concatenations are evaluated at class
     * initialisation rather than being compile-time constants inlined into callers.
     */
    public static final String SILENT_LIVE_MIDDLE = PROJECT_NAME + "/saic/middleAuthCheck.action";//静默活体 中等
    public static final String OCR_ACTION = PROJECT_NAME + "/ocr/appSMOCR.action";
    public static final String CER_DISCERN = PROJECT_NAME + "/ocr/uploadFileBase64.action";
    public static final String APPLY_CER_CALLBACK = PROJECT_NAME + "/login/realNameAuthUpdate.action";
    public static final String SEND_OFFLINE = PROJECT_NAME + "/user/sendOffline.action";//线下登记授权


    //微信签名
    public static final String URL = PROJECT_NAME + "/wechat/index.action";
    public static final String SIGN_SHARE_URL = PROJECT_NAME + "/wechat/toQmtz.action";//签名分享url
    public static final String NORMAL_ACTION = PROJECT_NAME + "/wechat/uploadPdf.action";//微信上传pdf
    public static final String HZTZS_ACTION = PROJECT_NAME + "/wechat/uploadHztzsPdf.action";//微信上传行政确认书pdf
    public static final String GET_SIGN_PIC = PROJECT_NAME + "/wechat/genSignPic.action";//生成包含签名的pdf
    public static final String CER_REAL_NAME = PROJECT_NAME + "/wechat/realCertifyCheck.action";//实名认证
    public static final String GET_SIGNATURE = PROJECT_NAME + "/wechat/getTencentRealCertifyLoginSignature.action";//获取签名
    public static final String TENCENT_CER_INFO = PROJECT_NAME + "/wechat/getTencentRealCertifyDetailInfo.action";//获取实名认证信息


    //策略
    public static final String MC_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyListMC.html";//市场
    /**
     * The four strategy pages differ only by the suffix after appStrategyList, and BG_URL has no
     * suffix.
     */
    public static final String SL_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyListSL.html";//驿站 服务窗口
    public static final String BG_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyList.html";//办公
    public static final String ZX_URL = PROJECT_NAME + "/template/app/appStrategyList/appStrategyListZX.html";//中心


    /**
     * Holds the same request name as HQ_PDF, so both constants carry an identical value.
     */
    public static final String ZZFL_PDF = "hqpdfcl";    //获取照表法律附件
    /**
     * Paths from here on start with a slash but are not joined to PROJECT_NAME, so they stay the
     * same in every area and build type.
     */
    public static final String HZTZS_URL = "/signatureArea/apppdf.action";    //获取回执&行政确认书附件 旧的请求
    public static final String HZTZS_URL_NEW = "/getPdfView.action";    //获取回执&行政确认书 新的
    public static final String MCBLTZD = "/apppdf.action";    //获取贸促办法律通知单
    public static final String CLIENT_TIME = "/getCurrentTime.action";    //服务器时间

    public static final String PASSWORD = "YOUR_PASSWORD_HERE";
}
