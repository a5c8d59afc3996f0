package com.ixriza.sdk.component.pictureselector;

import com.ixriza.picture.lib.engine.ImageEngine;

/**
 * The image loader handed to the picture library.
 */
public class GlideEngine implements ImageEngine {

    public static GlideEngine createGlideEngine() {
        return new GlideEngine();
    }
}
