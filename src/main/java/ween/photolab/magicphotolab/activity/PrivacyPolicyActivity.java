/*
 * Shows the address held in Globals.privacyPolicy in a WebView. The list fetch fills that field
 * from a non-empty privacy_link. While the field is empty or null, the screen shows a plain text
 * note asking the user to go online.
 */
package ween.photolab.magicphotolab.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import ween.photolab.magicphotolab.global.Globals;

/**
 * Shows the privacy policy page that the promoted app lists name.
 */
public class PrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(Globals.privacyPolicy)) {
            TextView text = new TextView(this);
            text.setText("The privacy policy is not known yet. Connect to the internet and try again.");
            setContentView(text);
        } else {
            WebView webView = new WebView(this);
            webView.loadUrl(Globals.privacyPolicy);
            setContentView(webView);
        }
    }
}
