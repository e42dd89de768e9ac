/*
 * Part of the stand-in servers (StubServer): the files it makes itself. A picture the data names without a
 * file is a plain PNG, one solid colour (taken from its path, so pictures tell apart) in a darker frame;
 * the updater's APK is a small zip that says what it is.
 */
package com.minerex.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Placeholders {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 200;
    private static final int FRAME = 6;

    private Placeholders() {
    }

    static boolean isPicture(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp");
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** A WIDTH x HEIGHT RGB PNG: a solid colour from the path's hash inside a darker frame. */
    static byte[] png(String path) {
        float hue = (path.hashCode() & 0xffff) / 65536f;
        int fill = hsv(hue, 0.35f, 0.92f);
        int frame = hsv(hue, 0.6f, 0.55f);
        byte[] raw = new byte[HEIGHT * (1 + WIDTH * 3)];
        int i = 0;
        for (int y = 0; y < HEIGHT; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < WIDTH; x++) {
                boolean edge = x < FRAME || y < FRAME || x >= WIDTH - FRAME || y >= HEIGHT - FRAME;
                int c = edge ? frame : fill;
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(WIDTH);
            h.writeInt(HEIGHT);
            h.writeByte(8); // bit depth
            h.writeByte(2); // colour type: RGB
            h.writeByte(0);
            h.writeByte(0);
            h.writeByte(0);
            chunk(png, "IHDR", header.toByteArray());
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(compressed, new Deflater(Deflater.BEST_COMPRESSION));
            z.write(raw);
            z.close();
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static int hsv(float h, float s, float v) {
        float r, g, b;
        int sector = (int) (h * 6) % 6;
        float f = h * 6 - (int) (h * 6);
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        switch (sector) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /** The update package the updater downloads: a small zip naming the version it stands for. */
    static byte[] apk(String name, String version) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            // The zip holds only this README, with no AndroidManifest.xml, compiled code or
            // signature, which a real Android package must carry, so Android's package installer
            // cannot install it.
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in update package " + name + " (version " + version
                    + ") served by the smart-village stand-in server; not an installable app.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
