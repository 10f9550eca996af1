/*
 * Reads the path in initData, checks that the file exists and plays it in a loop. Each of the
 * three ways out (upload, record again, back) sets its own result and finishes. Upload returns the
 * same path it was given, so the caller uploads exactly the file that was previewed.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.io.File;

/**
 * 视频预览: plays the recorded video (extra "path"). Result UPLOAD with "path" to upload it,
 * RECORD_AGAIN to record again (also when the file is missing), RESULT_CANCELED on back.
 */
public class VideoActivity extends BaseActivity {
    /**
     * Result codes for the caller, kept apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int UPLOAD = 31;
    public static final int RECORD_AGAIN = 32;

    private VideoView videoView;
    private String path;

    @Override
    protected int setViewId() {
        return R.layout.activity_video;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("视频预览");
        videoView = findViewById(R.id.video_view);
        findViewById(R.id.iv_back).setOnClickListener(v -> cancel());
        findViewById(R.id.btn_again).setOnClickListener(v -> recordAgain());
        findViewById(R.id.btn_upload).setOnClickListener(v -> {
            // path is filled in initData; if that found no file, the screen has already finished,
            // so this button cannot return an empty path.
            setResult(UPLOAD, new Intent().putExtra("path", path));
            finish();
        });
    }

    @Override
    protected void initData() {
        path = getIntent().getStringExtra("path");
        // A missing extra or a missing file returns RECORD_AGAIN at once, without playing
        // anything.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.getInstance().showMsg("视频文件不存在，请重新录制");
            recordAgain();
            return;
        }
        videoView.setVideoPath(path);
        // 循环播放，直到用户选择上传或重录
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        // Playback is requested before preparation ends; looping is switched on once the player is
        // prepared.
        videoView.start();
    }

    private void recordAgain() {
        setResult(RECORD_AGAIN);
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

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releases the player; the null check covers a screen destroyed before initView ran.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
