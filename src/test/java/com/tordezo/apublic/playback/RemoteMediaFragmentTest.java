package com.tordezo.apublic.playback;

import static com.tordezo.apublic.MediaTestSupport.cells;
import static com.tordezo.idol2.DeviceTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;
import com.tordezo.apublic.ui.activity.MediaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.LocalDateTime;
import java.util.List;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class RemoteMediaFragmentTest {
    private DeviceStandIn device;
    private ActivityController<MediaActivity> screen;

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.phone(1000);
        device = MediaTestSupport.startDevice();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        MediaTestSupport.stopDevice(device);
    }

    private View open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class).putExtra("isLocal", false);
        screen = Robolectric.buildActivity(MediaActivity.class, intent).setup();
        View root = screen.get().findViewById(R.id.media_fragment);
        settle(() -> cells(root).size() > 0, 20000);
        return root;
    }

    @Test
    public void pagesOfTheCardWithFiltersAndCopiesOnThePhoneMarked() throws Exception {
        MediaTestSupport.addToAlbum(device.media.file("DCIM/100MED/20240503094900_00.JPG"));
        View root = open();
        List<View> cells = cells(root);
        System.out.println("PROBE cells " + cells.size());
        for (View c : cells) {
            System.out.println("PROBE cell desc " + c.findViewById(R.id.v2_hg_childitem_desc_img).getVisibility() + " dl " + c.findViewById(R.id.v2_hg_childitem_download).isSelected());
        }
        TextView footer = findFooter(root);
        System.out.println("PROBE footer " + footer.getText());
        footer.performClick();
        settle(() -> cells(root).size() > 12, 10000);
        System.out.println("PROBE cells " + cells(root).size() + " footer " + footer.getText());
        device.media.addPhoto(LocalDateTime.of(2024, 5, 3, 12, 30, 0));
        View list = root.findViewById(R.id.rotate_header_list_view_frame);
        MediaTestSupport.swipe(list, 100, 50, 600);
        System.out.println("PROBE 777s " + device.session.received(777));
        settle(() -> cells(root).size() > 19, 10000);
        System.out.println("PROBE cells " + cells(root).size());
        root.findViewById(R.id.rb_video).performClick();
        settle(() -> cells(root).size() == 3, 10000);
        root.findViewById(R.id.rb_pano).performClick();
        settle(() -> cells(root).size() == 5, 10000);
    }

    private static TextView findFooter(View root) {
        android.widget.ListView list = root.findViewById(R.id.playbackmain_elv);
        return (TextView) list.getChildAt(list.getChildCount() - 1);
    }
}
