// Stand-in for the image picker library com.lcw.library.imagepicker (not served by any registry):
// lists the images in the app's and the shared Pictures folders; a tap answers RESULT_OK with that
// path in the String list extra "selectItems".
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImagePickerActivity extends Activity {
    private final ArrayList<String> mPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addImages(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mPaths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each answer holds exactly one path, and any options in the launching intent are
                // ignored, whereas the library's picker lets several images be chosen before
                // confirming.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(mPaths.get(position)))));
                finish();
            }
        });
        setContentView(listView);
    }

    private void addImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                mPaths.add(file.getAbsolutePath());
            }
        }
    }
}
