/*
 * Builds the download URL from the "map" extra in initView, fetches the file in downLoad, and
 * reports back through a Handler whose message codes pick the next step. 0 hands the saved path to
 * showFile, 1 only logs progress, and 2 shows a failure notice. showFile and showText each replace
 * the whole content of frame, so only one result is on screen at a time. The loading dialog is
 * opened in downLoad and closed by closeDialog, both when the download ends and in onDestroy.
 */
package com.fentador.qcdzhapp.preview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydanor.pdf.SPReaderViews;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.viewer.SPView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a server document read-only. The extra "map" holds "uploadUrl" and the query
 * parameters; the file comes from serverUrl + PROJECT_NAME + uploadUrl + "?" + the parameters.
 * A PDF opens in the PDF SDK's reader; a picture is shown as it is; anything else shows a notice.
 */
public class PreviewActivity extends BaseActivity {

    private FrameLayout frame;
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_preview;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        frame = findViewById(R.id.frame);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The cast is unchecked because the extra comes back as a plain Serializable.
        HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        if (map == null || TextUtils.isEmpty(map.get("uploadUrl"))) {
            ToastUtil.getInstance().showMsg("预览失败，数据丢失");
            // finish() does not stop this method, so the return is what keeps downLoad from
            // running with a missing map.
            finish();
            return;
        }
        String fileName = map.get("fileName");
        tvTitle.setText(TextUtils.isEmpty(fileName) ? "文件预览" : fileName);
        downLoad(getFileUrl(map));
    }

    /**
     * serverUrl + PROJECT_NAME + uploadUrl, then every other parameter except the page's own
     * (method, fileType, fileName, homeUrl) as an encoded query.
     */
    private String getFileUrl(HashMap<String, String> map) {
        StringBuilder url = new StringBuilder(SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + map.get("uploadUrl"));
        // If uploadUrl already carries a query, the parameters are joined with "&" instead. For
        // example, "/f/get?id=1" plus type=a gives ".../f/get?id=1&type=a".
        boolean first = !url.toString().contains("?");
        // HashMap iteration order decides the order of the query parameters, so that order is not
        // fixed.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if ("uploadUrl".equals(key) || "method".equals(key) || "fileType".equals(key)
                    || "fileName".equals(key) || "homeUrl".equals(key) || entry.getValue() == null) {
                continue;
            }
            // Keys and values are encoded separately, so a value containing "&" or a space cannot
            // split or break the query.
            url.append(first ? "?" : "&").append(Uri.encode(key)).append("=").append(Uri.encode(entry.getValue()));
            first = false;
        }
        return url.toString();
    }

    @SuppressLint("HandlerLeak")
    private void downLoad(String url) {
        LogUtil.e("预览文件地址：" + url);
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        // The local name always ends in ".pdf" and is made unique by the current milliseconds.
        // showFile decides the real type from the content, not from this name. The Handler is
        // created here on the UI thread, so the callbacks can touch views.
        AppUtils.getInstance().downLoadFile(System.currentTimeMillis() + ".pdf", url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        closeDialog();
                        showFile(msg.getData().getString("path"));
                        break;
                    case 1:
                        LogUtil.e("下载进度:" + msg.getData().getString("progress"));
                        break;
                    case 2:
                        closeDialog();
                        showText("文件下载失败");
                        break;
                }
            }
        });
    }

    /**
     * The PDF reader first; if the file is no PDF, a picture; otherwise the failure notice.
     */
    private void showFile(String path) {
        // The download can finish after the user has left the screen, and then nothing is shown.
        if (isFinishing() || path == null) return;
        File file = new File(path);
        // A missing file also reports length 0, so it gets the same empty-content notice.
        if (file.length() == 0L) {
            showText("文件内容为空");
            return;
        }
        SPDocument document = new SPDocument();
        // Only a result of 0 from open is taken as a readable PDF; any other result falls through
        // to picture decoding.
        if (document.open(path) == 0) {
            SPReaderViews readerViews = new SPReaderViews(this, document);
            // The reader toolbar is hidden so the page stays a plain read-only view.
            readerViews.mToolbarVisible = false;
            SPView spView = readerViews.showDocument();
            frame.removeAllViews();
            frame.addView(readerViews, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The document starts at its first page.
            spView.goToPage(0);
            return;
        }
        // decodeFile returns null for content that is not a decodable image, which leads to the
        // failure notice.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            frame.removeAllViews();
            frame.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            showText("文件预览失败，请稍后再试");
        }
    }

    private void showText(String text) {
        if (isFinishing()) return;
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        frame.removeAllViews();
        frame.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void closeDialog() {
        // The isShowing check lets this run twice (once after the download, once in onDestroy)
        // without dismissing an already closed dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }
}
