/*
 * Shows the profile held in the UserStore in editable fields, lets the user replace or remove the
 * profile picture, and saves the result through ProfileRepository, which answers through
 * onSaveSuccess or onSaveFailed. onCreate builds the lock state and enables the options menu.
 * onCreateView inflates the layout once and reuses it, and onActivityCreated binds the fields and
 * labels before populateFields fills them. The picture flow is a chain: picker dialog, permission
 * check, camera or gallery intent, onActivityResult, then compression into the one temporary PNG
 * path from getImageFilePath, which is then displayed. Saving checks the email, sends the field
 * values and that temp file, and shows a blocking progress dialog until a callback arrives.
 */
package app.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.aventri.miamicosmeticsurgery300002969.R;
import com.tapcrowd.app.BaseFragment;
import com.tapcrowd.app.utils.AccessibilityUtils;
import com.tapcrowd.app.utils.Analytics;
import com.tapcrowd.app.utils.AppLog;
import com.tapcrowd.app.utils.AppState;
import com.tapcrowd.app.utils.ImageUtils;
import com.tapcrowd.app.utils.NavigationUtils;
import com.tapcrowd.app.utils.PermissionUtils;
import com.tapcrowd.app.utils.StringUtils;
import com.tapcrowd.app.utils.UserStore;
import com.tapcrowd.app.utils.ViewUtils;

import localization.Translations;
import lockfactory.LockStateFactory;
import lockstate.LockState;
import profiledata.ProfileRepository;
import userstore.UserStoreProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the repository's save callback so that the async save can close the screen on success
 * or report an error on failure.
 */
public class EditProfileFragment extends BaseFragment implements ProfileRepository.SaveCallback {

    /**
     * The picture and the initials badge share one slot: showPicture, removePicture and
     * populateFields make one visible and hide the other.
     */
    private ImageView pictureView;
    private TextView initialsView;

    private EditText firstNameField, lastNameField, functionField, companyField, descriptionField, countryField, emailField, phoneField;
    /**
     * Kept as a field so the dialog's click listener can map the tapped index back to its label;
     * it is rebuilt each time the dialog opens.
     */
    private CharSequence[] pickerItems;

    /**
     * Assigned in populateFields. It must be set before getImageFilePath first runs, because the
     * path embeds the user's id.
     */
    private UserStore userStore;

    /**
     * Built lazily, once per fragment instance. The same path serves as the camera output, the
     * compression target, the file sent on save, and the file deleted on removal or view
     * destruction.
     */
    private String imagePath;
    /**
     * May be null; every check treats null as unlocked.
     */
    private LockState lockState;
    private ProgressDialog progressDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // viewReused is set by onCreateView when it returns an already-inflated root, whose
        // fields, labels and listeners are still bound, so binding again is skipped.
        if (viewReused) return;

        initialsView = getView().findViewById(R.id.initial);
        pictureView = getView().findViewById(R.id.image);

        ViewUtils.setText(getView(), R.id.edit, "inbox_action_edit");

        AccessibilityUtils.setContentDescription(getView().findViewById(R.id.picture), Translations.translate("profile_label_edit_profile_picture"));

        firstNameField = getView().findViewById(R.id.et_firstname);
        lastNameField = getView().findViewById(R.id.et_name);
        functionField = getView().findViewById(R.id.et_function);
        companyField = getView().findViewById(R.id.et_company);
        descriptionField = getView().findViewById(R.id.et_description);
        countryField = getView().findViewById(R.id.et_country);
        emailField = getView().findViewById(R.id.et_email);
        phoneField = getView().findViewById(R.id.et_phone);

        ViewUtils.setHint(firstNameField, "profile_placeholder_firstname");
        ViewUtils.setHint(lastNameField, "profile_placeholder_lastname");
        ViewUtils.setHint(functionField, "profile_placeholder_function");
        ViewUtils.setHint(companyField, "profile_placeholder_company");
        ViewUtils.setHint(descriptionField, "profile_placeholder_description");
        ViewUtils.setHint(countryField, "profile_placeholder_country");
        ViewUtils.setHint(emailField, "profile_placeholder_email");
        ViewUtils.setHint(phoneField, "profile_placeholder_phone");

