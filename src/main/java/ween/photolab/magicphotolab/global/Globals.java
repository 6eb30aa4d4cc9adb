package ween.photolab.magicphotolab.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import ween.photolab.magicphotolab.model.AppList;

/**
 * App-wide state: the promoted app lists, where they are fetched from, and the links they carry.
 */
public class Globals {

    public static ArrayList<AppList> splashAppLists = new ArrayList<AppList>();
    public static ArrayList<AppList> exitAppLists = new ArrayList<AppList>();

    /** Full addresses of the two lists; by default the server stand-in in stubs/promo. */
    public static String strURLSplashHalf = "http://localhost:8000/splash.json";
    public static String strURLExitHalf = "http://localhost:8000/exit.json";

    /** The lists' "ac_link" and "privacy_link". */
    public static String accountLink;
    public static String privacyPolicy;

    /** The app's display name: the creations folder and the share text. */
    public static final String Edit_Folder_name = "Photo Editor";

    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
