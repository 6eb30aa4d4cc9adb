package ween.photolab.magicphotolab.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push token and keeps it in the "Helloween+Apps" preferences with "isToken" true. When
 * that fails, "isToken" stays false and the home screen starts this service again next launch.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preference = getSharedPreferences("Helloween+Apps", MODE_PRIVATE);
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
            preference.edit().putString("token", token).putBoolean("isToken", true).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
