package com.tordezo.idol.ui.fragment.home;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.tordezo.idol.CloudTestSupport;
import com.tordezo.idol.R;
import com.tordezo.idol.constant.Post;
import com.tordezo.idol.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        System.out.println("GRAPHICS " + org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class));
        AVUser bob = CloudTestSupport.signUp("bob");
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        System.out.println("JPEG bytes " + out.size() + " head " + (out.toByteArray()[0] & 0xff));
        for (int i = 0; i < 12; i++) {
            AVFile f = new AVFile("p" + i + ".jpg", out.toByteArray());
            f.saveInBackground(null, null);
            CloudTestSupport.settle();
            new Post().setUser(bob).setContent("post " + i).setType(true).setCommentCount(0).setLocation("")
                    .setFiles(new ArrayList<>(Arrays.asList(f.getObjectId()))).saveInBackground();
            CloudTestSupport.settle();
        }
        CloudTestSupport.signUp("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CloudTestSupport.settle();
        main.findViewById(R.id.rb_community).performClick();
        CloudTestSupport.settle();
        final View[] rv = new View[1];
        CloudTestSupport.until(() -> {
            RecyclerView r = find(main.getWindow().getDecorView());
            rv[0] = r;
            return r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 1;
        });
        RecyclerView r = (RecyclerView) rv[0];
        System.out.println("items " + r.getAdapter().getItemCount() + " children " + r.getChildCount());
        for (int i = 0; i < r.getChildCount(); i++) {
            dump(r.getChildAt(i), "  ");
        }
    }

    static RecyclerView find(View v) {
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    static void dump(View v, String p) {
        if (v instanceof TextView) System.out.println(p + v.getClass().getSimpleName() + " " + ((TextView) v).getText() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), p + " ");
    }
}
