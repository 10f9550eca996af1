/*
 * Downloads a PDF described by the intent's "map" extra, shows it in a frame, and enables signing
 * and submitting only after the file renders and the server allows it. initView builds the
 * download URL and picks busiId. Each onResume disables both buttons, starts the download (whose
 * Handler passes the saved path to showPdf) and asks the server whether submission is allowed. The
 * submit button turns on only when canSubmit (the server's answer) and pdfFlag (a successful
 * render) are both true, and both paths end in initSubmitStatus. Submitting asks for confirmation,
 * checks with the server again, then either opens the order-info screen or calls
 * SignPresent.submit; submitSuccess and submitError close the loading dialog and report the
 * outcome.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydanor.pdf.SPReaderViews;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.viewer.SPView;
import com.tencent.smtt.sdk.TbsReaderView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SignUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑签名Pdf预览
 */
public class PdfSignPreviewActivity extends BaseActivity implements SignView, TbsReaderView.ReaderCallback {

    /**
     * SIGN is the request code for AddOrderInfoActivity. BACK and CANCEL are the result codes that
     * onActivityResult expects back from it. Request code 0 is used separately for
     * SignListActivity.
     */
    private static final int SIGN = 110;
    private static final int BACK = 111;
    private static final int CANCEL = 112;

