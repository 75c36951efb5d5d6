/*
 * Camera stand-in (dev/test only): makes the media files the stand-in camera "records" and reads
 * them back: small real JPEG photos and thumbnails (javax.imageio), small real MP4 videos (the
 * ffmpeg program when /usr/bin/ffmpeg or $PATH has it, else a minimal MP4 with the right duration),
 * the MP4 duration (mvhd box), and the camera's language files. Stands in for the camera DEVICE.
 */
package standin.camera;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

final class MediaMaker {

    static {
        // drawing needs no display
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private MediaMaker() {
    }

    /** Labels of the camera's language files: English and Japanese (the app reads "en" and Locale.getLanguage()). */
    private static final String[][] LABELS = {
            {"Normal Video", "ノーマルビデオ"},
            {"Timelapse Video", "タイムラプスビデオ"},
            {"Slow Motion", "スローモーション"},
            {"Normal Photo", "ノーマル写真"},
            {"Burst Photo", "連写"},
            {"Resolution", "解像度"},
            {"Time Lapse", "インターバル"},
            {"Date Stamp", "日付スタンプ"},
            {"Key Tone", "キー音"},
            {"Factory Reset", "初期化"},
            {"ON", "オン"},
            {"OFF", "オフ"},
    };

    /** /mnt/language.xml: lanstr elements with one attribute per language code. */
    static String languageXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<language>\n");
        for (String[] l : LABELS) {
            sb.append("<lanstr en=\"").append(l[0]).append("\" ja=\"").append(l[1]).append("\"/>\n");
        }
        return sb.append("</language>\n").toString();
    }

    /** /tmp/FL0/language.json: a JSON array of {"en": ..., "ja": ...} objects. */
    static String languageJson() {
        StringBuilder sb = new StringBuilder("[\n");
        for (int i = 0; i < LABELS.length; i++) {
            sb.append("{\"en\":\"").append(LABELS[i][0]).append("\",\"ja\":\"").append(LABELS[i][1]).append("\"}")
                    .append(i + 1 < LABELS.length ? ",\n" : "\n");
        }
        return sb.append("]\n").toString();
    }

    /** Writes a real JPEG of w x h with a gradient and the label. */
    static void writeJpeg(File out, int w, int h, String label) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = label.hashCode();
        Color a = new Color(0x40 + (hash & 0x7f), 0x60 + ((hash >> 8) & 0x7f), 0x80 + ((hash >> 16) & 0x7f));
        g.setPaint(new GradientPaint(0, 0, a, w, h, Color.DARK_GRAY));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 10)));
        g.drawString(label, w / 20, h / 2);
        g.dispose();
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (!ImageIO.write(img, "jpg", out)) {
            throw new IOException("no JPEG writer");
        }
    }

    /** Writes a real MP4 of the given length; ffmpeg draws a test pattern, else a minimal MP4 (header boxes only). */
    static void writeMp4(File out, int seconds, int w, int h) throws IOException {
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        seconds = Math.max(1, Math.min(seconds, 600));
        String ffmpeg = ffmpeg();
        if (ffmpeg != null) {
            ProcessBuilder pb = new ProcessBuilder(ffmpeg, "-y", "-loglevel", "error", "-f", "lavfi",
                    "-i", "testsrc=size=" + w + "x" + h + ":rate=5", "-t", String.valueOf(seconds),
                    "-c:v", "mpeg4", "-q:v", "12", "-pix_fmt", "yuv420p", "-f", "mp4", out.getAbsolutePath());
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            try {
                Process p = pb.start();
                if (p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0 && out.length() > 0) {
                    return;
                }
                p.destroyForcibly();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        writeMinimalMp4(out, seconds);
    }

    private static String ffmpeg() {
        if ("false".equals(System.getProperty("camera.standin.ffmpeg"))) {
            return null;
        }
        if (new File("/usr/bin/ffmpeg").canExecute()) {
            return "/usr/bin/ffmpeg";
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File f = new File(dir, "ffmpeg");
                if (f.canExecute()) {
                    return f.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /** ftyp + moov/mvhd (timescale 1000): a valid MP4 container that states its duration and holds no track. */
    static void writeMinimalMp4(File out, int seconds) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0);                 // version 0, flags
        d.writeInt(0);                 // creation time
        d.writeInt(0);                 // modification time
        d.writeInt(1000);              // timescale
        d.writeInt(seconds * 1000);    // duration
        d.writeInt(0x00010000);        // rate 1.0
        d.writeShort(0x0100);          // volume 1.0
        d.write(new byte[10]);         // reserved
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            d.writeInt(m);
        }
        d.write(new byte[24]);         // pre-defined
        d.writeInt(1);                 // next track id
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(out))) {
            o.writeInt(24);
            o.write("ftyp".getBytes(StandardCharsets.US_ASCII));
            o.write("isom".getBytes(StandardCharsets.US_ASCII));
            o.writeInt(0x200);
            o.write("isommp41".getBytes(StandardCharsets.US_ASCII));
            o.writeInt(8 + 8 + mvhd.size());
            o.write("moov".getBytes(StandardCharsets.US_ASCII));
            o.writeInt(8 + mvhd.size());
            o.write("mvhd".getBytes(StandardCharsets.US_ASCII));
            o.write(mvhd.toByteArray());
        }
    }

    /** Duration in whole seconds from the mvhd box of an MP4 (0 when it has none). */
    static int mp4Seconds(File f) {
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            return (int) scanBoxes(r, 0, r.length(), 0);
        } catch (IOException e) {
            return 0;
        }
    }

    private static long scanBoxes(RandomAccessFile r, long from, long to, int depth) throws IOException {
        long pos = from;
        while (pos + 8 <= to) {
            r.seek(pos);
            long size = r.readInt() & 0xffffffffL;
            byte[] typeBytes = new byte[4];
            r.readFully(typeBytes);
            String type = new String(typeBytes, StandardCharsets.US_ASCII);
            int header = 8;
            if (size == 1) {
                size = r.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header) {
                return 0;
            }
            if (type.equals("moov") && depth == 0) {
                return scanBoxes(r, pos + header, pos + size, 1);
            }
            if (type.equals("mvhd")) {
                int version = r.readUnsignedByte();
                r.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    r.skipBytes(16);
                    timescale = r.readInt() & 0xffffffffL;
                    duration = r.readLong();
                } else {
                    r.skipBytes(8);
                    timescale = r.readInt() & 0xffffffffL;
                    duration = r.readInt() & 0xffffffffL;
                }
                return timescale == 0 ? 0 : Math.round((double) duration / timescale);
            }
            pos += size;
        }
        return 0;
    }
}
