/*
 * Browses folders and returns the chosen files as FileInfo objects. The answer to the
 * READ_EXTERNAL_STORAGE request decides the top-level places: with permission, mounted shared
 * storage plus the app's files folder; without it, only the app's files folder. currentDir drives
 * the screen: when it is null the places are listed under their names from roots; otherwise
 * openDir fills items with that folder's entries. Both the adapter and goBack check it. In multi
 * mode, ticked files collect in selected across folders until the submit button returns them; in
 * single mode, tapping a file returns it at once. Back goes up a level before it cancels.
 */
package com.fentador.qcdzhapp.loadfile.FileChooseUtil.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.base.BaseActivity;
import com.fentador.qcdzhapp.commonAdapter.BaseCommonAdapter;
import com.fentador.qcdzhapp.commonAdapter.ViewHolder;
import com.fentador.qcdzhapp.loadfile.FileChooseUtil.model.FileInfo;
import com.fentador.qcdzhapp.utils.BaseUtil;
import com.fentador.qcdzhapp.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks one file, or several with "multi", from the phone's storage or the app's own files.
 * The top level lists those two places; a folder opens on tap. The result is RESULT_OK with
 * "file_data_list" (ArrayList&lt;FileInfo&gt;), or RESULT_CANCELED when the user backs out.
 */
public class ChooseFileActivity extends BaseActivity {

    private static final String MULTI = "multi";

    private TextView tvTitle;
    private TextView tvPath;
    private Button btnSubmit;

    /**
     * Read once from the intent. It shows the submit button and the check boxes.
     */
    private boolean multi;
    /** The top-level places and their names; currentDir is null while they are listed. */
    private final LinkedHashMap<File, String> roots = new LinkedHashMap<>();
    private File currentDir;
    private final List<File> items = new ArrayList<>();
    /**
     * Keyed by absolute path, so tapping the same file again unticks it; insertion order is the
     * order the files are returned in. The selection is kept while the user moves between folders.
     */
    private final LinkedHashMap<String, File> selected = new LinkedHashMap<>();
    private BaseCommonAdapter<File> adapter;

    /**
     * @param multi true lets the user tick several files and confirm them together
     */
    public static Intent newIntent(Context context, boolean multi) {
        Intent intent = new Intent(context, ChooseFileActivity.class);
        intent.putExtra(MULTI, multi);
        return intent;
    }

    @Override
    protected int setViewId() {
        return R.layout.activity_choose_file;
    }

