package com.fentador.qcdzhapp.certification.view;

import android.text.TextUtils;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.SystemUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 腾讯认证: after the phone passed its SMS code the server opens a Tencent real-name order
 * (Api.GET_SIGNATURE) and reports its outcome (Api.TENCENT_CER_INFO), with the ID card pictures
 * Tencent took; the passed check is saved as TENCENT_CERT. The face step itself runs in Tencent's
 * face service, a sign-in service this app does not carry, so its place is taken by reading the
 * order's outcome from the server right away.
 */
public class TencentCertActivity extends CertBaseActivity {
    /** Tencent app id: the extra "appId", else the configured "appTxId". */
    private String appId;

    @Override
    protected void submit() {
        checkPhone(new Runnable() {
            @Override
            public void run() {
                getSignature();
            }
        });
    }

    /** Opens the order; its "orderNo" names it in the outcome request. */
    private void getSignature() {
        appId = getIntent().getStringExtra("appId");
        if (TextUtils.isEmpty(appId)) {
            appId = SystemUtil.getSharedString("appTxId");
        }
        HashMap<String, String> params = new HashMap<>(4);
        params.put("appId", appId);
        params.put("name", name);
        params.put("cerNo", cerNo);
        params.put("phone", phone);
        post(AppUtils.getInstance().getAppserver(areaCode) + Api.GET_SIGNATURE, params, "认证准备中", answer -> {
            String orderNo = answer.optString("orderNo");
            if (TextUtils.isEmpty(orderNo)) {
                certFail("获取认证签名失败");
            } else {
                getCertInfo(orderNo);
            }
        });
    }

    /** The order's outcome; a pass carries the ID card pictures, which are saved with it. */
    private void getCertInfo(String orderNo) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("appId", appId);
        params.put("orderNo", orderNo);
        post(AppUtils.getInstance().getAppserver(areaCode) + Api.TENCENT_CER_INFO, params, "获取认证结果中", answer ->
                saveCert(CertRealType.TENCENT_CERT, pictures(answer)));
    }

    /** "frontPic" and "backPic" of the answer, those present; saveRealCert needs both. */
    private HashMap<String, String> pictures(JSONObject answer) {
        HashMap<String, String> pics = new HashMap<>(2);
        for (String key : new String[]{"frontPic", "backPic"}) {
            String pic = answer.optString(key);
            if (!TextUtils.isEmpty(pic)) {
                pics.put(key, pic);
            }
        }
        return pics;
    }

    @Override
    protected String getCertTitle() {
        return "腾讯认证";
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_tencent_cert;
    }
}
