/*
 * Screen where the user types a name, searches, and sees the matches in a list. initView sets up a
 * loading dialog, a presenter built with this activity, and an adapter over an empty list, then
 * asks for the soft keyboard. The search button shows the dialog and passes the trimmed input to
 * the presenter. The overridden callbacks close the dialog and show a toast when no rows or an
 * error message come back; a name-search result also replaces the list contents. Any other bound
 * click finishes the activity.
 */
package com.fentador.qcdzhapp.already.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.already.adapter.AlreadySearchAdapter;
import com.fentador.qcdzhapp.already.dao.AlreadySearchPresent;
import com.fentador.qcdzhapp.bean.CompanyList2;
import com.fentador.qcdzhapp.utils.ToastUtil;
import com.fentador.qcdzhapp.weigt.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 搜索
 */

public class AlreadySearchActivity2 extends BaseAlreadyActivity {

    @BindView(R.id.view)
    View view;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_input)
    EditText etInput;
    @BindView(R.id.list_view)
    ListView listView;

    private AlreadySearchAdapter searchAdapter;
    private AlreadySearchPresent present;
    /**
     * Created in initView and shown for each search. closeDialog checks both null and isShowing,
     * so a second callback, or one that comes while the dialog is hidden, does nothing.
     */
    private LoadingDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.activity_already_search;
    }

    @Override
    protected void initView() {
        tvTitle.setText("搜索");
        openKeyboard();
        dialog = new LoadingDialog(this, "查询中...");
        present = new AlreadySearchPresent(this);

        // The adapter starts on an empty list, so the list shows nothing until the first name
        // search returns.
        ArrayList<CompanyList2.InfoListBean> mData = new ArrayList<>();
        searchAdapter = new AlreadySearchAdapter(this, mData, R.layout.item_child);
        listView.setAdapter(searchAdapter);
    }

    private void openKeyboard() {
        //软键盘自动弹出
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        // This runs once on a new single-thread scheduler, shut down right after so its thread ends
        // once the task has run. The 300 ms delay gives etInput time to be attached and laid out
        // before the keyboard is requested. getSystemService can return null, hence the check.
        service.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(etInput, 0);
                }
            }
        }, 300, TimeUnit.MILLISECONDS);
        service.shutdown();
    }

    /**
     * Only these two ids are bound, so any click that is not btn_search is taken as the back
     * button.
     */
    @OnClick({R.id.btn_search, R.id.iv_back})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_search) {

            // The empty check uses the trimmed text, so input of only spaces is refused too.
            if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
                ToastUtil.getInstance().showMsg("请先输入搜索内容");
            } else {
                dialog.show();
                present.searchByName(etInput.getText().toString().trim());
            }
        } else {
            finish();
        }
    }

    @Override
    public void searchByNameSuccess(List<CompanyList2.InfoListBean> data) {
        closeDialog();
        if (data.size() == 0) {
            ToastUtil.getInstance().showMsg("暂无相关数据");
        }
        // The list is refreshed even when the result is empty, so results from an earlier search
        // are cleared rather than left on screen.
        searchAdapter.refresh(data);
    }

    @Override
    public void searchByIdSuccess(List<CompanyList2.InfoListBean> data) {
        closeDialog();
        // Only the empty case is handled here; unlike searchByNameSuccess, the adapter is not
        // refreshed.
        if (data.size() == 0) {
            ToastUtil.getInstance().showMsg("暂无相关数据");
        }
    }

    @Override
    public void searchFail(String msg) {
        closeDialog();
        ToastUtil.getInstance().showMsg(msg);
    }

    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
