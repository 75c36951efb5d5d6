/*
 * Camera stand-in (dev/test only): the stand-in camera's SD card, i.e. the media folder it was given.
 * Lists, names, creates and deletes the real files there, with their .THM thumbnails and low-res
 * copies (.LRV, or "-s.MP4" on SigmaStar). Stands in for the camera DEVICE's storage.
 *
 * Device paths, as the app gets them in file lists:
 *   HiSilicon  DCIM/100MEDIA/20240101_120000_0001.MP4     (URL http://<ip>/DCIM/...)
 *   SigmaStar  /Normal/20240101-120000-001.MP4            (also /Emr/..., /Photo/...; thumbnail /thumb/Normal/...;
 *              the dash naming the app's SSFileInfoBean names, which its rename-on-download keeps whole)
 *   Amba H75N  /tmp/SD0/DCIM/100MEDIA/20240101_120000_0001.MP4  (URL http://<ip>/DCIM/..., /tmp/SD0 optional)
 * all stored as <media folder>/DCIM/100MEDIA/... or <media folder>/Normal/... .
 */
package standin.camera;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MediaStore {

    /** One media file on the card. */
    static final class Entry {
        final String path;      // device path
        final File file;
        final String folder;    // Normal / Emr / Photo / 100MEDIA

        Entry(String path, File file, String folder) {
            this.path = path;
            this.file = file;
            this.folder = folder;
        }

        boolean isVideo() {
            return file.getName().toUpperCase(Locale.ROOT).endsWith(".MP4");
        }

        long size() {
            return file.length();
        }

        int seconds() {
            return isVideo() ? MediaMaker.mp4Seconds(file) : 0;
        }

        /** yyyy/MM/dd HH:mm:ss of the file's time (set to the camera clock when made). */
        String created() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));
        }

        String name() {
            return file.getName();
        }

        int sequence() {
            Matcher m = SEQUENCE.matcher(file.getName());
            return m.find() ? Integer.parseInt(m.group(1)) : -1;
        }
    }

    private static final Pattern SEQUENCE = Pattern.compile("[_-](\\d{3,4})\\.(MP4|JPG|DNG)$", Pattern.CASE_INSENSITIVE);

    final CameraType type;
    final File root;

    MediaStore(CameraType type, File root) {
        this.type = type;
        this.root = root;
        root.mkdirs();
    }

    // ------------------------------------------------------------------ listing

    /** Every media file, in the order the camera numbered them (files without a number first, by name). */
    synchronized List<Entry> list() {
        List<Entry> out = new ArrayList<>();
        collect(root, out);
        Collections.sort(out, (a, b) -> a.sequence() != b.sequence() ? Integer.compare(a.sequence(), b.sequence())
                : a.path.compareTo(b.path));
        return out;
    }

    /** kind: "Video" (all videos), "Normal", "Emr", "Photo"; anything else: all files. */
    synchronized List<Entry> list(String kind) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : list()) {
            if ("Video".equalsIgnoreCase(kind) ? e.isVideo()
                    : "Photo".equalsIgnoreCase(kind) ? !e.isVideo()
                    : "Normal".equalsIgnoreCase(kind) ? e.isVideo() && !"Emr".equals(e.folder)
                    : "Emr".equalsIgnoreCase(kind) ? e.isVideo() && "Emr".equals(e.folder)
                    : true) {
                out.add(e);
            }
        }
        return out;
    }

    private void collect(File dir, List<Entry> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                collect(f, out);
            } else if (isMedia(f.getName())) {
                out.add(new Entry(devicePath(f), f, f.getParentFile().getName()));
            }
        }
    }

    private static boolean isMedia(String name) {
        String u = name.toUpperCase(Locale.ROOT);
        if (u.endsWith("-S.MP4")) {
            return false;
        }
        return u.endsWith(".MP4") || u.endsWith(".JPG") || u.endsWith(".DNG");
    }

    long usedBytes() {
        long n = 0;
        for (Entry e : list()) {
            n += e.size();
            n += thumbOf(e.file).length() + lowResOf(e.file).length();
        }
        return n;
    }

    // ------------------------------------------------------------------ paths

    String devicePath(File f) {
        String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        if (type.isAmba()) {
            return "/tmp/SD0/" + rel;
        }
        if (type.isSigmastar()) {
            return "/" + rel;
        }
        return rel;
    }

    /** The file of a device path or URL path (any of the forms above; null if outside the card). */
    File fileOf(String path) {
        String p = path.replace('\\', '/');
        int q = p.indexOf('?');
        if (q >= 0) {
            p = p.substring(0, q);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        if (p.startsWith("tmp/SD0/")) {
            p = p.substring("tmp/SD0/".length());
        }
        File f = new File(root, p);
        try {
            String base = root.getCanonicalPath() + File.separator;
            if (!f.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return f;
    }

    /** The main media entry a device path names (the .LRV, .THM or -s.MP4 copy names its .MP4/.JPG). */
    synchronized Entry find(String path) {
        File f = fileOf(path);
        if (f == null) {
            return null;
        }
        String name = f.getName();
        String u = name.toUpperCase(Locale.ROOT);
        File dir = f.getParentFile();
        List<File> candidates = new ArrayList<>();
        if (u.endsWith("-S.MP4")) {
            candidates.add(new File(dir, name.substring(0, name.length() - 6) + name.substring(name.length() - 4)));
        } else if (u.endsWith(".LRV") || u.endsWith(".THM")) {
            String stem = name.substring(0, name.length() - 4);
            candidates.add(new File(dir, stem + ".MP4"));
            candidates.add(new File(dir, stem + ".JPG"));
            candidates.add(new File(dir, stem + ".DNG"));
        } else {
            candidates.add(f);
        }
        for (File c : candidates) {
            if (c.isFile()) {
                return new Entry(devicePath(c), c, dir.getName());
            }
        }
        return null;
    }

    /**
     * f itself; or, when f is the missing .THM / low-res copy of a media file on the card (one
     * copied there without them), that copy made now, as the camera makes it when it records.
     */
    synchronized File companion(File f) {
        if (f == null || f.isFile()) {
            return f;
        }
        Entry e = find(devicePath(f));
        if (e == null) {
            return f;
        }
        try {
            if (f.equals(thumbOf(e.file))) {
                MediaMaker.writeJpeg(f, 160, e.isVideo() ? 90 : 120, e.name());
            } else if (e.isVideo() && f.equals(lowResOf(e.file))) {
                MediaMaker.writeMp4(f, Math.max(1, e.seconds()), 160, 90);
            } else {
                return f;
            }
            f.setLastModified(e.file.lastModified());
        } catch (IOException ignored) {
            // stays missing
        }
        return f;
    }

    static File thumbOf(File media) {
        return new File(media.getParentFile(), stem(media.getName()) + ".THM");
    }

    File lowResOf(File media) {
        String name = media.getName();
        if (type.isSigmastar()) {
            return new File(media.getParentFile(), stem(name) + "-s" + name.substring(name.length() - 4));
        }
        return new File(media.getParentFile(), stem(name) + ".LRV");
    }

    private static String stem(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ------------------------------------------------------------------ changes

    synchronized boolean delete(String path) {
        Entry e = find(path);
        if (e == null) {
            return false;
        }
        thumbOf(e.file).delete();
        lowResOf(e.file).delete();
        return e.file.delete();
    }

    /** Deletes every media file with its thumbnail and low-res copy (what deleteallfiles and a format remove). */
    synchronized int deleteAll() {
        int n = 0;
        for (Entry e : list()) {
            if (delete(e.path)) {
                n++;
            }
        }
        return n;
    }

    private String folderFor(boolean video, boolean event) {
        if (type.hasTypeFolders()) {
            return !video ? "Photo" : event ? "Emr" : "Normal";
        }
        return "DCIM/100MEDIA";
    }

    private synchronized File newFile(String folder, long when, String ext) {
        int next = 1;
        for (Entry e : list()) {
            Matcher m = SEQUENCE.matcher(e.name());
            if (m.find()) {
                next = Math.max(next, Integer.parseInt(m.group(1)) + 1);
            }
        }
        boolean dash = type.isSigmastar(); // SigmaStar: yyyyMMdd-HHmmss-NNN, the others yyyyMMdd_HHmmss_NNNN
        String stamp = new SimpleDateFormat(dash ? "yyyyMMdd-HHmmss" : "yyyyMMdd_HHmmss", Locale.US).format(new Date(when));
        File dir = new File(root, folder);
        dir.mkdirs();
        File f = new File(dir, dash ? String.format(Locale.US, "%s-%03d.%s", stamp, next % 1000, ext)
                : String.format(Locale.US, "%s_%04d.%s", stamp, next % 10000, ext));
        try {
            // reserve the name so a second file made in the same second gets the next number
            f.createNewFile();
        } catch (IOException ignored) {
        }
        return f;
    }

    /** Records a video of the given length: the .MP4, its low-res copy and its .THM thumbnail. */
    Entry newVideo(int seconds, long when, boolean event) throws IOException {
        File f = newFile(folderFor(true, event), when, "MP4");
        MediaMaker.writeMp4(f, seconds, 320, 180);
        File low = lowResOf(f);
        MediaMaker.writeMp4(low, seconds, 160, 90);
        File thm = thumbOf(f);
        MediaMaker.writeJpeg(thm, 160, 90, f.getName());
        f.setLastModified(when);
        low.setLastModified(when);
        thm.setLastModified(when);
        return new Entry(devicePath(f), f, f.getParentFile().getName());
    }

    /** Takes a photo: a real JPEG and its .THM thumbnail. */
    Entry newPhoto(long when) throws IOException {
        File f = newFile(folderFor(false, false), when, "JPG");
        MediaMaker.writeJpeg(f, 640, 480, f.getName());
        File thm = thumbOf(f);
        MediaMaker.writeJpeg(thm, 160, 120, f.getName());
        f.setLastModified(when);
        thm.setLastModified(when);
        return new Entry(devicePath(f), f, f.getParentFile().getName());
    }

    /** A card with nothing on it gets one video and one photo (and an event video on typed folders). */
    void seedIfEmpty(long when) throws IOException {
        if (!list().isEmpty()) {
            return;
        }
        newVideo(3, when - 120_000, false);
        newPhoto(when - 60_000);
        if (type.hasTypeFolders()) {
            newVideo(2, when - 30_000, true);
        }
    }
}
