/*
 * Runs profile editing from the Me tab of MainActivity through to the return of its result. The
 * edit screen is opened with request code 100 and is checked for the name, phone and sex already
 * stored. The avatar sheet is then exercised: cancel, a gallery pick handed to the crop, and a
 * camera shot handed to the crop. answerWithPhoto plays the outside camera and crop apps by
 * writing a JPEG to the URI each intent names. Saving is checked on the stored user, on the
 * deletion of the old avatar file, and on the result code that makes the Me header reload.
 */
package com.tordezo.idol.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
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
import com.tordezo.idol.ui.fragment.home.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
    /**
     * The application every test here uses to resolve content URIs and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the camera or crop app: writes a JPEG where the intent's EXTRA_OUTPUT says and answers OK. */
    private void answerWithPhoto(Activity screen, IntentForResult asked, int size) throws Exception {
        // The activity itself chooses where the photo goes, and the test requires a content URI
        // there rather than a file path.
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // A blank square bitmap: 1200 px when it plays the camera and 480 px when it plays the
        // crop, matching the crop's outputX.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (OutputStream stream = app.getContentResolver().openOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // The image is already written to EXTRA_OUTPUT, so the result carries an empty intent.
        // receiveResult hands it to the activity with the request code recorded for that intent.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void fieldsAndCroppedAvatarAreSavedAndTheOldAvatarDeleted() throws Exception {
        CloudTestSupport.begin();
        AVUser alice = CloudTestSupport.signUp("alice");
        // A three-byte file saved with the user; its objectId is used at the end to prove that the
        // file was deleted.
        AVFile oldHead = new AVFile("old.jpg", new byte[]{1, 2, 3});
        alice.put(ColumnNames.image, oldHead);
        // A sex of true must show as the male string in the spinner when the edit screen opens.
        alice.put(ColumnNames.sex, true);
        alice.put("mobilePhoneNumber", "13800000000");
        alice.saveInBackground();
        CloudTestSupport.settle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        CloudTestSupport.settle();
        RecyclerView list = CloudTestSupport.fragment(main.getSupportFragmentManager(), MeFragment.class).getView()
                .findViewById(R.id.recyclerView);
        // Row 0 of the Me list is the header that holds the edit-profile button.
        list.getChildAt(0).findViewById(R.id.tv_edit_profile).performClick();
        IntentForResult toEdit = shadowOf(main).getNextStartedActivityForResult();
        // Request code 100 comes back at the end: the edit screen finishes with result code 100,
        // and the same code is fed back to MainActivity.
        assertEquals(100, toEdit.requestCode);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, toEdit.intent).setup().get();
        CloudTestSupport.settle();
        assertEquals("alice", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13800000000", ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());
        assertEquals(edit.getString(R.string.male), ((TextView) edit.findViewById(R.id.nice_spinner)).getText().toString());

        // Cancel closes the sheet; the gallery choice asks a picker app, whose pick goes to the crop.
        edit.findViewById(R.id.civ_head).performClick();
        CloudTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo_cancel).performClick();
        CloudTestSupport.settle();
        // Cancelling the sheet starts no activity for result.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.gallery";
        picker.activityInfo.name = "Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), picker);
        edit.findViewById(R.id.tv_edit_head).performClick();
        CloudTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo_gallery).performClick();
        CloudTestSupport.settle();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The request codes used are 0 for the camera, 1 for the gallery and 2 for the crop.
        assertEquals(1, pick.requestCode);
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        // The picked URI is returned as the result's data. The activity then starts the crop at
        // once, with that same URI as the crop's data.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(2, crop.requestCode);
        assertEquals(picked, crop.intent.getData());

        // The camera choice (storage mounted): the photo goes to the crop app, which writes the 480 x 480 avatar.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        edit.findViewById(R.id.civ_head).performClick();
        CloudTestSupport.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo_camera).performClick();
        CloudTestSupport.settle();
        IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(0, camera.requestCode);
        // The camera's 1200 px photo is written to its EXTRA_OUTPUT URI. The crop then receives
        // that same URI as data and is asked for 480 px.
        answerWithPhoto(edit, camera, 1200);
        crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        assertEquals(480, crop.intent.getIntExtra("outputX", 0));
        answerWithPhoto(edit, crop, 480);

        ((EditText) edit.findViewById(R.id.et_name)).setText(" alice2 ");
        ((EditText) edit.findViewById(R.id.et_description)).setText("Pilot");
        ((EditText) edit.findViewById(R.id.et_location)).setText("Shenzhen");
        edit.findViewById(R.id.nice_spinner).performClick();
        // The spinner's list lives in its private "popup" field, which is reached by reflection.
        // Clicking position 1 changes the stored sex from true to false.
        ListView sexes = ((ListPopupWindow) ReflectionHelpers.getField(edit.findViewById(R.id.nice_spinner), "popup")).getListView();
        sexes.performItemClick(sexes.getChildAt(1), 1, 1);
        // siv_right saves the form; the assertions below read the user back from a fresh query,
        // not from the object in memory.
        edit.findViewById(R.id.siv_right).performClick();
        CloudTestSupport.settle();

        AVUser stored = AVQuery.getQuery(AVUser.class).whereEqualTo("objectId", alice.getObjectId()).find().get(0);
        assertEquals("alice2", stored.getUsername());
        assertEquals("Pilot", stored.getString(ColumnNames.description));
        assertEquals("Shenzhen", stored.getString(ColumnNames.location));
        assertFalse(stored.getBoolean(ColumnNames.sex));
        // The new avatar is stored under the original name "head", whatever the crop output was
        // called.
        assertEquals("head", stored.getAVFile(ColumnNames.image).getOriginalName());
        // A one-element array lets the anonymous callback hand its error back to the test.
        final AVException[] error = new AVException[1];
        AVFile.withObjectIdInBackground(oldHead.getObjectId(), new GetFileCallback<AVFile>() {
            @Override
            public void done(AVFile file, AVException e) {
                error[0] = e;
            }
        });
        CloudTestSupport.settle();
        // Looking up the old avatar's objectId now fails, which shows that saving deleted the
        // replaced file.
        assertNotNull(error[0]);
        assertEquals(100, shadowOf(edit).getResultCode());
        assertTrue(edit.isFinishing());

        // Back on the Me tab the header reloads with the new name.
        shadowOf(main).receiveResult(toEdit.intent, 100, null);
        CloudTestSupport.until(() -> "alice2".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString()));
    }
}
