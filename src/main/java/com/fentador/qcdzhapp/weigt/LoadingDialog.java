/*
 * A loading dialog in its own style that shows a line of text, a frame animation and a root layout
 * with a partly transparent background. The views are built in onCreate, which runs on the first
 * show, so the text passed to the constructor must already be set by then. Without that text the
 * dialog shows the first entry of the shared static array.
 */
package com.fentador.qcdzhapp.weigt;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;

public class LoadingDialog extends Dialog {

    private static LoadingDialog dialog;
    private static String[] strs = new String[1];
    private String content;

    public LoadingDialog(Context context, String content) {
        super(context, R.style.loadingDialogStyle);
        this.content = content;
    }

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }


    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        TextView tv = findViewById(R.id.tv);
        if (TextUtils.isEmpty(content))
            tv.setText(strs[0]);
        else
            tv.setText(content);
        ImageView imageView = findViewById(R.id.iv);
        imageView.setImageResource(R.drawable.loading_animation);
        // The cast needs loading_animation to be an animation-list drawable, and start begins
        // playing its frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        LinearLayout rootView = findViewById(R.id.LinearLayout);
        // Alpha 200 out of 255 leaves the background slightly see-through.
        rootView.getBackground().setAlpha(200);
    }

}
