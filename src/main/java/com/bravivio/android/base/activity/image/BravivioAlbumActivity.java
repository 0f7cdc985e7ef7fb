/*
 * Lists image file paths from MediaStore once in onCreate and shows them in a grid through an
 * inline adapter that loads each cell with Glide. Tapping a cell builds a result Intent carrying
 * that path. The Intent is returned through setResult and posted on EventBus, then the screen
 * closes.
 */
package com.bravivio.android.base.activity.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravivio.android.base.AConstant;
import com.bravivio.android.base.R;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.extend.glide.GlideApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 相册：列出设备媒体库里的图片（新的在前），点一张即选中并返回它的路径。
 * The result goes back both through setResult and as an EventBus Intent whose action is this
 * class's simple name, or the caller's EXTRA_DO_ACTION when given (e.g. "SetChatBg").
 */
public class BravivioAlbumActivity extends BravivioBaseSlidingActivity {

    /**
     * 最多选择几张（int）；调用方只选一张
     */
    public static String EXTRA_MAX_SELECT = AConstant.BravivioAlbumActivity.EXTRA_MAX_SELECT.name();

    /**
     * 结果：选中图片的路径
     */
    public static String RESULT_SINGLE_IMAGES_PATH = AConstant.BravivioAlbumActivity.RESULT_SINGLE_IMAGES_PATH.name();

    /**
     * 结果事件的名称，不给时为本类的简单类名
     */
    public static String EXTRA_DO_ACTION = "EXTRA_DO_ACTION";

    /**
     * Filled once in onCreate and never refreshed, so images added while the screen is open do not
     * appear.
     */
    private final List<String> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_activity_album);
        setTitle("选择图片");

        // The query runs synchronously on the main thread; a null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only projected column, holding the file path.
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        GridView gridView = getView(R.id.android_base_gridView);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused as they are; given the cast below, the item layout's
                // root must be an ImageView.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.android_base_item_album_image, parent, false);
                }
                // Glide is asked to load the file again each time a cell is bound.
                GlideApp.with(context).load(new File(images.get(position))).into((ImageView) convertView);
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(RESULT_SINGLE_IMAGES_PATH, images.get(position));
                // An empty or missing EXTRA_DO_ACTION falls back to the class name, so screens
                // listening on EventBus can tell album results for different purposes apart by
                // action.
                String action = getIntent().getStringExtra(EXTRA_DO_ACTION);
                data.setAction(StringUtils.isNotEmpty(action) ? action : BravivioAlbumActivity.class.getSimpleName());
                setResult(RESULT_OK, data);
                // Goes to every registered screen, but only those with isEvent true pass it on to
                // onDefaultEvent.
                EventBus.getDefault().post(data);
                finish();
            }
        });
    }
}
