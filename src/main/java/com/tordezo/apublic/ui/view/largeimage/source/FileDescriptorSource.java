package com.tordezo.apublic.ui.view.largeimage.source;

import android.graphics.BitmapRegionDecoder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Image for LargeImageView read from an open file descriptor (e.g. a MediaStore entry).
 */
public class FileDescriptorSource {
    private final FileDescriptor fileDescriptor;

    public FileDescriptorSource(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    /**
     * A decoder for parts of the image; fails when there is no descriptor or no readable image.
     */
    @SuppressWarnings("deprecation")
    public BitmapRegionDecoder createRegionDecoder() throws IOException {
        if (fileDescriptor == null) {
            throw new IOException("no file descriptor");
        }
        return BitmapRegionDecoder.newInstance(fileDescriptor, false);
    }
}
