/*
 * Runs the follower and followee lists of FollowerActivity end to end against the test cloud
 * backend. Four users sign up and their follow links are set before any screen opens. The test
 * then walks the screens in order: the Me tab's followers count opens the screen on the followers
 * tab, a follower is followed back, the followees tab is selected and one followee is unfollowed
 * after a confirmation, and an avatar tap opens a profile. The two helpers locate a tab's list
 * inside its fragment and read one text per visible row, so each assertion compares whole lists in
 * on-screen order.
 */
package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVUser;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.ui.fragment.follower.FolloweeFragment;
import com.tordezo.idol.ui.fragment.follower.FollowerFragment;
import com.tordezo.idol.ui.fragment.home.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowerActivityTest {

    /**
     * Looks the tab's fragment up in the activity's fragment manager and returns its list view.
     * The fragment's view must already exist, so this is only called after settling.
     */
    private static ListView list(FollowerActivity screen, Class<? extends androidx.fragment.app.Fragment> tab) {
        return CloudTestSupport.fragment(screen.getSupportFragmentManager(), tab).getView().findViewById(R.id.list_view);
    }

    /**
     * Collects the text of the given child view from each row currently laid out as a list child,
     * top to bottom. Rows not attached as children are not included.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void bothListsFollowAndUnfollowFromTheirRowsAndOpenProfiles() throws Exception {
        CloudTestSupport.begin();
        AVUser bob = CloudTestSupport.signUp("bob");
        AVUser carol = CloudTestSupport.signUp("carol");
        AVUser dave = CloudTestSupport.signUp("dave");
        AVUser alice = CloudTestSupport.signUp("alice");
        // alice follows bob and carol, and dave follows alice, so alice ends up with one follower
        // she does not follow back.
        alice.followInBackground(bob.getObjectId(), null);
        alice.followInBackground(carol.getObjectId(), null);
        dave.followInBackground(alice.getObjectId(), null);
        CloudTestSupport.settle();

        // From the Me tab header: the followers count opens the followers tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        CloudTestSupport.settle();
        RecyclerView me = CloudTestSupport.fragment(main.getSupportFragmentManager(), MeFragment.class).getView()
                .findViewById(R.id.recyclerView);
        // Child 0 of the Me tab's recycler view is the header that holds the followers count.
        me.getChildAt(0).findViewById(R.id.ll_folowers).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The header passes the current user, alice, under the "avuser" key.
        assertEquals(alice, intent.getParcelableExtra("avuser"));
        FollowerActivity screen = Robolectric.buildActivity(FollowerActivity.class, intent).setup().get();
        CloudTestSupport.settle();
        // Page 1 of the pager is the followers tab, selected because the screen was opened from
        // the followers count.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        ListView followers = list(screen, FollowerFragment.class);
        assertEquals(List.of("dave"), rows(followers, R.id.tv_name));
        // alice does not follow dave, so his row offers to follow. After the tap, alice's
        // followees include dave and the button reads following.
        assertEquals(List.of(screen.getString(R.string.leancloud_follow)), rows(followers, R.id.btn_select));
        followers.getChildAt(0).findViewById(R.id.btn_select).performClick();
        CloudTestSupport.settle();
        assertTrue(alice.followeeQuery(AVUser.class).find().contains(dave));
        assertEquals(List.of(screen.getString(R.string.leancloud_following)), rows(followers, R.id.btn_select));

        // The followees tab: unfollowing asks first.
        ((android.view.ViewGroup) screen.findViewById(R.id.fixed_indicator)).getChildAt(0).performClick();
        CloudTestSupport.settle();
        ListView followees = list(screen, FolloweeFragment.class);
        assertEquals(List.of("bob", "carol"), rows(followees, R.id.tv_name));
        followees.getChildAt(0).findViewById(R.id.btn_select).performClick();
        // Unfollowing opens a confirmation first, and the change is only sent after confirm
        // accepts it.
        CloudTestSupport.confirm();
        CloudTestSupport.settle();
        // With bob unfollowed and dave followed, alice's followees are exactly carol then dave.
        assertEquals(List.of(carol, dave), alice.followeeQuery(AVUser.class).find());
        // bob's row stays in the list, but its button now offers to follow again.
        assertEquals(screen.getString(R.string.leancloud_follow), rows(followees, R.id.btn_select).get(0));

        // Row 1 is carol. Her avatar opens ProfileDetailActivity with her under the "user" key,
        // which differs from the "avuser" key used to open this screen.
        followees.getChildAt(1).findViewById(R.id.iv_head).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The extra must be carol herself, not the signed-in user.
        assertEquals(carol, profile.getParcelableExtra("user"));
    }
}
