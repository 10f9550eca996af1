/*
 * Lists the people who must sign one business PDF and takes a chosen person through the whole
 * signing run. For the chosen person the run is: sign order check, sign mode lookup, certificate
 * or real-name checks, optional live or video checks, PDF download, signature coordinate lookup, a
 * separate signing screen, and finally an upload and a list refresh. Each step starts the next
 * from its success callback or from onActivityResult, so there is no single driver method. The
 * steps share mutable fields, chiefly dialog, signModel, name, cerNo, baseId, baseName, bean and
 * the coordinates. When the tag extra is "hztzs", the screen shows one agent row and returns
 * RESULT_OK after a successful signature instead of reloading the list.
 */
package com.fentador.qcdzhapp.pdfsign.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.SignCoodr;
import com.fentador.qcdzhapp.bean.SignPerson;
import com.fentador.qcdzhapp.callback.CancelCallback;
import com.fentador.qcdzhapp.callback.CheckRealCallBack;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.certification.HandSignActivity;
import com.fentador.qcdzhapp.certification.HandSignPreviewActivity;
import com.fentador.qcdzhapp.commonAdapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonAdapter.ViewHolder;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.enums.CertResult;
import com.fentador.qcdzhapp.old.MobileSignAty;
import com.fentador.qcdzhapp.pdfsign.dao.SignPresent;
import com.fentador.qcdzhapp.sign.util.ApplyCertUtil;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.EncodeUtil;
import com.fentador.qcdzhapp.utils.LoadingUtils;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.MsgUtil;
import com.fentador.qcdzhapp.utils.SignUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.utils.XinAnUtil;
import com.fentador.qcdzhapp.utils.view.GetVideoActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.NotifyDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：签名列表
 */

