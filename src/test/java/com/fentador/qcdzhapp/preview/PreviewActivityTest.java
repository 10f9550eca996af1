/*
 * Drives PreviewActivity with the Serializable "map" extra that a page's preview call carries, and
 * checks what appears in its R.id.frame container. For a seeded business id the container gets an
 * SPReaderViews reader. For an id the server has no file for, it gets a TextView with the
 * download-failure text. The server is started in setUp and stopped in tearDown, so each test
 * builds its activities against a server of its own.
 */
package com.fentador.qcdzhapp.preview;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentador.qcdzhapp.R;
import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.Seed;
import com.fentador.qcdzhapp.server.StandInServer;
import com.sydanor.pdf.SPReaderViews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The business page's preview call. */
    private PreviewActivity start(String id) {
        // PreviewActivity reads its whole request from this one map, so the keys must match the
        // page's call. id and busiId get the same value here.
        HashMap<String, String> map = new HashMap<>();
        map.put("method", "preview");
        map.put("uploadUrl", "/namereg/downloadPDF.action");
        map.put("id", id);
        map.put("busiId", id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("map", map);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void businessDocumentOpensInThePdfReader() {
        FrameLayout frame = start(Seed.B_SETUP).findViewById(R.id.frame);
        // The frame is filled only after the download answers, so the test waits up to 5000 ms for
        // a first child instead of checking right after setup.
        assertTrue(Host.idleUntil(() -> frame.getChildCount() > 0, 5000));
        assertTrue(frame.getChildAt(0) instanceof SPReaderViews);

        // A second activity in the same test. The server cannot serve B9999, so the frame must
        // hold the failure TextView instead of a reader.
        FrameLayout missing = start("B9999").findViewById(R.id.frame);
        assertTrue(Host.idleUntil(() -> missing.getChildCount() > 0, 5000));
        assertEquals("文件下载失败", ((TextView) missing.getChildAt(0)).getText().toString());
    }
}
