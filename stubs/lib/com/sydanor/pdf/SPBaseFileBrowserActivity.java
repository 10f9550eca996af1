/* Stand-in for the sydanor PDF SDK (com.sydanor.pdf), which no registry serves: only the members this app calls. */
package com.sydanor.pdf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydanor.pdf.core.SPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK's demo file browser: lists the folders and PDF files of a folder (external storage
 * first), opens a folder or shows a PDF in a reader; Back goes up again.
 */
public class SPBaseFileBrowserActivity extends Activity {

    private File start;
    private File folder;
    private boolean showingDocument;
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        start = Environment.getExternalStorageDirectory();
        showFolder(start);
    }

    private void showFolder(File dir) {
        folder = dir;
        showingDocument = false;
        entries.clear();
        File[] files = dir.listFiles(file -> file.isDirectory() || file.getName().toLowerCase().endsWith(".pdf"));
        if (files != null) {
            Arrays.sort(files);
            entries.addAll(Arrays.asList(files));
        }
        List<String> names = new ArrayList<>();
        for (File file : entries) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        setTitle(dir.getAbsolutePath());
        setContentView(list);
    }

    private void open(File file) {
        if (file.isDirectory()) {
            showFolder(file);
            return;
        }
        SPDocument document = new SPDocument();
        if (document.open(file.getAbsolutePath()) == 0) {
            SPReaderViews reader = new SPReaderViews(this, document);
            reader.showDocument().goToPage(0);
            setContentView(reader, new ViewGroup.LayoutParams(-1, -1));
        } else {
            TextView tip = new TextView(this);
            tip.setText("文件打开失败：" + file.getName());
            setContentView(tip);
        }
        showingDocument = true;
    }

    @Override
    public void onBackPressed() {
        File parent = folder.getParentFile();
        if (showingDocument) {
            showFolder(folder);
        } else if (!folder.equals(start) && parent != null) {
            showFolder(parent);
        } else {
            super.onBackPressed();
        }
    }
}
