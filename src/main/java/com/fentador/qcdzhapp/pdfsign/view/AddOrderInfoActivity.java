/*
 * Collects a contact name, a phone number and a booking day, checks them, posts them with the
 * session token and reports the outcome to the caller through the activity result. The date lives
 * only in tvDate's text: the picker writes it there and submit reads it back. The loading dialog
 * opens for each request and is closed by the reply handler or by onDestroy, whichever comes
 * first.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约信息: before a business with apprType "03" is submitted, the user books the day to
 * handle it at the window (contact, phone, date), saved under Api.SAVE_ORDER for extra "busiId".
 * Result BACK once saved (the caller then submits), CANCEL on back.
 */
public class AddOrderInfoActivity extends BaseActivity {
    /**
     * Result codes the caller reads; both differ from the platform's RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int BACK = 111;
    public static final int CANCEL = 112;

    private EditText etName, etPhone;
    private TextView tvDate;
    private String busiId;
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_add_order_info;
    }

    @Override
    protected void initView() {
        // Read once here and sent unchanged by submit; nothing checks that the extra was given.
        busiId = getIntent().getStringExtra("busiId");
        ((TextView) findViewById(R.id.tv_title)).setText("预约信息");
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        tvDate = findViewById(R.id.tv_date);
        findViewById(R.id.iv_back).setOnClickListener(v -> cancel());
        tvDate.setOnClickListener(v -> chooseDate());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    /**
     * 预约日期：从明天起可选
     */
    private void chooseDate() {
        Calendar calendar = Calendar.getInstance();
        // Tomorrow is both the day the picker opens on and the earliest day it allows.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // The picker's month is 0-based, hence month + 1; for example, month 0 and day 5 give
        // "-01-05" after the year.
        DatePickerDialog picker = new DatePickerDialog(this, (view, year, month, day) ->
                tvDate.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before this time tomorrow, so today and earlier days cannot be
        // chosen while tomorrow stays selectable.
        picker.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
        picker.show();
    }

    @SuppressLint("HandlerLeak")
    private void submit() {
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        // Nothing else sets this text, so the date check below stops submit until the user has
        // picked a day.
        String date = tvDate.getText().toString();
        // Name, then phone, then date are checked; the first that fails shows its toast and stops
        // submit before any request is sent.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.getInstance().showMsg("请输入联系人姓名");
            return;
        }
        if (!BaseUtil.getInstance().isPhone(phone)) {
            ToastUtil.getInstance().showMsg("请输入正确的联系电话");
            return;
        }
        if (TextUtils.isEmpty(date)) {
            ToastUtil.getInstance().showMsg("请选择预约办理日期");
            return;
        }
        // Capacity for the five keys put below.
        HashMap<String, String> map = new HashMap<>(5);
        map.put("busiId", busiId);
        map.put("name", name);
        map.put("phone", phone);
        map.put("orderDate", date);
        map.put("token", SystemUtil.getSharedString("token"));
        dialog = new LoadingDialog(this, "保存中");
        dialog.show();
        // Each reply closes the dialog before it is read, so the dialog goes away on every
        // outcome.
        AppUtils.getInstance().doVolley(AppUtils.getInstance().getUrl(Api.SAVE_ORDER), map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                String value = msg.getData().getString("value");
                LogUtil.e("保存预约信息：" + value);
                // A what of 1 is a reply to parse; 2 with a text shows that text; any other case
                // shows the generic network message.
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg(msg.what == 2 && value != null ? value : "网络异常，请稍后再试");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(value);
                    // Only a true "success" counts; a missing or non-boolean flag is treated as
                    // false and shows the server's "msg" or the default.
                    if (object.optBoolean("success", false)) {
                        // BACK tells the caller to go on and submit the business.
                        setResult(BACK);
                        finish();
                    } else {
                        ToastUtil.getInstance().showMsg(object.optString("msg", "保存预约信息失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not a JSON object.
                    ToastUtil.getInstance().showMsg("数据异常");
                }
            }
        });
    }

    private void cancel() {
        setResult(CANCEL);
        finish();
    }

    private void closeDialog() {
        // dialog stays null until the first submit; isShowing keeps dismiss from running on a
        // dialog that was already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back goes through cancel, so the caller gets CANCEL exactly as it does from the
        // back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if it is still open, so it does not outlive the window.
        closeDialog();
        super.onDestroy();
    }
}
