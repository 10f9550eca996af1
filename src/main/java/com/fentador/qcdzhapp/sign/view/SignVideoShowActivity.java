/*
 * Verifies one signer's video for a business record. It reads the area code, certificate number
 * and business id from the launching intent and fetches that record's signer list. If the
 * certificate is on the list, it downloads the record's PDF and shows it in a full-size reader. It
 * then lets the user open the video upload screen and finishes once that screen returns a result.
 * Each failure, cancel or completion goes through quitActivity, which closes the loading dialog,
 * shows a toast and finishes.
 */
package com.fentador.qcdzhapp.sign.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.sydanor.pdf.SPReaderViews;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.viewer.SPView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.UploadSignVideoActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.util.HashMap;

public class SignVideoShowActivity extends BaseActivity {
    @BindView(R.id.rootView)
    FrameLayout frame;
    @BindView(R.id.btn_get_video)
    Button btnGetVideo;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    private SPView mView;
    private SPReaderViews mReaderView;
    private SPDocument mDoc;

    /**
     * Used as the record id in the signer list request and the PDF download URL, and passed on to
     * the upload screen.
     */
    private String busiId;
    private String areaCode;
    /**
     * Shown when the signer lookup starts and left open through the PDF download, so one spinner
     * covers both network calls.
     */
    private LoadingDialog dialog;

    private String baseId;      //此处为签名人证件
    private String busiType;
    private String signId;

    @Override
    protected int setViewId() {
        return R.layout.activity_temp;
    }

    @Override
    protected void initView() {
        tvTitle.setText("视频核验");
    }

