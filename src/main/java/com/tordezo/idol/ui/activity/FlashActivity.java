/*
 * Shows the splash layout, then after two seconds leaves it for the sign-in screen when there is
 * no current AVUser, or for the main screen when there is one. For a signed-in user it also counts
 * the launch locally and syncs that count to the user's UserData record. Meanwhile, if the stored
 * firmware version values are below the built-in thresholds, it copies two bundled firmware files
 * out of the assets on a pool thread and records the new versions.
 */
package com.tordezo.idol.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.tordezo.apublic.utils.FileUtils;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.apublic.utils.StringUtils;
import com.tordezo.apublic.utils.ThreadPools;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.UserData;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 闪屏页
 */

public class FlashActivity extends Activity {

    /**
     * Created while the activity is constructed on the main thread, so the delayed navigation runs
     * on the main thread; onDestroy clears it so a splash closed within the two seconds does not
     * navigate.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish() comes first so the splash does not stay in the back stack under
                // whichever screen is started next.
                finish();
                AVUser user = AVUser.getCurrentUser();
                if (user == null) {
                    startActivity(new Intent(FlashActivity.this, SignInActivity.class));
                } else {
                    recordOpenCount(user);
                    startActivity(new Intent(FlashActivity.this, MainActivity.class));
                }
            }
        }, 2000);

        // Both strings must parse as plain integers after normalize, or Integer.parseInt throws
        // NumberFormatException and onCreate stops. The "camera_verison" key must be spelled the
        // same here and where it is written below.
        String aircraftVersion = StringUtils.normalize(SharedPrefs.getString("aircraft_version", "0"));
        String cameraVersion = StringUtils.normalize(SharedPrefs.getString("camera_verison", "0"));
        int aircraftVersionInt = Integer.parseInt(aircraftVersion);
        int cameraVersionInt = Integer.parseInt(cameraVersion);

        // 记录的版本低于内置固件版本时更新固件文件及版本记录
        if (aircraftVersionInt < 127 || cameraVersionInt < 20201118) {
            // The prefs are written only after both copies return, so if the process ends mid-copy
            // the old values stay and the next launch copies again.
            ThreadPools.executor.execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copyAssetToFile(FlashActivity.this, "TordezoIdol2SysFW.bin");
                    FileUtils.copyAssetToFile(FlashActivity.this, "smart_pilot.bin");
                    SharedPrefs.putString("aircraft_version", "V1.2.7");
                    SharedPrefs.putString("camera_verison", "V20201118");

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Bumps a local launch counter, then adds everything not yet synced to this month's field of
     * the user's UserData row. The local counter goes back to 0 only after a save succeeds, so
     * launches made while offline keep piling up. For example, with 2 unsynced launches this one
     * makes 3; if the row holds 5 for the month it becomes 8, and the counter resets.
     */
    private void recordOpenCount(final AVUser avUser) {
        // Key such as "yyyyMM" for the current month. Launches saved up over a month change are
        // all credited to the month of the launch that finally syncs.
        final String month = new SimpleDateFormat("yyyyMM").format(System.currentTimeMillis());
        int openCount = SharedPrefs.getInt("app_open_count", 0);
        openCount += 1;
        SharedPrefs.putInt("app_open_count", openCount);

        AVQuery<UserData> userDataAVQuery = AVQuery.getQuery(UserData.class);
        userDataAVQuery.whereEqualTo("user_id", avUser);
        userDataAVQuery.findInBackground(new FindCallback<UserData>() {
            @Override
            public void done(List<UserData> list, AVException e) {
                if (e == null) {
                    // Read again here rather than captured, so the value is whatever is stored
                    // when the query returns.
                    int openCount = SharedPrefs.getInt("app_open_count", 0);
                    UserData userData;
                    // No row for this user yet: a new one is built with the user pointer, email
                    // and phone, and seeded with the pending count.
                    if (list.size() == 0) {
                        userData = new UserData().setUser(avUser).setEmail(avUser.getEmail()).setPhone(avUser.getMobilePhoneNumber());
                        userData.put(month, openCount);
                    } else {
                        userData = list.get(0);
                        int count = userData.getInt(month);
                        count += openCount;
                        userData.put(month, count);
                    }
                    userData.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                SharedPrefs.putInt("app_open_count", 0);
                            }
                        }
                    });
                }
            }
        });
    }

}
