/*
 * Builds the exit screen's three-column grid of promoted apps. It uses the list already held in
 * Globals when that list has entries, and otherwise fetches it in the background. The fetch
 * answers through OnAppListReceivedExit on the main thread, which keeps a non-empty list in
 * Globals for the next visit and fills the grid. An empty or failed answer leaves the grid with no
 * adapter. The Yes and No handlers differ only in the result code they leave for the caller.
 */
package ween.photolab.magicphotolab.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import ween.photolab.magicphotolab.R;
import ween.photolab.magicphotolab.adapter.AppLIstAdapterSplash;
import ween.photolab.magicphotolab.global.Globals;
import ween.photolab.magicphotolab.model.AppList;
import ween.photolab.magicphotolab.util.AppListJSONParser;

/**
 * Asked for on Back from the home screen: shows the exit list of promoted apps. "Yes" answers
 * RESULT_OK, so the home screen finishes; "No" closes without it.
 */
public class ExitActivity extends Activity implements AppListJSONParser.AppListListener {

    private RecyclerView rvExitApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        rvExitApps = (RecyclerView) findViewById(R.id.rv_exit_apps);
        rvExitApps.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        // A list kept from an earlier visit is reused, so the screen opens without a network
        // request.
        if (Globals.exitAppLists.size() > 0) {
            setRecyclerView(Globals.exitAppLists);
        } else {
            new AppListJSONParser().SelectAllAppsExit(this, Globals.strURLExitHalf);
        }
    }

    private void setRecyclerView(ArrayList<AppList> appList) {
        rvExitApps.setAdapter(new AppLIstAdapterSplash(this, appList));
    }

    public void yesClick(View v) {
        // RESULT_OK is the code the caller acts on; noClick leaves the default cancelled result.
        setResult(RESULT_OK);
        finish();
    }

    public void noClick(View v) {
        finish();
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> splashAppLists) {
        // Only the exit list is requested here.
    }

    @Override
    public void OnAppListReceivedExit(ArrayList<AppList> exitAppLists) {
        // An empty list is not stored, so the next visit fetches again.
        if (exitAppLists != null && exitAppLists.size() > 0) {
            Globals.exitAppLists = exitAppLists;
            setRecyclerView(exitAppLists);
        }
    }
}
