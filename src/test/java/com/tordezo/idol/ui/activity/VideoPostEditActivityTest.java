package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.tordezo.apublic.utils.AppPaths;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPostEditActivityTest {

    @Test
    public void framesAreWrittenAndTheVideoIsPostedWithItsThumbnail() throws Exception {
        CloudTestSupport.begin();
        AVUser alice = CloudTestSupport.signUp("alice");
        // A 12.5 s clip as the phone's decoder sees it: its duration and one frame a second.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        for (int s = 0; s < 13; s++) {
            Bitmap frame = Bitmap.createBitmap(32 + s, 18, Bitmap.Config.ARGB_8888);
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), s * 1000000L, frame);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPostEditActivity.class)
                .putExtra("video_path", video.getPath());
        VideoPostEditActivity edit = Robolectric.buildActivity(VideoPostEditActivity.class, intent).setup().get();
        CloudTestSupport.settle();
        edit.executor.shutdown();
        assertTrue(edit.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS));
        CloudTestSupport.settle();
        RecyclerView strip = edit.findViewById(R.id.recyclerview);
        assertEquals(12, strip.getAdapter().getItemCount());
        for (int s = 0; s < 12; s++) {
            assertEquals(32 + s, BitmapFactory.decodeFile(AppPaths.cacheDir + "temp" + s + ".jpg").getWidth());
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
        assertFalse(p.isType());
        assertEquals(12500, p.getDuration());
        assertEquals(alice, p.getUser());
        assertEquals(1, p.getFiles().size());
        assertEquals("temp" + VideoPostEditActivity.startSecond + ".jpg", p.getThumb().getOriginalName());
        assertEquals(100, shadowOf(post).getResultCode());

        shadowOf(edit).receiveResult(next.intent, 100, null);
        assertEquals(100, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());
    }
}
