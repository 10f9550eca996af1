/*
 * Shows the user page and switches it between a logged-in and a logged-out layout. On each resume
 * it reads login state, user name and flow type from shared preferences through SystemUtil. Taps
 * go through onViewClicked to UserPresenter, to other activities, or to the login flow in
 * CommonUtil. The presenter reports logout results back through clearSuccess and clearFail. The
 * bound view fields can be used only between the ButterKnife bind in onCreateView and the unbind
 * in onDestroyView.
 */
package com.fentador.qcdzhapp.user.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.user.dao.UserPresenter;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

public class UserFragment extends BaseFragment {

    /**
     * Used both as the default and as the comparison value for the "flowType" preference, so a
     * missing preference shows the full electronic mode.
     */
    public static final String TYPE = "02";//电子化类型 全程电子化
    public static final String SIGN_TYPE = "03";//默认签名类型
    private static UserFragment fragment;

    /**
     * Creates the fragment lazily on the first call, and every later call returns that same static
     * instance.
     */
    public static UserFragment getInstance() {
        if (fragment == null) {
            fragment = new UserFragment();
        }
        return fragment;
    }

    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.ll_type)
    LinearLayout llType;
    @BindView(R.id.tv_user)
    TextView tvUser;
    @BindView(R.id.tv_password)
    TextView tvPassword;
    @BindView(R.id.tv_quit)
    TextView tvQuit;
    @BindView(R.id.tv_ip)
    TextView tvIp;
    /**
     * Holds the binding made in onCreateView so onDestroyView can release it.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_info)
    TextView tvInfo;
    @BindView(R.id.tv_sign)
    TextView tvSign;
    private UserPresenter presenter;


    @Override
    protected void initView(Bundle savedInstanceState) {
        // The presenter gets this fragment so it can call back clearSuccess and clearFail.
        presenter = new UserPresenter(this);
        // The IP entry stays visible only when Config.AREA is "001". The password entry is hidden
        // for "410000", but onResume sets its visibility again on every resume.
        if (!Config.AREA.equals("001")) {
            tvIp.setVisibility(View.GONE);
        }
        if (Config.AREA.equals("410000")){
            tvPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a login or logout finished on another screen shows up when the
        // user returns here.
        if (SystemUtil.getSharedBoolean("isLogin", false)) {
            ivIcon.setImageResource(R.drawable.wh_login_icon);
            tvStatus.setText(SystemUtil.getSharedString("userName"));
            llType.setVisibility(View.VISIBLE);
            tvUser.setVisibility(View.VISIBLE);
            tvQuit.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            tvSign.setVisibility(View.VISIBLE);
            // When the "noUserName" preference is true, the password entry stays hidden even while
            // logged in.
            if (SystemUtil.getSharedBoolean("noUserName",false)){
                tvPassword.setVisibility(View.GONE);
            }else {
                tvPassword.setVisibility(View.VISIBLE);
            }
            SystemUtil.getSharedString("flowTypeSign", SIGN_TYPE);
        } else {
            ivIcon.setImageResource(R.drawable.wh_unlogin_icon);
            tvStatus.setText("登录/注册");
            llType.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
            tvSign.setVisibility(View.GONE);
            tvUser.setVisibility(View.GONE);
            tvPassword.setVisibility(View.GONE);
            tvQuit.setVisibility(View.GONE);
            tvInfo.setVisibility(View.GONE);
        }
        // Only a stored value equal to TYPE shows the full label, and any other value shows the
        // half label.
        if (TYPE.equals(SystemUtil.getSharedString("flowType", TYPE))) {
            tvType.setText("全程电子化");
        } else {
            tvType.setText("半程电子化");
        }
    }

    @OnClick({R.id.ll_login, R.id.tv_user, R.id.tv_info, R.id.tv_quit, R.id.tv_ip, R.id.tv_password, R.id.ll_type,R.id.tv_sign, R.id.tv_version})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_login://登录
                // A tap on the login row does nothing while already logged in.
                if (!SystemUtil.getSharedBoolean("isLogin", false)) {
                    // A loginType below 1 (-1 when never stored) means the login config is not
                    // known yet. For example, a stored -1 shows the dialog and calls initConfig. A
                    // success with 2 then calls login(), while a success with 0 only shows a
                    // toast.
                    if (SystemUtil.getSharedInt("loginType", -1) < 1) {
                        final LoadingDialog dialog = new LoadingDialog(getActivity(), "获取配置信息");
                        dialog.show();
                        CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                            @Override
                            public void success(Integer loginType) {
                                // Checks isShowing first so cancel is called only while the dialog
                                // is still on screen.
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                if (loginType >= 1) {
                                    login();
                                } else {
                                    ToastUtil.getInstance().showMsg("获取登录配置失败");
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                ToastUtil.getInstance().showMsg(msg);
                            }
                        });

                    } else {
                        this.login();
                    }
                }
                break;
            case R.id.ll_type:
                presenter.flowTypeChange();
                break;
            case R.id.tv_info:
                presenter.companyInfo();
                break;
            case R.id.tv_ip:
                startActivity(new Intent(getActivity(), IpActivity.class));
                break;
            case R.id.tv_password:
                presenter.password();
                break;
            case R.id.tv_quit:
                presenter.quit();
                break;
            case R.id.tv_sign:
                startActivity(new Intent(getActivity(), SignPdfListActivity.class));
                break;
            case R.id.tv_user:
                presenter.changeUser();
                break;
            case R.id.tv_version:
                presenter.version();
                break;
        }
    }

    private void login() {
        // Starts the shared login flow from the hosting activity, passing null as the second
        // argument.
        CommonUtil.getInstance().login(getActivity(), null);
    }

    /**
     * Called after a successful logout. It resets the views to the logged-out layout right away
     * instead of waiting for the next onResume, and leaves tvType's text unchanged.
     */
    public void clearSuccess() {
        ToastUtil.getInstance().showMsg("退出登录成功");
        ivIcon.setImageResource(R.drawable.wh_unlogin_icon);
        tvStatus.setText("登录/注册");
        llType.setVisibility(View.GONE);
        tvUser.setVisibility(View.GONE);
        tvPassword.setVisibility(View.GONE);
        tvQuit.setVisibility(View.GONE);
        tvInfo.setVisibility(View.GONE);
        tvSign.setVisibility(View.GONE);
    }

    public void clearFail() {
        ToastUtil.getInstance().showMsg("退出登录失败，请稍后再试");
    }


    @Override
    protected int setViewId() {
        return R.layout.fragment_user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding has to follow super.onCreateView because the base class inflates the view that
        // ButterKnife binds against.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is destroyed before unbinding, and the view fields must not be touched
        // once unbind has run.
        if (presenter != null) {
            presenter.destroy();
        }
        unbinder.unbind();
    }
}
