/*
 * Base screen for the app's activities. onCreate locks the screen to portrait. If the launch only
 * brought an existing task forward, it closes the activity at once. Otherwise it inflates the
 * subclass's layout, binds views with ButterKnife, sets up ImmersionBar, and then runs the hooks
 * initView(Bundle) and initData() in that order. An optional view with id view in the layout is
 * resized to the status bar height. The soft keyboard is hidden when the activity pauses and when
 * a touch-down reaches the activity itself. ImmersionBar is released in onDestroy.
 */
package com.fentador.qcdzhapp.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Simple class name, e.g. "com.fentador.qcdzhapp.base.CheckPhoneActivity" gives
     * "CheckPhoneActivity".
     */
    protected String TAG = this.getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    /**
     * Subclasses return the layout resource id that onCreate inflates with setContentView.
     */
    protected abstract int setViewId();

    //bindView,注册等
    protected void initView() {

    }

    /**
     * Like initView(), with the state saved before a re-creation; by default it runs initView().
     */
    protected void initView(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Keeps the window out of screenshots and recent-apps thumbnails in release builds. Called from
     * setViewId(), before the content view is set.
     */
    protected void setSecure() {
        if (!AppUtils.isApkInDebug()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    //初始化 需要setData得地方
    protected void initData() {

    }

    //设置layout 初始化butterknife
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        int flags = intent.getFlags();
        //从后台被带到前台时直接关闭
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Finishing before setContentView means this instance never gets a layout, bindings,
            // initView or initData.
            finish();
            return;
        }
        setContentView(setViewId());
        // Binding must follow setContentView, since ButterKnife looks the annotated views up in
        // the inflated layout.
        ButterKnife.bind(this);

        ImmersionBar
                .with(this)
                .keyboardEnable(true)
                .init();

        // Layouts without a view of this id skip the status-bar spacer, because findViewById
        // returns null then.
        View view = findViewById(R.id.view);
        if (view != null) {
            initStatusBar(view);
        }
        // The hooks run last so subclasses see bound views; the default initView(Bundle) forwards
        // to the no-argument initView().
        initView(savedInstanceState);
        initData();
    }

    private void initStatusBar(View view) {
        int statusBarHeight = BaseUtil.getInstance().getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Gives the spacer exactly the status bar's height, so content placed below it starts
        // under the bar.
        layoutParams.height = statusBarHeight;
        view.setLayoutParams(layoutParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntent().getDataString();
    }

    // Return whether touch the view.
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true when v is an EditText and the event point lies outside its window
        // rectangle; any other view yields false. The comparisons are strict, so a point on an
        // edge counts as outside: left 10 and width 100 give right 110, and an x of 10 or 110
        // yields true.
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        // If the view is not an edit text, just return false.
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's token so the keyboard goes away whichever view holds focus.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only touches that no child view consumed reach this point. Hiding needs a focused view
        // attached to a window, hence the token check.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null &&
                    imm != null &&
                    getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state set up in onCreate for this activity.
        ImmersionBar.with(this).destroy();
    }

}
