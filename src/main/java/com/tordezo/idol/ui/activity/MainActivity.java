/*
 * Hosts the main screen, a pager of four fragments switched by a radio group, and runs start-up
 * work from onCreate. That work may fetch the newest VersionControl record and compare each remote
 * version with the one saved in SharedPrefs. Aircraft and gimbal binaries download silently in
 * parallel, while the camera binary and then the assets archive download in sequence behind
 * progress dialogs. A stored version is written only after its file is saved, so a failed or short
 * download is tried again on a later launch. It also prompts when location is off, needs a double
 * back press to exit, and reopens sign-in on result code 20.
 */
package com.tordezo.idol.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetDataStreamCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.PushService;
import com.tordezo.apublic.ui.activity.BaseActivity;
import com.tordezo.apublic.ui.dialog.NormalResultTipDialog;
import com.tordezo.apublic.ui.dialog.NormalSelectTipDialog;
import com.tordezo.apublic.ui.dialog.StitchingDialog;
import com.tordezo.apublic.ui.view.UnscrollViewPager;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.NetworkUtils;
import com.tordezo.apublic.utils.OnClickCallback;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.VersionControl;
import com.tordezo.idol.ui.dialog.DownloadFirmDialog;
import com.tordezo.idol.ui.fragment.home.CommunityFragment;
import com.tordezo.idol.ui.fragment.home.DeviceFragment;
import com.tordezo.idol.ui.fragment.home.FileEditFragment;
import com.tordezo.idol.ui.fragment.home.MeFragment;
import com.lansosdk.videoeditor.LanSongFileUtil;

