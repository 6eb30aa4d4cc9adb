/*
 * Displays the edited image whose path is stored in RepixActivity.urlForShareImage, shows that
 * path as text, and shares it as a file Uri through ACTION_SEND. The send goes either to one fixed
 * app package or to a system chooser. An interstitial ad is requested in onCreate and shown after
 * the home button restarts SecondActivity. A connectivity receiver is registered in onResume and
 * unregistered in onPause. Both back and home start SecondActivity with NEW_TASK and CLEAR_TASK,
 * which removes this screen with the rest of the task.
 */
package ween.photolab.magicphotolab.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import it.repix.android.RepixActivity;

import java.io.File;
import java.lang.reflect.Method;

import ween.photolab.magicphotolab.R;
import ween.photolab.magicphotolab.global.Globals;
import ween.photolab.magicphotolab.receiver.NetworkChangeReceiver;

public class ShareActivity extends Activity implements View.OnClickListener {

    private ImageView imageView;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    private LinearLayout adView, nativeAdContainer;
    private ImageButton iv_home;

    TextView txtPath;
    AdManager manager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // allow sharing file:// URIs on Android N and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is not part of the public SDK, so it is looked up by name. Any
                // failure is logged and onCreate carries on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        manager = new AdManager();
        // Requested at creation so the ad has time to load before BtnHome shows it.
        manager.RequsetInterstial(this);

        imageView = (ImageView) findViewById(R.id.imageView);

        setImageBitmap();
        txtPath = (TextView) findViewById(R.id.txtPath);

        iv_home = (ImageButton) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(new BtnHome());

        setNetworkdetail();
        txtPath.setText(RepixActivity.urlForShareImage);
    }

    private void setImageBitmap() {
        // With no stored path, nothing is loaded and the image view stays as laid out.
        if (RepixActivity.urlForShareImage != null) {
            Glide.with(this).load(RepixActivity.urlForShareImage).into(imageView);
        }
    }

    public void setNetworkdetail() {
        Globals.CheckNet(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume because onPause unregisters the previous one.
        // Registration and unregistration must stay paired, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        Intent OpenSecondAct = new Intent(ShareActivity.this, SecondActivity.class);
        // CLEAR_TASK finishes every activity in the task, including this one, so SecondActivity
        // becomes the only screen.
        OpenSecondAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(OpenSecondAct);
    }

    @Override
    public void onClick(View v) {
        // Used by every share button, with the intent built before the switch.
        if (RepixActivity.urlForShareImage == null) {
            Toast.makeText(this, "No image to share", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The text holds the edit folder name followed by the store listing address for this
        // package.
        intent.putExtra(Intent.EXTRA_TEXT, Globals.Edit_Folder_name + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        Uri uri = Uri.fromFile(new File(RepixActivity.urlForShareImage));
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // Each app case pins the intent to one package. When that app is absent, startActivity
        // throws ActivityNotFoundException, which is caught and shown as a toast. btnMore opens a
        // chooser instead of pinning a package.
        switch (v.getId()) {
            case R.id.btnInstagram:
                try {
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnFacebook:
                try {
                    intent.setPackage("com.facebook.katana");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnTwitter:
                try {
                    intent.setPackage("com.twitter.android");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnWhatsapp:
                try {
                    intent.setPackage("com.whatsapp");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(ShareActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnMore:
                startActivity(Intent.createChooser(intent, "Share Image using"));
                break;
        }
    }

    /**
     * Returns true when the package manager knows the package and false on NameNotFoundException.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts SecondActivity in a cleared task, then shows the interstitial requested in onCreate.
     */
    class BtnHome implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ShareActivity.this, SecondActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            manager.ShowInterstial();
        }
    }
}
