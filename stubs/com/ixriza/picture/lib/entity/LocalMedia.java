// Part of the stand-in for the picture selector library (com.ixriza.picture.lib), see PictureSelector.
package com.ixriza.picture.lib.entity;

/**
 * One picked item, by the files the picker made of it in the app's cache. The system picker neither cuts
 * nor offers the original, so those stay off.
 */
public class LocalMedia {
    private final String path;
    private final String compressPath;
    private final String androidQToPath;
    private final boolean compressed;

    public LocalMedia(String path, String compressPath, String androidQToPath, boolean compressed) {
        this.path = path;
        this.compressPath = compressPath;
        this.androidQToPath = androidQToPath;
        this.compressed = compressed;
    }

    /** The item's copy in the app's cache. */
    public String getPath() {
        return path;
    }

    /** With compression on: the JPEG made of an image, or the copy when the item was left as it is. */
    public String getCompressPath() {
        return compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /** On Android Q and later, the copy that the app may read by path (null before). */
    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isOriginal() {
        return false;
    }

    public String getOriginalPath() {
        return null;
    }
}
