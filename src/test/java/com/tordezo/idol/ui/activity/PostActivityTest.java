/*
 * Runs the photo post flow end to end against the test backend and a fake phone album. setUp puts
 * three photos in the album, saves one post by bob, signs in alice and opens the main screen on
 * the community tab. openPostScreen then goes from the community "+" through GalleryActivity to
 * PostActivity, picking two photos in order, and keeps the gallery and its result intent in
 * fields. The tests use those fields to pass the post screen's result back to the gallery. The
 * tests cover a post with a caption and a place, a post with a blank caption, and a place search
 * with no location fix.
 */
package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.GetFileCallback;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.PhoneAlbum;
import com.tordezo.apublic.utils.MediaStoreUtils;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.LocalVideos;
import com.tordezo.idol.ui.fragment.community.RecentFragment;
import com.tordezo.idol.ui.fragment.home.CommunityFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The signed-in poster; saved posts are looked up by this user.
     */
    private AVUser alice;
    private MainActivity main;
    /**
     * Set by openPostScreen so a test can deliver the post screen's result back to the gallery.
     */
    private GalleryActivity gallery;
    /**
     * The gallery's started-for-result intent toward the post screen, needed to call receiveResult
     * on the gallery.
     */
    private IntentForResult toPost;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.begin();
        PhoneAlbum.install();
        addPhoto(MediaStoreUtils.cameraPath + "/IMG_1.jpg", 1000);
        addPhoto(MediaStoreUtils.cameraPath + "/IMG_2.jpg", 2000);
        // This photo lies outside the camera folder, and the gallery grid below lists only two
        // photos.
        addPhoto(MediaStoreUtils.createPath + "/other.jpg", 3000);
        AVUser bob = CloudTestSupport.signUp("bob");
        // bob's post is saved before alice signs up, so the feed already holds an older post by
        // another user.
        new Post().setUser(bob).setContent("Older post").setType(true).setLocation("")
                .setFiles(new ArrayList<>(Collections.singletonList("none"))).saveInBackground();
        alice = CloudTestSupport.signUp("alice");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_community).performClick();
        CloudTestSupport.settle();
    }

    /** A JPEG the camera took at that second, in the phone's album. */
    private void addPhoto(String path, long dateAdded) throws Exception {
        // The album folders may not exist yet in the test file system, so parent directories are
        // created before writing.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Writes a real 64 by 48 JPEG at quality 90, so the file can be decoded when it is
            // shown or uploaded.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // The added times order the photos. IMG_2 at 2000 is newer than IMG_1 at 1000, so with
        // newest first grid child 0 is IMG_2 and child 1 is IMG_1.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Community "+" -> the camera album's photos, newest first -> two numbered picks -> the post screen. */
    private PostActivity openPostScreen() {
        main.findViewById(R.id.siv_launch).performClick();
        gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        CloudTestSupport.settle();
        GridView grid = gallery.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping child 1 and then child 0 picks IMG_1 first and IMG_2 second, which the serial
        // numbers confirm and the saved file order below depends on.
        for (int i : new int[]{1, 0}) {
            LocalVideos.tap(grid.getChildAt(i).findViewById(R.id.cb_bg));
        }
        assertEquals("1", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_serial)).getText().toString());
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_serial)).getText().toString());
        // Tapping an image opens the preview. The back press then closes only the preview, leaving
        // the gallery open for the next button.
        grid.getChildAt(0).findViewById(R.id.gridImageView).performClick();
        assertEquals(View.VISIBLE, gallery.mImagePreview.getVisibility());
        gallery.onBackPressed();
        gallery.findViewById(R.id.tv_next).performClick();
        toPost = shadowOf(gallery).getNextStartedActivityForResult();
        // The gallery opens the post screen with request code 10.
        assertEquals(10, toPost.requestCode);
        PostActivity post = Robolectric.buildActivity(PostActivity.class, toPost.intent).setup().get();
        CloudTestSupport.settle();
        return post;
    }

    @Test
    public void photoPostWithLocationIsUploadedSavedAndShownInTheFeed() throws Exception {
        PostActivity post = openPostScreen();
        // The location permission, an enabled GPS provider and a simulated fix must all be in
        // place before the place search is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        post.findViewById(R.id.fl_search_location).performClick();
        CloudTestSupport.settle();
        ListView places = post.findViewById(R.id.list_view);
        // Row 0 is "no location", then the places within 20 km, nearest first (the Great Hall, Tiananmen, ...).
        assertEquals(8, places.getAdapter().getCount());
        // Position 1 is the nearest place, just after the "no location" row at position 0.
        places.performItemClick(null, 1, 1);
        assertEquals("北京市-天安门", ((TextView) post.findViewById(R.id.tv_location)).getText().toString());

        ((EditText) post.findViewById(R.id.et_content)).setText("  Sunny day  ");
        // The caption was entered with spaces on both sides; the saved content below is trimmed.
        post.findViewById(R.id.tv_share).performClick();
        CloudTestSupport.settle();

        List<Post> saved = AVQuery.getQuery(Post.class).whereEqualTo("user_id", alice).find();
        assertEquals(1, saved.size());
        Post p = saved.get(0);
        assertEquals("Sunny day", p.getContent());
        assertTrue(p.isType());
        assertEquals("北京市-天安门", p.getLocation());
        assertEquals(alice, p.getUser());
        // A new post starts with no comments, and its type flag is true for a photo post.
        assertEquals(0, p.getCommentCount());
        // The files in the order picked, each shown fully uploaded.
        assertEquals(2, p.getFiles().size());
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            final int at = i;
            // Each saved file id is resolved in the background to read its original name. The
            // names are only checked after the settle below.
            AVFile.withObjectIdInBackground(p.getFiles().get(i), new GetFileCallback<AVFile>() {
                @Override
                public void done(AVFile file, AVException e) {
                    names[at] = file.getOriginalName();
                }
            });
            View thumb = ((GridView) post.findViewById(R.id.grid_view)).getChildAt(i).findViewById(R.id.upload_image_view);
            // The thumbnail's private progress field is read by reflection, and 100 means that
            // file finished uploading.
            assertEquals(100, (int) ReflectionHelpers.getField(thumb, "progress"));
        }
        CloudTestSupport.settle();
        assertEquals("IMG_1.jpg", names[0]);
        assertEquals("IMG_2.jpg", names[1]);
        // The post screen finishes with result 100, and the gallery passes the same code on to its
        // own caller and finishes as well.
        assertEquals(100, shadowOf(post).getResultCode());
        assertTrue(post.isFinishing());

        shadowOf(gallery).receiveResult(toPost.intent, 100, null);
        assertEquals(100, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());

        // Pulling the feed down shows the new post.
        RecentFragment recent = CloudTestSupport.fragment(CloudTestSupport.fragment(main.getSupportFragmentManager(),
                CommunityFragment.class).getChildFragmentManager(), RecentFragment.class);
        // Pulling the feed down refreshes it. until waits for three items, and row 0, the newest,
        // must hold the new caption.
        CloudTestSupport.pullDown(recent.getView().findViewById(R.id.rotate_header_list_view_frame));
        RecyclerView list = recent.getView().findViewById(R.id.recyclerView);
        CloudTestSupport.until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Sunny day", ((TextView) CloudTestSupport.row(list, 0).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void photosWithoutCaptionArePostedWithEmptyContent() throws Exception {
        PostActivity post = openPostScreen();
        ((EditText) post.findViewById(R.id.et_content)).setText("   ");
        // A whitespace-only caption is saved as an empty string, and both photos are still
        // attached.
        post.findViewById(R.id.tv_share).performClick();
        CloudTestSupport.settle();
        List<Post> saved = AVQuery.getQuery(Post.class).whereEqualTo("user_id", alice).find();
        assertEquals(1, saved.size());
        assertEquals("", saved.get(0).getContent());
        assertEquals(2, saved.get(0).getFiles().size());
        assertEquals(100, shadowOf(post).getResultCode());
        shadowOf(gallery).receiveResult(toPost.intent, 100, null);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void placeSearchWithoutAKnownLocationSaysSoAndStopsItsSpinner() throws Exception {
        PostActivity post = openPostScreen();
        // With no location permission or fix, the search shows the GPS failure toast and hides its
        // spinner. The place list stays empty, without even the "no location" row.
        post.findViewById(R.id.fl_search_location).performClick();
        CloudTestSupport.settle();
        assertEquals(app.getString(R.string.leancloud_gps_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, post.findViewById(R.id.progress_search).getVisibility());
        assertEquals(0, ((ListView) post.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
