/*
 * Shows the logged-in user's completed businesses as an expandable list grouped by registration
 * type, and opens web pages or PDF previews when an entry is tapped. A single shared instance
 * keeps three parallel lists of group titles, icons and child entries, which the adapter displays.
 * getListSuccess fills them from the presenter's reply to getInfo. onResume and onHiddenChanged
 * decide whether to load: a logged-out state clears everything, a first visible state loads, and a
 * changed stored token reloads. The loaded flag and the token saved by getInfo carry that decision
 * from one call to the next.
 */
package com.fentador.qcdzhapp.already.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.already.adapter.AlreadyExpandListViewAdapter;
import com.fentador.qcdzhapp.already.dao.AlreadyFragmentPresent;
import com.fentador.qcdzhapp.already.i.OnItemClick;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.bean.CompanyList;
import com.fentador.qcdzhapp.bean.ConfigBean;
import com.fentador.qcdzhapp.pdfsign.view.PdfSignPreviewActivity;
import com.fentador.qcdzhapp.preview.PreviewActivity;
import com.fentador.qcdzhapp.utils.AppUtils;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.CommonUtil;
import com.fentador.qcdzhapp.utils.LogUtil;
import com.fentador.qcdzhapp.utils.SystemUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyFragment extends BaseFragment {

    /**
     * One instance is shared through getInstance, so fields such as the lists and loaded persist
     * when the view is recreated.
     */
    @SuppressLint("StaticFieldLeak")
    private static AlreadyFragment fragment;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.expand_listView)
    ExpandableListView expandListView;
    Unbinder unbinder;
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.view)
    View view;
    @BindView(R.id.ll_unLogin)
    LinearLayout llUnLogin;
    @BindView(R.id.tv_notify)
    TextView tvNotify;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    private AlreadyExpandListViewAdapter adapter;
    private AlreadyFragmentPresent present;
    /**
     * listIcon, listGroup and listChild stay index-aligned: entry i of each describes the same
     * group, so they are always cleared and appended together.
     */
    private List<Integer> listIcon = new ArrayList<>();
    private List<String > listGroup= new ArrayList<>();
    private List<List<? extends CompanyList.InfoBaseBean>> listChild = new ArrayList<>();
    /**
     * Holds the stored token at the time of the last getInfo; it is compared with the current
     * stored token to detect an account change.
     */
    private String token;
    /**
     * Set true after a successful load. Reset to false on logout and when the view is recreated,
     * so the next visible state loads again.
     */
    private boolean loaded = false;
    /**
     * Returns the same instance on every call after the first, creating it lazily.
     */
    public static AlreadyFragment getInstance() {
        if(null == fragment){

            fragment = new AlreadyFragment();
        }
        return fragment;
    }
  
    @Override
    protected int setViewId() {
        return R.layout.fragment_already;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ivBack.setVisibility(View.INVISIBLE);
        initStatusBar();
        // The presenter is created per view with this fragment as its callback target; getInfo
        // goes through it.
        present = new AlreadyFragmentPresent(this);
        tvTitle.setText("已办业务");
        // The lists outlive the view of this shared fragment, so old groups are dropped before the
        // adapter takes them, and loaded is reset so the next visible state loads them again.
        listIcon.clear();
        listGroup.clear();
        listChild.clear();
        loaded = false;

        adapter = new AlreadyExpandListViewAdapter(listGroup,listIcon,listChild, getActivity());
        expandListView.setAdapter(adapter);
        // Type codes from the adapter: 1 opens the web page for the entry, 2 and 4 open
        // PreviewActivity with different upload paths and keys, and 3 first asks the server
        // whether a signature is still needed.
        adapter.setItemClick(new OnItemClick() {
            @Override
            public void click(int type, CompanyList.InfoBaseBean bean) {
                if(type == 1){
                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                    // The page address is built from the stored serverUrl plus the project path,
                    // so it follows whatever server is configured.
                    webIntent.putExtra("url", SystemUtil.getSharedString("serverUrl")+ Api.PROJECT_NAME + "/template/app/appQygl/index.html");
                    webIntent.putExtra("tag", "already");
                    webIntent.putExtra("regNo",bean.getRegNo());
                    webIntent.putExtra("busiType",bean.getBusiType());
                    webIntent.putExtra("busiId",bean.getBusiId());
                    AlreadyFragment.this.startActivity(webIntent);

                }else if(type == 2){
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    HashMap<String, String> param = new HashMap<>();
                    param.put("uploadUrl", "/signatureArea/appBhtzPdf.action");
                    param.put("busiType",bean.getBusiType());
                    param.put("busiId",bean.getBusiId());
                    // The parameter map goes in as a Serializable extra under "map".
                    intent.putExtra("map", param);
                    startActivity(intent);
                }else if(type == 3){
                    //点击核准通知书或者签名后查看
                    hztzsNeedSign(bean);
                }else if(type == 4){
                    Intent intent = new Intent(getActivity(), PreviewActivity.class);
                    HashMap<String, String> param = new HashMap<>();
                    param.put("uploadUrl", "/downloadPDF.action");
                    param.put("id",bean.getYzId());
                    intent.putExtra("map", param);
                    startActivity(intent);
                }
            }
        });
        //添加下划线
        btnLogin.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );

    }

    /**
     * 判断是否需要本人签字
     * @param infoBean
     */
    @SuppressLint("HandlerLeak")
    private void hztzsNeedSign(final CompanyList.InfoBaseBean  infoBean){
        LogUtil.e("已办业务对象："+infoBean.toString());
        // The dialog is shown before the request and cancelled first thing in the reply handler,
        // so it closes on failure as well as on success.
        final LoadingDialog dialog = new LoadingDialog(getActivity(), "查询中");
        dialog.show();
        //查询本人是否已经签名
        final String url = AppUtils.getInstance().getUrl("hasHztzs");
        HashMap<String, String> map = new HashMap<>();
        map.put("busiId", infoBean.getBusiId());
        map.put("token",  SystemUtil.getSharedString("token"));
        // The Handler is created on the calling thread's looper, so handleMessage runs there. A
        // msg.what of 1 means success with the body under "value"; any other value is reported as
        // an error.
        AppUtils.getInstance().doVolley(url, map, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog.isShowing())
                    dialog.cancel();
                String json = msg.getData().getString("value");
                LogUtil.e("查询核准通知书状态: " + json);
                if (msg.what != 1) {
                    ToastUtil.getInstance().showMsg("获取核准通知书信息异常");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    // A missing hasHztzs key counts as false, which leads toward the signing flow.
                    boolean hasHztzs = object.optBoolean("hasHztzs", false);
                    //得到系统判断是否需要核准通知书的标识
                    String configJson = SystemUtil.getSharedString("config");
                    // Needs a stored "config". Without one, or with a bad one, the catch below
                    // reports the failure.
                    String hztzsShowGDJLB = new Gson().fromJson(configJson, ConfigBean.class).getSysConstants().getHztzsShowGDJLB();

                    // Checked first: business type "01" always opens the plain preview, whatever
                    // "hasHztzs" or the config say.
                    if ("01".equals(infoBean.getBusiType())) {
                        Intent intent = new Intent(getActivity(), PreviewActivity.class);
                        HashMap<String, String> param = new HashMap<>(5);
                        param.put("uploadUrl", "/apppdf.action");
                        param.put("hztzs", "mcbld");
                        param.put("signd", "signd");
                        param.put("busiType", "01");
                        param.put("id", infoBean.getBusiId());

                        intent.putExtra("map", param);
                        startActivity(intent);
                    } else if (!hasHztzs && !"N".equalsIgnoreCase(hztzsShowGDJLB)) {
                        // 需要走签章流程
                        Intent intent = new Intent(getActivity(), PdfSignPreviewActivity.class);
                        // Reached when busiType is not "01", hasHztzs is false and the config flag
                        // is anything but "N" in any letter case. For example, a flag of "Y" or
                        // null lands here, while "n" goes to the plain preview below.
                        HashMap<String, String> param = new HashMap<>();
                        param.put("uploadUrl", "/getPdfView.action");
                        param.put("busiLink", "02");
                        param.put("busiId", infoBean.getBusiId());
                        param.put("returnType", "03");
                        intent.putExtra("map", param);
                        intent.putExtra("busiType", infoBean.getBusiType());
                        intent.putExtra("tag", "hztzs");
                        // Started for a result with request code 100 and tagged "hztzs", unlike
                        // the plain preview branches.
                        startActivityForResult(intent, 100);


                    } else {
                        // 不需要走签名流程
                        Intent intent = new Intent(getActivity(), PreviewActivity.class);
                        // Uses the same request parameters as the signing branch, but opens the
                        // plain preview without asking for a result.
                        HashMap<String, String> param = new HashMap<>();
                        param.put("uploadUrl", "/getPdfView.action");
                        param.put("busiLink", "02");
                        param.put("busiId", infoBean.getBusiId());
                        param.put("returnType", "03");
                        intent.putExtra("map", param);
                        startActivity(intent);
                    }

                } catch (JSONException | RuntimeException e) {
                    // Also covers a malformed reply and a missing or incomplete stored config,
                    // which throw RuntimeExceptions such as NullPointerException from the Gson
                    // chain.
                    ToastUtil.getInstance().showMsg("获取核准通知书信息异常");
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void initData() {
        // Pull to refresh stays off until the first reply; getListSuccess and getListFail enable
        // it.
        refresh.setEnabled(false);
        // The refresh listener is set whether or not the user is logged in yet, so a later login
        // can pull to refresh.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The lists are emptied and the adapter notified before the request, so the old
                // groups disappear while refreshing.
                listGroup.clear();
                listIcon.clear();
                listChild.clear();
                adapter.notifyDataSetChanged();
                getInfo();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // When logged in and never loaded, the list loads. When the stored token differs from the
        // one used for the last load, the list is cleared and reloaded. With the same token, the
        // current list is kept.
        if(SystemUtil.getSharedBoolean("isLogin",false)){
            llUnLogin.setVisibility(View.GONE);
            if(loaded){
                // loaded is only set after getInfo has stored token, so token has a value here.
                if(!token.equals(SystemUtil.getSharedString("token"))){
                        listGroup.clear();
                        listIcon.clear();
                        listChild.clear();
                        adapter.notifyDataSetChanged();
                        getInfo();
                }
            }else {
                getInfo();
            }


        }else {
            // Logged out: the list is emptied and loaded is reset so a later login loads afresh.
            llUnLogin.setVisibility(View.VISIBLE);
            loaded = false;
            listGroup.clear();
            listIcon.clear();
            listChild.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Applies the same rules as onResume when the fragment is shown again after being hidden;
        // hiding it does nothing.
        if(!hidden){
            if(SystemUtil.getSharedBoolean("isLogin",false)){
                llUnLogin.setVisibility(View.GONE);
                if(loaded){
                    if(!token.equals(SystemUtil.getSharedString("token"))){

                        listGroup.clear();
                        listIcon.clear();
                        listChild.clear();
                        adapter.notifyDataSetChanged();
                        getInfo();
                    }
                }else {
                    getInfo();
                }
            }else {
                llUnLogin.setVisibility(View.VISIBLE);
                listGroup.clear();
                listIcon.clear();
                listChild.clear();
                adapter.notifyDataSetChanged();
                loaded = false;
            }

        }
    }

    public void getInfo(){
        // The notice stays visible until a successful reply with at least one group hides it, and
        // the search button depends on that.
        tvNotify.setText("数据加载中...");
        tvNotify.setVisibility(View.VISIBLE);
        present.getCompanyList();
        // The token is recorded right after the request is issued, before any reply, so later
        // visible states can compare it with the current stored token.
        token = SystemUtil.getSharedString("token");
    }

    /**
     * refresh and tvNotify are null-checked because the reply may arrive after onDestroyView has
     * unbound the views.
     */
    public void getListSuccess(CompanyList data){
        if(null != refresh){
            refresh.setEnabled(true);
        }

        listGroup.clear();
        listIcon.clear();
        listChild.clear();
        // Only a pull-to-refresh shows the success toast; the first load ends silently.
        if(null != refresh && refresh.isRefreshing()){
            refresh.setRefreshing(false);
            ToastUtil.getInstance().showMsg("刷新成功");
        }
        // Set even when the reply holds no entries, so an empty result is not fetched again on the
        // next resume.
        loaded = true;

        List<CompanyList.InfoListBGBean> infoListBG = data.getInfoListBG();//变更登记
        List<CompanyList.InfoListMCBean> infoListMC = data.getInfoListMC();//名称自主申报
        List<CompanyList.InfoListSLBean> infoListSL = data.getInfoListSL();//设立登记
        List<CompanyList.InfoListZXBean> infoListZX = data.getInfoListZX();//注销登记
        List<CompanyList.InfoListGtkskyBean> infoListGTKY = data.getInfoListGTKY();//个体户简易登记
        List<CompanyList.InfoListBMBean> infoListBm = data.getInfoListBm();//变名登记
        List<CompanyList.InfoListQSZBABean> infoListQSZBA = data.getInfoListQSZBA();//清算组备案已办

        // Groups appear in this fixed order and only when non-empty. For example, a reply with
        // only two infoListSL entries and one infoListZX entry yields group 0 = 设立登记 with the SL
        // list and group 1 = 注销登记 with the ZX list, with their icons at the same indices.
        if(infoListMC != null  && infoListMC.size()>0 ){
            listGroup.add("名称自主申报");
            listIcon.add(R.drawable.wh_name_register);
            listChild.add(infoListMC);

        }
        if(infoListSL != null && infoListSL.size()>0){
            listGroup.add("设立登记");
            listIcon.add(R.drawable.wh_start_register);
            listChild.add(infoListSL);
        }
        if (infoListGTKY != null && infoListGTKY.size() > 0) {
            listGroup.add("个体户简易登记");
            listIcon.add(R.drawable.gtjy_already);
            listChild.add(infoListGTKY);
        }
        if (infoListBm != null && infoListBm.size() > 0) {
            listGroup.add("变名登记");
            listIcon.add(R.drawable.bm_already);
            listChild.add(infoListBm);
        }
        if(infoListBG != null && infoListBG.size()>0){
            listGroup.add("变更登记");
            listIcon.add(R.drawable.wh_change_register_icon);
            listChild.add(infoListBG);
        }
        if (infoListQSZBA != null && infoListQSZBA.size() > 0) {
            listGroup.add("清算组备案");
            listIcon.add(R.drawable.qsz_already);
            listChild.add(infoListQSZBA);
        }
        if (infoListZX != null && infoListZX.size() > 0) {
            listGroup.add("注销登记");
            listIcon.add(R.drawable.wh_unregister_icon);
            listChild.add(infoListZX);
        }

        // An empty result keeps the notice visible with a no-businesses text, so the search button
        // shows a toast instead of opening search.
        if(listGroup.size() == 0){
            if(null != tvNotify){
                tvNotify.setText("暂无已办业务");
                tvNotify.setVisibility(View.VISIBLE);
            }
        }else {
            if(null != tvNotify){
                tvNotify.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

    }

    public void getListFail(String data){
        // The server's message is toasted only for a pull-to-refresh; a failed first load shows
        // only the retry text in the notice.
        if(null != refresh && refresh.isRefreshing()){
            refresh.setRefreshing(false);
            ToastUtil.getInstance().showMsg(data);
        }
        if(null != refresh){
            refresh.setEnabled(true);
        }

        if(null != tvNotify){
            // The notice stays visible, so the search button keeps refusing until a later load
            // succeeds.
            tvNotify.setText("获取已办信息失败，下拉重试");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, the bound view fields are null while the shared instance and its lists
        // remain, which is why the reply callbacks check for null.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @OnClick({R.id.tv_find, R.id.btn_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                CommonUtil.getInstance().login(getActivity(), null );
                break;
            case R.id.tv_find:
                //查询
                if(tvNotify.getVisibility() == View.GONE){
                    startActivity(new Intent(getActivity(), AlreadySearchActivity2.class));
                }else {
                    ToastUtil.getInstance().showMsg(getString(R.string.already_notify2));
                }

                break;
        }
    }

    private void initStatusBar() {
        // Gives the bound spacer view the status bar's height and full width.
        int statusBarHeight = BaseUtil.getInstance().getStatusBarHeight(getActivity());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = statusBarHeight;
        view.setLayoutParams(params);
    }
}
