/*
 * Starts a Python HTTP server on port 8000 that serves the stubs/promo folder, and waits until the
 * port accepts connections. It then builds each activity the manifest resolves for the launcher
 * intent. For each screen it waits for the splash list to fill, lets the main looper run for a
 * second, and prints the class name, the title and the visible view tree. The server process is
 * destroyed in the finally block whether or not a step throws.
 */
package ween.photolab.magicphotolab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ween.photolab.magicphotolab.global.Globals;

/**
 * Starts the manifest's launcher screens under Robolectric with the promo server stand-in running,
 * and prints what each shows. Outside the normal test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Process server = new ProcessBuilder("python3", "-m", "http.server", "8000", "--bind", "127.0.0.1")
                .directory(new File("stubs/promo")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            TestSupport.waitFor(AppStart::answers);
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
                Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
                // The list arrives from a background fetch, so the print waits for it rather than
                // catching the screen mid-load.
                TestSupport.waitFor(() -> Globals.splashAppLists.size() > 0);
                // Idling for a second runs the callbacks the fetch posted to the main looper
                // before the tree is printed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                System.out.println("== " + info.activityInfo.name + " \"" + screen.getTitle() + "\"");
                print(screen.getWindow().getDecorView(), "");
            }
        } finally {
            server.destroy();
        }
    }

    private static boolean answers() {
        // A socket that opens is closed at once by the try block. Any failure, such as a refused
        // connection while the server is still starting, reads as not ready.
        try (Socket socket = new Socket("localhost", 8000)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id prints only its class. For example, a TextView with id txtPath and
        // text a prints as TextView #txtPath "a".
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            // Each level of children is indented two spaces deeper than its parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
