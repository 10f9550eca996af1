/*
 * Collects and confirms a person's name, ID card number and, for some card sides, the card's
 * validity dates, then reports them through the static ocrCallback. onCreate binds the views with
 * findViews before init reads the launching extras, prefills the form, sets which fields can be
 * edited and attaches the listeners. The form is filled either from the OCRParams in the extras or
 * from a camera OCR run whose results arrive through a Handler. A tap on next, or an automatic
 * submit when the prefilled data is complete and showPersonInfo is false, goes through
 * validateAndSubmit, then submitResult, then normalizeEndDate before ocrCallback.onResult is
 * called.
 */
package cn.org.bjca.identifycore.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.identifycore.R;
import cn.org.bjca.identifycore.config.ModelConfig;
import cn.org.bjca.identifycore.util.DialogHelper;
import cn.org.bjca.identifycore.util.JsonHelper;
import cn.org.bjca.identifycore.util.Validator;
import cn.org.bjca.identifycore.callback.OcrCallBack2;
import cn.org.bjca.identifycore.enums.CtidIDCardSide;
import cn.org.bjca.identifycore.enums.CtidPrivacyType;
import cn.org.bjca.identifycore.params.OCRParams;
import cn.org.bjca.mobile.android.cframework.api.BJCAMobileACFApi;

import java.util.HashMap;

public class IDCardInformationActivity extends Activity {

    /**
     * View references, all assigned in findViews; any code that uses them must run after it.
     */
    private LinearLayout hintLayout;
    private LinearLayout startDateLayout;
    private LinearLayout endDateLayout;
    private LinearLayout privacyLayout;
    private TextView nextButton;
    private TextView backButton;
    private TextView cameraButton;
    private TextView logoInfo1View;
    private TextView logoInfo2View;
    private TextView errorInfoView;
    private EditText nameEdit;
    private EditText idCardEdit;
    private TextView startYear;
    private TextView startMonth;
    private TextView startDay;
    private TextView endYear;
    private TextView endMonth;
    private TextView endDay;
    private CheckBox endDateCheckBox;
    private CheckBox privacyCheckBox;
    private TextView readNoteView;
    private View cameraView;

    //数据缓存
    private String name = "";
    /**
     * Values read from the form by validateAndSubmit and used by submitResult; both dates are
     * reset to empty on every validation pass.
     */
    private String idCardNumber = "";
    private String startDate = "";
    private String endDate = "";

    /**
     * Hex colours for Color.parseColor: grey for a disabled end date, dark for an editable one,
     * blue for the policy titles in the agreement line.
     */
    private String grayColor = "#A2A2A2";
    private String darkColor = "#4A4A4A";
    private String blueColor = "#0073C8";
    private CtidIDCardSide sideType;

    /**
     * Called without a null check on every success and error path, so callers must assign it
     * before this screen can submit or run OCR.
     */
    public static OcrCallBack2 ocrCallback;
    public static IDCardInformationActivity instance;
    private String modeFlag = "1";
    /**
     * The two agreement lines are highlighted by fixed character offsets in init, so editing their
     * wording means changing those offsets too.
     */
    private String agreementText = "已阅读并同意《个人信息保护政策》";
    /**
     * Consent texts chosen in the privacy click handler: the Bio texts add face images, and the
     * texts without validity period serve models in ModelConfig.noValidityModels.
     */
    private String privacyTextCommon = "请您仔细阅读《个人信息保护政策》，您点击同意即表示您已充分理解并同意上述协议的全部内容，同意示例公司收集您的姓名、证件号码用于身份核验。";
    private String privacyTextPlain = "请您仔细阅读《个人信息保护政策》，您点击同意即表示您已充分理解并同意上述协议的全部内容，同意示例公司收集您的姓名、证件号码、证件有效期用于身份核验。";
    private String bioAgreementText = "已阅读并同意《个人信息保护政策》与《个人生物识别信息保护声明》";
    private String privacyTextBioFace = "请您仔细阅读《个人信息保护政策》与《个人生物识别信息保护声明》，您点击同意即表示您已充分理解并同意上述协议的全部内容，同意示例公司收集您的姓名、证件号码、脸部图像用于身份核验。";
    private String privacyTextBioFull = "请您仔细阅读《个人信息保护政策》与《个人生物识别信息保护声明》，您点击同意即表示您已充分理解并同意上述协议的全部内容，同意示例公司收集您的姓名、证件号码、证件有效期、脸部图像用于身份核验。";

