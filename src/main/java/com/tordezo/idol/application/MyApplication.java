/*
 * Sets up process-wide services when the app starts and decides which runtime permissions the app
 * asks for. onCreate runs init first. It then widens the static permissions array with the two
 * external-storage permissions, but only when MediaStoreUtils reports legacy storage; otherwise
 * only the two location permissions remain. init wires local utilities, the media SDKs and the
 * AVOSCloud backend, and registers the model subclasses that the feeds cast query results to.
 */
package com.tordezo.idol.application;

import android.Manifest;
import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.PushService;
import com.tordezo.apublic.ui.view.LoadViewFactory;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.apublic.utils.CrashHandler;
import com.tordezo.apublic.utils.LocaleUtils;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.apublic.utils.NetConfig;
import com.tordezo.apublic.utils.SharedPrefs;
import com.tordezo.idol.constant.Comment;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.constant.UserData;
import com.tordezo.idol.constant.VersionControl;
import com.lansosdk.videoeditor.LanSoEditor;
import com.branerex.pano.ImagesStitch;
import com.shizhefei.mvc.MVCHelper;

public class MyApplication extends Application {
    /**
     * onCreate may reassign this array rather than change its contents, so a reference taken
     * before onCreate keeps the location-only set.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        init();
        if(MediaStoreUtils.isLegacyStorage()){
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    private void init() {
        AppPaths.init(this);
        SharedPrefs.init(this);
        MVCHelper.setLoadViewFractory(new LoadViewFactory());
        CrashHandler.getInstance().init(this);
        // Network config is enabled only when the locale check on this context returns true, and
        // it is fixed for the process at startup.
        NetConfig.enabled = LocaleUtils.isChinese(this);

        ImagesStitch.init(this);
        LanSoEditor.initSDK(getApplicationContext());
        // Registration lets AVQuery.getQuery(Post.class) in the feeds return Post instances, so
        // their (Post) casts hold.
        AVObject.registerSubclass(Post.class);
        AVObject.registerSubclass(Comment.class);
        AVObject.registerSubclass(VersionControl.class);
        AVObject.registerSubclass(UserData.class);
        // 20000 ms gives backend calls a 20-second timeout.
        AVOSCloud.setNetworkTimeout(20000);
        AVOSCloud.initialize(this,
                "YOUR_APP_ID",
                "YOUR_APP_KEY");
        PushService.setDefaultChannelId(this, "MY_ID");
    }

}
