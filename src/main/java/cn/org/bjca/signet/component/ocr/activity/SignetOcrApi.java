/*
 * Starts ID-card OCR capture through an OcrBaseCallBack and, in the private helpers, passes the
 * finished result to an Android Handler as a Message. The two public entry points only call the
 * callback's jump method, with or without a card side and analysis mode. The helpers map an
 * integer side code to an IDCardSide: 1 is the info side, 2 is the flag side, and anything else is
 * both sides. They then either post the raw result map with a what code looked up from its error
 * code, or copy selected map entries into a JSONObject with camel-case keys and post that.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.signet.component.ocr.callback.OcrBaseCallBack;
import cn.org.bjca.signet.component.ocr.consts.IDCardSide;
import cn.org.bjca.signet.component.ocr.consts.OcrConsts;
import cn.org.bjca.signet.component.ocr.consts.PicAnalysisMode;

import java.util.Map;

import org.json.JSONObject;

/**
 * ocr能力层调用
 */
public class SignetOcrApi {

    /**
     * 拍摄识别带回调方法
     *
     * @param callBack 回调方法
     */
    public static void useOcrFunc(OcrBaseCallBack callBack) {
        // No side or analysis mode is passed on this path.
        callBack.jump();
    }

    /**
     * Both side and picAnalysisMode go to jump without any checks here.
     */
    public static void useOcrFunc(IDCardSide side, PicAnalysisMode picAnalysisMode,OcrBaseCallBack callBack) {
        callBack.jump(side, picAnalysisMode);
    }


