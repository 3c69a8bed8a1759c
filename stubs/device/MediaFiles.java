/* Device stand-in (a plain stand-in for the drone and the mimo camera, which these machines lack):
 * the camera's memory card, a folder of its own (-Ddevice.mediaDir, else a temporary folder removed on close).
 * Layout, as the app's media dialect reads it:
 *   DCIM/100MED/yyyyMMddHHmmss_00.JPG | .MP4   photos and videos (the 12-character folder the app cuts off)
 *   THUMB/yyyyMMddHHmmss_00.JPEG               their thumbnails
 *   PANORAMA/<type>_<nnnn>/yyyyMMddHHmmss_00.JPG  a panorama's preview, next to its frames
 *   PANORAMA/<type>_<nnnn>/yyyyMMddHHmmss_NN.JPG  the frames (3 for 1x3, 6 for 3x2 and 2x3, 22 for CIR and 360),
 *                                               each named after the second it was shot.
 * Times are the names' clock time in the device's time zone. An empty card is filled on first use with a
 * library of three days (2024-05-01..03): 16 photos, 3 videos and one panorama of each type. Photos, frames
 * and thumbnails are real JPEGs drawn with the JDK (javax.imageio); videos are real MP4s made by Debian's
 * ffmpeg (test pattern), their thumbnails the first frame. writeProtected plays the card's lock switch:
 * deletes are refused. */
