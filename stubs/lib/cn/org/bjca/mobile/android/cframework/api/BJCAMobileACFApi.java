/* Stand-in for the BJCA mobile component framework's cn.org.bjca.mobile.android.cframework.api.BJCAMobileACFApi, which no registry serves: only the members this app calls. */
package cn.org.bjca.mobile.android.cframework.api;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry of the BJCA component framework. Camera recognition of ID cards (OCR) is a device
 * component that this build does not carry: apiOcr always answers that the device has none, in the
 * OCR component's JSON shape, so the caller falls back to typing the data in.
 */
public class BJCAMobileACFApi {

    /** What of the OCR answer: a JSON text with errCode and errMsg. */
    public static final int WHAT_OCR_RESULT = 0;
    /** errCode of "no OCR component" (the same code the ID card screen uses for it). */
    public static final String ERR_NO_OCR = "0x0013";
    public static final String MSG_NO_OCR = "本设备不支持证件拍照识别，请手动填写证件信息";

    /**
     * Initialises the framework. Its result lists the components that failed to start; the OCR
     * entry of this framework is apiOcr itself, so nothing fails here.
     */
    public static InitResult apiInit(Context context) {
        return new InitResult(new ArrayList<String>());
    }

    /**
     * Starts ID card recognition and answers on handler with what 0 and a JSON text
     * {errCode, errMsg}: this device has no recognition component.
     *
     * @param side 1 for the info side only, 0 for both sides
     */
    public static void apiOcr(Context context, int side, Handler handler) {
        final JSONObject json = new JSONObject();
        try {
            json.put("errCode", ERR_NO_OCR);
            json.put("errMsg", MSG_NO_OCR);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Queued on the handler, so the answer arrives after this call returns, as a camera
        // component's would.
        handler.sendMessage(handler.obtainMessage(WHAT_OCR_RESULT, json.toString()));
    }

    /**
     * The outcome of apiInit.
     */
    public static class InitResult {
        private final List<String> errorResLists;

        InitResult(List<String> errorResLists) {
            this.errorResLists = Collections.unmodifiableList(errorResLists);
        }

        /**
         * Names of the components that could not be started.
         */
        public List<String> getErrorResLists() {
            return errorResLists;
        }
    }
}