    /**
     * areaCode, baseId and busiId must be read before getSignInfo, because it builds its request
     * from them.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        areaCode = intent.getStringExtra("areaCode");
        baseId = intent.getStringExtra("cerNo");
        busiId = intent.getStringExtra("busiId");
        busiType = intent.getStringExtra("busiType");
        getSignInfo();
    }

    private void getSignInfo() {
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl(areaCode, "qmryxx");
        // Capacity 1 because the request sends only the "id" parameter.
        final HashMap<String, String> map = new HashMap<>(1);
        map.put("id", busiId);

        LogUtil.e("获取签名列表地址：" + url);
        // The callback gets the response body under "value": what 1 means a reply to parse, what 2
        // a failure whose "value", if present, is shown as the toast text, and any other code ends
        // with a generic error.
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String json = msg.getData().getString("value");
                LogUtil.e("获取签名人员信息列表：" + json);
                switch (msg.what) {
                    case 1:
                        try {
                            // A null or malformed body makes the parse or the isSuccess call
                            // throw, and the catch below turns that into the data error toast.
                            SignPerson result = new Gson().fromJson(json, SignPerson.class);
                            if (result.isSuccess()) {
                                // Only the first entry whose certificate number equals baseId is
                                // used. The return after showPdf means the not-in-list message
                                // below is reached only when no entry matches.
                                for (SignPerson.AllsignBean allsignBean : result.getAllsign()) {
                                    if (TextUtils.equals(allsignBean.getCerno(), baseId)) {
                                        // With type "0", signId takes the caller's own
                                        // certificate. Otherwise it takes the representative's
                                        // certificate, and a missing representative or empty
                                        // number ends the activity.
                                        if (TextUtils.equals("0", allsignBean.getSignInfoType())) {
                                            signId = baseId;
                                        } else {
                                            SignPerson.AllsignBean.ReplaceBean replace = allsignBean.getEntRepresentative();
                                            if (replace != null && !TextUtils.isEmpty(replace.getEntRepCerNo())) {
                                                signId = replace.getEntRepCerNo();
                                            } else {
                                                quitActivity("企业代签人员信息缺失");
                                                return;
                                            }
                                        }
                                        showPdf();
                                        return;
                                    }
                                }
                                quitActivity("当前签名人员不在签名人员列表中");
                            } else {
                                quitActivity("获取核验人员失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            quitActivity("数据异常，请稍后再试");
                        }
                        break;
                    case 2:
                        json = msg.getData().getString("value");
                        quitActivity((json == null) ? "网络异常，请稍后再试" : json);
                        break;
                    default:
                        quitActivity("未知道异常");
                }
            }
        });
    }

    private void showPdf() {
        // The current time in milliseconds is passed as the download's file name.
        String fileName = System.currentTimeMillis() + "";
        // The PDF is fetched from the area's app server for the same busiId used in the signer
        // lookup.
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME + "/namereg/downloadPDF.action?id=" + busiId;
        LogUtil.e("PDF地址：" + url);
        AppUtils.getInstance().downLoadFile(fileName, url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The dialog is closed on any completed download. Later failures close it
                        // again through quitActivity, which does nothing if it is already
                        // dismissed.
                        closeDialog();
                        String path = msg.getData().getString("path");
                        if (TextUtils.isEmpty(path)) {
                            quitActivity("PDF下载失败");
                        } else {
                            File file = new File(path);
                            // A file that exists but has zero bytes is treated as a failed
                            // download, as the code below notes.
                            if (file.length() == 0) {
                                //下载失败，则文件会为0
                                quitActivity("PDF下载失败");
                                return;
                            }
                            SPDocument document = new SPDocument();
                            // A code of 0 means the document opened. Any other value ends with the
                            // preview failure toast.
                            long errorCode = document.open(path);
                            if (errorCode == 0) {
                                SPReaderViews readerView = new SPReaderViews(SignVideoShowActivity.this, document);
                                readerView.mToolbarVisible = false;        //隐藏工具栏
                                SPView view = readerView.showDocument();
                                // The reader fills the root frame and opens on the first page.
                                frame.addView(readerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                view.goToPage(0);
                                // The upload button is revealed only here, so the video step
                                // cannot start before the PDF is on screen.
                                btnGetVideo.setVisibility(View.VISIBLE);
                            } else {
                                quitActivity("文件预览失败，请稍后再试");
                            }
                        }
                        break;
                    // Progress updates are only logged. The loading dialog stays as it is until
                    // the download completes or fails.
                    case 1:
                        String progress = msg.getData().getString("progress");
                        LogUtil.e("下载进度：" + progress);
                        break;
                    case 2:
                        quitActivity("获取PDF失败");
                        break;
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.btn_get_video})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                quitActivity("取消核验");
                break;
            case R.id.btn_get_video:
                Intent intent = new Intent(SignVideoShowActivity.this, UploadSignVideoActivity.class);
                intent.putExtra("cerNo", baseId);
                intent.putExtra("busiId", busiId);
                intent.putExtra("areaCode", areaCode);
                // Request code 29 is the one onActivityResult checks for.
                startActivityForResult(intent, 29);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK and RESULT_CANCELED end with fixed toasts. Custom code 34 shows the upload
        // screen's "msg" extra, or a default failure text when there is no extra or no intent. Any
        // other result code leaves this activity open.
        if (requestCode == 29) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    quitActivity("核验视频上传成功");
                    break;
                case Activity.RESULT_CANCELED:
                    quitActivity("核验取消");
                    break;
                case 34:
                    String msg = null;
                    if (data != null) {
                        msg = data.getStringExtra("msg");
                    }
                    quitActivity((msg == null) ? "核验视频上传失败" : msg);
                    break;
            }
        }
    }

    /**
     * Does nothing when the dialog is null or already dismissed, so it can be called more than
     * once on the same path.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null or empty message skips the toast, but the activity still finishes.
     */
    private void quitActivity(String message) {
        closeDialog();
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.getInstance().showMsg(message);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity is destroyed keeps the dialog from outliving its window.
        // Nulling it makes any later closeDialog call, such as one from a late network callback,
        // do nothing.
        closeDialog();
        dialog = null;
        super.onDestroy();
    }

}
