/*
 * Runs the mine tab's account actions: choosing the processing type, showing enterprise info,
 * changing the password, logging out, switching user and checking the version. Each public action
 * first asks activity() for a host and returns quietly when the fragment is gone or destroy() has
 * cleared it. Server calls go through AppUtils.doVolley with a Handler callback. In that callback,
 * what == 1 means a reply arrived, the text is in the bundle key "value", and it is parsed as JSON
 * with "success" and "msg". A successful password change and changeUser both end in logout(true),
 * which clears the session through UserModel.quit and then opens the login screen.
 */
package com.fentador.qcdzhapp.user.dao;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.base.BasePresent;
import com.fentador.qcdzhapp.main.present.MainPresent;
import com.fentador.qcdzhapp.user.callback.UserListener;
import com.fentador.qcdzhapp.user.view.UserFragment;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "mine" tab's actions.
 */
public class UserPresenter implements BasePresent {

    private UserFragment view;
    private final UserModel model = new UserModel();

    public UserPresenter(UserFragment view) {
        this.view = view;
    }

    /**
     * 电子化类型切换: full ("02") or half ("01") electronic processing, kept in pref flowType.
     */
    public void flowTypeChange() {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        final String[] names = {"全程电子化", "半程电子化"};
        final String[] types = {UserFragment.TYPE, "01"};
        // An unset pref defaults to UserFragment.TYPE, so it shows as full electronic. Any other
        // stored value selects the half option.
        int checked = TextUtils.equals(UserFragment.TYPE, SystemUtil.getSharedString("flowType", UserFragment.TYPE)) ? 0 : 1;
        new AlertDialog.Builder(activity)
                .setTitle("电子化类型")
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.cancel();
                    // names and types are parallel arrays, so "which" (0 or 1) picks the label and
                    // the stored code together.
                    SystemUtil.setSharedString("flowType", types[which]);
                    ((TextView) view.getView().findViewById(R.id.tv_type)).setText(names[which]);
                    ToastUtil.getInstance().showMsg("已切换为" + names[which]);
                })
                .create().show();
    }

    /**
     * 企业信息: the logged-in user's enterprise and identity, as the server has them now (yhxxwh).
     */
    public void companyInfo() {
        final Activity activity = activity();
        if (activity == null) {
            return;
        }
        // The loading dialog stays up until the Handler callback runs, whether it reports success
        // or failure.
        final LoadingDialog loading = new LoadingDialog(activity, "加载中");
        loading.show();
        HashMap<String, String> params = new HashMap<>(1);
        params.put("token", SystemUtil.getSharedString("token"));
        AppUtils.getInstance().doVolley(AppUtils.getInstance().getUrl(Api.CHANGE_USER_INFO), params, new Handler(msg -> {
            if (loading.isShowing()) {
                loading.cancel();
            }
            String value = msg.getData().getString("value");
            LogUtil.e("企业信息：" + value);
            // When the call fails, the server's or the network's text is shown as is, with a
            // generic network message when there is none.
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg(value == null ? "网络异常，请稍后再试" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                if (!object.optBoolean("success", false)) {
                    ToastUtil.getInstance().showMsg(object.optString("msg", "获取企业信息失败"));
                    return true;
                }
                String entName = object.optString("entName");
                // The enterprise name is cached in prefs even when it is empty, replacing the
                // value saved at login.
                SystemUtil.setSharedString("entName", entName);
                JSONObject user = object.optJSONObject("entUser");
                // entUser may arrive as a nested object or as a string holding JSON. The string
                // form is parsed here, and "{}" makes a missing field an empty object whose
                // lookups give "".
                if (user == null) {
                    user = new JSONObject(object.optString("entUser", "{}"));
                }
                String message = "企业名称：" + (TextUtils.isEmpty(entName) ? "暂无" : entName)
                        + "\n经办人：" + user.optString("elename")
                        + "\n证件号码：" + user.optString("elepapernumber")
                        + "\n手机号：" + user.optString("phone");
                // The reply can come after the activity began finishing, and then no dialog is
                // opened.
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("企业信息")
                            .setMessage(message)
                            .setPositiveButton("确定", (dialog, which) -> dialog.cancel())
                            .create().show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("数据异常");
            }
            return true;
        }));
    }

    /**
     * 修改密码 (resetPWD); after the change the user logs in again with the new password.
     */
    public void password() {
        final Activity activity = activity();
        if (activity == null) {
            return;
        }
        // The buttons belong to the custom layout rather than to the AlertDialog, so a failed
        // check leaves the dialog open with what the user typed.
        View layout = View.inflate(activity, R.layout.dialog_password, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
        final EditText etOld = layout.findViewById(R.id.et_old);
        final EditText etNew = layout.findViewById(R.id.et_new);
        final EditText etConfirm = layout.findViewById(R.id.et_confirm);
        Button btnSubmit = layout.findViewById(R.id.btn_submit);
        Button btnCancel = layout.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(v -> dialog.cancel());
        btnSubmit.setOnClickListener(v -> {
            String oldPwd = etOld.getText().toString().trim();
            String newPwd = etNew.getText().toString().trim();
            if (TextUtils.isEmpty(oldPwd)) {
                ToastUtil.getInstance().showMsg("请输入原密码");
                return;
            }
            // The password rule lives in BaseUtil.isPassword; the toast text only describes it.
            if (!BaseUtil.getInstance().isPassword(newPwd)) {
                ToastUtil.getInstance().showMsg("新密码须为6-16位字母或数字");
                return;
            }
            // The confirmation is trimmed the same way as the new password before comparing, so
            // extra spaces do not cause a mismatch.
            if (!newPwd.equals(etConfirm.getText().toString().trim())) {
                ToastUtil.getInstance().showMsg("两次输入的新密码不一致");
                return;
            }
            // The dialog closes only after all three checks pass.
            dialog.cancel();
            changePassword(activity, oldPwd, newPwd);
        });
        dialog.show();
    }

    private void changePassword(Activity activity, String oldPwd, String newPwd) {
        final LoadingDialog loading = new LoadingDialog(activity, "提交中");
        loading.show();
        HashMap<String, String> params = new HashMap<>(3);
        params.put("token", SystemUtil.getSharedString("token"));
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        AppUtils.getInstance().doVolley(AppUtils.getInstance().getUrl(Api.CHANGE_PWD), params, new Handler(msg -> {
            if (loading.isShowing()) {
                loading.cancel();
            }
            String value = msg.getData().getString("value");
            LogUtil.e("修改密码：" + value);
            if (msg.what != 1) {
                ToastUtil.getInstance().showMsg(value == null ? "网络异常，请稍后再试" : value);
                return true;
            }
            try {
                JSONObject object = new JSONObject(value);
                // The old token is no longer kept after a successful change, because logout(true)
                // clears the session and sends the user to log in again.
                if (object.optBoolean("success", false)) {
                    ToastUtil.getInstance().showMsg("密码修改成功，请重新登录");
                    logout(true);
                } else {
                    ToastUtil.getInstance().showMsg(object.optString("msg", "密码修改失败"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.getInstance().showMsg("数据异常");
            }
            return true;
        }));
    }

    /**
     * 退出登录
     */
    public void quit() {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定退出当前账号吗？")
                .setPositiveButton("退出", (dialog, which) -> {
                    dialog.cancel();
                    // false means only the session is cleared and no login screen is opened.
                    logout(false);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .create().show();
    }

    /**
     * 切换用户: logs out, then opens the login screen.
     */
    public void changeUser() {
        // Unlike quit(), no confirmation is asked before the session is cleared.
        logout(true);
    }

    private void logout(final boolean thenLogin) {
        // UserModel.quit clears the login prefs and reports back at once, without waiting for the
        // server's logout reply.
        model.quit(new UserListener() {
            @Override
            public void fail() {
                if (view != null) {
                    view.clearFail();
                }
            }

            @Override
            public void success() {
                if (view == null) {
                    return;
                }
                view.clearSuccess();
                // getActivity() is null once the fragment is detached, and then the login screen
                // is skipped although the session is already cleared.
                if (thenLogin && view.getActivity() != null) {
                    CommonUtil.getInstance().login(view.getActivity(), null);
                }
            }
        });
    }

    /**
     * 版本信息: this version, or the offer of a newer one.
     */
    public void version() {
        Activity activity = activity();
        if (activity != null) {
            MainPresent.checkVersion(activity, true);
        }
    }

    /**
     * Returns null after destroy() or while the fragment has no host activity; callers treat that
     * as "do nothing".
     */
    private Activity activity() {
        return view == null ? null : view.getActivity();
    }

    @Override
    public void destroy() {
        // Only later actions are muted. Requests already sent still run their callbacks, which use
        // the captured activity for toasts and dialogs.
        view = null;
    }
}
