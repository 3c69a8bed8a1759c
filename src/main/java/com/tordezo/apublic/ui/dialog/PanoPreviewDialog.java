/*
 * Opens an image from a content Uri as a file descriptor and shows it in one of two views from the
 * same layout. A flat image goes to LargeImageView through a FileDescriptorSource; a 360 image is
 * first decoded to a Bitmap and handed to GLPanorama. Each showPano call makes exactly one of the
 * two views visible, so the same dialog can be reused for either kind.
 */
package com.tordezo.apublic.ui.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;

import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.view.largeimage.LargeImageView;
import com.tordezo.apublic.ui.view.largeimage.source.FileDescriptorSource;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.branerex.pano.GLPanorama;

import java.io.FileDescriptor;

/**
 * Full-screen view of a stitched panorama saved on the phone: a zoomable image, or a sphere for
 * a 360 panorama.
 */
public class PanoPreviewDialog extends BaseDialog {
    private LargeImageView mLargeImageView;
    private GLPanorama mGLPanorama;

    public PanoPreviewDialog(Context context) {
        super(context);
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_pano_preview, null);
        // The ll_stitching part of the shared layout stays hidden in this dialog.
        view.findViewById(R.id.ll_stitching).setVisibility(View.GONE);
        mLargeImageView = view.findViewById(R.id.large_image);
        mGLPanorama = view.findViewById(R.id.gl_panorama);
        view.findViewById(R.id.siv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected Size getSize() {
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT for both width and height.
        return new Size(-1, -1);
    }

    @Override
    protected boolean useImmersiveMode() {
        return ownerHidesNavigation();
    }

    public void showPano(Uri imageUri, boolean is360) {
        // The first show creates the view.
        show();
        FileDescriptor fileDescriptor = MediaStoreUtils.getFileDescriptor(mContext.getContentResolver(), imageUri);
        if (is360) {
            // The sphere needs a decoded bitmap; very wide images are decoded at half size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the image size without allocating pixels, so the sample
            // size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            // Example: an image 8000 pixels wide is decoded 4000 wide with a quarter of the
            // pixels; one exactly 5000 wide is decoded at full size.
            if (options.outWidth > 5000) {
                options.inSampleSize = 2;
            }
            options.inJustDecodeBounds = false;
            mLargeImageView.setVisibility(View.GONE);
            mGLPanorama.setVisibility(View.VISIBLE);
            mGLPanorama.setGLBitmap(BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options));
        } else {
            mGLPanorama.setVisibility(View.GONE);
            // The flat image is not decoded here; LargeImageView reads from the descriptor through
            // the source it is given.
            mLargeImageView.setImage(new FileDescriptorSource(fileDescriptor));
            mLargeImageView.setVisibility(View.VISIBLE);
        }
    }
}
