/*
 * Checks a user's profile screen as seen by another signed-in user, and the follow and unfollow
 * flow. Bob gets two posts and Alice one through CloudTestSupport, and the screen is then opened
 * for Bob. The list is read once its adapter reports four items: the header is row 0 and Bob's
 * posts follow, newest first. The follow button is then clicked twice. The first click follows at
 * once. The second click only unfollows after the confirmation step. After each step the result is
 * checked both in the follow data stored for Alice and in the header's texts.
 */
package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVUser;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailActivityTest {

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of view
     * fails the test with an exception rather than an assertion.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersPostsAndFollowsAtOnceButUnfollowsAfterConfirming() throws Exception {
        CloudTestSupport.begin();
        AVUser bob = CloudTestSupport.signUp("bob");
        // Settling after each save stores "first" strictly before "second", and that creation
        // order is what puts "second" in row 1 and "first" in row 2.
        for (String content : new String[]{"first", "second"}) {
            new Post().setUser(bob).setContent(content).setType(true).setLocation("")
                    .setFiles(new ArrayList<>(Collections.singletonList("none"))).saveInBackground();
            CloudTestSupport.settle();
        }
        // Alice signs up last, and the assertions below show that the follow button acts on her
        // account.
        AVUser alice = CloudTestSupport.signUp("alice");
        new Post().setUser(alice).setContent("alice's").setType(true).setLocation("")
                .setFiles(new ArrayList<>(Collections.singletonList("none"))).saveInBackground();
        CloudTestSupport.settle();

        // Bob himself travels in the intent under the key "user", and this is the profile the
        // screen loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileDetailActivity.class).putExtra("user", bob);
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // The posts load in the background, so this waits for the count instead of reading the
        // list straight after setup.
        CloudTestSupport.until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("bob", text(detail.findViewById(R.id.top_view), R.id.tv_user_name));
        assertEquals("first", text(CloudTestSupport.row(list, 2), R.id.tv_content));
        View second = CloudTestSupport.row(list, 1);
        assertEquals("second", text(second, R.id.tv_content));
        // The post is Bob's and Alice is the viewer, so its delete control stays hidden.
        assertEquals(View.GONE, second.findViewById(R.id.tv_delete).getVisibility());
        View head = CloudTestSupport.row(list, 0);
        assertEquals("bob", text(head, R.id.tv_name));
        assertEquals(detail.getString(R.string.leancloud_follow), text(head, R.id.btn_follow));

        // The first click follows with no confirmation: after one settle Alice's followee query
        // returns exactly Bob.
        head.findViewById(R.id.btn_follow).performClick();
        CloudTestSupport.settle();
        assertEquals(Collections.singletonList(bob), alice.followeeQuery(AVUser.class).find());
        assertEquals(detail.getString(R.string.leancloud_following), text(head, R.id.btn_follow));
        assertNotEquals(detail.getString(R.string.leancloud_follow), text(head, R.id.btn_follow));
        assertEquals("1", text(head, R.id.tv_follower));

        // While the user is already followed, a click alone changes nothing: the followee count is
        // still 1 until the confirmation is accepted.
        head.findViewById(R.id.btn_follow).performClick();
        CloudTestSupport.settle();
        assertEquals(1, alice.followeeQuery(AVUser.class).find().size());
        CloudTestSupport.confirm();
        CloudTestSupport.settle();
        assertTrue(alice.followeeQuery(AVUser.class).find().isEmpty());
        assertEquals(detail.getString(R.string.leancloud_follow), text(head, R.id.btn_follow));
        // Unfollowing brings the follower count back from "1" to "0" and restores the follow
        // label.
        assertEquals("0", text(head, R.id.tv_follower));
    }
}
