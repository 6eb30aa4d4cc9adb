/*
 * Runs each list request on a new thread. The thread reads the whole response and parses it as an
 * object holding a data array. Only when parsing succeeds does it cache the splash JSON, copy any
 * non-empty ac_link and privacy_link into Globals, and post the list to the asking screen's
 * listener on the main looper. The exit flag set by the public method decides whether the JSON is
 * cached and which listener method receives the list. An exception while reading or parsing ends
 * the request before the cache or Globals are touched.
 */
package ween.photolab.magicphotolab.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ween.photolab.magicphotolab.global.Globals;
import ween.photolab.magicphotolab.model.AppList;

/**
 * Fetches the promoted app lists off the main thread and hands them to the screen that asked, on
 * the main thread. A failed fetch or bad JSON hands nothing on.
 */
public class AppListJSONParser {

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> splashAppLists);

        void OnAppListReceivedExit(ArrayList<AppList> exitAppLists);
    }

    /** Fetches the splash list and caches its JSON under "splash1_json" for the offline screens. */
    public void SelectAllApps(Context screen, String url) {
        fetch(screen, url, false);
    }

    public void SelectAllAppsExit(Context screen, String url) {
        fetch(screen, url, true);
    }

    private void fetch(final Context screen, final String url, final boolean exit) {
        // The screen must implement AppListListener; otherwise this cast throws on the calling
        // thread before any request is made.
        final AppListListener listener = (AppListListener) screen;
        // The handler is bound to the main looper so the listener can update views, whichever
        // thread called fetch.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    // Each timeout is 10000 ms; when one runs out, the exception ends the request
                    // silently in the catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
                    // The pattern \\A matches only at the start of the input, so the first token
                    // is the whole body. An empty body makes next throw, which the catch absorbs.
                    String json = scanner.useDelimiter("\\A").next();
                    scanner.close();
                    JSONObject jsonObject = new JSONObject(json);
                    // The body is parsed before anything is stored, so a body such as not json, or
                    // one without data, leaves the cache and Globals unchanged.
                    final ArrayList<AppList> appLists = SetAppListPropertiesFromJSONArray(jsonObject.getJSONArray("data"));
                    if (!exit) {
                        PreferencesUtils.getInstance(screen).setPrefString("splash1_json", json);
                    }
                    // optString gives an empty string for a missing key, so an absent link keeps
                    // its earlier value.
                    if (!TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                        Globals.accountLink = jsonObject.optString("ac_link");
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                        Globals.privacyPolicy = jsonObject.optString("privacy_link");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (exit) {
                                listener.OnAppListReceivedExit(appLists);
                            } else {
                                listener.OnAppListReceived(appLists);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Keeps the array's order. A missing app_name, package_name or app_icon in any entry throws
     * JSONException and fails the whole list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) throws JSONException {
        ArrayList<AppList> appLists = new ArrayList<AppList>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject app = jsonArray.getJSONObject(i);
            appLists.add(new AppList(app.getString("app_name"), app.getString("package_name"), app.getString("app_icon")));
        }
        return appLists;
    }
}