    @BindView(R.id.view)
    View view;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.frame)
    FrameLayout frame;

    @BindView(R.id.btn_sign)
    Button btnSign;

    @BindView(R.id.btn_submit)
    Button btnSubmit;

    /**
     * canSubmit holds the server's latest "success" answer. pdfFlag is true only after showPdf has
     * opened the document. initSubmitStatus needs both before it enables submit.
     */
    private boolean canSubmit = false;
    private boolean pdfFlag = false;
    /**
     * Also passed to SignListActivity as "pdfUrl", so that screen works on the same document
     * address.
     */
    private String fullUrl;
    private String localPath;
    private HashMap<String, String> baseMap;//解析Url所需数据集合
    private LoadingDialog dialog;
    /**
     * Holds the "download failed" text view so the next successful download can remove it before
     * rendering.
     */
    private TextView tv;
    private TbsReaderView tbsView;
    private List<SignPerson.AllsignBean> signList;
    private String busiType;
    private String busiId;
    private String apprType;
    /**
     * When it equals "hztzs", submit is hidden and busiId is read from the "busiId" key instead of
     * "id".
     */
    private String tag;
    private SignPresent present;
    private boolean flag;


    @Override
    protected int setViewId() {
        return R.layout.activity_pdf_sign_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here if the activity is already finishing after super.onCreate, so the title and
        // buttons are not touched.
        if (isFinishing()) {
            return;
        }
        // The default "02" applies when nothing is stored. Only "01" hides the sign button; any
        // other value shows it.
        String flowTag = SystemUtil.getSharedString("flowType", "02");
        if ("01".equals(flowTag)) {
            btnSign.setVisibility(View.GONE);
            tvTitle.setText("预览");
        } else {
            btnSign.setVisibility(View.VISIBLE);
            tvTitle.setText("预览签名");
        }
    }

    @Override
    protected void initView() {
        // The "map" extra is required: it is dereferenced on the next line and used for both the
        // URL and busiId.
        baseMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        LogUtil.e("i所有参数：" + baseMap.toString());
        fullUrl = getPdfUrl(baseMap);
        LogUtil.e("PDF地址:" + fullUrl);
        apprType = baseMap.get("apprType");
        busiType = getIntent().getStringExtra("busiType");
        tag = getIntent().getStringExtra("tag");
        present = new SignPresent(this);
        if (("hztzs").equals(tag)) {
            btnSubmit.setVisibility(View.GONE);
            busiId = baseMap.get("busiId");
        } else {
            btnSubmit.setVisibility(View.VISIBLE);
            busiId = baseMap.get("id");
        }
        // Both buttons stay disabled until the download and the server check finish.
        btnSign.setEnabled(false);
        btnSubmit.setEnabled(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from SignListActivity and AddOrderInfoActivity.
        // The buttons are reset and the PDF is downloaded again, so the view reflects the current
        // state of the document.
        btnSign.setEnabled(false);
        btnSubmit.setEnabled(false);
        downLoadPdf(fullUrl);
        canUpload();
    }

    @Override
    public void onCallBackAction(Integer actionType, Object obj1, Object obj2) {
    }

    public void showMsg(String str) {
        ToastUtil.getInstance().showMsg(str);
    }

    @SuppressLint("HandlerLeak")
    private void canUpload() {
        // Sends busiId and the stored token. The reply only sets canSubmit. The button itself
        // still depends on pdfFlag through initSubmitStatus.
        String url = AppUtils.getInstance().getUrl("pdsftj");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", busiId);
        params.put("token", SystemUtil.getSharedString("token"));
        LogUtil.e("是否可提交地址：" + url + "，参数:id=" + busiId);
        AppUtils.getInstance().doVolley(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = msg.getData().getString("value");
                LogUtil.e("是否可提交：" + data);
                // A what of 1 means the request returned a body in "value". Any other code leaves
                // submit disabled without changing canSubmit.
                if (msg.what != 1) {
                    btnSubmit.setEnabled(false);
                } else {
                    try {
                        JSONObject object = new JSONObject(data);
                        // A missing or non-boolean "success" field counts as false.
                        if (object.optBoolean("success", false)) {
                            canSubmit = true;
                        } else {
                            canSubmit = false;
                        }
                        initSubmitStatus();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        btnSubmit.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Called from both canUpload and showPdf, because either may finish last. For example, with
     * canSubmit true but the PDF still loading, submit stays off until showPdf sets pdfFlag and
     * calls this again.
     */
    private void initSubmitStatus() {
        if (canSubmit && pdfFlag) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /**
     * 拼接url
     */
    private String getPdfUrl(HashMap<String, String> map) {
        StringBuilder params = new StringBuilder();
        // The base is the stored server URL, then the project name, then the map's "uploadUrl"
        // path. fileType, uploadUrl, fileName and homeUrl are kept out of the query.
        String url = SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + map.get("uploadUrl");
        params.append(url).append("?");
        ArrayList<String> list = new ArrayList<>(map.keySet());
        // The loop walks keys in HashMap order. A "&" is appended after a pair unless that pair's
        // index is the map's last. For example, with keys iterated as id=7, uploadUrl,
        // hztzs=hztzs, the result is "…?id=7&hztzs=hztzs". The uploadUrl key at index 1 is
        // skipped, and hztzs at index 2 is last, so it gets no "&".
        for (int i = 0; i < map.size(); i++) {
            String key = list.get(i);
            if ("fileType".equals(key) || "uploadUrl".equals(key) || "fileName".equals(key)
                    || "homeUrl".equals(key)) {
                continue;
            }
            params.append(key).append("=").append(map.get(key));
            if (i != map.size() - 1) {
                params.append("&");
            }
        }
        return params.toString();

    }


    @SuppressLint("HandlerLeak")
    private void downLoadPdf(String url) {
        LogUtil.e("原下载地址：" + url);
        // Replaces the dialog field. The submit flow and closeDialog later use this same field for
        // whichever dialog is current.
        dialog = new LoadingDialog(PdfSignPreviewActivity.this, "加载中");
        dialog.show();
        // The current time in milliseconds names the file, so each load is saved under a new name
        // rather than over an earlier one.
        String fileName = System.currentTimeMillis() + "";
        AppUtils.getInstance().downLoadFile(fileName, url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // In the Handler, what 0 means finished with "path" in the data, 1 means a
                // progress update, and 2 means failure.
                switch (msg.what) {
                    case 0:
                        // Cancels only while the dialog still has a window.
                        if (dialog.getWindow() != null) {
                            dialog.cancel();
                        }
                        try {
                            // Removes the failure text left by an earlier failed attempt before
                            // showing the new file.
                            if (tv != null) {
                                frame.removeView(tv);
                                tv = null;
                            }
                            Bundle bundle = msg.getData();
                            localPath = bundle.getString("path");
                            showPdf(localPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Bundle bundle = msg.getData();
                        LogUtil.e("下载进度:" + bundle.getString("progress"));
                        break;
                    case 2:
                        // On failure, a centered message fills the frame and pdfFlag is cleared.
                        // The buttons stay as onResume left them, which is disabled.
                        dialog.cancel();
                        tv = new TextView(PdfSignPreviewActivity.this);
                        tv.setText("文件下载失败");
                        tv.setGravity(Gravity.CENTER);
                        frame.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        pdfFlag = false;
                        break;
                }
            }
        });

    }


    /**
     * A zero length, which File also reports for a missing file, shows the pdf_null text. open
     * returning 0 counts as success, and only then is signing enabled and pdfFlag set. Every
     * branch ends by re-evaluating submit. What an earlier load showed is removed first.
     */
    private void showPdf(String path) {
        frame.removeAllViews();
        File f = new File(path);
        if (f.length() == 0L) {
            TextView tv = new TextView(PdfSignPreviewActivity.this);
            tv.setText(R.string.pdf_null);
            tv.setGravity(Gravity.CENTER);
            frame.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pdfFlag = false;
        } else {
            SPDocument pdfdoc = new SPDocument();
            // open returning 0 is treated as success. Only then does SPReaderViews fill the frame,
            // with its toolbar hidden, showing page 0.
            if (pdfdoc.open(path) == 0L) {
                final SPReaderViews pdfviews = new SPReaderViews(PdfSignPreviewActivity.this, pdfdoc);
                pdfviews.mToolbarVisible = false;
                SPView viewpdf = pdfviews.showDocument();
                frame.addView(pdfviews, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewpdf.goToPage(0);
                btnSign.setEnabled(true);
                pdfFlag = true;
            } else {
                TextView textView = new TextView(PdfSignPreviewActivity.this);
                frame.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setText("文件预览失败，请稍后再试");
                pdfFlag = false;
            }
        }
        initSubmitStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tbsView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tbsView.onStop();
                    frame.removeAllViews();
                }
            }, 500);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_sign, R.id.btn_submit})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            // Returns RESULT_OK with no data, the same as the hardware back key in onKeyDown.
            case R.id.iv_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_sign:
                // Request code 0 is checked in onActivityResult. A RESULT_OK reply hides the sign
                // button.
                intent = new Intent(this, SignListActivity.class);
                intent.putExtra("busiId", busiId);
                intent.putExtra("pdfUrl", fullUrl);
                intent.putExtra("busiType", busiType);
                if (tag != null) {
                    intent.putExtra("tag", tag);
                }
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_submit:
                NotifyDialog dialog = new NotifyDialog(this, false,
                        getResources().getString(R.string.pdf_upload_before));
                dialog.show();
                dialog.setLister(new NotifyDialog.onLister() {
                    @Override
                    public void cancel() {
                        ToastUtil.getInstance().showMsg("提交取消");
                    }

                    @Override
                    public void affirm() {

                        // Stored in the dialog field, replacing the download dialog, so
                        // submitSuccess, submitError and closeDialog can dismiss it. It is closed
                        // before the order-info screen opens, whose return reloads the PDF.
                        PdfSignPreviewActivity.this.dialog = new LoadingDialog(PdfSignPreviewActivity.this, "提交中...");
                        PdfSignPreviewActivity.this.dialog.show();
                        // Checks with the server again at confirm time, even though the button
                        // could only be enabled after an earlier check. A failure closes the
                        // loading dialog and shows the server's message.
                        SignUtil.getUtil().canUpload(busiId, new MessageCallback<String, String>() {
                            @Override
                            public void success(String data) {
                                // For apprType "03", the loading dialog is closed and
                                // AddOrderInfoActivity collects extra data first. Its BACK result
                                // is what triggers present.submit in onActivityResult. Any other
                                // apprType submits straight away with the dialog still showing.
                                if (TextUtils.equals(apprType, "03")) {
                                    closeDialog();
                                    Intent intent = new Intent(PdfSignPreviewActivity.this, AddOrderInfoActivity.class);
                                    intent.putExtra("busiId", busiId);
                                    startActivityForResult(intent, SIGN);
                                } else {
                                    present.submit(busiId, busiType);
                                }
                            }

                            @Override
                            public void fail(String error) {
                                closeDialog();
                                ToastUtil.getInstance().showMsg(error);
                            }
                        });
                    }
                });


                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the following onResume. That reload calls btnSign.setEnabled(true), but this
        // does not change visibility, so the button stays hidden once signing has returned
        // RESULT_OK.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            btnSign.setVisibility(View.GONE);
        }
        switch (requestCode) {
            case SIGN:
                // BACK submits without a loading dialog, since it was closed before the order-info
                // screen opened. That is why submitSuccess and submitError check isShowing. Other
                // result codes are ignored.
                switch (resultCode) {
                    case BACK:
                        ToastUtil.getInstance().showMsg(R.string.order_notify);
                        present.submit(busiId, busiType);
                        break;
                    case CANCEL:
                        ToastUtil.getInstance().showMsg("提交取消");
                        break;

                }

                break;
        }
    }

    public void submitSuccess() {
        // Closes the submit dialog if one is showing. When submission came through the BACK path,
        // no dialog is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        ToastUtil.getInstance().showMsg("提交成功");
        String notice = null;
        // A notice is built only when apprType is set and busiType is "01" or "02". For every
        // other case, notice stays null and the screen returns at once.
        if (apprType != null) {
            switch (busiType) {
                case "01":
                    // The 1000L literal forces long arithmetic. 180 days is 15,552,000,000 ms,
                    // which would overflow an int (its maximum is about 2.1 billion). 30 days is
                    // 2,592,000,000 ms.
                    Long freeUntil = System.currentTimeMillis() + ("00".equals(apprType) ? 1000L * 3600 * 24 * 30 : 1000L * 3600 * 24 * 180);//30天或180天后
                    String time = BaseUtil.getInstance().getStrTime(freeUntil);
                    notice = getResources().getString(R.string.mc_notify_free_after1) + time +
                            getResources().getString(R.string.mc_notify_free_after2);
                    break;
                case "02":
                    if ("00".equals(apprType)) {
                        notice = getResources().getString(R.string.sl_notify_free_after);
                    } else {
                        // Read from shared preferences. If it is empty or absent, the TextUtils
                        // check below skips the dialog.
                        notice = SystemUtil.getSharedString("sl_after_notify");
                    }
                    break;
            }
        }
        if (TextUtils.isEmpty(notice)) {
            successAndBack();
        } else {
            NotifyDialog dialog = new NotifyDialog(PdfSignPreviewActivity.this, true, notice);
            dialog.show();
            dialog.setLister(new NotifyDialog.onLister() {
                @Override
                public void cancel() {
                    successAndBack();
                }

                @Override
                public void affirm() {
                    successAndBack();
                }

            });
        }
    }


    private void successAndBack() {
        Intent intent = new Intent();
        // With a homeUrl, the caller receives only "url". Without one, it receives the "index"
        // tag, busiType, busiId, and regNo, which falls back to "0" when absent.
        String homeUrl = baseMap.get("homeUrl");
        if (TextUtils.isEmpty(homeUrl)) {
            String regNo = baseMap.get("regNo");
            intent.putExtra("tag", "index");
            intent.putExtra("busiType", busiType);
            intent.putExtra("busiId", busiId);
            intent.putExtra("regNo", regNo == null ? "0" : regNo);
        } else {
            intent.putExtra("url", homeUrl);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getHztzsPdf() {
        btnSign.setEnabled(false);
        btnSubmit.setVisibility(View.GONE);
        tag = "hztzs";
        HashMap<String, String> map = new HashMap<>();
        map.put("uploadUrl", "/signatureArea/previewPdf.action");
        map.put("hztzs", "hztzs");
        map.put("id", busiId);
        fullUrl = getPdfUrl(map);
        downLoadPdf(fullUrl);
    }

    public void submitError(String error) {
        // Keeps the activity open so the user can try again. The submit button's enabled state is
        // left as it was.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        ToastUtil.getInstance().showMsg("提交失败：" + error);
    }


    private String parseFormat(String path) {
        return path.substring(path.lastIndexOf(".") + 1);
    }

    private String parseName(String path) {
        String name = null;
        try {
            name = path.substring(path.lastIndexOf("/") + 1);
        } finally {
            if (TextUtils.isEmpty(name)) {
                name = String.valueOf(System.currentTimeMillis());
            }
        }
        return name;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 手机上的返回键关闭本activity
                setResult(RESULT_OK);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the base class tears the activity down. The check covers
        // destruction before initView ran.
        if (present != null) {
            present.destroy();
        }
        super.onDestroy();
    }

    /**
     * The dialog field may hold either the download or the submit loading dialog. The isShowing
     * check makes repeated calls harmless.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
