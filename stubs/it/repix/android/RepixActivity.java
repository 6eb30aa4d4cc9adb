/*
 * Decodes the photo from the "path" extra, falling back to the "imageUri" extra, rotates it by the
 * "orientation" extra and stores the saved file's path in urlForShareImage; on any failure it
 * prints the trace and still finishes.
 */
package it.repix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import ween.photolab.magicphotolab.activity.ShareActivity;
import ween.photolab.magicphotolab.global.Globals;

/**
 * Stand-in for the photo editor, a renderer: it turns the picked photo upright, saves it as a
 * JPEG in the creations folder and opens ShareActivity for it. No editing is done.
 */
public class RepixActivity extends Activity {

    public static String urlForShareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            String path = intent.getStringExtra("path");
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(intent.getStringExtra("imageUri"))));
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(intent.getIntExtra("orientation", 0));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File folder = new File(Environment.getExternalStorageDirectory(), Globals.Edit_Folder_name);
            folder.mkdirs();
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            urlForShareImage = file.getAbsolutePath();
            startActivity(new Intent(this, ShareActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
