/*
 * Keeps small encrypted text files on shared external storage, so that an id can outlive a
 * reinstall. Files are written only below Android 10, where apps still share that storage, and only
 * while it is mounted; a file that is absent or cannot be read or decrypted reads as "". Failures
 * are logged, never thrown.
 */
package com.ixriza.sdk.component.util;

import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdCardUtil {

    /**
     * Turns content into the file's text and back; a file must be read with an encryptor that
     * matches the one that wrote it, or decryption throws and the read gives "".
     */
    public interface Encryptor {
        String encrypt(String plain) throws Exception;

        String decrypt(String cipherText) throws Exception;
    }

    /**
     * AES with the SDK's fixed key, Base64 text on disk.
     */
    public static class DefaultEncryptor implements Encryptor {
        /**
         * One key, built once from a fixed 16-byte string, so AES runs as AES-128 and every file
         * written here reads back with it.
         */
        private static final SecretKeySpec KEY =
                new SecretKeySpec("IxriZaSdkSdCard!".getBytes(StandardCharsets.UTF_8), "AES");

        @Override
        public String encrypt(String plain) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            // NO_WRAP keeps the Base64 on one line, and decrypt decodes with the same flag.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }

        @Override
        public String decrypt(String cipherText) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        }
    }

    public static void saveToSdWithCheckBeforeAndroid10(String dir, String fileName, String content, Encryptor encryptor) {
        // From Android 10 up, or without mounted storage, nothing is written and nothing is
        // logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !isMounted()) {
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        try {
            // A missing folder that cannot be made drops the save without a log.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return;
            }
            // FileOutputStream truncates, so a save replaces any earlier content of the file.
            try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
                out.write(encryptor.encrypt(content).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public static String readFromSdWithCheck(String dir, String fileName, Encryptor encryptor) {
        if (!isMounted()) {
            return "";
        }
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
        // canRead is false for a missing file, so absence gives "" before the encryptor is used;
        // reads, unlike saves, have no version check.
        if (!file.canRead()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // trim strips whitespace, such as a trailing newline, before the Base64 is decoded.
            return encryptor.decrypt(new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            return "";
        }
    }

    private static boolean isMounted() {
        // Only MEDIA_MOUNTED counts: read-only storage counts as unmounted, so it neither saves
        // nor reads.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
