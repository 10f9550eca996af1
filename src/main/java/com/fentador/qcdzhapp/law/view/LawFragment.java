/*
 * Shows the law items in a list fed by LawModel.getLawList. tvEmpty takes the list's place when
 * there are no items or the request failed, and a tap on it retries. A tap on an item shows a
 * loading dialog, fetches that item's laws with getLawChildren and lists their titles in an
 * AlertDialog; picking one opens its text address in WebViewActivity. adapter also serves as a
 * flag: onDestroyView sets it to null, and the list callbacks do nothing once it is null, so a
 * late reply does not touch views that are gone.
 */
package com.fentador.qcdzhapp.law.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseFragment;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.commonAdapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonAdapter.ViewHolder;
import com.fentador.qcdzhapp.law.dao.LawModel;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.web.view.WebViewActivity;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The law tab: the law and regulation items; a tap lists the item's laws, and a law opens its
 * text.
 */
public class LawFragment extends BaseFragment {

    private final LawModel model = new LawModel();
    /**
     * Given to the adapter, and item clicks read from it by position.
     */
    private final List<LawModel.LawItem> list = new ArrayList<>();
    private BaseCommonAdapter<LawModel.LawItem> adapter;
    private ListView listView;
    private TextView tvEmpty;
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.fragment_law;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View root = getView();
        listView = root.findViewById(R.id.list_view);
        tvEmpty = root.findViewById(R.id.tv_empty);
        adapter = new BaseCommonAdapter<LawModel.LawItem>(getActivity(), list, R.layout.item_law) {
            @Override
            public void convert(ViewHolder holder, int position, LawModel.LawItem item) {
                TextView tvName = holder.getView(R.id.tv_name);
                tvName.setText(item.name);
                ImageView ivIcon = holder.getView(R.id.iv_icon);
                // An item with no icon, or one that fails to load, shows the app logo.
                Glide.with(LawFragment.this).load(item.icon).placeholder(R.mipmap.logo)
                        .error(R.mipmap.logo).into(ivIcon);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> showContent(list.get(position)));
        tvEmpty.setOnClickListener(v -> loadList());
    }

    @Override
    protected void initData() {
        loadList();
    }

    private void loadList() {
        // Hidden while a load runs, so a retry tap cannot start a second request. Only showEmpty
        // makes it visible again.
        tvEmpty.setVisibility(View.GONE);
        model.getLawList(new MessageCallback<List<LawModel.LawItem>, String>() {
            @Override
            public void success(List<LawModel.LawItem> items) {
                // The view may have been destroyed before the reply arrives.
                if (adapter == null) {
                    return;
                }
                adapter.refresh(items);
                if (items.isEmpty()) {
                    showEmpty("暂无法律法规");
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(String msg) {
                if (adapter != null) {
                    // The message ends with a retry hint because tapping tvEmpty calls loadList
                    // again.
                    showEmpty(msg + "，点击重试");
                }
            }
        });
    }

    private void showEmpty(String text) {
        listView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(text);
    }

    /**
     * An item's laws in a list; a tap opens the law's text.
     */
    private void showContent(final LawModel.LawItem item) {
        // A new dialog is made for each tap, and closeDialog closes only the latest one.
        dialog = new LoadingDialog(getActivity(), "加载中");
        dialog.show();
        model.getLawChildren(item.id, new MessageCallback<List<LawModel.LawItem>, String>() {
            @Override
            public void success(final List<LawModel.LawItem> laws) {
                closeDialog();
                // The fragment may have been detached while loading, and the AlertDialog needs an
                // activity.
                if (getActivity() == null) {
                    return;
                }
                String[] titles = new String[laws.size()];
                for (int i = 0; i < laws.size(); i++) {
                    LawModel.LawItem law = laws.get(i);
                    // A law named A with date D shows as "A（D）"; with an empty date, only the name
                    // shows.
                    titles[i] = TextUtils.isEmpty(law.date) ? law.name : law.name + "（" + law.date + "）";
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle(item.name)
                        .setItems(titles, (d, which) -> openLaw(laws.get(which)))
                        .setNegativeButton("关闭", (d, which) -> d.cancel())
                        .create().show();
            }

            @Override
            public void fail(String msg) {
                closeDialog();
                ToastUtil.getInstance().showMsg(msg);
            }
        });
    }

    private void openLaw(LawModel.LawItem law) {
        // A law without a text address, or a fragment without an activity, cannot open the page.
        if (TextUtils.isEmpty(law.url) || getActivity() == null) {
            ToastUtil.getInstance().showMsg("暂无内容");
            return;
        }
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url", law.url);
        startActivity(intent);
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        // Closes any pending loading dialog, and clears adapter so that late list replies are
        // ignored.
        closeDialog();
        adapter = null;
        super.onDestroyView();
    }
}
