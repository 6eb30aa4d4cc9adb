/*
 * Lists the files in the creations folder on external storage and sorts them by modification time,
 * newest first. It shows each file as a cropped thumbnail in a three-column grid built in code.
 * Tapping a cell hands that file's absolute path to the share screen through
 * RepixActivity.urlForShareImage, then starts ShareActivity.
 */
package ween.photolab.magicphotolab.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import it.repix.android.RepixActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import ween.photolab.magicphotolab.global.Globals;

/**
 * A grid of the images saved in the creations folder, newest first. A tap opens one to share.
 */
public class MyCreationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<File> files = new ArrayList<File>();
        File[] saved = new File(Environment.getExternalStorageDirectory(), Globals.Edit_Folder_name).listFiles();
        // listFiles gives null when the folder does not exist or cannot be read, so a fresh
        // install shows an empty grid instead of failing.
        if (saved != null) {
            files.addAll(Arrays.asList(saved));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are reversed to sort in descending order: a file modified at
                // 2100000000000 ms sorts before one at 2000000000000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused, but its size, crop and image are set again on every
                // bind.
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(MyCreationActivity.this).load(getItem(position)).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is set before the screen starts, so the share screen finds it when it
                // reads the field.
                RepixActivity.urlForShareImage = files.get(position).getAbsolutePath();
                startActivity(new Intent(MyCreationActivity.this, ShareActivity.class));
            }
        });
        setContentView(grid);
    }
}
