package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.PhoneMediaStore;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AVUser alice;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        PhoneMediaStore.install();
        PhoneMediaStore.addPhoto(MediaStoreUtils.cameraPath + "/IMG_1.jpg", 64, 48, 0xffcc3333, 1000);
        PhoneMediaStore.addPhoto(MediaStoreUtils.cameraPath + "/IMG_2.jpg", 48, 64, 0xff3333cc, 2000);
        PhoneMediaStore.addPhoto(MediaStoreUtils.cameraPath + "2/other.jpg", 48, 64, 0xff33cc33, 3000);
        alice = CloudTestSupport.signUp("alice");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_community).performClick();
        CloudTestSupport.settle();
    }

    /** Community "+" -> gallery of the camera album -> two numbered picks -> the post screen. */
    private PostActivity openPostScreen() {
        main.findViewById(R.id.siv_launch).performClick();
        Intent galleryIntent = shadowOf(app).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        shadowOf(getMainLooper()).idle();
        GridView grid = gallery.findViewById(R.id.grid_view);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i : new int[]{1, 0}) {
            View box = grid.getChildAt(i).findViewById(R.id.cb_bg);
            box.setPressed(true);
            box.performClick();
        }
        assertEquals("1", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_serial)).getText().toString());
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_serial)).getText().toString());
        gallery.findViewById(R.id.tv_next).performClick();
        ShadowActivityResult started = new ShadowActivityResult(gallery);
        assertEquals(10, started.requestCode);
        this.gallery = gallery;
        this.postIntent = started.intent;
        return Robolectric.buildActivity(PostActivity.class, started.intent).setup().get();
    }

    private GalleryActivity gallery;
    private Intent postIntent;

    @Test
    public void photoPostWithLocationIsUploadedSavedAndShownInTheFeed() throws Exception {
        PostActivity post = openPostScreen();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        post.findViewById(R.id.fl_search_location).performClick();
        shadowOf(getMainLooper()).idle();
        ListView places = post.findViewById(R.id.list_view);
        System.out.println("places " + places.getAdapter().getCount());
        for (int i = 0; i < places.getAdapter().getCount(); i++) System.out.println(places.getAdapter().getItem(i));
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        assertEquals("北京市-天安门", ((TextView) post.findViewById(R.id.tv_location)).getText().toString());

        ((EditText) post.findViewById(R.id.et_content)).setText("  Sunny day  ");
        post.findViewById(R.id.tv_share).performClick();
        CloudTestSupport.settle();

        List<Post> saved = AVQuery.getQuery(Post.class).find();
        assertEquals(1, saved.size());
        Post p = saved.get(0);
        assertEquals("Sunny day", p.getContent());
        assertTrue(p.isType());
        assertEquals(2, p.getFiles().size());
        assertEquals("北京市-天安门", p.getLocation());
        assertEquals(alice, p.getUser());
        assertEquals(0, p.getCommentCount());
        assertEquals(100, shadowOf(post).getResultCode());
        assertTrue(post.isFinishing());

        shadowOf(gallery).receiveResult(postIntent, 100, null);
        assertEquals(100, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void emptyTextIsRefusedAndNothingIsUploaded() throws Exception {
        PostActivity post = openPostScreen();
        ((EditText) post.findViewById(R.id.et_content)).setText("   ");
        post.findViewById(R.id.tv_share).performClick();
        CloudTestSupport.settle();
        assertEquals(app.getString(R.string.leancloud_add_content), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AVQuery.getQuery(Post.class).find().size());
        assertFalse(new File(app.getFilesDir(), "avoscloud/files").exists() && new File(app.getFilesDir(), "avoscloud/files").list().length > 0);
        assertFalse(post.isFinishing());
    }

    private static android.os.Looper getMainLooper() {
        return android.os.Looper.getMainLooper();
    }

    private static class ShadowActivityResult {
        final Intent intent;
        final int requestCode;

        ShadowActivityResult(android.app.Activity a) {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            intent = r.intent;
            requestCode = r.requestCode;
        }
    }
}
