/*
 * Edits the signed-in user's profile: name, description, location, sex and head image, saved to
 * the current AVUser record. onCreate fills the fields from AVUser.getCurrentUser and loads the
 * stored image in the background. A new image comes back through onActivityResult, where the
 * result of request 0 or 1 is sent to a system crop activity that writes into the file named by
 * path. The save button uploads that file as the new image and deletes the old one only after the
 * save succeeds.
 */
package com.tordezo.idol.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetDataCallback;
import com.avos.avoscloud.SaveCallback;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.view.IdolProgressView;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.ImageLoader;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.ColumnNames;
import com.tordezo.idol.ui.dialog.EditHeadDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class ProfileEditActivity extends BaseActivity {

    /**
     * Created once in onCreate; its mUri is read in onActivityResult for request code 0.
     */
    private EditHeadDialog headDialog;
    /**
     * Path of the cropped image file, set by cropImage before the crop starts and read when the
     * crop returns and on save; null until a crop has been started.
     */
    private String path;

    @BindView(R.id.et_name)
    EditText mEtName;
    @BindView(R.id.et_description)
    EditText mEtDescription;
    @BindView(R.id.et_location)
    EditText mEtLocation;
    @BindView(R.id.et_phone)
    EditText mEtPhone;
    @BindView(R.id.nice_spinner)
    NiceSpinner mNiceSpinner;
    @BindView(R.id.civ_head)
    ImageView mCivHead;
    @BindView(R.id.progress_bar)
    IdolProgressView mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AVUser user = AVUser.getCurrentUser();
        mEtName.setText(user.getUsername());
        mEtDescription.setText(user.getString(ColumnNames.description));
        mEtLocation.setText(user.getString(ColumnNames.location));
        mEtPhone.setText(user.getMobilePhoneNumber());

        List<String> dataset = new LinkedList<>(Arrays.asList(getString(R.string.male), getString(R.string.female)));
        mNiceSpinner.attachDataSource(dataset);
        // The dataset order puts R.string.male at index 0, so a stored true selects it and false
        // selects index 1.
        if (user.getBoolean(ColumnNames.sex)){
            mNiceSpinner.setSelectedIndex(0);
        }else {
            mNiceSpinner.setSelectedIndex(1);
        }

        AVFile file = user.getAVFile(ColumnNames.image);
        if (file != null){
            // The download runs off the UI thread; on error a toast is shown and the image view is
            // left as it was, and a null payload also leaves it unchanged.
            file.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, AVException e) {
                    if (e!= null){
                        showToast(e.getMessage());
                        return;
                    }
                    if (data != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        ImageLoader.loadBitmap(ProfileEditActivity.this, bitmap, mCivHead);
                    }
                }
            });
        }else {
            // With no stored image the icon drawable is shown instead.
            ImageLoader.loadResourceImage(this, R.drawable.icon, mCivHead);
        }


        headDialog = new EditHeadDialog();
    }

    @OnClick({R.id.civ_head, R.id.siv_exit, R.id.siv_right, R.id.tv_edit_head})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.siv_exit) {
            finish();
        } else if (id == R.id.tv_edit_head || id == R.id.civ_head) {
            headDialog.show(getSupportFragmentManager(), "tag");
        } else if (id == R.id.siv_right){
            AVUser user = AVUser.getCurrentUser();
            // Each text value is trimmed before it is put, so surrounding spaces are never saved.
            user.setUsername(mEtName.getText().toString().trim());
            user.put(ColumnNames.description, mEtDescription.getText().toString().trim());
            user.put(ColumnNames.location, mEtLocation.getText().toString().trim());
            // Reverses the mapping used in onCreate: index 0 stores true.
            if (mNiceSpinner.getSelectedIndex() == 0){
                user.put(ColumnNames.sex, true);
            }else {
                user.put(ColumnNames.sex, false);
            }

            // The old image is remembered only if the new file was attached; if path is null or
            // the file is gone, the user keeps the existing image and nothing is deleted.
            AVFile oldImage = null;
            if (path != null) {
                File f = new File(path);
                if (f.exists()) {
                    try {
                        AVFile avFile = user.getAVFile(ColumnNames.image);
                        // withAbsoluteLocalPath can throw FileNotFoundException, which skips both
                        // the put and the oldImage assignment, so the save goes ahead without an
                        // image change.
                        user.put(ColumnNames.image, AVFile.withAbsoluteLocalPath("head", path));
                        oldImage = avFile;

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Copied into a final local so the callback can read it.
            final AVFile replacedImage = oldImage;
            // The save runs in the background; the progress bar is shown right after this call and
            // hidden in the callback on success or failure.
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e!=null){
                        showToast(e.getMessage());
                    }else {
                        // The previous image is deleted only after the record is saved, so a
                        // failed save never leaves the user pointing at a deleted file.
                        if (replacedImage != null){
                            replacedImage.deleteInBackground();
                        }
                        // The caller gets result code 100 on success only.
                        setResult(100);
                        finish();
                    }
                    mProgressBar.setVisibility(View.GONE);
                }
            });
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Request 0: the image is at headDialog.mUri and is cropped only when the result
                // is OK.
                if (resultCode == RESULT_OK && headDialog.mUri != null) {
                    cropImage(headDialog.mUri);
                }

                break;

            case 1:
                // Request 1: the chosen image's uri comes in data, and any exception while
                // starting the crop is shown as a load-failure toast.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            cropImage(uri);
                        } catch (Exception e) {
                            showToast(getString(R.string.load_fail_1));
                        }
                    }
                }
                break;

            case 2:

                // Request 2 is the crop started by cropImage; on success the file at path is
                // decoded and shown right away, while the upload waits for the save button.
                if (resultCode == RESULT_OK) {
                    if (path == null || path.length() == 0) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    mCivHead.setImageBitmap(bitmap);
                }
                break;
        }
    }

    /**
     * Names the output file from the current time in yyyyMMddhhmmss form plus ".JPEG", under
     * AppPaths.cacheDir.
     */
    private void cropImage(Uri uri) {
        String format = "yyyyMMddhhmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        String name = sdf.format(date);
        // path is set here, before the crop starts, so the request 2 branch and the save button
        // find the file there.
        path = AppPaths.cacheDir + File.separator + name + ".JPEG";
        // A file:// output fails on API 24 and later, so the crop app gets a FileProvider uri it may write.
        Uri outputUri = FileProvider.getUriForFile(this, "com.tordezo.idol", new File(path));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The read grant lets the crop activity open the source image, and the write grant lets it
        // write into outputUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");// 可裁剪
        // Asks for a square crop scaled to 480 by 480 pixels.
        intent.putExtra("aspectX", 1);// x方向上的比例
        intent.putExtra("aspectY", 1);// y方向上的比例
        intent.putExtra("outputX", 480);// 输出区域的分辨率
        intent.putExtra("outputY", 480);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);// MediaStore.EXTRA_OUTPUT是数据输出
        // Putting outputUri in the ClipData as well makes the grant flags above apply to it, not
        // only to the data uri.
        intent.setClipData(ClipData.newRawUri(null, outputUri));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);// 脸部识别
        intent.putExtra("return-data", false);// 不以Bitmap的形式返回
        intent.putExtra("fileurl", path);
        // Request code 2 routes the result to the crop branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_profile_edit;
    }

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }
}
