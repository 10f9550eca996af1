/* Stand-in for the BJCA CTID identify SDK's cn.org.bjca.identifycore.callback.OcrCallBack2, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.callback;

import android.content.Context;

import cn.org.bjca.identifycore.params.OCRParams;

/**
 * Receives the outcome of IDCardInformationActivity: errCode "0x0000" with the person's data, or
 * an error code and message.
 */
public abstract class OcrCallBack2 {

    private final Context context;

    /**
     * @param context the Context the ID card screen is started from
     */
    public OcrCallBack2(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onResult(OCRParams params);
}
