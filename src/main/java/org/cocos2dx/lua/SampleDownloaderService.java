/*
 * Supplies the expansion-file downloader with its public key, salt and alarm receiver class, and
 * on Android O and later runs as a foreground service under a low-importance notification channel.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {

    // You must use the public key belonging to your publisher account
    private static final String EncodingkeyBase64 = "";

    // You should also modify this salt
    private static final byte[] SALT = new byte[] { };

    //解码混淆后的公钥
    private static String reTheBullent(String keyvalue){
        // Digits build up in temp; each non-digit ends a number, which is parsed, XORed with the
        // four constants and appended as one character. Digits after the last non-digit are
        // dropped, and two non-digits in a row make parseInt see an empty string and throw
        // NumberFormatException.
        String result = "";
        String temp = "";
        for(int i=0;i< keyvalue.length();i++){
            char c = keyvalue.charAt(i);
            if(c >='0' && c <='9'){
                temp += (char)c;
            }
            else{
                result += (char)(Integer.parseInt(temp) ^ 0xb ^ 0x16 ^ 0x11 ^ 0x17);
                temp="";
            }
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A failure while creating the channel or going foreground is printed and swallowed, so
        // onCreate still completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String channelId = "";
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                startForeground(1, new Notification.Builder(this, channelId).build());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public String getPublicKey() {
        return reTheBullent(EncodingkeyBase64);
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return SampleAlarmReceiver.class.getName();
    }
}
