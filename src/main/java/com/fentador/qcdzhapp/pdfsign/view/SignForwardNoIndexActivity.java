/*
 * Takes one signer through signing a downloaded PDF. Once phone and storage permissions are
 * granted, it downloads the file and shows it in an SPReaderViews. It then loads the area
 * configuration and the signer details and places a 签名 button over the document. A tap resolves
 * the sign way: "1" or "3" takes the certificate path and "4" the handwritten path. Real-name,
 * SMS, liveness or video checks run as shared preferences require, and then the flow either hands
 * off to HandSignActivity or has the certificate SDK sign a digest taken from the document, writes
 * the signature in and uploads the file. The steps are chained through presenter callbacks,
 * Handler messages, activity results and two SDK resultCallback overloads, and hand data on
 * through fields such as signModel, signId, picName, dateString and fieldName, so each step relies
 * on earlier ones having filled them.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.hnxaca.hnxacasdk.ClientSDKBase;
import com.hnxaca.hnxacasdk.ClientSDKFactory;
import com.hnxaca.hnxacasdk.enums.SoftKeySuppliers;
import com.hnxaca.hnxacasdk.interfaces.ClientCertOperateCallback;
import com.hnxaca.hnxacasdk.interfaces.ClientCertSignCallback;
import com.sydanor.pdf.SPReaderViews;
import com.sydanor.pdf.core.SPBoxEnum;
import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.viewer.SPView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.Constant;
import com.fentador.qcdzhapp.bean.SignCoodr;
import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.callback.CancelCallback;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.HandSignActivity;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.old.SignUtils;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.fentador.qcdzhapp.sign.util.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SignUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SignView for SignPresent, OnClickListener for the added sign button, and both SDK
 * callbacks. The certificate read answers in the five-argument resultCallback and the signature in
 * the seven-argument one.
 */
