/*
 * Decodes the image named by EXTRA_IMAGE_PATH and cuts a centered square from it for display. On
 * the OK button it writes that square as a JPEG into the cache directory. The written path returns
 * through both setResult and an EventBus post before the screen closes.
 */
package com.bravivio.android.base.activity.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravivio.android.base.R;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 裁剪图片：把给定图片裁成居中的正方形，点“确定”后存为缓存目录里的新文件并返回它的路径。
 * Like the album, the result goes back through setResult and as an EventBus Intent named after
 * this class.
 */
public class BravivioCropImageActivity extends BravivioBaseSlidingActivity {

    /**
     * 需要裁剪的图片路径
     */
    public static String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    /**
     * 结果：裁剪后图片的路径
     */
    public static String RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";

    /**
     * The cropped square; set only after a successful decode, and read by onClick to save.
     */
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_base_activity_crop_image);
        setTitle("裁剪图片");

        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
        // A missing path or unreadable file decodes to null, so the screen toasts and closes with
        // no result.
        if (source == null) {
            toast("图片读取失败！");
            finish();
            return;
        }
        // 取短边为边长，从中间裁出正方形。Example: 400x300 gives the 300x300 square from x = 50.
        int size = Math.min(source.getWidth(), source.getHeight());
        bitmap = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        ((ImageView) getView(R.id.android_base_imgCrop)).setImageBitmap(bitmap);
        findViewById(R.id.android_base_btnOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.android_base_btnOk) {
            // A millisecond timestamp in the name gives each save its own file, so repeated crops
            // do not overwrite each other.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90; the try block closes the stream before the result is sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                toast("图片保存失败！");
                // On a write failure the screen stays open, so the user can press OK again.
                return;
            }
            Intent data = new Intent(BravivioCropImageActivity.class.getSimpleName());
            data.putExtra(RESULT_IMAGE_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, data);
            EventBus.getDefault().post(data);
            finish();
        }
    }
}
