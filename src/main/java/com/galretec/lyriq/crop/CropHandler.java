/*
 * Crops a list of image paths, joined by a separator, into JPEG files sized to the app's default
 * video frame, then opens the effect screen with them. startCrop decodes each path and skips any
 * that fail to decode. It writes each crop from centreCrop into the Crops folder under the app
 * folder, and collects the written paths in croppedImages. Those paths are copied into
 * GalleryHolder.images before SelectEffectActivity starts.
 */
package com.galretec.lyriq.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;

import com.galretec.lyriq.activity.SelectEffectActivity;
import com.galretec.lyriq.application.MyApplication;
import com.galretec.lyriq.customgallery.GalleryHolder;
import com.galretec.lyriq.support.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Crops the chosen images to the video frame and opens the effect screen with them.
 */
public class CropHandler {

    /**
     * Paths written by the latest startCrop call, in input order. Each call clears the list first,
     * so a later call replaces the earlier results.
     */
    public static ArrayList<String> croppedImages = new ArrayList<>();

    public void startCrop(Activity activity, String paths) {
        File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.appFolderName + File.separator + "Crops");
        dir.mkdirs();
        croppedImages.clear();
        // Pattern.quote makes the separator match literally, even if it holds regex characters. An
        // empty paths string gives one empty entry, which fails to decode, so the effect screen
        // opens with no images.
        String[] images = paths.split(Pattern.quote(MyApplication.pathSeparator));
        for (int i = 0; i < images.length; i++) {
            Bitmap source = BitmapFactory.decodeFile(images[i]);
            if (source == null) {
                Logger.log("CropHandler", "not an image: " + images[i]);
                continue;
            }
            // The name uses the input index, so a skipped image leaves a gap in the numbering. A
            // file from an earlier run with the same index is overwritten.
            File out = new File(dir, "crop_" + i + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                centreCrop(source, MyApplication.defaultScaleWidth, MyApplication.defaultScaleHeight)
                        .compress(Bitmap.CompressFormat.JPEG, 90, stream);
                // The path is recorded only after compress returns without throwing. A failed
                // write is logged by the catch below and left out of the list.
                croppedImages.add(out.getAbsolutePath());
            } catch (Exception e) {
                Logger.log("CropHandler", images[i] + ": " + e);
            }
        }
        // A copy, so the next call's clear of croppedImages does not empty the list the effect
        // screen reads.
        GalleryHolder.images = new ArrayList<>(croppedImages);
        activity.startActivity(new Intent(activity, SelectEffectActivity.class));
    }

    /**
     * The largest centred part of the source with the target's ratio, scaled to the target size.
     */
    static Bitmap centreCrop(Bitmap source, int width, int height) {
        int w = source.getWidth(), h = source.getHeight();
        // Full width is tried first, and the height comes from the target ratio with integer
        // division. For a 4000x3000 source and a 1280x720 target, cropH = 4000*720/1280 = 2250,
        // which fits, so the crop is 4000x2250 with top = (3000-2250)/2 = 375.
        int cropW = w, cropH = w * height / width;
        // The full-width crop is taller than the source, so fit the height instead. For a 1000x500
        // source and a 1280x720 target, cropH would be 562, so cropH becomes 500, cropW =
        // 500*1280/720 = 888 and left = (1000-888)/2 = 56.
        if (cropH > h) {
            cropH = h;
            cropW = h * width / height;
        }
        int left = (w - cropW) / 2, top = (h - cropH) / 2;
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The source and destination rects scale the cropped region to the full target in one
        // draw. A null paint draws with default settings.
        new Canvas(target).drawBitmap(source, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, width, height), null);
        return target;
    }
}
