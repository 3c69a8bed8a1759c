/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): a file kept by the in-process
 * backend (LocalBackend). Saving copies the bytes (given, or read from a local path) to
 * filesDir/avoscloud/files/<objectId><.ext> and records name and size in a "_File" object. getUrl is the file://
 * URL of those stored bytes, which Glide and MediaPlayer open directly; getThumbnailUrl is a file:// URL of a
 * scaled copy made on first use under cacheDir/avoscloud/thumbs (the original's URL when the file is no image).
 * Downloads (getDataStreamInBackground/getDataInBackground) copy the stored bytes into cacheDir/avoscloud/files with
 * progress and hand back a stream over that copy; clearAllCachedFiles empties cacheDir/avoscloud. */
package com.avos.avoscloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AVFile {
    private String objectId;
    private String name;
    private String key;
    private int size;
    private byte[] pendingData;
    private String localPath;

    AVFile() {
    }

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.pendingData = data;
        this.size = data == null ? 0 : data.length;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File f = new File(absoluteLocalPath);
        if (!f.isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        AVFile file = new AVFile();
        file.name = name;
        file.localPath = absoluteLocalPath;
        file.size = (int) f.length();
        return file;
    }

    public static void withObjectIdInBackground(final String objectId, final GetFileCallback<AVFile> callback) {
        LocalBackend.inBackground(() -> {
            LocalBackend.Row r = LocalBackend.get().loadRow(objectId);
            if (r == null || !LocalBackend.FILE_CLASS.equals(r.className)) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "Could not find file object by id: " + objectId);
            }
            r.data.put("objectId", r.objectId);
            return fromJson(r.data);
        }, callback == null ? null : (LocalBackend.Done<AVFile>) callback::done);
    }

    public String getObjectId() {
        return objectId;
    }

    public String getOriginalName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    /** file:// URL of the stored bytes; null until saved. */
    public String getUrl() {
        LocalBackend b = LocalBackend.peek();
        if (key == null || b == null) {
            return null;
        }
        return Uri.fromFile(b.storedFile(key)).toString();
    }

    /** file:// URL of a copy scaled to fit in (scaleToFit) or to cover and be cropped to width x height. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        // LeanCloud's SDK builds this URL for its cloud image service, which scales the picture on
        // request. Here the scaled copy is decoded and written on the calling thread the first
        // time it is asked for. A width or height of zero or less, a file that is not an image, or
        // any failure gives the original's URL instead.
        String url = getUrl();
        LocalBackend b = LocalBackend.peek();
        if (url == null || width <= 0 || height <= 0) {
            return url;
        }
        File thumb = b.thumbnailFile(key + "_" + width + "x" + height + (scaleToFit ? "_fit" : "_crop"));
        if (!thumb.isFile()) {
            try {
                if (!makeThumbnail(b.storedFile(key), thumb, scaleToFit, width, height)) {
                    return url;
                }
            } catch (IOException | RuntimeException e) {
                return url;
            }
        }
        return Uri.fromFile(thumb).toString();
    }

    private static boolean makeThumbnail(File src, File dst, boolean fit, int width, int height) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        float sx = (float) width / bounds.outWidth;
        float sy = (float) height / bounds.outHeight;
        float scale = Math.min(1f, fit ? Math.min(sx, sy) : Math.max(sx, sy));
        int tw = Math.max(1, Math.round(bounds.outWidth * scale));
        int th = Math.max(1, Math.round(bounds.outHeight * scale));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / (opts.inSampleSize * 2) >= tw && bounds.outHeight / (opts.inSampleSize * 2) >= th) {
            opts.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(src.getPath(), opts);
        if (decoded == null) {
            return false;
        }
        Bitmap out = Bitmap.createScaledBitmap(decoded, tw, th, true);
        if (!fit && (tw > width || th > height)) {
            int cw = Math.min(tw, width);
            int ch = Math.min(th, height);
            out = Bitmap.createBitmap(out, (tw - cw) / 2, (th - ch) / 2, cw, ch);
        }
        boolean png = "image/png".equals(bounds.outMimeType);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bytes)) {
            return false;
        }
        LocalBackend.copy(new ByteArrayInputStream(bytes.toByteArray()), dst, bytes.size(), null);
        return true;
    }

    /** Uploads: progress goes from 0 to 100 while the bytes are copied into the store. */
    public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
        // Nothing crosses the network: the bytes are copied into app-private storage, whereas the
        // SDK uploads them to LeanCloud.
        LocalBackend.inBackground(() -> {
            save(progressCallback);
            return null;
        }, saveCallback == null ? null : (LocalBackend.Done<Object>) (result, e) -> saveCallback.done(e));
    }

    /** Stores the bytes and the "_File" record on the calling thread; nothing to do once saved. */
    synchronized void save(ProgressCallback progress) throws AVException {
        if (objectId != null) {
            return;
        }
        LocalBackend b = LocalBackend.get();
        String id = LocalBackend.newId();
        String storeKey = id + extension(name);
        long length;
        try {
            InputStream in;
            if (pendingData != null) {
                in = new ByteArrayInputStream(pendingData);
                length = pendingData.length;
            } else if (localPath != null) {
                in = new FileInputStream(localPath);
                length = new File(localPath).length();
            } else {
                throw new AVException(AVException.OTHER_CAUSE, "The file has no data.");
            }
            LocalBackend.copy(in, b.storedFile(storeKey), length, progress);
        } catch (IOException e) {
            throw LocalBackend.wrap(e);
        }
        JSONObject meta = new JSONObject();
        meta.put("name", name);
        meta.put("key", storeKey);
        meta.put("size", length);
        b.insertFileRecord(id, meta);
        objectId = id;
        key = storeKey;
        size = (int) length;
        pendingData = null;
        localPath = null;
    }

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot + 1) : "";
        return ext.matches("[A-Za-z0-9]{1,8}") ? "." + ext.toLowerCase(Locale.US) : "";
    }

    public void getDataInBackground(final GetDataCallback callback) {
        LocalBackend.inBackground(() -> {
            try (InputStream in = open(null)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, size));
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw LocalBackend.wrap(e);
            }
        }, callback == null ? null : (LocalBackend.Done<byte[]>) callback::done);
    }

    public void getDataStreamInBackground(GetDataStreamCallback callback) {
        getDataStreamInBackground(callback, null);
    }

    /** The stream reads the downloaded copy; available() is the whole size. The receiver closes it. */
    public void getDataStreamInBackground(final GetDataStreamCallback callback, final ProgressCallback progressCallback) {
        LocalBackend.inBackground(() -> {
            try {
                return open(progressCallback);
            } catch (IOException e) {
                throw LocalBackend.wrap(e);
            }
        }, callback == null ? null : (LocalBackend.Done<InputStream>) callback::done);
    }

    private synchronized InputStream open(ProgressCallback progress) throws AVException, IOException {
        if (key != null) {
            return new FileInputStream(LocalBackend.get().download(key, name, progress));
        }
        LocalBackend.progress(progress, 100);
        if (pendingData != null) {
            return new ByteArrayInputStream(pendingData);
        }
        if (localPath != null) {
            return new FileInputStream(localPath);
        }
        throw new AVException(AVException.OTHER_CAUSE, "The file has no data.");
    }

    /** Removes the stored bytes and the "_File" record. */
    public void deleteInBackground() {
        LocalBackend.inBackground(() -> {
            if (objectId == null) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "The file was never saved.");
            }
            LocalBackend.get().deleteFileRecord(objectId, key);
            return null;
        }, null);
    }

    /** Empties the download and thumbnail cache. */
    public static void clearAllCachedFiles() {
        LocalBackend b = LocalBackend.peek();
        if (b != null) {
            b.clearCache();
        }
    }

    JSONObject toJson() {
        JSONObject j = new JSONObject();
        j.put("__type", "File");
        j.put("objectId", objectId);
        j.put("name", name);
        j.put("key", key);
        j.put("size", size);
        return j;
    }

    static AVFile fromJson(JSONObject j) {
        AVFile f = new AVFile();
        f.objectId = j.getString("objectId");
        f.name = j.getString("name");
        f.key = j.getString("key");
        f.size = j.getIntValue("size");
        return f;
    }
}
