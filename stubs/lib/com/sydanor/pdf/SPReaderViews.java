/* Stand-in for the sydanor PDF SDK (com.sydanor.pdf), which no registry serves: only the members this app calls. */
package com.sydanor.pdf;

import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydanor.pdf.core.SPDocument;
import com.sydanor.pdf.viewer.SPView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The reader of an opened document, and its signing: a digest of the document with a placed
 * stamp picture, then signDocument appends the signature to the file. The signature goes in a
 * block of PDF comments after the last %%EOF, followed by the file's last startxref again, so the
 * file stays a readable PDF with its pages unchanged:
 * <pre>
 * %SPSign-Begin SPSign1
 * %Signer: name
 * %Place: page x0 y0 x1 y1            (one line a place; page 0-based, PDF points)
 * %DocumentLength: bytes of the file before this block
 * %DigestAlgorithm: SHA-256
 * %Digest: Base64 SHA-256 of the file's first DocumentLength bytes, the field text
 *          (the field's name and "\n", then "page x0 y0 x1 y1\n" a place) and the picture's bytes
 * %Cert: / %Picture: / %SignValue:    Base64, continued on "%" lines
 * %SPSign-End SPSign1
 * startxref
 * offset
 * %%EOF
 * </pre>
 */
public class SPReaderViews extends FrameLayout {

    private static final String BEGIN = "%SPSign-Begin ";
    private static final int LINE = 76;

    /** Whether showDocument puts a bar with the file's name and page count above the pages. */
    public boolean mToolbarVisible = true;

    private final SPDocument document;
    private SPView view;
    private final Map<String, Field> fields = new HashMap<>();

    /** A signature field waiting for its signature value. */
    private static class Field {
        String signer;
        List<float[]> places;
        long length;
        byte[] documentHash;
        String digest;
        byte[] cert;
        byte[] picture;
        String startXref;
    }

    public SPReaderViews(Context context, SPDocument document) {
        super(context);
        this.document = document;
    }

    /** Lays out the document's page view (once) and answers it. */
    public SPView showDocument() {
        if (view == null) {
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            if (mToolbarVisible) {
                TextView bar = new TextView(getContext());
                bar.setText(String.format(Locale.CHINA, "%s（共%d页）", new File(document.getPath()).getName(), document.getPageCount()));
                bar.setGravity(Gravity.CENTER);
                bar.setBackgroundColor(Color.parseColor("#3F51B5"));
                bar.setTextColor(Color.WHITE);
                int padding = (int) (10 * getResources().getDisplayMetrics().density);
                bar.setPadding(padding, padding, padding, padding);
                column.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            view = new SPView(getContext(), document);
            column.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /**
     * The digest for a stamp placed where the document shows keyword: width × height points from
     * the start of the keyword's text line.
     *
     * @param all       stamp at every place the keyword shows, else at the first
     * @param matchCase whether Latin letters of the keyword must match in case
     * @return JSON {digest, fieldname}; digest is "" (and msg tells why) when nothing was placed
     */
    public String getDocumentDigestByTextAndImage(byte[] cert, String certInfo, String keyword, boolean all, boolean matchCase,
                                                  double width, double height, String picPath) {
        List<float[]> places = new ArrayList<>();
        for (float[] hit : document.findText(keyword, all, matchCase)) {
            places.add(new float[]{hit[0], hit[1], hit[2], hit[1] + (float) width, hit[2] + (float) height});
        }
        if (places.isEmpty()) {
            return answer("", "", "未找到关键字：" + keyword);
        }
        return digest(picPath, cert, certInfo, places);
    }

    /**
     * The digest for a stamp placed on a page (0-based) at rect {x0, y0, x1, y1} in PDF points.
     *
     * @return JSON {digest, fieldname}; digest is "" (and msg tells why) when nothing was placed
     */
    public String getDocumentDigest(String picPath, byte[] cert, String certInfo, int page, float[] rect) {
        if (page < 0 || page >= document.getPageCount() || rect == null || rect.length < 4) {
            return answer("", "", "签章位置无效");
        }
        List<float[]> places = new ArrayList<>();
        places.add(new float[]{page, rect[0], rect[1], rect[2], rect[3]});
        return digest(picPath, cert, certInfo, places);
    }

    /**
     * Appends the signature of a field whose digest was made to the document's file.
     *
     * @return 0 when written; -1 for an unknown field or an empty signature, -2 when the file
     * changed since the digest, -3 when it could not be written
     */
    public int signDocument(String fieldName, byte[] signValue) {
        Field field = fields.get(fieldName);
        if (field == null || signValue == null || signValue.length == 0) {
            return -1;
        }
        File file = new File(document.getPath());
        try {
            byte[] bytes = read(file);
            if (bytes.length != field.length || !Arrays.equals(sha256(bytes), field.documentHash)) {
                return -2;
            }
            StringBuilder block = new StringBuilder("\n").append(BEGIN).append(fieldName).append('\n');
            block.append("%Signer: ").append(field.signer).append('\n');
            for (float[] place : field.places) {
                block.append("%Place: ").append(placeText(place)).append('\n');
            }
            block.append("%DocumentLength: ").append(field.length).append('\n');
            block.append("%DigestAlgorithm: SHA-256\n");
            block.append("%Digest: ").append(field.digest).append('\n');
            wrapped(block, "%Cert:", field.cert);
            wrapped(block, "%Picture:", field.picture);
            wrapped(block, "%SignValue:", signValue);
            block.append("%SPSign-End ").append(fieldName).append('\n');
            block.append("startxref\n").append(field.startXref).append("\n%%EOF\n");
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(block.toString().getBytes(StandardCharsets.UTF_8));
            }
            fields.remove(fieldName);
            return 0;
        } catch (IOException e) {
            return -3;
        }
    }

    private String digest(String picPath, byte[] cert, String certInfo, List<float[]> places) {
        try {
            File picture = new File(picPath);
            if (!picture.isFile()) {
                return answer("", "", "签章图片不存在");
            }
            byte[] bytes = read(new File(document.getPath()));
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            Matcher xref = Pattern.compile("startxref\\s+(\\d+)").matcher(text);
            String startXref = null;
            while (xref.find()) {
                startXref = xref.group(1);
            }
            if (startXref == null) {
                return answer("", "", "文件格式错误");
            }
            int signed = 0;
            for (int at = text.indexOf(BEGIN); at >= 0; at = text.indexOf(BEGIN, at + 1)) {
                signed++;
            }
            String name = "SPSign" + (signed + 1);

            Field field = new Field();
            field.signer = certInfo == null ? "" : certInfo.replaceAll("[\r\n]", " ");
            field.places = places;
            field.length = bytes.length;
            field.documentHash = sha256(bytes);
            field.cert = cert == null ? new byte[0] : cert;
            field.picture = read(picture);
            field.startXref = startXref;
            StringBuilder fieldText = new StringBuilder(name).append('\n');
            for (float[] place : places) {
                fieldText.append(placeText(place)).append('\n');
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            digest.update(fieldText.toString().getBytes(StandardCharsets.UTF_8));
            digest.update(field.picture);
            field.digest = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            fields.put(name, field);
            return answer(field.digest, name, null);
        } catch (IOException | NoSuchAlgorithmException e) {
            return answer("", "", "读取文件失败");
        }
    }

    private static String placeText(float[] place) {
        return String.format(Locale.US, "%d %.2f %.2f %.2f %.2f", (int) place[0], place[1], place[2], place[3], place[4]);
    }

    private static void wrapped(StringBuilder block, String key, byte[] value) {
        String text = Base64.encodeToString(value, Base64.NO_WRAP);
        block.append(key).append('\n');
        for (int i = 0; i < text.length(); i += LINE) {
            block.append('%').append(text, i, Math.min(text.length(), i + LINE)).append('\n');
        }
    }

    private static String answer(String digest, String fieldName, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("digest", digest);
            json.put("fieldname", fieldName);
            if (msg != null) {
                json.put("msg", msg);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
