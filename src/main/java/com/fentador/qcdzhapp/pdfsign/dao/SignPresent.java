package com.fentador.qcdzhapp.pdfsign.dao;

import android.text.TextUtils;

import com.fentador.qcdzhapp.base.BasePresent;
import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.pdfsign.view.SignView;
import com.fentador.qcdzhapp.utils.SystemUtil;

/**
 * Links the signing screens (signer list, forwarded signing, preview) to SignModel. Calls without
 * an area go to the area whose config is loaded (a forwarded business may belong to another
 * area). View replies are dropped once destroy() has run; direct callbacks still arrive.
 */
public class SignPresent implements BasePresent {
    private SignView view;
    private SignModel model;

    public SignPresent(SignView view) {
        this.view = view;
        model = new SignModel();
    }

    /**
     * The area of the loaded config, else the app's own.
     */
    private String area() {
        String areaCode = SystemUtil.getSharedString("areaCode");
        return TextUtils.isEmpty(areaCode) ? Config.AREA : areaCode;
    }

    /**
     * Signers of busiId → view.refreshList; a refusal → showMsg, no answer → getSignFail.
     */
    public void getSignList(String busiId) {
        model.getSignList(area(), busiId, new MessageCallback<SignPerson, String>() {
            @Override
            public void success(SignPerson person) {
                if (view != null) {
                    view.refreshList(person);
                }
            }

            @Override
            public void fail(String msg) {
                signListFail(msg);
            }
        });
    }

    /**
     * Signers of busiId in areaCode → view.getSignList; failures as getSignList(busiId).
     */
    public void getSignList(String areaCode, String busiId) {
        model.getSignList(TextUtils.isEmpty(areaCode) ? area() : areaCode, busiId, new MessageCallback<SignPerson, String>() {
            @Override
            public void success(SignPerson person) {
                if (view != null) {
                    view.getSignList(person);
                }
            }

            @Override
            public void fail(String msg) {
                signListFail(msg);
            }
        });
    }

    private void signListFail(String msg) {
        if (view == null) {
            return;
        }
        if (msg == null) {
            view.getSignFail();
        } else {
            view.showMsg(msg);
        }
    }

    /**
     * The proxy agent of busiId, who alone signs the administrative confirmation.
     */
    public void getAgentInfo(String busiId, MessageCallback<SignPerson.AllsignBean, String> callback) {
        model.getAgentInfo(area(), busiId, callback);
    }

    /**
     * Whether cerNo's turn to sign busiId has come.
     */
    public void signOrder(String busiId, String cerNo, MessageCallback<String, String> callback) {
        model.signOrder(area(), busiId, cerNo, callback);
    }

    /**
     * The signing way the business prescribes: "1"/"3" XinAn, "4" hand.
     */
    public void getSignModel(String busiId, MessageCallback<String, String> callback) {
        model.getSignModel(area(), busiId, callback);
    }

    /**
     * The ways the user may choose from → view.getQmfs. When the server names none, the ways of
     * the loaded config (pref sing_way) are offered.
     */
    public void getCanChooseSignWay() {
        model.getSignWays(area(), new MessageCallback<String, String>() {
            @Override
            public void success(String ways) {
                if (view != null) {
                    view.getQmfs(ways);
                }
            }

            @Override
            public void fail(String msg) {
                if (view != null) {
                    String ways = SystemUtil.getSharedString("sing_way");
                    if (TextUtils.isEmpty(ways)) {
                        view.showMsg(msg);
                    } else {
                        view.getQmfs(ways);
                    }
                }
            }
        });
    }

    /**
     * The position of cerNo's signature on the PDF of busiId; success gets the raw JSON.
     *
     * @param flag sxqm (hand), smca (XinAn), bjca or ""
     */
    public void getSignCoord(String userName, String busiId, String cerNo, String flag, String tag,
                             MessageCallback<String, String> callback) {
        model.getSignCoord(area(), userName, busiId, cerNo, flag, tag, callback);
    }

    /**
     * Submits the signed business → view.submitSuccess / submitError.
     */
    public void submit(String busiId, String busiType) {
        model.submit(area(), busiId, busiType, new MessageCallback<String, String>() {
            @Override
            public void success(String msg) {
                if (view != null) {
                    view.submitSuccess();
                }
            }

            @Override
            public void fail(String msg) {
                if (view != null) {
                    view.submitError(msg);
                }
            }
        });
    }

    /**
     * Clearing view only mutes late view replies. A request already sent still completes.
     */
    @Override
    public void destroy() {
        view = null;
    }
}
