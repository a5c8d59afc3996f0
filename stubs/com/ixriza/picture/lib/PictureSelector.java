// Stand-in for the picture selector library that the SDK forked under com.ixriza.picture.lib, which no
// registry serves. It hands the picking to the system's picker (ACTION_GET_CONTENT for the asked media
// type, several items in multiple selection), keeps at most maxSelectNum items with at most
// maxVideoSelectNum videos, copies each into the app's cache and, with compression on, re-encodes as a JPEG
// each still image of at least minimumCompressSize KB. Nothing picked (or fewer than minSelectNum) is a
// cancel. Only the members that SimpleActivity calls; the settings of the library's own screens are taken
// and not used, since the system's picker has its own.
package com.ixriza.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixriza.picture.lib.config.PictureMimeType;
import com.ixriza.picture.lib.engine.ImageEngine;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.picture.lib.listener.OnResultCallbackListener;
import com.ixriza.picture.lib.style.PictureParameterStyle;
import com.ixriza.picture.lib.tools.SdkVersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private static final String TAG = "PictureSelector";
    private static final String RESULT_KEY = "com.ixriza.picture.lib.PictureSelector";
    private static final int MULTIPLE = 2;
    private static final int JPEG_QUALITY = 80;

    private final ComponentActivity activity;
    private int mimeType = PictureMimeType.TYPE_ALL;
    private int selectionMode = MULTIPLE;
    private int maxSelectNum = Integer.MAX_VALUE;
    private int minSelectNum;
    private int maxVideoSelectNum = Integer.MAX_VALUE;
    private boolean compress;
    private int minimumCompressSizeKb;
    private ActivityResultLauncher<Intent> launcher;

    private PictureSelector(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(ComponentActivity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelector openGallery(int mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public PictureSelector selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelector minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelector maxVideoSelectNum(int maxVideoSelectNum) {
        this.maxVideoSelectNum = maxVideoSelectNum;
        return this;
    }

    public PictureSelector compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelector minimumCompressSize(int kb) {
        this.minimumCompressSizeKb = kb;
        return this;
    }

    // Settings of the library's own screens.
    public PictureSelector loadImageEngine(ImageEngine engine) { return this; }
    public PictureSelector isWeChatStyle(boolean on) { return this; }
    public PictureSelector isUseCustomCamera(boolean on) { return this; }
    public PictureSelector setPictureStyle(PictureParameterStyle style) { return this; }
    public PictureSelector isWithVideoImage(boolean on) { return this; }
    public PictureSelector imageSpanCount(int count) { return this; }
    public PictureSelector isReturnEmpty(boolean on) { return this; }
    public PictureSelector isOriginalImageControl(boolean on) { return this; }
    public PictureSelector previewImage(boolean on) { return this; }
    public PictureSelector previewVideo(boolean on) { return this; }
    public PictureSelector enablePreviewAudio(boolean on) { return this; }
    public PictureSelector isCamera(boolean on) { return this; }
    public PictureSelector isZoomAnim(boolean on) { return this; }
    public PictureSelector synOrAsy(boolean sync) { return this; }
    public PictureSelector hideBottomControls(boolean on) { return this; }
    public PictureSelector isGif(boolean on) { return this; }
    public PictureSelector cutOutQuality(int quality) { return this; }
    public PictureSelector isMaxNumNoSelect(boolean on) { return this; }

    /** Opens the system's picker; the listener hears once, on the main thread. */
    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == MULTIPLE && maxSelectNum > 1);
        if (mimeType == PictureMimeType.TYPE_IMAGE) {
            intent.setType("image/*");
        } else if (mimeType == PictureMimeType.TYPE_VIDEO) {
            intent.setType("video/*");
        } else if (mimeType == PictureMimeType.TYPE_AUDIO) {
            intent.setType("audio/*");
        } else {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        launcher = activity.getActivityResultRegistry().register(RESULT_KEY,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher.unregister();
                    List<LocalMedia> picked = result.getResultCode() == Activity.RESULT_OK
                            ? collect(result.getData()) : new ArrayList<>();
                    // The library's screen does not let the user confirm fewer than minSelectNum
                    // items and shows a notice instead. Here the system's picker cannot enforce
                    // that, so a pick that is too small ends in onCancel and the items are
                    // dropped.
                    if (picked.isEmpty() || picked.size() < minSelectNum) {
                        listener.onCancel();
                    } else {
                        listener.onResult(picked);
                    }
                });
        launcher.launch(intent);
    }

    private List<LocalMedia> collect(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ContentResolver resolver = activity.getContentResolver();
        List<LocalMedia> picked = new ArrayList<>();
        int videos = 0;
        for (Uri uri : uris) {
            if (picked.size() == maxSelectNum) {
                break;
            }
            String type = resolver.getType(uri);
            boolean video = type != null && type.startsWith("video/");
            if (video && videos == maxVideoSelectNum) {
                continue;
            }
            try {
                picked.add(toLocalMedia(resolver, uri, type, picked.size()));
                if (video) {
                    videos++;
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + uri, e);
            }
        }
        return picked;
    }

    private LocalMedia toLocalMedia(ContentResolver resolver, Uri uri, String type, int index) throws IOException {
        File dir = new File(activity.getCacheDir(), "picture");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File copy = new File(dir, System.currentTimeMillis() + "_" + index + (extension == null ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("no content at " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        String path = copy.getPath();
        String androidQToPath = SdkVersionUtils.checkedAndroid_Q() ? path : null;
        if (!compress) {
            return new LocalMedia(path, null, androidQToPath, false);
        }
        // Unlike the library, which scales images down with its Luban compressor, this re-encodes
        // each image at its full size as a JPEG of quality 80. A GIF, or a copy under the
        // threshold (100 KB is 102400 bytes), keeps the copy's own path as its compressed path.
        Bitmap bitmap = "image/gif".equals(type) || copy.length() < minimumCompressSizeKb * 1024L
                ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return new LocalMedia(path, path, androidQToPath, false);
        }
        File jpeg = new File(dir, "compressed_" + copy.getName() + ".jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return new LocalMedia(path, jpeg.getPath(), androidQToPath, true);
    }
}
