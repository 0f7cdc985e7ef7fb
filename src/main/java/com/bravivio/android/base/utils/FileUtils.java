/*
 * Local file helpers: resolving a Uri to a filesystem path, building a shareable content Uri
 * through a FileProvider, spotting videos by extension and GIFs by their first bytes. shareFile
 * ties these together. It picks a video or wildcard MIME type with isVideoUrl, wraps the file with
 * getFileUri and grants the chosen app read access.
 */
package com.bravivio.android.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * isVideoUrl compares these against lower-cased text after the last dot, so entries must stay
     * lower case.
     */
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "m4v", "webm", "ts");

    /**
     * 取Uri对应的本地文件路径：file://直接取路径，content://查询媒体库的DATA列；取不到时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // This branch needs a provider that exposes the DATA column. If the column is missing,
        // getColumnIndexOrThrow throws, the exception is caught and logged, and null is returned.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on the early return as well as on
                // exceptions.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 文件的Uri（content://，由清单里的FileProvider给出），可以放进Intent交给别的应用
     */
    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so the manifest's provider must
        // declare exactly that. getUriForFile throws IllegalArgumentException for a file outside
        // the provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * 按扩展名（不计?后的参数，不分大小写）判断是否为视频
     */
    public static boolean isVideoUrl(String url) {
        if (url == null) {
            return false;
        }
        // Example: "clip.MP4?t=1" gives path "clip.MP4" and extension "mp4", so the result is
        // true. Text with no dot gives dot -1 and false.
        String path = url.split("\\?")[0];
        int dot = path.lastIndexOf('.');
        return dot >= 0 && VIDEO_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * 用系统分享（选择应用）分享文件
     *
     * @param title 选择框的标题
     */
    public static void shareFile(Context context, File file, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isVideoUrl(file.getName()) ? "video/*" : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, file));
        // Lets the receiving app open the content Uri; without the grant it cannot read the
        // stream.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 按文件头（GIF87a / GIF89a）判断是否为GIF图片
     */
    public static boolean isGifImage(File file) {
        byte[] header = new byte[6];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // A file shorter than six bytes, or a single read that returns fewer bytes, counts as
            // not a GIF.
            if (inputStream.read(header) != header.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // US-ASCII decoding maps each of the six header bytes to one character for the comparison.
        String signature = new String(header, StandardCharsets.US_ASCII);
        return signature.equals("GIF87a") || signature.equals("GIF89a");
    }
}