    /**
     * Passed to apiOcr and also read back in the result Handler to decide whether the validity
     * period is parsed.
     */
    private int ocrType;
    /**
     * When false, complete prefilled data is submitted at once and the screen closes after a
     * successful submit; when true, it stays open for the user to confirm.
     */
    private boolean showPersonInfo;
    /**
     * One result object per screen, filled and reused by every submitResult call, so fields set by
     * an earlier submit stay on it.
     */
    private OCRParams ocrParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ocrParams = new OCRParams();
        setContentView(R.layout.ocr_info);
        // findViews must run before init, because init writes to and adds listeners on the views
        // it finds.
        findViews();
        init();
    }


    private void init() {
        // Without extras there is nothing to show, so the screen closes at once.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            this.finish();
            return;
        }
        sideType = (CtidIDCardSide) bundle.getSerializable("IDCardSide");
        showPersonInfo = bundle.getBoolean("showPersonInfo");
        // Only the bundle is checked for null; the extras must carry "mOCRParams", since its
        // getters are called straight away.
        OCRParams mOCRParams = (OCRParams) bundle.getSerializable("mOCRParams");
        String userName = mOCRParams.getUserName();
        String userIDCardNumber = mOCRParams.getUserIDCardNumber();
        String sDate = mOCRParams.getStartDate();
        String eDate = mOCRParams.getEndDate();

        nameEdit.setText(userName);
        idCardEdit.setText(userIDCardNumber);

        // The offsets cover the bracketed titles: in agreementText, 《 is at index 6 and 》 at 15,
        // so 6 to 16 spans 《个人信息保护政策》; in bioAgreementText, 17 to 31 spans the second title,
        // 《个人生物识别信息保护声明》.
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(blueColor));
        SpannableString sp;

        if (ModelConfig.bioModels.contains(mOCRParams.getCtidModelEnum())) {
            sp = new SpannableString(bioAgreementText);
            sp.setSpan(fcs, 6, 16, 0);
            ForegroundColorSpan fcsbio = new ForegroundColorSpan(Color.parseColor(blueColor));
            sp.setSpan(fcsbio, 17, 31, 0);
        } else {
            sp = new SpannableString(agreementText);
            sp.setSpan(fcs, 6, 16, 0);
        }

        readNoteView.setText(sp);

        // Prefilled dates are expected as yyyyMMdd, for example "20150301" splits into "2015",
        // "03" and "01"; a shorter non-empty string would throw on substring.
        if ((CtidIDCardSide.BOTH_SIDE.equals(sideType) || CtidIDCardSide.FLAG_SIDE.equals(sideType)) && !TextUtils.isEmpty(sDate)) {
            startYear.setText(sDate.substring(0, 4));
            startMonth.setText(sDate.substring(4, 6));
            startDay.setText(sDate.substring(6, 8));
        }
        if ((CtidIDCardSide.BOTH_SIDE.equals(sideType) || CtidIDCardSide.FLAG_SIDE.equals(sideType)) && !TextUtils.isEmpty(eDate)) {
            // An end date containing either character of "长期" means long-term: the fields stay
            // empty, the box is ticked and it is locked so it can't be unticked.
            if (eDate.contains("长") || eDate.contains("期")) {
                endYear.setText("");
                endMonth.setText("");
                endDay.setText("");
                endDateCheckBox.setChecked(true);
                endDateCheckBox.setEnabled(false);
            } else {
                endYear.setText(eDate.substring(0, 4));
                endMonth.setText(eDate.substring(4, 6));
                endDay.setText(eDate.substring(6, 8));
            }

        }

        // With name and number both prefilled for the info side, the data is either submitted at
        // once (showPersonInfo false) or shown read-only for confirmation, and the camera button
        // is hidden.
        if (CtidIDCardSide.INFO_SIDE.equals(sideType) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userIDCardNumber)) {

            if (!showPersonInfo) {
                // The automatic submit runs before any listener is attached and skips the consent
                // check; on success submitResult calls finish.
                validateAndSubmit(false);
            }
            nameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
            // 设置头部标题和提示语
            logoInfo1View.setText("确认身份信息");
            logoInfo2View.setText("请确认身份信息无误");
            // 隐藏拍照按钮
            cameraButton.setVisibility(View.GONE);
        }

        // For card sides that carry dates, the form only locks and auto-submits when all four
        // values are prefilled; if one is missing, every field stays editable.
        if ((CtidIDCardSide.BOTH_SIDE.equals(sideType) || CtidIDCardSide.FLAG_SIDE.equals(sideType))
                && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userIDCardNumber)
                && !TextUtils.isEmpty(sDate) && !TextUtils.isEmpty(eDate)) {
            if (!showPersonInfo) {
                validateAndSubmit(false);
            }
            nameEdit.setEnabled(false);
            idCardEdit.setEnabled(false);
            startYear.setEnabled(false);
            startMonth.setEnabled(false);
            startDay.setEnabled(false);
            endYear.setEnabled(false);
            endMonth.setEnabled(false);
            endDay.setEnabled(false);
            endDateCheckBox.setEnabled(false);
            // 设置头部标题和提示语
            logoInfo1View.setText("确认身份信息");
            logoInfo2View.setText("请确认身份信息无误");
            // 隐藏拍照按钮
            cameraButton.setVisibility(View.GONE);
        }

        errorInfoView.setVisibility(View.GONE);

        // The info side collects no dates, so the date rows and the camera area are hidden.
        if (sideType.equals(CtidIDCardSide.INFO_SIDE)) {
            startDateLayout.setVisibility(View.GONE);
            endDateLayout.setVisibility(View.GONE);
            cameraView.setVisibility(View.GONE);
        }

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1：只识别人像面，0：识别双面
                if (CtidIDCardSide.INFO_SIDE.equals(sideType))
                    ocrType = 1;
                else
                    ocrType = 0;

                try {
                    // If the framework's init reports the OCR component in its error list, or any
                    // exception is thrown below, the caller gets the error code and "未找到OCR组件包"
                    // through ocrCallback, and no toast is shown.
                    if (BJCAMobileACFApi.apiInit(IDCardInformationActivity.this).getErrorResLists()
                            .contains("SignetOcrApi")) {
                        OCRParams ocrParams = new OCRParams();
                        ocrParams.setErrCode("0x0013");
                        ocrParams.setErrMsg("未找到OCR组件包");
                        ocrCallback.onResult(ocrParams);
                    } else {
                        BJCAMobileACFApi.apiOcr(IDCardInformationActivity.this, ocrType, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // The JSON parse runs before the switch, so it is done for every
                                // message code, not only for success.
                                OCRParams ocrResult = JsonHelper.fromJson(msg.obj.toString(), OCRParams.class);

                                switch (msg.what) {
                                    case 0:
                                        if ("0x00000000".equals(ocrResult.getErrCode())) {
                                            if (msg.obj.toString() == null) {
                                                return;
                                            }

                                            // Only a double-sided scan gives a validity period,
                                            // e.g. "2015.03.01-2035.03.01" becomes
                                            // "2015030120350301" after removing dots and dashes:
                                            // the start date is chars 0 to 8 and the end date
                                            // chars 8 to 16.
                                            if (ocrType == 0) {
                                                String period = ocrResult.getUserIdCardPeriod();
                                                period = period.replace(".", "").replace("-", "");
                                                // A period with no long-term marker that is shorter
                                                // than 16 characters is padded to 16 by
                                                // Validator.padToLength, so the substrings below
                                                // have enough characters.
                                                if (!period.contains("长") && !period.contains("期") && period.length() < 16) {
                                                    period = Validator.padToLength(period, 16);
                                                }
                                                // For "2015.03.01-长期" the marker is removed, leaving
                                                // "20150301" to pad, and setLongTerm clears and
                                                // locks the end-date fields instead of filling them.
                                                if (period.contains("长") || period.contains("期")) {
                                                    period = period.replace("长", "").replace("期", "");
                                                    period = Validator.padToLength(period, 16);
                                                    setLongTerm(true);
                                                } else {
                                                    endYear.setText(period.substring(8, 12));
                                                    endMonth.setText(period.substring(12, 14));
                                                    endDay.setText(period.substring(14, 16));
                                                }

                                                startYear.setText(period.substring(0, 4));
                                                startMonth.setText(period.substring(4, 6));
                                                startDay.setText(period.substring(6, 8));
                                            }
                                            // Recognised name and number overwrite the fields for
                                            // both scan types, but nothing is submitted; the user
                                            // still has to tap next.
                                            nameEdit.setText(ocrResult.getUserName());
                                            idCardEdit.setText(ocrResult.getUserIDCardNumber());

                                        } else {
                                            // An OCR failure is passed on to the caller with only
                                            // the error code and message copied, and the screen
                                            // stays open.
                                            OCRParams errorParams = new OCRParams();
                                            errorParams.setErrCode(ocrResult.getErrCode());
                                            errorParams.setErrMsg(ocrResult.getErrMsg());
                                            ocrCallback.onResult(errorParams);
                                        }
                                        break;
                                    // Code -3 carries a HashMap whose "ERR_MSG" entry is shown;
                                    // any other non-zero code shows the message object's text.
                                    case -3:
                                        showToast(((HashMap) msg.obj).get("ERR_MSG").toString());
                                        break;
                                    default:
                                        showToast(msg.obj.toString());
                                        break;
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    OCRParams ocrParams = new OCRParams();
                    ocrParams.setErrCode("0x0013");
                    ocrParams.setErrMsg("未找到OCR组件包");
                    ocrCallback.onResult(ocrParams);
                    e.printStackTrace();
                }
            }
        });

        // The ID number is only checked when the field loses focus: an invalid value swaps the
        // hint for the error line, and focusing the field again brings the hint back.
        idCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String idcardstr = idCardEdit.getText().toString();
                    if (!Validator.isValidIdCardNumber(idcardstr)) {
                        hintLayout.setVisibility(View.GONE);
                        errorInfoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorInfoView.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDCardInformationActivity.this.finish();
            }
        });

        // 下一步点击事件
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit(true);
            }
        });

        // setLongTerm calls setChecked with the state that was just set, which does not notify
        // this listener again, so there is no loop.
        endDateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLongTerm(isChecked);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unticking needs no confirmation, but ticking only happens through the dialog's
                // agree button, so consent always passes through the shown policy text.
                if (privacyCheckBox.isChecked())
                    privacyCheckBox.setChecked(false);
                else {
                    // Two model sets choose among the four texts: a bio model adds face images,
                    // and a model in noValidityModels leaves the validity period out of the listed
                    // data.
                    String privacyText;
                    if (ModelConfig.bioModels.contains(mOCRParams.getCtidModelEnum())) {
                        if (ModelConfig.noValidityModels.contains(mOCRParams.getCtidModelEnum())) {
                            privacyText = privacyTextBioFace;
                        } else {
                            privacyText = privacyTextBioFull;
                        }
                    } else if (ModelConfig.noValidityModels.contains(mOCRParams.getCtidModelEnum())) {
                        privacyText = privacyTextCommon;
                    } else {
                        privacyText = privacyTextPlain;
                    }

                    DialogHelper.showPrivacyDialog(IDCardInformationActivity.this, privacyText, mOCRParams.getCtidModelEnum(), "同 意",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    DialogHelper.dismissDialog(IDCardInformationActivity.this);
                                    privacyCheckBox.setChecked(true);
                                }
                            }, CtidPrivacyType.AGREEMENT);

                }
            }

        });


    }

    // 验证数据有效性，并处理返回的数据
    private void validateAndSubmit(boolean shown) {
        // Values are trimmed here, so spaces around the name or number never reach the validators
        // or the callback.
        this.name = nameEdit.getText().toString().trim();
        this.idCardNumber = idCardEdit.getText().toString().trim();
        String sYear = startYear.getText().toString().trim();
        String sMonth = startMonth.getText().toString().trim();
        String sDay = startDay.getText().toString().trim();
        String eYear = endYear.getText().toString().trim();
        String eMonth = endMonth.getText().toString().trim();
        String eDay = endDay.getText().toString().trim();

        // 初始化采集结束日期和开始日期
        startDate = "";
        // Cleared before the consent check, so a refused submit leaves both dates empty.
        endDate = "";

        // Consent is only required when the form is shown to the user (a tap on next); prefilled
        // data submitted at once without showPersonInfo needs none.
        if (shown && !privacyCheckBox.isChecked()) {
            showToast("未同意协议");
            return;
        }

        // A date is only built when all three parts are present, e.g. "2015" + "03" + "01" gives
        // "20150301"; a missing part leaves it empty.
        if (!TextUtils.isEmpty(sYear) && !TextUtils.isEmpty(sMonth) && !TextUtils.isEmpty(sDay)) {
            startDate = sYear + sMonth + sDay;
        }
        if (!TextUtils.isEmpty(eYear) && !TextUtils.isEmpty(eMonth) && !TextUtils.isEmpty(eDay)) {
            endDate = eYear + eMonth + eDay;
        }

        // 只采集姓名和证件号码的情况的验证
        if (sideType.equals(CtidIDCardSide.INFO_SIDE)) {
            // Checks run in order (empty name, name format, empty number, number format), and only
            // the first failure is shown as a toast.
            if (!TextUtils.isEmpty(name) && Validator.isValidName(name) && !TextUtils.isEmpty(idCardNumber) && Validator.isValidIdCardNumber(idCardNumber)) {
                submitResult(true);
            } else if (TextUtils.isEmpty(name)) {
                showToast("请输入姓名");
            } else if (!Validator.isValidName(name)) {
                showToast("姓名不正确");
            } else if (TextUtils.isEmpty(idCardNumber)) {
                showToast("请输入证件号");
            } else {
                showToast("证件号不正确，支持数字、英文大写X");
            }
        }

        // 采集姓名、证件号码、证件有效期的验证
        if (sideType.equals(CtidIDCardSide.BOTH_SIDE) || sideType.equals(CtidIDCardSide.FLAG_SIDE)) {
            // A date-bearing side adds one more check after the same name and number checks: a
            // start date is needed, and an end date too unless the long-term box is ticked.
            if (TextUtils.isEmpty(name)) {
                showToast("请输入姓名");
            } else if (!Validator.isValidName(name)) {
                showToast("姓名不正确");
            } else if (TextUtils.isEmpty(idCardNumber)) {
                showToast("请输入证件号");
            } else if (!Validator.isValidIdCardNumber(idCardNumber)) {
                showToast("证件号不正确，支持数字、英文大写X");
            } else if (TextUtils.isEmpty(startDate) || (TextUtils.isEmpty(endDate) && !endDateCheckBox.isChecked())) {
                showToast("日期格式应为 yyyy年mm月dd日");
            } else if (TextUtils.isEmpty(name) || !Validator.isValidName(name)
                    || TextUtils.isEmpty(idCardNumber) || !Validator.isValidIdCardNumber(idCardNumber)
                    || (TextUtils.isEmpty(startDate) || (TextUtils.isEmpty(endDate) && !endDateCheckBox.isChecked()))) {
            } else {
                // Passing false tells submitResult to send the dates as well, not only name and
                // number.
                submitResult(false);
            }
        }
    }

    /**
     * 长期有效设置
     *
     * @param isLongTerm 是否长期有效
     */
    private void setLongTerm(boolean isLongTerm) {
        // Used both by the check box listener and by the OCR handler, so the box, the field states
        // and the text colour stay in step.
        endDateCheckBox.setChecked(isLongTerm);
        endYear.setEnabled(!isLongTerm);
        endMonth.setEnabled(!isLongTerm);
        endDay.setEnabled(!isLongTerm);

        // The fields are cleared only when switching to long-term; unticking keeps them empty
        // until the user types, so validation then asks for an end date.
        if (isLongTerm) {
            endYear.setTextColor(Color.parseColor(grayColor));
            endMonth.setTextColor(Color.parseColor(grayColor));
            endDay.setTextColor(Color.parseColor(grayColor));
            endYear.setText("");
            endMonth.setText("");
            endDay.setText("");
        } else {
            endYear.setTextColor(Color.parseColor(darkColor));
            endMonth.setTextColor(Color.parseColor(darkColor));
            endDay.setTextColor(Color.parseColor(darkColor));
        }
    }

    /**
     * 信息回显及点击回调方法
     *
     * @param isInformation 是否只采集姓名和证件号码
     */
    private void submitResult(boolean isInformation) {
        // The info path checks name and number again before filling the result, even though
        // validateAndSubmit has already checked them.
        if (isInformation) {
            if (!Validator.isValidName(name)) {
                showToast("姓名输入格式错误");
                return;
            }
            if (!Validator.isValidIdCardNumber(idCardNumber)) {
                showToast("身份证号码输入有误");
                return;
            }
            ocrParams.setErrCode("0x0000");
            ocrParams.setErrMsg("成功");
            ocrParams.setUserName(name);
            ocrParams.setUserIDCardNumber(idCardNumber);
        } else {
            // An empty end date only reaches here with the long-term box ticked, and is stored as
            // "长期", which normalizeEndDate then turns into "00000000".
            ocrParams.setUserName(name);
            ocrParams.setUserIDCardNumber(idCardNumber);
            ocrParams.setStartDate(startDate);
            if (!TextUtils.isEmpty(endDate)) {
                ocrParams.setEndDate(endDate);
            } else {
                ocrParams.setEndDate("长期");
            }
            ocrParams.setErrCode("0x0000");
            ocrParams.setErrMsg("成功");
        }
        // The same ocrParams object goes to the caller on every submit, with whatever fields
        // earlier submits set still on it.
        ocrCallback.onResult(normalizeEndDate(ocrParams));

        // With showPersonInfo true the screen stays open after reporting, so next can be tapped
        // again and report again.
        if (!showPersonInfo) {
            finish();
        }
    }

    // 长期有效的结束日期统一转换为 00000000
    private OCRParams normalizeEndDate(OCRParams params) {
        // Only the exact text "长期" is replaced; any other end date, including a real yyyyMMdd
        // value, is returned as it was.
        if ("长期".equals(params.getEndDate())) {
            params.setEndDate("00000000");
        }
        return params;
    }

    private void findViews() {
        // The layout ocr_info must contain each of these ids, or the matching field stays null and
        // init fails when it uses it.
        this.errorInfoView = findViewById(R.id.error_info);
        this.hintLayout = findViewById(R.id.bjca_hint_info);
        this.nextButton = findViewById(R.id.bjca_head_next);
        this.backButton = findViewById(R.id.bjca_head_back);
        this.logoInfo1View = findViewById(R.id.logoinfo1);
        this.logoInfo2View = findViewById(R.id.logoinfo2);
        this.startDateLayout = findViewById(R.id.bjca_ocr_startDate);
        this.endDateLayout = findViewById(R.id.bjca_ocr_endDate);
        this.cameraButton = findViewById(R.id.bjca_ocr_cameraRecognition);
        this.cameraView = findViewById(R.id.bjca_ocr_view);
        this.nameEdit = findViewById(R.id.bjca_ocr_name);
        this.idCardEdit = findViewById(R.id.bjca_ocr_idcard);
        this.startYear = findViewById(R.id.bjca_ocr_from_year);
        this.startMonth = findViewById(R.id.bjca_ocr_from_month);
        this.startDay = findViewById(R.id.bjca_ocr_from_day);
        this.endYear = findViewById(R.id.bjca_ocr_end_year);
        this.endMonth = findViewById(R.id.bjca_ocr_end_month);
        this.endDay = findViewById(R.id.bjca_ocr_end_day);
        this.endDateCheckBox = findViewById(R.id.timecheckBox);
        this.privacyCheckBox = findViewById(R.id.privacy_check);
        this.readNoteView = findViewById(R.id.read_note);
        this.privacyLayout = findViewById(R.id.ll_privacy);

    }

    /**
     * Short toasts carry every validation and OCR message shown on this screen.
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
