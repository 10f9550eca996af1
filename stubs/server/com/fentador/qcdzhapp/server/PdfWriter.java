// Stand-in for the app's registration server, which the app cannot reach: the PDFs it hands out.
package com.fentador.qcdzhapp.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A minimal PDF 1.4 writer: pages of text lines and boxes, in the non-embedded Adobe CJK font
 * STSong-Light (UniGB-UCS2-H, so Chinese text needs no font file), with a correct xref table.
 * Coordinates are PDF points, origin bottom-left, A4 (595 x 842).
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
