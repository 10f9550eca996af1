/*
 * Shows a signature pad, or first the PDF page when previewFirst() returns true, and turns the
 * drawing into a PNG in the cache folder. submit() checks the pad, saves the picture and opens the
 * loading dialog, then calls upload() at once or after fetching the PDF version from the server.
 * upload() sends the picture with the page, the corner coordinates and the version as one
 * multipart request, and its handler ends the activity on success. The extras are read once in
 * initView() into fields that submit() and upload() share, and the dialog field is shared by
 * submit(), upload(), closeDialog() and onDestroy().
 */
package com.fentador.qcdzhapp.certification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydanor.pdf.SPReaderViews;
import com.sydanor.pdf.core.SPDocument;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.pdfsign.view.SignPadView;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手写签名: the signer writes a signature, which is uploaded as a PNG ("uploadfile") with the
 * signature position; the server lays it on the PDF page. Extras: userId, userName, busiId,
 * pageIndex (int), x0, y0, x1, y1, [appServer] (server root, default the app's own),
 * [pdfVersion] (fetched when absent), [pdfFlag], [pdfCode], [hztzs, token], [pdfName] (the PDF in
 * external zsgs/, shown by HandSignPreviewActivity). Result SIGNED once uploaded, RESULT_CANCELED
 * on back.
 */
public class HandSignActivity extends BaseActivity {
    /**
     * Set as the result code only after the server reports success, so the caller checks its
     * resultCode against this value.
     */
    public static final int SIGNED = 899;
    /** The sign way sent with an administrative confirmation (hztzs). */
    private static final String HAND_SIGN = "4";

    protected FrameLayout frame;
    protected SignPadView pad;
    protected Button btnSign, btnClear;
    private LoadingDialog dialog;

    /**
     * Filled only in initView(); an absent extra leaves its field null.
     */
    private String server, userId, userName, busiId, x0, y0, x1, y1, pdfVersion, pdfFlag, pdfCode, hztzs, token, pdfName;
    /**
     * 1-based: showPdf() subtracts one, while upload() sends it unchanged as nPageNo.
     */
    private int pageIndex;

    @Override
    protected int setViewId() {
        return R.layout.activity_hand_sign;
    }

    /**
     * Whether the PDF is shown first and the pad only after "签名" is tapped.
     */
    protected boolean previewFirst() {
        // With false the pad is visible from the start and showPdf() is never called.
        return false;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        server = intent.getStringExtra("appServer");
        // An absent or empty appServer extra falls back to the server for Config.AREA.
        if (TextUtils.isEmpty(server)) {
            server = AppUtils.getInstance().getAppserver(Config.AREA);
        }
        userId = intent.getStringExtra("userId");
        userName = intent.getStringExtra("userName");
        busiId = intent.getStringExtra("busiId");
        pageIndex = intent.getIntExtra("pageIndex", 1);
        x0 = intent.getStringExtra("x0");
        y0 = intent.getStringExtra("y0");
        x1 = intent.getStringExtra("x1");
        y1 = intent.getStringExtra("y1");
        pdfVersion = intent.getStringExtra("pdfVersion");
        pdfFlag = intent.getStringExtra("pdfFlag");
        pdfCode = intent.getStringExtra("pdfCode");
        hztzs = intent.getStringExtra("hztzs");
        token = intent.getStringExtra("token");
        pdfName = intent.getStringExtra("pdfName");

        ((TextView) findViewById(R.id.tv_title)).setText(previewFirst() ? "签名预览" : "手写签名");
        ((TextView) findViewById(R.id.tv_name)).setText("签名人：" + (userName == null ? "" : userName));
        frame = findViewById(R.id.frame);
        pad = findViewById(R.id.pad);
        btnSign = findViewById(R.id.btn_sign);
        btnClear = findViewById(R.id.btn_clear);
        findViewById(R.id.iv_back).setOnClickListener(v -> cancel());
        btnClear.setOnClickListener(v -> pad.clear());
        // One button with two roles: in preview mode the first tap only reveals the pad, and a tap
        // while the pad is visible submits.
        btnSign.setOnClickListener(v -> {
            if (pad.getVisibility() == View.VISIBLE) {
                submit();
            } else {
                showPad();
            }
        });
        // The && skips showPdf() when preview is off; if the PDF can't be opened, the pad stays
        // visible so the user can still sign.
        if (previewFirst() && showPdf()) {
            pad.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
            btnSign.setText("签名");
        }
    }

    /**
     * Shows the downloaded PDF (external zsgs/pdfName) at the signature's page.
     *
     * @return whether it could be opened
     */
    private boolean showPdf() {
        if (TextUtils.isEmpty(pdfName)) {
            return false;
        }
        File pdf = new File(Environment.getExternalStorageDirectory().getPath() + "/zsgs", pdfName);
        SPDocument document = new SPDocument();
        // A missing file has length 0, so open() is not tried; a nonzero result from open() also
        // counts as failure.
        if (pdf.length() == 0 || document.open(pdf.getAbsolutePath()) != 0) {
            return false;
        }
        SPReaderViews readerView = new SPReaderViews(this, document);
        readerView.mToolbarVisible = false;
        // Both -1 values are MATCH_PARENT, so the reader fills the frame.
        frame.addView(readerView, -1, -1);
        frame.setVisibility(View.VISIBLE);
        // Turns the page number into a 0-based index: pageIndex 1 goes to page 0, and 0 or a
        // negative value is clamped to 0.
        readerView.showDocument().goToPage(Math.max(pageIndex - 1, 0));
        return true;
    }

    private void showPad() {
        frame.setVisibility(View.GONE);
        pad.setVisibility(View.VISIBLE);
        btnClear.setVisibility(View.VISIBLE);
        btnSign.setText("提交签名");
    }

    private void submit() {
        if (pad.isEmpty()) {
            ToastUtil.getInstance().showMsg("请先书写签名");
            return;
        }
        // The timestamp gives every submit its own file, so a retry does not overwrite an earlier
        // picture.
        File picture = new File(getCacheDir(), "hand_sign_" + System.currentTimeMillis() + ".png");
        if (!pad.save(picture)) {
            ToastUtil.getInstance().showMsg("生成签名图片失败");
            return;
        }
        dialog = new LoadingDialog(this, "签名上传中");
        dialog.show();
        // The dialog is already showing on both paths, and each reply or failure path must close
        // it.
        if (!TextUtils.isEmpty(pdfVersion)) {
            upload(picture, pdfVersion);
            return;
        }
        // The flag is pdfFlag when given; otherwise "hztzs" if the hztzs extra equals "hztzs",
        // else "sqs". For example, pdfFlag null with hztzs "hztzs" asks for "hztzs".
        CommonUtil.getInstance().pdfVersion(busiId, pdfFlag != null ? pdfFlag : "hztzs".equals(hztzs) ? "hztzs" : "sqs",
                new MessageCallback<Integer, String>() {
                    @Override
                    public void success(Integer version) {
                        // The number becomes text, e.g. 3 becomes "3"; the pdfVersion field is not
                        // updated, so a later submit fetches the version again.
                        upload(picture, "" + version);
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(msg);
                    }
                });
    }

    /**
     * 上传签名图片：行政确认书走 HZTZS_ACTION，其余走 NORMAL_ACTION
     */
    @SuppressLint("HandlerLeak")
    private void upload(File picture, String version) {
        boolean isHztzs = "hztzs".equals(hztzs);
        // The action path is appended to the server root, so server must not end with a path that
        // breaks the join.
        String url = server + (isHztzs ? Api.HZTZS_ACTION : Api.NORMAL_ACTION);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("busiId", busiId);
        map.put("nPageNo", "" + pageIndex);
        map.put("x0", x0);
        map.put("y0", y0);
        map.put("x1", x1);
        map.put("y1", y1);
        map.put("pdfVersion", version);
        map.put("signType", "hand");
        // Neither a null flag nor "sqs" is sent; any other flag is.
        if (pdfFlag != null && !"sqs".equals(pdfFlag)) {
            map.put("pdfFlag", pdfFlag);
        }
        if (pdfCode != null) {
            map.put("pdfCode", pdfCode);
        }
        if (isHztzs) {
            // The token extra wins; without it the token saved in shared preferences is used.
            map.put("token", token != null ? token : SystemUtil.getSharedString("token"));
            map.put("checkModel", HAND_SIGN);
        }
        LogUtil.e("手写签名上传参数：" + map.toString());
        List<File> files = new ArrayList<>(1);
        files.add(picture);
        // Message codes: 1 carries the reply text in "value", 2 a progress float in "progress",
        // and 3 a failed upload.
        AppUtils.getInstance().upLoadFile(this, url, files, map, "uploadfile", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        closeDialog();
                        String value = msg.getData().getString("value");
                        LogUtil.e("手写签名上传返回值：" + value);
                        try {
                            JSONObject object = new JSONObject(value);
                            // A reply with no "success" field counts as a failure, and its "msg"
                            // is shown, or a default text when that is missing.
                            if (object.optBoolean("success", false)) {
                                // The result is set before finish() so the caller receives SIGNED.
                                setResult(SIGNED);
                                finish();
                            } else {
                                ToastUtil.getInstance().showMsg(object.optString("msg", "签名上传失败"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("上传数据异常");
                        }
                        break;
                    case 2:
                        // Progress is only logged; the dialog stays open until code 1 or 3
                        // arrives.
                        LogUtil.e("上传进度：" + msg.getData().getFloat("progress"));
                        break;
                    case 3:
                        closeDialog();
                        ToastUtil.getInstance().showMsg("签名上传失败，请稍后再试");
                        break;
                }
            }
        });
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void closeDialog() {
        // dialog is null until the first submit, and isShowing() keeps an already dismissed dialog
        // from being dismissed again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports RESULT_CANCELED and finishes, even while an upload is running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, so it is not left attached to a
        // destroyed activity.
        closeDialog();
        super.onDestroy();
    }
}
