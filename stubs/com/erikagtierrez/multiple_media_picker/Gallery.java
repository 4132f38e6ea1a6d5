// Stand-in for the Multiple-Media-Picker library's Gallery activity (com.erikagtierrez.multiple_media_picker),
// which no registry reachable here serves. Only what ChatActivity and Profile use: the extras title and
// maxSelection, and the "result" list it returns.
package com.erikagtierrez.multiple_media_picker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the device's pictures, newest first, in a grid. A tap selects or deselects a picture; past
 * maxSelection the oldest pick is dropped. OK returns RESULT_OK with the file paths in the string list
 * extra "result". The app always asks for mode 2 (pictures), the only kind listed here.
 */
public class Gallery extends AppCompatActivity {

    ArrayList<String> paths = new ArrayList<>();
    ArrayList<String> selected = new ArrayList<>();
    int maxSelection;
    int cellSize;
    BaseAdapter adapter;
    Button btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        maxSelection = getIntent().getIntExtra("maxSelection", 1);
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(Gallery.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setCropToPadding(true);
                }
                String path = paths.get(position);
                imageView.setImageBitmap(decodeThumbnail(path));
                // a selected picture is framed in blue
                int frame = selected.contains(path) ? cellSize / 16 : 0;
                imageView.setPadding(frame, frame, frame, frame);
                imageView.setBackgroundColor(selected.contains(path) ? Color.parseColor("#1c9dea") : Color.TRANSPARENT);
                return imageView;
            }
        };

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else {
                    if (selected.size() >= maxSelection) {
                        selected.remove(0);
                    }
                    selected.add(path);
                }
                btnOk.setEnabled(!selected.isEmpty());
                adapter.notifyDataSetChanged();
            }
        });

        btnOk = new Button(this);
        btnOk.setText(android.R.string.ok);
        btnOk.setEnabled(false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("result", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(btnOk, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /** The picture scaled down by a power of two to about the cell size; null if it cannot be read. */
    Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            try (FileInputStream in = new FileInputStream(path)) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= cellSize && options.outHeight / (options.inSampleSize * 2) >= cellSize) {
                options.inSampleSize *= 2;
            }
            try (FileInputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
