/*
 * Drives the photo flow offline under Robolectric: the home screen's storage permission and
 * gallery pick, the editor that saves the image, the share screen's buttons, the overflow menu,
 * the push registration service and the creations grid. Each test starts with the globals reset
 * and the network off. It checks only what the screens start, show or store.
 */
package ween.photolab.magicphotolab;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import it.repix.android.RepixActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ween.photolab.magicphotolab.activity.MyCreationActivity;
import ween.photolab.magicphotolab.activity.PrivacyPolicyActivity;
import ween.photolab.magicphotolab.activity.SecondActivity;
import ween.photolab.magicphotolab.activity.ShareActivity;
import ween.photolab.magicphotolab.gcm.RegistrationIntentService;
import ween.photolab.magicphotolab.global.Globals;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    /**
     * The Robolectric application, used for file paths, permissions, package manager entries and
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        TestSupport.resetGlobals();
        TestSupport.setOnline(false);
    }

    private static String startedClass(Activity activity) {
        // Takes the next queued started intent, so each call uses one up. It throws
        // NullPointerException when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pickedPhotoGoesThroughEditorToShareScreen() throws Exception {
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // The user has answered the storage request that the screen makes at start.
        ReflectionHelpers.setField(Activity.class, home, "mHasCurrentPermissionsRequest", false);
        // The gallery button must ask for READ_EXTERNAL_STORAGE before any pick.
        home.findViewById(R.id.ivgallery).performClick();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // A cancelled request or a denial is told and asks no more.
        home.onRequestPermissionsResult(3, new String[0], new int[0]);
        home.onRequestPermissionsResult(3, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The toast checked here is the one the denial produced.
        assertEquals("Storage access is needed to pick a photo", ShadowToast.getTextOfLatestToast());
        // The grant is also given to the application shadow, so a later permission check by the
        // screen sees it.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(3, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only after the grant is the picker started for a result.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = new File(app.getFilesDir(), "photo.jpg");
        // A real 4 by 2 JPEG is written because ExifInterface needs a file it can parse to store
        // the orientation tag.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Returns the file URI as the pick result. The home screen must then start the editor with
        // the file path and the rotation in degrees, here 90 from ORIENTATION_ROTATE_90.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(photo.getPath(), edit.getStringExtra("path"));
        assertEquals(90, edit.getIntExtra("orientation", 0));

        // No path is passed on when none is found: another volume, or no data column.
        ResolveInfo storage = new ResolveInfo();
        // Registering a document provider for this authority makes DocumentsContract treat URIs
        // under it as document URIs.
        storage.providerInfo = new ProviderInfo();
        storage.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), storage);
        // The cursor claims a first row but has no columns, so a lookup of the data column finds
        // nothing.
        shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public void close() { }
        });
        // The first URI is a document on a volume other than primary; the second is a media
        // content URI. Both must still start the editor, but with no path extra.
        for (Uri unknown : new Uri[]{DocumentsContract.buildDocumentUri(storage.providerInfo.authority, "1234-5678:a.jpg"), Uri.parse("content://media/7")}) {
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(unknown));
            assertNull(shadowOf(home).getNextStartedActivity().getStringExtra("path"));
        }

        // The editor is built with the intent the home screen started. It must save an image and
        // start the share screen straight away.
        RepixActivity editor = Robolectric.buildActivity(RepixActivity.class, edit).setup().get();
        Intent share = shadowOf(editor).getNextStartedActivity();
        // The saved file must exist on disk, not only be named.
        assertTrue(new File(RepixActivity.urlForShareImage).isFile());
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // The share screen must show the same path that the editor published.
        assertEquals(RepixActivity.urlForShareImage, ((TextView) shareScreen.findViewById(R.id.txtPath)).getText().toString());
    }

    @Test
    public void shareButtonsSendTheImageAndToastWhenTheAppIsMissing() {
        // With no published path, the More button shows a toast instead of sharing.
        RepixActivity.urlForShareImage = null;
        Robolectric.buildActivity(ShareActivity.class).setup().get().findViewById(R.id.btnMore).performClick();
        assertEquals("No image to share", ShadowToast.getTextOfLatestToast());
        RepixActivity.urlForShareImage = new File(app.getFilesDir(), "saved.jpg").getPath();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.btnMore).performClick();
        // With a path set, More opens a chooser and the home icon returns to the home screen.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        share.findViewById(R.id.iv_home).performClick();
        assertEquals(SecondActivity.class.getName(), startedClass(share));

        // From here on, Robolectric throws ActivityNotFoundException for any intent no registered
        // activity resolves, so the missing-app branch runs.
        shadowOf(app).checkActivities(true);
        share.findViewById(R.id.btnWhatsapp).performClick();
        assertEquals("WhatsApp doesn't installed", ShadowToast.getTextOfLatestToast());

        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "Share";
        // Registers an activity for image sends to that package, so the same button's intent now
        // resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.whatsapp"), whatsapp);
        share.findViewById(R.id.btnWhatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        // The intent must go to that package with the image attached as a file URI stream.
        assertEquals(Uri.fromFile(new File(RepixActivity.urlForShareImage)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuRatesTheAppAndShowsTheKnownPrivacyLink() {
        // A known link makes the privacy screen take its WebView branch.
        Globals.privacyPolicy = "https://example.com/privacy";
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        home.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();

        // Item 1 rates the app by opening the store page of the app's own package.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
        assertEquals("https://play.google.com/store/apps/details?id=ween.photolab.magicphotolab", shadowOf(home).getNextStartedActivity().getDataString());

        // Item 0 opens the privacy screen, built here from the intent the home screen started.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(0));
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The privacy screen sets its WebView as the only child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registrationServiceSetsIsTokenOnce() throws Exception {
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // A first home launch must start the registration service, since isToken is not set yet.
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

        // Runs the service with start id 1. Its work runs on the IntentService worker thread, so
        // the flag is polled.
        Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> app.getSharedPreferences("Helloween+Apps", 0).getBoolean("isToken", false));
        assertTrue(app.getSharedPreferences("Helloween+Apps", 0).getBoolean("isToken", false));

        // A second home launch sees isToken as true and must start no service.
        Robolectric.buildActivity(SecondActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void creationsListSavedImagesNewestFirstAndOpenOneToShare() throws Exception {
        SecondActivity home = Robolectric.buildActivity(SecondActivity.class).setup().get();
        home.findViewById(R.id.ivcreation).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // Before the folder exists, the grid must be empty.
        assertEquals(0, grid(Robolectric.buildActivity(MyCreationActivity.class, open).setup().get()).getCount());

        File folder = new File(Environment.getExternalStorageDirectory(), Globals.Edit_Folder_name);
        folder.mkdirs();
        File older = new File(folder, "a.jpg");
        File newer = new File(folder, "b.jpg");
        older.createNewFile();
        newer.createNewFile();
        // Times are in milliseconds; b.jpg is 100000000000 ms newer, so it must come first.
        older.setLastModified(2000000000000L);
        newer.setLastModified(2100000000000L);

        MyCreationActivity creations = Robolectric.buildActivity(MyCreationActivity.class, open).setup().get();
        GridView grid = grid(creations);
        assertEquals(2, grid.getCount());
        // Tapping position 0 must publish the newer file's path and open the share screen.
        grid.performItemClick(null, 0, 0);
        assertEquals(newer.getPath(), RepixActivity.urlForShareImage);
        assertEquals(ShareActivity.class.getName(), startedClass(creations));
    }

    private static GridView grid(Activity activity) {
        // MyCreationActivity sets the grid itself as its content view, so the grid is the frame's
        // first child.
        return (GridView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
