/*
 * Provides static helpers for image files and bitmaps. They create a timestamped temporary JPEG
 * under a public Pictures subfolder, and start the cropper with a fixed aspect ratio and rotation
 * and flipping turned off. They also pick a BitmapFactory sample size, and capture a view's
 * drawing cache and write it as a PNG under an external-storage folder.
 */
package com.altavio.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.orhanobut.logger.Logger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ImageUtils {

    /**
     * 生成图片并创建目录
     */
    public static File createImageFile(String path) {
        // path is a subfolder of the public Pictures directory; mkdirs creates any missing parent
        // folders along with it.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), path);
        if (pictures.exists() || pictures.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String name = "IMG_" + timeStamp;
            File tempFile = null;
            try {
                // createTempFile puts random characters between the prefix and ".jpg", so two
                // files made in the same second still get distinct names. On IOException, null is
                // returned after logging.
                tempFile = File.createTempFile(name, ".jpg", pictures);
            } catch (IOException e) {
                Logger.e(e.getMessage());
            }
            return tempFile;
        }
        return null;
    }

    public static void startCropActivity(Activity context, int outputX, int outputY, String filePath) {
        // setAspectRatio(outputX, outputY) fixes the crop box shape, for example 1 and 1 for a
        // square. The cropper's result comes back through the activity's onActivityResult.
        CropImage.activity(Uri.fromFile(new File(filePath)))
                .setAllowRotation(false)
                .setAllowFlipping(false)
                .setAspectRatio(outputX, outputY)
                .setAllowCounterRotation(false)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(context);
    }

    public static void startCropActivityFromFragment(Fragment fragment, int outputX, int outputY, String filePath) {
        // Passing the fragment makes the cropper deliver its result to the fragment's
        // onActivityResult rather than only to the host activity.
        CropImage.activity(Uri.fromFile(new File(filePath)))
                .setAllowRotation(false)
                .setAllowFlipping(false)
                .setAspectRatio(outputX, outputY)
                .setAllowCounterRotation(false)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(fragment.getActivity(), fragment, CropImageActivity.class);
    }

    /**
     * 计算缩放比
     */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int initialSize = computeInitialSampleSize(options, reqWidth, reqHeight);
        int roundedSize;
        // Small factors are rounded up to a power of two, for example 3 becomes 4, 5 becomes 8,
        // and 0 or 1 stays 1.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Larger factors are rounded up to a multiple of 8, for example 10 becomes 16 and 17
            // becomes 24.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        double w = options.outWidth;
        double h = options.outHeight;
        // -1 means "no limit". Otherwise reqHeight acts as a pixel budget, and this is the
        // smallest factor that keeps (w/s)*(h/s) within it. For a 4000x3000 image and a budget of
        // 1000000, 12000000/1000000 = 12, its square root is about 3.46, and the ceiling is 4.
        int lower_bound = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));
        // reqWidth acts as a minimum length for the shorter side: 4000x3000 with reqWidth 500
        // gives min(8, 6) = 6. Without a limit, the cap is 128.
        int upper_bound = (reqWidth == -1) ? 128 : (int) Math.min(Math.floor(w / reqWidth), Math.floor(h / reqWidth));
        // If reqWidth exceeds either side, the floor is 0, so this branch returns lower_bound,
        // which is at least 1 when reqHeight is -1.
        if (upper_bound < lower_bound) {
            // return the larger one when there is no overlapping zone.
            return lower_bound;
        }
        if ((reqHeight == -1) && (reqWidth == -1)) {
            return 1;
        } else if (reqWidth == -1) {
            return lower_bound;
        } else {
            // With both limits set, the upper bound wins when the two ranges overlap: 4000x3000
            // with bounds 4 and 6 returns 6, which computeSampleSize rounds up to 8.
            return upper_bound;
        }
    }

    public static File saveScreenShot(Bitmap bitmap) throws Exception {
        FileOutputStream output = null;
        // The folder is created when missing; mkdir does not create parent folders.
        String path = Environment.getExternalStorageDirectory() + "/ETU";
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }

        String fileName = path + "/" + generateFileName() + ".png";

        try {
            output = new FileOutputStream(fileName);

            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
            output.flush();
        } catch (FileNotFoundException e) {
            // Each I/O failure is rethrown as a plain Exception with a fixed message. A null
            // bitmap throws NullPointerException from compress, which these catches do not handle,
            // so it propagates after the stream is closed.
            throw new Exception("文件生成失败");
        } catch (IOException e) {
            throw new Exception("文件生成失败");
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                throw new Exception("文件生成失败");
            }
        }

        return new File(fileName);
    }

    public static String generateFileName() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so hour 9 and
        // minute 5 appear as "-9-5-". Names differ only when the time differs by at least one
        // millisecond.
        String fileName = "ETU-" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) +
                "-" + now.get(Calendar.DAY_OF_MONTH) + "-" + now.get(Calendar
                .HOUR_OF_DAY) + "-" +
                now.get(Calendar.MINUTE) + "-" + now.get(Calendar
                .SECOND) + "-" + now.get(Calendar.MILLISECOND);
        return fileName;
    }

    public static Bitmap takeViewShot(View v) {
        if (v == null) {
            return null;
        }

        // The previous drawing-cache setting is saved so the finally block can put it back.
        boolean isDrawEnable = v.isDrawingCacheEnabled();
        v.setDrawingCacheEnabled(true);

        Bitmap bitmap = v.getDrawingCache();
        // destroyDrawingCache() recycles the cache bitmap, so hand out a copy
        Bitmap result = null;

        try {
            if (bitmap != null) {
                // The copy is made before destroyDrawingCache runs in the finally block.
                result = bitmap.copy(bitmap.getConfig(), false);
            }
            // The uncopied cache bitmap is also written to a PNG file. Any failure, including a
            // null bitmap, is only printed, so the copy is still returned.
            ImageUtils.saveScreenShot(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            v.destroyDrawingCache();
            v.setDrawingCacheEnabled(isDrawEnable);
        }

        return result;
    }

    public static File takeViewShotAndSaveToFile(View v) throws Exception {
        if (v == null) {
            return null;
        }

        boolean isDrawEnable = v.isDrawingCacheEnabled();
        v.setDrawingCacheEnabled(true);

        Bitmap bitmap = v.getDrawingCache();

        try {
            // The file is written inside the try, so the drawing cache is destroyed and the
            // setting restored only after compress has finished with the bitmap; exceptions reach
            // the caller.
            return ImageUtils.saveScreenShot(bitmap);
        } finally {
            v.destroyDrawingCache();
            v.setDrawingCacheEnabled(isDrawEnable);
        }
    }
}
