package com.fentador.qcdzhapp.pdfsign.view;

import android.app.Activity;
import android.content.Intent;

import com.fentador.qcdzhapp.server.Host;
import com.fentador.qcdzhapp.server.StandInServer;

import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the signing tests: the stand-in server's state as a client reads it, and the results of the
 * screens (camera, liveness, other flows) a signing screen starts.
 */
public final class Probe {

    private Probe() {
    }

    /** The reply of interface method with params (name, value, ...). */
    public static String call(StandInServer server, String method, String... params) throws IOException {
        return post(server, "/ICPSP/wechat/index.action?method=" + method, params);
    }

    /** The reply of a form post of params (name, value, ...) to path, as a page's form sends it. */
    public static String post(StandInServer server, String path, String... params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(http);
    }

    /** Whether the server lists the person cerNo as signed on busiId (qmryxx). */
    public static boolean signed(StandInServer server, String busiId, String cerNo) throws IOException {
        return call(server, "qmryxx", "id", busiId).matches("(?s).*\"cerno\":\"" + cerNo + "\",\"mobtel\":\"[^\"]*\",\"signed\":\"1\".*");
    }

    /** The body of a GET of url, or of path on the server (a PDF comes as ISO-8859-1 text). */
    public static String fetch(StandInServer server, String path) throws IOException {
        return read((HttpURLConnection) new URL(path.startsWith("http") ? path : server.url() + path).openConnection());
    }

    /** Hands activity the result of the screen it started for a result; answers that Intent. */
    public static Intent answer(Activity activity, Class<?> screen, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(Host.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadow.receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /** A recorded video as GetVideoActivity leaves it: a file of some bytes. */
    public static File video() throws IOException {
        File video = File.createTempFile("video", ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        return video;
    }

    private static String read(HttpURLConnection http) throws IOException {
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String type = http.getContentType();
        return new String(bytes.toByteArray(), type != null && type.contains("pdf")
                ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
    }
}
