/*
 * Robolectric tests of the edit tab's video grid in MainActivity. Each test builds clips in a
 * temporary folder through LocalVideos, files them under album paths, opens the tab, then taps
 * grid items and checks their views against VideoAdapter's static selectedItems list. setUp calls
 * LocalVideos.install before each test, and tearDown winds down the activity controller held in
 * main, so every test must assign main.
 */
package com.tordezo.idol.ui.fragment.home;

import static com.tordezo.idol.ui.LocalVideos.item;
import static com.tordezo.idol.ui.LocalVideos.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.tordezo.idol.R;
import com.tordezo.idol.adapter.VideoAdapter;
import com.tordezo.idol.ui.LocalVideos;
import com.tordezo.idol.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileEditFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        LocalVideos.install();
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order. The call fails on null, so a test that
        // never opened the tab would fail here.
        main.pause().stop().destroy();
    }

    @Test
    public void tabsListBothAlbumsAndUpToTenPicksAreNumbered() throws Exception {
        File clip = LocalVideos.make(tmp.getRoot(), "clip.mp4", "160x120", 10, 2);
        // The same clip is filed eleven times in the Camera album, which gives eleven grid items.
        // That is one more than the pick limit checked below.
        for (int i = 0; i < 11; i++) {
            LocalVideos.addToAlbum(clip, "DCIM/ACMECAM/Camera");
        }
        // Thirteen entries are filed in all, but the tabs show 11 and 1, so one of these last two
        // shows on neither tab.
        LocalVideos.addToAlbum(clip, "DCIM/ACMECAM/Create");
        LocalVideos.addToAlbum(clip, "DCIM/ACMECAM");
        main = LocalVideos.openEditTab();
        GridView grid = main.get().findViewById(R.id.grid_view);
        assertEquals(11, grid.getCount());
        assertEquals("00:02", text(item(grid, 0), R.id.tv_video_time));

        // Switching to the production tab swaps in its single entry and its own tip text.
        // Switching back restores all eleven.
        main.get().findViewById(R.id.rb_production).performClick();
        assertEquals(1, grid.getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_edit_production_tip),
                ((TextView) main.get().findViewById(R.id.tv_message_tip)).getText().toString());
        main.get().findViewById(R.id.rb_original).performClick();
        assertEquals(11, grid.getCount());

        View next = main.get().findViewById(R.id.tv_next);
        // Next stays hidden while nothing is picked and shows once a pick exists.
        assertEquals(View.GONE, next.getVisibility());
        // Eleven taps, one per item, check the cap: only ten stay picked, the eleventh box is left
        // unchecked, and the tenth item shows serial "10".
        for (int i = 0; i < 11; i++) {
            tap(item(grid, i).findViewById(R.id.cb_bg));
        }
        // the eleventh pick is undone
        assertEquals(10, VideoAdapter.selectedItems.size());
        assertFalse(((CheckBox) item(grid, 10).findViewById(R.id.cb_bg)).isChecked());
        assertEquals("10", text(item(grid, 9), R.id.tv_serial));
        assertEquals(View.VISIBLE, next.getVisibility());

        // dropping pick 3 renumbers the later ones
        tap(item(grid, 2).findViewById(R.id.cb_bg));
        // Nine picks remain. Item 2 loses its serial, the old picks 4 to 10 shift down one, so
        // item 3 now reads "3" and item 9 reads "9".
        assertEquals(9, VideoAdapter.selectedItems.size());
        assertEquals(View.GONE, item(grid, 2).findViewById(R.id.tv_serial).getVisibility());
        assertEquals("3", text(item(grid, 3), R.id.tv_serial));
        assertEquals("9", text(item(grid, 9), R.id.tv_serial));
    }

    @Test
    public void afterTheFirstPickVideosOfAnotherFormatCannotBePickedOrOpened() throws Exception {
        LocalVideos.addToAlbum(LocalVideos.make(tmp.getRoot(), "full_hd.mp4", "1920x1080", 5, 1), "DCIM/ACMECAM/Camera");
        LocalVideos.addToAlbum(LocalVideos.make(tmp.getRoot(), "small.mp4", "160x120", 10, 1), "DCIM/ACMECAM/Camera");
        main = LocalVideos.openEditTab();
        GridView grid = main.get().findViewById(R.id.grid_view);
        // The grid order of the two clips isn't fixed, so the full-HD item's index is found from
        // its info text. The small clip is at 1 - hd, and its info label is empty.
        int hd = text(item(grid, 0), R.id.tv_video_info).equals("1080P/5F") ? 0 : 1;
        assertEquals("", text(item(grid, 1 - hd), R.id.tv_video_info));

        // Picking the small clip fixes the format. The full-HD item then hides its check box and
        // dims its thumbnail to half alpha.
        tap(item(grid, 1 - hd).findViewById(R.id.cb_bg));
        View fullHd = item(grid, hd);
        assertEquals(View.GONE, fullHd.findViewById(R.id.fl_checkBox).getVisibility());
        assertEquals(0.5f, fullHd.findViewById(R.id.gridImageView).getAlpha(), 0);
        // Tapping a dimmed thumbnail starts no activity and leaves the single pick unchanged.
        fullHd.findViewById(R.id.gridImageView).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, VideoAdapter.selectedItems.size());

        // with the pick dropped, the other format is pickable again and then refuses the first
        tap(item(grid, 1 - hd).findViewById(R.id.cb_bg));
        tap(item(grid, hd).findViewById(R.id.cb_bg));
        // The full-HD clip is now the only pick, and the small clip has become the unpickable one.
        assertEquals("1080P/5F", VideoAdapter.selectedItems.get(0).info);
        assertEquals(View.GONE, item(grid, 1 - hd).findViewById(R.id.fl_checkBox).getVisibility());
    }

    @Test
    public void aPickedVideoGoneFromThePhoneOpensNoCutter() throws Exception {
        LocalVideos.addToAlbum(LocalVideos.make(tmp.getRoot(), "clip.mp4", "160x120", 10, 1), "DCIM/ACMECAM/Camera");
        main = LocalVideos.openEditTab();
        GridView grid = main.get().findViewById(R.id.grid_view);
        tap(item(grid, 0).findViewById(R.id.cb_bg));
        // The path is kept so the pick can be checked as unchanged after the failed attempt.
        String original = VideoAdapter.selectedItems.get(0).path;
        assertTrue(new File(original).delete()); // removed by another app after the list was read

        tap(main.get().findViewById(R.id.tv_next));
        // Settling lets the work started by Next finish. The checks after it then see its outcome:
        // no activity started, the pick's path unchanged and the progress bar hidden again.
        LocalVideos.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(original, VideoAdapter.selectedItems.get(0).path);
        assertEquals(View.GONE, main.get().findViewById(R.id.progress_bar).getVisibility());
    }

    /**
     * Reads the text of a TextView inside a grid item, which is how serials, durations and format
     * labels are compared.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
