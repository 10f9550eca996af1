/*
 * Loads an existing name-delay record for the business and name ids passed in the launching
 * intent. It shows the pre-approval number and the old and new keep-end dates as read-only fields,
 * then lets the user submit a reason and remark to apply the delay. initData starts the load, and
 * its callback fills oldDate, newDate and qxspFlag and decides whether the submit button is
 * enabled, so submit depends on that load having succeeded. Both requests share the single dialog
 * field, which each callback, the back button and onDestroy dismiss through closeDialog.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.NameDelay;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NameDelayActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.et_old_date)
    EditText etOldDate;
    @BindView(R.id.et_new_date)
    EditText etNewDate;
    @BindView(R.id.et_reason)
    EditText etReason;
    @BindView(R.id.et_remark)
    EditText etRemark;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Read from the intent extras and sent unchanged in the requests; getStringExtra yields null
     * when an extra is absent.
     */
    private String busiId;
    private String nameId;
    /**
     * Raw date strings from the load response, kept apart from the reformatted text shown in the
     * fields; only newDate is sent on submit.
     */
    private String oldDate, newDate;
    /**
     * Holds only the most recently created loading dialog, because each request replaces it, so
     * closeDialog can dismiss only that one.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_name_delay;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        busiId = intent.getStringExtra("busiId");
        nameId = intent.getStringExtra("nameId");
        tvTitle.setText("名称延期");
    }

    @Override
    protected void initData() {
        getDelayInfo();
    }

    /**
     * Copied from the load response and echoed back on submit; it stays false if the load never
     * succeeds.
     */
    private boolean qxspFlag;

    /**
     * 获取延期信息
     */
    private void getDelayInfo() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("dealWithZzhmForNameDelay");
        HashMap<String, String> params = new HashMap<>(3);
        params.put("busiId", busiId);
        params.put("nameId", nameId);
        params.put("token", SystemUtil.getSharedString("token"));
        // The callback treats msg.what 1 as a JSON body in the bundle's "value" entry, 2 as text
        // to show the user, and any other code as an unknown error; every branch closes the dialog
        // first.
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                Bundle data = msg.getData();
                String value = data.getString("value");
                LogUtil.e("延期信息：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            Gson gson = new Gson();
                            NameDelay nameDelay = gson.fromJson(value, NameDelay.class);
                            // If a section is missing, the getters below throw inside the try, so
                            // the catch disables submit instead of crashing the screen.
                            NameDelay.PrepareAppBean prepareApp = nameDelay.getPrepareApp();
                            NameDelay.NameDelayBean delayBean = nameDelay.getNameDelay();
                            NameDelay.NameStoreBean nameStore = nameDelay.getNameStore();
                            qxspFlag = nameDelay.isQxspFlag();
                            String preNo = prepareApp.getNamePreNo();
                            oldDate = nameStore.getSavePerTo();
                            newDate = delayBean.getKeepEndDateNew();
                            etNumber.setText(preNo);
                            etOldDate.setText(getNewStyleDate(oldDate));
                            etNewDate.setText(getNewStyleDate(newDate));
                            // These fields are display-only: the submitted date comes from
                            // newDate, not from etNewDate's formatted text.
                            etNumber.setEnabled(false);
                            etOldDate.setEnabled(false);
                            etNewDate.setEnabled(false);
                            // Submit is enabled only when all three values are non-empty, so a
                            // record lacking, for example, the new date cannot be submitted.
                            if (TextUtils.isEmpty(preNo)||TextUtils.isEmpty(oldDate)||TextUtils.isEmpty(newDate)){
                                ToastUtil.getInstance().showMsg("数据丢失，获取延期失败");
                                btnSubmit.setEnabled(false);
                            }else {
                                btnSubmit.setEnabled(true);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常，获取延期失败");
                            btnSubmit.setEnabled(false);
                        }
                        break;
                    case 2:
                        ToastUtil.getInstance().showMsg(value);
                        btnSubmit.setEnabled(false);
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("未知异常，获取延期失败");
                        btnSubmit.setEnabled(false);
                        break;

                }
                return true;
            }
        }));
    }

    @OnClick({R.id.iv_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Dismisses a dialog that may still be showing for an in-flight request before the
                // screen closes.
                closeDialog();
                finish();
                break;
            case R.id.btn_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交延期
     */
    private void submit() {
        dialog = new LoadingDialog(this, "提交中");
        dialog.show();
        String url = AppUtils.getInstance().getUrl("applyNameDelaySave");
        HashMap<String, String> params = new HashMap<>(7);
        params.put("token", SystemUtil.getSharedString("token"));
        // Reason and remark are sent exactly as typed, including empty text.
        params.put("reason", "" + etReason.getText().toString());
        params.put("remark", "" + etRemark.getText().toString());
        params.put("nameId", nameId);
        params.put("keepEndDateNew", newDate);
        params.put("userId", SystemUtil.getSharedString("userId"));
        // String.valueOf sends the flag as the text "true" or "false".
        params.put("qxspFlag", String.valueOf(qxspFlag));
        // 日志中不输出token
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("延期url：" + url + "，延期参数：" + logParams.toString());
        AppUtils.getInstance().doVolley(url, params, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                closeDialog();
                Bundle data = msg.getData();
                String value = data.getString("value");
                LogUtil.e("名称延期提交返回值：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            boolean success = jsonObject.optBoolean("success", false);
                            // Success is accepted either as a JSON boolean or as the text "true";
                            // a missing or other value falls to the failure branch, which shows
                            // the server's msg or a default.
                            if (success || TextUtils.equals("true", jsonObject.optString("success", "false"))) {
                                NotifyDialog notifyDialog = new NotifyDialog(NameDelayActivity.this,true,"名称延期成功");
                                notifyDialog.show();
                                // Either button on the success dialog closes the screen, since the
                                // delay has already been saved.
                                notifyDialog.setLister(new NotifyDialog.onLister() {
                                    @Override
                                    public void cancel() {
                                        finish();
                                    }

                                    @Override
                                    public void affirm() {
                                        finish();
                                    }
                                });
                            } else {
                                String msgStr = jsonObject.optString("msg", "名称延期失败，请稍后再试");
                                ToastUtil.getInstance().showMsg(msgStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常，名称延期数据提交失败");
                        }
                        break;
                    case 2:
                        // A what of 2 carries a ready-to-show message in value; submit stays
                        // enabled so the user can retry.
                        ToastUtil.getInstance().showMsg(value);
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("未知异常，名称延期数据提交失败");
                        break;

                }
                return true;
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Called before super so that a loading dialog still open during an in-flight request is
        // not left attached to a destroyed activity.
        closeDialog();
        super.onDestroy();
    }

    private void closeDialog() {
        // Does nothing when no request has started yet or the dialog was already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reformats a yyyy-MM-dd string into the yyyy年MM月dd日 pattern. If parsing fails, getTime
     * returns 0, or anything throws, it logs the problem and returns the input text unchanged, so
     * the field still shows something.
     */
    private String getNewStyleDate(String date) {
        String styledDate;
        try {
            long time = BaseUtil.getInstance().getTime(date, "yyyy-MM-dd");
            // getTime answers 0 instead of throwing when the text does not parse.
            if (time == 0) throw new IllegalArgumentException(date);
            styledDate = BaseUtil.getInstance().getStrTime(time, "yyyy年MM月dd日");
        } catch (Exception e) {
            e.printStackTrace();
            styledDate = date;
            LogUtil.e("名称延期，日期格式转换失败");
        }
        return styledDate;
    }
}
