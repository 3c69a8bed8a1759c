package com.tordezo.apublic.ui.activity;

import static com.tordezo.apublic.MediaTestSupport.cells;
import static com.tordezo.apublic.MediaTestSupport.settle;

import android.view.View;
import android.widget.ExpandableListView;

import com.tordezo.apublic.MediaTestSupport;
import com.tordezo.apublic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MediaProbeTest {
    @Test
    public void probe() throws Exception {
        MediaTestSupport.phone(1000);
        device.MediaFiles card = new device.MediaFiles();
        for (String path : new String[]{"DCIM/100MED/20240502120000_00.MP4", "DCIM/100MED/20240503094200_00.JPG",
                "DCIM/100MED/20240503120000_00.MP4", "DCIM/100MED/20240503094900_00.JPG"}) {
            MediaTestSupport.addToAlbum(card.file(path));
        }
        ActivityController<MediaActivity> c = MediaTestSupport.openGallery(true);
        View root = c.get().findViewById(R.id.media_fragment);
        settle(() -> cells(root).size() == 4);
        for (int k = 0; k < 3; k++) {
            for (View cell : cells(root)) {
                int[] at = new int[2];
                cell.getLocationOnScreen(at);
                System.out.println("PROBE k" + k + " cell " + at[0] + "," + at[1] + " " + cell.getWidth() + "x" + cell.getHeight() + " top " + cell.getTop() + " parentTop " + ((View) cell.getParent()).getTop() + " lr " + cell.isLayoutRequested());
            }
            MediaTestSupport.run(200);
        }
        c.pause().stop().destroy();
        card.close();
    }
}
