/*
 * Bottom-anchored dialog that lets the user pick a profile image from the gallery or take a new
 * one with the camera. Both choices start an activity for result on the hosting activity, with
 * request code 1 for the gallery and 0 for the camera, so the activity's result handler gets the
 * outcome rather than this fragment. For the camera, the target file's URI is kept in mUri. Every
 * button click dismisses the dialog afterwards.
 */
package com.tordezo.idol.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.idol.R;

import java.io.File;

public class EditHeadDialog extends DialogFragment {
    /**
     * Set by takePhoto to the location the camera app writes the photo to; it stays null until a
     * photo file has been chosen.
     */
    public Uri mUri;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_edit_head, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog and its window exist by then. The window is stretched
        // to the full real screen width, pinned to the bottom and given a transparent background
        // so that the layout's own shape shows.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        params.width = dm.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings made in onCreateView.
        unbinder.unbind();
    }

    @OnClick({R.id.tv_take_photo_gallery, R.id.tv_take_photo_camera, R.id.tv_take_photo_cancel})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_photo_camera:
                takePhoto();
                break;
            case R.id.tv_take_photo_gallery:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The chooser is only launched when some app can handle the pick intent; otherwise
                // the click just dismisses.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
                }
                break;
            default:
                break;
        }
        // Reached for all three buttons, including cancel.
        dismiss();

    }


    public void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //启动照相机
            File file = null;
            // Without mounted external storage no file is chosen and the camera is not started.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The file name is the current time in milliseconds, for example 1234567.JPEG, so
                // each shot gets a new name.
                long currentTime = System.currentTimeMillis();
                // SD卡已装入
                file = new File(AppPaths.photoDir, currentTime + ".JPEG");// 随便起个名字保存图片
            }
            if (file != null) {
                mUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mUri = FileProvider.getUriForFile(getActivity(), "com.tordezo.idol", file);
                } else {
                    mUri = Uri.fromFile(file);
                }
                //确定图片的URI返回数据
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri); //保存图片的URI地址
                getActivity().startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            // Any failure is only printed, and the camera is then not started.
            e.printStackTrace();
        }
    }

}
