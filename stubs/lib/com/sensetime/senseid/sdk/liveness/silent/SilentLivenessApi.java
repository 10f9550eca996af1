/* Stand-in for SenseTime's silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), which no registry serves: only the members this app calls. */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;

/**
 * The silent liveness engine. init checks the licence and the five model files and answers the
 * listener on the main thread; start and stop switch detection on and off; inputData feeds camera
 * frames while it is on.
 * <p>
 * The licence check stays in force: a licence is signed by SenseTime and no key to verify it is
 * held here, so every licence is refused and init never succeeds. The detector behind it is a
 * plain stand-in for the device-backed one: it takes the region of a steady, well-lit frame as the
 * face.
 */
public final class SilentLivenessApi {
    private static final String VERSION = "standin-2.0";
    /** A detection without a result for this long ends in STID_E_TIMEOUT. */
    private static final long TIMEOUT_MS = 15000;
    /** Good frames in a row that make a result. */
    private static final int FRAMES_NEEDED = 5;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static OnLivenessListener sListener;
    private static boolean sInitialized;
    private static boolean sRunning;
    private static float sMinFaceRate = 0f;
    private static float sMaxFaceRate = 1f;
    private static long sStartTime;
    private static int sGoodFrames;

    private SilentLivenessApi() {
    }

    /**
     * Loads the licence and models. The answer, onInitialized or onFailure, comes later on the main
     * thread.
     */
    public static void init(Context context, String licensePath, String detectModelPath, String alignModelPath,
                            String qualityModelPath, String livenessModelPath, String antiSpoofingModelPath,
                            final OnLivenessListener listener) {
        sListener = listener;
        sInitialized = false;
        sRunning = false;
        final ResultCode error = check(licensePath, detectModelPath, alignModelPath, qualityModelPath,
                livenessModelPath, antiSpoofingModelPath);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    fail(error);
                } else {
                    sInitialized = true;
                    listener.onInitialized();
                }
            }
        });
    }

    /** The licence must be present and the models too, then the licence must verify. */
    private static ResultCode check(String licensePath, String... modelPaths) {
        if (licensePath == null || !new File(licensePath).isFile()) {
            return ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
        }
        for (String model : modelPaths) {
            if (model == null || !new File(model).isFile()) {
                return ResultCode.STID_E_MODEL_FILE_NOT_FOUND;
            }
        }
        if (!verifyLicense(licensePath)) {
            return ResultCode.STID_E_LICENSE_INVALID;
        }
        return null;
    }

    /**
     * No key to check SenseTime's signature on a licence is held here, so every licence is refused.
     */
    private static boolean verifyLicense(String licensePath) {
        return false;
    }

    /**
     * The face must fill between min and max of the picture's width; outside that the face status
     * reports too far or too close.
     */
    public static void setFaceDistanceRate(float min, float max) {
        sMinFaceRate = min;
        sMaxFaceRate = max;
    }

    /** Starts a detection; before a successful init it fails with STID_E_CALL_API_IN_WRONG_STATE. */
    public static void start() {
        if (!sInitialized) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    fail(ResultCode.STID_E_CALL_API_IN_WRONG_STATE);
                }
            });
            return;
        }
        sRunning = true;
        sGoodFrames = 0;
        sStartTime = SystemClock.elapsedRealtime();
    }

    /** Stops the running detection; frames are ignored until the next start. */
    public static void stop() {
        sRunning = false;
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    /**
     * Feeds one camera frame. region is the part of the upright picture (the frame turned by
     * orientation degrees, then mirrored when mirror is set) to look for the face in.
     */
    public static void inputData(byte[] data, PixelFormat format, Size size, Rect region, boolean mirror,
                                 int orientation) {
        if (!sRunning || sListener == null) {
            return;
        }
        if (SystemClock.elapsedRealtime() - sStartTime > TIMEOUT_MS) {
            sRunning = false;
            fail(ResultCode.STID_E_TIMEOUT);
            return;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        if (data == null || format != PixelFormat.NV21 || data.length < width * height * 3 / 2) {
            sRunning = false;
            fail(ResultCode.STID_E_DETECT_FAIL);
            return;
        }
        // Mean luma over every 16th pixel of the Y plane.
        long sum = 0;
        int count = 0;
        for (int i = 0; i < width * height; i += 16) {
            sum += data[i] & 0xff;
            count++;
        }
        long luma = sum / count;
        int brightness = luma < 50 ? -1 : (luma > 210 ? 1 : 0);
        int pictureWidth = orientation % 180 == 0 ? width : height;
        int pictureHeight = orientation % 180 == 0 ? height : width;
        Rect face = new Rect(region == null ? new Rect() : region);
        int tracking = face.intersect(0, 0, pictureWidth, pictureHeight) ? 0 : 2;
        float rate = face.width() / (float) pictureWidth;
        int distance = rate < sMinFaceRate ? 1 : (rate > sMaxFaceRate ? -1 : 0);
        // This detector sees no face parts, so each occlusion status is unknown (0).
        sListener.onFaceStatusChanged(tracking, new FaceOcclusion(0, 0, 0, 0), distance, brightness);
        if (tracking != 0 || distance != 0 || brightness != 0) {
            sGoodFrames = 0;
            return;
        }
        if (++sGoodFrames < FRAMES_NEEDED) {
            return;
        }
        sRunning = false;
        byte[] picture = toPicture(data, width, height, mirror, orientation);
        if (picture == null) {
            fail(ResultCode.STID_E_DETECT_FAIL);
            return;
        }
        sListener.onSuccess(picture, Collections.singletonList(picture), Collections.singletonList(face));
    }

    /** JPEG bytes of the frame turned upright (and mirrored); null when it cannot be decoded. */
    private static byte[] toPicture(byte[] nv21, int width, int height, boolean mirror, int orientation) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!new YuvImage(nv21, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 95, jpeg)) {
            return null;
        }
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        if (frame == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        Bitmap upright = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void fail(ResultCode code) {
        if (sListener != null) {
            sListener.onFailure(code, null, Collections.emptyList(), Collections.<Rect>emptyList());
        }
    }
}
