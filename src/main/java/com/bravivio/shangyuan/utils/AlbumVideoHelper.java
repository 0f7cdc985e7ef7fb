/*
 * Detects videos added to the external media store after a chosen moment. markFile records the
 * newest date_modified found across the queried collections as a mark. listNewImageOrVideo then
 * returns the files whose date_modified is greater than that mark, oldest first, and clearMark
 * drops the mark. The mark lives in one shared instance, so marking and listing must use the same
 * getInstance result, and markFile has to run before listing returns anything.
 */
package com.bravivio.shangyuan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class AlbumVideoHelper {

    private static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DATA,
    };

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile AlbumVideoHelper fileHelper = null;
    /**
     * Mark in seconds, the same unit as date_modified. Null means there is no mark, and listing
     * then returns an empty list.
     */
    private Long lastModified;
    private Context context;

    public static AlbumVideoHelper getInstance(Context context) {
        if (fileHelper == null) {
            synchronized (AlbumVideoHelper.class) {
                if (fileHelper == null) {
                    fileHelper = new AlbumVideoHelper();
                }
            }
        }
        // Runs on every call, so the shared instance holds the application context of the latest
        // caller rather than an Activity.
        fileHelper.setContext(context.getApplicationContext());
        return fileHelper;
    }

    /**
     * 需要检测的媒体库
     */
    private List<Uri> getUriList() {
        List<Uri> uriList = new ArrayList<>();
        uriList.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        return uriList;
    }

    /**
     * 清除标记
     */
    public void clearMark() {
        lastModified = null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取新增的视频
     */
    public List<File> listNewImageOrVideo() {
        if (lastModified == null) {
            return new ArrayList<>();
        }
        List<File> files = new ArrayList<>();
        // Listing does not move the mark. With a mark of 100 and videos dated 90 and 120, each
        // call returns only the 120 file until markFile runs again.
        for (Uri uri : getUriList()) {
            try (Cursor cursor = context.getContentResolver().
                    query(uri, PROJECTION, MediaStore.Images.Media.DATE_MODIFIED + " > " + lastModified, null, " date_modified asc ")) {
                while (cursor.moveToNext()) {
                    files.add(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    /**
     * 记录最新视频
     */

    public void markFile() {
        for (Uri uri : getUriList()) {
            try (Cursor cursor = context.getContentResolver().
                    query(uri, PROJECTION, null, null,
                            " date_modified desc ")) {
                // Only the first row is read, and with descending order it carries the newest
                // date_modified of that collection.
                if (cursor.moveToNext()) {
                    long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                    if (lastModified == null) {
                        lastModified = 0L;
                    }
                    lastModified = Math.max(dateModified, lastModified);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (lastModified == null) {
            // date_modified is stored in seconds
            lastModified = System.currentTimeMillis() / 1000;
        }
    }

    public AlbumVideoHelper setContext(Context context) {
        this.context = context;
        return this;
    }


}
