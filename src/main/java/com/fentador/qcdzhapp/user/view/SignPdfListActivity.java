/*
 * Lists the files in zsgs/ on external storage. loadFiles rereads the folder on every onResume, so
 * files saved meanwhile appear when the user returns. Each row shows the name, the modification
 * time and the size. A tap passes the file to open, which shares it through a FileProvider content
 * URI.
 */
package com.fentador.qcdzhapp.user.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.commonAdapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonAdapter.ViewHolder;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 我的签名文件: the PDFs kept in zsgs/ on external storage (the signing screens save them named
 * by milliseconds, without an extension), newest first; a tap opens one in a PDF viewer.
 */
public class SignPdfListActivity extends BaseActivity {

    private final List<File> files = new ArrayList<>();
    private BaseCommonAdapter<File> adapter;
    private ListView listView;
    private TextView tvEmpty;

    @Override
    protected int setViewId() {
        return R.layout.activity_sign_pdf_list;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的签名文件");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        listView = findViewById(R.id.list_view);
        tvEmpty = findViewById(R.id.tv_empty);
        adapter = new BaseCommonAdapter<File>(this, files, R.layout.item_sign_pdf) {
            @Override
            public void convert(ViewHolder holder, int position, File item) {
                TextView tvName = holder.getView(R.id.tv_name);
                tvName.setText(item.getName());
                TextView tvTime = holder.getView(R.id.tv_time);
                tvTime.setText(BaseUtil.getInstance().getStrTime(item.lastModified(), "yyyy-MM-dd HH:mm")
                        + "    " + BaseUtil.getInstance().getSize(item.length()));
            }
        };
        listView.setAdapter(adapter);
        // The tapped position indexes files, the list the adapter was built with.
        listView.setOnItemClickListener((parent, view, position, id) -> open(files.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than once in initView keeps the list current after the user comes
        // back from another screen.
        loadFiles();
    }

    private void loadFiles() {
        File dir = new File(Environment.getExternalStorageDirectory(), "zsgs");
        // Accepts names ending in ".pdf" in any case, or names with no dot at all. "12345" and
        // "a.PDF" are listed, "a.txt" is not.
        File[] pdfs = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".pdf") || !name.contains("."));
        // listFiles gives null when the folder is missing or cannot be read, which shows the empty
        // state.
        List<File> list = pdfs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(pdfs));
        // Comparing b before a sorts by modification time in descending order, newest first.
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.refresh(list);
        listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(File file) {
        // The authority must match a FileProvider declared for the app and the file must lie in
        // one of its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.fentador.qcdzhapp.hi.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type is set explicitly because files without an extension would otherwise give the
        // viewer no hint.
        intent.setDataAndType(uri, "application/pdf");
        // Without this grant the receiving viewer could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().showMsg("未找到可打开PDF的应用");
        }
    }
}
