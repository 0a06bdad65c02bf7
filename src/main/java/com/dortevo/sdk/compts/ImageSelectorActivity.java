/*
 * Lets the visitor pick images from the device. onCreate reads the limit from the intent, loads
 * every existing image path from MediaStore into images, and shows them in a grid of square cells.
 * Taps add or remove paths in selected, and the grid is redrawn to show borders. Done returns
 * selected as the result.
 */
package com.dortevo.sdk.compts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.utils.ViewSizeUtils;
import com.dortevo.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images, newest first; the visitor picks up to "MaxSelectNum" (one when
 * "SelectMode" is 2) and the paths return under "outputList".
 */
public class ImageSelectorActivity extends Activity {
    private final List<String> images = new ArrayList<>();
    /**
     * Paths in the order they were picked. It is an ArrayList because it goes straight into
     * putStringArrayListExtra.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxSelectNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_sdk_image_selector);
        // SelectMode 2 forces one image. Otherwise MaxSelectNum applies, with a default of 9, so
        // an intent with neither extra allows nine.
        maxSelectNum = getIntent().getIntExtra("SelectMode", 1) == 2 ? 1 : getIntent().getIntExtra("MaxSelectNum", 9);
        // Asks only for the file path column, with the newest additions first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path, or whose file no longer exists, are skipped, so grid
                // positions map only to real files.
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
            cursor.close();
        }
        final GridView grid = findViewById(R.id.gv_images);
        // Cells are square and a third of the screen width wide, so 1080 px gives 360 px.
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() { return images.size(); }

            @Override
            public Object getItem(int position) { return images.get(position); }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                // A picked image gets 4dp of padding over the theme colour, which shows as a
                // border. Recycled views are reset both ways.
                boolean picked = selected.contains(images.get(position));
                int border = picked ? ViewSizeUtils.dpToPx(parent.getContext(), 4) : 0;
                view.setPadding(border, border, border, border);
                view.setBackgroundResource(picked ? R.color.chat_sdk_theme : android.R.color.transparent);
                Glide.with(parent.getContext()).load(new File(images.get(position))).apply(new RequestOptions().centerCrop()).into(view);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // A tap toggles the image. A picked one is removed; a new one is added while under
                // the limit; otherwise a toast says at most N images can be picked.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxSelectNum) {
                    selected.add(path);
                } else {
                    ToastUtil.show(ImageSelectorActivity.this, "最多选择" + maxSelectNum + "张图片");
                }
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK even when nothing was picked, so the list may be empty.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("outputList", selected));
                finish();
            }
        });
    }
}
