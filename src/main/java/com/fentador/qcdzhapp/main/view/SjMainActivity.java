/*
 * Hosts a three-tab home screen and, on each start, consumes a forwarded parameter string left in
 * shared storage to launch one of several flows. initEvent splits the stored "key" string into
 * name/value pairs, clears it, and hands it to disposeShare. disposeShare routes it by substring
 * and by field to the sign-video upload activity, a web view, or a real-name certification check.
 * Each flow it starts uses a request code that onActivityResult maps to a toast and then to
 * sjShare, which broadcasts through a reflectively loaded receiver and finishes the activity. The
 * tab index survives recreation through the saved-instance bundle.
 */
package com.fentador.qcdzhapp.main.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.already.view.AlreadyFragment;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.bean.WebInfo;
import com.fentador.qcdzhapp.business.view.BusinessFragment;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.law.view.LawFragment;
import com.fentador.qcdzhapp.main.present.MainPresent;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.UpLoadWebView;
import com.fentador.qcdzhapp.web.view.UploadSignVideoActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SjMainActivity extends BaseActivity {



	@BindView(R.id.rb_business)
	RadioButton rbBusiness;
	@BindView(R.id.rb_already)
	RadioButton rbAlready;
	@BindView(R.id.rb_law)
	RadioButton rbLaw;


	/**
	 * Holds the receiver most recently registered by sjLosign or sjShare; onDestroy unregisters
	 * only this one.
	 */
	private BroadcastReceiver receiver;
	private String fragmentTag = "fragmentTag", loginTag = "login", busiIdTag = "busiId";
	private String nullStr = "null";
	/**
	 * 0 is business, 1 is already, 2 is law; setSelectPage treats any other value as business.
	 */
	private int currentPage = 0;


	private static final String AUTH = "realNameAuth";
	/**
	 * Matched as a substring of the whole raw forwarded string, not as a parsed parameter.
	 */
	private static final String AUTH_ZF_TYPE = "urlType=001";
	public static final String SIGN_TYPE = "signVideo";

	private Fragment tempFragment;
	/**
	 * Starts at 0, which matches no tab id, so the first tab click always switches.
	 */
	private int lastClickedId;
	private FragmentManager manager;
	private BusinessFragment businessFragment;
	private AlreadyFragment alreadyFragment;
	private LawFragment lawFragment;
	private String businessTag = "business";
	private String alreadyTag = "already";
	private String lawTag = "law";
	/**
	 * disposeShare tests this substring before every other branch, so it wins whenever present.
	 */
	private String signVideoFlag = "flag=signVideo";
	/**
	 * onActivityResult acts on this code only when the result is 90, which leads to sjLosign.
	 */
	private static final int WEB_REQUEST_CODE = 0;


	@Override
	protected int setViewId() {
		setSecure();
		return R.layout.activity_main_sj;
	}

	/**
	 * Fragments are first looked up by tag so that, after recreation, the ones the FragmentManager
	 * restored are reused instead of added a second time.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		if (manager == null)
			manager = getSupportFragmentManager();
		manager.beginTransaction();
		// On a first launch there is no bundle and currentPage keeps its initial 0, the business
		// tab.
		if (savedInstanceState != null) {
				currentPage = savedInstanceState.getInt("currentPage");
		}
		businessFragment = (BusinessFragment) manager.findFragmentByTag(businessTag);
		alreadyFragment = (AlreadyFragment) manager.findFragmentByTag(alreadyTag);
		lawFragment = (LawFragment) manager.findFragmentByTag(lawTag);
		setSelectPage(currentPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		// Paired with the unregister in onDestroy; delivers WebInfo events to onMessageEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running in onStart means a string left while the activity was in the background is
		// handled when it comes back to the front.
		initEvent();
	}

	/**
	 * Example: key "tag=realNameAuth&busiId=7&areaCode=x" gives tag, busiId and areaCode entries.
	 * Pieces without "=" are skipped, a repeated name keeps its last value, and a value may itself
	 * contain "=" because only the first one splits.
	 */
	private void initEvent() {
		String key = SystemUtil.getSharedString("key");
		LogUtil.e("获取到转发参数：" + key);
		if (key != null) {
			String[] args = key.split("&");
			HashMap<String, String> params = new HashMap<>(6);
			for (int i = 0; i < args.length; i++) {
				int index = args[i].indexOf("=");
				if (index > -1) {
					String name = args[i].substring(0, index);
					String value = args[i].substring(index + 1, args[i].length());
					params.put(name, value);
				}
			}
			// Cleared before dispatch so the same string is not handled again on the next onStart.
			SystemUtil.setSharedString("key", null);
			disposeShare(key, params);
		} else {
			// With no forwarded string the start only checks the login token.
			CommonUtil.getInstance().checkToken(this);
		}
	}

	/**
	 * forwarded is the whole raw forwarded string, not a single value. The branch order
	 * matters: a string without busiId always takes the PDF-signing branch, so it never reaches
	 * the realNameAuth check. A string with busiId and any other tag is ignored.
	 */
	private void disposeShare(String forwarded, HashMap<String, String> params) {
		SystemUtil.setSharedString("key", null);
		String tag = params.get("tag");
		if (forwarded.contains(signVideoFlag)) {
			startVideoHeYan(params);
		} else if (forwarded.contains(AUTH_ZF_TYPE)) {//认证转发参数
			authShare(forwarded);
		} else if (TextUtils.isEmpty(params.get(busiIdTag))) {
			String signWay = params.get("signWay");
			String sendMsgId = params.get("sendMsgId");
			if (TextUtils.isEmpty(signWay)) {
				ToastUtil.getInstance().showMsg("签名方式不可为空");
				return;
			}
			if (TextUtils.isEmpty(sendMsgId)) {
				ToastUtil.getInstance().showMsg("签名ID不可为空");
				return;
			}
			// signWay "3" stops silently, and only after both required fields have passed.
			if (TextUtils.equals("3", signWay)) {
				return;
			}
			pdfShareSign(forwarded);
		} else if (TextUtils.equals(AUTH, tag)) {//发起实名认证请求
			String areaCode = params.get("areaCode");
			// Any area code that isLocalAreaCode rejects ends the flow with a toast before the
			// other fields are checked.
			if (!AppUtils.getInstance().isLocalAreaCode(areaCode)) {
				ToastUtil.getInstance().showMsg(this.getResources().getString(R.string.other_area_msg));
				return;
			}
			String signName = params.get("signName");
			String signCerNo = params.get("signCerNo");
			String phone = params.get("phone");
			String randomCode = params.get("randomCode");
			if (TextUtils.isEmpty(signName)) {
				ToastUtil.getInstance().showMsg("认证姓名不可为空");
				return;
			}
			// The plain signCerNo is validated even though an encrypted variant is also read and
			// passed on.
			if (!BaseUtil.getInstance().isIdCard(signCerNo)) {
				ToastUtil.getInstance().showMsg("认证证件号格式不正确");
				return;
			}
			String encryptedPhone = params.get("encryptedPhone");
			String encrTranFlag = params.get("encrTranFlag");
			String encryptedSignCerNo = params.get("encryptedSignCerNo");
			// Request code 299 matches the certification branch of onActivityResult.
			CommonUtil.getInstance().startToRealCertifyCheck(this, signCerNo, signName, phone, areaCode, "", 299, "auth", randomCode, encryptedPhone, encrTranFlag, encryptedSignCerNo);
		}
	}

	/**
	 * The areaCode parameter serves as the video type. With a randomCode the details are fetched
	 * remotely; otherwise they come straight from the parameters.
	 */
	private void startVideoHeYan(HashMap<String, String> params) {
		String videoType = params.get("areaCode");
		if (TextUtils.isEmpty(videoType)) {
			ToastUtil.getInstance().showMsg("核验转发数据丢失");
			return;
		}
		String randomCode = params.get("randomCode");
		if (!TextUtils.isEmpty(randomCode)) {
			dispatchQrcodeTask(videoType, randomCode, SIGN_TYPE);
		} else {
			String busiId = params.get("busiId");
			String signCerNo = params.get("signCerNo");
			String busiType = params.get("busiType");
			String onlineType = params.get("onlineType");
			String fxType = params.get("fxType");
			// Without fxType, signCerNo and busiType are also required; with fxType only busiId
			// and areaCode are.
			if (TextUtils.isEmpty(fxType)) {
				if (TextUtils.isEmpty(busiId) || TextUtils.isEmpty(signCerNo) || TextUtils.isEmpty(busiType) || TextUtils.isEmpty(videoType)) {
					ToastUtil.getInstance().showMsg("核验转发数据丢失");
					return;
				}
			} else {
				if (TextUtils.isEmpty(busiId) || TextUtils.isEmpty(videoType)) {
					ToastUtil.getInstance().showMsg("核验转发数据丢失");
					return;
				}
			}

			Intent intent = new Intent(this, UploadSignVideoActivity.class);
			intent.putExtra("cerNo", signCerNo);
			intent.putExtra("busiId", busiId);
			intent.putExtra("areaCode", videoType);
			if (!TextUtils.isEmpty(fxType)) {
				intent.putExtra("type", fxType);
			}
			if (!TextUtils.isEmpty(onlineType)) {
				intent.putExtra("onlineType", onlineType);
			}
			// Request code 29 lands in the video branch of onActivityResult, which then calls
			// sjShare.
			startActivityForResult(intent, 29);
		}
	}

	/**
	 * Only SIGN_TYPE is handled on success; any other qrType does nothing, and a failure shows the
	 * server message as a toast.
	 */
	private void dispatchQrcodeTask(String areaCode, String randomCode, String qrType) {
		CommonUtil.getInstance().getRandomCodeInfo(areaCode, randomCode, new MessageCallback<String, String>() {
			@Override
			public void success(String content) {
				if (TextUtils.equals(SIGN_TYPE, qrType))
					decodeSignVideo(content, areaCode);
			}

			@Override
			public void fail(String failMsg) {
				ToastUtil.getInstance().showMsg(failMsg);
			}
		});
	}

	private void decodeSignVideo(String content, String areaCode) {
		try {
			JSONObject jsonObject = new JSONObject(content);
			// optString returns an empty string for a missing key, so the isEmpty check below also
			// catches absent fields.
			String busiId = jsonObject.optString("busiId");
			String cerNo = jsonObject.optString("cerNo");
			if (TextUtils.isEmpty(busiId) || TextUtils.isEmpty(cerNo)) {
				ToastUtil.getInstance().showMsg("数据缺失");
				return;
			}
			uploadSignVideo(cerNo, busiId, areaCode);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.getInstance().showMsg("数据异常");
		}
	}

	/**
	 * Uses request code 29, the same code as the direct path in startVideoHeYan, so both paths end in
	 * the same onActivityResult branch.
	 */
	public void uploadSignVideo(String signCerNo, String busiId, String videoType) {
		Intent intent = new Intent(this, UploadSignVideoActivity.class);
		intent.putExtra("cerNo", signCerNo);
		intent.putExtra("busiId", busiId);
		intent.putExtra("areaCode", videoType);
		startActivityForResult(intent, 29);
	}


	/**
	 * The web view gets the full raw string; its result, under code 298, always ends in sjShare.
	 */
	private void authShare(String content) {
		Intent intent = new Intent(this, UpLoadWebView.class);
		intent.putExtra("content", content);
		startActivityForResult(intent, 298);
	}


	private void pdfShareSign(String content) {
		// Every occurrence of "areaCode" is replaced, in names and values alike. Example:
		// "signWay=1&areaCode=5" becomes "signWay=1&AreaCodePT=5&pdfSign=native".
		content = content.replace("areaCode", "AreaCodePT") + "&pdfSign=native";
		Intent intent = new Intent(this, UpLoadWebView.class);
		intent.putExtra("content", content);
		startActivityForResult(intent, 298);
	}

	@OnClick({R.id.rb_business, R.id.rb_already, R.id.rb_law})
	public void onViewClicked(View view) {
		// Tapping the tab that is already selected does nothing.
		if (lastClickedId == view.getId())
			return;
		lastClickedId = view.getId();

		if (lastClickedId == R.id.rb_business) {//业务办理
			setSelectPage(0);
		} else if (lastClickedId == R.id.rb_already) {//已办业务
			setSelectPage(1);
		} else if (lastClickedId == R.id.rb_law) {//法律法规
			setSelectPage(2);
		}
	}

	/**
	 * All existing fragments are hidden, then the chosen one is added on its first use and shown,
	 * all in one committed transaction. Example: moving from business to law the first time hides
	 * business, adds law under tag "law", and shows it; the tag lets initView find it after
	 * recreation.
	 */
	private void setSelectPage(int currentPage) {
		this.currentPage = currentPage;
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (this.currentPage) {
			// The default case comes first but still catches every value other than 1 and 2,
			// including 0.
			default:
				// Keeps the radio buttons in step when the page is set in code, as on restore, not
				// by a click.
				if (!rbBusiness.isChecked())
					rbBusiness.setChecked(true);
				if (businessFragment == null) {
					businessFragment = new BusinessFragment();
					transaction.add(R.id.frame, businessFragment, businessTag);
				}
				transaction.show(businessFragment);
				break;
			case 1:
				if (!rbAlready.isChecked())
					rbAlready.setChecked(true);
				if (alreadyFragment == null) {
					alreadyFragment = new AlreadyFragment();
					transaction.add(R.id.frame, alreadyFragment, alreadyTag);
				}
				transaction.show(alreadyFragment);
				break;
			case 2:
				if (!rbLaw.isChecked())
					rbLaw.setChecked(true);
				if (lawFragment == null) {
					lawFragment = new LawFragment();
					transaction.add(R.id.frame, lawFragment, lawTag);
				}
				transaction.show(lawFragment);
				break;
		}
		transaction.commit();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (businessFragment != null) {
			transaction.hide(businessFragment);
		}
		if (alreadyFragment != null) {
			transaction.hide(alreadyFragment);
		}
		if (lawFragment != null) {
			transaction.hide(lawFragment);
		}
	}

	public void showMsg(String msg) {
		ToastUtil.getInstance().showMsg(msg);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in initView when the activity is recreated.
		outState.putInt("currentPage", currentPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A pending QR login code is used only if the user is logged in, but it is cleared either
		// way, so it runs at most once.
		String arCode = SystemUtil.getSharedString("arCode_login");
		if (!TextUtils.isEmpty(arCode)) {
			boolean isLogin = SystemUtil.getSharedBoolean("isLogin", false);
			if (isLogin)
				CommonUtil.getInstance().qrCodeLogin(SjMainActivity.this, arCode, null);
			SystemUtil.setSharedString("arCode_login", "");
		}
		// A business whose tap asked for a login opens once the login is done (LoginActivity.finishLogin).
		// The "login" flag is consumed here, as on the launcher home.
		String business = SystemUtil.getSharedString("busiType");
		if (TextUtils.equals("login", SystemUtil.getSharedString("login"))) {
			SystemUtil.setSharedString("login", null);
			if (!TextUtils.isEmpty(business)) {
				SystemUtil.setSharedString("busiType", null);
				MainActivity.handingBusiness(this, business);
			}
		}
	}

	/** A business tapped on the grid opens as on the launcher home. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(WebInfo webInfo) {
		// Only the home in front handles a tap: the grid tapped is its own.
		if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
		MainActivity.handingBusiness(this, webInfo.getBusiType());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 298, 299 and 29 all end in sjShare, which finishes the activity whatever the
		// result.
		switch (requestCode) {
			case WEB_REQUEST_CODE:
				// Any other result under this code is ignored.
				if (resultCode == 90) {
					sjLosign();
				}
				break;
			case 298:
				sjShare();
				break;
			case MainPresent.INSTALL_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					SystemUtil.install();
				}
				break;
			case 299: //实名认证请求返回
				if (resultCode == 199) {//认证成功
					ToastUtil.getInstance().showMsg("实名认证成功");
				} else if (resultCode == 197) {//取消认证
					ToastUtil.getInstance().showMsg("认证取消");
				} else {
					// Falls back to a default message when there is no result intent or it carries
					// no "msg" extra.
					String errorMsg = null;
					if (data != null) {
						errorMsg = data.getStringExtra("msg");
					}
					if (errorMsg == null) {
						errorMsg = "认证失败";
					}
					ToastUtil.getInstance().showMsg(errorMsg);
				}
				sjShare();
				break;
			case 29://核验视频返回
				if (resultCode == Activity.RESULT_OK) {
					ToastUtil.getInstance().showMsg("核验视频上传成功");
				} else if (resultCode == 34) {
					String errorMsg = null;
					if (data != null)
						errorMsg = data.getStringExtra("msg");
					if (errorMsg == null)
						errorMsg = "核验视频上传失败";
					ToastUtil.getInstance().showMsg(errorMsg);
				} else if (resultCode == 0) {
					ToastUtil.getInstance().showMsg("核验取消");
				}
				sjShare();
				break;
		}
	}

	//单点登出事件
	private void sjLosign() {
		// The receiver class is loaded by name, registered for the same action it is then sent,
		// and so receives this broadcast. Any failure, such as the class being absent or not a
		// BroadcastReceiver, shows a toast, and the activity finishes in every case.
		try {
			receiver = (BroadcastReceiver) (Class.forName("com.obrilio.esp.broadcast.LoginBroadcastReceiver").newInstance());
			IntentFilter intent_filter = new IntentFilter("com.obrilio.esp.login.BROADCAST_LOGIN_OUT");
			registerReceiver(receiver, intent_filter);
			sendBroadcast(new Intent("com.obrilio.esp.login.BROADCAST_LOGIN_OUT"));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.getInstance().showMsg("请重新登录");
		}
		finish();
	}

	//分行的返回事件
	private void sjShare() {
		try {
			receiver = (BroadcastReceiver) (Class.forName("com.obrilio.esp.broadcast.WelcomeBroadcastReceiver").newInstance());
			IntentFilter intent_filter = new IntentFilter("com.obrilio.esp.login.BROADCAST_LOGIN_OUT");
			registerReceiver(receiver, intent_filter);
			sendBroadcast(new Intent("com.obrilio.esp.login.BROADCAST_LOGIN_OUT"));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.getInstance().showMsg("请重新登录");
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		businessFragment = null;
		alreadyFragment = null;
		lawFragment = null;
		// Only the last receiver stored in the field is unregistered here.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
