/*
 * Robolectric tests of MainActivity's Me tab against cloud data that CloudTestSupport sets up and
 * waits on through the avoscloud library. openMe switches to the tab and settles, and list waits
 * until MeFragment's view holds its RecyclerView before returning it. One test fills the cloud
 * with users, follows, files and posts, then checks the header, deletion of an own post, the
 * scroll effects and the settings launch. The other checks the signed-out header, the sign-in
 * launch and the reload once a user exists.
 */
package com.tordezo.idol.ui.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetFileCallback;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.ColumnNames;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.activity.MainActivity;
import com.tordezo.idol.ui.activity.SettingsActivity;
import com.tordezo.idol.ui.activity.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Before
    public void setUp() {
        CloudTestSupport.begin();
    }

    private static MainActivity openMe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        CloudTestSupport.settle();
        return main;
    }

    private static RecyclerView list(MainActivity main) throws Exception {
        // The fragment's view may not hold the list yet, so this polls until it does. The list is
        // looked up again afterwards because the condition only reports whether it exists.
        CloudTestSupport.until(() -> CloudTestSupport.fragment(main.getSupportFragmentManager(), MeFragment.class).getView()
                .findViewById(R.id.recyclerView) != null);
        return CloudTestSupport.fragment(main.getSupportFragmentManager(), MeFragment.class).getView()
                .findViewById(R.id.recyclerView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void headerCountsOwnPostsDeleteScrollAndSettings() throws Exception {
        // Alice is signed up last, and she is the one the header shows below.
        AVUser carol = CloudTestSupport.signUp("carol");
        AVUser bob = CloudTestSupport.signUp("bob");
        AVUser alice = CloudTestSupport.signUp("alice");
        alice.put(ColumnNames.description, "Flying every weekend");
        alice.put(ColumnNames.location, "Hangzhou");
        alice.saveInBackground();
        // Bob follows alice and alice follows carol, so the header reads follower 1 and followee
        // 1.
        bob.followInBackground(alice.getObjectId(), null);
        alice.followInBackground(carol.getObjectId(), null);
        AVFile photo = new AVFile("p.jpg", new byte[]{1, 2, 3});
        AVFile clip = new AVFile("v.mp4", new byte[]{4, 5, 6});
        photo.saveInBackground(null, null);
        clip.saveInBackground(null, null);
        // The file saves are settled first so their object ids are there when the posts read them.
        CloudTestSupport.settle();
        new Post().setUser(alice).setContent("photo").setType(true).setLocation("")
                .setFiles(new ArrayList<>(Collections.singletonList(photo.getObjectId()))).saveInBackground();
        // Settling between the two saves of alice's posts keeps the photo ahead of the clip. The
        // clip then comes out as row 1, right under the header.
        CloudTestSupport.settle();
        new Post().setUser(alice).setContent("clip").setType(false).setLocation("").setDuration(3000)
                .setThumb(new AVFile("temp0.jpg", new byte[]{7})).setFiles(new ArrayList<>(Collections.singletonList(clip.getObjectId())))
                .saveInBackground();
        // Bob's post must stay off alice's list. It also survives the delete, since the later
        // query counts only alice's posts.
        new Post().setUser(bob).setContent("not mine").setType(true).setLocation("")
                .setFiles(new ArrayList<>(Collections.singletonList(photo.getObjectId()))).saveInBackground();
        CloudTestSupport.settle();

        MainActivity main = openMe();
        RecyclerView list = list(main);
        // Waits for the follow counts as well as the rows, because the header's numbers can arrive
        // after the adapter already has four items.
        CloudTestSupport.until(() -> list.getAdapter().getItemCount() == 4 && "1".equals(text(list.getChildAt(0), R.id.tv_followee)));
        View head = list.getChildAt(0);
        assertEquals("alice", text(head, R.id.tv_name));
        assertEquals("Flying every weekend", text(head, R.id.tv_description));
        assertEquals("Hangzhou", text(head, R.id.tv_location));
        assertEquals("1", text(head, R.id.tv_follower));
        assertEquals(View.VISIBLE, head.findViewById(R.id.ll_edit_profile).getVisibility());
        View clipRow = list.getChildAt(1);
        assertEquals("clip", text(clipRow, R.id.tv_content));
        assertEquals(View.VISIBLE, clipRow.findViewById(R.id.tv_delete).getVisibility());

        // Dragging the list up shrinks the header and fades the top bar in.
        CloudTestSupport.swipe(list, 300, 200);
        CloudTestSupport.settle();
        assertTrue(head.findViewById(R.id.fl_head).getScaleX() < 1);
        assertTrue(main.findViewById(R.id.top_view).getAlpha() > 0);

        // Deleting the clip removes its row, the Post, its file and its thumbnail.
        String thumbId = AVQuery.getQuery(Post.class).whereEqualTo("content", "clip").find().get(0).getThumb().getObjectId();
        // thumbId was read beforehand because the Post that holds it is deleted by this click.
        clipRow.findViewById(R.id.tv_delete).performClick();
        CloudTestSupport.confirm();
        CloudTestSupport.settle();
        assertEquals(3, list.getAdapter().getItemCount());
        List<Post> left = AVQuery.getQuery(Post.class).whereEqualTo("user_id", alice).find();
        assertEquals(1, left.size());
        assertEquals("photo", left.get(0).getContent());
        // For the clip's file and its thumbnail alike, the lookup must fail. The callback stores
        // the error in a one-slot array, since the anonymous class can only write through a final
        // reference, and the settle lets the callback run before the check.
        for (String id : new String[]{clip.getObjectId(), thumbId}) {
            final AVException[] error = new AVException[1];
            AVFile.withObjectIdInBackground(id, new GetFileCallback<AVFile>() {
                @Override
                public void done(AVFile file, AVException e) {
                    error[0] = e;
                }
            });
            CloudTestSupport.settle();
            assertNotNull(error[0]);
        }

        main.findViewById(R.id.siv_set).performClick();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 100, the same code the sign-in launch
        // uses.
        assertEquals(100, settings.requestCode);
    }

    @Test
    public void signedOutNameOpensSignInAndTheTabReloadsAfterIt() throws Exception {
        MainActivity main = openMe();
        RecyclerView list = list(main);
        View head = list.getChildAt(0);
        // With no user signed in, the name field shows the sign-in string and works as the sign-in
        // link.
        assertEquals(main.getString(R.string.sign_in), text(head, R.id.tv_name));
        head.findViewById(R.id.tv_name).performClick();
        IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(100, signIn.requestCode);

        // Dave is signed up before the sign-in result is delivered, so the tab's reload finds him.
        // The wait ends once the header shows his name.
        CloudTestSupport.signUp("dave");
        shadowOf(main).receiveResult(signIn.intent, 100, null);
        CloudTestSupport.until(() -> "dave".equals(text(list.getChildAt(0), R.id.tv_name)));
    }
}
