/*
 * Drives a video post from start to finish: a media store album with one photo and one 12.5 s
 * clip, the gallery picking the clip, the edit screen making frame thumbnails on its executor, and
 * the post screen saving a Post through the cloud side set up by CloudTestSupport.begin. Results
 * then travel back down the chain: the post screen's code 100 is handed to the edit screen, and
 * the edit screen's to the gallery, and each one finishes. CloudTestSupport.settle follows each
 * step that starts background work, so the assertions after it see the finished result.
 */
package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.PhoneAlbum;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.LocalVideos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPostEditActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aVideoPickedInTheGalleryIsTrimmedAndPostedWithItsThumbnail() throws Exception {
        // Set up the cloud side before signing up alice, who must turn out to be the saved post's
        // author.
        CloudTestSupport.begin();
        LocalVideos.install();
        PhoneAlbum.install();
        AVUser alice = CloudTestSupport.signUp("alice");
        Application app = RuntimeEnvironment.getApplication();
        // The camera album: a photo, then a 12.5 s clip; the phone's decoder is told the clip's duration and frames.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/ACMECAM/Camera");
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // The clip is 160x120 and 12.5 s long. It goes into the same camera folder as the photo,
        // so the gallery lists two items.
        String path = LocalVideos.path(LocalVideos.addToAlbum(LocalVideos.make(tmp.getRoot(), "clip.mp4", "160x120", 10, 12.5),
                "DCIM/ACMECAM/Camera"));
        // The retriever reports the duration in milliseconds: 12.5 s times 1000 rounds to 12500,
        // which is the duration the saved post must carry.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(LocalVideos.duration(new File(path)) * 1000)));
        LocalVideos.addFrames(path);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        CloudTestSupport.settle();
        GridView grid = gallery.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        // Child 0 has to be the clip, because the intent started next must carry the clip's path.
        LocalVideos.tap(grid.getChildAt(0).findViewById(R.id.cb_bg));
        gallery.findViewById(R.id.tv_next).performClick();
        IntentForResult toEdit = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(VideoPostEditActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        assertEquals(path, toEdit.intent.getStringExtra("video_path"));

        VideoPostEditActivity edit = Robolectric.buildActivity(VideoPostEditActivity.class, toEdit.intent).setup().get();
        CloudTestSupport.settle();
        // Shutting the executor down and then awaiting termination lets all queued frame work
        // finish before the strip is counted. The second settle delivers that work's results to
        // the UI.
        edit.executor.shutdown();
        assertTrue(edit.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS));
        CloudTestSupport.settle();
        RecyclerView strip = edit.findViewById(R.id.recyclerview);
        // The 12.5 s clip gives 12 strip entries, written as temp0.jpg through temp11.jpg in the
        // cache dir, each at the clip's full 160 px width.
        assertEquals(12, strip.getAdapter().getItemCount());
        for (int s = 0; s < 12; s++) {
            assertEquals(160, BitmapFactory.decodeFile(AppPaths.cacheDir + "temp" + s + ".jpg").getWidth());
        }

        edit.findViewById(R.id.tv_next).performClick();
        IntentForResult next = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), next.intent.getComponent().getClassName());
        PostActivity post = Robolectric.buildActivity(PostActivity.class, next.intent).setup().get();
        CloudTestSupport.settle();
        ((EditText) post.findViewById(R.id.et_content)).setText("My flight");
        post.findViewById(R.id.tv_share).performClick();
        CloudTestSupport.settle();

        List<Post> saved = AVQuery.getQuery(Post.class).find();
        assertEquals(1, saved.size());
        Post p = saved.get(0);
        // A false type marks a video post; photo posts are saved with type true.
        assertFalse(p.isType());
        assertEquals(12500, p.getDuration());
        assertEquals(alice, p.getUser());
        assertEquals(1, p.getFiles().size());
        // The thumbnail is the frame file for the activity's static startSecond.
        assertEquals("temp" + VideoPostEditActivity.startSecond + ".jpg", p.getThumb().getOriginalName());
        assertEquals(100, shadowOf(post).getResultCode());

        // Hand the post screen's result to the edit screen, which must pass the same code on and
        // finish. The gallery is then checked in the same way.
        shadowOf(edit).receiveResult(next.intent, 100, null);
        assertEquals(100, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
        shadowOf(gallery).receiveResult(toEdit.intent, 100, null);
        assertEquals(100, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }
}
