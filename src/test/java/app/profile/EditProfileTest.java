/*
 * Exercises the edit-profile screen against an EventApi server. setUp points apiurl at that server
 * with lockprofile 0, stores user 31 of event 5, and reloads AppLog.appConfig from the stored
 * settings; the locked test reloads it again after changing lockprofile. Saving goes through menu
 * item 769 and is checked both in the server's profiles map and in the local user table. The
 * picture tests answer camera and gallery requests by hand through the shadow activity's result
 * delivery.
 */
package app.profile;

import static app.askquestion.AskQuestionFragmentTest.open;
import static app.askquestion.AskQuestionFragmentTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aventri.miamicosmeticsurgery300002969.R;
import com.tapcrowd.app.TCApplication;
import com.tapcrowd.app.utils.AppLog;
import com.tapcrowd.app.utils.Navigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;

import app.auth.UserSettingsDao;
import database.Database;
import standin.Browser;
import standin.EventApi;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private EventApi api;

    @Before
    public void setUp() throws Exception {
        api = new EventApi();
        sql("INSERT INTO user_settings_app (appid, apiurl, lockprofile) VALUES (300002969, '" + api.url() + "', 0)",
                "INSERT INTO user (id, eventid, firstname, name, company, email) VALUES (31, 5, 'Ann', 'Lee', 'Clinic', 'ann@example.com')");
        // AppLog.appConfig is a static field, so it is refreshed here to match the row just
        // inserted.
        AppLog.appConfig = UserSettingsDao.findByAppId(TCApplication.APP_ID);
    }

    @After
    public void tearDown() {
        api.close();
    }

    private static Activity profile() {
        return open(Navigator.EDIT_PROFILE, "eventid", "5", "moduletypeid", "90", "launcherid", "4");
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String user(String column) {
        return Database.getFirstObjectOfTable("user").get(column);
    }

    @Test
    public void savesTheEditedProfile() throws Exception {
        Activity activity = profile();
        assertEquals("Ann", field(activity, R.id.et_firstname).getText().toString());
        // The initials come from the first name and the name, and with no image the image view is
        // gone.
        assertEquals("AL", ((TextView) activity.findViewById(R.id.initial)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());

        field(activity, R.id.et_company).setText("Miami Clinic");
        field(activity, R.id.et_phone).setText("555 0100");
        // The save item 769 exists only while the profile is not locked; the test waits until
        // saving finishes the activity.
        assertNotNull(activity.findViewById(769));
        shadowOf(activity).clickMenuItem(769);
        Browser.await(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The server stores the posted form under the user id 31, with the field names the app
        // sends, and the local user row must be updated to match.
        assertEquals("Miami Clinic", api.profiles.get("31").getString("company"));
        assertEquals("555 0100", api.profiles.get("31").getString("phonenr"));
        assertEquals("Miami Clinic", user("company"));
        assertEquals("555 0100", user("phonenr"));
    }

    @Test
    public void aBadEmailOrAFailedSaveKeepsTheScreen() {
        Activity activity = profile();
        // An address with nothing after the at sign is refused before any request is sent, so the
        // server has no profiles.
        field(activity, R.id.et_email).setText("ann@");
        shadowOf(activity).clickMenuItem(769);
        assertEquals("Please provide a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(api.profiles.isEmpty());

        // With the server stopped the save fails, the error toast is shown and the screen stays
        // open.
        api.close();
        field(activity, R.id.et_email).setText("ann@example.com");
        shadowOf(activity).clickMenuItem(769);
        Browser.await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLockedProfileOnlyShowsTheFilledFields() {
        // A locked profile disables the fields and hides the save item; a field with a value keeps
        // its wrapper, while the empty phone field's wrapper and divider are hidden.
        sql("UPDATE user_settings_app SET lockprofile = 1");
        AppLog.appConfig = UserSettingsDao.findByAppId(TCApplication.APP_ID);
        Activity activity = profile();

        assertFalse(field(activity, R.id.et_firstname).isEnabled());
        assertNull(activity.findViewById(769));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrap_company).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wrap_phone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.divider_phone).getVisibility());
    }

    /**
     * Taps the picture and returns the options dialog, checking its item count: 2 while no picture
     * is shown, 3 once one is, the third removing it.
     */
    private static AlertDialog pictureOptions(Activity activity, int expectedItems) {
        activity.findViewById(R.id.picture).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expectedItems, dialog.getListView().getAdapter().getCount());
        return dialog;
    }

    @Test
    public void aCameraPictureIsScaledShownSavedAndDeleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.camera", true);
        Activity activity = profile();
        // Before permissions are granted the camera option is expected to start an activity for
        // result with request code 65; after granting them the same option starts the camera
        // intent.
        shadowOf(pictureOptions(activity, 2)).clickOnItem(0);
        assertEquals(65, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(pictureOptions(activity, 2)).clickOnItem(0);
        android.content.Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 1600 by 1200 PNG to the images folder under the name in the camera intent's
        // output URI, as the camera app would have.
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/images/"
                + output.getLastPathSegment())) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        ImageView picture = activity.findViewById(R.id.image);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The shown picture is 800 by 600, half of the 1600 by 1200 original in each dimension.
        assertEquals(800, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(600, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

        shadowOf(activity).clickMenuItem(769);
        Browser.await(activity::isFinishing);
        // EventApi decodes the uploaded Base64 image, keeps it under images/31.png and returns
        // that address, which is saved as the local imageurl.
        assertEquals(api.url() + "images/31.png", user("imageurl"));

        // With the first name blank and the image loaded back from the server, removing the
        // picture hides it and leaves only the name's initial.
        sql("UPDATE user SET firstname = ''");
        Activity again = profile();
        ImageView loaded = again.findViewById(R.id.image);
        Browser.await(() -> loaded.getDrawable() instanceof BitmapDrawable);
        assertEquals(800, ((BitmapDrawable) loaded.getDrawable()).getBitmap().getWidth());
        shadowOf(pictureOptions(again, 3)).clickOnItem(2);
        assertEquals(View.GONE, loaded.getVisibility());
        assertEquals("L", ((TextView) again.findViewById(R.id.initial)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoImageIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = profile();
        shadowOf(pictureOptions(activity, 2)).clickOnItem(1);
        android.content.Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/file/7");
        // The picked content URI yields four text bytes, so the result must show the error toast
        // and leave the image hidden.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("text".getBytes()));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new android.content.Intent().setData(picked));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
    }
}
