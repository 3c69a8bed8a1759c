/*
 * Static helpers for files: listing JPEGs in a folder, building a shareable Uri, checking free
 * space, copying assets or streams into the internal files directory, downloading a URL in the
 * background with OkHttp, MD5 hashing, unzipping and recursive deletion. Streams are local to each
 * call, and the only shared field is basePath. getFileMd5 formats its digest through
 * bytesToHexString, and deleteDirectory recurses through itself and deleteFile. Several methods
 * print I/O errors instead of throwing, so callers see failure only as null, false or a missing
 * file.
 */
package com.tordezo.apublic.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.FileProvider;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static String basePath = AppPaths.cacheDir;

    /**
     * Only regular files directly inside directory are checked. The suffix test is case-sensitive
     * and has no dot, so "a.Jpg" is skipped while a file named "notjpg" is included. A missing
     * directory makes listFiles return null, which gives an empty list.
     */
    public static ArrayList<String> listJpgPaths(String directory) {
        ArrayList<String> pathList = new ArrayList<>();
        File file = new File(directory);
        File[] subFile = file.listFiles();
        if (subFile == null) {
            return pathList;
        }

        for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件
            if (subFile[iFileLength].isFile()) {
                // 判断是否为jpg结尾
                if (subFile[iFileLength].getName().endsWith("jpg")
                        || subFile[iFileLength].getName().endsWith("JPG")) {

                    pathList.add(subFile[iFileLength].getAbsolutePath());
                }
            }
        }
        return pathList;
    }

    /**
     * The authority "com.tordezo.idol" must match the FileProvider declared in the manifest, or
     * getUriForFile throws.
     */
    public static Uri getFileUri(Context context, File file) {
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.tordezo.idol", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    // 判断外部存储剩余空间大于300MB
    public static boolean hasEnoughSpace() {

        // Free bytes are block size times available blocks: 4096-byte blocks with 100,000 free
        // give 409,600,000, which is above the 314,572,800-byte (300 MiB) limit, so the result is
        // true.
        StatFs statFs = new StatFs(Environment.
                getExternalStorageDirectory().
                getAbsolutePath());

        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        long remainingSize = blockSize * availableBlocks;

        return remainingSize > 300 * 1024 * 1024;
    }

    /**
     * The File is returned even when the copy fails. A missing asset leaves no output file, and an
     * error mid-copy leaves a partial one; the exception is only printed.
     */
    public static File copyAssetToFile(Context context, String filename) {
        File outFile = new File(context.getFilesDir() + File.separator + filename);
        try (InputStream is = context.getAssets().open(filename);
             FileOutputStream outputStream = new FileOutputStream(outFile)) {
            byte[] data = new byte[10240];
            int len = 0;
            while ((len = is.read(data)) != -1) {
                outputStream.write(data, 0, len);
            }

            is.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outFile;
    }

    /**
     * The caller's stream is closed here only after a complete copy. After an IOException it stays
     * open, and the File is still returned.
     */
    public static File saveStreamToFile(Context context, InputStream is, String filename) {
        File outFile = new File(context.getFilesDir() + File.separator + filename);
        try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
            byte[] data = new byte[102400];
            int len = 0;
            while ((len = is.read(data)) != -1) {
                outputStream.write(data, 0, len);
            }

            is.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outFile;
    }

    /**
     * onComplete fires after the whole body has been written and flushed to savePath. After a
     * network failure or a write error it fires too, and a partly written file is deleted.
     */
    public static void downloadFile(String downloadUrl, String savePath, final Callback callback) {
        // enqueue returns at once, and the handlers below run later on an OkHttp background
        // thread, so onComplete never runs on the caller's thread.
        final File file = new File(savePath);
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(downloadUrl).build();
        final byte[] buf = new byte[10240];

        Call call = client.newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    int len = 0;
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    callback.onComplete();
                } catch (IOException e) {
                    // onComplete carries no status, so the file's absence afterwards is what marks
                    // a write error.
                    file.delete();
                    callback.onComplete();
                } finally {
                    // Each stream is closed in its own try, so an error closing one cannot skip
                    // closing the other.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // No file is opened on this path, so anything already at savePath stays untouched.
                callback.onComplete();
            }
        });
    }

    public static void scanMediaFile(Context context, File inFile) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(inFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * available() on a freshly opened local file is its whole length, capped at Integer.MAX_VALUE.
     * A file that cannot be opened gives 0.
     */
    public static int getFileSize(File f) {
        FileInputStream fis = null;
        int size = 0;
        try {
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    //获取文件的MD5
    public static String getFileMd5(File file) {
        // Directories, missing paths and read or digest errors all return null.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * Used in finally blocks so that a close error never replaces the result or the exception
     * already in flight.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Null or empty input returns null. Masking with 0xFF undoes sign extension, and single digits
     * are then padded: byte -16 gives 240, "f0", and byte 5 gives "05".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    // 解压缩zip包
    public static boolean unzipFile(Context context, String pathZip) {
        // Directory entries are skipped, and the archive is deleted only after every entry is
        // written. Any exception returns false and keeps the archive, possibly after some entries
        // were already extracted.
        ZipInputStream zipInputStream = null;
        FileOutputStream fos = null;
        try {
            String filePath = context.getFilesDir().getAbsolutePath();
            context.getFilesDir();

            FileInputStream fis = new FileInputStream(pathZip);
            zipInputStream = new ZipInputStream(fis);

            ZipEntry zipEntry = zipInputStream.getNextEntry();

            byte[] buffer = new byte[1024 * 1024];

            while (zipEntry != null) {
                if (!zipEntry.isDirectory()) {
                    String entryName = zipEntry.getName();
                    // Keeping only the text after the last '/' flattens the tree: "a/x.png" and
                    // "b/x.png" both become files/x.png, and the later one overwrites the earlier.
                    entryName = entryName.substring(entryName.lastIndexOf("/") + 1);

                    File file = new File(filePath + File.separator + entryName);
                    file.createNewFile();

                    fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    // Clearing fos lets closeQuietly in finally close only a stream left open by
                    // an exception mid-entry.
                    fos = null;
                }
                zipEntry = zipInputStream.getNextEntry();
            }

            zipInputStream.close();
            // 解压完成后删除zip包
            new File(pathZip).delete();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileUtils", "unzipFile Exception" + e.toString());
            return false;
        } finally {
            closeQuietly(fos);
            closeQuietly(zipInputStream);
        }

        return true;
    }

    /**
     * 删除单个文件
     * @param   filePath    被删除文件的文件名
     * @return 文件删除成功返回true,否则返回false
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件或文件夹
     * @param   dirPath 被删除目录的文件路径
     * @return  目录删除成功返回true,否则返回false
     */
    public static boolean deleteDirectory(String dirPath) {
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;

        // 删除文件夹下的所有文件和目录
        File[] files = dirFile.listFiles();
        // Deletion is depth-first and stops at the first failure. If the second of three files
        // cannot be deleted, the first is already gone, the third remains, and false is returned.
        for (int iIdx = 0; iIdx < files.length; iIdx++) {
            if (files[iIdx].isFile()) {
                flag = deleteFile(files[iIdx].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[iIdx].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            return false;
        }

        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

}
