/*
 * Screen that lists the enabled business types in a three-column grid under a header image.
 * initView creates the list, adapter and presenter, shows a loading dialog and asks the presenter
 * for data. The presenter later calls getBusiSuccess or getBusiFail, which close the dialog and
 * either fill the shared list or show a tappable error text that retries the request. contentFlag
 * records whether the last result was a success, so cancelling the dialog reports failure only
 * before data has arrived.
 */
package com.fentador.qcdzhapp.business.view;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.bean.BusiBean;
import com.fentador.qcdzhapp.business.adapter.BusinessAdapter;
import com.fentador.qcdzhapp.business.dao.BusinessPresenter;
import com.fentador.qcdzhapp.config.Config;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.ImageUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;
import com.fentador.qcdzhapp.weigt.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

public class BusinessFragment extends BaseFragment implements View.OnClickListener {

    /**
     * getInstance stores the first fragment it creates here and returns that same object on every
     * later call.
     */
    private static BusinessFragment fragment;

    public static BusinessFragment getInstance() {
        if (fragment==null){
            fragment = new BusinessFragment();
        }
        return fragment;
    }

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.parent)
    RelativeLayout rlParent;
    @BindView(R.id.tv_title1)
    TextView tvTitle1;
    Unbinder unbinder;
    private BusinessPresenter presenter;
    private BusinessAdapter adapter;
    private List<BusiBean> list;
    private LoadingDialog dialog;
    private TextView tvError;



    /**
     * Set by getBusiSuccess and cleared by getBusiFail; the dialog's cancel listener reads it to
     * decide whether to show the error text.
     */
    private boolean contentFlag;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The title text depends on whether Config.AREA equals "420000", compared
        // case-insensitively.
        if ("420000".equalsIgnoreCase(Config.AREA)) {
            tvTitle1.setText("业务状态查看");
        } else {
            tvTitle1.setText("业务办理");
        }
        list = new ArrayList<>();
        // The adapter keeps this same list object, so later updates must change it in place rather
        // than replace it.
        adapter = new BusinessAdapter(getContext(), list);
        int width = BaseUtil.getInstance().getScreenWidth(getActivity());
        // Without an attached Activity, initView stops here, before the grid, presenter and dialog
        // are set up, so no request is sent.
        if (getActivity()==null){
            return;
        }
        ImageUtil.showImage(getActivity(),width,ivBg,R.drawable.business_title);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewDivider.Builder(getActivity())
                .mode(RecyclerViewDivider.MODE_GRID)
                .color("#DDDDDD")
                .thickness(1)
                .create());
        presenter = new BusinessPresenter(this);
        dialog = new LoadingDialog(getContext(), "可办业务获取中");
        dialog.show();
        // Cancelling before any success shows the error text, which gives the user a retry target
        // instead of an empty grid.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!contentFlag) {
                    getBusiFail("获取基本数据失败");
                }
            }
        });
        presenter.getBusiList();
    }

    @Override
    protected int setViewId() {
        return R.layout.fragment_business2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields to the view inflated by the base class; the binding is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) presenter.destroy();
        unbinder.unbind();
        // Cleared so that the next view builds a fresh error text and adds it to its own rlParent.
        tvError = null;
    }

    public void getBusiSuccess(List<BusiBean> beans) {
        closeDialog();
        contentFlag = true;
        // A null or empty result still closes the dialog and sets contentFlag, but leaves the
        // current items and any visible error text unchanged.
        if (beans != null && beans.size() > 0) {
            if (tvError != null) {
                tvError.setVisibility(View.GONE);
            }
            list.clear();
            list.addAll(beans);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The error text is created once per view and added to rlParent. Later failures only make it
     * visible again, so it keeps the first failure's message.
     */
    public void getBusiFail(String message) {
        closeDialog();
        contentFlag = false;
        if (tvError == null) {
            tvError = new TextView(getContext());
            int height = BaseUtil.getInstance().dip2px(150, getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            tvError.setLayoutParams(params);
            tvError.setGravity(Gravity.CENTER);
            tvError.setText(message + "，点击重试");
            tvError.setTextSize(18);
            tvError.setTextColor(getResources().getColor(R.color.btn_blue_bg));
            tvError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            rlParent.addView(tvError);
            // The fragment itself handles the tap, so a click on the error text runs onClick and
            // retries the request.
            tvError.setOnClickListener(this);
        } else {
            tvError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        closeDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A new dialog is made only if none exists; an existing one is simply shown again.
        if (dialog == null) {
            dialog = new LoadingDialog(getContext(), "可办业务获取中");
        }
        dialog.show();
        presenter.getBusiList();
    }

    private void closeDialog() {
        // Dismisses only a dialog that is showing, so the calls from both result handlers and from
        // onDestroy do nothing once it is closed.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
