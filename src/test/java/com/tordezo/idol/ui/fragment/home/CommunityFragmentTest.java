/*
 * Tests the Community tab's two feeds, Recent and Following (WatchFragment), against posts saved
 * through CloudTestSupport. setUp saves three files and thirteen posts one at a time in a fixed
 * order, which the feeds show newest first. alice signs up last, so she is the current user whose
 * id the likes carry, and she follows bob. The helpers open the tab, wait until a feed's list
 * holds an exact number of rows, and read text from those rows. A page holds ten posts plus a
 * footer row, so a first page is 11 rows and the whole feed is 14.
 */
package com.tordezo.idol.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.activity.MainActivity;
import com.tordezo.idol.ui.activity.ProfileDetailActivity;
import com.tordezo.idol.ui.fragment.community.RecentFragment;
import com.tordezo.idol.ui.fragment.community.WatchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AVUser bob;
    private AVUser carol;
    private AVUser alice;
    /**
     * Object id of the v.mp4 file, which storedUrl uses to look up its URL.
     */
    private String video;

    /** bob posts b0..b9 (b9 with two photos), carol c0, bob the video bv, alice a0; alice follows bob. */
    @Before
    public void setUp() throws Exception {
        CloudTestSupport.begin();
        bob = CloudTestSupport.signUp("bob");
        carol = CloudTestSupport.signUp("carol");
        alice = CloudTestSupport.signUp("alice");
        // A 40x30 bitmap compressed to JPEG gives real image bytes for both photo files.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        String photo = file("p.jpg", jpeg.toByteArray());
        String photo2 = file("q.jpg", jpeg.toByteArray());
        // Only this file's object id and URL are used; playback depends on the media info
        // registered for that URL in the test.
        video = file("v.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        for (int i = 0; i < 10; i++) {
            // Only b9 gets two photos, which gives its row a 1/2 photo counter.
            post(bob, "b" + i, true, i == 9 ? new String[]{photo, photo2} : new String[]{photo});
        }
        post(carol, "c0", true, photo);
        post(bob, "bv", false, video);
        post(alice, "a0", true, photo);
        alice.followInBackground(bob.getObjectId(), null);
        CloudTestSupport.settle();
    }

    /**
     * Settling after the save makes sure the object id is set before it is returned.
     */
    private static String file(String name, byte[] data) {
        AVFile file = new AVFile(name, data);
        file.saveInBackground(null, null);
        CloudTestSupport.settle();
        return file.getObjectId();
    }

    /**
     * Each post is settled before the next is saved, so the save order is fixed. The photo flag
     * becomes the post's type, and video posts also get 5000 ms, which the row shows as 0:05.
     */
    private static void post(AVUser user, String content, boolean photo, String... files) {
        Post post = new Post().setUser(user).setContent(content).setType(photo).setCommentCount(0).setLocation("")
                .setFiles(new ArrayList<>(Arrays.asList(files)));
        if (!photo) {
            post.setDuration(5000);
        }
        post.saveInBackground();
        CloudTestSupport.settle();
    }

    /**
     * Returns the first stored post with that content. It throws if there is none, because get(0)
     * is called on an empty list.
     */
    private static Post stored(String content) throws Exception {
        return AVQuery.getQuery(Post.class).whereEqualTo("content", content).find().get(0);
    }

    private MainActivity openCommunity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_community).performClick();
        CloudTestSupport.settle();
        return main;
    }

    /** The tab's list once it holds that many rows (its footer included). */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> tab, int rows) throws Exception {
        // until keeps re-checking. The page fragment or its view may not exist yet, so those cases
        // count as not ready, and the one-element array lets the lambda hand the list back.
        CommunityFragment community = CloudTestSupport.fragment(main.getSupportFragmentManager(), CommunityFragment.class);
        RecyclerView[] list = new RecyclerView[1];
        CloudTestSupport.until(() -> {
            Fragment page = CloudTestSupport.fragment(community.getChildFragmentManager(), tab);
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
            return list[0] != null && list[0].getAdapter().getItemCount() == rows;
        });
        return list[0];
    }

    private static View row(RecyclerView list, int position) {
        return CloudTestSupport.row(list, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void recentFeedPagesNewestFirstPlaysLikesAndOpensProfiles() throws Exception {
        MainActivity main = openCommunity();
        // 11 rows: the ten newest posts plus the footer.
        RecyclerView list = list(main, RecentFragment.class, 11);
        String[] firstPage = {"a0", "bv", "c0", "b9", "b8", "b7", "b6", "b5", "b4", "b3"};
        for (int i = 0; i < firstPage.length; i++) {
            assertEquals(firstPage[i], text(row(list, i), R.id.tv_content));
        }
        // Dates within a week are relative ("3 秒 前"), in Chinese.
        String label = text(row(list, 0), R.id.tv_post_time);
        assertTrue(label, label.matches("\\d+ (毫秒|秒) 前"));

        // Image rows page through the post's photos with a counter; the video row plays on a tap and stops on another.
        View b9 = row(list, 3);
        // Row 3 is b9, the newest of bob's photo posts that sits behind a0, bv and c0.
        assertEquals("1/2", text(b9, R.id.tv_view_pager));
        ((ViewPager) b9.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/2", text(b9, R.id.tv_view_pager));
        View bv = row(list, 1);
        assertEquals("0:05", text(bv, R.id.tv_time));
        // Registering a 5000 ms duration for the file's URL lets the shadow player prepare when
        // the row starts playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(storedUrl())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        bv.findViewById(R.id.ijk_player).performClick();
        CloudTestSupport.settle();
        assertEquals(View.GONE, bv.findViewById(R.id.iv_thum).getVisibility());
        bv.findViewById(R.id.ijk_player).performClick();
        assertEquals(View.VISIBLE, bv.findViewById(R.id.iv_thum).getVisibility());

        // Scrolling to the end loads the next page.
        list.scrollBy(0, 1000000);
        // 14 rows is all 13 posts plus the footer, with b0, the oldest, at index 12.
        CloudTestSupport.until(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("b0", text(row(list, 12), R.id.tv_content));

        // Like and unlike carol's post.
        View c0 = row(list, 2);
        c0.findViewById(R.id.iv_like).performClick();
        CloudTestSupport.settle();
        // likes holds the object ids of the users who liked the post.
        assertEquals(Collections.singletonList(alice.getObjectId()), stored("c0").getLikes());
        assertEquals("1", text(c0, R.id.tv_like));
        c0.findViewById(R.id.iv_like).performClick();
        CloudTestSupport.settle();
        assertEquals(Collections.emptyList(), stored("c0").getLikes());
        assertEquals("0", text(c0, R.id.tv_like));

        // carol's avatar opens her profile; one's own name opens nothing.
        c0.findViewById(R.id.iv_head).performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(carol, profile.getParcelableExtra("user"));
        // Row 0 is a0, posted by alice, the current user, so tapping her name must start nothing.
        row(list, 0).findViewById(R.id.tv_user_name).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Pulling down loads the first page again.
        post(carol, "c1", true, stored("c0").getFiles().get(0));
        CloudTestSupport.pullDown(main.findViewById(R.id.rotate_header_list_view_frame));
        CloudTestSupport.until(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("c1", text(row(list, 0), R.id.tv_content));
    }

    /**
     * The file lookup is asynchronous: its callback writes the URL into the array, and settle runs
     * it before the array is read.
     */
    private String storedUrl() throws Exception {
        final String[] url = new String[1];
        AVFile.withObjectIdInBackground(video, new com.avos.avoscloud.GetFileCallback<AVFile>() {
            @Override
            public void done(AVFile file, com.avos.avoscloud.AVException e) {
                url[0] = file.getUrl();
            }
        });
        CloudTestSupport.settle();
        return url[0];
    }

    @Test
    public void followingFeedShowsFollowedUsersOnly() throws Exception {
        MainActivity main = openCommunity();
        ((ViewGroup) main.findViewById(R.id.fixed_indicator)).getChildAt(1).performClick();
        CloudTestSupport.settle();
        RecyclerView list = list(main, WatchFragment.class, 11);
        // bob has eleven posts, b0 to b9 and bv, so the first page is ten of his posts plus the
        // footer, with bv the newest. Posts by carol and alice are left out.
        assertEquals("bv", text(row(list, 0), R.id.tv_content));
        for (int i = 0; i < 10; i++) {
            assertEquals("bob", text(row(list, i), R.id.tv_user_name));
        }
    }

    @Test
    public void signedOutUsersAreAskedToSignIn() throws Exception {
        AVUser.logOut();
        MainActivity main = openCommunity();
        // With nobody signed in, this button shows the sign-in toast instead of starting a screen.
        main.findViewById(R.id.siv_launch).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        RecyclerView list = list(main, RecentFragment.class, 11);
        row(list, 0).findViewById(R.id.iv_like).performClick();
        assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        // A null likes list shows the like was never written.
        assertNull(stored("a0").getLikes());
        ShadowToast.reset();
        ((ViewGroup) main.findViewById(R.id.fixed_indicator)).getChildAt(1).performClick();
        // The Following tab gives the same prompt, possibly after loading, so the test waits for
        // the toast instead of checking it once.
        CloudTestSupport.until(() -> app.getString(R.string.login_first).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLikeAfterSigningInOnTheOpenListCarriesTheNewUsersId() throws Exception {
        AVUser.logOut();
        MainActivity main = openCommunity();
        RecyclerView list = list(main, RecentFragment.class, 11);
        View c0 = row(list, 2);
        // dave signs up after the list has loaded, so the like must use whoever is signed in at
        // the time of the click.
        AVUser dave = CloudTestSupport.signUp("dave");
        c0.findViewById(R.id.iv_like).performClick();
        CloudTestSupport.settle();
        assertEquals(Collections.singletonList(dave.getObjectId()), stored("c0").getLikes());
        assertEquals("1", text(c0, R.id.tv_like));
    }
}