import permission.runtime.support.api.PermissionDenied;
import permission.runtime.support.api.PermissionGranted;
import permission.runtime.support.api.Permissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    @BindView(R.id.view_pager)
    UnscrollViewPager mViewPager;
    @BindView(R.id.radio_group)
    RadioGroup mRadioGroup;
    /**
     * Tab pages in pager order; each entry's index is the position a radio button selects in
     * initFragment, so adding or reordering pages means updating that switch too.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept apart from the list so onActivityResult can ask it to reload the user.
     */
    private MeFragment mMeFragment;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mBackTime;

    @Override
    protected boolean requestHideNavigation() {
        return false;
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initFragment dereferences mViewPager and mRadioGroup, so both must already be bound when
        // it runs.
        initFragment();
        MediaStoreUtils.ensureAppDirs();
        // Points LanSongFileUtil's temporary directory at the app cache directory.
        LanSongFileUtil.TMP_DIR = AppPaths.cacheDir;
        // The firmware and assets check is skipped entirely when NetworkUtils.isDivaNetwork
        // reports true.
        if (!NetworkUtils.isDivaNetwork(this))
            initVersion();
        // Registers this device installation with the cloud backend in the background and makes
        // PushActivity the default activity for push notifications.
        AVInstallation.getCurrentInstallation().saveInBackground();
        PushService.setDefaultPushCallback(this, PushActivity.class);
        if (!NetworkUtils.isLocationEnabled(this)) {
            final NormalResultTipDialog dialog = new NormalResultTipDialog(this);
            // The callback is a dismiss listener, so the location settings screen opens however
            // the tip is closed; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
            dialog.showMessageWithListener(getString(R.string.need_location), new
                    DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Fetches the newest VersionControl row (createdAt descending, limit 1) with its four file
     * pointers included, so their sizes and streams need no further queries, then decides per
     * component what to download. A query error is ignored: nothing downloads and nothing is shown
     * on that launch. The one result dialog created here is shared by the aircraft and gimbal
     * failure paths.
     */
    private void initVersion() {
        final NormalResultTipDialog dialog = new NormalResultTipDialog(this);
        AVQuery<VersionControl> query = AVQuery.getQuery(VersionControl.class);
        query.include("aircraft_bin");
        query.include("camera_bin");
        query.include("gimbal_bin");
        query.include("assets_file");
        query.orderByDescending("createdAt");
        query.limit(1);
        query.getFirstInBackground(new GetCallback<VersionControl>() {
            @Override
            public void done(VersionControl versionControl, AVException e) {
                if (e == null) {
                    //飞控固件
                    if (Integer.parseInt(StringUtils.toVersionDigits(SharedPrefs.getString("aircraft_version", "0")))
                            < Integer.parseInt(StringUtils.toVersionDigits(versionControl.getAircraftVersion()))) {
                        // Reached when the saved aircraft version is lower than the remote one;
                        // both strings pass through StringUtils.toVersionDigits and
                        // Integer.parseInt, and an unset preference falls back to "0".
                        final AVFile aircraftBinFile = versionControl.getAircraftBin();
                        aircraftBinFile.getDataStreamInBackground(new GetDataStreamCallback() {
                            @Override
                            public void done(InputStream inputStream, AVException e) {
                                if (e == null) {
                                    try {
                                        // The stream counts as complete only when its available
                                        // byte count equals the size the server reports; on a
                                        // match the file is saved under its bare name and only
                                        // then is the new version stored, and on a mismatch the
                                        // stream is closed and the shared dialog reports failure
                                        // without storing anything.
                                        if (inputStream.available() == aircraftBinFile.getSize()) {
                                            //更新
                                            FileUtils.saveStreamToFile(MainActivity.this,
                                                    inputStream, localFileName(aircraftBinFile));
                                            SharedPrefs.putString("aircraft_version", versionControl.getAircraftVersion());
                                            Log.d("jdoe", "更新本地飞控固件:");
                                        } else {
                                            inputStream.close();
                                            dialog.showMessage(getString(R.string.download_fail));
                                        }
                                    } catch (IOException e1) {
                                        // An IOException while saving leaves the stored version
                                        // unchanged, so the next launch compares and downloads
                                        // again.
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    //云台固件
                    if (Integer.parseInt(StringUtils.toVersionDigits(SharedPrefs.getString("gimbal_verison", "0")))
                            < Integer.parseInt(StringUtils.toVersionDigits(versionControl.getGimbalVersion()))) {
                        // Same flow as the aircraft binary, tracked under the "gimbal_verison"
                        // key; the two downloads run concurrently and each can show the shared
                        // failure dialog.
                        final AVFile gimbalBinFile = versionControl.getGimbalBin();
                        gimbalBinFile.getDataStreamInBackground(new GetDataStreamCallback() {
                            @Override
                            public void done(InputStream inputStream, AVException e) {
                                if (e == null) {
                                    try {
                                        if (inputStream.available() == gimbalBinFile.getSize()) {
                                            FileUtils.saveStreamToFile(MainActivity.this,
                                                    inputStream, localFileName(gimbalBinFile));
                                            SharedPrefs.putString("gimbal_verison", versionControl.getGimbalVersion());
                                            Log.d("jdoe", "更新本地云台固件:");
                                        } else {
                                            inputStream.close();
                                            dialog.showMessage(getString(R.string.download_fail));
                                        }
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    //相机固件
                    if (Integer.parseInt(StringUtils.toVersionDigits(SharedPrefs.getString("camera_verison", "0"))) <
                            Integer.parseInt(StringUtils.toVersionDigits(versionControl.getCameraVersion()))) {
                        // Off Wi-Fi the camera update first asks for confirmation, showing the
                        // size in whole megabytes: 12,000,000 bytes gives 12000000 / 1024 = 11718,
                        // then 11718 / 1024 = 11, so "11" is shown.
                        if (!NetworkUtils.isWifi(MainActivity.this)) {
                            NormalSelectTipDialog dialog1 = new NormalSelectTipDialog(MainActivity.this);
                            dialog1.showMessageWithCallback(String.format(getResources().getString(R.string.update_4g),
                                    (versionControl.getCameraBin().getSize() / 1024 / 1024)),
                                    new OnClickCallback() {
                                        @Override
                                        public void onClick() {
                                            // On this path downloadAssetsFile is reached only
                                            // through downloadCameraBin, so the assets check waits
                                            // for the camera download to finish.
                                            downloadCameraBin(versionControl);
                                        }
                                    });
                        } else {
                            downloadCameraBin(versionControl);
                        }
                    } else {
                        // No camera update is needed, so the assets check runs directly.
                        downloadAssetsFile(versionControl);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StitchingDialog.isStitching still being set when this screen resumes is treated as an
        // interrupted panorama stitch; the "pano_qual" preference only picks which of two failure
        // texts to show.
        if (StitchingDialog.isStitching) {
            if (SharedPrefs.getBoolean("pano_qual", false)) {
                NormalResultTipDialog dialog = new NormalResultTipDialog(this);
                dialog.showMessage(getString(R.string.pano_failed_1));
            } else {
                NormalResultTipDialog dialog = new NormalResultTipDialog(this);
                dialog.showMessage(getString(R.string.pano_failed_2));
            }
        }
    }

    /**
     * Downloads and unpacks the assets archive only when the integer saved under "assets_verison"
     * (default 0) is below the remote version. A progress dialog shows the size in whole megabytes
     * and is updated with the percentage the progress callback reports.
     */
    private void downloadAssetsFile(final VersionControl versionControl) {
        if (SharedPrefs.getInt("assets_verison", 0) < versionControl.getAssetsVersion()) {
            final AVFile assetsFile = versionControl.getAssetsFile();
            final DownloadFirmDialog downloadDialog = new DownloadFirmDialog(this);
            downloadDialog.showDownloadProgress((assetsFile.getSize() / 1024 / 1024),
                    getString(R.string.assets_tip));
            assetsFile.getDataStreamInBackground(new GetDataStreamCallback() {
                @Override
                public void done(InputStream inputStream, AVException e) {
                    // Dismissing first closes the dialog on success, on a short stream and on an
                    // SDK error alike; an SDK error is otherwise ignored and no version is stored.
                    downloadDialog.dismiss();
                    if (e == null) {
                        try {
                            if (inputStream.available() == assetsFile.getSize()) {
                                String filename = localFileName(assetsFile);
                                FileUtils.saveStreamToFile(MainActivity.this, inputStream, filename);
                                // unzipFile reads getFilesDir()/filename, so this relies on
                                // saveStreamToFile having written the archive there; the version
                                // is recorded only after both steps return without an IOException.
                                FileUtils.unzipFile(MainActivity.this, getFilesDir() + File.separator + filename);
                                SharedPrefs.putInt("assets_verison", versionControl.getAssetsVersion());
                            } else {
                                inputStream.close();
                                // Clears all of the SDK's cached files, not just this one, before
                                // showing the failure.
                                AVFile.clearAllCachedFiles();
                                NormalResultTipDialog dialog = new NormalResultTipDialog(MainActivity.this);
                                dialog.showMessage(getString(R.string.download_fail));
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }, new ProgressCallback() {
                @Override
                public void done(Integer integer) {
                    downloadDialog.setProgress(integer);
                }
            });
        }
    }

    /**
     * Reduces the original name to its last path segment, treating backslashes like slashes:
     * "fw\cam\v3.bin" becomes "fw/cam/v3.bin" and then "v3.bin". Returns null when the file has no
     * original name.
     */
    private static String localFileName(AVFile avFile) {
        String name = avFile.getOriginalName();
        if (name == null) {
            return null;
        }
        return new File(name.replace('\\', '/')).getName();
    }

    /**
     * Downloads the camera binary behind a progress dialog and records its version under
     * "camera_verison" only after saving it in full. Whatever the outcome, an SDK error included,
     * it then calls downloadAssetsFile, so the assets check always follows a camera attempt.
     */
    private void downloadCameraBin(final VersionControl versionControl) {
        final AVFile cameraBinFile = versionControl.getCameraBin();
        final DownloadFirmDialog downloadDialog = new DownloadFirmDialog(this);
        downloadDialog.showDownloadProgress((cameraBinFile.getSize() / 1024 / 1024),
                getString(R.string.update_tip));
        cameraBinFile.getDataStreamInBackground(new GetDataStreamCallback() {
            @Override
            public void done(InputStream inputStream, AVException e) {
                downloadDialog.dismiss();
                if (e == null) {
                    try {
                        if (inputStream.available() == cameraBinFile.getSize()) {
                            //更新
                            FileUtils.saveStreamToFile(MainActivity.this,
                                    inputStream, localFileName(cameraBinFile));
                            SharedPrefs.putString("camera_verison", versionControl.getCameraVersion());
                            Log.d("jdoe", "更新本地相机固件:");
                        } else {
                            inputStream.close();
                            AVFile.clearAllCachedFiles();
                            NormalResultTipDialog dialog = new NormalResultTipDialog(MainActivity.this);
                            dialog.showMessage(getString(R.string.download_fail));
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                downloadAssetsFile(versionControl);
            }
        }, new ProgressCallback() {
            @Override
            public void done(Integer integer) {
                downloadDialog.setProgress(integer);
            }
        });
    }

    /**
     * Builds the four pages once and wires the radio group to them; the adapter hands back the
     * same instances held in fragments for each position.
     */
    private void initFragment() {
        fragments.add(new DeviceFragment());
        fragments.add(new FileEditFragment());
        fragments.add(new CommunityFragment());
        mMeFragment = new MeFragment();
        fragments.add(mMeFragment);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button id maps to a fixed index into fragments, so ids and list order must
                // stay in step; an unmatched id leaves the page unchanged.
                switch (checkedId) {
                    case R.id.rb_air:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_edit:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_community:
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.rb_me:
                        mViewPager.setCurrentItem(3);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled: result 100 refreshes the user shown by MeFragment, and
        // result 20 closes this activity and opens SignInActivity.
        if (requestCode == 100) {
            if (resultCode == 100) {
                mMeFragment.reloadUser();
            }
            if (resultCode == 20) {//登出
                finish();
                startActivityForResult(new Intent(this, SignInActivity.class), 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exits only when a second press comes within 2000 ms of the one that showed the hint:
        // hint at 10,000 ms and a press at 11,500 ms (1,500 apart) exits, while a press at 12,500
        // ms shows the hint again and restarts the window.
        if (System.currentTimeMillis() - mBackTime < 2000) {
            super.onBackPressed();
        } else {
            showToast(getString(R.string.leancloud_double_click));
            mBackTime = System.currentTimeMillis();
        }
    }

    @PermissionGranted(requestCode = 100)
    public void doSomething() {
    }

    /**
     * Called through the Permissions library when the request with code 100 is denied; the
     * dialog's only button opens this app's system details page, where the permission can be
     * granted.
     */
    @PermissionDenied(requestCode = 100)
    public void doFailSomething() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.permission_tip))
                .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards every permission result to the Permissions library, which dispatches to the
        // methods annotated with the matching request code.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
