/*
 * Home screen for choosing a photo to edit. onCreate requests a banner ad, starts the token
 * registration service while a stored flag is unset, fetches the promoted-app list (or reads
 * cached JSON when offline) and, on API 23+, asks for storage permissions. Picking a photo runs
 * startClick, then openGallery, then onActivityResult with request code 200, then processImageUri.
 * processImageUri resolves the picked Uri to a file path, reads the EXIF rotation through
 * getOrientation and starts RepixActivity with the Uri, the path and the rotation as extras. Back
 * opens ExitActivity for result code 3, and an OK result from it closes this screen.
 */
package ween.photolab.magicphotolab.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import it.repix.android.RepixActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ween.photolab.magicphotolab.R;
import ween.photolab.magicphotolab.gcm.RegistrationIntentService;
import ween.photolab.magicphotolab.global.Globals;
import ween.photolab.magicphotolab.model.AppList;
import ween.photolab.magicphotolab.util.AppListJSONParser;
import ween.photolab.magicphotolab.util.PreferencesUtils;

public class SecondActivity extends Activity implements AppListJSONParser.AppListListener {

    /**
     * Request code for the launch-time prompt sent by checkMultiplePermissions;
     * onRequestPermissionsResult has no case for it, so its result changes nothing here.
     */
    private static final int REQ_CODE_GALLERY_CAMERA = 124;
    /**
     * Request code for the single read-storage prompt sent by startClick. The value 3 is also used
     * as the ExitActivity request code, but permission results and activity results arrive through
     * separate callbacks.
     */
    private static final int REQ_LAST = 3;
    private AppListJSONParser objAppListJSONParser;
    private PreferencesUtils pref;
    private SharedPreferences preference;
    /**
     * Holds the latest split of a document id; processImageUri both writes and reads it within the
     * same call.
     */
    private String[] documentIdParts;
    public static int pos;

    ImageButton creation, gallery;
    ImageView more;

