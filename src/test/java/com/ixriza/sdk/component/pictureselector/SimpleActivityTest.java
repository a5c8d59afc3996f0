/*
 * Tests that drive the picture picker as the game opens it. PictureSelector.open starts
 * SimpleActivity, which asks for the media-read permissions, starts the system's
 * ACTION_GET_CONTENT picker and hands the picked files' paths to the Callback. That callback
 * writes each call into told and keeps the last paths. The test answers the picker with MediaStore
 * rows whose bytes are registered on the shadow content resolver. The cases are the permissions
 * asked for each media type, a large picture returned re-encoded, the limit of two items, and the
 * BACK_LISTEN broadcast.
 */
package com.ixriza.sdk.component.pictureselector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixriza.picture.lib.config.PictureMimeType;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** The picture picker as the game opens it, with the system's picker answering. */
@RunWith(RobolectricTestRunner.class)
public class SimpleActivityTest {
    /**
     * Each callback call as text, in the order it came, so a test can check both order and count.
     */
    private final List<String> told = new ArrayList<>();
    private List<String> paths;
    private Application app;
    private AppActivity game;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Opens the picker for up to two compressed items of the type and returns the picker screen, started. */
    private SimpleActivity openPicker(int type) {
        // The arguments ask for the type, at most 2 items and compression.
        PictureSelector.open(game, type, 2, true, new PictureSelector.Callback() {
            @Override
            public void getPaths(List<String> paths) {
                told.add("paths " + paths);
                SimpleActivityTest.this.paths = paths;
            }

            @Override
            public void hasPermission(boolean granted) {
                told.add("permission " + granted);
            }
        });
        // open only starts an intent, so the picker screen is built from that intent for the test
        // to drive.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
    }

    /** A PNG of random pixels, side x side. */
    private static byte[] png(int side) throws Exception {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeding with the side makes every PNG of one size identical, and random pixels keep even
        // the 160 x 160 picture large once encoded.
        Random random = new Random(side);
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Uri inMediaStore(byte[] png) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The insert only creates a row; registering the stream is what lets the picker read the
        // bytes behind the uri.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        return uri;
    }

    @Test
    public void asksForThePermissionOnceThenReturnsThePickedPathsCompressed() throws Exception {
        SimpleActivity picker = openPicker(PictureMimeType.ofImage());
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES};
        assertArrayEquals(asked, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(asked);
        // The grant is made before the result is delivered, so the callback reports permission
        // true and the picker goes on to the system picker.
        picker.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("permission true"), told);

        Intent systemPicker = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, systemPicker.getAction());
        assertEquals("image/*", systemPicker.getType());
        byte[] big = png(160);
        byte[] small = png(8);
        // Three items are picked, but the picker was opened for at most two, so only the first two
        // come back.
        ClipData clip = ClipData.newRawUri("", inMediaStore(big));
        clip.addItem(new ClipData.Item(inMediaStore(small)));
        clip.addItem(new ClipData.Item(inMediaStore(small)));
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(picker).receiveResult(systemPicker, Activity.RESULT_OK, result);

        // Two calls: the permission answer and then the paths.
        assertEquals(2, told.size());
        assertEquals(2, paths.size());
        // This checks that the first picture really is large.
        assertTrue(big.length >= 50 * 1024);
        byte[] compressed = Files.readAllBytes(Paths.get(paths.get(0)));
        // A JPEG file starts with 0xFF 0xD8, so the large PNG came back re-encoded as JPEG.
        assertEquals((byte) 0xFF, compressed[0]);
        assertEquals((byte) 0xD8, compressed[1]);
        // The small picture comes back byte for byte, not re-encoded.
        assertArrayEquals(small, Files.readAllBytes(Paths.get(paths.get(1))));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void picturesAndVideosAskForBothMediaPermissions() {
        SimpleActivity picker = openPicker(PictureMimeType.TYPE_ALL);
        // TYPE_ALL asks for the image and the video permission in one request.
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        assertArrayEquals(asked, shadowOf(picker).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aBackListenBroadcastReturnsNothingAndCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        SimpleActivity picker = openPicker(PictureMimeType.ofImage());
        // With the permission already held, the picker skips the request and starts the system
        // picker at once.
        assertNotEquals(null, shadowOf(picker).getNextStartedActivityForResult());

        picker.sendBroadcast(new Intent("BACK_LISTEN"));
        // The broadcast is delivered on the main looper, so the looper must run before anything is
        // checked.
        ShadowLooper.idleMainLooper();
        // Backing out reaches getPaths with null, and no permission call is made because none was
        // asked.
        assertEquals(List.of("paths null"), told);
        assertTrue(picker.isFinishing());
    }
}
