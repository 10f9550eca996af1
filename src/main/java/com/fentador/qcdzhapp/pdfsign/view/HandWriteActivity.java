/*
 * Hosts a SignPadView: clear empties it, and OK saves it under a new time-stamped PNG name, then
 * finishes. The result code tells the caller whether the file was written; the caller rebuilds the
 * path from Constant.SDPATH plus "picName".
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.io.File;

/**
 * 手写签名图片: the user writes a signature, which is saved as a PNG in Constant.SDPATH. Result
 * RESULT_OK with "picName" (the file name in SDPATH), SAVE_FAILED when it could not be written,
 * RESULT_CANCELED on back.
 */
public class HandWriteActivity extends BaseActivity {
    /**
     * Equals RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or RESULT_CANCELED
     * (0).
     */
    public static final int SAVE_FAILED = 1;

    private SignPadView pad;

    @Override
    protected int setViewId() {
        return R.layout.activity_hand_write;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("手写签名");
        pad = findViewById(R.id.pad);
        findViewById(R.id.iv_back).setOnClickListener(v -> cancel());
        findViewById(R.id.btn_clear).setOnClickListener(v -> pad.clear());
        findViewById(R.id.btn_ok).setOnClickListener(v -> save());
    }

    /**
     * 保存签名图片
     */
    private void save() {
        // The pad counts as empty when no stroke has been started since the last clear, so a
        // cleared pad cannot be saved.
        if (pad.isEmpty()) {
            ToastUtil.getInstance().showMsg("请先书写签名");
            return;
        }
        // The millisecond stamp gives each save its own file rather than overwriting an earlier
        // signature.
        String picName = "hand_" + System.currentTimeMillis() + ".png";
        if (pad.save(new File(Constant.SDPATH, picName))) {
            setResult(RESULT_OK, new Intent().putExtra("picName", picName));
        } else {
            setResult(SAVE_FAILED);
        }
        // Finishes whether or not the write succeeded; only the result code differs.
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
