// Stand-in for the image picker library com.lcw.library.imagepicker (not served by any registry):
// lists the images in the app's and the shared Pictures folders and answers RESULT_OK with the
// tapped paths under ImagePicker.EXTRA_SELECT_IMAGES. The int extra "maxCount" caps the choice;
// with 1 a tap answers at once.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImagePickerActivity extends Activity {
    private final ArrayList<String> mPaths = new ArrayList<>();
    private ListView mListView;
    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra("maxCount", 1);
        addImages(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        mListView = new ListView(this);
        if (mMaxCount <= 1) {
            mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mPaths));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    answer(new ArrayList<>(Arrays.asList(mPaths.get(position))));
                }
            });
            setContentView(mListView);
            return;
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, mPaths));
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.getCheckedItemCount() > mMaxCount) {
                    mListView.setItemChecked(position, false);
                }
            }
        });
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> chosen = new ArrayList<>();
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                for (int i = 0; i < mPaths.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(mPaths.get(i));
                    }
                }
                if (chosen.isEmpty()) {
                    finish();
                } else {
                    answer(chosen);
                }
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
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

    private void answer(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths));
        finish();
    }
}
