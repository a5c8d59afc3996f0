// Part of the stand-in for the picture selector library (com.ixriza.picture.lib), see PictureSelector.
package com.ixriza.picture.lib.config;

/** Media types that the picker opens to. */
public final class PictureMimeType {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