public class SignForwardNoIndexActivity extends AppCompatActivity implements SignView, View.OnClickListener, ClientCertOperateCallback, ClientCertSignCallback {
    /**
     * Opened from the downloaded file path in showPdf; read for page bounds when a signature is
     * placed by coordinates.
     */
    private SPDocument mDoc;
    /**
     * Rendering view added to rootView; it also computes the document digest and writes the
     * signature value into the signature field.
     */
    private SPReaderViews mReaderView;
    private SPView mView;
    @BindView(R.id.rootView)
    FrameLayout rootView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view)
    View view;
    //pdf页码
    private int pageIndex;
    //pdf编码
    private String pdfCode;
    //pdf类型
    private String pdfFlag;
    //pdf下载地址和本地加载路径
    private String pdfUrl, path;
    //业务id,证件号
    private String busiId, cerNo;
    //待签名的位置信息
    private String x0, x1, y0, y1;
    //轮询次数
    private int count = 0;
    //最大次数
    private int maxCount = 10;
    /**
     * Reassigned by each loading step; closeDialog acts on whichever instance the field holds at
     * that moment.
     */
    private LoadingDialog dialog;
    /**
     * Created only in the permission-granted callback, so every method that calls present assumes
     * permissions were granted first.
     */
    private SignPresent present;
    /**
     * Created by getXInAnSDK before each certificate read and released in onDestroy; the SDK
     * reports back through this activity's resultCallback methods.
     */
    private ClientSDKBase sdkInstance;
    //handler
    private Handler mHandler;
    //签名按钮
    private Button signButton;
    //电子签名标识
    private boolean signFlag = false;
    /**
     * Read from shared preferences in getRealSignInfo; together with useNewXinAn it sends
     * downLoadPdfImpl to HandWriteActivity for the signature image.
     */
    private boolean handWrite = false;
    //是否按关键字定位签名位置（一对多）
    private boolean oneToMorePlace = false;
    /**
     * Read from shared preferences at the start of getSignInfo(); see handWrite for its use.
     */
    private boolean useNewXinAn = false;
    /**
     * Polled by queryBaseBJCA, whose poll succeeds as soon as this is non-null.
     */
    HashMap<String, String> userList;
    private String msspId = null;
    //签名摘要
    private String data = null;
    //签名信息(签名方式，证件号,姓名，电话，图片名称,业务类型)
    private String areaCode, signModel, signId, baseName, name, phone, picName, busiType, signType, tag;
    //签名信息跳转意图
    private Intent signIntent;
    //当前时间戳，pdf域名称
    private String dateString, fieldName;
    //手写请求码
    private static final int HAND_REQUEST_CODE = 888;
    //手写签名方式
    private static final String HAND_SIGN = "4";
    //请求码，签名方式(信安，北京ca)
    private static final int SIGN_HAND_REQUEST_CODE = 899;
    /**
     * Model codes as returned by getSignModel: "1" and XACA_SIGN both take the certificate path
     * and HAND_SIGN the handwritten one. BJCA_SIGN only maps to a placement type in getSignCoord.
     */
    private static final String XACA_SIGN = "3",BJCA_SIGN = "8";
    //证书申请标识
    private boolean applyFlag;
    private int aliveCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_sign);
        ButterKnife.bind(this);
        // initView must run before initData, because the download that starts once permissions are
        // granted reads the intent values initView stores.
        initView();
        initData();
        // Starts false so the first signCA call runs the configured pre-sign checks; it is set
        // only after a fresh certificate application.
        applyFlag=false;
    }

    /**
     * 获取参数、初始化布局
     */
    protected void initView() {
        areaCode = getIntent().getStringExtra("areaCode");
        cerNo = getIntent().getStringExtra("cerNo");
        busiId = getIntent().getStringExtra("busiId");
        busiType = getIntent().getStringExtra("busiType");
        tag = getIntent().getStringExtra("tag");
        pdfFlag = getIntent().getStringExtra("pdfFlag");
        // A missing, empty or literal "null" pdfFlag becomes "sqs", which submitPdf later leaves
        // out of the upload parameters.
        if (pdfFlag == null || TextUtils.isEmpty(pdfFlag) || "null".equals(pdfFlag))
            pdfFlag = "sqs";
        pdfCode = getIntent().getStringExtra("pdfCode");
        tvTitle.setText("PDF签名");
        view.setVisibility(View.GONE);
    }

    /**
     * 申请必要权限
     */
    protected void initData() {
        // The permission request answers asynchronously. Only a grant creates the presenter and
        // starts the download; a denial leaves the activity open with just a toast.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        present = new SignPresent(SignForwardNoIndexActivity.this);
                        downLoadPdf();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.getInstance().showMsg("申请必要权限被拒，无法进行下一步操作");
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private void downLoadPdf() {
        // A usable pdfFlag and pdfCode select the per-area hqpdfcl URL with busiId, pdfCode and
        // pdfFlag appended; otherwise the downloadPDF action is fetched by busiId alone. initView
        // already guarantees a non-empty pdfFlag, so in practice pdfCode decides the branch.
        if (!TextUtils.isEmpty(pdfFlag) && !"null".equals(pdfFlag) && !TextUtils.isEmpty(pdfCode) && !"null".equals(pdfCode))
            pdfUrl = AppUtils.getInstance().getUrl(areaCode, "hqpdfcl") + "&busiId=" + busiId + "&pdfCode=" + pdfCode + "&pdfFlag=" + pdfFlag;
        else
            pdfUrl = AppUtils.getInstance().getAppserver(areaCode) + Api.PROJECT_NAME + "/namereg/downloadPDF.action?id=" + busiId;
        LogUtil.e("开始下载pdf:" + pdfUrl);
        dialog = new LoadingDialog(this, "PDF加载中");
        dialog.show();
        // The current time in milliseconds is the first argument, so each call passes a new value,
        // including the reloads after signing or deleting. Results return as Handler messages: 0
        // carries the local path, 1 progress and 2 failure, and a failure closes the activity.
        AppUtils.getInstance().downLoadFile("" + System.currentTimeMillis(), pdfUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //下载成功
                    case 0:
                        closeDialog();
                        // Kept for the whole flow: showPdf opens it, goToSign sends its file name
                        // and submitPdf uploads the file at this path.
                        path = msg.getData().getString("path");
                        showPdf();
                        break;
                    //下载进度
                    case 1:
                        String progress = msg.getData().getString("progress");
                        LogUtil.e("下载进度：" + progress);
                        break;
                    //下载失败
                    case 2:
                        closeDialog();
                        ToastUtil.getInstance().showMsg("获取PDF失败，请稍后再试");
                        SignForwardNoIndexActivity.this.finish();
                        break;
                }
            }
        });
    }

    /**
     * 获取pdf、显示pdf
     */
    private void showPdf() {
        mDoc = new SPDocument();
        // A return of 0 counts as success. Any other value shows a centred 文件打开失败 text in place of
        // the reader, and the flow stops there.
        if (mDoc.open(path) == 0) {
            mReaderView = new SPReaderViews(SignForwardNoIndexActivity.this, mDoc);
            mReaderView.mToolbarVisible = false;
            mView = mReaderView.showDocument();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(mReaderView, layoutParams);
            mView.goToPage(0);
            //电子签名不进行其他操作
            if (signFlag)
                return;
            // After the earlier gzs signature was deleted, the flow goes straight to choosing a
            // sign way, skipping config and signer lookup; the check (now unsigned) adds the sign
            // button the later steps hide and show.
            if (deleteFlag) {
                queryGzsSignstate();
                present.getCanChooseSignWay();
            }
            //当前配置不属于该地区时重新初始化配置
            else if (SystemUtil.getSharedString("config") != null && areaCode.equals(Config.AREA)) {
                // The cached config is reused only when one is stored and Config.AREA matches this
                // document's area. Otherwise initConfig loads it first, and a failure finishes the
                // activity.
                getSignInfo();
            } else {
                dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "配置信息获取中");
                dialog.show();
                CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                    @Override
                    public void success(Integer result) {
                        closeDialog();
                        getSignInfo();
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg("获取配置信息失败");
                        SignForwardNoIndexActivity.this.finish();
                    }
                });
            }
        } else {
            TextView textView = new TextView(this);
            textView.setText("文件打开失败");
            rootView.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 获取签名相关信息
     */
    private void getSignInfo() {
        // Chooses the signer source by pdfFlag. Notice (gzs) signers come from getLegalInfo with
        // oneToMorePlace set, so they sign by keyword; other documents ask the presenter for the
        // signers of busiId. The dialog shown here is closed by getLegalInfo's handler or by
        // getSignList.
        useNewXinAn = SystemUtil.getSharedBoolean("newXinAn", false);
        dialog = new LoadingDialog(this, "签名信息获取中...");
        dialog.show();
        if (pdfFlag != null && pdfFlag.equals("gzs")) {
            oneToMorePlace = true;
            getLegalInfo();
        } else {
            present.getSignList(areaCode, busiId);
        }
    }

    /**
     * 获取信安sdk
     */
    public void getXInAnSDK() {
        // Any earlier instance is released first, so each certificate read works with a fresh SDK
        // instance.
        if (sdkInstance != null)
            sdkInstance.release();
        String yet  = SystemUtil.getSharedString("xinAn_yet");
        boolean signIdRecorded = !TextUtils.isEmpty(yet)&&TextUtils.equals(yet,signId);
        boolean oneXinAn = SystemUtil.getSharedBoolean("one_xinAn", false);
        // With the one_xinAn preference on, the device id identifies the SDK user unless xinAn_yet
        // already holds this signId; in every other case signId is used. Example: one_xinAn true
        // and xinAn_yet empty gives the device id, while xinAn_yet equal to signId gives signId.
        if (oneXinAn&&!signIdRecorded) {
            String deviceId = BaseUtil.getInstance().getDeviceId();
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(
                    SignForwardNoIndexActivity.this,
                    Constant.AX_APPKEY,
                    deviceId,
                    SoftKeySuppliers.ZY);
        } else {
            sdkInstance = ClientSDKFactory.INSTANCE.createClientSDKInstance(
                    SignForwardNoIndexActivity.this,
                    Constant.AX_APPKEY,
                    signId,
                    SoftKeySuppliers.ZY);
        }
    }

    /**
     * 获取法人相关信息
     */
    @SuppressLint("HandlerLeak")
    private void getLegalInfo() {
        // Asks the qmryxx endpoint for the signer of this busiId and pdfFlag. Only the first
        // allsign entry is used, and an empty array throws JSONException, which is shown as a
        // failed lookup.
        String url = AppUtils.getInstance().getUrl(areaCode, "qmryxx");
        HashMap<String, String> param = new HashMap<>(2);
        param.put("id", busiId);
        param.put("pdfFlag", pdfFlag);
        LogUtil.e("获取法人信息的请求值：" + param.toString());
        AppUtils.getInstance().doVolley(url, param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("法人信息：" + value);
                closeDialog();
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(value);
                            boolean success = object.optBoolean("success", false);
                            if (success) {
                                JSONArray array = object.getJSONArray("allsign");
                                JSONObject array_object = array.getJSONObject(0);
                                String name = array_object.optString("name");
                                String cerNo = array_object.optString("cerno");
                                // The notice signer signs for themself, so name and baseName, and
                                // cerNo and signId, are set to the same values. resultCallback
                                // would then take the keyword prefix from the certificate text,
                                // but for gzs the keyword is replaced by qmwz in any case.
                                SignForwardNoIndexActivity.this.name = SignForwardNoIndexActivity.this.baseName = name;
                                SignForwardNoIndexActivity.this.cerNo = SignForwardNoIndexActivity.this.signId = cerNo;
                                //查询是否已经进行过电子签名
                                queryGzsSignstate();
                            } else {
                                String msg1 = object.optString("msg", "获取签名人员信息失败");
                                ToastUtil.getInstance().showMsg(msg1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("获取签名人员信息失败");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    /**
     * 获取签名人信息
     *
     * @param sign
     */
    public void getSignList(SignPerson sign) {
        closeDialog();
        boolean unSigned = false;
        if (sign == null) {
            ToastUtil.getInstance().showMsg("获取签名信息失败");
            return;
        }
        List<SignPerson.AllsignBean> allsign = sign.getAllsign();
        for (int i = 0; i < allsign.size(); i++) {
            SignPerson.AllsignBean allsignBean = allsign.get(i);
            if (allsignBean == null)
                continue;
            String idNo = allsignBean.getCerno();
            if (cerNo.equals(idNo)) {
                String signed = allsignBean.getSigned();
                signType = allsignBean.getSignInfoType();
                if (signed == null || "1".equals(signed)) {
                    ToastUtil.getInstance().showMsg("当前用户已签名");
                    return;
                } else {
                    unSigned = true;
                    getRealInfo(allsignBean);
                }
                break;
            }
        }
        if (!unSigned) {
            ToastUtil.getInstance().showMsg("未找到签名人信息");
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK. When the stored areaCode differs from Config.AREA, it reloads the
        // default configuration with empty callbacks, as sendMessageToClient does before
        // finishing.
        if (sdkInstance != null)
            sdkInstance.release();
        closeDialog();
        if (!TextUtils.equals(SystemUtil.getSharedString("areaCode"), Config.AREA)) {
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer result) {

                }

                @Override
                public void fail(String msg) {

                }
            });
        }
        super.onDestroy();
    }

    /**
     * 查询告知书签名状态
     */
    @SuppressLint("HandlerLeak")
    private void queryGzsSignstate() {
        // Same czzzflpdf endpoint that deleteSignedGzs uses, here with operateType check, to learn
        // whether this notice already carries a signature.
        String url = AppUtils.getInstance().getUrl(areaCode, "czzzflpdf");
        HashMap<String, String> param = new HashMap<>();
        param.put("operateType", "check");
        param.put("pdfCode", pdfCode);
        param.put("busiId", busiId);
        LogUtil.e("获取告知书参数：" + param.toString());
        AppUtils.getInstance().doVolley(url, param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("告知书签名状态：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(value);
                            boolean signed = object.optBoolean("signOver", false);
                            // On signOver the user is asked whether to sign again. The button
                            // labelled 确定 is registered as the negative button and runs
                            // deleteSignedGzs; the one labelled 取消 only closes the dialog.
                            if (signed) {
                                new androidx.appcompat.app.AlertDialog.Builder(SignForwardNoIndexActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                        .setTitle("提示")
                                        .setMessage("您已签名过名，是否重新签名")
                                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                deleteSignedGzs();
                                            }
                                        })
                                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .create()
                                        .show();
                            } else {
                                // Not signed yet: the sign button is added as a full-size overlay
                                // with the button at the bottom, built the same way as in
                                // getRealSignInfo.
                                signButton = new Button(SignForwardNoIndexActivity.this);
                                signButton.setText("签名");
                                signButton.setOnClickListener(SignForwardNoIndexActivity.this);
                                LinearLayout linearLayout = new LinearLayout(SignForwardNoIndexActivity.this);
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                params1.gravity = Gravity.BOTTOM;
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                signButton.setLayoutParams(params1);
                                linearLayout.addView(signButton);
                                addContentView(linearLayout,
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.MATCH_PARENT));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常");
                        }

                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    /**
     * 删除已经签名的告知书
     */
    @SuppressLint("HandlerLeak")
    private void deleteSignedGzs() {
        String url = AppUtils.getInstance().getUrl(areaCode, "czzzflpdf");
        HashMap<String, String> param = new HashMap<>();
        param.put("operateType", "delete");
        param.put("pdfCode", pdfCode);
        param.put("busiId", busiId);
        AppUtils.getInstance().doVolley(url, param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                LogUtil.e("删除签名告知书：" + value);
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(value);
                            boolean delete = object.optBoolean("deletedOver", false);
                            if (delete) {
                                // The delete succeeded, so the PDF is downloaded again to show the
                                // unsigned file, and showPdf takes the deleteFlag branch on the
                                // reload.
                                deleteFlag = true;
                                downLoadPdf();
                            } else {
                                String msg1 = object.optString("msg", "清除签名信息失败");
                                ToastUtil.getInstance().showMsg(msg1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("清除签名信息失败");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    //已清除签名后重新加载时直接选择签名方式
    private boolean deleteFlag;

    /**
     * Runs the same cached-config test as showPdf before reading the signer's real-name details; a
     * config failure finishes the activity.
     */
    private void getRealInfo(SignPerson.AllsignBean allsignBean) {
        if (SystemUtil.getSharedString("config") != null && areaCode.equals(Config.AREA)) {
            getRealSignInfo(allsignBean);
        } else {
            dialog = new LoadingDialog(this, "配置信息获取中");
            dialog.show();
            CommonUtil.getInstance().initConfig(areaCode, new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer result) {
                    closeDialog();
                    getRealSignInfo(allsignBean);
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg("获取配置信息失败");
                    SignForwardNoIndexActivity.this.finish();
                }
            });
        }
    }

    /**
     * 获取实名信息（单一签名人）
     *
     * @param allsignBean
     */
    private void getRealSignInfo(SignPerson.AllsignBean allsignBean) {
        // Preferences decide, per area, where the signature image comes from (handWrite) and
        // whether the signature is placed by keyword (signOneToMore).
        handWrite = SystemUtil.getSharedBoolean("handWrite", false);

        oneToMorePlace = SystemUtil.getSharedBoolean("signOneToMore", false);
        //判定是否是代签业务
        if ("1".equals(signType)) {
            // Proxy signing needs the replace preference. The representative's name and ID become
            // name and signId, while baseName keeps the entry's name. Because signId then differs
            // from cerNo, resultCallback builds the keyword prefix from baseName.
            boolean replace = SystemUtil.getSharedBoolean("replace", false);
            if (!replace) {
                ToastUtil.getInstance().showMsg("当前地区未开启代签功能");
                return;
            }
            SignPerson.AllsignBean.ReplaceBean representative = allsignBean.getEntRepresentative();
            if (null == representative) {
                ToastUtil.getInstance().showMsg("获取代签信息失败");
                return;
            }
            name = representative.getEntRepName();
            signId = representative.getEntRepCerNo();
            baseName = allsignBean.getName();
            // The representative's ID must pass BaseUtil's ID-card check and the name must be
            // present; otherwise the flow stops before the button is added.
            boolean idCard = BaseUtil.getInstance().isIdCard(signId);
            if (!idCard || TextUtils.isEmpty(name)) {
                ToastUtil.getInstance().showMsg("代签人信息有误");
                return;
            }
        } else {
            // Self signing: signId is the launching cerNo, and the phone comes from the signer
            // entry for the SMS and certificate steps later.
            signId = cerNo;
            name = allsignBean.getName();
            baseName = name;
            phone = allsignBean.getMobtel();
        }
        // The button sits at the bottom of a full-size LinearLayout overlay. Later steps only
        // toggle its visibility, so code touching signButton assumes this method or
        // queryGzsSignstate has already run.
        signButton = new Button(this);
        signButton.setText("签名");
        signButton.setOnClickListener(this);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        params.gravity = Gravity.BOTTOM;
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        signButton.setLayoutParams(params);
        linearLayout.addView(signButton);
        addContentView(linearLayout,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 开始签名
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Notice (gzs) documents skip the order and model lookup and go straight to choosing a
        // sign way; other documents begin with startSign.
        if (pdfFlag != null && pdfFlag.equals("gzs")) {
            present.getCanChooseSignWay();
        } else {
            startSign();
        }
    }

    /**
     * 开始签名：判定签名顺序与签名方式
     */
    private void startSign() {
        // signOrder must succeed before getSignModel is asked, and its failure message is shown as
        // it is. A model of "1" or "3" checks for a local certificate and "4" starts the real-name
        // check. A failed model lookup falls back to letting the user choose a way.
        closeDialog();
        dialog=new LoadingDialog(this,"签名方式获取中");
        dialog.show();
        present.signOrder(busiId, cerNo, new MessageCallback<String, String>() {
            @Override
            public void success(String response) {
                present.getSignModel(busiId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String result) {
                        closeDialog();
                        signModel = result;
                        LogUtil.e("签名方式:" + result);
                        switch (result) {
                            case "1":
                            case XACA_SIGN:
                                mobileQueryCer();//本地证书文件查看
                                break;
                            case HAND_SIGN:
                                checkRealName();
                                break;
                            default:
                                ToastUtil.getInstance().showMsg("获取签名方式异常");
                                break;
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        present.getCanChooseSignWay();
                    }
                });
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
                closeDialog();
            }
        });
    }

    //每秒轮询一次用户列表，超过最大次数则失败
    private void queryBaseBJCA(final MessageCallback<String, String> callback) {
        // Each run is posted one second later on a new Handler, and count is raised first. With
        // maxCount 10, the eleventh run resets count and reports failure, so userList is checked
        // up to ten times. A non-null userList reports success and resets count to 0.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                count++;
                LogUtil.e("count:" + count);
                if (count > maxCount) {
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                    closeDialog();
                    callback.fail("查询失败");
                    return;
                }
                if (userList == null) {
                    queryBaseBJCA(callback);
                } else {
                    callback.success("查询成功");
                    count = 0;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                }
            }
        }, 1000);

    }

    /**
     * 获取支持方式
     */
    public void getQmfs(String type) {
        // Maps the digits in type to picker entries: "1" is certificate, "2" is handwritten, and
        // "3" is 北京CA签名 except for gzs. Example: "12" gives two entries and opens the picker,
        // while "2" alone goes straight to checkRealName. An empty list in area 001 falls back to
        // the certificate entry.
        closeDialog();
        List<String> typeList = new ArrayList<>();
        if (type.contains("1")) {
            typeList.add("信安证书签名");
        }
        if (type.contains("2")) {
            typeList.add("手写签名");
        }
        if (type.contains("3") && !pdfFlag.equals("gzs")) {
            typeList.add("北京CA签名");
        }
        if (typeList.size() == 0 && "001".equals(Config.AREA)) {
            typeList.add("信安证书签名");
        }
        if (typeList.size() == 0) {
            ToastUtil.getInstance().showMsg("获取当前支持签名方式失败");
        } else if (typeList.size() == 1) {
            // With one entry, 手写签名 sets HAND_SIGN. Any other entry, 北京CA签名 included, sets
            // XACA_SIGN and checks for a local certificate.
            if ("手写签名".equals(typeList.get(0))) {
                signModel = HAND_SIGN;
                checkRealName();
            } else {
                signModel = XACA_SIGN;
                mobileQueryCer();
            }
        } else {
            selectSignModel(typeList);
        }
    }

    /**
     * 选择签名方式
     *
     * @param typeList
     */
    private void selectSignModel(final List<String> typeList) {
        OptionsPickerView pickerView = new OptionsPickerView.Builder(SignForwardNoIndexActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Same mapping as for a single entry: only 手写签名 selects handwriting, and every
                // other option takes the certificate path.
                if ("手写签名".equals(typeList.get(options1))) {
                    signModel = HAND_SIGN;
                    checkRealName();
                } else {
                    signModel = XACA_SIGN;
                    mobileQueryCer();
                }
            }
        })
                .build();
        pickerView.setPicker(typeList);
        pickerView.show();
    }

    /**
     * Both of these end the activity, since sendMessageToClient finishes it after the toast.
     */
    public void showMsg(String msg) {
        sendMessageToClient(msg);
    }

    public void getSignFail() {
        sendMessageToClient("获取签名信息失败");
    }

    //检查实名认证
    private void checkRealName() {
        // A signer who has passed real-name verification gets the phone returned by the check and
        // moves on to SMS verification. A network error only shows a toast. Any other failure
        // opens the real-name flow with request code 199, and onActivityResult continues from
        // there.
        CommonUtil.getInstance().isCheckReal(name, signId, new CheckRealCallBack() {
            @Override
            public void success(String phone, long certTime) {
                LogUtil.e(name + "：做过实名认证");
                SignForwardNoIndexActivity.this.phone = phone;
                checkPhone();
            }

            @Override
            public void fail(String msg) {
                if (msg.contains("网络异常")) {
                    ToastUtil.getInstance().showMsg(msg);
                } else
                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, "", 199);
            }
        });
    }

    /**
     * XinAnSdk查询本地证书文件，没有则申请证书
     */
    private void mobileQueryCer() {
        dialog = new LoadingDialog(this, "检查本地证书");
        dialog.show();
        // With a local certificate, gzs goes straight to signCA using keyword placement, while
        // other documents fetch coordinates first. Without one, realUseful decides between
        // applying for a certificate and the real-name flow with request code 199.
        XinAnUtil.getInstance().queryXinAnCer(this, name, signId, new MessageCallback<String, String>() {
            @Override
            public void success(String certNo) {
                closeDialog();
                if (pdfFlag.equals("gzs")) {
                    oneToMorePlace = true;
                    signCA();
                } else {
                    getSignCoord();
                }
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ApplyCertUtil.getInstance().realUseful(areaCode, name, signId, new MessageCallback<String, CertResult>() {
                    @Override
                    public void success(String result) {
                        applyXinAnCert();
                    }

                    @Override
                    public void fail(CertResult result) {
                        CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, "", 199);
                    }
                });
            }
        });
    }

    /**
     * 关闭进度条
     */
    public void closeDialog() {
        // Does nothing when no dialog is held or the held one is not showing.
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
    }

    private void checkPhone() {
        // Runs the real-name check again to get the phone, sends an SMS code, asks for it in an
        // edit dialog and checks it; only a valid code continues to getSignCoord. The toast shows
        // phone.substring(7), the part after the first seven characters: the last four digits of
        // an 11-digit number.
        CommonUtil.getInstance().isCheckReal(name, signId, new CheckRealCallBack() {
            @Override
            public void success(String phone, long certTime) {
                SignForwardNoIndexActivity.this.phone = phone;
                dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "短信发送中");
                dialog.show();
                CommonUtil.getInstance().sendMessagePhone(SignForwardNoIndexActivity.this.phone, new MessageCallback<String, String>() {
                    @Override
                    public void success(String response) {
                        closeDialog();
                        ToastUtil.getInstance().showMsg("短信已发送至尾号为：" + SignForwardNoIndexActivity.this.phone.substring(7) + "的手机上");
                        CommonUtil.getInstance().showEditDialog(SignForwardNoIndexActivity.this, new MessageCallback<String, String>() {
                            @Override
                            public void success(String response) {
                                CommonUtil.getInstance().checkCode(SignForwardNoIndexActivity.this.phone, response, new MessageCallback<String, String>() {
                                    @Override
                                    public void success(String response) {
                                        getSignCoord();
                                    }

                                    @Override
                                    public void fail(String msg) {
                                        ToastUtil.getInstance().showMsg("短信校验失败");
                                    }
                                });
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtil.getInstance().showMsg("校验失败，请重新签名");
                            }
                        });
                    }

                    @Override
                    public void fail(String msg) {
                        closeDialog();
                        // A failed SMS send makes the sign button visible again so the user can
                        // retry from the start.
                        signButton.setVisibility(View.VISIBLE);
                        ToastUtil.getInstance().showMsg(msg);
                    }
                });
            }

            @Override
            public void fail(String msg) {
                if (msg.contains("网络异常")) {
                    ToastUtil.getInstance().showMsg(msg);
                } else
                    CommonUtil.getInstance().startToRealCertifyCheck(SignForwardNoIndexActivity.this, signId, name, phone, areaCode, "", 199);
            }
        });
    }

    /**
     * 获取签名坐标
     */
    private void getSignCoord() {
        // gzs goes to goToSign without asking for a position, so pageIndex and x0 to y1 keep their
        // unset values for that document type.
        if (pdfFlag.equals("gzs")) {
            goToSign();
        } else {
            dialog = new LoadingDialog(this, "签名位置获取中");
            dialog.show();
            // The sign model is mapped to the placement type sent to the server. "4" gives sxqm,
            // "3" and "1" (both certificate signing) give smca and "8" gives bjca. Any other value
            // sends an empty type.
            String model = HAND_SIGN.equals(signModel) ? "sxqm" : XACA_SIGN.equals(signModel) || "1".equals(signModel) ? "smca" : BJCA_SIGN.equals(signModel) ? "bjca" : "";
            // The presenter gets the position for this signer, business and placement type, with
            // the intent's tag passed along.
            present.getSignCoord(name, busiId, cerNo, model, tag, new MessageCallback<String, String>() {
                @SuppressLint("HandlerLeak")
                @Override
                public void success(final String response) {
                    LogUtil.e("获取签名位置的返回值：" + response);
                    closeDialog();
                    SignCoodr signCoor = new Gson().fromJson(response, SignCoodr.class);
                    // A response counts only when success is set and pagenum is non-empty. pagenum
                    // is parsed as the page number, and the coordinates stay strings until
                    // resultCallback and submitPdf use them.
                    if (signCoor.isSuccess()&&!TextUtils.isEmpty(signCoor.getPagenum())) {
                        x0 = signCoor.getX0();
                        x1 = signCoor.getX1();
                        y0 = signCoor.getY0();
                        y1 = signCoor.getY1();
                        pageIndex = Integer.parseInt(signCoor.getPagenum());
                        goToSign();
                    } else {
                        String message = signCoor.getMsg();
                        ToastUtil.getInstance().showMsg("获取签名位置失败，" + message);
                    }
                }

                @Override
                public void fail(String msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    ToastUtil.getInstance().showMsg("获取签名位置失败");
                }
            });
        }
    }

    //组装签名参数并按签名方式进行签名
    private void goToSign() {
        // Builds signIntent with the file name, IDs, page and coordinates. Only handSign launches
        // it; the certificate path reads the same fields directly. The hztzs tag adds a marker and
        // the stored token, and any model other than "1", "3" or "4" ends the activity.
        File file = new File(path);
        signIntent = new Intent();
        signIntent.putExtra("pdfName", file.getName());
        signIntent.putExtra("userId", signId);
        signIntent.putExtra("baseId", cerNo);
        signIntent.putExtra("busiId", busiId);
        signIntent.putExtra("busiType", busiType);
        signIntent.putExtra("pageIndex", pageIndex);
        signIntent.putExtra("x0", x0);
        signIntent.putExtra("y0", y0);
        signIntent.putExtra("x1", x1);
        signIntent.putExtra("y1", y1);
        if (pdfFlag != null)
            signIntent.putExtra("pdfFlag", pdfFlag);
        if (pdfCode != null)
            signIntent.putExtra("pdfCode", pdfCode);
        if ("hztzs".equals(tag)) {
            signIntent.putExtra("hztzs", "hztzs");
            signIntent.putExtra("token", SystemUtil.getSharedString("token"));
        }
        switch (signModel) {
            case "1":
            case XACA_SIGN:
                if (pdfFlag != null && pdfFlag.equals("gzs")) {
                    oneToMorePlace = true;
                }
                signCA();
                break;
            case HAND_SIGN:
                handSign();
                break;
            default:
                sendMessageToClient("不支持的签名方式");
                break;
        }
    }

    /**
     * 信安证书签名前置校验
     */
    private void signCA() {
        // Checks run in priority order. A certificate just applied for (applyFlag) skips every
        // check and clears the flag, so the skip applies once. Otherwise cert_before_sign starts a
        // liveness check with request code 66, whose result 199 resumes at signCAImpl. Otherwise
        // xinAn_msg requires a phone check, and with neither preference set it signs at once.
        boolean cert_before_sign = SystemUtil.getSharedBoolean("cert_before_sign", false);
        boolean xin_an_msg_check = SystemUtil.getSharedBoolean("xinAn_msg", false);
        if (applyFlag){
            applyFlag = false;
            signCAImpl();
        } else if (cert_before_sign) {
            CommonUtil.getInstance().verifyAlive(this, name, cerNo, areaCode, 66, new CancelCallback() {
                @Override
                public void cancel() {
                    ToastUtil.getInstance().showMsg("取消签名操作");
                }
            });
        } else if (xin_an_msg_check) {
            CommonUtil.getInstance().checkPhone(this, name, signId, "", new MessageCallback<String, String>() {
                @Override
                public void success(String response) {
                    signCAImpl();
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.getInstance().showMsg(msg);
                }
            });
        } else {
            signCAImpl();
        }
    }

    /**
     * 信安证书签名：需要时先录制视频
     */
    private void signCAImpl() {
        // With record_before_sign on, getSignType decides. An empty result needs no video. A
        // non-empty one shows the video notice and, on agreement, opens GetVideoActivity with
        // request code 20. That chain ends in uploadVideo, which continues with downLoadPdfImpl.
        boolean record_before_sign = SystemUtil.getSharedBoolean("record_before_sign", false);
        if (record_before_sign) {
            dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "业务状态获取中");
            dialog.show();
            SignUtil.getUtil().getSignType(busiId, cerNo, new MessageCallback<String, String>() {
                @Override
                public void success(String result) {
                    closeDialog();
                    if (TextUtils.isEmpty(result)) {
                        downLoadPdfImpl();
                    } else {
                        NotifyDialog dialog = new NotifyDialog(SignForwardNoIndexActivity.this, false, getResources().getString(R.string.video_check_notify));
                        dialog.setOkText("同意");
                        dialog.setCancelText("取消");
                        dialog.show();
                        dialog.setLister(new NotifyDialog.onLister() {
                            @Override
                            public void cancel() {
                                ToastUtil.getInstance().showMsg("签名取消");
                            }

                            @Override
                            public void affirm() {
                                Intent intent = new Intent(SignForwardNoIndexActivity.this, GetVideoActivity.class);
                                startActivityForResult(intent, 20);
                            }
                        });
                    }
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg(msg);
                }
            });

        } else {
            downLoadPdfImpl();
        }
    }


    private void downLoadPdfImpl() {
        // Prepares the signature image and then starts the certificate read. With handWrite and
        // useNewXinAn both on, HandWriteActivity produces the image under HAND_REQUEST_CODE.
        // Otherwise createSignPic builds it and its response is kept as picName, which
        // resultCallback looks up under Constant.SDPATH.
        if (handWrite && useNewXinAn) {
            Intent intent = new Intent(this, HandWriteActivity.class);
            startActivityForResult(intent, HAND_REQUEST_CODE);
        } else {
            dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "签名中");
            dialog.show();
            SignUtils.getInstance(SignForwardNoIndexActivity.this).createSignPic(AppUtils.getInstance().getAppserver(areaCode), Constant.SDPATH, cerNo, name, new MessageCallback<String, String>() {
                @Override
                public void success(String response) {
                    picName = response;
                    getXInAnSDK();
                    // getCertNoPage answers through the five-argument resultCallback, which
                    // computes the digest.
                    sdkInstance.getCertNoPage(signId, 2, SignForwardNoIndexActivity.this);
                }

                @Override
                public void fail(String msg) {
                    closeDialog();
                    ToastUtil.getInstance().showMsg(msg);
                }
            });
        }
    }

    /**
     * 进入手写签名页面
     */
    private void handSign() {
        // Fetches the current PDF version for HandSignActivity. When the lookup fails, "0" is sent
        // instead, so the handwritten flow still starts.
        CommonUtil.getInstance().pdfVersion(busiId, pdfFlag, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer result) {
                signIntent.setClass(SignForwardNoIndexActivity.this, HandSignActivity.class);
                signIntent.putExtra("userName", name);
                signIntent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
                signIntent.putExtra("pdfVersion", "" + result);
                startToSignActivity(SignForwardNoIndexActivity.this, signIntent, SIGN_HAND_REQUEST_CODE);
            }

            @Override
            public void fail(String msg) {
                signIntent.setClass(SignForwardNoIndexActivity.this, HandSignActivity.class);
                signIntent.putExtra("userName", name);
                signIntent.putExtra("appServer", AppUtils.getInstance().getAppserver(areaCode));
                signIntent.putExtra("pdfVersion", "0");
                startToSignActivity(SignForwardNoIndexActivity.this, signIntent, SIGN_HAND_REQUEST_CODE);
            }
        });

    }

    /**
     * 跳转手写签名
     *
     * @param context
     * @param intent
     * @param requestCode
     */
    private void startToSignActivity(Context context, Intent intent, int requestCode) {
        // setFlags replaces any flags already on signIntent with FLAG_ACTIVITY_CLEAR_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each sub-flow back by request code: 199 real-name, 66 liveness, HAND_REQUEST_CODE
        // the handwritten image, SIGN_HAND_REQUEST_CODE handwritten signing, 20 video recording
        // and 30 video preview. The result codes are those the opened screens set.
        switch (requestCode) {
            //实名认证请求码
            case 199:
                //实名认证通过
                if (resultCode == 199) {
                    // After real-name success, handwriting continues to the coordinates, while the
                    // certificate path applies for a certificate.
                    if (HAND_SIGN.equals(signModel)) {
                        getSignCoord();
                    } else {
                        applyXinAnCert();
                    }
                } else if (resultCode == 197) {
                    //实名认证取消
                    ToastUtil.getInstance().showMsg("实名认证取消");
                } else {
                    String msg = data.getStringExtra("msg") == null ? "实名认证失败" : data.getStringExtra("msg");
                    ToastUtil.getInstance().showMsg(msg);
                }
                break;
            //活体认证
            case 66:
                switch (resultCode) {
                    case 199:
                        // Liveness success resumes at signCAImpl; cancel and failure both end the
                        // activity through sendMessageToClient.
                        signCAImpl();
                        break;
                    case 197:
                        aliveCertCancel();
                        break;
                    case 198:
                        aliveCertFail(data.getStringExtra("msg"));
                        break;
                    default:
                        aliveCertFail("未知错误");
                        break;
                }
                break;
            case HAND_REQUEST_CODE:
                //手写签名请求码
                switch (resultCode) {
                    //调用手写签名成功
                    case Activity.RESULT_OK:
                        // The image name comes from HandWriteActivity, and the certificate read
                        // starts as in downLoadPdfImpl's other branch.
                        picName = data.getStringExtra("picName");
                        getXInAnSDK();
                        sdkInstance.getCertNoPage(signId, 2, SignForwardNoIndexActivity.this);
                        break;
                    //签名取消
                    case Activity.RESULT_CANCELED:
                        ToastUtil.getInstance().showMsg("操作取消");
                        break;
                    //其他异常
                    default:
                        ToastUtil.getInstance().showMsg("生成图片失败");
                        break;
                }
                break;
            //手写签名完成
            case SIGN_HAND_REQUEST_CODE:
                switch (resultCode) {
                    // HandSignActivity.SIGNED and 66 both count as success. The PDF is reloaded
                    // with signFlag set, so showPdf only displays it.
                    case HandSignActivity.SIGNED:
                    case 66:
                        ToastUtil.getInstance().showMsg("签名成功!");
                        signButton.setVisibility(View.GONE);
                        signFlag = true;
                        downLoadPdf();
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("电子签名未成功请稍后重试!");
                        break;
                }
                break;
            //视频录制
            case 20:
                switch (resultCode) {
                    case 21:
                        // A missing length defaults to 1, so it counts as too short, and anything
                        // under 3 reopens the recorder. Example: a length of 2 records again,
                        // while 3 goes on to the path check and preview.
                        int timeLength = data.getIntExtra("length", 1);
                        String path = data.getStringExtra("path");
                        if (timeLength < 3) {
                            ToastUtil.getInstance().showMsg("录制时间过短，请重新录制");
                            Intent intent = new Intent(this, GetVideoActivity.class);
                            startActivityForResult(intent, 20);
                            break;
                        }
                        if (TextUtils.isEmpty(path)) {
                            getVideoFail("视频保存出错");
                            break;
                        }
                        // The recording is previewed in VideoActivity with request 30. Its UPLOAD
                        // result uploads the file, and RECORD_AGAIN reopens the recorder.
                        Intent intent = new Intent(this, VideoActivity.class);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, 30);
                        break;
                    case 22:
                        getVideoFail("获取业务状态失败");
                        break;
                    case 23:
                        getVideoFail("签名取消");
                        break;
                    default:
                        getVideoFail("未知异常，获取业务状态失败");
                        break;
                }
                break;
            //预览视频
            case 30:
                switch (resultCode) {
                    //播放完成，上传视频
                    case VideoActivity.UPLOAD:
                        String path = data.getStringExtra("path");
                        uploadVideo(path);
                        break;
                    //重新录制
                    case VideoActivity.RECORD_AGAIN:
                        Intent intent = new Intent(this, GetVideoActivity.class);
                        startActivityForResult(intent, 20);
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    /**
     * 上传视频
     *
     * @param path
     */
    private void uploadVideo(String path) {
        dialog = new LoadingDialog(this, "上传中");
        dialog.show();
        // Uploads with Config.AREA, not the document's areaCode. Success continues the sign with
        // downLoadPdfImpl; failure stops the flow with a toast.
        SignUtil.getUtil().upLoadCertVideo(this, Config.AREA, busiId, cerNo, path, "02", new MessageCallback<String, String>() {
            @Override
            public void success(String response) {
                closeDialog();
                ToastUtil.getInstance().showMsg(response);
                downLoadPdfImpl();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * 获取业务状态失败
     */
    private void getVideoFail(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    private void aliveCertFail(String msg) {
        sendMessageToClient(msg == null ? "认证失败" : msg);
    }

    private void aliveCertCancel() {
        sendMessageToClient("认证取消");
    }

    /**
     * 申请信安证书
     */
    private void applyXinAnCert() {
        View view = View.inflate(this, R.layout.item_apply_cer, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.show();
        int screenWidth = BaseUtil.getInstance().getScreenWidth(this);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog is four fifths of the screen width; for example, a 1080 px screen gives 864.
        attributes.width = screenWidth * 4 / 5;
        dialog.getWindow().setAttributes(attributes);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvCer = view.findViewById(R.id.tv_cer);
        tvName.setText(name);
        tvCer.setText(signId);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        EditText etPin1 = view.findViewById(R.id.et_pin1);
        EditText etPin2 = view.findViewById(R.id.et_pin2);
        phone = BaseUtil.getInstance().isPhone(phone)?phone:"13"+BaseUtil.getInstance().getRandomInt(9);//手机号无效时使用随机号码
        // The click lambda needs an effectively final local, so the phone chosen above is captured
        // here for the application.
        String certPhone = phone;
        btnSubmit.setOnClickListener(v -> {
            // Both PINs are trimmed. Because they must also be equal, the rule in effect is two
            // identical six-character entries.
            if (etPin1.getText().toString().trim().length() == 6 || etPin2.getText().toString().trim().length() == 6) {
                if (etPin1.getText().toString().trim().equals(etPin2.getText().toString().trim())) {
                    dialog.cancel();
                    this.dialog = new LoadingDialog(SignForwardNoIndexActivity.this, "证书申请中");
                    this.dialog.show();
                    XinAnUtil.getInstance().applyCerNoPage(SignForwardNoIndexActivity.this, name, signId, certPhone, etPin2.getText().toString(), new MessageCallback<String, String>() {
                        @Override
                        public void success(String response) {
                            closeDialog();
                            // applyFlag makes the next signCA go straight to signCAImpl once; the
                            // flow resumes by fetching the coordinates.
                            applyFlag = true;
                            getSignCoord();
                        }

                        @Override
                        public void fail(String msg) {
                            showMsg(msg);
                        }
                    });
                } else {
                    ToastUtil.getInstance().showMsg("对不起，您两次输入的 pin码不一致");
                }
            } else {
                ToastUtil.getInstance().showMsg("pin码长度只能为6位");
            }
        });
    }

    /**
     * 获取证书信息
     *
     * @param interfaceId
     * @param eventId
     * @param resultCode
     * @param resultDesc
     * @param result
     */
    @Override
    public void resultCallback(String interfaceId, String eventId, String resultCode, String resultDesc, String result) {
        closeDialog();
        LogUtil.e("接口标识: " + interfaceId + "，事物标识：" + eventId + "，结果码：" + resultCode + "，结果描述：" + resultDesc + "，结果：" + result);
        // A resultCode of "0" means the certificate was read. result holds it in Base64: it is
        // decoded for signing and also passed to getCertInfo with 15, whose string is used for the
        // keyword prefix and the digest.
        if (!"0".equals(resultCode)) {
            ToastUtil.getInstance().showMsg("读取证书信息失败");
        } else {
            signButton.setVisibility(View.GONE);
            String certInfo = sdkInstance.getCertInfo(result, 15);
            byte[] signCert = Base64.decode(result, Base64.DEFAULT);
            String digest = null;
            //按关键字定位签名位置
            // gzs has no coordinates (getSignCoord skips them), so it keeps the keyword for "08" too.
            if (oneToMorePlace && (!"08".equals(busiType) || pdfFlag.equals("gzs"))) {
                // The keyword is two characters of a name plus the last eight of cerNo, padded on
                // the left with underscores. Example: cerNo "AB12345678" gives "12345678", and a
                // five-character "12345" gives "___12345". The prefix comes from the certificate
                // text when signId equals cerNo, and from baseName for proxy signing; a
                // one-character name is padded with "_".
                String keyword;
                if (cerNo.equalsIgnoreCase(signId)) {
                    String strID = "________" + cerNo;
                    int lenId = strID.length();
                    keyword = (certInfo + "__").substring(0, 2) + strID.substring(lenId - 8, lenId);
                } else {
                    String strID = "________" + cerNo;
                    int lenId = strID.length();
                    keyword = (baseName + "__").substring(0, 2) + strID.substring(lenId - 8, lenId);
                }
                //告知书使用固定关键字
                if (pdfFlag.equals("gzs")) {
                    keyword = "qmwz";
                }
                LogUtil.e("关键字：" + keyword);
                String picPath = Constant.SDPATH + "/" + picName;
                // Returns JSON holding the digest to sign and the new field name. If parsing
                // fails, digest stays null and fieldName keeps its previous value.
                String digests = mReaderView.getDocumentDigestByTextAndImage(signCert, certInfo, keyword, false, false, 60.0D, 40.0D, picPath);
                try {
                    JSONObject digestObject = new JSONObject(digests);
                    digest = digestObject.optString("digest");
                    fieldName = digestObject.optString("fieldname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //时间戳
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // dateString is the request's identity: the signing callback accepts a signature
                // only when the timestamp it echoes equals this value.
                dateString = sdf.format(date);
                getSignInfo(dateString, digest);
            } else {
                //按坐标计算签名区域
                float[] rect = new float[4];
                // The server's y0 is subtracted from the page height, turning a value measured
                // from the top into one measured from the bottom. pageIndex minus one is passed
                // because the document API here counts the first page as 0. Example: height 842,
                // y0 "100" and x0 "300" give y 761 and rect [222, 681, 342, 761], a box 120 wide
                // and 80 high.
                float y = mDoc.getPageBounds(pageIndex - 1, SPBoxEnum.MEDIA).height() - Float.parseFloat(this.y0) + 19;
                rect[0] = Float.parseFloat(this.x0) - 78;
                rect[1] = y - 80;
                rect[2] = rect[0] + 120;
                rect[3] = y;
                String picPath = Constant.SDPATH + "/" + picName;
                String digests = mReaderView.getDocumentDigest(picPath, signCert, certInfo, pageIndex - 1, rect);
                //获取原文摘要
                try {
                    JSONObject digestObject = new JSONObject(digests);
                    digest = digestObject.optString("digest");
                    fieldName = digestObject.optString("fieldname");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //时间戳
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                dateString = sdf.format(date);
                getSignInfo(dateString, digest);
            }
        }
    }

    /**
     * 对摘要进行签名
     *
     * @param timestamp
     * @param data
     */
    private void getSignInfo(String timestamp, String data) {
        // Passes dateString rather than timestamp; both callers set dateString to that same value
        // just before calling. Only data, the digest, is taken from the parameters.
        sdkInstance.signDataWithPage(dateString, data, this);
    }

    /**
     * 信安sdk签名结果回调
     */
    @Override
    public void resultCallback(String interfaceId, String timeStamp, String resultCode, String resultDesc, String signAlg, String signValue, String signCert) {
        // A signature is applied only when resultCode is "0" and the timestamp echoes dateString.
        // The Base64 signValue is decoded and written into fieldName, and then the PDF is
        // uploaded. Either failure ends the activity through sendMessageToClient.
        if ("0".equals(resultCode)) {
            if (timeStamp.equals(dateString)) {
                mReaderView.signDocument(fieldName, Base64.decode(signValue, Base64.DEFAULT));
                closeDialog();
                upLoadSignPdf();
            } else {
                sendMessageToClient("签名失败：签名时间异常");
            }
        } else {
            sendMessageToClient("签名失败：" + resultDesc);
        }
    }

    /**
     * 上传签名后的pdf
     */
    @SuppressLint("HandlerLeak")
    private void upLoadSignPdf() {
        dialog = new LoadingDialog(this, "处理中");
        dialog.show();
        // The PDF version must be known before upload; on failure only a toast is shown.
        CommonUtil.getInstance().pdfVersion(busiId, pdfFlag, new MessageCallback<Integer, String>() {
            @Override
            public void success(Integer result) {
                dialog.cancel();
                submitPdf(result);
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * 利用接口进行签名上传
     *
     * @param pdfVersion
     */
    @SuppressLint("HandlerLeak")
    private void submitPdf(Integer pdfVersion) {
        // Uploads the file at path with cerNo as userId, together with the page and the coordinate
        // strings. pdfFlag is sent unless it is "sqs", and pdfCode whenever it is present.
        signButton.setVisibility(View.GONE);
        String url = AppUtils.getInstance().getAppserver(areaCode) + Api.NORMAL_ACTION;
        HashMap<String, String> param = new HashMap<>();
        param.put("userId", cerNo);
        param.put("busiId", busiId);
        param.put("nPageNo", "" + pageIndex);
        param.put("x0", x0);
        param.put("y0", y0);
        param.put("x1", x1);
        param.put("y1", y1);
        param.put("pdfVersion", "" + pdfVersion);
        if (pdfFlag != null && !"sqs".equals(pdfFlag)) {
            param.put("pdfFlag", pdfFlag);
        }
        if (pdfCode != null)
            param.put("pdfCode", pdfCode);
        LogUtil.e("上传参数：" + param.toString());
        File file = new File(path);
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        dialog = new LoadingDialog(this, "签名上传中");
        dialog.show();
        // Handler codes: 1 carries the server response, 2 upload progress and 3 upload failure.
        AppUtils.getInstance().upLoadFile(this, url, fileList, param, "uploadfile", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        closeDialog();
                        String value = msg.getData().getString("value");
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            String success = jsonObject.getString("success");
                            // Success hides the button, sets signFlag and downloads again, so
                            // showPdf displays the signed file without offering another signature.
                            if (success.equals("true")) {
                                signButton.setVisibility(View.GONE);
                                ToastUtil.getInstance().showMsg("签名成功");
                                signFlag = true;
                                downLoadPdf();
                            } else {
                                String msgJson = jsonObject.getString("msg");
                                sendMessageToClient(msgJson);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            sendMessageToClient("数据异常");
                        }
                        break;
                    case 2:
                        float progress = msg.getData().getFloat("progress");
                        LogUtil.e("上传进度：" + progress);
                        break;
                    case 3:
                        // Upload failure makes the button visible and then ends the activity
                        // through sendMessageToClient.
                        signButton.setVisibility(View.VISIBLE);
                        sendMessageToClient("签章上传失败");
                        break;
                }
            }
        });
    }

    /**
     * 申请北京CA成功后回调服务器
     */
    @SuppressLint("HandlerLeak")
    private void applyBJCACallback(){
        dialog=new LoadingDialog(this,"申请成功，信息同步中");
        dialog.show();
        // Reports a finished certificate application for signId to the server of Config.AREA with
        // fixed applySign and applyType values; success continues with getSignCoord.
        String url=AppUtils.getInstance().getAppserver(Config.AREA)+Api.APPLY_CER_CALLBACK;
        HashMap<String,String> param=new HashMap<>();
        param.put("paperNumber",signId);
        param.put("applySign", "1");
        param.put("applyType", "2");
        AppUtils.getInstance().doVolley(url, param, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                LogUtil.e("申请北京CA成功后的回调："+msg.getData().getString("value"));
                switch (msg.what){
                    case 1:
                        String value=msg.getData().getString("value");
                        try {
                            JSONObject object=new JSONObject(value);
                            boolean success = object.optBoolean("success", false);
                            if (success){
                                getSignCoord();
                            } else {
                                ToastUtil.getInstance().showMsg("证书申请失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    /**
     * 利用北京ca合成pdf
     *
     * @param pdfVersion
     */
    @SuppressLint("HandlerLeak")
    private void bjcaMixPdf(int pdfVersion) {
        // Asks the bcpdf_bj endpoint to build the signed PDF on the server. The data field is sent
        // Base64-encoded as docId, along with signWay, the coordinates, the page and the version.
        // Success reloads the PDF in view-only mode, as submitPdf does.
        String url = AppUtils.getInstance().getUrl(areaCode, "bcpdf_bj");
        HashMap<String, String> param = new HashMap<>(4);
        param.put("busiId", busiId);
        param.put("hztzs", "");
        param.put("cerNo", cerNo);
        param.put("docId", Base64.encodeToString(data.getBytes(Charset.forName("utf-8")), Base64.DEFAULT));
        param.put("signWay", signModel);
        param.put("x0", x0);
        param.put("x1", x1);
        param.put("y0", y0);
        param.put("y1", y1);
        param.put("nPageNo", "" + pageIndex);
        param.put("pdfVersion", "" + pdfVersion);
        LogUtil.e("北京CA签名提交合成请求值：" + param.toString());
        dialog = new LoadingDialog(this, "签名信息提交中");
        dialog.show();
        AppUtils.getInstance().doVolley(url, param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                closeDialog();
                LogUtil.e("北京CA请求合成返回值：" + value);
                switch (msg.what) {
                    case 1:
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(value);
                            boolean success = jsonObject.optBoolean("success", false);
                            if (success) {
                                signButton.setVisibility(View.GONE);
                                ToastUtil.getInstance().showMsg("签名成功");
                                signFlag = true;
                                downLoadPdf();
                            } else {
                                String msg1 = jsonObject.optString("msg", "签名失败");
                                ToastUtil.getInstance().showMsg(msg1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常");
                        }
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }

    /**
     * 提示信息并关闭页面
     *
     * @param msg
     */
    private void sendMessageToClient(String msg) {
        // Every caller leaves the activity. The dialog is closed, a non-null message is shown, the
        // default configuration is restored when the stored area differs from Config.AREA, and the
        // activity finishes.
        closeDialog();
        if (msg != null)
            ToastUtil.getInstance().showMsg(msg);
        if (!TextUtils.equals(SystemUtil.getSharedString("areaCode"), Config.AREA))
            CommonUtil.getInstance().initConfig(new MessageCallback<Integer, String>() {
                @Override
                public void success(Integer result) {

                }

                @Override
                public void fail(String msg) {

                }
            });
        finish();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