    /**
     * 短距离拍摄headler方式
     *
     * @param context
     */
    private void useOcrFuncInvoke(Context context, final Handler handler) {
        useOcrFunc(new OcrBaseCallBack(context) {

            @Override
            public void onOcrResult(Map<String, String> res) {
                Message message = Message.obtain();
                // The looked-up value is unboxed into the int field what, so an error code that
                // has no entry in errMsgWhatMap makes this line throw NullPointerException.
                message.what = OcrConsts.errMsgWhatMap.get(res.get("ERR_CODE"));
                // The whole result map is sent unchanged, so the receiver must cast message.obj
                // back to a Map and handle missing keys itself.
                message.obj = res;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 短距离拍摄headler方式
     *
     * @param context
     * @param sideType 0:两面一次 1：正面 2：反面
     */
    private void useOcrFuncInvoke(Context context, final int sideType, final PicAnalysisMode mode, final Handler handler) {
        //选择识别面，识别正反面代码 正面IDCardSide.INFO_SIDE 反面IDCardSide.FLAG_SIDE 正反面IDCardSide.BOTH_SIDE
        IDCardSide side = null;
        // Any sideType other than 1 or 2, for example 0 as documented or 5, falls through to
        // BOTH_SIDE.
        if (sideType == 1) {
            side = IDCardSide.INFO_SIDE;
        } else if (sideType == 2) {
            side = IDCardSide.FLAG_SIDE;
        } else {
            side = IDCardSide.BOTH_SIDE;
        }
        /**
         * 结果获取需要重写onOcrResult函数，默认有get方法的返回值均为String类型
         * 此回调结果为经过OCR处理后的返回的全部结果.Map中如果取不到值会返回null.
         */
        useOcrFunc(side, mode, new OcrBaseCallBack(context) {
            @Override
            public void onOcrResult(Map<String, String> res) {
                Message message = Message.obtain();
                message.what = OcrConsts.errMsgWhatMap.get(res.get("ERR_CODE"));
                message.obj = res;
                handler.sendMessage(message);
            }
        });
    }

    private void useOcrFuncFrameWorkInvokeNew(Context context, final int sideType, final int modeCode,
                                              final Handler handler) {
        //选择识别面，识别正反面代码 正面IDCardSide.INFO_SIDE 反面IDCardSide.FLAG_SIDE 正反面IDCardSide.BOTH_SIDE
        IDCardSide side = null;
        if (sideType == 1) {
            side = IDCardSide.INFO_SIDE;
        } else if (sideType == 2) {
            side = IDCardSide.FLAG_SIDE;
        } else {
            side = IDCardSide.BOTH_SIDE;
        }
        // A modeCode of 0 selects MODE_TAKE, and every other value, for example 1 or -1, selects
        // MODE_SCAN.
        useOcrFunc(side, modeCode == 0 ? PicAnalysisMode.MODE_TAKE : PicAnalysisMode.MODE_SCAN, new
                OcrBaseCallBack(context) {
            /**
             * 结果获取需要重写onOcrResult函数，默认有get方法的返回值均为String类型
             * 此回调结果为经过OCR处理后的返回的全部结果.Map中如果取不到值会返回null.
             *
             * @param res ocr结果
             */
            @Override
            public void onOcrResult(Map<String, String> res) {
                // what is never set on this path, so it keeps the 0 that Message.obtain() returns,
                // and the handler has to read errCode from the JSON instead.
                Message message = Message.obtain();

                JSONObject obj = new JSONObject();
                try {
                    // Each value comes from a map get, so an absent key yields null.
                    // JSONObject.put with a null value removes the key rather than storing it, so
                    // the receiver sees missing fields instead of nulls.
                    obj.put("errCode", res.get("ERR_CODE"));
                    obj.put("errMsg", res.get("ERR_MSG"));
                    obj.put("userName", res.get("USER_NAME"));
                    obj.put("userIDCardNumber", res.get("USER_ID_CARD_NUMBER"));
                    obj.put("userFolk", res.get("USER_FOLK"));
                    obj.put("userBirthDay", res.get("USER_BIRTHDAY"));
                    obj.put("userSex", res.get("USER_SEX"));
                    obj.put("userAddress", res.get("USER_ADDRESS"));
                    obj.put("userIdCardIssue", res.get("USER_ID_CARD_ISSUE"));
                    obj.put("userIdCardPeriod", res.get("USER_ID_CARD_PERIOD"));
                    obj.put("userHeadImg", res.get("USER_ID_CARD_HEAD_IMGBASE64"));
                    obj.put("userIdCardInfoSideImg", res.get("USER_ID_CARD_INFOSIDE_IMGBASE64"));
                    obj.put("userIdCardFlagSideImg", res.get("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
                    obj.put("userImageProperty", res.get("USER_IMAGE_PROPERTY"));

                    message.obj = obj;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // A failure in the puts above is still reported through the same handler, with
                    // a fixed error code and the exception message. The partly filled object is
                    // reused, so fields already written stay in it.
                    try {
                        obj.put("errCode", "0x12200000");
                        obj.put("errMsg", e.getMessage());
                        message.obj = obj;
                        handler.sendMessage(message);
                    } catch (Exception e1) {
                        // If the fallback puts also fail, no message is sent, so the handler never
                        // receives this result; only a stack trace is printed.
                        e1.printStackTrace();
                    }
                }
            }


        });
    }

    /**
     * 跨平台拍摄识别调用
     *
     * @param context
     * @param sideType
     * @param handler
     */
    private void useOcrFuncFrameWorkInvoke(Context context, final int sideType, final Handler handler) {
        //选择识别面，识别正反面代码 正面IDCardSide.INFO_SIDE 反面IDCardSide.FLAG_SIDE 正反面IDCardSide.BOTH_SIDE
        IDCardSide side = null;
        if (sideType == 1) {
            side = IDCardSide.INFO_SIDE;
        } else if (sideType == 2) {
            side = IDCardSide.FLAG_SIDE;
        } else {
            side = IDCardSide.BOTH_SIDE;
        }
        // Always MODE_TAKE here, unlike useOcrFuncFrameWorkInvokeNew, where modeCode chooses
        // between take and scan; the JSON repacking and error fallback below are the same.
        useOcrFunc(side, PicAnalysisMode.MODE_TAKE, new
                OcrBaseCallBack(context) {
            /**
             * 结果获取需要重写onOcrResult函数，默认有get方法的返回值均为String类型
             * 此回调结果为经过OCR处理后的返回的全部结果.Map中如果取不到值会返回null.
             */
            @Override
            public void onOcrResult(Map<String, String> res) {
                Message message = Message.obtain();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("errCode", res.get("ERR_CODE"));
                    obj.put("errMsg", res.get("ERR_MSG"));
                    obj.put("userName", res.get("USER_NAME"));
                    obj.put("userIDCardNumber", res.get("USER_ID_CARD_NUMBER"));
                    obj.put("userFolk", res.get("USER_FOLK"));
                    obj.put("userBirthDay", res.get("USER_BIRTHDAY"));
                    obj.put("userSex", res.get("USER_SEX"));
                    obj.put("userAddress", res.get("USER_ADDRESS"));
                    obj.put("userIdCardIssue", res.get("USER_ID_CARD_ISSUE"));
                    obj.put("userIdCardPeriod", res.get("USER_ID_CARD_PERIOD"));
                    obj.put("userHeadImg", res.get("USER_ID_CARD_HEAD_IMGBASE64"));
                    obj.put("userIdCardInfoSideImg", res.get("USER_ID_CARD_INFOSIDE_IMGBASE64"));
                    obj.put("userIdCardFlagSideImg", res.get("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
                    obj.put("userImageProperty", res.get("USER_IMAGE_PROPERTY"));

                    message.obj = obj;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    try {
                        obj.put("errCode", "0x12200000");
                        obj.put("errMsg", e.getMessage());
                        message.obj = obj;
                        handler.sendMessage(message);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }


        });
    }
}
