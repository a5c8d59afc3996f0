package com.ixriza.sdk.component.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Loads images through Glide.
 */
public class IxriZaImageLoader {
    /**
     * The type of downloadWithSync that gives a Bitmap.
     */
    public static final int TYPE_BITMAP = 2;
    private static final IxriZaImageLoader INSTANCE = new IxriZaImageLoader();

    public static IxriZaImageLoader getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Downloads the image at url and waits for it, so it runs off the main thread; TYPE_BITMAP is the one type.
     */
    public Object downloadWithSync(int type, Context context, String url) throws Exception {
        if (type != TYPE_BITMAP) {
            throw new IllegalArgumentException("Unknown image type " + type);
        }
        return Glide.with(context).asBitmap().load(url).submit().get();
    }
}
