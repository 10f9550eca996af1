/*
 * Shows the user's name and certificate number read-only, loads a validity end date and any
 * earlier offline-registration state from the server, and lets the user switch offline
 * registration on with an end date before submitting it. initData fills the fields from the intent
 * or shared preferences, then fetches an encryption flag whose result (or an empty string on
 * failure) feeds getDateInfo. The switch listener, showNotify and chooseOfflineEndDate work
 * together through originFlag, endDate and the tvEndData text, which onViewClicked validates and
 * sendOffline posts. Every exit in the shown code sets RESULT_CANCELED or RESULT_OK before finish,
 * and the shared dialog field is dismissed in onPause.
 */
package com.fentador.qcdzhapp.user.view;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.ValidDateBean;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.silentlive.callback.TimeCallback;
import com.fentador.qcdzhapp.config.GsConfig;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCertOffLineActivity extends BaseActivity {

    private static final int REQUEST_AUTH = 100;
    /**
     * Key read from the submit response; its value is accepted as a JSON boolean or as the string
     * TRUE_STR.
     */
    private static final String SUCCESS_STR = "success";
    /**
     * Compared with the server's goongTag to decide whether to restore the switch to checked;
     * sendOffline sends the same "1" when the switch is on.
     */
    private static final String OFFLINE_TAG = "1";
    private static final String TRUE_STR = "true";
    private static final String FALSE_STR = "false";

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_cerNo)
    EditText etCerNo;
    @BindView(R.id.tv_end_data)
    TextView tvEndData;          // 结束日期
    @BindView(R.id.switcher)
    Switch switcher;                // 是否填写结束点日期
    @BindView(R.id.ll_end)
    LinearLayout llEnd;         // Switch开后显示结束日期
    @BindView(R.id.ll_valid)
    LinearLayout llValid;       // 证书有效期
    @BindView(R.id.et_valid)
    EditText etValid;

    private String name;        // 姓名
    private String cerNo;       // 证件号
    /**
     * Passed unchanged to getValidTerm, and added to the submit parameters only when non-empty.
     */
    private String encryptedCerNo;
    private String endDateStr;  // 结束时间
    /**
     * Stays null when the flag request fails, so sendOffline then sends the plain certificate
     * number without encrTranFlag.
     */
    private String encryptedFlag;
    /**
     * Upper bound for the date picker; 0 or negative means no bound, and getDateInfo overwrites it
     * only when the show_cert_date preference is on and the server sent a time.
     */
    private long endDate;

    /**
     * Shared by the loading and submitting requests; each request replaces the reference, so
     * closeDialog only dismisses the latest one.
     */
    private LoadingDialog dialog;
    /** Switch初始化时会触发回调，屏蔽的变量 */
    private boolean originFlag = true;

    @Override
    protected int setViewId() {
        setSecure();
        return R.layout.activity_send_cert_offline;
    }

    @Override
    protected void initView() {
        tvTitle.setText("线下登记授权");
    }

    @Override
    protected void initData() {
        name = getIntent().getStringExtra("userName");
        cerNo = getIntent().getStringExtra("cerNo");
        encryptedCerNo = getIntent().getStringExtra("encryptedCerNo");
        // Defaults to 0 when the extra is missing, which chooseOfflineEndDate treats as no upper
        // bound.
        endDate = getIntent().getLongExtra("certEndDate", 0);

        // Only an empty name triggers the fallback, and then all three values are replaced from
        // preferences, even a cerNo that came from the intent.
        if (TextUtils.isEmpty(name)){
            name = SystemUtil.getSharedString("userName");
            cerNo = SystemUtil.getSharedString("userNumber");
            encryptedCerNo = SystemUtil.getSharedString("encryptedCerno");
        }

        etName.setText(name);
        etCerNo.setText(cerNo);
        etName.setEnabled(false);
        etCerNo.setEnabled(false);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Until getDateInfo answers, the first change is swallowed, so restoring the
                // server state with setChecked(true) does not pop the notice dialog; a user toggle
                // made before the answer is swallowed the same way.
                if (originFlag){
                    originFlag = false;
                    return;
                }
                if (isChecked){
                    showNotify();
                }else {
                    // Clearing the text means a later submit sends no goongEndDate; INVISIBLE
                    // keeps the row's space in the layout.
                    tvEndData.setText(null);
                    llEnd.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Runs after the listener is set; without a certificate number there is nothing to query,
        // so the screen closes as cancelled.
        if (TextUtils.isEmpty(cerNo)){
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The flag must come first because getDateInfo forwards it to the validity query; on
        // failure an empty flag is used.
        CommonUtil.getInstance().getEncrTranFlag("usi", "UserSensitiveInfo", new MessageCallback<String, String>() {
            @Override
            public void success(String flag) {
                encryptedFlag = flag;
                getDateInfo(cerNo, encryptedCerNo, flag);
            }

            @Override
            public void fail(String message) {
                getDateInfo(cerNo, encryptedCerNo, "");
            }
        });
    }

    /**
     * 获取后台有效期及基地线下标志
     */
    private void getDateInfo(String certNo, String certEncrypted, String flag) {
        dialog = new LoadingDialog(SendCertOffLineActivity.this, "加载中");
        dialog.show();
        AppUtils.getInstance().getValidTerm(GsConfig.AREA, certNo, certEncrypted, flag,
                new MessageCallback<ValidDateBean, String>() {
                    @Override
                    public void success(ValidDateBean bean) {
                        closeDialog();
                        String validEndDatStr = bean.getData().getValidEndTime();
                        // The validity row appears only when the preference is on and the server
                        // sent a non-empty time; that value is parsed as a long, shown as
                        // yyyy.MM.dd, and kept in endDate to cap the picker.
                        if (SystemUtil.getSharedBoolean("show_cert_date", false)){
                            if (!TextUtils.isEmpty(validEndDatStr)){
                                llValid.setVisibility(View.VISIBLE);
                                etValid.setText(BaseUtil.getInstance().
                                        getStrTime(Long.valueOf(validEndDatStr),
                                                "yyyy.MM.dd"));
                                etValid.setEnabled(false);
                                endDate = Long.valueOf(validEndDatStr);
                            }else {
                                llValid.setVisibility(View.GONE);
                            }
                        }else {
                            llValid.setVisibility(View.GONE);
                        }
                        String goongTag = bean.getData().getGoongTag();
                        String goongEndDate = bean.getData().getGoongEndDate();

                        // An earlier offline registration (tag "1" with a non-empty end date) is
                        // restored by checking the switch, showing the row and displaying its end
                        // date.
                        if(TextUtils.equals(OFFLINE_TAG, goongTag) && !TextUtils.isEmpty(goongEndDate)){
                            switcher.setChecked(true);
                            llEnd.setVisibility(View.VISIBLE);
                            tvEndData.setText(BaseUtil.getInstance().getStrTime(Long.valueOf(goongEndDate),
                                    "yyyy.MM.dd"));
                        }
                        // Cleared after any restore so later user toggles reach showNotify.
                        originFlag = false;
                    }

                    @Override
                    public void fail(String message) {
                        closeDialog();
                        llValid.setVisibility(View.GONE);
                        // Also cleared on failure so the switch responds normally even without
                        // server data.
                        originFlag = false;
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.getInstance().showMsg(message);
                        }
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.tv_end_data, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_end_data:
                // With the switch off, tapping the date turns it on, which runs the listener and
                // so the notice dialog; only an already-checked switch opens the picker directly.
                if(!switcher.isChecked()){
                    switcher.setChecked(true);
                }else { // Switch已经开后
                    chooseOfflineEndDate();
                }
                break;
            case R.id.btn_submit:
                // Captured here because sendOffline reads endDateStr rather than the view.
                endDateStr = tvEndData.getText().toString();
                // A date is required only when the switch is on; with it off the submit goes ahead
                // with goongTag "0".
                if (switcher.isChecked() && TextUtils.isEmpty(endDateStr)){
                    ToastUtil.getInstance().showMsg("您选择了办理线下注册，请选择截止日期后再提交");
                    return;
                }
                sendOffline();
                break;
        }
    }

    /**
     * 线下授权的接口
     */
    private void sendOffline(){
        dialog = new LoadingDialog(SendCertOffLineActivity.this, "提交中");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(GsConfig.AREA) + Api.SEND_OFFLINE;
        Map<String, String> params = new HashMap<>(3);
        // The number is RSA-encoded, and the flag is sent, only when SystemUtil.isContains finds
        // "2" in a non-empty flag; otherwise it goes as typed.
        if (!TextUtils.isEmpty(encryptedFlag) && SystemUtil.isContains(encryptedFlag, "2")){
            params.put("certNo", EncodeUtil.numberRsaEncode(etCerNo.getText().toString()));
            params.put("encrTranFlag", encryptedFlag);
        }else {
            params.put("certNo", etCerNo.getText().toString());
        }
        if (!TextUtils.isEmpty(encryptedCerNo)){
            params.put("encryptedCerNo", encryptedCerNo);
        }
        params.put("goongTag", switcher.isChecked()? "1": "0");
        if (!TextUtils.isEmpty(endDateStr)){
            // Turns the displayed yyyy.MM.dd text back into the yyyy年MM月dd日 form that the picker
            // produced.
            params.put("goongEndDate", AppUtils.getInstance().
                    getNewStyleDate(endDateStr, "yyyy.MM.dd", "yyyy年MM月dd日"));
        }
        // what 1 carries a response body under "value", what 2 a message shown as is, anything
        // else a generic error; returning true marks the message handled.
        AppUtils.getInstance().doVolley(url, params, new Handler(msg -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            String result = msg.getData().getString("value");
            LogUtil.e("线下授权返回："+ result);
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Either form of a true success closes the screen with RESULT_OK;
                        // otherwise the server's msg or a default text is shown and the user
                        // stays.
                        if (jsonObject.optBoolean(SUCCESS_STR, false)
                                || TextUtils.equals(jsonObject.optString(SUCCESS_STR, FALSE_STR), TRUE_STR)){
                            ToastUtil.getInstance().showMsg("提交成功");
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            ToastUtil.getInstance().showMsg(jsonObject.optString("msg", "提交失败，请稍后再试"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg( "提交失败，数据异常");
                    }
                    break;
                case 2:
                    ToastUtil.getInstance().showMsg(result);
                    break;
                default:
                    ToastUtil.getInstance().showMsg("提交失败，未知异常");
            }
            return true;
        }));
    }

    /**
     * 弹窗
     */
    private void showNotify(){
        // A local variable, so this notice is not the field that closeDialog and onPause dismiss.
        NotifyDialog dialog = new NotifyDialog(this, false,
                getResources().getString(R.string.certToOffline));
        dialog.show();
        dialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                // originFlag is already false here, so unchecking runs the listener's else branch,
                // clearing the date and hiding the row.
                switcher.setChecked(false);
            }

            @Override
            public void affirm() {
                llEnd.setVisibility(View.VISIBLE);
                // Confirming shows the row and opens the picker at once.
                chooseOfflineEndDate();
            }
        });
    }

    /**
     * 线下注册时选择结束日期
     */
    private void chooseOfflineEndDate(){
        // Without a known end the picker is unbounded; a positive endDate is passed as its limit.
        // Both branches convert the chosen yyyy年MM月dd日 text to yyyy.MM.dd for display, the form
        // submit expects.
        if(endDate == 0 || endDate < 0){
            CommonUtil.getInstance().timeChoose2(SendCertOffLineActivity.this,
                    new TimeCallback() {
                        @Override
                        public void getTime(String time) {
                            tvEndData.setText(AppUtils.getInstance().
                                    getNewStyleDate(time, "yyyy年MM月dd日", "yyyy.MM.dd"));
                        }
                    });
        }else {
            CommonUtil.getInstance().timeChooseWithEnd2(SendCertOffLineActivity.this, endDate,
                    new TimeCallback() {
                        @Override
                        public void getTime(String time) {
                            tvEndData.setText(AppUtils.getInstance().getNewStyleDate(time, "yyyy年MM月dd日", "yyyy.MM.dd"));
                        }
                    });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like iv_back, ending with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a loading dialog from staying up after the screen leaves the foreground; the later
        // request callback then finds it already dismissed.
        closeDialog();
    }

    /**
     * The null check covers a pause before any request created a dialog.
     */
    private void closeDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
