/*
 * Tests ChooseFileActivity, started through newIntent with a multi-select flag and a name that
 * titles the screen. In multi mode the test opens the app-files place, ticks two files, and checks
 * that submit returns RESULT_OK with their paths in tap order. In single mode one tap returns a
 * file at once, and back from the places list cancels.
 */
package com.fentador.qcdzhapp.loadfile.FileChooseUtil.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.loadfile.FileChooseUtil.model.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseFileActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ChooseFileActivity start(boolean multi) {
        return Robolectric.buildActivity(ChooseFileActivity.class,
                ChooseFileActivity.newIntent(app, multi).putExtra("name", "公司章程")).setup().get();
    }

    /** Taps the row whose name is text. */
    private static void tap(ChooseFileActivity activity, String text) {
        ListView list = activity.findViewById(R.id.lv_file);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh through the adapter instead of read from the laid-out list,
            // so rows that are off screen are found too.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
            if (text.equals(name.getText().toString())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void filesTickedInTheAppFolderAreReturned() throws Exception {
        // The read-storage permission is granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two one-byte files in the app's files folder are what the app-files place lists.
        Files.write(new File(app.getFilesDir(), "章程.pdf").toPath(), new byte[]{1});
        Files.write(new File(app.getFilesDir(), "决议.pdf").toPath(), new byte[]{2});
        ChooseFileActivity activity = start(true);
        assertEquals("选择公司章程", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        tap(activity, "应用文件");
        tap(activity, "章程.pdf");
        tap(activity, "决议.pdf");
        // The submit label counts the ticked files.
        assertEquals("确定(2)", ((TextView) activity.findViewById(R.id.btn_submit)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> paths = new ArrayList<>();
        for (FileInfo info : shadowOf(activity).getResultIntent().<FileInfo>getParcelableArrayListExtra("file_data_list")) {
            paths.add(info.getFile_path());
        }
        // The paths come back in the order the files were ticked.
        assertEquals(Arrays.asList(new File(app.getFilesDir(), "章程.pdf").getPath(), new File(app.getFilesDir(), "决议.pdf").getPath()), paths);

        // one file: a tap returns it; back from the places cancels
        activity = start(false);
        tap(activity, "应用文件");
        tap(activity, "决议.pdf");
        // In single mode the tap alone sets the result, with exactly one file and no submit.
        assertEquals(1, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("file_data_list").size());
        activity = start(false);
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
