// Stand-in for the app's registration server, which the app cannot reach: the PDFs it hands out.
package com.fentador.qcdzhapp.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A minimal PDF 1.4 writer: pages of text lines and boxes, in the non-embedded Adobe CJK font
 * STSong-Light (UniGB-UCS2-H, so Chinese text needs no font file), with a correct xref table;
 * it finds text in, and lays pictures on, the documents it wrote. Coordinates are PDF points,
 * origin bottom-left, A4 (595 x 842).
 */
final class PdfWriter {

    static final int WIDTH = 595;
    static final int HEIGHT = 842;

    private final List<StringBuilder> pages = new ArrayList<>();
    private StringBuilder page;

    /** Starts a new page; later text and boxes go on it. */
    PdfWriter page() {
        page = new StringBuilder();
        pages.add(page);
        return this;
    }

    /** A line of text with its baseline starting at (x, y). */
    PdfWriter text(int x, int y, int size, String text) {
        page.append("BT /F1 ").append(size).append(" Tf ").append(x).append(' ').append(y)
                .append(" Td <").append(hex(text)).append("> Tj ET\n");
        return this;
    }

    /** A stroked rectangle with its lower-left corner at (x, y). */
    PdfWriter box(int x, int y, int w, int h) {
        page.append("0.5 w ").append(x).append(' ').append(y).append(' ').append(w).append(' ').append(h).append(" re S\n");
        return this;
    }

    byte[] toBytes() {
        List<String> objects = new ArrayList<>();
        int first = 6;
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(first + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
        objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 5 0 R /DW 1000 >>");
        objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        for (StringBuilder p : pages) {
            int content = objects.size() + 2;
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + WIDTH + " " + HEIGHT + "]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + content + " 0 R >>");
            byte[] stream = p.toString().getBytes(StandardCharsets.US_ASCII);
            objects.add("<< /Length " + stream.length + " >>\nstream\n" + p + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        out.write(0x25);
        out.write(new byte[]{(byte) 0xe2, (byte) 0xe3, (byte) 0xcf, (byte) 0xd3, 0x0a}, 0, 5);
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    /**
     * Where a document this writer made shows text: {page (0-based), x, y} of the first line that
     * holds it, or null. Page i's content is object 7 + 2i, as toBytes numbers them.
     */
    static float[] find(byte[] pdf, String text) {
        String file = new String(pdf, StandardCharsets.ISO_8859_1);
        Pattern line = Pattern.compile("(\\d+) (\\d+) Td <[0-9A-F]*" + hex(text) + "[0-9A-F]*> Tj");
        for (int p = 0; file.contains("\n" + (7 + 2 * p) + " 0 obj\n"); p++) {
            int at = file.lastIndexOf("\n" + (7 + 2 * p) + " 0 obj\n");
            Matcher m = line.matcher(file.substring(at, file.indexOf("endstream", at)));
            if (m.find()) {
                return new float[]{p, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            }
        }
        return null;
    }

    /**
     * The document with a picture laid on page (0-based, object 6 + 2 * page) in the box x0,y0 -
     * x1,y1, its proportions kept: an incremental update adds a content stream that paints the
     * picture's dark pixels (an inline stencil mask) to the page.
     */
    static byte[] withPicture(byte[] pdf, int page, float x0, float y0, float x1, float y1, BufferedImage picture) {
        String file = new String(pdf, StandardCharsets.ISO_8859_1);
        int at = file.lastIndexOf("\n" + (6 + 2 * page) + " 0 obj\n");
        Matcher size = Pattern.compile("/Size (\\d+)").matcher(file);
        Matcher xref = Pattern.compile("startxref\\s+(\\d+)").matcher(file);
        String prev = null;
        int n = 0;
        while (size.find()) {
            n = Integer.parseInt(size.group(1));
        }
        while (xref.find()) {
            prev = xref.group(1);
        }
        String dict = at < 0 ? "" : file.substring(file.indexOf("obj\n", at) + 4, file.indexOf("\nendobj", at));
        if (!dict.startsWith("<< /Type /Page ") || prev == null) {
            return null;
        }
        float scale = Math.min((x1 - x0) / picture.getWidth(), (y1 - y0) / picture.getHeight());
        float w = picture.getWidth() * scale;
        float h = picture.getHeight() * scale;
        // two samples a point
        int cols = Math.max(1, Math.round(2 * w));
        int rows = Math.max(1, Math.round(2 * h));
        BufferedImage small = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(picture, 0, 0, cols, rows, null);
        g.dispose();
        StringBuilder mask = new StringBuilder();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x += 8) {
                int bits = 0;
                for (int k = 0; k < 8; k++) {
                    int c = x + k < cols ? small.getRGB(x + k, y) : 0;
                    boolean ink = (c >>> 24) >= 128 && ((c >> 16 & 0xff) + (c >> 8 & 0xff) + (c & 0xff)) < 384;
                    bits = bits << 1 | (ink ? 0 : 1);
                }
                mask.append(String.format("%02X", bits));
            }
        }
        String content = String.format(Locale.US, "q 0 g %.2f 0 0 %.2f %.2f %.2f cm BI /W %d /H %d /IM true /BPC 1 /F /AHx ID\n%s>\nEI Q\n",
                w, h, x0 + (x1 - x0 - w) / 2, y0 + (y1 - y0 - h) / 2, cols, rows, mask);
        dict = dict.replaceFirst("/Contents (\\d+ 0 R)", "/Contents [$1]").replaceFirst("/Contents \\[([^\\]]*)\\]", "/Contents [$1 " + n + " 0 R]");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(pdf, 0, pdf.length);
        write(out, "\n");
        int stream = out.size();
        write(out, n + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content + "endstream\nendobj\n");
        int pageAt = out.size();
        write(out, (6 + 2 * page) + " 0 obj\n" + dict + "\nendobj\n");
        int table = out.size();
        write(out, String.format("xref\n%d 1\n%010d 00000 n \n%d 1\n%010d 00000 n \ntrailer\n<< /Size %d /Root 1 0 R /Prev %s >>\nstartxref\n%d\n%%%%EOF\n",
                6 + 2 * page, pageAt, n, stream, n + 1, prev, table));
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    /** UCS-2 big-endian hex of the text (UniGB-UCS2-H takes Unicode code units). */
    private static String hex(String text) {
        StringBuilder s = new StringBuilder();
        for (char c : text.toCharArray()) {
            s.append(String.format("%04X", (int) c));
        }
        return s.toString();
    }
}