package device;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MediaFiles implements Closeable {
    /** The photo and video folder: 12 characters, which the app drops to get the file name. */
    public static final String PHOTO_DIR = "DCIM/100MED/";
    public static final String THUMB_DIR = "THUMB/";
    public static final String PANORAMA_DIR = "PANORAMA/";
    public static final DateTimeFormatter NAME_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    public final File root;
    private final boolean temporary;
    private boolean filled;
    /** The lock switch of the card: while on, deletes are refused. */
    public volatile boolean writeProtected;

    public MediaFiles() {
        String dir = System.getProperty("device.mediaDir");
        try {
            root = dir != null ? new File(dir) : Files.createTempDirectory("device-card").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        temporary = dir == null;
        root.mkdirs();
    }

    /** Photos and videos taken before timestamp (order 1, newest first) or after it (order 2, the nearest
     * first), at most limit, of type 1 photos, 2 videos, 3 both; as card paths ("DCIM/100MED/..."). */
    public synchronized List<String> page(int type, long timestamp, int order, int limit) {
        fill();
        List<String> names = new ArrayList<>();
        for (String name : list(new File(root, PHOTO_DIR))) {
            boolean video = name.endsWith(".MP4");
            if ((type == 1 && !video) || (type == 2 && video) || (type != 1 && type != 2)) {
                names.add(name);
            }
        }
        List<String> paths = new ArrayList<>();
        for (String name : pick(names, timestamp, order, limit)) {
            paths.add(PHOTO_DIR + name);
        }
        return paths;
    }

    /** Panoramas shot before (order 1) or after (order 2) timestamp: {"filename": dir/preview, "panoType": type}. */
    public synchronized List<Object> panoramas(long timestamp, int order, int limit) {
        fill();
        List<String> previews = new ArrayList<>();
        for (String dir : list(new File(root, PANORAMA_DIR))) {
            String preview = preview(dir);
            if (preview != null) {
                previews.add(preview + "/" + dir);
            }
        }
        List<Object> out = new ArrayList<>();
        for (String entry : pick(previews, timestamp, order, limit)) {
            String dir = entry.substring(entry.indexOf('/') + 1);
            out.add(Json.obj("filename", dir + "/" + entry.substring(0, entry.indexOf('/')),
                    "panoType", dir.substring(0, dir.indexOf('_'))));
        }
        return out;
    }

    /** The frames of one panorama in shooting order, as "dir/name"; empty for an unknown dir. */
    public synchronized List<String> frames(String dir) {
        fill();
        List<String> out = new ArrayList<>();
        File folder = inside(PANORAMA_DIR + dir);
        if (folder != null && folder.isDirectory() && !dir.contains("/")) {
            for (String name : list(folder)) {
                if (!name.endsWith("_00.JPG")) {
                    out.add(dir + "/" + name);
                }
            }
            out.sort(null);
        }
        return out;
    }

    /** Deletes photos/videos (card paths) with their thumbnails; false, deleting nothing, while the card is
     * locked or when one of them is not on the card. */
    public synchronized boolean delete(List<String> paths) {
        fill();
        List<File> files = new ArrayList<>();
        for (String path : paths) {
            File file = inside(path);
            if (file == null || !file.isFile() || !path.startsWith("DCIM/")) {
                return false;
            }
            files.add(file);
        }
        if (writeProtected) {
            return false;
        }
        for (File file : files) {
            file.delete();
            new File(root, THUMB_DIR + stem(file.getName()) + ".JPEG").delete();
        }
        return true;
    }

    /** Deletes whole panoramas by their dir; same refusals as delete. */
    public synchronized boolean deletePanoramas(List<String> dirs) {
        fill();
        List<File> folders = new ArrayList<>();
        for (String dir : dirs) {
            File folder = inside(PANORAMA_DIR + dir);
            if (folder == null || !folder.isDirectory() || dir.isEmpty() || dir.contains("/")) {
                return false;
            }
            folders.add(folder);
        }
        if (writeProtected) {
            return false;
        }
        for (File folder : folders) {
            deleteTree(folder);
        }
        return true;
    }

    /** The file at a card path, or null when the path leaves the card. */
    public synchronized File file(String path) {
        fill();
        return inside(path);
    }

    /** A photo shot at t; returns its card path. */
    public synchronized String addPhoto(LocalDateTime t) throws IOException {
        String name = newName(t, ".JPG");
        BufferedImage photo = scene(320, 240, t.getMinute() * 60 + t.getSecond());
        write(photo, new File(root, PHOTO_DIR + name));
        write(scaled(photo, 160, 120), new File(root, THUMB_DIR + stem(name) + ".JPEG"));
        return PHOTO_DIR + name;
    }

    /** A video of the given length started at t (an ffmpeg test pattern); returns its card path. */
    public synchronized String addVideo(LocalDateTime t, int seconds) throws IOException {
        String name = newName(t, ".MP4");
        File video = new File(root, PHOTO_DIR + name);
        video.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", String.valueOf(seconds),
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-movflags", "+faststart",
                "-f", "mp4", video.getPath());
        File thumb = new File(root, THUMB_DIR + stem(name) + ".JPEG");
        thumb.getParentFile().mkdirs();
        ffmpeg("-i", video.getPath(), "-frames:v", "1", "-c:v", "mjpeg", "-f", "image2", thumb.getPath());
        return PHOTO_DIR + name;
    }

    /** The name of a new shot at t: the time, then _00, _01 ... for shots within the same second. */
    private String newName(LocalDateTime t, String extension) {
        for (int n = 0; ; n++) {
            String stem = t.format(NAME_TIME) + String.format("_%02d", n);
            if (!new File(root, THUMB_DIR + stem + ".JPEG").exists()) {
                return stem + extension;
            }
        }
    }

    /** A panorama of panoType (1x3, 3x2, 2x3, CIR or 360) whose first frame is shot at t; returns its dir. */
    public synchronized String addPanorama(LocalDateTime t, String panoType) throws IOException {
        int count = panoType.equals("1x3") ? 3 : panoType.equals("3x2") || panoType.equals("2x3") ? 6 : 22;
        int number = 0;
        for (String old : list(new File(root, PANORAMA_DIR))) {
            number = Math.max(number, Integer.parseInt(old.substring(old.indexOf('_') + 1)));
        }
        String dir = String.format("%s_%04d", panoType, number + 1);
        BufferedImage preview = new BufferedImage(count * 24, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = preview.createGraphics();
        for (int i = 0; i < count; i++) {
            BufferedImage frame = frame(i, count);
            write(frame, new File(root, PANORAMA_DIR + dir + "/" + t.plusSeconds(i).format(NAME_TIME)
                    + String.format("_%02d.JPG", i + 1)));
            g.drawImage(frame, i * 24, 0, 24, 48, null);
        }
        g.dispose();
        write(preview, new File(root, PANORAMA_DIR + dir + "/" + t.minusSeconds(1).format(NAME_TIME) + "_00.JPG"));
        return dir;
    }

    /** The colour of frame i of count: frames go round the hue circle in shooting order. */
    public static int frameColor(int i, int count) {
        return Color.HSBtoRGB(i / (float) count, 0.8f, 0.9f) & 0xffffff;
    }

    @Override
    public void close() {
        if (temporary) {
            deleteTree(root);
        }
    }

    /** The library an empty card starts with. */
    private void fill() {
        if (filled) {
            return;
        }
        filled = true;
        if (list(new File(root, PHOTO_DIR)).length > 0 || list(new File(root, PANORAMA_DIR)).length > 0) {
            return;
        }
        try {
            LocalDateTime day = LocalDateTime.of(2024, 5, 1, 9, 0, 0);
            int[] photosPerDay = {2, 6, 8};
            for (int d = 0; d < 3; d++) {
                for (int i = 0; i < photosPerDay[d]; i++) {
                    addPhoto(day.plusDays(d).plusMinutes(7L * i));
                }
                addVideo(day.plusDays(d).plusHours(3), 2 + d);
            }
            String[] types = {"1x3", "3x2", "2x3", "CIR", "360"};
            for (int i = 0; i < types.length; i++) {
                addPanorama(day.plusDays(1 + i / 3).plusHours(5).plusMinutes(10L * i), types[i]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("device: cannot fill the memory card: " + e.getMessage(), e);
        }
    }

    /** Names (whose first 14 characters are their time) before or after timestamp, newest first. */
    private static List<String> pick(List<String> names, long timestamp, int order, int limit) {
        List<String> chosen = new ArrayList<>();
        for (String name : names) {
            long t = seconds(name);
            if (order == 2 ? t > timestamp : t < timestamp) {
                chosen.add(name);
            }
        }
        chosen.sort(order == 2 ? Comparator.naturalOrder() : Comparator.reverseOrder());
        if (chosen.size() > limit) {
            chosen = new ArrayList<>(chosen.subList(0, Math.max(0, limit)));
        }
        chosen.sort(Comparator.reverseOrder());
        return chosen;
    }

    private static long seconds(String name) {
        return LocalDateTime.parse(name.substring(0, 14), NAME_TIME).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private String preview(String dir) {
        for (String name : list(new File(root, PANORAMA_DIR + dir))) {
            if (name.endsWith("_00.JPG")) {
                return name;
            }
        }
        return null;
    }

    private File inside(String path) {
        try {
            File file = new File(root, path).getCanonicalFile();
            return file.toPath().startsWith(root.getCanonicalFile().toPath()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String[] list(File folder) {
        String[] names = folder.list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        return names;
    }

    private static String stem(String name) {
        return name.substring(0, name.lastIndexOf('.'));
    }

    /** A landscape: sky and ground, and a sun that moves with where in the hour it was taken. */
    private static BufferedImage scene(int width, int height, int secondOfHour) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x3a7bd5), 0, height * 2 / 3f, new Color(0xbfe3ff)));
        g.fillRect(0, 0, width, height * 2 / 3);
        g.setColor(new Color(0x4c8c2b));
        g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
        g.setColor(new Color(0xffd23f));
        int x = (int) ((long) secondOfHour * (width - 40) / 3600);
        g.fillOval(x, height / 8, 40, 40);
        g.dispose();
        return image;
    }

    /** Frame i of a panorama: its own colour over a darker ground strip. */
    private static BufferedImage frame(int i, int count) {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(frameColor(i, count)));
        g.fillRect(0, 0, 160, 120);
        g.setColor(new Color(0x2f4f1f));
        g.fillRect(0, 100, 160, 20);
        g.dispose();
        return image;
    }

    private static BufferedImage scaled(BufferedImage image, int width, int height) {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return out;
    }

    private static void write(BufferedImage image, File file) throws IOException {
        file.getParentFile().mkdirs();
        if (!ImageIO.write(image, "jpg", file)) {
            throw new IOException("no JPEG writer");
        }
    }

    private static void ffmpeg(String... args) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-hide_banner", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        try {
            if (p.waitFor() != 0) {
                throw new IOException("ffmpeg failed: " + out.trim());
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
