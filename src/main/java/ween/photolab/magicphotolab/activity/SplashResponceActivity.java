/*
 * Shows promoted apps in a three-column grid. Online, it requests the splash list and, when
 * Globals holds no exit list, the exit list too. A non-empty splash list already in Globals is
 * shown at once; otherwise OnAppListReceived stores a non-empty list that arrives and displays it.
 * Offline, it parses the cached "splash1_json" text and shows its data array. A connectivity
 * receiver is registered in onResume and unregistered in onPause.
 */
package ween.photolab.magicphotolab.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ween.photolab.magicphotolab.R;
import ween.photolab.magicphotolab.adapter.AppLIstAdapterSplash;
import ween.photolab.magicphotolab.global.Globals;
import ween.photolab.magicphotolab.model.AppList;
import ween.photolab.magicphotolab.receiver.NetworkChangeReceiver;
import ween.photolab.magicphotolab.util.AppListJSONParser;
import ween.photolab.magicphotolab.util.PreferencesUtils;

public class SplashResponceActivity extends Activity implements AppListJSONParser.AppListListener {

    private RecyclerView rvSplashApps;
    private GridView rvList;
    private AppListJSONParser objAppListJSONParser;
    private PreferencesUtils pref;
    private AppLIstAdapterSplash objAppListAdapter;
    private BroadcastReceiver mNetworkBroadcastReceiver;
    private GridLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_responce);

        objAppListJSONParser = new AppListJSONParser();
        pref = PreferencesUtils.getInstance(this);

        rvSplashApps = (RecyclerView) findViewById(R.id.rv_splash_apps);
        // The layout manager is set here so the grid can lay out whenever setRecyclerView later
        // attaches an adapter.
        setRecyclerViewLayout();

        setNetworkdetail();
    }

    private void setRecyclerViewLayout() {
        rvSplashApps.setHasFixedSize(true);
        // Three vertical columns, not reversed; for example, seven apps fill rows of 3, 3 and 1.
        layoutManager = new GridLayoutManager(SplashResponceActivity.this, 3, GridLayoutManager.VERTICAL, false);
        rvSplashApps.setLayoutManager(layoutManager);
    }

    /**
     * Each call builds a new adapter that replaces the previous one, so a list from a later
     * callback replaces a list shown from cache.
     */
    private void setRecyclerView(ArrayList<AppList> appList) {
        rvSplashApps.setVisibility(View.VISIBLE);
        objAppListAdapter = new AppLIstAdapterSplash(SplashResponceActivity.this, appList);
        rvSplashApps.setAdapter(objAppListAdapter);
    }

    public void setNetworkdetail() {
        if (Globals.CheckNet(SplashResponceActivity.this)) {
            requestAppList();
            // The exit list is requested only while Globals has none; this screen stores it but
            // does not display it.
            if (Globals.exitAppLists.size() <= 0) {
                requestAppListExit();
            }
            if (Globals.splashAppLists.size() > 0) {
                setRecyclerView(Globals.splashAppLists);
            } else {
                requestAppList();
            }
        } else {
            showMoreApps();
        }
    }

    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(SplashResponceActivity.this, Globals.strURLSplashHalf);
    }

    private void requestAppListExit() {
        objAppListJSONParser.SelectAllAppsExit(SplashResponceActivity.this, Globals.strURLExitHalf);
    }

    private void showMoreApps() {
        String strJsonSplash = pref.getPrefString("splash1_json");
        // Nothing is shown when no cached JSON exists.
        if (!TextUtils.isEmpty(strJsonSplash)) {
            try {
                JSONObject jsonSplashObject = new JSONObject(strJsonSplash);
                try {
                    // Non-empty link values are copied into Globals before "data" is read, so they
                    // apply even when the array is missing or malformed.
                    if (jsonSplashObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonSplashObject.optString("ac_link"))) {
                        Globals.accountLink = jsonSplashObject.optString("ac_link");
                    }
                    if (jsonSplashObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonSplashObject.optString("privacy_link"))) {
                        Globals.privacyPolicy = jsonSplashObject.optString("privacy_link");
                    }

                    JSONArray jsonAppListSplash = jsonSplashObject.getJSONArray("data");
                    // An empty data array leaves setRecyclerView uncalled.
                    if (jsonAppListSplash.length() != 0) {
                        ArrayList<AppList> appList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonAppListSplash);
                        setRecyclerView(appList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> splashAppLists) {
        // Null or empty lists are ignored, keeping whatever list Globals and the grid already
        // hold.
        if (splashAppLists != null && splashAppLists.size() > 0) {
            Globals.splashAppLists = splashAppLists;
            setRecyclerView(splashAppLists);
        }
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> exitAppLists) {
        // Only a non-empty exit list replaces Globals.exitAppLists.
        if (exitAppLists != null && exitAppLists.size() > 0) {
            Globals.exitAppLists = exitAppLists;
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour, which finishes this activity.
        super.onBackPressed();
    }
}
