/* Stand-in for the sydanor PDF SDK (com.sydanor.pdf), which no registry serves: only the members this app calls. */
package com.sydanor.pdf.core;

import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PDF file opened for reading: its page tree (page count and MediaBoxes) and the text its page
 * contents show in hex strings. Reads plain objects and unfiltered streams.
 */
public class SPDocument {

    /** open: the file is missing or unreadable. */
    public static final int ERR_FILE = -1;
    /** open: the file is no PDF (no header or no cross-reference start). */
    public static final int ERR_FORMAT = -2;
    /** open: no page was found. */
    public static final int ERR_NO_PAGE = -3;

    private static final Pattern OBJ = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s*\\]");
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    /** A4 in points, for a page with no MediaBox anywhere in its tree. */
    private static final float[] DEFAULT_BOX = {0, 0, 595, 842};

    private String path;
    private byte[] data;
    private final Map<Integer, Obj> objects = new LinkedHashMap<>();
    private final List<Page> pages = new ArrayList<>();

    private static class Obj {
        String body;
        int streamStart = -1;
        int streamEnd = -1;
    }

    private static class Page {
        float[] box;
        List<Integer> contents = new ArrayList<>();
    }

    /**
     * Opens the PDF at path.
     *
     * @return 0 when it opened, else ERR_FILE, ERR_FORMAT or ERR_NO_PAGE
     */
    public int open(String path) {
        this.path = path;
        objects.clear();
        pages.clear();
        try {
            data = read(new File(path));
        } catch (IOException | RuntimeException e) {
            return ERR_FILE;
        }
        String text = latin1(data);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024 || text.lastIndexOf("startxref") < 0) {
            return ERR_FORMAT;
        }
        readObjects(text);
        readPageTree(text);
        return pages.isEmpty() ? ERR_NO_PAGE : 0;
    }

    /** The file open read. */
    public String getPath() {
        return path;
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The box of a page (0-based) in PDF points, bottom-up as in the file. */
    public RectF getPageBounds(int page, SPBoxEnum box) {
        float[] b = pages.get(page).box;
        return new RectF(Math.min(b[0], b[2]), Math.min(b[1], b[3]), Math.max(b[0], b[2]), Math.max(b[1], b[3]));
    }

    /**
     * Where a page shows text: each hit is {page, x, y}, the start of the text line that holds
     * the text, in PDF points. Only text in UTF-16BE hex strings is found.
     *
     * @param all       every hit, else the first only
     * @param matchCase whether Latin letters must match in case
     */
    public List<float[]> findText(String keyword, boolean all, boolean matchCase) {
        List<float[]> hits = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            return hits;
        }
        byte[] needle = fold(keyword.getBytes(StandardCharsets.UTF_16BE), matchCase);
        for (int p = 0; p < pages.size(); p++) {
            List<Segment> segments = new ArrayList<>();
            for (int ref : pages.get(p).contents) {
                byte[] content = decode(objects.get(ref));
                if (content != null) {
                    scanContent(latin1(content), segments);
                }
            }
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            List<Integer> starts = new ArrayList<>();
            for (Segment segment : segments) {
                starts.add(joined.size());
                joined.write(segment.bytes, 0, segment.bytes.length);
            }
            byte[] haystack = fold(joined.toByteArray(), matchCase);
            for (int at = indexOf(haystack, needle, 0); at >= 0; at = indexOf(haystack, needle, at + needle.length)) {
                int s = 0;
                while (s + 1 < starts.size() && starts.get(s + 1) <= at) {
                    s++;
                }
                hits.add(new float[]{p, segments.get(s).x, segments.get(s).y});
                if (!all) {
                    return hits;
                }
            }
        }
        return hits;
    }

    private void readObjects(String text) {
        Matcher matcher = OBJ.matcher(text);
        int pos = 0;
        while (pos < text.length() && matcher.find(pos)) {
            int start = matcher.end();
            int end = text.indexOf("endobj", start);
            if (end < 0) {
                break;
            }
            Obj obj = new Obj();
            int stream = text.indexOf("stream", start);
            if (stream >= 0 && stream < end) {
                obj.body = text.substring(start, stream);
                int dataStart = stream + 6;
                if (dataStart < text.length() && text.charAt(dataStart) == '\r') {
                    dataStart++;
                }
                if (dataStart < text.length() && text.charAt(dataStart) == '\n') {
                    dataStart++;
                }
                int dataEnd = -1;
                Matcher length = Pattern.compile("/Length\\s+(\\d+)(?!\\s+\\d+\\s+R)").matcher(obj.body);
                if (length.find()) {
                    long candidate = dataStart + Long.parseLong(length.group(1));
                    if (candidate <= text.length() && text.substring((int) candidate, Math.min(text.length(), (int) candidate + 20)).trim().startsWith("endstream")) {
                        dataEnd = (int) candidate;
                    }
                }
                if (dataEnd < 0) {
                    dataEnd = text.indexOf("endstream", dataStart);
                    if (dataEnd < 0) {
                        break;
                    }
                    if (dataEnd > dataStart && text.charAt(dataEnd - 1) == '\n') {
                        dataEnd--;
                    }
                    if (dataEnd > dataStart && text.charAt(dataEnd - 1) == '\r') {
                        dataEnd--;
                    }
                }
                obj.streamStart = dataStart;
                obj.streamEnd = dataEnd;
                end = text.indexOf("endobj", dataEnd);
                if (end < 0) {
                    break;
                }
            } else {
                obj.body = text.substring(start, end);
            }
            // A later definition (an incremental update) replaces an earlier one.
            objects.put(Integer.parseInt(matcher.group(1)), obj);
            pos = end + 6;
        }
    }

    private void readPageTree(String text) {
        Matcher root = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R").matcher(text);
        Integer catalog = null;
        while (root.find()) {
            catalog = Integer.parseInt(root.group(1));
        }
        Obj catalogObj = catalog == null ? null : objects.get(catalog);
        Integer tree = catalogObj == null ? null : refValue(catalogObj.body, "/Pages");
        if (tree != null) {
            walk(tree, null, new HashSet<>());
        }
        if (pages.isEmpty()) {
            // No readable tree: the page objects in file order.
            for (Obj obj : objects.values()) {
                if (PAGE_TYPE.matcher(obj.body).find() && !obj.body.contains("/Kids")) {
                    addPage(obj, null);
                }
            }
        }
    }

    private void walk(int number, float[] inherited, Set<Integer> seen) {
        Obj node = objects.get(number);
        if (node == null || !seen.add(number)) {
            return;
        }
        float[] box = mediaBox(node.body);
        if (box == null) {
            box = inherited;
        }
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(node.body);
        if (kids.find()) {
            Matcher ref = REF.matcher(kids.group(1));
            while (ref.find()) {
                walk(Integer.parseInt(ref.group(1)), box, seen);
            }
        } else {
            addPage(node, box);
        }
    }

    private void addPage(Obj obj, float[] inherited) {
        Page page = new Page();
        float[] box = mediaBox(obj.body);
        page.box = box != null ? box : inherited != null ? inherited : DEFAULT_BOX;
        Matcher list = Pattern.compile("/Contents\\s*\\[([^\\]]*)\\]").matcher(obj.body);
        Integer single = refValue(obj.body, "/Contents");
        String refs = list.find() ? list.group(1) : null;
        if (refs == null && single != null) {
            Obj target = objects.get(single);
            // An indirect array of content streams.
            refs = target != null && target.streamStart < 0 && target.body.trim().startsWith("[") ? target.body : single + " 0 R";
        }
        if (refs != null) {
            Matcher ref = REF.matcher(refs);
            while (ref.find()) {
                page.contents.add(Integer.parseInt(ref.group(1)));
            }
        }
        pages.add(page);
    }

    private static float[] mediaBox(String body) {
        Matcher matcher = MEDIA_BOX.matcher(body);
        if (!matcher.find()) {
            return null;
        }
        float[] box = new float[4];
        for (int i = 0; i < 4; i++) {
            box[i] = Float.parseFloat(matcher.group(i + 1));
        }
        return box;
    }

    private static Integer refValue(String body, String key) {
        Matcher matcher = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : null;
    }

    /** The stream's data; null when it has none or a filter. */
    private byte[] decode(Obj obj) {
        if (obj == null || obj.streamStart < 0 || obj.body.contains("/Filter")) {
            return null;
        }
        byte[] raw = new byte[obj.streamEnd - obj.streamStart];
        System.arraycopy(data, obj.streamStart, raw, 0, raw.length);
        return raw;
    }

    /** A string a content stream shows, at the start of its text line. */
    private static class Segment {
        byte[] bytes;
        float x;
        float y;
    }

    /** Collects the hex strings of a content stream, following BT and Td. */
    private static void scanContent(String s, List<Segment> out) {
        List<Float> numbers = new ArrayList<>();
        float lineX = 0;
        float lineY = 0;
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || c == '[' || c == ']' || c == '{' || c == '}') {
                i++;
            } else if (c == '%') {
                while (i < n && s.charAt(i) != '\n' && s.charAt(i) != '\r') {
                    i++;
                }
            } else if (c == '<' && i + 1 < n && s.charAt(i + 1) == '<') {
                i += 2;
            } else if (c == '>') {
                i++;
            } else if (c == '<') {
                int close = s.indexOf('>', i);
                if (close < 0) {
                    break;
                }
                out.add(segment(hex(s.substring(i + 1, close)), lineX, lineY));
                i = close + 1;
            } else if (c == '/') {
                i++;
                while (i < n && !delimiter(s.charAt(i))) {
                    i++;
                }
            } else if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) {
                int start = i++;
                while (i < n && (s.charAt(i) == '.' || Character.isDigit(s.charAt(i)))) {
                    i++;
                }
                try {
                    numbers.add(Float.parseFloat(s.substring(start, i)));
                } catch (NumberFormatException e) {
                    numbers.clear();
                }
            } else {
                int start = i;
                while (i < n && !delimiter(s.charAt(i))) {
                    i++;
                }
                if (i == start) {
                    i++;
                    continue;
                }
                String op = s.substring(start, i);
                int size = numbers.size();
                if ("BT".equals(op)) {
                    lineX = 0;
                    lineY = 0;
                } else if ("Td".equals(op) && size >= 2) {
                    lineX += numbers.get(size - 2);
                    lineY += numbers.get(size - 1);
                } else if ("BI".equals(op)) {
                    // Inline image data is binary: skip to its end.
                    int end = s.indexOf("EI", s.indexOf("ID", i));
                    i = end < 0 ? n : end + 2;
                }
                numbers.clear();
            }
        }
    }

    private static Segment segment(byte[] bytes, float x, float y) {
        Segment segment = new Segment();
        segment.bytes = bytes;
        segment.x = x;
        segment.y = y;
        return segment;
    }

    private static byte[] hex(String digits) {
        String clean = digits.replaceAll("[^0-9A-Fa-f]", "");
        if (clean.length() % 2 == 1) {
            clean += "0";
        }
        byte[] bytes = new byte[clean.length() / 2];
        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = (byte) Integer.parseInt(clean.substring(2 * k, 2 * k + 2), 16);
        }
        return bytes;
    }

    private static boolean delimiter(char c) {
        return Character.isWhitespace(c) || "()<>[]{}/%".indexOf(c) >= 0;
    }

    private static byte[] fold(byte[] bytes, boolean matchCase) {
        if (matchCase) {
            return bytes;
        }
        byte[] folded = bytes.clone();
        for (int k = 0; k < folded.length; k++) {
            if (folded[k] >= 'A' && folded[k] <= 'Z') {
                folded[k] = (byte) (folded[k] + ('a' - 'A'));
            }
        }
        return folded;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int k = 0; k < needle.length; k++) {
                if (haystack[i + k] != needle[k]) {
                    continue outer;
                }
            }
            return needle.length == 0 ? -1 : i;
        }
        return -1;
    }

    private static String latin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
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
