/*
 * Hosts four tab fragments in R.id.frame, switching among them by hide and show, not by replace.
 * Taps on the business grid arrive as WebInfo events on EventBus; each business type gets a
 * one-time notice dialog before handingBusiness opens WebViewActivity or asks for a login.
 * onResume takes work left in shared preferences: a forwarded-signature payload under "key" opens
 * SignForwardNoIndexActivity once the area config has loaded, and a "login" flag resumes a
 * business. Presenter calls cover the database copy, update check and code reading.
 */
package com.fentador.qcdzhapp.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.already.view.AlreadyFragment;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.WebInfo;
import com.fentador.qcdzhapp.business.view.BusinessFragment;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.law.view.LawFragment;
import com.fentador.qcdzhapp.main.present.MainPresent;
import com.fentador.qcdzhapp.pdfsign.view.SignForwardNoIndexActivity;
import com.fentador.qcdzhapp.user.view.UserFragment;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.ImageUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;
    private BusinessFragment businessFragment;
    private AlreadyFragment alreadyFragment;
    private LawFragment lawFragment;
    private UserFragment userFragment;
    /**
     * The fragment now shown; onViewClicked hides it before showing the chosen tab.
     */
    private Fragment tempFragment;
    private FragmentManager manager;
    /**
     * Resource id of the last tab handled; 0 until the first click.
     */
    private int lastClickedId;
    /**
     * Only the business fragment is added with this tag; the other three are added without one.
     */
    private String fragment_tag = "fragmentTag";

    @BindView(R.id.rb_business)
    RadioButton rbBusiness;
    private MainPresent presenter;
    private OptionsPickerView optionsPickerView;
    private final static int ZXING_REQUEST_CODED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return; // BaseActivity closed a launcher start that brought the app back

        ButterKnife.bind(MainActivity.this);
        EventBus.getDefault().register(this);

    }


    @Override
    protected int setViewId() {
        return R.layout.activity_main_wh;
    }

    @Override
    protected void initView() {
        presenter = new MainPresent(this);
        if (manager == null) {
            manager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = manager.beginTransaction();

        // All four fragments are created here, but only the business one is added now; the others
        // are added on their first tab tap.
        businessFragment = new BusinessFragment();
        userFragment = new UserFragment();
        alreadyFragment = new AlreadyFragment();
        lawFragment = new LawFragment();
        transaction.add(R.id.frame, businessFragment, fragment_tag);
        tempFragment = businessFragment;
        transaction.show(businessFragment);
        transaction.commit();
        // The click goes through the bound listener into onViewClicked, which sets lastClickedId to
        // rb_business. Later taps on that tab are then ignored.
        rbBusiness.performClick();
        rbBusiness.setSelected(true);
        initDataBase();
        // There are three outcomes: a non-cancelable uninstall prompt for checkOld, another for
        // checkNew, and otherwise the update check.
        if (!TextUtils.equals("com.fentador.qcdzhapp", "com.fentador.qcdzhapp.hi") && SystemUtil.checkOld()) {
            AlertDialog oldDialog = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("因系统升级手机上保留了旧版App，为避免不必要的纠纷，请卸载旧版App")
                    .setPositiveButton("马上卸载", (dialog, i) -> {
                        dialog.cancel();
                        SystemUtil.unInstallOld();
                    }).create();
            oldDialog.setCancelable(false);
            oldDialog.show();
        } else if (TextUtils.equals("com.fentador.qcdzhapp", "com.fentador.qcdzhapp.hi") && SystemUtil.checkNew()) {
            AlertDialog oldDialog = new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("当前版本已停用，请卸载此版本后，到新版本App办理业务")
                    .setPositiveButton("马上卸载", (dialog, i) -> {
                        dialog.cancel();
                        SystemUtil.unInstallOld();
                    }).create();
            oldDialog.setCancelable(false);
            oldDialog.show();
        } else {
            presenter.checkUpdate();
        }
    }

    /**
     * The presenter does the work; the database copy itself is done by DbService.
     */
    private void initDataBase() {
        presenter.initDb();
    }

    @OnClick({R.id.rb_business, R.id.rb_already, R.id.rb_law, R.id.rb_mine,})
    public void onViewClicked(View view) {
        // lastClickedId starts at 0. A tap on the tab that is already selected does nothing.
        if (lastClickedId == view.getId()) return;

        if (manager == null) {
            manager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Hiding the current fragment first keeps exactly one fragment visible: if the tap were on
        // the current tab, the early return above would already have left.
        transaction.hide(tempFragment);
        switch (view.getId()) {
            case R.id.rb_business:
                transaction.show(businessFragment);
                tempFragment = businessFragment;
                break;
            case R.id.rb_already:
                if (!alreadyFragment.isAdded()) {
                    // isAdded guards against adding the same fragment twice on a later visit to
                    // the tab.
                    transaction.add(R.id.frame, alreadyFragment);
                }
                transaction.show(alreadyFragment);
                tempFragment = alreadyFragment;
                break;
            case R.id.rb_law:
                if (!lawFragment.isAdded()) {
                    transaction.add(R.id.frame, lawFragment);
                }
                transaction.show(lawFragment);
                tempFragment = lawFragment;
                break;
            case R.id.rb_mine:
                if (!userFragment.isAdded()) {
                    transaction.add(R.id.frame, userFragment);
                }
                transaction.show(userFragment);
                tempFragment = userFragment;
                break;
        }
        lastClickedId = view.getId();
        transaction.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = this.getIntent();
        // Reads the activity's own intent. A "login" extra returns the user to the business tab
        // and resumes the requested business, once.
        String loginFlag = intent.getStringExtra("login");
        if (loginFlag != null && TextUtils.equals("login", loginFlag)) {
            // Removing the extra stops a later restart from running the same login resume again.
            intent.removeExtra("login");
            rbBusiness.performClick();
            rbBusiness.setSelected(true);
            String business = intent.getStringExtra("busiType");
            if (!TextUtils.isEmpty(business)) {
                handingBusiness(business);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebInfo webInfo) {

        // Only the home in front handles a tap: the grid tapped is its own.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        String businessType = webInfo.getBusiType();
        // The business type itself is the preference key. showNotify sets the flag when the notice
        // shows, so each type's notice shows once and later events go straight to handingBusiness.
        boolean flag = SystemUtil.getSharedBoolean(businessType, false);
        if (!flag) {
            showNotify(businessType);
        } else {
            handingBusiness(businessType);
        }

    }

    /***
     * 显示告诉内容
     * @param businessType
     */
    private void showNotify(String businessType) {
        // Types outside the listed codes keep the empty summary and go straight to
        // handingBusiness.
        String summary = "";
        switch (businessType) {
            case "00":
                summary = SystemUtil.getSharedString("notifyVideo");
                break;
            case "01":
                summary = SystemUtil.getSharedString("notifyMc");
                break;
            case "02":
                summary = SystemUtil.getSharedString("notifySl");
                break;
            case "03":
                summary = SystemUtil.getSharedString("notifyBg");
                break;
            case "04":
                summary = SystemUtil.getSharedString("notifyZx");
                break;
            case "08":
                summary = SystemUtil.getSharedString("notifyBm");
                break;
            case "11":
                summary = SystemUtil.getSharedString("notifyQsz");
                break;
            case "23":
                summary = SystemUtil.getSharedString("notifyGtksky");
                break;
        }

        if (TextUtils.isEmpty(summary)) {
            handingBusiness(businessType);
        } else {
            // The flag is written before the dialog shows, so the notice is not shown again even
            // if the dialog is closed without tapping OK.
            SystemUtil.setSharedBoolean(businessType, true);
            // Turns each two-character backslash-n sequence in the stored text into a real line
            // break.
            summary = summary.replace("\\n", "\n");
            int screenWidth = BaseUtil.getInstance().getScreenWidth(this);

            View view = View.inflate(this, R.layout.item_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.show();
            if  (dialog.getWindow() != null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Sized after show() from the screen width: on a 1080-pixel-wide screen the dialog
                // is 810 wide and 1080 high.
                params.width = screenWidth * 3 / 4;
                params.height = screenWidth * 1;
                dialog.getWindow().setAttributes(params);

                // The image, text and OK button are set up only when the dialog has a window; the
                // OK button runs the business after closing the dialog.
                ImageView ivTop = view.findViewById(R.id.iv_top);
                ImageUtil.showImage(this,params.width,ivTop,R.drawable.dialog_top);
                ivTop.setScaleType(ImageView.ScaleType.FIT_START);
                TextView showTv = view.findViewById(R.id.tv_show);
                showTv.setText(summary);
                showTv.setMovementMethod(ScrollingMovementMethod.getInstance());          // 设置滚动效果

                Button okBtn = view.findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(v -> {
                    dialog.cancel();
                    handingBusiness(businessType);
                });
            }
        }

    }


    public void handingBusiness(String businessType) {
        handingBusiness(this, businessType);
    }

    /** The same for a business tapped on the grid SjMainActivity hosts. */
    public static void handingBusiness(Activity activity, String businessType) {
        // Reads the stored login state each call. A logged-in user gets WebViewActivity with the
        // page URL built from serverUrl and the business type. Type "00" also gets the tag extra.
        // Otherwise a toast shows and the login flow starts with the type passed along.
        boolean isLogin = SystemUtil.getSharedBoolean("isLogin", false);
        if (isLogin) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            if (TextUtils.equals("00", businessType)) {
                intent.putExtra("tag", "verificationMaterialsCont");
            }
            intent.putExtra("url", SystemUtil.getSharedString("serverUrl") + Api.PROJECT_NAME + "/template/app/appQygl/index.html");
            intent.putExtra("busiType", businessType);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_LONG).show();
            CommonUtil.getInstance().login(activity, businessType);
        }
    }

    @OnClick(R.id.ll_qr_code)
    public void onViewClicked() {
        presenter.readCode();
    }



    public void showMsg(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed and the EventBus subscription dropped before the fragment
        // fields are cleared.
        if (presenter != null) presenter.destroy();
        EventBus.getDefault().unregister(this);
        businessFragment = null;
        alreadyFragment = null;
        lawFragment = null;
        userFragment = null;
        super.onDestroy();
    }

    /**
     * Leaving out super means nothing is written to outState, so no view or fragment state is
     * saved for a recreated activity.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        String key = SystemUtil.getSharedString("key");
        LogUtil.e("获取到转发参数：" + key);
        if (key != null) {
            // Parses "&"-joined name=value pairs and splits each at its first "=":
            // "busiId=7&tag=a=b" gives busiId→7 and tag→"a=b", and a segment with no "=" is
            // skipped.
            String[] data = key.split("&");
            HashMap<String, String> map = new HashMap<>();
            for (String datum : data) {
                //判断下是否包含个=
                int index = datum.indexOf("=");
                if (index > -1) {
                    map.put(datum.substring(0, index), datum.substring(index + 1, datum.length()));
                }
            }

            String busiId = map.get("busiId");
            String busiType = map.get("busiType");
            String areaCode = map.get("areaCode");
            String cerNo = map.get("signCerNo");
            String tag = map.get("tag");
            String pdfCode = map.get("pdfCode");
            String pdfFlag = map.get("pdfFlag");
            // The payload is cleared before the checks, so incomplete data shows the toast once
            // and is not retried on the next resume.
            SystemUtil.setSharedString("key", null);
            if (busiId == null || busiType == null || areaCode == null || cerNo == null) {
                ToastUtil.getInstance().showMsg("签名转发数据丢失");
                return;
            }
            LoadingDialog dialog = new LoadingDialog(this, "配置获取中");
            dialog.show();
            // The loading dialog stays until initConfig reports back; both callbacks cancel it.
            CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer integer) {
                    dialog.cancel();
                    Intent intent = new Intent(MainActivity.this, SignForwardNoIndexActivity.class);
                    intent.putExtra("busiId", busiId);
                    intent.putExtra("busiType", busiType);
                    intent.putExtra("cerNo", cerNo);
                    intent.putExtra("tag", tag);
                    intent.putExtra("areaCode", areaCode);
                    // pdfCode and pdfFlag are optional; empty values and the literal text "null"
                    // are not passed on.
                    if (pdfCode != null && !TextUtils.isEmpty(pdfCode) && !"null".equals(pdfCode))
                        intent.putExtra("pdfCode", pdfCode);
                    if (pdfFlag != null && !TextUtils.isEmpty(pdfFlag) && !"null".equals(pdfFlag))
                        intent.putExtra("pdfFlag", pdfFlag);
                    startActivity(intent);
                }

                @Override
                public void fail(String msg) {
                    dialog.cancel();
                    ToastUtil.getInstance().showMsg("获取配置信息失败，" + msg);
                }
            });
        }

        String loginFlag = SystemUtil.getSharedString("login");
        String business = SystemUtil.getSharedString("busiType");
        // Unlike onRestart, this reads the flag from shared preferences. busiType is cleared only
        // when a business was started from it.
        if (TextUtils.equals("login", loginFlag)) {
            rbBusiness.performClick();
            rbBusiness.setSelected(true);
            SystemUtil.setSharedString("login", null);
            if (!TextUtils.isEmpty(business)) {
                handingBusiness(business);
                SystemUtil.setSharedString("busiType", null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK return for the presenter's install request code starts
            // SystemUtil.install; every other result is ignored.
            if (requestCode == MainPresent.INSTALL_REQUEST_CODE) {
                SystemUtil.install();
            }
        }
    }


}