    @Override
    protected void initView() {
        multi = getIntent().getBooleanExtra(MULTI, false);
        // Optional extra naming the kind of file. When present, the title becomes "选择" plus that
        // name.
        String name = getIntent().getStringExtra("name");

        tvTitle = findViewById(R.id.tv_title);
        tvPath = findViewById(R.id.tv_path);
        btnSubmit = findViewById(R.id.btn_submit);
        ImageView ivBack = findViewById(R.id.iv_back);
        ListView lvFile = findViewById(R.id.lv_file);
        lvFile.setEmptyView(findViewById(R.id.tv_empty));

        tvTitle.setText(TextUtils.isEmpty(name) ? "选择文件" : "选择" + name);
        btnSubmit.setVisibility(multi ? View.VISIBLE : View.GONE);
        updateSubmit();

        adapter = new BaseCommonAdapter<File>(this, items, R.layout.item_choose_file) {
            @Override
            public void convert(ViewHolder holder, int position, File item) {
                TextView tvName = holder.getView(R.id.tv_name);
                TextView tvInfo = holder.getView(R.id.tv_info);
                CheckBox cbCheck = holder.getView(R.id.cb_check);
                // At the top level, a row shows the place's name and full path instead of the file
                // name.
                if (currentDir == null) {
                    tvName.setText(roots.get(item));
                    tvInfo.setText(item.getAbsolutePath());
                } else {
                    tvName.setText(item.getName());
                    if (item.isDirectory()) {
                        tvInfo.setText("文件夹");
                    } else {
                        tvInfo.setText(BaseUtil.getInstance().getSize(item.length()) + "  "
                                + BaseUtil.getInstance().getDate(item.lastModified()));
                    }
                }
                // Only files get a check box, and only in multi mode, because a tap on a folder
                // opens it.
                cbCheck.setVisibility(multi && item.isFile() ? View.VISIBLE : View.GONE);
                cbCheck.setChecked(selected.containsKey(item.getAbsolutePath()));
            }
        };
        lvFile.setAdapter(adapter);
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = items.get(position);
                // Folders open in every mode, so a folder can never be picked.
                if (file.isDirectory()) {
                    openDir(file);
                } else if (multi) {
                    String path = file.getAbsolutePath();
                    if (selected.containsKey(path)) {
                        selected.remove(path);
                    } else {
                        selected.put(path, file);
                    }
                    updateSubmit();
                    // Redraws the rows so the check boxes follow selected.
                    adapter.notifyDataSetChanged();
                } else {
                    List<File> one = new ArrayList<>(1);
                    one.add(file);
                    chooseFinish(one);
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    ToastUtil.getInstance().showMsg("请选择文件");
                    return;
                }
                // Copies the values in the order they were ticked; with nothing ticked, the screen
                // stays open.
                chooseFinish(new ArrayList<>(selected.values()));
            }
        });

        // The list stays empty until the permission answer arrives, because initRoots makes the
        // first openDir call.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        initRoots(true);
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        ToastUtil.getInstance().showMsg("未获得存储权限，仅能选择应用内文件");
                        initRoots(false);
                    }
                });
    }

    private void initRoots(boolean storage) {
        roots.clear();
        File sd = Environment.getExternalStorageDirectory();
        // Shared storage becomes a place only with permission, when it is mounted and is an
        // existing folder. The app's files folder is always added, so the top level is never
        // empty.
        if (storage && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && sd != null && sd.isDirectory()) {
            roots.put(sd, "手机存储");
        }
        roots.put(getFilesDir(), "应用文件");
        openDir(null);
    }

    /**
     * Lists dir: folders first, then files, each by name; hidden entries are left out. Null lists
     * the top-level places.
     */
    private void openDir(File dir) {
        currentDir = dir;
        List<File> list = new ArrayList<>();
        if (dir == null) {
            list.addAll(roots.keySet());
            tvPath.setText("请选择文件位置");
        } else {
            // listFiles returns null for a folder that cannot be read, which leaves an empty list.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.getName().startsWith(".")) {
                        list.add(file);
                    }
                }
            }
            File[] sorted = list.toArray(new File[0]);
            Arrays.sort(sorted, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders sort before files, and within each group names compare ignoring
                    // case, so "b.txt" comes before "C.txt".
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            list = Arrays.asList(sorted);
            tvPath.setText(dir.getAbsolutePath());
        }
        adapter.refresh(list);
    }

    /**
     * Up one folder; from a top-level place back to the list of places; from there, cancel.
     */
    private void goBack() {
        if (currentDir == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (roots.containsKey(currentDir)) {
            openDir(null);
        } else {
            // A null parent sets currentDir to null, so the places are listed again.
            openDir(currentDir.getParentFile());
        }
    }

    private void updateSubmit() {
        // For example, three ticked files show "确定(3)".
        btnSubmit.setText(selected.isEmpty() ? "确定" : "确定(" + selected.size() + ")");
    }

    /**
     * Each file is read at this moment: FileInfo takes its name, path, length and modification
     * time now.
     */
    private void chooseFinish(List<File> files) {
        ArrayList<FileInfo> list = new ArrayList<>(files.size());
        for (File file : files) {
            list.add(new FileInfo(file));
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("file_data_list", list);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as the back icon, so it climbs folders instead of
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
