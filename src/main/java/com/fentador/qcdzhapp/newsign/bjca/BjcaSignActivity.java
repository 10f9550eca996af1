/*
 * Runs a document-signing flow against a remote server and the BJCA signing SDK, and reports the
 * outcome to the launching screen as the activity result. Starting from the launch extras, it
 * fetches the PDF version, checks real-name authentication, looks up a local certificate and
 * checks it against the device. It then fetches a document id, signs it through SignetCoreApi and
 * records the signature on the server. Each step starts the next from its success callback, so the
 * order is fixed. A failed check offers a prompt that cancels or opens the certification screen,
 * whose result comes back through onActivityResult; each path ends in finish() with RESULT_OK,
 * RESULT_CANCELED or -2 plus a "msg" extra.
 */
package com.fentador.qcdzhapp.newsign.bjca;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.enums.IdCardType;

import com.github.barteksc.pdfviewer.PDFView;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.PdfInfoBean;
import com.fentador.qcdzhapp.bjca.BjcaConatnt;
import com.fentador.qcdzhapp.bjca.BjcaUtil;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.NewCommonUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

public class BjcaSignActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; each value equals the
     * intent extra name that initView reads for the same field.
     */
    private static final String STATE_SERVER = "server";
    private static final String STATE_AREA = "areaCode";
    private static final String STATE_ID = "sendMsgId";
    private static final String STATE_NAME = "name";
    private static final String STATE_CERNO = "cerNo";
    private static final String STATE_CERTYPE = "cerType";
    private static final String STATE_PHONE = "phone";
    private static final String STATE_RANDOM = "randomCode";
    private static final String STATE_ENCRYPTED_PHONE = "encryptedPhone";
    private static final String STATE_ENCRTRAN_FLAG = "encrTranFlag";
    private static final String STATE_ENCRYPTED_CERNO = "encryptedCerNo";
    private String server;
    private String sendMsgId;
    String name;
    String cerNo;
    String cerType;
    String phone;
    String areaCode;
    String randomCode;
    String encryptedPhone;
    String encrTranFlag;
    String encryptedCerNo;
    /**
     * Certificate id set by the local lookup, the certificate application or the recovery flow;
     * compareDevice, the SignDataCallBack and saveBjcaSignDate all take it, so it must be set
     * before sign() leads to submitSignId.
     */
    String msspId;
    private PDFView pdfView;
    private ImageView ivBack;
    private String pdfUrl;
    private Button btnSign;
    /**
     * The single loading dialog closeDialog acts on; initData, sign and the certificate
     * application each assign a new one, so closeDialog only cancels the most recently created.
     */
    private LoadingDialog dialog;
    private String path;
    /**
     * Filled from the PDF info before any auth check and sent with saveBjcaSignDate; it is not
     * kept in the state bundle, so a recreated screen refetches it through initData.
     */
    private String pdfVersion;
    /**
     * Context used inside the anonymous callbacks for NotifyDialog and for starting certification;
     * set in initView and again in onResume.
     */
    BjcaSignActivity content;
    /**
     * Request code for the certification screen; onActivityResult reacts to no other request code.
     */
    private static final int AUTH_CODE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In non-debug builds FLAG_SECURE marks the window secure, so the system blocks
        // screenshots and display on non-secure outputs while the document is shown.
        if (!AppUtils.isApkInDebug()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_bjca);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        btnSign = findViewById(R.id.btn_sign);
        pdfView = findViewById(R.id.pdfView);
        // The sign button starts disabled and initData hides it; onClick reacts only to the back
        // icon, so signing is driven by the callback chain, not by this button.
        btnSign.setEnabled(false);
        tvTitle.setText(getString(R.string.zsgs_docment_sign_title));
        ivBack.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        content = this;

        Intent intent = getIntent();
        if (intent != null) {
            server = intent.getStringExtra("server");
            areaCode = intent.getStringExtra("areaCode");
            sendMsgId = intent.getStringExtra("sendMsgId");
            name = intent.getStringExtra("name");
            cerNo = intent.getStringExtra("cerNo");
            cerType = intent.getStringExtra("cerType");
            phone = intent.getStringExtra("phone");
            randomCode = intent.getStringExtra("randomCode");
            encryptedPhone = intent.getStringExtra("encryptedPhone");
            encrTranFlag = intent.getStringExtra("encrTranFlag");
            encryptedCerNo = intent.getStringExtra("encryptedCerNo");
            // A recreated screen starts the chain once, from onRestoreInstanceState.
            if (savedInstanceState == null) {
                initData();
            }
        }
    }

    //加载pdf信息
    private void initData() {
        btnSign.setVisibility(View.GONE);
        // This dialog stays up through getPdfVersion and authStatus and is closed by checkAuth's
        // callbacks.
        dialog = new LoadingDialog(this, "加载中");
        dialog.show();
        NewCommonUtil.getInstance().getPdfVersion(server, sendMsgId, randomCode, new MessageCallback<PdfInfoBean, String>() {
            @Override
            public void success(PdfInfoBean data) {
                // Concatenation with "" turns the version into a string for the later
                // saveBjcaSignDate call.
                pdfVersion = data.getVersion() + "";
                checkAuth();
            }

            @Override
            public void fail(String data) {
                // A PDF info failure ends the screen with result -2 and the server message, before
                // any auth prompt.
                closeDialog();
                setFailResult(data);
            }
        });
    }

    //查询用户实名认证状态
    private void checkAuth() {
        NewCommonUtil.getInstance().authStatus(server, name, cerNo, encryptedCerNo, encrTranFlag, new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                // Closes the dialog opened in initData; queryBjca shows no dialog of its own.
                closeDialog();
                queryBjca();
            }
            @Override
            public void fail(String data) {
                closeDialog();
                // The prompt is built on the main thread whichever thread delivers the callback.
                runOnUiThread(() -> {
                    closeDialog();
                    NotifyDialog dialog = new NotifyDialog(content, true, "认证到期，需重新认证申请证书");
                    dialog.show();
                    dialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void cancel() {
                            setCancelResult();
                        }

                        @Override
                        public void affirm() {
                            // Opens certification with AUTH_CODE; its result arrives in
                            // onActivityResult, where code 199 applies for a new certificate and
                            // then signs.
                            CommonUtil.getInstance().startToRealCertifyCheck(content,cerNo,name,phone,areaCode,cerType,AUTH_CODE,"cert",randomCode,encryptedPhone,encrTranFlag,encryptedCerNo);
                        }
                    });
                });
            }
        });
    }

    //查找北京CA本地证书是否存在
    final void queryBjca() {
        BjcaUtil.Companion.getUtil().queryBjca(this, name, new MessageCallback<String, String>() {
            @Override
            public void success(String id) {
                runOnUiThread(() -> {
                    // msspId must be set before compareDevice, which passes it to compareDeviceId.
                    msspId = id;
                    compareDevice();
                });
            }

            @Override
            public void fail(String data) {
                runOnUiThread(() -> {
                    closeDialog();
                    NotifyDialog dialog = new NotifyDialog(content, true, "本地未查询到有效证书，需申请证书");
                    dialog.show();
                    dialog.setLister(new NotifyDialog.OnLister() {
                        @Override
                        public void cancel() {
                            setCancelResult();
                        }

                        @Override
                        public void affirm() {
                            CommonUtil.getInstance().startToRealCertifyCheck(content,cerNo,name,phone,areaCode,cerType,AUTH_CODE,"cert",randomCode,encryptedPhone,encrTranFlag,encryptedCerNo);
                        }
                    });
                });
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (ivBack.getId() == v.getId()) {
            setCancelResult();
        }
    }

    //对比本地证书是否有效
    final void compareDevice() {
        // Success goes straight to sign(); failure offers the same cancel or recertify prompt as
        // the earlier checks, built directly in the callback rather than through runOnUiThread.
        BjcaUtil.Companion.getUtil().compareDeviceId(server, this, msspId, "", new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                closeDialog();
                sign();
            }

            @Override
            public void fail(String data) {
                closeDialog();
                NotifyDialog dialog = new NotifyDialog(content, true, "本地证书已经失效，请重新申请证书");
                dialog.show();
                dialog.setLister(new NotifyDialog.OnLister() {
                    @Override
                    public void cancel() {
                        setCancelResult();
                    }

                    @Override
                    public void affirm() {
                        CommonUtil.getInstance().startToRealCertifyCheck(content,cerNo,name,phone,areaCode,cerType,AUTH_CODE,"cert",randomCode,encryptedPhone,encrTranFlag,encryptedCerNo);
                    }
                });
            }
        });

    }

    private void sign() {
        // Shown for the whole getSignData request; the earlier dialog has already been closed by
        // checkAuth or compareDevice.
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        LogUtil.e("北京Ca签名----sendMsgId:" + sendMsgId + "     randomCode:" + randomCode);

        // On success the server returns the document id that the SDK signs in submitSignId.
        BjcaSignUtil.getUtil().getSignData(server, sendMsgId, randomCode, new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                // The request dialog is closed before the document id is handed to the SDK.
                closeDialog();
                LogUtil.e("签名编号docId:" + data);
                submitSignId(data);

            }

            @Override
            public void fail(String data) {
                signFail(data);
            }
        });
    }

    private void submitSignId(String docuId) {
        // useCoreFunc runs the SDK signing for this certificate id and document id, then reports
        // through onSignDataResult.
        SignetCoreApi.useCoreFunc(new SignDataCallBack(BjcaSignActivity.this, msspId, docuId) {
            @Override
            public void onSignDataResult(SignDataResult result) {
                // A null result is treated as a failure with a fixed message instead of being
                // read.
                if (result == null) {
                    signFail("北京CA证书签名返回为空");
                    return;
                }
                // equals is called on the success constant, so a null errCode falls to the else
                // branch; any code other than success ends the screen with the SDK's error
                // message.
                if (BjcaConatnt.INSTANCE.getSUCCESS_CODE().equals(result.getErrCode())) {
                    // The signature only counts once the server stores it: RESULT_OK is set only
                    // from this save's success, and a failed save ends in signFail.
                    BjcaSignUtil.getUtil().saveBjcaSignDate(server, sendMsgId, randomCode, docuId, msspId, pdfVersion, new MessageCallback<String, String>() {
                        @Override
                        public void success(String data) {
                            setSuccessResult();
                        }

                        @Override
                        public void fail(String data) {
                            signFail(data);
                        }
                    });

                } else {
                    signFail(result.getErrMsg());
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes are ignored.
        switch (requestCode) {
            case AUTH_CODE: {
                switch (resultCode) {
                    // 197 ends the flow as a cancelled certification, but through signFail, so the
                    // caller gets -2, not RESULT_CANCELED.
                    case 197:
                        signFail("认证取消");
                        break;
                    // 198 forwards the certification screen's "msg" extra, or a default text when
                    // the intent or extra is missing.
                    case 198: {
                        String msg = null;
                        if (intent != null) {
                            msg = intent.getStringExtra("msg");
                        }
                        if (msg == null) {
                            msg = "认证失败";
                        }
                        signFail(msg);
                    }
                    break;
                    // 199 is the only code that continues the flow: it applies for a certificate
                    // and then signs.
                    case 199: {
                        String number = null;
                        if (intent != null) {
                            number = intent.getStringExtra("phone");
                        }
                        // The returned phone replaces the launch phone only when isPhone accepts
                        // it; otherwise the number from the intent is used for the application.
                        if (BaseUtil.getInstance().isPhone(number)) {
                            this.phone = number;
                        }
                        //申请北京CA证书
                        dialog = new LoadingDialog(this, "证书申请中");
                        dialog.show();
                        // On success the new certificate id goes straight to sign(), skipping
                        // queryBjca and compareDevice.
                        BjcaUtil.Companion.getUtil().applyBjcaCert(server, this, name, cerNo, phone, "", new MessageCallback<String, String>() {
                            @Override
                            public void success(String data) {
                                closeDialog();
                                msspId = data;
                                sign();
                            }

                            @Override
                            public void fail(String data) {
                                // A failure message containing "找回" switches to the recovery
                                // prompt instead of failing; any other message ends the screen.
                                if (data.contains("找回")) {
                                    closeDialog();
                                    findbackAccount();
                                } else {
                                    signFail(data);
                                }
                            }
                        });
                    }
                    break;
                    // Any other code, including RESULT_OK (-1) and RESULT_CANCELED (0) from the
                    // certification screen, ends with a generic failure.
                    default: {
                        signFail("认证失败，未知异常");
                    }
                    break;
                }
            }
            break;
        }
    }

    //找回北京CA证书
    private void findbackAccount() {
        // Asks whether to recover the existing certificate; declining ends the screen through
        // signFail, not setCancelResult.
        NotifyDialog dialog = new NotifyDialog(this, true, getString(R.string.zsgs_bjca_find));
        dialog.show();
        dialog.setLister(new NotifyDialog.OnLister() {
            @Override
            public void cancel() {
                signFail("证书申请取消");
            }

            @Override
            public void affirm() {
                // A recovered certificate id is used the same way as a newly applied one: it is
                // stored in msspId and signing starts at once.
                BjcaUtil.Companion.getUtil().findbackBjca(content, server, name, cerNo, IdCardType.SF, phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String data) {
                        msspId = data;
                        sign();
                    }

                    @Override
                    public void fail(String data) {
                        signFail(data);
                    }
                });
            }
        });
    }


    /**
     * Failure result: code -2 with the message under "msg", the same shape setFailResult produces.
     */
    private void signFail(String msg) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(-2, intent);
        finish();
    }

    /**
     * Success is reported with RESULT_OK and no extras.
     */
    private void setSuccessResult() {
        closeDialog();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Used for every prompt's cancel button and for the back icon.
     */
    final void setCancelResult() {
        closeDialog();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setFailResult(String msg) {
        closeDialog();
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(-2, intent);
        finish();
    }

    /**
     * Tolerates a null or already hidden dialog, so paths that call it several times in a row do
     * no harm.
     */
    final void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only when a saved bundle exists, after onCreate skipped initData, and restarts the
        // whole chain from initData. encryptedCerNo is not in the bundle, so it keeps the value
        // initView read from the intent.
        server = savedInstanceState.getString(STATE_SERVER);
        sendMsgId = savedInstanceState.getString(STATE_ID);
        name = savedInstanceState.getString(STATE_NAME);
        cerNo = savedInstanceState.getString(STATE_CERNO);
        cerType = savedInstanceState.getString(STATE_CERTYPE);
        phone = savedInstanceState.getString(STATE_PHONE);
        areaCode = savedInstanceState.getString(STATE_AREA);
        randomCode = savedInstanceState.getString(STATE_RANDOM);
        encryptedPhone = savedInstanceState.getString(STATE_ENCRYPTED_PHONE);
        encrTranFlag = savedInstanceState.getString(STATE_ENCRTRAN_FLAG);
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // msspId and pdfVersion are not saved; the restarted chain recomputes them.
        outState.putString(STATE_SERVER, server);
        outState.putString(STATE_ID, sendMsgId);
        outState.putString(STATE_NAME, name);
        outState.putString(STATE_CERNO, cerNo);
        outState.putString(STATE_CERTYPE, cerType);
        outState.putString(STATE_PHONE, phone);
        outState.putString(STATE_AREA, areaCode);
        outState.putString(STATE_RANDOM, randomCode);
        outState.putString(STATE_ENCRYPTED_PHONE, encryptedPhone);
        outState.putString(STATE_ENCRTRAN_FLAG, encrTranFlag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the context the pending callbacks use each time the screen returns to the
        // foreground.
        content = this;
    }
}
