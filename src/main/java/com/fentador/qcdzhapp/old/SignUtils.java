/*
 * Fetches a signature image for a signer from the server and stores it as a PNG file.
 * createSignPic posts the signer's certificate number and name as a URL-encoded form on a new
 * background thread. It then checks the HTTP status and the PNG header of the body, and writes the
 * bytes to sign_ plus cerNo plus .png in the given folder. Results and failures are posted back
 * through a Handler on the main Looper of the context last passed to getInstance. read collects
 * the whole response into memory before anything is written.
 */
package com.fentador.qcdzhapp.old;

import android.content.Context;
import android.os.Handler;

import com.fentador.qcdzhapp.bean.Api;
import com.fentador.qcdzhapp.callback.MessageCallback;
import com.fentador.qcdzhapp.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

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

/**
 * 签名图片：由服务器按姓名生成签章图片，供信安签章使用
 */
public class SignUtils {

    private static SignUtils util;
    /**
     * Holds the application context rather than the activity, so the shared instance does not keep
     * a screen alive; only its main Looper is used.
     */
    private Context context;

    private SignUtils() {
    }

    /**
     * The single shared instance; it keeps the application context of the latest caller, whose
     * main thread gets the answers.
     */
    public synchronized static SignUtils getInstance(Context context) {
        if (util == null) {
            util = new SignUtils();
        }
        util.context = context.getApplicationContext();
        return util;
    }

    /**
     * 生成签名图片
     *
     * @param server   服务器地址（不含项目名）
     * @param dir      图片保存目录
     * @param cerNo    签名人证件号码
     * @param name     签名人姓名
     * @param callback success 图片在 dir 中的文件名；fail 失败原因
     */
    public void createSignPic(String server, String dir, String cerNo, String name, MessageCallback<String, String> callback) {
        // The Handler is created before the thread starts, and each callback is posted through it,
        // so the caller's code runs on the main thread.
        Handler handler = new Handler(context.getMainLooper());
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                // A null cerNo or name is sent as an empty field. URLEncoder turns a space into +
                // and non-ASCII characters into percent-escaped UTF-8 bytes.
                String body = "cerNo=" + URLEncoder.encode(cerNo == null ? "" : cerNo, "UTF-8")
                        + "&name=" + URLEncoder.encode(name == null ? "" : name, "UTF-8");
                // server is the bare address; Api.GET_SIGN_PIC supplies the rest of the path.
                connection = (HttpURLConnection) new URL(server + Api.GET_SIGN_PIC).openConnection();
                // The limits are 15 s to connect and 30 s per read; a timeout is an IOException
                // and ends in the network failure below.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                // Needed before a request body can be written; getOutputStream then sends the
                // headers and the body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // getResponseCode waits for the server's answer. Any code other than 200, such as
                // 500, fails with that code in the text, and the body is never read.
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    handler.post(() -> callback.fail("获取签名图片失败：" + code));
                    return;
                }
                byte[] picture = read(connection.getInputStream());
                // The server answers the PNG itself, or JSON with msg when it cannot draw one.
                if (picture.length < 8 || (picture[0] & 0xff) != 0x89 || picture[1] != 'P' || picture[2] != 'N' || picture[3] != 'G') {
                    // The body is not a PNG: a correct one starts with 0x89 followed by P, N and
                    // G, and a body under 8 bytes cannot hold the full signature. The body is
                    // therefore read as a JSON error.
                    String msg = "获取签名图片失败";
                    try {
                        // A body that is not JSON keeps the default text.
                        msg = new JSONObject(new String(picture, StandardCharsets.UTF_8)).optString("msg", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Copied into an effectively final variable so that the lambda can capture it.
                    String reason = msg;
                    handler.post(() -> callback.fail(reason));
                    return;
                }
                File folder = new File(dir);
                // mkdirs also creates missing parent folders, and an existing directory skips it.
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    handler.post(() -> callback.fail("签名图片保存失败"));
                    return;
                }
                // The name depends only on cerNo, so a later image for the same person overwrites
                // the earlier one.
                String fileName = "sign_" + cerNo + ".png";
                try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                    out.write(picture);
                }
                LogUtil.e("签名图片：" + folder.getAbsolutePath() + "/" + fileName);
                // Only the file name is passed; the caller joins it with dir.
                handler.post(() -> callback.success(fileName));
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(() -> callback.fail("网络异常，获取签名图片失败"));
            } finally {
                // Runs on every exit from the try, including the early returns, so the connection
                // is released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    private static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the response stream even when a read fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream; each chunk of up to 8192 bytes is
            // appended.
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
