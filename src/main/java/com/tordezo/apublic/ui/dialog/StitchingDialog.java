/*
 * Shows a full-window, non-cancelable dialog that downloads a panorama's frames, stitches them,
 * and then shows the result. open shows the dialog and stores the task; on attach the dialog joins
 * the event bus and sends the task's file name through the socket client. A JSON reply, handled by
 * onMessage, lists the frame names and picks a layout from the task's remark, then
 * downloadNextFile fetches one frame at a time, each download chaining the next through its
 * callback. After the last frame, runStitching runs on a pool thread: it sorts the frames,
 * stitches them for the layout, stores the image in the media store and shows it.
 */
package com.tordezo.apublic.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tordezo.apublic.R;
import com.tordezo.apublic.playback.model.MediaItem;
import com.tordezo.apublic.bus.SocketClient;
import com.tordezo.apublic.ui.view.largeimage.LargeImageView;
import com.tordezo.apublic.ui.view.largeimage.source.FileDescriptorSource;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.Callback;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.ThreadPools;
import com.branerex.pano.GLPanorama;
import com.branerex.pano.ImagesStitch;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StitchingDialog extends BaseDialog {

    @BindView(R.id.large_image)
    LargeImageView mLargeImageView;
    @BindView(R.id.gl_panorama)
    GLPanorama mGLPanorama;
    @BindView(R.id.ll_stitching)
    LinearLayout mLinearLayout;
    @BindView(R.id.tv_work)
    TextView mTextView;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    /**
     * Paths of downloaded frames in completion order; cleared for each new file list and sorted
     * before stitching.
     */
    private List<String> localFiles = new ArrayList<>();
    private MediaItem panoTask;
    private Activity mActivity;
    private List<String> downloadUrls;
    private String outputDir;
    /**
     * Index of the next URL to fetch; it also drives the progress bar.
     */
    private int downloadIndex;
    /**
     * Set in onMessage from the remark; it selects the stitching branch and, with value 3, the GL
     * panorama viewer.
     */
    private int layoutMode;
    /**
     * Used only by layout 3: value 0 converts to a 360 image, and values 1 to 4 replace the sky
     * with one of four images in filesDir.
     */
    private int skyMode;
    /**
     * Read from preferences in onCreate; it picks the higher or the lower quality factor for each
     * layout.
     */
    private Boolean highQuality;
    private String filesDir;
    /**
     * Static, so other code can see it; set true just before stitching starts and reset after the
     * result is handled.
     */
    public static boolean isStitching = false;

    public StitchingDialog(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so onMessage gets events only while the
        // window is attached.
        EventBus.getDefault().register(this);
        // Reads panoTask, which open sets.
        SocketClient.getInstance().sendDirection(panoTask.fileName);

    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog; only the exit button dismisses
        // it.
        setCancelable(false);
        highQuality = SharedPrefs.getBoolean("pano_qual", false);
        filesDir = getContext().getFilesDir().getAbsolutePath();
    }

    @Override
    protected View getView() {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_pano_preview, null);
    }

    @Override
    protected Size getSize() {
        // Both values are -1 (MATCH_PARENT), so BaseDialog makes the window fill the screen.
        return new Size(-1, -1);
    }

    public void open(Activity activity, MediaItem mediaItem, int skyMode) {
        // show runs onCreate, which inflates and binds the views, so mLinearLayout is non-null by
        // the time it is used below.
        show();
        this.mActivity = activity;
        panoTask = mediaItem;
        this.skyMode = skyMode;
        mLinearLayout.setVisibility(View.VISIBLE);
    }


    @OnClick(R.id.siv_exit)
    public void onViewClick(View view) {
        if (view.getId() == R.id.siv_exit) {
            // Dismissing detaches the window and unregisters from the bus; a stitch already
            // running still finishes, but its result is shown only if the dialog is still showing.
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(JSONObject json) {
        int msg_id = json.getIntValue("msg_id");
        // Only events whose msg_id is 776 and whose type is 1 start a download; every other event
        // is ignored.
        if (msg_id == 776 && json.getIntValue("type") == 1) {
            downloadUrls = json.getJSONArray("filename").toJavaList(String.class);

            for (String downloadUrl : downloadUrls) {
                Log.d("pano_dev", "下载地址:" + downloadUrl);
            }

            // Cleared so that a repeated reply does not mix in frames from an earlier list.
            localFiles.clear();
            // map the panorama type to the stitching layout
            switch (panoTask.remark) {
                // A remark that matches no case leaves layoutMode unchanged (0 if never set); note
                // that "2x3" maps to 4, not 3.
                case "1x3":
                    layoutMode = 0;
                    break;
                case "3x2":
                    layoutMode = 1;
                    break;
                case "2x3":
                    layoutMode = 4;
                    break;
                case "CIR":
                    layoutMode = 2;
                    break;
                case "360":
                    layoutMode = 3;
                    break;
            }
            // AppPaths is set up lazily from the activity before its cacheDir is used.
            if (AppPaths.cacheDir == null) {
                AppPaths.init(mActivity);
            }
            // One directory per task, named after its description: for example, description "A1"
            // gives cacheDir/pano_A1.
            outputDir = AppPaths.cacheDir + File.separator + "pano_" + panoTask.description;
            new File(outputDir).mkdirs();

            // The index is reset before the chain starts; the status text is set once the first
            // request is under way.
            downloadIndex = 0;
            downloadNextFile();
            mTextView.setText(getContext().getString(R.string.downaloading));
        }
    }

    private void downloadNextFile() {
        // Percentage done before the current file: 3 URLs at index 1 give 1*100/3 = 33, and index
        // 3 gives 100; an empty list gives 100 and avoids dividing by zero.
        final int progress = downloadUrls.isEmpty() ? 100 : downloadIndex * 100 / downloadUrls.size();
        mSeekBar.setProgress(progress);
        if (downloadIndex < downloadUrls.size()) {
            String str = downloadUrls.get(downloadIndex);
            String url = AppPaths.PANORAMA_URL + File.separator + downloadUrls.get(downloadIndex);
            // Only the last path segment is kept locally, so the entry "dir/x.jpg" is saved as
            // outputDir/x.jpg.
            final String destPath = outputDir + File.separator + str.substring(str.lastIndexOf("/") + 1);

            // Downloads run one at a time: each completion records the path, advances the index
            // and calls this method again for the next file.
            FileUtils.downloadFile(url, destPath, new Callback() {
                @Override
                public void onComplete() {
                    localFiles.add(destPath);
                    downloadIndex++;
                    downloadNextFile();
                }
            });
        } else {
            // After the last file, the status text is set on the UI thread and the blocking stitch
            // is handed to the shared thread pool.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextView.setText(getContext().getString(R.string.pano_start_stitch));
                    ThreadPools.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            runStitching();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }

    /**
     * Runs on a pool thread and blocks until every stitch call returns, then posts the result or
     * an error to the UI thread.
     */
    private void runStitching() {
        // order by the leading 14-digit number of the file name, else by name
        Collections.sort(localFiles, new Comparator<String>() {
            @Override
            public int compare(String f1, String f2) {
                String name1 = new File(f1).getName();
                String name2 = new File(f2).getName();

                try {
                    // A name shorter than 14 characters makes substring throw, and non-digits make
                    // parseLong throw; both are caught and the pair falls back to plain name
                    // order.
                    long val1 = Long.parseLong(name1.substring(0, 14));
                    long val2 = Long.parseLong(name2.substring(0, 14));
                    return (int) (val1 - val2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return name1.compareTo(name2);
            }
        });
        // Each layout needs an exact frame count (layouts 0 to 4 need 3, 6, 22, 22 and 6); any
        // other count skips stitching, colorsRange stays at -1, and the error text is shown.
        final int fileCount = localFiles.size();
        float quality;
        String outputPath = getOutputPath(panoTask);
        // Non-zero first element unless a stitch call replaces it. A first element of 0 is taken
        // as success below.
        int[] colorsRange = new int[]{-1, 0, 0};
        isStitching = true;
        switch (layoutMode) {
            case 0:
                if (fileCount == 3) {
                    // Layouts 0, 1, 3 and 4 use 1 with high quality and 0.5 otherwise.
                    quality = highQuality ? 1f : 0.5f;
                    String[] files = new String[fileCount];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = localFiles.get(i);
                    }
                    colorsRange = ImagesStitch.stitchImages(files, outputPath, 1, 2,
                            0.25f, 0.03f, 50, quality, 90);
                }
                break;
            case 1:
                if (fileCount == 6) {
                    quality = highQuality ? 1f : 0.5f;
                    String[] files = new String[fileCount];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = localFiles.get(i);
                    }
                    colorsRange = ImagesStitch.stitchImages(files, outputPath, 0, 0,
                            0.16f, 0.16f, 50, quality, 0);
                }
                break;
            case 2:
                if (fileCount == 22) {
                    // This layout uses lower factors: 0.5 with high quality and 0.3 otherwise.
                    quality = highQuality ? 0.5f : 0.3f;
                    String[] files = new String[22];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = localFiles.get(i);
                    }
                    colorsRange = ImagesStitch.stitchImages(files, outputPath, 2, 0,
                            0.15f, 0.15f, 50, quality, 0);
                }
                break;
            case 3:
                if (fileCount == 22) {
                    // stitch pairs of frames first, then combine them with the remaining frames
                    Bitmap bitmap1 = BitmapFactory.decodeFile(localFiles.get(0));

                    Bitmap bitmap2 = BitmapFactory.decodeFile(localFiles.get(1));

                    Bitmap[] bitmaps = new Bitmap[]{bitmap1, bitmap2};
                    // Frame pairs (0,1), (4,5), (6,7), (9,10), (11,12), (15,16), (17,18) and
                    // (20,21) each become one image; the return values are not used, so only the
                    // final combined stitch decides success.
                    String path = AppPaths.cacheDir + "image_1.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);

                    bitmaps[0] = BitmapFactory.decodeFile(localFiles.get(4));
                    bitmaps[1] = BitmapFactory.decodeFile(localFiles.get(5));
                    String path2 = AppPaths.cacheDir + "image_2.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path2, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);

                    bitmaps[0] = BitmapFactory.decodeFile(localFiles.get(6));
                    bitmaps[1] = BitmapFactory.decodeFile(localFiles.get(7));
                    String path3 = AppPaths.cacheDir + "image_3.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path3, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);

                    bitmaps[0] = BitmapFactory.decodeFile(localFiles.get(9));
                    bitmaps[1] = BitmapFactory.decodeFile(localFiles.get(10));
                    String path4 = android.os.Environment.getExternalStorageDirectory() + File.separator + "image_4.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path4, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);

                    bitmaps[0] = BitmapFactory.decodeFile(localFiles.get(11));
                    bitmaps[1] = BitmapFactory.decodeFile(localFiles.get(12));
                    String path5 = AppPaths.cacheDir + "image_5.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path5, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);

                    bitmaps[0] = BitmapFactory.decodeFile(localFiles.get(15));
                    bitmaps[1] = BitmapFactory.decodeFile(localFiles.get(16));
                    String path6 = AppPaths.cacheDir + "image_6.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path6, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);

                    bitmaps[0] = BitmapFactory.decodeFile(localFiles.get(17));
                    bitmaps[1] = BitmapFactory.decodeFile(localFiles.get(18));
                    String path7 = AppPaths.cacheDir + "image_7.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path7, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);

                    bitmaps[0] = BitmapFactory.decodeFile(localFiles.get(20));
                    bitmaps[1] = BitmapFactory.decodeFile(localFiles.get(21));
                    String path8 = AppPaths.cacheDir + "image_8.jpg";
                    ImagesStitch.stitchImagesFromBitmaps(bitmaps, path8, 1, 2,
                            0.1f, 0.05f, 500, 0.5f, 90);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 applies only to the six single frames decoded with these
                    // options, which load at half width and half height; the eight pair images
                    // load at full size.
                    options.inSampleSize = 2;
                    Bitmap pano1 = BitmapFactory.decodeFile(path);
                    Bitmap pano2 = BitmapFactory.decodeFile(path2);
                    Bitmap pano3 = BitmapFactory.decodeFile(path3);
                    Bitmap pano4 = BitmapFactory.decodeFile(path4);
                    Bitmap pano5 = BitmapFactory.decodeFile(path5);
                    Bitmap pano6 = BitmapFactory.decodeFile(path6);
                    Bitmap pano7 = BitmapFactory.decodeFile(path7);
                    Bitmap pano8 = BitmapFactory.decodeFile(path8);
                    // Fourteen inputs: the eight pair images, then frames 2, 8, 13, 19, 3 and 14
                    // in that order.
                    Bitmap[] panoBitmaps = new Bitmap[]{pano1, pano2, pano3, pano4, pano5, pano6, pano7, pano8,
                            BitmapFactory.decodeFile(localFiles.get(2), options), BitmapFactory.decodeFile(localFiles.get(8), options),
                            BitmapFactory.decodeFile(localFiles.get(13), options), BitmapFactory.decodeFile(localFiles.get(19), options),
                            BitmapFactory.decodeFile(localFiles.get(3), options), BitmapFactory.decodeFile(localFiles.get(14), options)};
                    quality = highQuality ? 1f : 0.5f;
                    String panoPath = AppPaths.cacheDir + "pano.jpg";
                    // Success is judged by this combined stitch into pano.jpg; the sky step below
                    // then writes outputPath from it.
                    colorsRange = ImagesStitch.stitchImagesFromBitmaps(panoBitmaps, panoPath, 0, 0,
                            0, 0, 100, quality, 0);
                    // Any skyMode outside 0 to 4 writes nothing to outputPath.
                    switch (skyMode) {
                        case 0:
                            ImagesStitch.toPano360(panoPath, outputPath, true, 0);
                            break;
                        case 1:
                            ImagesStitch.replaceSky(panoPath, outputPath, filesDir + File.separator + "night.jpg");
                            break;
                        case 2:
                            ImagesStitch.replaceSky(panoPath, outputPath, filesDir + File.separator + "yin.jpg");
                            break;
                        case 3:
                            ImagesStitch.replaceSky(panoPath, outputPath, filesDir + File.separator + "cloud.jpg");
                            break;
                        case 4:
                            ImagesStitch.replaceSky(panoPath, outputPath, filesDir + File.separator + "sun.jpg");
                            break;
                    }
                }
                break;
            case 4:
                if (fileCount == 6) {
                    quality = highQuality ? 1f : 0.5f;
                    String[] files = new String[fileCount];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = localFiles.get(i);
                    }
                    // Layout 4 comes from the "2x3" remark and uses a rotation of 270 where layout
                    // 0 uses 90.
                    colorsRange = ImagesStitch.stitchImages(files, outputPath, 2, 0,
                            0.4f, 0.2f, 50, quality, 270);
                }
                break;

        }

        if (colorsRange[0] == 0) {
            // On success the image is copied into the media store, the task keeps its Uri, the
            // temporary file is deleted, and a descriptor of the stored image is opened for
            // display.
            Uri uri = MediaStoreUtils.insertImage(mActivity.getContentResolver(), outputPath);
            panoTask.uri = uri;
            new File(outputPath).delete();
            final FileDescriptor fileDescriptor = MediaStoreUtils.getFileDescriptor(mActivity.getContentResolver(), uri);
            // The UI is updated only while the dialog is still showing; the image is saved to the
            // media store either way.
            if (isShowing())
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLinearLayout.setVisibility(View.GONE);
                        if (layoutMode == 3) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // First a bounds-only pass: for a 6000-pixel-wide image it sets
                            // inSampleSize to 2, giving 3000; a width of 5000 or less decodes at
                            // full size.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                            if (options.outWidth > 5000) {
                                options.inSampleSize = 2;
                            }
                            options.inJustDecodeBounds = false;
                            mGLPanorama.setVisibility(View.VISIBLE);
                            mGLPanorama.setGLBitmap(BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options));
                        } else {
                            // Layouts other than 3 are shown in the large image view, read from
                            // the same descriptor.
                            mLargeImageView.setImage(new FileDescriptorSource(fileDescriptor));
                            mLargeImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            // Set on every success, whether or not the dialog is still showing.
            panoTask.useRemoteUrl = true;
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the progress layout stays visible and only its text changes.
                    mTextView.setText(getContext().getString(R.string.pano_error));
                }
            });
        }
        isStitching = false;
    }

    /**
     * Builds the stitched file path by swapping the "00.JPG" suffix for a per-layout code: for
     * example, remark "1x3" turns "P_00.JPG" into cacheDir/P_01.JPG. An unlisted remark leaves the
     * type as ".JPG", which gives cacheDir/P_.JPG.
     */
    public static String getOutputPath(MediaItem item) {
        String type = ".JPG";
        switch (item.remark) {
            case "1x3":
                type = "01" + type;
                break;
            case "3x2":
                type = "02" + type;
                break;
            case "CIR":
                type = "03" + type;
                break;
            case "360":
                type = "04" + type;
                break;
            case "2x3":
                type = "05" + type;
                break;
        }
        return AppPaths.cacheDir + File.separator + item.localPath.replace("00" + "." + "JPG", type);
    }
}
