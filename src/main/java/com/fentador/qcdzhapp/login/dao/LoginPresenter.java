/*
 * Connects LoginActivity to LoginModel. The activity calls the request methods, the model reports
 * back through the three listener interfaces this class implements, and each callback forwards to
 * the view. destroy clears the view reference; after that every forwarding callback does nothing,
 * so replies that arrive after the screen is gone are dropped.
 */
package com.fentador.qcdzhapp.login.dao;

import android.content.Context;
import android.widget.EditText;

import com.fentador.qcdzhapp.login.callback.EditTextFocusedListener;
import com.fentador.qcdzhapp.login.callback.LoginListener;
import com.fentador.qcdzhapp.login.callback.MsgListener;
import com.fentador.qcdzhapp.login.view.LoginActivity;

import java.util.List;

public class LoginPresenter implements LoginListener, EditTextFocusedListener, MsgListener {
    private LoginModel model;
    private LoginActivity view;

    public LoginPresenter(LoginActivity view) {
        this.view = view;
        this.model = new LoginModel();
    }

    /**
     * 短信
     */
    public void sendMessage(String username, String password) {
        if (view != null) {
            model.sendMessage(username, password, this);
        }
    }

    /**
     * 登录
     */
    public void login(Context context, String username, String password, String phoneCode) {
        // login still sends the request when the view is already null; only the progress display
        // is skipped.
        if (view != null) {
            view.showProgress();
        }
        model.login(context, username, password, phoneCode, this);
    }

    /**
     * 城市列表（区域）
     */
    public List<String> getAddressList(Context context) {
        return model.getAddressList(context);
    }

    /**
     * Call this when the view goes away, so late network replies no longer reach it.
     */
    public void destroy() {
        view = null;
    }

    /**
     * 控件的焦点
     */
    public void checkEditTextStatus(List<EditText> list) {
        if (view != null) {
            model.checkFocused(list, this);
        }
    }

    /**保存地区信息*/
    public void saveAreaInfo(Context context, String areaCode) {
        if (view != null) {
            model.saveAreaInfo(context, areaCode);
        }
    }

    @Override
    public void loginSuccess() {
        // hideProgress runs after the result is shown, for both success and failure.
        if (view != null) {
            view.loginSuccess();
            view.hideProgress();
        }
    }

    @Override
    public void loginFail(String msg) {
        if (view != null) {
            view.loginFail(msg);
            view.hideProgress();
        }
    }

    @Override
    public void onFocused() {
        if (view != null) {
            view.clearInputFocus();
        }
    }

    @Override
    public void onMsgReply(String msg) {
        if (view != null) {
            view.showMsgReply(msg);
        }
    }
}
