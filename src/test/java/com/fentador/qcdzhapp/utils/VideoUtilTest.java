/*
 * Feeds VideoUtil.changeFileMoov a minimal MP4 file and checks that it finishes through exactly
 * one callback, success, which hands back the same File.
 */
package com.fentador.qcdzhapp.utils;

import com.fentador.qcdzhapp.callback.MessageCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {

    @Test
    public void aWellFormedFileIsReadToItsEnd() throws Exception {
        // two atoms: an empty "ftyp" header and a "moov" with four bytes of body
        File video = File.createTempFile("clip", ".mp4");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(video))) {
            // Each atom opens with a 4-byte big-endian size that includes its own 8-byte header.
            // So 8 is a bare header, and 12 covers a header plus the four zero bytes written last,
            // 20 bytes in all.
            out.writeInt(8);
            out.writeBytes("ftyp");
            out.writeInt(12);
            out.writeBytes("moov");
            out.writeInt(0);
        }
        List<Object> got = new ArrayList<>();
        new VideoUtil().changeFileMoov(video, new MessageCallback<File, String>() {
            @Override
            public void success(File data) {
                got.add(data);
            }

            @Override
            public void fail(String data) {
                got.add(data);
            }
        });
        // A single entry means only one callback ran, and the recorded entry is the same File that
        // was passed in.
        assertEquals(1, got.size());
        assertEquals(video, got.get(0));
    }
}
