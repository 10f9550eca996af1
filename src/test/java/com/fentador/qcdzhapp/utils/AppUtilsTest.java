/*
 * Checks AppUtils' URL building, its query-string parsing and its doVolley POST helper under
 * Robolectric. The first test follows the serverUrl shared preference through a fresh start, an
 * area change and a later start. The parsing test feeds values that contain extra '=' and '?'
 * signs. The doVolley test runs a JDK HttpServer on an ephemeral port and turns each Handler
 * callback into a Message result. tearDown restores Config.AREA and stops the server when one was
 * created.
 */
package com.fentador.qcdzhapp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentador.qcdzhapp.base.QcdzhApplication;
import com.fentador.qcdzhapp.config.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * Only the doVolley test creates it, hence the null check in tearDown.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        Config.AREA = "460000";
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void theOwnAreaUsesServerUrlAndOtherAreasTheTable() {
        AppUtils utils = AppUtils.getInstance();
        // a fresh install's start saved the own area's table address
        assertEquals("http://127.0.0.1:18090", SystemUtil.getSharedString("serverUrl"));
        // getUrl joins serverUrl, the fixed /ICPSP/wechat/index.action path and a method query.
        assertEquals("http://127.0.0.1:18090/ICPSP/wechat/index.action?method=yhdl", utils.getUrl("yhdl"));

        // Saving another area sets Config.AREA and rewrites serverUrl to the table address with
        // that area code appended.
        utils.saveAreaCode(QcdzhApplication.getInstance(), "410000");
        assertEquals("410000", Config.AREA);
        assertEquals("http://127.0.0.1:18090/410000", SystemUtil.getSharedString("serverUrl"));

        SystemUtil.setSharedString("serverUrl", "http://localhost:9000");
        QcdzhApplication.getInstance().onCreate(); // a later start keeps a saved server
        assertEquals("http://localhost:9000", SystemUtil.getSharedString("serverUrl"));
        // For the current area getAppserver returns the saved serverUrl; for another area it
        // returns that area's table address.
        assertEquals("http://localhost:9000", utils.getAppserver("410000"));
        assertEquals("http://127.0.0.1:18090", utils.getAppserver("460000"));
        assertEquals("http://localhost:9000/ICPSP/wechat/index.action?method=hqpdfcl",
                utils.getUrl("410000", "hqpdfcl"));
        // getLoginUrl always appends "&method=", even when the URL already has a method, so two
        // nested calls leave both parameters in order.
        assertEquals("http://x/wechat/index.action?method=smLogin&method=getkey",
                utils.getLoginUrl(utils.getLoginUrl("http://x/wechat/index.action", "smLogin"), "getkey"));
    }

    @Test
    public void contentAndUrlQueriesBecomeMaps() {
        Map<String, String> url = AppUtils.getInstance()
                .parseUrl("http://app.method?method=uploadFile&uploadUrl=/reg/a.action?x=1&zzlx=1");
        // Pairs split at '&' and then at their first '=', so uploadUrl keeps "/reg/a.action?x=1"
        // whole rather than yielding a separate x key.
        assertEquals("uploadFile", url.get("method"));
        assertEquals("/reg/a.action?x=1", url.get("uploadUrl"));
        assertEquals("1", url.get("zzlx"));

        Map<String, String> content = AppUtils.getInstance().contentToMap("flag=upLoadIDCard&data=a=b&sxqm");
        assertEquals("upLoadIDCard", content.get("flag"));
        assertEquals("a=b", content.get("data"));
        // A pair with no '=' maps to an empty string, and data=a=b keeps everything after the
        // first '='.
        assertEquals("", content.get("sxqm"));
    }

    @Test
    public void doVolleyReportsABodyAServerErrorAndANetworkFailure() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            // /ok echoes the decoded form body, so the test sees exactly which fields were posted.
            String form = URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
            answer(exchange, 200, form);
        });
        // A 500 reply with a body, to check that the error body is still handed back.
        server.createContext("/busy", exchange -> answer(exchange, 500, "服务器繁忙"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        HashMap<String, String> params = new HashMap<>();
        params.put("username", "张三");
        params.put("userId", null);
        Message ok = post(base + "/ok", params);
        // `what` is 1 for a 2xx body, 2 for an HTTP error status and 3 when nothing answers, as
        // the three calls show.
        assertEquals(1, ok.what);
        // the null value stays out of the form
        assertEquals("username=张三", ok.getData().getString("value").replaceAll("&$", ""));

        Message busy = post(base + "/busy", params);
        assertEquals(2, busy.what);
        assertEquals("服务器繁忙", busy.getData().getString("value"));

        // freePort has already closed its socket, so nothing listens there and the connection
        // fails.
        Message down = post("http://127.0.0.1:" + freePort() + "/ok", params);
        assertEquals(3, down.what);
        assertNull(down.getData().getString("value"));
    }

    /**
     * doVolley replies through a main-looper Handler. The test thread therefore alternates 20 ms
     * sleeps with idling the Robolectric main looper, for up to ten seconds, until the callback
     * runs.
     */
    private Message post(String url, HashMap<String, String> params) throws InterruptedException {
        final Message[] reply = new Message[1];
        AppUtils.getInstance().doVolley(url, params, new Handler(Looper.getMainLooper(), msg -> {
            // Copied because the dispatched message goes back to the pool once handleMessage
            // returns.
            reply[0] = Message.obtain(msg);
            return true;
        }));
        long end = System.currentTimeMillis() + 10000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply from " + url, reply[0] != null);
        return reply[0];
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; closing the socket right away leaves that port
        // unused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Collects the whole body in 4096-byte chunks and decodes it as UTF-8, so the Chinese field
     * value arrives intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        // Content-Length counts UTF-8 bytes, not characters: "服务器繁忙" is 5 characters but 15 bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
