package com.fentador.qcdzhapp.certification.view;

import android.widget.EditText;

import butterknife.BindView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.util.HashMap;

/**
 * 银行卡认证: the server checks name, ID number, bank card number and the card's phone (four
 * elements), after the phone passed its SMS code; the passed check is saved as BANK_CERT.
 */
public class BankCertActivity extends CertBaseActivity {
    @BindView(R.id.et_card)
    EditText etCard;

    @Override
    protected void submit() {
        // Card numbers are 15 to 19 digits; spaces typed between groups are dropped.
        final String card = etCard.getText().toString().replace(" ", "");
        if (!card.matches("\\d{15,19}")) {
            ToastUtil.getInstance().showMsg("请输入正确的银行卡号");
            return;
        }
        checkPhone(new Runnable() {
            @Override
            public void run() {
                checkBank(card);
            }
        });
    }

    /** Four-element check (method yhkrz); a pass is saved as BANK_CERT. */
    private void checkBank(String card) {
        HashMap<String, String> params = new HashMap<>(4);
        params.put("name", name);
        params.put("cerNo", cerNo);
        params.put("bankCard", card);
        params.put("phone", phone);
        post(AppUtils.getInstance().getUrl(areaCode, "yhkrz"), params, "银行卡信息校验中", answer ->
                saveCert(CertRealType.BANK_CERT, null));
    }

    @Override
    protected String getCertTitle() {
        return "银行卡认证";
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_bank_cert;
    }
}