public class SignListActivity extends BaseActivity implements SignView {
    /**
     * Log tag; the other three constants are the signModel codes checked in getSignCoord and
     * onActivityResult, and the code treats "1" the same as XACA_SIGN.
     */
    public final static String TAG = "SignListActivity";
    private final static String XACA_SIGN = "3";
    private final static String HAND_SIGN = "4";
    private final static String BJCA_SIGN = "8";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.list_view)
    ListView listView;
    private SignPresent present;
    /**
     * All of these come from the launching intent. pdfFlag is "hztzs" whenever a tag extra exists
     * and "sqs" otherwise, and uploadSignPdf passes it to pdfVersion.
     */
    private String busiId, pdfUrl, busiType, tag, hztzsId, pdfFlag/*pdf是临时还是主表*/;

    //选择签名方式相关类的初始化
    private String signModel;
    /**
     * A single shared loading dialog. Each step replaces it with a new one, and closeDialog,
     * showMsg and onActivityResult only close the one held at that moment, so a dialog that is
     * overwritten while still showing is left to itself.
     */
    private LoadingDialog dialog;
    /**
     * Last list response passed to refreshList; it is kept but nothing else in this class reads
     * it.
     */
    private SignPerson baseBean;
    /**
     * Cert number and name of the list row itself, even when a representative signs for it. These
     * feed signOrder, the coordinate lookup and the upload's userId.
     */
    private String baseId, baseName;
    private Handler mHandler;
    private BaseCommonAdapter<SignPerson.AllsignBean> adapter;
    private List<SignPerson.AllsignBean> list;
    /**
     * Whether proxy signing is enabled; initItem reads it again from shared preferences on every
     * row bind.
     */
    private boolean replace = false;
    /**
     * Set to true after a successful signature in "hztzs" mode, so that both back paths finish
     * with RESULT_OK.
     */
    private boolean hztzsFlag = false;
    /**
     * Built in getSignCoord and handed to the CA or hand signing screen; it carries the file name,
     * identities and coordinates.
     */
    private Intent intentSign;
    private boolean newXinAn = false;
    /**
     * Tick counter and limit for the delayed polling below; they are reset to 0 when the polling
     * stops.
     */
    private int count = 0, maxCount = 20;

    //签名位置相关
    private String x0, x1, y0, y1, pageIndex;

    HashMap<String, String> userList;
    private SignPerson.AllsignBean bean;
    /**
     * Identity actually checked and used for signing. It equals the row's own identity unless
     * signClick switches it to the enterprise representative.
     */
    private String name, cerNo;

    private int aliveCode;
    private String msspId = null;
    private String data = null;

    @Override
    protected int setViewId() {
        // Layout that holds the title, the back button and the list of signers.
        return R.layout.activity_pdf_sign_list;
    }

    @Override
    protected void initView() {
        // Reads the business id, the PDF download URL and the business type that every later
        // server call depends on.
        busiId = getIntent().getStringExtra("busiId");
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        busiType = getIntent().getStringExtra("busiType");
        //临时和主表标识
        tag = getIntent().getStringExtra("tag");
        // With any tag extra present, the "cerNo" extra becomes hztzsId, which getSignCoord then
        // uses in place of the row's cert number. Without a tag, tag is set to "", so the later
        // "hztzs".equals(tag) checks choose the normal multi-person mode.
        if (tag != null) {
            hztzsId = getIntent().getStringExtra("cerNo");
            pdfFlag = "hztzs";
        } else {
            pdfFlag = "sqs";
            tag = "";
        }

        // The presenter is tied to this activity as its SignView and is released in onDestroy.
        present = new SignPresent(this);
        tvTitle.setText("签名人员列表");
        list = new ArrayList<>();
        // Rows are bound by initItem. The "hztzs" success paths change this list directly and call
        // notifyDataSetChanged, while refreshList goes through adapter.refresh.
        adapter = new BaseCommonAdapter<SignPerson.AllsignBean>(this, list, R.layout.item_sign_list) {
            @Override
            public void convert(ViewHolder holder, int position, SignPerson.AllsignBean bean) {
                initItem(holder, bean);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // In "hztzs" mode the screen loads one agent record, keeps it in bean and shows it as the
        // only row. Otherwise it shows a loading dialog and asks the presenter for the full list.
        // That list is not handled here: refreshList and getSignFail are this class's methods that
        // close the dialog and show the rows or an error.
        if ("hztzs".equals(tag)) {
            //获取单个个人代签信息
            present.getAgentInfo(busiId, new MessageCallback<SignPerson.AllsignBean, String>() {
                @Override
                public void success(SignPerson.AllsignBean bean) {
                    SignListActivity.this.bean = bean;
                    List<SignPerson.AllsignBean> list = new ArrayList<>();
                    list.add(bean);
                    SignListActivity.this.list.clear();
                    SignListActivity.this.list.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                // On failure the list stays empty and no message is shown.
                @Override
                public void fail(String data) {

                }
            });
        } else {
            dialog = new LoadingDialog(this, "签名列表获取中");
            dialog.show();
            present.getSignList(busiId);
        }
    }


    @SuppressLint("HandlerLeak")
    private void initItem(ViewHolder holder, SignPerson.AllsignBean item) {
        View convertView = holder.getConvertView();
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvNumber = convertView.findViewById(R.id.tv_number);
        LinearLayout llUnSign = convertView.findViewById(R.id.ll_unSign);
        Button button = convertView.findViewById(R.id.btn_sign);
        Button btnShare = convertView.findViewById(R.id.btn_share);
        ImageView ivSigned = convertView.findViewById(R.id.iv_signed);
        //设置人员信息
        tvName.setText(item.getName());
        tvNumber.setText(item.getCerno());

        String signed = item.getSigned();
        //是否已签名
        if (signed != null && "1".equals(signed)) {
            llUnSign.setVisibility(View.GONE);
            ivSigned.setVisibility(View.VISIBLE);
        } else {
            llUnSign.setVisibility(View.VISIBLE);
            ivSigned.setVisibility(View.GONE);
            // Sharing is offered only in multi-person mode; the "hztzs" single agent row never
            // gets the share button.
            if (tag != null && "hztzs".equals(tag)) {
                btnShare.setVisibility(View.GONE);
            } else {
                btnShare.setVisibility(View.VISIBLE);
            }
        }

        //默认签名可用
        button.setEnabled(true);
        // The default text, colour and enabled state must be restored here, before the proxy
        // checks below; otherwise a recycled row could keep "补充代签" or a gray disabled button.
        button.setText("签名");
        //默认启用
        button.setBackground(getResources().getDrawable(R.drawable.btn_blue));
        //判断是否需要代签出来
        newXinAn = SystemUtil.getSharedBoolean("newXinAn", false);
        // needAddDqr decides which click action the button gets further down.
        replace = SystemUtil.getSharedBoolean("replace", false);
        boolean needAddDqr = false;

        // The proxy rules apply only outside "hztzs" mode and only to rows whose signInfoType is
        // "1".
        if (!"hztzs".equals(tag)) {
            //等于1代签是主体
            if ("1".equals(item.getSignInfoType())) {
                //需要判断启用代签
                if (replace) {
                    //已经启用代签
                    SignPerson.AllsignBean.ReplaceBean entRepresentative = item.getEntRepresentative();
                    // A missing representative turns the button into an "add proxy" action and
                    // hides sharing.
                    if (entRepresentative == null) {
                        tvName.setText(item.getName() + "(暂无代签信息)");
                        btnShare.setVisibility(View.GONE);
                        button.setText("补充代签");
                        needAddDqr = true;
                    } else {
                        String entRepCerNo = entRepresentative.getEntRepCerNo();
                        String entRepName = entRepresentative.getEntRepName();
                        // The representative is shown only when isIdCard accepts the cert number
                        // and the name is non-empty. Any other representative is treated exactly
                        // like a missing one.
                        if (BaseUtil.getInstance().isIdCard(entRepCerNo) && !TextUtils.isEmpty(entRepName)) {
                            tvName.setText(item.getName() + "(" + entRepName + ")");
                        } else {
                            tvName.setText(item.getName() + "(暂无代签信息)");
                            btnShare.setVisibility(View.GONE);
                            button.setText("补充代签");
                            needAddDqr = true;
                        }
                    }
                } else {
                    //尚未启用代签
                    //没有启用代签，显示名称后加提示，并且按钮置灰
                    tvName.setText(item.getName() + "(代签未启用)");
                    // Proxy signing is off for this subject row, so the button is grayed and
                    // disabled and cannot start signing.
                    button.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                    button.setEnabled(false);
                    btnShare.setVisibility(View.GONE);
                }
            }
        }

        // Example: signInfoType "1", replace true and entRepresentative null give the label
        // "补充代签", and a click calls addDqr(item.getBusId(), item.getId()) rather than signClick.
        if (needAddDqr) {
            button.setOnClickListener(v -> {
                addDqr(item.getBusId(), item.getId());
            });
        } else {
            button.setOnClickListener(v -> {
                signClick(item);
            });
        }

        // Share first records the sign order for this person through signOrder; only on success
        // does it build and send the link.
        btnShare.setOnClickListener(v -> {
            if (tag == null) {
                tag = "tag";
            }
            dialog = new LoadingDialog(SignListActivity.this, "加载中...");
            dialog.show();
            present.signOrder(busiId, item.getCerno(), new MessageCallback<String, String>() {
                @Override
                public void success(String data) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    // The plain query, for example
                    // busiId=…&areaCode=…&signCerNo=…&busiType=…&tag=…, is encoded by share before
                    // it is appended to the server URL.
                    share(SystemUtil.getSharedString("serverUrl") + Api.SIGN_SHARE_URL, "busiId=" + busiId + "&areaCode=" + Config.AREA + "&signCerNo=" + item.getCerno() + "&busiType=" + busiType + "&tag=" + tag, "签名通知:");
                }

                @Override
                public void fail(String msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    ToastUtil.getInstance().showMsg(msg);
                }
            });
        });

    }

    /**
     * 增加代签人
     */
    private void addDqr(String busiId, String busiOrgCode) {
        // The busiId parameter shadows the field, and the second parameter receives the row's id.
        // On success the list is reloaded with that parameter value.
        CommonUtil.getInstance().addDqr(this, busiId, busiOrgCode, new MessageCallback<String, String>() {


            @Override
            public void success(String data) {
                ToastUtil.getInstance().showMsg("补充代签信息成功");
                dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                dialog.show();
                present.getSignList(busiId);
            }

            @Override
            public void fail(String msg) {
                // The failure text points the user back to the business flow to add the proxy
                // there.
                ToastUtil.getInstance().showMsg(msg + "，请稍后再试，或者在业务流程中补充代签信息");
            }
        });
    }

    /**
     * 检查信息，最基础的业务级别在这里检查
     */
    private void signClick(SignPerson.AllsignBean item) {

        // Logs the row as it is before any identity switch.
        LogUtil.e("改变前：" + item.toString());

        // baseId and baseName always keep the row's own identity. name and cerNo start from it and
        // may be replaced just below.
        baseId = item.getCerno();
        baseName = item.getName();
        //保存人员账号与名称
        bean = item;

        name = item.getName();
        cerNo = item.getCerno();

        // Outside "hztzs" mode, a subject row that has a representative is signed in the
        // representative's name and cert number.
        if (!"hztzs".equals(tag)) {
            //等于1代签是主体
            if ("1".equals(item.getSignInfoType())) {
                SignPerson.AllsignBean.ReplaceBean entRepresentative = item.getEntRepresentative();
                if (entRepresentative != null) {
                    //签名以代签人签名
                    name = entRepresentative.getEntRepName();
                    cerNo = entRepresentative.getEntRepCerNo();
                }
            }
        }

        dialog = new LoadingDialog(this, "加载中...");
        dialog.show();
        // The order step has to succeed before the sign mode is even requested. If it fails, the
        // message is shown and the loading dialog is closed.
        present.signOrder(busiId, baseId, new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                present.getSignModel(busiId, new MessageCallback<String, String>() {
                    @Override
                    public void success(String signModel) {
                        closeDialog();
                        SignListActivity.this.signModel = signModel;
                        LogUtil.e("签名方式:" + signModel);
                        // Modes "1" and "3" go to certificate checks, and "4" goes to real-name
                        // checks for hand signing. Any other value, "8" included, only shows the
                        // unsupported message.
                        switch (signModel) {
                            case "1":
                            case "3":
                                queryXinAn();
                                break;
                            case "4":
                                checkRealName();
                                break;
                            default:
                                ToastUtil.getInstance().showMsg("暂不支持该签名方式");
                                break;
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        // When the mode lookup fails, the presenter is asked for the selectable
                        // ways; getQmfs is the method here that turns a ways string into a choice.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        //获取可选的签名方式
                        present.getCanChooseSignWay();
                    }
                });
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Closes any loading dialog and reports that the list could not be loaded.
     */
    public void getSignFail() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        ToastUtil.getInstance().showMsg("获取签名信息失败");
    }

    /**
     * 签名完成之后刷新adapter
     */
    public void refreshList(SignPerson baseBean) {
        this.baseBean = null;
        this.baseBean = baseBean;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        List<SignPerson.AllsignBean> allsign = baseBean.getAllsign();
        //更新列表
        if (allsign != null) {
            adapter.refresh(allsign);
        } else {
            showMsg("获取签名人员信息失败");
        }
    }

    /**
     * Matching uses substring contains. For example, "1,2" yields hand and certificate options and
     * opens the picker, while "2" alone goes straight to hand signing. Every option except hand
     * signing, BJCA's label included, sets signModel to "3".
     */
    public void getQmfs(String ways) {
        List<String> list = new ArrayList<>();

        if (ways.contains("2")) {
            //手写
            list.add("手写签名");
        }

        if (ways.contains("1")) {
            //信安
            list.add("信安证书签名");
        }

        if (ways.contains("3")) {
            //北京CA
            list.add("北京CA签名");
        }

        // When no code matches, the list gets the certificate option so that there is always
        // something to choose.
        if (list.size() == 0) {
            list.add("信安证书签名");
        }

        if (list.size() == 0 && "001".equals(Config.AREA)) {
            list.add("信安证书签名");
        }

        if (list.size() == 0) {
            ToastUtil.getInstance().showMsg("获取当前支持签名方式失败");
        } else if (list.size() == 1) {
            //只有一种时直接使用
            String s = list.get(0);
            // With a single option there is no picker: hand signing sets mode "4", anything else
            // sets mode "3".
            if ("手写签名".equals(s)) {
                signModel = "4";
                checkRealName();
            } else {
                signModel = "3";
                queryXinAn();
            }
        } else {
            //弹出多种选项 自己选择
            selectSignModel(list);
        }
    }

    /**
     * Shows a one-level picker; options1 is the index into list, and the chosen label sets
     * signModel exactly as the single-option case does.
     */
    private void selectSignModel(List<String> list) {
        OptionsPickerView picker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if ("手写签名".equals(list.get(options1))) {
                    signModel = "4";
                    checkRealName();
                } else {
                    signModel = "3";
                    queryXinAn();
                }
            }
        }).build();
        //设置数据
        picker.setPicker(list);
        picker.show();
    }

    /**
     * 实名认证检查
     */
    private void checkRealName() {
        // Success goes on to downLoadPdf. A network failure only shows its message. Any other
        // failure opens real-name certification with request code 199, and onActivityResult then
        // continues with downLoadPdf for hand signing or loadApply otherwise. bean must already be
        // set, which signClick does.
        CommonUtil.getInstance().isCheckReal(name, cerNo, new CheckRealCallBack() {
            @Override
            public void success(String result, long failDay) {
                downLoadPdf();
            }

            @Override
            public void fail(String msg) {
                if (msg.contains("网络异常")) {
                    ToastUtil.getInstance().showMsg(msg);
                    return;
                }
                CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, bean.getMobtel(), Config.AREA, "", 199);
            }
        });
    }

    /**
     * 下载PDF
     */
    @SuppressLint("HandlerLeak")
    private void downLoadPdf() {
        // Three shared preference flags choose an extra check before the download starts.
        boolean certBeforeSign = SystemUtil.getSharedBoolean("cert_before_sign", false);
        boolean xinAn_msg = SystemUtil.getSharedBoolean("xinAn_msg", false);
        boolean bj_msg = SystemUtil.getSharedBoolean("bj_msg", false);
        // In certificate modes with cert_before_sign set, a live check runs with request code 66.
        // Its result 199 leads to checkBusiLevel and from there to the download, so this branch
        // never calls downLoadPdfImpl itself.
        if ((TextUtils.equals(signModel, "3") || TextUtils.equals(signModel, "1")) && certBeforeSign) {
            //如果是信安活体检测。再做一次活体操作
            CommonUtil.getInstance().verifyAlive(this, name, cerNo, Config.AREA, 66, new CancelCallback() {
                @Override
                public void cancel() {
                    ToastUtil.getInstance().showMsg("取消签名操作");
                }
            });
        } else if (xinAn_msg && (TextUtils.equals(signModel, "3") || TextUtils.equals(signModel, "1")) || bj_msg && TextUtils.equals(signModel, "8") || TextUtils.equals(signModel, "4")) {
            CommonUtil.getInstance().checkPhone(this, name, cerNo, "", new MessageCallback<String, String>() {
                @Override
                public void success(String s) {
                    downLoadPdfImpl();
                }

                @Override
                public void fail(String msg) {
                    ToastUtil.getInstance().showMsg(msg);
                }
            });
        } else {
            downLoadPdfImpl();
        }
    }

    /**
     * 实际下载
     */
    @SuppressLint("HandlerLeak")
    private void downLoadPdfImpl() {
        // The current time in milliseconds is used as the local file name, so each download gets a
        // new name.
        dialog = new LoadingDialog(this, "获取中...");
        dialog.show();
        LogUtil.e("PDF地址：" + pdfUrl);
        AppUtils.getInstance().downLoadFile(System.currentTimeMillis() + "", pdfUrl, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message what 0 carries the saved path and moves on to the coordinate lookup, 1
                // only logs progress, and 2 closes the dialog and logs the failure without telling
                // the user.
                switch (msg.what) {
                    case 0:
                        Bundle data = msg.getData();
                        String filePath = data.getString("path");
                        closeDialog();
                        getSignCoord(filePath);
                        break;
                    case 1:
                        Bundle data1 = msg.getData();
                        String progress = data1.getString("progress");
                        LogUtil.e("下载进度：" + progress);
                        break;
                    case 2:
                        closeDialog();
                        Bundle data2 = msg.getData();
                        String value = data2.getString("value");
                        LogUtil.e("下载失败：" + value);
                        break;
                }
            }
        });
    }


    private void getSignCoord(String filePath) {
        File pdf = new File(filePath);

        String signWay;
        // Turns the mode into the signWay code the server expects. Example: signModel "1" gives
        // "smca", and an unknown mode sends "".
        if (HAND_SIGN.equals(signModel)) {
            //手写签名
            signWay = "sxqm";
        } else if (XACA_SIGN.equals(signModel) || "1".equals(signModel)) {
            //信安签名
            signWay = "smca";
        } else if (BJCA_SIGN.equals(signModel)) {
            //北京CA签名
            signWay = "bjca";
        } else {
            signWay = "";
        }

        String coordCerNo;
        // In "hztzs" mode the coordinates are looked up for the cert number passed in the launch
        // intent rather than for the row.
        if (hztzsId == null) {
            coordCerNo = baseId;
        } else {
            coordCerNo = hztzsId;
        }

        LogUtil.e("签名坐标获取：" + coordCerNo);
        dialog = new LoadingDialog(this, "签名坐标获取中");
        dialog.show();

        present.getSignCoord(baseName, busiId, coordCerNo, signWay, tag, new MessageCallback<String, String>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void success(String signCoord) {
                closeDialog();
                LogUtil.e("签名坐标：" + signCoord);
                // The response is accepted only when it reports success and carries a non-empty
                // page number. Otherwise the server's msg is shown.
                SignCoodr signCoordBean = new Gson().fromJson(signCoord, SignCoodr.class);
                if (signCoordBean.isSuccess() && !TextUtils.isEmpty(signCoordBean.getPagenum())) {
                    // The coordinates are also kept in fields, so later steps can read them
                    // without the intent.
                    x0 = signCoordBean.getX0();
                    x1 = signCoordBean.getX1();
                    y0 = signCoordBean.getY0();
                    y1 = signCoordBean.getY1();
                    pageIndex = signCoordBean.getPagenum();
                    intentSign = new Intent();
                    intentSign.putExtra("pdfName", pdf.getName());
                    // userId and userName are the identity that signs (possibly the
                    // representative), while baseId and baseName identify the row. uploadSignPdf
                    // later reads pdfName, busiId, hztzs, pageIndex and the coordinates from the
                    // signing screen's result intent.
                    intentSign.putExtra("userId", cerNo);
                    intentSign.putExtra("userName", name);
                    intentSign.putExtra("baseId", baseId);
                    intentSign.putExtra("baseName", baseName);
                    intentSign.putExtra("busiId", busiId);
                    intentSign.putExtra("busiType", busiType);
                    // The page number is sent as an int; a page value that is not a number makes
                    // parseInt throw here.
                    intentSign.putExtra("pageIndex", Integer.parseInt(pageIndex));
                    intentSign.putExtra("x0", x0);
                    intentSign.putExtra("y0", y0);
                    intentSign.putExtra("x1", x1);
                    intentSign.putExtra("y1", y1);
                    // The "hztzs" extras include the stored token and the mode for the signing
                    // screen.
                    if ("hztzs".equals(tag)) {
                        intentSign.putExtra("hztzs", "hztzs");
                        intentSign.putExtra("token", SystemUtil.getSharedString("token"));
                        intentSign.putExtra("signModel", signModel);
                    }
                    // Modes "1" and "3" open the mobile CA screen with request 999, and "4" opens
                    // the hand signing preview with request 899.
                    switch (signModel) {
                        case "1":
                        case "3":
                            signCA(intentSign);
                            break;
                        case "4":
                            handSign(intentSign);
                            break;
                        default:
                            ToastUtil.getInstance().showMsg("不支持的签名方式");
                    }
                } else {
                    ToastUtil.getInstance().showMsg(signCoordBean.getMsg());
                }
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg("获取签名位置失败");
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        // After a successful "hztzs" signature, leaving this screen reports RESULT_OK to the
        // caller.
        if (hztzsFlag) {
            initResult();
        } else {
            finish();
        }
    }

    /******************************************** 信安证书查询 ***************************************************************/

    /**
     * 查询信安证书是否有效
     */
    public void queryXinAn() {
        // A valid certificate leads to downLoadPdf. Otherwise realUseful decides the next step:
        // usable real-name data leads to a certificate application, anything else to real-name
        // certification with request 199.
        dialog = new LoadingDialog(this, "证书查询中");
        dialog.show();
        XinAnUtil.getInstance().queryXinAnCer(SignListActivity.this, name, cerNo, new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                closeDialog();
                downLoadPdf();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                //证书查询失败时执行申请逻辑
                //申请证书之前先做实名认证校验 如果认证成功 则获取pin码申请
                ApplyCertUtil.getInstance().realUseful(Config.AREA, name, cerNo, new MessageCallback<String, CertResult>() {
                    @Override
                    public void success(String nouse) {
                        applyXinAnCert();
                    }

                    @Override
                    public void fail(CertResult certResult) {
                        CommonUtil.getInstance().startToRealCertifyCheck(SignListActivity.this, cerNo, name, bean.getMobtel(), Config.AREA, "", 199);
                    }
                });
            }
        });
    }

    /**
     * 申请信安证书
     */
    public void applyXinAnCert() {
        // isCheckReal is used here only to get a phone number; both outcomes open the PIN dialog,
        // the failure case with an empty string.
        dialog = new LoadingDialog(this, "查询中");
        dialog.show();

        CommonUtil.getInstance().isCheckReal(name, cerNo, new CheckRealCallBack() {
            @Override
            public void success(String result, long failDay) {
                loadApply(result);
            }

            @Override
            public void fail(String msg) {
                loadApply("");
            }
        });
    }

    private void loadApply(String realNamePhone) {
        // Closes the "查询中" dialog opened by applyXinAnCert before showing the PIN dialog.
        closeDialog();
        View view = View.inflate(this, R.layout.item_apply_cer, null);
        AlertDialog pwdDialog = new AlertDialog.Builder(this).setView(view).create();
        pwdDialog.show();

        // Example: a 1080 px wide screen gives a dialog 864 px wide, because 1080 × 4 / 5 = 864.
        int width = BaseUtil.getInstance().getScreenWidth(this);
        //获得对应窗体的属性
        WindowManager.LayoutParams attributes = pwdDialog.getWindow().getAttributes();
        //令dialog的宽度为屏幕宽度的4/5
        attributes.width = (width) * 4 / 5;
        pwdDialog.getWindow().setAttributes(attributes);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_cer = view.findViewById(R.id.tv_cer);

        tv_name.setText(name);
        tv_cer.setText(cerNo);

        Button btn_submit = view.findViewById(R.id.btn_submit);
        EditText et_pin1 = view.findViewById(R.id.et_pin1);
        EditText et_pin2 = view.findViewById(R.id.et_pin2);

        String phone;

        if (!BaseUtil.getInstance().isPhone(realNamePhone)) {
            phone = "13" + BaseUtil.getInstance().getRandomInt(9);
        } else {
            phone = realNamePhone;
        }

        btn_submit.setOnClickListener(v -> {

            if (et_pin1.getText().toString().trim().length() != 6 && et_pin2.getText().toString().trim().length() != 6) {
                ToastUtil.getInstance().showMsg("密码长度只能为6位");
                return;
            }

            // The two PIN fields must match after trimming.
            if (!et_pin1.getText().toString().trim().equals(et_pin2.getText().toString().trim())) {
                ToastUtil.getInstance().showMsg("对不起，您两次输入的密码不一致");
                return;
            }

            // The PIN dialog closes before the application request starts, so a failed application
            // needs a new tap on sign to try again.
            pwdDialog.dismiss();
            SignListActivity.this.dialog = new LoadingDialog(SignListActivity.this, "证书申请中");
            SignListActivity.this.dialog.show();
            XinAnUtil.getInstance().applyCerNoPage(SignListActivity.this, name, cerNo, phone, et_pin2.getText().toString(), new MessageCallback<String, String>() {
                @Override
                public void success(String data) {
                    SignListActivity.this.closeDialog();
                    // Application type "1" is reported to the server, and the signing run then
                    // continues from applyCACallback.
                    applyCACallback("1");
                }

                @Override
                public void fail(String msg) {
                    // showMsg also cancels the "证书申请中" dialog.
                    showMsg(msg);
                }
            });
        });
    }

    /******************************************** 签名信息 ***************************************************************/

    /**
     * 手机CA签名
     */
    @SuppressLint("HandlerLeak")
    private void signCA(Intent intentSign) {
        // The result returns to onActivityResult under request code 999.
        intentSign.setClass(this, MobileSignAty.class);
        startToSignActivity(SignListActivity.this, intentSign, 999);
    }

    /**
     * 手写签名
     */
    private void handSign(Intent intentSign) {
        // The result returns under request code 899; userName is set again to the signing
        // identity.
        intentSign.setClass(this, HandSignPreviewActivity.class);
        intentSign.putExtra("userName", name);
        startToSignActivity(SignListActivity.this, intentSign, 899);
    }

    /**
     * Casts the context to Activity, so callers must pass an activity; here it is always this
     * activity.
     */
    private void startToSignActivity(Context mContext, Intent intent, int code) {
        ((Activity) mContext).startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //签名回调及传递事件
        //获取回调之后关闭loading对话框
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        // Request codes: 899 hand signing, 999 CA signing, 66 live check, 199 real-name
        // certification, 20 video capture and 30 video confirmation. Both 66 and 199 use result
        // codes 197 for cancel, 198 for failure with a msg extra and 199 for success.
        switch (requestCode) {
            case 899:
                //手写签名回调
                dealWithMobileHandWriteSignResult(resultCode, data);
                break;
            case 999:
                //ca签名回调
                dealWithMobileCASignResult(resultCode, data);
                break;
            case 66:
                //活体认证回调
                switch (resultCode) {
                    case 197:
                        aliveCertCancel();
                        break;
                    case 198:
                        aliveCertFail(data.getStringExtra("msg"));
                        break;
                    case 199:
                        // A passed live check goes on to the business-level video check, not
                        // straight to the download.
                        checkBusiLevel();
                        break;
                    default:
                        aliveCertFail("未知错误");
                        break;
                }
                break;
            case 30:
                //视频认证回调
                switch (resultCode) {
                    case VideoActivity.UPLOAD:
                        String videoPath = data.getStringExtra("path");
                        // A confirmed video is uploaded, and a successful upload starts the
                        // download.
                        uploadVideo(videoPath);
                        break;
                    case VideoActivity.RECORD_AGAIN:
                        Intent intent = new Intent(this, GetVideoActivity.class);
                        startActivityForResult(intent, 20);
                        break;
                }
                break;
            case 199:
                //实名认证回调：手写签名继续签名，信安签名申请证书
                switch (resultCode) {
                    case 197:
                        aliveCertCancel();
                        break;
                    case 198:
                        aliveCertFail(data.getStringExtra("msg"));
                        break;
                    case 199:
                        // After real-name certification, hand signing resumes at the download, and
                        // any other mode opens the PIN dialog with the phone the certification
                        // returned.
                        if (HAND_SIGN.equals(signModel)) {
                            downLoadPdf();
                        } else {
                            loadApply(data.getStringExtra("phone"));
                        }
                        break;
                    default:
                        aliveCertFail("未知错误");
                        break;
                }
                break;
            //视频采集回调
            case 20:
                switch (resultCode) {
                    case 21:
                        // The length defaults to 1 when the extra is absent. Example: a 2 second
                        // clip is below 3 and reopens capture, while a 5 second clip with a path
                        // opens confirmation under request 30.
                        int videoLength = data.getIntExtra("length", 1);
                        String videoPath = data.getStringExtra("path");
                        //重新录制
                        if (videoLength < 3) {
                            ToastUtil.getInstance().showMsg("录制时间过短，请重新录制");
                            Intent intent = new Intent(this, GetVideoActivity.class);
                            startActivityForResult(intent, 20);
                        } else {
                            if (TextUtils.isEmpty(videoPath)) {
                                getVideoFail("视频保存出错");
                            } else {
                                Intent intent = new Intent(this, VideoActivity.class);
                                intent.putExtra("path", videoPath);
                                startActivityForResult(intent, 30);
                            }
                        }
                        break;
                    case 22:
                        getVideoFail("视频保存失败");
                        break;
                    case 23:
                        getVideoFail("签名取消");
                        break;
                    default:
                        getVideoFail("未知异常，获取业务状态失败");
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 视频认证上传视频
     */
    private void uploadVideo(String videoPath) {
        dialog = new LoadingDialog(this, "上传中");
        dialog.show();
        // Uploads the recorded video for this business and signer; on success the flow goes
        // straight to downLoadPdfImpl without the checks in downLoadPdf.
        SignUtil.getUtil().upLoadCertVideo(this, Config.AREA, busiId, cerNo, videoPath, "02", new MessageCallback<String, String>() {
            @Override
            public void success(String data) {
                closeDialog();
                ToastUtil.getInstance().showMsg(data);
                downLoadPdfImpl();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    private void getVideoFail(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    private void checkBusiLevel() {
        // With record_before_sign off, or when getSignType returns an empty value, the PDF is
        // downloaded at once. A non-empty value asks for consent and then starts the capture →
        // confirm → upload chain through request codes 20 and 30.
        if (SystemUtil.getSharedBoolean("record_before_sign", false)) {
            dialog = new LoadingDialog(this, "业务状态获取中");
            dialog.show();
            SignUtil.getUtil().getSignType(busiId, cerNo, new MessageCallback<String, String>() {
                @Override
                public void success(String data) {
                    closeDialog();
                    if (TextUtils.isEmpty(data)) {
                        downLoadPdfImpl();
                    } else {
                        NotifyDialog notifyDialog = new NotifyDialog(SignListActivity.this, false, getResources().getString(R.string.video_check_notify));
                        notifyDialog.setOkText("同意");
                        notifyDialog.setCancelText("取消");
                        notifyDialog.show();
                        notifyDialog.setLister(new NotifyDialog.onLister() {
                            @Override
                            public void cancel() {
                                ToastUtil.getInstance().showMsg("签名取消");
                            }

                            @Override
                            public void affirm() {
                                Intent intent = new Intent(SignListActivity.this, GetVideoActivity.class);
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

    private void aliveCertFail(String msg) {
        ToastUtil.getInstance().showMsg(msg);
    }

    private void aliveCertCancel() {
        ToastUtil.getInstance().showMsg("认证取消");
    }

    @SuppressLint("HandlerLeak")
    private void dealWithMobileCASignResult(int resultCode, Intent data) {
        // The CA screen returns 999 for signed, 998 for failed with an optional message, and 997
        // for cancelled; only 999 goes on to the upload.
        switch (resultCode) {
            case 999:
                uploadSignPdf(data);
                break;
            case 998:
                String msg = data.getStringExtra("msg");
                if (msg == null) {
                    msg = "签名失败";
                }
                ToastUtil.getInstance().showMsg(msg);
                break;
            case 997:
                ToastUtil.getInstance().showMsg("签名取消");
                break;
            default:
                ToastUtil.getInstance().showMsg("未知异常");
                break;
        }
    }

    /**
     * 上传签名后的pdf文件
     */
    private void uploadSignPdf(Intent data) {
        // The current PDF version for this business and the sqs/hztzs flag is fetched first and is
        // sent along with the signed file.
        CommonUtil.getInstance().pdfVersion(busiId, pdfFlag, new MessageCallback<Integer, String>() {
            @SuppressLint("HandlerLeak")
            @Override
            public void success(Integer pdfVersion) {
                String pdfName = data.getStringExtra("pdfName");
                // This local busiId comes from the result intent and shadows the field for the
                // rest of the callback.
                String busiId = data.getStringExtra("busiId");
                //临时和主表判断
                String hztzs = data.getStringExtra("hztzs");
                int pageNo = data.getIntExtra("pageIndex", 1);
                String x0 = data.getStringExtra("x0");
                String y0 = data.getStringExtra("y0");
                String x1 = data.getStringExtra("x1");
                String y1 = data.getStringExtra("y1");


                // The uploaded file is <external storage>/zsgs/<pdfName>; the folder is created
                // when it does not exist.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/zsgs");
                if (!file.exists()) {
                    //创建文件夹
                    file.mkdirs();
                }
                //主表还是临时标识符
                String api = Api.NORMAL_ACTION;
                String token = "";
                // The endpoint and token depend on the hztzs extra in the result, while adding
                // token and checkModel to the map depends on the tag field. In "hztzs" mode both
                // are set.
                if (hztzs != null && "hztzs".equals(hztzs)) {
                    api = Api.HZTZS_ACTION;
                    token = SystemUtil.getSharedString("token");
                }
                Dialog upLoadingDialog = LoadingUtils.createLoadingDialog(SignListActivity.this, "上传材料中,请稍后...");
                String url = SystemUtil.getSharedString("serverUrl") + api;
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", baseId);
                map.put("busiId", busiId);
                map.put("nPageNo", pageNo + "");
                map.put("x0", x0);
                map.put("y0", y0);
                map.put("x1", x1);
                map.put("y1", y1);
                //表示临时跳过来的，调用hztzs接口
                if (tag != null && "hztzs".equals(tag)) {
                    map.put("token", token);
                    map.put("checkModel", signModel);
                }
                map.put("pdfVersion", pdfVersion + "");
                File pdfFile = new File(file.getAbsolutePath() + "/" + pdfName);
                List<File> uploadFile = new ArrayList<>();
                uploadFile.add(pdfFile);
                LogUtil.e("上传pdf的参数：: " + map.toString());
                AppUtils.getInstance().upLoadFile(SignListActivity.this, url, uploadFile, map, "uploadfile", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // what 1 carries the server's JSON reply, 2 only logs progress, and 3
                        // reports a failed upload.
                        switch (msg.what) {
                            case 1:
                                upLoadingDialog.cancel();
                                String value = msg.getData().getString("value");
                                LogUtil.e("上传文件的返回值：" + value);
                                try {
                                    JSONObject jsonObject = new JSONObject(value);
                                    // In "hztzs" mode a success marks the one row signed locally
                                    // and sets hztzsFlag; otherwise the whole list is fetched
                                    // again to show the new state.
                                    if (jsonObject.optBoolean("success", false)) {
                                        ToastUtil.getInstance().showMsg("云证书签名成功");
                                        if (tag != null && "hztzs".equals(tag)) {
                                            bean.setSigned("1");
                                            SignListActivity.this.list.clear();
                                            SignListActivity.this.list.add(bean);
                                            adapter.notifyDataSetChanged();
                                            if (tag != null && "hztzs".equals(tag)) {
                                                hztzsFlag = true;
                                            }
                                        } else {
                                            dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                                            dialog.show();
                                            present.getSignList(busiId);
                                        }
                                    } else {
                                        Toast.makeText(SignListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not valid JSON is reported as a data error.
                                    ToastUtil.getInstance().showMsg("上传数据异常");
                                }
                                break;
                            case 2:
                                LogUtil.e("上传进度：" + msg.getData().getFloat("progress"));
                                break;
                            case 3:
                                upLoadingDialog.cancel();
                                ToastUtil.getInstance().showMsg("签章上传失败");
                                LogUtil.e("上传失败：" + msg.getData().getString("value"));
                                break;
                        }
                    }
                });
            }

            @Override
            public void fail(String msg) {
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    /**
     * 手写签名回调
     */
    private void dealWithMobileHandWriteSignResult(int resultCode, Intent data) {
        // On SIGNED the list is updated only after the user confirms the dialog, and portrait
        // orientation is restored first. Result 66 shows the same message without updating
        // anything; any other result shows a failure toast.
        if (resultCode == HandSignActivity.SIGNED) {
            MsgUtil.getInstance().showDialog(SignListActivity.this, "您已成功完成电子签名,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void execEvent() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ToastUtil.getInstance().showMsg("手写签名成功");
                    // Same update rule as the CA upload: in "hztzs" mode the row is marked
                    // locally, otherwise the list is reloaded.
                    if (tag != null && "hztzs".equals(tag)) {
                        bean.setSigned("1");
                        SignListActivity.this.list.clear();
                        SignListActivity.this.list.add(bean);
                        adapter.notifyDataSetChanged();
                        if (tag != null && "hztzs".equals(tag)) {
                            hztzsFlag = true;
                        }
                    } else {
                        dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                        dialog.show();
                        present.getSignList(busiId);
                    }
                }
            });
        } else if (resultCode == 66) {
            MsgUtil.getInstance().showDialog(SignListActivity.this, "您已成功完成电子签名,请进行后续业务办理!", new MsgUtil.DialogCallBack() {
                @Override
                public void execEvent() {

                }
            });
        } else {
            Toast.makeText(this, "电子签名未成功请稍后重试!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享：大标题+内容
     *
     * @param strUrl 分享地址
     * @param str    加密前的参数
     * @param title  标题
     */
    private void share(String strUrl, String str, String title) {
        // The query string is UTF-8 encoded by desEncode and stripped of whitespace so that the
        // link stays one unbroken token. The shared text is title + URL + "?" + encoded. Any
        // exception, for example from encoding, is only printed and nothing is shared.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            LogUtil.e("share加密前: " + str);
            String encoded = replaceBlank(EncodeUtil.desEncode(str.getBytes("utf-8")));
            LogUtil.e("share:加密后：" + encoded);
            String text = title + strUrl + "?" + encoded;
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "分享"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String replaceBlank(String str) {
        // A null input gives "". The pattern removes every whitespace character, so "ab\ncd"
        // becomes "abcd".
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only after a successful "hztzs" signature; otherwise it behaves as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && hztzsFlag) {
            initResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initResult() {
        // Returns an empty intent with RESULT_OK so the caller knows the signature was completed.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void closeDialog() {
        // Dismisses only the dialog held at this moment, and only when it is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the dialog closes and the activity is destroyed.
        if (present != null) {
            present.destroy();
        }
        closeDialog();
        super.onDestroy();
    }

    public void showMsg(String msg) {
        // Used by both presenter errors and upload errors, so it also clears any loading dialog
        // before showing the message.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        ToastUtil.getInstance().showMsg(msg);
    }

    /******************************************** 北京CA对接 ***************************************************************/

    /**
     * 延迟查询用户信息
     */
    private void queryBaseBJCA(MessageCallback<String, String> callback) {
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
        }, 500);
    }

    /**
     * pdf和签名数据做服务器合成pdf合成
     */
    @SuppressLint("HandlerLeak")
    private void bjcaMixPdf(int pdfVersion) {
        String pdfUrl = AppUtils.getInstance().getUrl("bcpdf_bj");
        HashMap<String, String> pdfMap = new HashMap<>(10);
        pdfMap.put("busiId", busiId);
        pdfMap.put("hztzs", tag);
        pdfMap.put("cerNo", baseId);
        pdfMap.put("docId", Base64.encodeToString(data.getBytes(Charset.forName("utf-8")), Base64.DEFAULT));
        pdfMap.put("signWay", signModel);
        pdfMap.put("x0", x0);
        pdfMap.put("x1", x1);
        pdfMap.put("y0", y0);
        pdfMap.put("y1", y1);
        pdfMap.put("nPageNo", pageIndex);
        pdfMap.put("pdfVersion", pdfVersion + "");
        LogUtil.e("北京CA签名提交合成请求值：" + pdfMap.toString());
        dialog = new LoadingDialog(this, "签名信息提交中");
        dialog.show();
        AppUtils.getInstance().doVolley(pdfUrl, pdfMap, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String value = msg.getData().getString("value");
                closeDialog();
                LogUtil.e("北京CA请求合成返回值：" + value);
                if (msg.what == 1) {
                    try {
                        JSONObject object = new JSONObject(value);
                        if (object.optBoolean("success", false)) {
                            ToastUtil.getInstance().showMsg("签名成功");
                            if (tag != null && "hztzs".equals(tag)) {
                                bean.setSigned("1");
                                SignListActivity.this.list.clear();
                                SignListActivity.this.list.add(bean);
                                adapter.notifyDataSetChanged();
                                if (tag != null && "hztzs".equals(tag)) {
                                    hztzsFlag = true;
                                }
                            } else {
                                dialog = new LoadingDialog(SignListActivity.this, "签名列表获取中");
                                dialog.show();
                                present.getSignList(busiId);
                            }
                        } else {
                            ToastUtil.getInstance().showMsg(object.optString("msg", "签名失败"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showMsg("数据异常");
                    }
                } else {
                    ToastUtil.getInstance().showMsg("网络异常");
                }
            }
        });
    }

    /******************************************** 信安证书申请结果回调 ********************************************/
    @SuppressLint("HandlerLeak")
    private void applyCACallback(String applyType) {
        // Reports the certificate application for cerNo with applySign "1". A success reply
        // continues at checkBusiLevel, so the next steps are the optional video check and then the
        // download.
        dialog = new LoadingDialog(this, "申请成功，信息同步中");
        dialog.show();
        String url = AppUtils.getInstance().getAppserver(Config.AREA) + Api.APPLY_CER_CALLBACK;
        HashMap<String, String> map = new HashMap<>();
        map.put("paperNumber", cerNo);
        map.put("applySign", "1");
        map.put("applyType", applyType);
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeDialog();
                LogUtil.e("申请CA成功后的回调：" + msg.getData().getString("value"));
                // what 1 carries the JSON reply, 2 is reported as a server error, and any other
                // value as a network error.
                switch (msg.what) {
                    case 1:
                        String value = msg.getData().getString("value");
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject.optBoolean("success", false)) {
                                //信安证书申请成功，继续签名流程
                                checkBusiLevel();
                            } else {
                                ToastUtil.getInstance().showMsg("证书申请失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().showMsg("数据异常");
                        }
                        break;
                    case 2:
                        ToastUtil.getInstance().showMsg("服务器异常");
                        break;
                    default:
                        ToastUtil.getInstance().showMsg("网络异常");
                        break;
                }
            }
        });
    }
}
