/* Stand-in for the Tencent X5 (TBS) SDK's TbsReaderView (com.tencent.smtt.sdk), which no registry serves: only the members this app calls. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.view.View;

/** Document reader placeholder: a plain view that displays nothing. */
public class TbsReaderView extends View {

    /** Receives reader events. */
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** Releases the reader; nothing to release here. */
    public void onStop() {
    }
}
