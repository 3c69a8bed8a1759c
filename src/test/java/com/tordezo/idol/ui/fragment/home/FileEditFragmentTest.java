package com.tordezo.idol.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.tordezo.idol.R;
import com.tordezo.idol.adapter.VideoAdapter;
import com.tordezo.idol.ui.LocalVideos;
import com.tordezo.idol.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileEditFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        LocalVideos.install();
    }

    @Test
    public void explore() throws Exception {
        File a = LocalVideos.make(tmp.getRoot(), "a.mp4", "160x120", 10, 2);
        System.out.println("path " + LocalVideos.path(LocalVideos.addToAlbum(a, "DCIM/ACMECAM/Camera")) + " ext " + android.os.Environment.getExternalStorageDirectory());
        File c = LocalVideos.make(tmp.getRoot(), "c.mp4", "1920x1080", 5, 1);
        LocalVideos.addToAlbum(c, "DCIM/ACMECAM/Camera");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("camera " + com.tordezo.apublic.utils.MediaStoreUtils.cameraPath + " q=" + com.tordezo.apublic.utils.MediaStoreUtils.queryVideos(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), com.tordezo.apublic.utils.MediaStoreUtils.cameraPath).size());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalVideos.settle();
        main.findViewById(R.id.rb_edit).performClick();
        LocalVideos.settle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) System.out.println("frag " + f + " vis " + f.getUserVisibleHint() + " view " + f.getView());
        GridView grid = main.findViewById(R.id.grid_view);
        System.out.println("grid count " + grid.getAdapter().getCount() + " children " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            System.out.println(((android.widget.TextView) v.findViewById(R.id.tv_video_info)).getText() + " / " + ((android.widget.TextView) v.findViewById(R.id.tv_video_time)).getText());
        }
        LocalVideos.tap(grid.getChildAt(1).findViewById(R.id.cb_bg));
        System.out.println("selected " + VideoAdapter.selectedItems.size());
        System.out.println("next vis " + main.findViewById(R.id.tv_next).getVisibility());
    }
}
