/*
 * Collects an identity holder's document validity dates and phone, runs a silent identity
 * certification, and reports the outcome to the calling activity. initData reads the caller's
 * extras and fills the form. It may first look up the phone or launch an ID card photo upload. The
 * user then sends and enters an SMS code. After the code passes, SilentCertType.MIDDLE opens a
 * liveness capture whose image is saved to a file, while other types go straight to compareInfo
 * and then checkSucc. Every path ends in certCancel, certFail or certSucc, which set result code
 * 197, 198 (with "msg") or 199 (with "phone") and finish.
 */
package com.fentador.qcdzhapp.silentlive.view;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.CertResultBean;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.callback.CertCallBack;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertRealType;
import com.fentador.qcdzhapp.enums.SilentCertType;
import com.fentador.qcdzhapp.silentlive.callback.TimeCallback;
import com.fentador.qcdzhapp.silentlive.util.SilentUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SoftKeyBoardListener;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.IDCardUploadActivity;
import com.fentador.qcdzhapp.weigt.CustomButton;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.obrilio.silent.util.ActivityUtils;
import com.obrilio.silent.util.SimpleImageStore;
import com.obrilio.silent.view.SilentLivenessActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class SilentLiveStartActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_cerNo)
    TextView tvCerNo;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.tv_end)
    TextView tvEnd;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.btn_start)
    Button btnStart;
    @BindView(R.id.btn_msg)
    CustomButton btnMsg;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.et_ver)
    EditText etVer;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    /**
     * Values come from the caller's intent. startDate and endDate are overwritten with compact
     * digit strings when btn_start is tapped, and data is forwarded unchanged to saveRealCert, or
     * as an empty string if absent.
     */
    private String name, cerNo, phone, startDate, endDate, areaCode, flag, data;
    /**
     * Chooses the comparison: EASY sends text fields only, and any other value also needs a
     * liveness face image. Defaults to MIDDLE when the caller gives none.
     */
    private SilentCertType type;
    private LoadingDialog dialog;
    /**
     * Request code for IDCardUploadActivity; the liveness capture uses 199 instead.
     */
    private static final int PHOTO_REQUEST = 29;
    /**
     * Result of mapping the liveness result code: 0 for success, -1 for an unmapped code,
     * otherwise a string resource id used as the failure message.
     */
    private int messageCode;
    /**
     * The liveness face bitmap is written to this file, and compareMiddle reads it from here.
     */
    private String facePath = Constant.SDPATH + "face.jpg";
    /**
     * Base64 of the ID card images returned by the photo upload; sent to saveRealCert only when
     * both are set.
     */
    private String frontBase64, backBase64;

    /**
     * Distance in pixels from the bottom of btnStart to the bottom of the screen, recomputed on
     * every layout pass.
     */
    private int bottomY = 0;
    /**
     * Set by saveBitmapToFile when writing the face image fails; a non-empty value makes
     * getPhotoSucc fail instead of comparing.
     */
    String errMsg = "";

    @OnClick({R.id.tv_start, R.id.tv_end, R.id.btn_start, R.id.btn_msg, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Picking a start date only fills the view; the value is read back from the view when
            // btn_start is tapped.
            case R.id.tv_start:
                CommonUtil.getInstance().timeChoose(SilentLiveStartActivity.this, false, false, new TimeCallback() {
                    @Override
                    public void getTime(String startTime) {
                        tvStart.setText(startTime);
                    }
                });
                break;
            case R.id.tv_end:
                CommonUtil.getInstance().timeChoose(SilentLiveStartActivity.this, true, false, new TimeCallback() {
                    @Override
                    public void getTime(String endTime) {
                        // A picked end date replaces the long-term choice, so the checkbox is
                        // cleared first. Its listener empties tvEnd, which the following setText
                        // then overwrites.
                        checkbox.setChecked(false);
                        tvEnd.setText(endTime);
                    }
                });
                break;
            case R.id.btn_start:
                // Dates are read from the views rather than the fields, so intent values and user
                // picks both pass through the same normalisation.
                startDate = tvStart.getText().toString().trim();
                endDate = tvEnd.getText().toString().trim();
                if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                    ToastUtil.getInstance().showMsg("请先选择证件有效期");
                    return;
                }
                // Example: "2020.01.05" and "2020-01-05" both become "20200105", and the long-term
                // label becomes "00000000".
                startDate = startDate.replace(".", "").replace("-", "");
                if ("长期".equals(endDate)) {
                    endDate = "00000000";
                } else {
                    endDate = endDate.replace(".", "").replace("-", "");
                }
                String vercode = etVer.getText().toString().trim();
                phone = etPhone.getText().toString().trim();
                // The phone is validated again here because the field can still be edited after an
                // SMS was sent.
                if (phone == null || !BaseUtil.getInstance().isPhone(phone)) {
                    ToastUtil.getInstance().showMsg("请先验证手机号");
                    return;
                }
                if (TextUtils.isEmpty(vercode)) {
                    ToastUtil.getInstance().showMsg("请先输入验证码");
                    return;
                }
                dialog = new LoadingDialog(this, "验证中");
                dialog.show();
                // The SMS code is checked against areaCode and phone first; certification proceeds
                // only from the success callback.
                CommonUtil.getInstance().checkCode(areaCode, phone, vercode, new MessageCallback<String, String>() {
                    @Override
                    public void success(String result) {
                        closeDialog();
                        // SilentCertType.MIDDLE needs a face image first, so the liveness screen
                        // is opened with request code 199 and the flow resumes in
                        // onActivityResult.
                        if (type == SilentCertType.MIDDLE) {
                            Intent intent = new Intent(SilentLiveStartActivity.this, SilentLivenessActivity.class);
                            startActivityForResult(intent, 199);
                        } else {
                            compareInfo();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg(msg);
                    }
                });
                break;
            case R.id.btn_msg:
                phone = etPhone.getText().toString().trim();
                if (BaseUtil.getInstance().isPhone(phone)) {
                    dialog = new LoadingDialog(this, "短信发送中");
                    dialog.show();
                    CommonUtil.getInstance().sendMessagePhone(phone, new MessageCallback<String, String>() {
                        @Override
                        public void success(String result) {
                            closeDialog();
                            // substring(7) shows the characters from index 7 on; for an 11-digit
                            // number that is the last four digits.
                            ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + phone.substring(7) + "的手机上");
                            // The resend countdown starts only after a successful send.
                            btnMsg.startCountDown();
                        }

                        @Override
                        public void fail(String msg) {
                            closeDialog();
                            ToastUtil.getInstance().showMsg(msg);
                        }
                    });
                } else {
                    ToastUtil.getInstance().showMsg("请输入正确的手机号");
                }
                break;
            case R.id.iv_back:
                certCancel();
                break;
        }

    }

    @Override
    protected void initView() {
        tvTitle.setText("国家政务认证");
        // The listener stays registered, so bottomY follows later layout changes. Example: screen
        // height 1920, button top at 1500 and button height 120 give bottomY 300.
        btnStart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int[] loc = new int[2];
                btnStart.getLocationOnScreen(loc);
                int height = BaseUtil.getInstance().getScreenHeight(SilentLiveStartActivity.this);
                bottomY = height - (loc[1] + btnStart.getHeight());
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(final int height) {
                // Scrolling runs 300 ms after the keyboard is reported. The distance is keyboard
                // height minus bottomY: an 800 px keyboard with bottomY 300 scrolls 500 px,
                // bringing the button just above the keyboard.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollBy(0, height - bottomY);
                    }
                }, 300);
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("userName");
        cerNo = intent.getStringExtra("idCardNumber");
        phone = intent.getStringExtra("phone");
        startDate = intent.getStringExtra("effDate");
        endDate = intent.getStringExtra("expDate");
        areaCode = intent.getStringExtra("areaCode");
        type = (SilentCertType) intent.getSerializableExtra("type");
        // Name and ID number are required. Without either, the activity fails at once and skips
        // all remaining setup.
        if (name == null || cerNo == null) {
            certFail("认证数据缺失");
            return;
        }
        flag = intent.getStringExtra("flag");
        data = intent.getStringExtra("data");
        // Normalised to an empty string so saveRealCert receives a non-null value.
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        tvName.setText(name);
        tvCerNo.setText(cerNo);
        if (!TextUtils.isEmpty(phone) && BaseUtil.getInstance().isPhone(phone)) {
            etPhone.setText(phone);
        }
        // Valid intent dates are shown and locked, while missing or malformed ones leave the
        // pickers open.
        setUsefulData(startDate, endDate);
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = Config.AREA;
        }
        if (type == null) {
            type = SilentCertType.MIDDLE;
        }
        // For signing without a usable phone, the phone is looked up from the real-name record and
        // filled into etPhone.
        if (TextUtils.equals(flag, "sign") && !BaseUtil.getInstance().isPhone(phone)) {
            getCertInfo();
        }
        // The upload screen opens only when the shared preference allows it, which defaults to
        // true. Its result arrives under PHOTO_REQUEST.
        if (TextUtils.equals(flag, "getPhoto") && SystemUtil.getSharedBoolean("silent_get_photo", true)) {
            Intent idCard = new Intent(this, IDCardUploadActivity.class);
            idCard.putExtra("flag", "ocr");
            idCard.putExtra("name", name);
            idCard.putExtra("cerNo", cerNo);
            if (BaseUtil.getInstance().isPhone(phone)) {
                idCard.putExtra("phone", phone);
            }
            startActivityForResult(idCard, PHOTO_REQUEST);
        }
        // Liveness capture needs camera and storage, so both are requested up front. Denial fails
        // the whole certification, and granting needs no further action.
        if (type == SilentCertType.MIDDLE) {
            Acp.getInstance(this).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            certFail("没有相关权限，请在程序管理中开启权限后再进行下一步操作");
                        }
                    });
        }
        // Checking sets the long-term label that btn_start turns into "00000000". Unchecking
        // clears the end date so it must be picked again.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvEnd.setText("长期");
                } else {
                    tvEnd.setText("");
                }
            }
        });
    }

    /**
     * Used only for the sign flow. A found phone is shown for the user to confirm, while failure
     * just shows a message and leaves the form usable.
     */
    private void getCertInfo() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        CommonUtil.getInstance().isCheckReal(name, cerNo, new CheckRealCallBack() {
            @Override
            public void success(String phone, long time) {
                closeDialog();
                etPhone.setText(phone);
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg("获取实名信息失败");
            }
        });
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_silent;
    }


    /**
     * Any loading dialog is closed whenever the activity leaves the foreground, including when the
     * liveness or upload screen is started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        closeDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from IDCardUploadActivity: 8 cancels, RESULT_OK loads the images, dates and
        // phone, and any other code fails with the returned "msg" or a default text.
        if (requestCode == PHOTO_REQUEST) {
            switch (resultCode) {
                case 8:
                    certCancel();
                    break;
                case RESULT_OK:
                    String frontPath = data.getStringExtra("frontPath");
                    String backPath = data.getStringExtra("backPath");
                    // The images are kept as Base64 for checkSucc. The dates go through
                    // setUsefulData so valid ones are shown and locked.
                    frontBase64 = AppUtils.getInstance().imageToBase64(frontPath);
                    backBase64 = AppUtils.getInstance().imageToBase64(backPath);
                    startDate = data.getStringExtra("startDate");
                    endDate = data.getStringExtra("endDate");
                    setUsefulData(startDate, endDate);
                    phone = data.getStringExtra("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        etPhone.setText(phone);
                        etPhone.setSelection(phone.length());
                    }
                    break;
                default:
                    certFail(data == null || data.getStringExtra("msg") == null ? "认证失败" : data.getStringExtra("msg"));
                    break;
            }
        } else if (requestCode == 199) {
            // Result from the liveness screen: 197 cancels immediately, and every other code is
            // mapped to messageCode before one outcome is chosen below.
            switch (resultCode) {
                case 197:
                    certCancel();
                    return;
                case RESULT_OK:
                    messageCode = 0;
                    break;
                case RESULT_CANCELED:
                    messageCode = R.string.txt_error_canceled;
                    break;
                case ActivityUtils.RESULT_DETECT_FAIL:
                    messageCode = R.string.txt_detect_fail;
                    break;
                // Several codes share one message. Code 8 here is separate from the cancel code 8
                // of the photo request, since the two switches are independent.
                case 8:
                case 17:
                case 18:
                    messageCode = R.string.txt_error_license;
                    break;
                case 4:
                    messageCode = R.string.txt_error_license_not_found;
                    break;
                case ActivityUtils.RESULT_STATE:
                    messageCode = R.string.txt_error_state;
                    break;
                case 6:
                    messageCode = R.string.txt_error_license_expire;
                    break;
                case 7:
                    messageCode = R.string.txt_error_license_package_name;
                    break;
                case 3:
                    messageCode = R.string.txt_error_permission;
                    break;
                case ActivityUtils.RESULT_PERMISSION:
                    messageCode = R.string.txt_error_permission;
                    break;
                case ActivityUtils.RESULT_TIMEOUT:
                    messageCode = R.string.txt_error_timeout;
                    break;
                case 10:
                    messageCode = R.string.txt_error_model;
                    break;
                case ActivityUtils.RESULT_MODEL_NOT_FOUND:
                    messageCode = R.string.txt_error_model_not_found;
                    break;
                case 12:
                    messageCode = R.string.error_api_key_secret;
                    break;
                case 14:
                    messageCode = R.string.error_server;
                    break;
                default:
                    messageCode = -1;
                    break;
            }
            // 0 marks success and -1 an unmapped code. Any other value is a string resource id,
            // and Android resource ids are never 0 or -1.
            if (messageCode == 0) {
                getPhotoSucc(data);
            } else if (messageCode == -1) {
                certFail("获取人像信息失败");
            } else {
                certFail(getResources().getString(messageCode));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back cancels with code 197 just like the back icon, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            certCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getPhotoSucc(Intent data) {
        // The liveness image is taken from SimpleImageStore under the key the capture returned;
        // null means no capture is available.
        Bitmap bitmap = data == null ? null : SimpleImageStore.getInstance().get(data.getStringExtra("result_image_key"));
        if (bitmap == null) {
            certFail("获取认证图片失败，请稍后再试");
            return;
        }
        // The face image must be on disk before compareInfo, because compareMiddle reads it from
        // facePath.
        saveBitmapToFile(bitmap, facePath);
        // errMsg is filled only by a failed save, so an empty value means the file was written.
        if (TextUtils.isEmpty(errMsg)) {
            compareInfo();
        } else {
            certFail(errMsg);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 80, creating parent directories when the file does not
     * exist yet. An IOException sets errMsg instead of propagating.
     */
    private void saveBitmapToFile(Bitmap bitmap, String facepath) {
        try {
            File file = new File(facepath);
            if (!file.exists()) {
                if (file.getParentFile().mkdirs() && !file.createNewFile()) {
                    errMsg = "保存认证图片失败，请稍后再试";
                    return;
                }
            }

            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = "保存认证图片失败，请稍后再试";
        }
    }

    //开始验证
    private void compareInfo() {
        // Reached directly after the SMS check for non-MIDDLE types, and after the face image is
        // saved for MIDDLE.
        dialog = new LoadingDialog(this, "信息认证中");
        dialog.show();
        // SilentCertType.EASY compares text fields only, and other types also send the face image
        // at facePath. Both paths end in checkSucc or certFail, which close this dialog.
        if (type == SilentCertType.EASY) {
            SilentUtil.getInstance().compareEasy(areaCode, name, cerNo, startDate, endDate, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    checkSucc();
                }

                @Override
                public void fail(String msg) {
                    certFail(msg);
                }
            });
        } else {
            SilentUtil.getInstance().compareMiddle(this, areaCode, name, cerNo, startDate, endDate, facePath, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    checkSucc();
                }

                @Override
                public void fail(String msg) {
                    certFail(msg);
                }
            });
        }
    }

    private void checkSucc() {
        closeDialog();
        // The sign flow returns the entered phone without saving. Other flows first save a
        // certification record and return the phone from the server's result.
        if (TextUtils.equals(flag, "sign")) {
            certSucc(phone);
        } else {
            dialog = new LoadingDialog(this, "数据保存中");
            dialog.show();
            HashMap<String, String> pic = null;
            // Both ID card images must be present; otherwise pic stays null.
            if (!TextUtils.isEmpty(frontBase64) && !TextUtils.isEmpty(backBase64)) {
                pic = new HashMap<>(2);
                pic.put("frontPic", frontBase64);
                pic.put("backPic", backBase64);
            }
            CommonUtil.getInstance().saveRealCert(areaCode, name, cerNo, phone, data, pic,
                    CertRealType.SILENT_LIVE_CERT, new CertCallBack() {
                        @Override
                        public void success(CertResultBean bean) {
                            certSucc(bean.getPhone());
                        }

                        @Override
                        public void fail(String msg) {
                            certFail(msg);
                        }
                    });
        }
    }

    /**
     * Does nothing when no dialog exists or it is already dismissed, so every path may call it.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void certCancel() {
        setResult(197);
        finish();
    }

    /**
     * Result code 198 carries the reason in "msg", and the reason is also logged.
     */
    private void certFail(String msg) {
        closeDialog();
        LogUtil.e("认证失败：" + msg);
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(198, intent);
        finish();
    }

    /**
     * Result code 199 carries the phone chosen by checkSucc.
     */
    private void certSucc(String phone) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        setResult(199, intent);
        finish();
    }

    /**
     * 将日期格式化成XXXX-XX-XX样式
     */
    private String dateFormat(String string) {
        // Example: "2020-01-05" and "20200105" both give "2020-01-05". "2020.01.05" fails parseInt
        // and "202015" has the wrong length, so both give an empty string; null input also ends in
        // the catch and returns an empty string. Eight digits always fit in an int.
        StringBuffer sb = new StringBuffer();
        try {
            String str = string.replace("-", "");
            Integer.parseInt(str);
            if (str.length() == 8) {
                sb.append(str, 0, 4).append("-").append(str, 4, 6).append("-").append(str, 6, 8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 设置起始时间
     */
    private void setUsefulData(String startDate, String endDate) {
        // The parameters shadow the fields, so the formatted value is only shown, not stored. An
        // empty or malformed start date leaves the view clickable for picking.
        if (TextUtils.isEmpty(startDate)) {
            tvStart.setClickable(true);
        } else {
            startDate = dateFormat(startDate);
            if (TextUtils.isEmpty(startDate)) {
                tvStart.setClickable(true);
            } else {
                tvStart.setText(startDate);
                tvStart.setClickable(false);
            }
        }
        if (TextUtils.isEmpty(endDate)) {
            tvEnd.setClickable(true);
            checkbox.setEnabled(true);
        } else {
            // Both forms mean long-term. Checking the box also fires its listener, which writes
            // the same label.
            if ("00000000".equals(endDate) || "0000-00-00".equals(endDate)) {
                tvEnd.setText("长期");
                checkbox.setChecked(true);
                tvEnd.setClickable(false);
                checkbox.setClickable(false);
            } else {
                // A malformed end date leaves both the picker and the checkbox usable.
                endDate = dateFormat(endDate);
                if (TextUtils.isEmpty(endDate)) {
                    tvEnd.setClickable(true);
                    checkbox.setEnabled(true);
                } else {
                    tvEnd.setText(endDate);
                    tvEnd.setClickable(false);
                    checkbox.setClickable(false);
                }
            }
        }
    }
}
