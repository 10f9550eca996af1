/*
 * Runs a record, preview and upload cycle driven entirely by onActivityResult: initView checks the
 * extras and starts recording, a long-enough recording opens the preview, and the preview either
 * starts a new recording or hands its path to upload. Each path through the cycle ends in exactly
 * one of uploadFail, uploadCancel or the success callback, and each of these sets a result and
 * finishes. The dialog field marks a running upload, and onKeyDown and onDestroy both read it.
 */
package com.fentador.qcdzhapp.web.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.pdfsign.view.VideoActivity;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SignUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

/**
 * Records the signer's verification video (GetVideoActivity), lets the signer watch it
 * (VideoActivity) and uploads it for the business (bchysp). Extras: cerNo, busiId, areaCode (the
 * area whose server takes the video), optional type (the video's apprType, "03" when absent) and
 * onlineType. Results: RESULT_OK uploaded, 34 with "msg" failed, RESULT_CANCELED cancelled.
 */
public class UploadSignVideoActivity extends BaseActivity {

    /**
     * The request codes tell onActivityResult which child activity is answering. RESULT_FAIL is
     * 34, which keeps it apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    private static final int VIDEO_CODE = 20;//录制
    private static final int PREVIEW_CODE = 30;//预览
    private static final int RESULT_FAIL = 34;

    private String cerNo;
    private String busiId;
    private String areaCode;
    private String apprType;
    /**
     * Non-null and showing only from the start of upload until a callback or onDestroy closes it.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_upload_sign_video;
    }

    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("核验视频");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadCancel();
            }
        });

        Intent intent = getIntent();
        cerNo = intent.getStringExtra("cerNo");
        busiId = intent.getStringExtra("busiId");
        areaCode = intent.getStringExtra("areaCode");
        String type = intent.getStringExtra("type");
        // An absent or empty type gives "03", so apprType is never empty when it is passed to
        // upLoadCertVideo.
        apprType = TextUtils.isEmpty(type) ? "03" : type;
        LogUtil.e("核验视频：busiId=" + busiId + ",type=" + type + ",onlineType=" + intent.getStringExtra("onlineType"));
        // With either value missing, the activity ends with RESULT_FAIL and no recording starts.
        // cerNo is not checked.
        if (TextUtils.isEmpty(busiId) || TextUtils.isEmpty(areaCode)) {
            uploadFail("核验数据缺失");
            return;
        }
        startRecord();
    }

    private void startRecord() {
        startActivityForResult(new Intent(this, GetVideoActivity.class), VIDEO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VIDEO_CODE:
                switch (resultCode) {
                    case 21:
                        // The default of 1 makes a missing length count as too short. For example,
                        // a length of 2 shows the toast and starts a new recording, while a length
                        // of 3 goes on to the path check.
                        int length = data.getIntExtra("length", 1);
                        String path = data.getStringExtra("path");
                        if (length < 3) {
                            ToastUtil.getInstance().showMsg("录制时间过短，请重新录制");
                            startRecord();
                        } else if (TextUtils.isEmpty(path)) {
                            uploadFail("视频保存出错");
                        } else {
                            Intent preview = new Intent(this, VideoActivity.class);
                            preview.putExtra("path", path);
                            startActivityForResult(preview, PREVIEW_CODE);
                        }
                        break;
                    // Code 22 ends with a failure. Any other code, RESULT_CANCELED included, ends
                    // as a cancel.
                    case 22:
                        uploadFail("视频录制失败");
                        break;
                    default:
                        uploadCancel();
                        break;
                }
                break;
            case PREVIEW_CODE:
                switch (resultCode) {
                    case VideoActivity.UPLOAD:
                        // Uploads the path returned by the preview, not the one from the recording
                        // result.
                        upload(data.getStringExtra("path"));
                        break;
                    // Loops back to recording, so the record-and-preview cycle can repeat any
                    // number of times.
                    case VideoActivity.RECORD_AGAIN:
                        startRecord();
                        break;
                    default:
                        uploadCancel();
                        break;
                }
                break;
        }
    }

    private void upload(String path) {
        // Stored in the field rather than a local so that onKeyDown and onDestroy can tell an
        // upload is running.
        dialog = new LoadingDialog(this, "上传中");
        dialog.show();
        SignUtil.getUtil().upLoadCertVideo(this, areaCode, busiId, cerNo, path, apprType, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                // Both callbacks close the dialog before finishing, so it is never left attached
                // to a finishing activity.
                closeDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                uploadFail(msg);
            }
        });
    }

    private void uploadFail(String msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(RESULT_FAIL, intent);
        finish();
    }

    private void uploadCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // an upload under way can't be called back, so back waits for its answer
            if (dialog == null || !dialog.isShowing()) {
                uploadCancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog if the activity is destroyed while an upload is still waiting
        // for its answer.
        closeDialog();
        super.onDestroy();
    }
}
