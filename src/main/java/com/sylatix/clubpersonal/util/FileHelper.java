package com.sylatix.clubpersonal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Images the app writes for sharing, and the map marker icons.
 */
public class FileHelper {

    /**
     * Shared images live in this folder of the cache dir, which res/xml/file_paths gives to the
     * FileProvider declared in the manifest.
     */
    private static final String SHARED_IMAGES_DIR = "images";
    private static FileHelper instance = null;

    public static synchronized FileHelper getInstance() {
        if (instance == null) {
            instance = new FileHelper();
        }
        return instance;
    }

    /**
     * Deletes every image written by getBitmapFromDrawable.
     */
    public void deleteFileImages(Context context) {
        File[] files = new File(context.getCacheDir(), SHARED_IMAGES_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Writes the bitmap as a PNG and returns a content Uri other apps may read, or null when it
     * can't be written.
     */
    public Uri getBitmapFromDrawable(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            File dir = new File(context.getCacheDir(), SHARED_IMAGES_DIR);
            dir.mkdirs();
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The default marker in the hue of the given colour, e.g. "#16A5B8".
     */
    public BitmapDescriptor getMarkerIcon(String hexColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(hexColor), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * A marker drawn from a drawable resource at its own size.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