        // rootView is the same view returned from onCreateView, so these labels land in the same
        // hierarchy as getView().
        ViewUtils.setText(rootView, R.id.lbl_firstname, "profile_label_firstname");
        ViewUtils.setText(rootView, R.id.lbl_name, "profile_label_lastname");
        ViewUtils.setText(rootView, R.id.lbl_function, "profile_lable_function");
        ViewUtils.setText(rootView, R.id.lbl_company, "profile_lable_company");
        ViewUtils.setText(rootView, R.id.lbl_country, "profile_lable_country");
        ViewUtils.setText(rootView, R.id.lbl_phone, "profile_label_phone");
        ViewUtils.setText(rootView, R.id.lbl_email, "profile_lable_email");

        NavigationUtils.attachModule(this, NavigationUtils.moduleKey("90", "list", null));

        // Must run after the field lookups above, since it writes into those EditTexts and toggles
        // the picture views.
        populateFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 0: camera capture, 1: gallery pick
        if (resultCode == Activity.RESULT_OK) {
            // Codes match the startActivityForResult calls in openCamera (0) and openGallery (1).
            // Cancelled or failed results are ignored, which leaves the current picture unchanged.
            switch (requestCode) {
                case 0:
                    handleCameraImage();
                    break;
                case 1:
                    handleGalleryImage(data);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, not in onActivityCreated, so it already exists when onCreateOptionsMenu
        // and populateFields consult it.
        lockState = LockStateFactory.create(AppLog.appConfig);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The Save item exists only when editing is allowed. 769 is its item id, which
        // onOptionsItemSelected matches.
        if (lockState == null || !lockState.isLocked()) {
            menu.add(Menu.NONE, 769, Menu.NONE, Translations.translate("profile_action_save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a re-created view, the cached root is detached from its old parent before being
        // returned, since Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        } else {
            viewReused = true;
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calling getImageFilePath here creates a fresh path if none was made yet; in that case
        // nothing exists to delete.
        File f = new File(getImageFilePath());
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    public void onSaveSuccess() {
        // The dialog is dismissed only if saveProfile created it and it is still on screen.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        // Closes the host activity, ending the edit session once the save is confirmed.
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, including Save, still falls through to the superclass, whose return value is
        // used.
        switch (item.getItemId()) {
            case 769:
                saveProfile();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 65: camera request, 64: gallery request
        if (requestCode == 65 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }

        if (requestCode == 64 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    @Override
    public void onSaveFailed() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(getActivity(), Translations.translate("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();

    }

    /**
     * Looks up the MediaStore DATA column for the URI. It returns "" for a null URI, a null cursor
     * or a cursor with no rows, and callers treat "" as "no file path" through
     * StringUtils.isEmpty.
     */
    private String getPathFromUri(Uri uri) {
        if (uri == null) return "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        String imagePath = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(projection[0]);
                imagePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return imagePath;
    }

    /**
     * Returns false when ImageUtils reports failure. Exceptions from compressing or decoding are
     * not caught here; they propagate to the two handle*Image callers, which catch them.
     */
    private boolean compressAndShowImage(String sourcePath, String targetPath, Bitmap.CompressFormat mimeType, int quality, float maxWidth, float maxHeight) {
        if (ImageUtils.compressImage(sourcePath, targetPath, mimeType, quality, maxWidth, maxHeight)) {
            showPicture(BitmapFactory.decodeFile(targetPath, new BitmapFactory.Options()));
            return true;
        }
        return false;
    }

    /**
     * Blanks "imageurl" in the store's data map, so a later save sends an empty URL. It then shows
     * initials and deletes the temp file, so the next upload carries no picture.
     */
    private void removePicture() {
        userStore.data.put("imageurl", "");
        pictureView.setVisibility(View.GONE);
        initialsView.setVisibility(View.VISIBLE);
        String fullName = userStore.getString("firstname") + " " + userStore.getString("name");
        String[] parts = fullName.trim().split(" ");
        // Initials come from the first letters of the first two space-separated words, for example
        // "Ann" + "Lee" gives "AL", and "Ann Marie" + "Lee" gives "AM". A lone "Lee" is trimmed to
        // ["Lee"] and gives "L"; when both are empty the split yields [""], so the result is "".
        String initials = (parts[0].isEmpty() ? "" : parts[0].substring(0, 1)) + (parts.length > 1 ? parts[1].substring(0, 1) : "");
        initialsView.setText(initials.toUpperCase(Locale.getDefault()));
        File f = new File(getImageFilePath());
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * The expecting-result flag is set before leaving the app; the picker is launched with request
     * code 1, which onActivityResult routes to handleGalleryImage.
     */
    private void openGallery() {
        AppState.ActivityFlags.setExpectingResult(getContext(), true);
        Intent selectPictureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        selectPictureIntent.setType("image/*");
        getActivity().startActivityForResult(selectPictureIntent, 1);
    }

    /**
     * Launches the camera app to write its full-size photo straight into the temp file, with
     * request code 0.
     */
    private void openCamera() {
        File photo = new File(getImageFilePath());
        Uri fileUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", photo);

        } else {
            fileUri = Uri.fromFile(photo);
        }
        AppState.ActivityFlags.setExpectingResult(getContext(), true);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The grant flags let the camera app write to the content URI without holding storage
        // permission itself.
        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        getActivity().startActivityForResult(takePictureIntent, 0);
    }

    private String getImageFilePath() {
        if (imagePath == null) {
            // The id and the timestamp are joined without a separator, for example id "42" and
            // time 1234 give ".../images/attendee_421234.png". The images directory is created
            // only on this first call.
            imagePath = Environment.getExternalStorageDirectory() + "/images/" + "attendee_" + userStore.getString("id") + System.currentTimeMillis() + ".png";
            File f = new File(Environment.getExternalStorageDirectory() + "/images");
            f.mkdirs();
        }
        return imagePath;

    }

    /**
     * The camera has already written the photo to the temp path, so that file is both source and
     * target: it is recompressed in place as PNG at quality 100, bounded to 800x800. Any false
     * result or exception ends in the generic error toast.
     */
    private void handleCameraImage() {
        try {
            if (compressAndShowImage(getImageFilePath(), getImageFilePath(), Bitmap.CompressFormat.PNG, 100, 800f, 800f)) {
                return;
            }
        } catch (Exception ex) {
            AppLog.Logger.error("TC: EditProfile", "Error while processing camera image : " + ex.getMessage());
        }
        Toast.makeText(getActivity(), Translations.translate("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

    /**
     * First asks the media store for a file path. If that fails, resolveImageUri decodes the
     * content and inserts a copy into the media store, and the copy's path is looked up instead.
     * The chosen file is then compressed into the temp path, which leaves the source image
     * untouched.
     */
    private void handleGalleryImage(Intent data) {
        Uri chosenUri = data.getData();
        String filePath = getPathFromUri(chosenUri);
        if (StringUtils.isEmpty(filePath)) {
            Uri imageUri = resolveImageUri(getContext().getApplicationContext(), chosenUri);
            filePath = getPathFromUri(imageUri);
            if (StringUtils.isEmpty(filePath)) {
                Toast.makeText(getActivity(), Translations.translate("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        try {
            if (compressAndShowImage(filePath, getImageFilePath(), Bitmap.CompressFormat.PNG, 100, 800f, 800f)) {
                return;
            }
        } catch (Exception ex) {
            AppLog.Logger.error("TC: EditProfile", "Error while processing gallery image : " + ex.getMessage());
        }
        Toast.makeText(getActivity(), Translations.translate("general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Click-listener adapter attached in populateFields; the View argument is not needed.
     */
    private void onPictureClick(View view) {
        showPictureOptions();
    }

    private void showPictureOptions() {

        final String takePicture = Translations.translate("profile_action_take_picture");
        final String openGallery = Translations.translate("profile_action_open_gallery");
        final String delete = Translations.translate("profile_action_delete");

        // Delete is offered when a remote picture URL is stored or a local temp picture exists.
        // The gallery option depends on the allow_import_from_camera_roll resource flag.
        if (userStore.hasValue("imageurl") || new File(getImageFilePath()).exists()) {
            if (getResources().getBoolean(R.bool.allow_import_from_camera_roll)) {
                pickerItems = new CharSequence[]{takePicture, openGallery, delete};
            } else {
                pickerItems = new CharSequence[]{takePicture, delete};
            }
        } else {
            if (getResources().getBoolean(R.bool.allow_import_from_camera_roll)) {
                pickerItems = new CharSequence[]{takePicture, openGallery};
            } else {
                pickerItems = new CharSequence[]{takePicture};
            }
        }

        new AlertDialog.Builder(getActivity())
                .setItems(pickerItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choices are matched by label, not by position, because the index of each
                        // option shifts between the four possible lists.
                        String name = (String) pickerItems[which];
                        if (name.equals(takePicture)) {
                            captureImageWithPermission();
                        } else if (name.equals(openGallery)) {
                            pickImageWithPermission();
                        } else if (name.equals(delete)) {
                            removePicture();
                        }
                    }
                })
                .show();
    }

    /**
     * An empty email is accepted. A non-empty one must fully match Patterns.EMAIL_ADDRESS,
     * otherwise a toast is shown and nothing is sent.
     */
    private void saveProfile() {
        if (emailField.getText() != null) {
            final String email = emailField.getText().toString();
            if (email.length() > 0) {

                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                Matcher matcher = emailPattern.matcher(email);
                if (!matcher.matches()) {
                    Toast.makeText(getContext(), Translations.translate("general_alert_message_provide_valid_email"), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Sends the stored picture URL, which is empty after removePicture, along with the temp
        // file; that file may not exist if no new picture was taken or chosen.
        ProfileRepository.saveProfile(this, getActivity(),
                userStore.getString("id"), userStore.getString("eventid"),
                firstNameField.getText().toString(), lastNameField.getText().toString(), companyField.getText().toString(),
                functionField.getText().toString(), emailField.getText().toString(), phoneField.getText().toString(),
                descriptionField.getText().toString(), countryField.getText().toString(),
                userStore.getString("imageurl", ""), new File(getImageFilePath()));


        // Non-cancelable, so the user waits for onSaveSuccess or onSaveFailed, both of which
        // dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(Translations.translate("general_alert_message_loading"));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Tracked on every submitted save, before the outcome is known.
        Analytics.INSTANCE.track("saveprofile", "registrant", userStore.getString("id"));
    }

    private void showPicture(Bitmap picture) {
        pictureView.setImageBitmap(picture);
        pictureView.setVisibility(View.VISIBLE);
        initialsView.setVisibility(View.GONE);
    }

    private void populateFields() {
        // userStore is fetched here, so nothing that reads it may run before this method.
        ensureInitialized();
        userStore = UserStoreProvider.getUserStore(getContext());

        // With a stored URL the remote image is loaded into pictureView; without one, initials
        // built by StringUtils are shown instead.
        if (userStore.hasValue("imageurl")) {
            ImageUtils.loadImage(pictureView, userStore.getValue("imageurl", false));
        } else {
            pictureView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(StringUtils.initials(userStore.getString("firstname"), userStore.getString("name")));
        }

        firstNameField.setText(userStore.getString("firstname"));
        lastNameField.setText(userStore.getString("name"));
        functionField.setText(userStore.getString("function"));
        companyField.setText(userStore.getString("company"));
        descriptionField.setText(userStore.getString("description"));
        countryField.setText(userStore.getString("country"));
        emailField.setText(userStore.getString("email"));
        phoneField.setText(userStore.getString("phonenr"));

        // A locked profile is read-only: the edit label is hidden, every field is disabled, and
        // rows whose key has no value are hidden. Company and email hide only their wrapper, and
        // description hides the field itself along with its divider.
        if (lockState != null && lockState.isLocked()) {
            getView().findViewById(R.id.edit).setVisibility(View.GONE);

            firstNameField.setEnabled(false);
            lastNameField.setEnabled(false);
            functionField.setEnabled(false);
            companyField.setEnabled(false);
            descriptionField.setEnabled(false);
            countryField.setEnabled(false);
            emailField.setEnabled(false);
            phoneField.setEnabled(false);

            if (!userStore.hasValue("firstname")) {
                getView().findViewById(R.id.wrap_firstname).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_firstname).setVisibility(View.GONE);
            }

            if (!userStore.hasValue("name")) {
                getView().findViewById(R.id.wrap_name).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_name).setVisibility(View.GONE);

            }

            if (!userStore.hasValue("function")) {
                getView().findViewById(R.id.wrap_function).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_function).setVisibility(View.GONE);

            }

            if (!userStore.hasValue("company")) {
                getView().findViewById(R.id.wrap_company).setVisibility(View.GONE);
            }

            if (!userStore.hasValue("description")) {
                descriptionField.setVisibility(View.GONE);
                getView().findViewById(R.id.divider_description).setVisibility(View.GONE);
            }

            if (!userStore.hasValue("country")) {
                getView().findViewById(R.id.wrap_country).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_country).setVisibility(View.GONE);

            }

            if (!userStore.hasValue("phonenr")) {
                getView().findViewById(R.id.wrap_phone).setVisibility(View.GONE);
                getView().findViewById(R.id.divider_phone).setVisibility(View.GONE);

            }

            if (!userStore.hasValue("email")) {
                getView().findViewById(R.id.wrap_email).setVisibility(View.GONE);
            }


        } else {
            // The picture click listener is attached only when unlocked, so a locked profile can
            // never open the picker.
            getView().findViewById(R.id.picture).setOnClickListener(this::onPictureClick);
        }
    }

    /**
     * Returns null when the URI has no authority, when its stream cannot be opened, or when the
     * content does not decode as a bitmap. Otherwise it returns the media store URI of a newly
     * inserted copy. The stream is closed in finally on every path, and a close failure is only
     * logged.
     */
    public static Uri resolveImageUri(Context context, Uri imageUri) {
        String authority = imageUri.getAuthority();
        if (authority != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(imageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                imageUri = bitmap == null ? null : saveBitmapToUri(context, bitmap);
            } catch (FileNotFoundException e) {
                AppLog.Logger.error("TC: Edit Profile", "Error while getting image URI : " + e.getMessage());
                imageUri = null;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    AppLog.Logger.error("TC: Edit Profile", "Error while getting image URI : " + e.getMessage());
                }
            }
        } else {
            imageUri = null;
        }
        return imageUri;
    }

    public static Uri saveBitmapToUri(Context context, Bitmap bitmap) {
        // Inserts the bitmap into the shared media store and returns its content URI.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap under the title "Title" and returns the new entry's
        // content URI as a string.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);

        return Uri.parse(path);
    }

    /**
     * Request code 64 brings a granted result back to openGallery through
     * onRequestPermissionsResult.
     */
    private void pickImageWithPermission() {
        if (!PermissionUtils.hasFeature(getContext(), "CAMERA")) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 64);
            }
        } else {
            openGallery();
        }
    }

    /**
     * When the device reports a camera, CAMERA and both storage permissions must all be granted
     * before the camera opens; otherwise they are requested with code 65, and
     * onRequestPermissionsResult opens the camera if CAMERA is granted. Without the feature,
     * openCamera runs directly.
     */
    private void captureImageWithPermission() {
        if (PermissionUtils.hasFeature(getContext(), "CAMERA")) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 65);
            }
        } else {
            openCamera();
        }
    }
}