    /**
     * Set from the gallery result in onActivityResult and read by processImageUri; being static,
     * it outlives this instance.
     */
    public static Uri imageUri;
    /**
     * Static; processImageUri clears it first, so a Uri it can't resolve leaves it null.
     */
    public static String filePath;

    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second2);

        AdManager manager = new AdManager();
        manager.RequestBanner((AdView) findViewById(R.id.adView));

        sendAppToken();

        objAppListJSONParser = new AppListJSONParser();
        pref = PreferencesUtils.getInstance(this);
        // Must follow the assignments of objAppListJSONParser and pref, because the online path
        // uses the parser and the offline path reads preferences.
        setNetworkdetail();

        // Runtime permissions exist only from API 23; on older versions storage access is granted
        // at install, so no prompt is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkMultiplePermissions();
        }

        gallery = (ImageButton) findViewById(R.id.ivgallery);
        creation = (ImageButton) findViewById(R.id.ivcreation);

        more = (ImageView) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreOption();
            }
        });

    }

    /**
     * The popup is anchored to the more view. Items are matched by their visible title text, so
     * renaming a title in the menu resource stops its action from running.
     */
    private void moreOption() {
        PopupMenu popup = new PopupMenu(this, more);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.poupup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getTitle().equals("Privacy Policy")) {
                    Intent i = new Intent(SecondActivity.this, PrivacyPolicyActivity.class);
                    startActivity(i);
                } else if (item.getTitle().equals("Rate This App")) {
                    menuRate();
                }
                return true;
            }
        });
        popup.show();
    }

    // rate app
    public void menuRate() {
        // Opens the store page for this package. If no installed app can handle the view intent,
        // the ActivityNotFoundException is caught and shown as a toast.
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }

    private void sendAppToken() {
        // This class never stores true under isToken, so the registration service starts on each
        // onCreate until other code sets that flag.
        preference = getApplicationContext().getSharedPreferences("Helloween+Apps", MODE_PRIVATE);
        if (!preference.getBoolean("isToken", false)) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Ungranted permissions are gathered so that both can be requested in one system
            // dialog.
            final List<String> permissionsList = new ArrayList<String>();
            final List<String> permissionsNeeded = new ArrayList<String>();

            // addPermission appends the permission to permissionsList whenever it is not granted;
            // its return value only decides whether a label goes into permissionsNeeded.
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            // With both permissions already granted, nothing is requested and a debug line is
            // logged.
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQ_CODE_GALLERY_CAMERA);
            } else {
                Log.d("ABSOLUTE", "c");
            }
        }
    }

    /**
     * Returns false only when the permission is ungranted and the system says no rationale should
     * be shown, which is the case on a first request or after "don't ask again". It returns true
     * when the permission is granted, below API 23, or when a rationale is due. Any ungranted
     * permission is appended to permissionsList as a side effect.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    public void creationClick(View v) {
        Intent intent = new Intent(this, MyCreationActivity.class);
        startActivity(intent);
    }

    /**
     * Below API 23 the gallery opens at once. Otherwise a granted read permission opens it, and a
     * missing one triggers a REQ_LAST request that onRequestPermissionsResult turns into
     * openGallery on grant.
     */
    public void startClick(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            openGallery();
        } else {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, REQ_LAST);
            }
        }
    }

    private void openGallery() {
        // Request code 200 is the value onActivityResult matches before resolving the picked
        // image.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 200);
    }

    /**
     * Turns imageUri into a file path according to its authority or scheme. For example, document
     * id "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving <external
     * storage>/DCIM/a.jpg. Below API 19 only the content and file branches apply.
     */
    public void processImageUri() {
        Context context = getApplicationContext();
        Uri uri = imageUri;
        filePath = null;
        // Document Uris only exist from API 19; any other Uri falls through to the content and
        // file scheme checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                documentIdParts = DocumentsContract.getDocumentId(uri).split(":");
                // A volume other than "primary" leaves filePath null.
                if ("primary".equalsIgnoreCase(documentIdParts[0])) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + documentIdParts[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                filePath = getDataPath(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri))), null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like "image:1234". The prefix picks the image, video or
                // audio table, and the number is queried as _id.
                documentIdParts = DocumentsContract.getDocumentId(uri).split(":");
                String type = documentIdParts[0];
                Uri baseUri = null;
                if ("image".equals(type)) {
                    baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                filePath = getDataPath(context, baseUri, "_id=?", new String[]{documentIdParts[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri is queried directly for its _data column.
            filePath = getDataPath(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        // Runs after filePath is settled because getOrientation opens the file by that path. A
        // null path makes new File throw inside getOrientation's try, so the rotation falls back
        // to 0.
        int orientation = getOrientation(getApplicationContext(), imageUri, filePath);
        Intent intent = new Intent(getApplicationContext(), RepixActivity.class);
        // Both the Uri string and the path are sent; the path extra can be null when resolution
        // failed.
        intent.putExtra("imageUri", imageUri.toString());
        intent.putExtra("path", filePath);
        intent.putExtra("orientation", orientation);
        startActivity(intent);
    }

    /**
     * Maps the EXIF orientation tag to degrees: ORIENTATION_ROTATE_90 gives 90, ROTATE_180 gives
     * 180 and ROTATE_270 gives 270. A missing tag defaults to normal, and flipped or transposed
     * values fall outside the switch; both give 0. Any exception, such as a null path or an
     * unreadable file, is logged and also yields 0.
     */
    private static int getOrientation(Context context, Uri photoUri, String filePath) {
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(photoUri, null);
            File imageFile = new File(filePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Reads the "_data" column from the first row. Returns null when there is no cursor or no row,
     * and on any Throwable.
     */
    private static String getDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Declared outside the try so the catch can close a cursor that was opened before a
        // failure.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            // getColumnIndexOrThrow throws when the provider has no _data column; the catch then
            // closes the cursor and returns null.
            String pathString = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            cursor.close();
            return pathString;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * When online, the splash list is requested with this activity as listener, and results arrive
     * in OnAppListReceived. When offline, the cached JSON is read instead.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            requestAppList();
            if (Globals.splashAppLists.size() <= 0) {
                requestAppList();
            }
        } else {
            showMoreApps();
        }
    }

    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(this, Globals.strURLSplashHalf);
    }

    /**
     * Reads the cached "splash1_json" text and copies non-empty ac_link and privacy_link values
     * into Globals. getJSONArray throws when "data" is absent, but only after the links are
     * copied, so they still apply; both catches only log.
     */
    private void showMoreApps() {
        String strJsonSplash = pref.getPrefString("splash1_json");
        if (!TextUtils.isEmpty(strJsonSplash)) {
            try {
                JSONObject jsonSplashObject = new JSONObject(strJsonSplash);
                try {
                    if (jsonSplashObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonSplashObject.optString("ac_link"))) {
                        Globals.accountLink = jsonSplashObject.optString("ac_link");
                    }
                    if (jsonSplashObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonSplashObject.optString("privacy_link"))) {
                        Globals.privacyPolicy = jsonSplashObject.optString("privacy_link");
                    }

                    jsonSplashObject.getJSONArray("data").length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Uri or a failure while resolving it is logged and told.
        if (resultCode == RESULT_OK && requestCode == 200) {
            try {
                imageUri = data.getData();
                processImageUri();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "This image can't be opened", Toast.LENGTH_LONG).show();
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            // Only an OK result from ExitActivity closes this screen; any other result leaves it
            // open.
            finish();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Back never finishes this activity directly, and super.onBackPressed is not called; the
        // decision is left to ExitActivity's result.
        Intent in = new Intent(this, ExitActivity.class);
        startActivityForResult(in, 3);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQ_LAST:
                // A denial or a cancelled request (empty arrays) is told. A grant opens the gallery.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Storage access is needed to pick a photo", Toast.LENGTH_LONG).show();
                } else {
                    openGallery();
                }
                break;
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> splashAppLists) {
        // A null or empty list is ignored, so a non-empty list already in Globals is kept.
        if (splashAppLists != null && splashAppLists.size() > 0) {
            Globals.splashAppLists = splashAppLists;
        }
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> exitAppLists) {
        // Same rule as the splash list: only a non-empty exit list replaces Globals.exitAppLists.
        if (exitAppLists != null && exitAppLists.size() > 0) {
            Globals.exitAppLists = exitAppLists;
        }
    }

}
