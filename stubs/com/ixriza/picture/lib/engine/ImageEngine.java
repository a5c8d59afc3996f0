// Part of the stand-in for the picture selector library (com.ixriza.picture.lib), see PictureSelector.
package com.ixriza.picture.lib.engine;

/**
 * The app's image loader for the picker's own screens. The stand-in hands the picking to the system's
 * picker, which draws its own thumbnails, so it asks nothing of the engine.
 */
public interface ImageEngine {
}
