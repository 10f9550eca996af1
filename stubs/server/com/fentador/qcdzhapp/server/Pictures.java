// Stand-in for the app's registration server and its OCR service, which the app cannot reach:
// the pictures it draws and reads.
package com.fentador.qcdzhapp.server;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * PNG pictures drawn with java.awt (headless), picture decoding, and QR codes read with zxing.
 * Text is drawn in the first installed font that can show it; without a CJK font the glyphs of
 * Chinese text come out as boxes.
 */
final class Pictures {

    private Pictures() {
    }

    /** The signature picture of genSignPic: the name in dark red on a transparent 300 x 120 PNG. */
    static byte[] signature(String name) throws IOException {
        BufferedImage image = new BufferedImage(300, 120, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x99, 0x10, 0x10));
        int size = Math.min(72, 260 / Math.max(1, name.length()));
        g.setFont(font(name, Font.BOLD, size));
        int width = g.getFontMetrics().stringWidth(name);
        g.drawString(name, (300 - width) / 2, 60 + size / 3);
        g.dispose();
        return png(image);
    }

    /** A law-area icon: a filled circle in the area's colour with the label's first character. */
    static byte[] icon(String label, String colour) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.decode(colour));
        g.fillOval(0, 0, 96, 96);
        String first = label.substring(0, 1);
        g.setColor(Color.WHITE);
        g.setFont(font(first, Font.BOLD, 48));
        g.drawString(first, (96 - g.getFontMetrics().stringWidth(first)) / 2, 64);
        g.dispose();
        return png(image);
    }

    private static Font font(String text, int style, int size) {
        for (Font f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
            if (f.canDisplayUpTo(text) == -1) {
                return f.deriveFont(style, (float) size);
            }
        }
        return new Font(Font.SANS_SERIF, style, size);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The picture in the bytes (JPEG, PNG, ...), or null when they are none. */
    static BufferedImage read(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The text of a QR code drawn on the picture, or null when it carries none. */
    static String qrText(BufferedImage image) {
        if (image == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new Luminance(image))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** zxing's view of a BufferedImage: one luminance byte a pixel. */
    private static final class Luminance extends LuminanceSource {
        private final byte[] pixels;

        Luminance(BufferedImage image) {
            super(image.getWidth(), image.getHeight());
            int w = image.getWidth();
            int h = image.getHeight();
            int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
            pixels = new byte[w * h];
            for (int i = 0; i < rgb.length; i++) {
                int p = rgb[i];
                int alpha = p >>> 24;
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                int lum = (r * 299 + g * 587 + b * 114) / 1000;
                // a transparent pixel reads as white paper
                pixels[i] = (byte) (alpha == 0 ? 255 : lum);
            }
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            if (row == null || row.length < getWidth()) {
                row = new byte[getWidth()];
            }
            System.arraycopy(pixels, y * getWidth(), row, 0, getWidth());
            return row;
        }

        @Override
        public byte[] getMatrix() {
            return pixels;
        }
    }
}
