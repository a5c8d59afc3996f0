/*
 * Base for the SDID providers: getInstance picks the China or global subclass singleton from
 * IxriZaIdentifier.chinaVersion, and init resolves the SDID. It tries the OMTSDID prefs, then
 * OriginalId in the SdkOriginalId and then DataReports prefs, then an encrypted external-storage
 * file named by the MD5 of the package name, and finally the subclass's fetchSdid. A value found
 * is uppercased and written back to prefs and, unless it came from that file, to the file as well.
 * sdidSource records cache or sd.
 */
package com.ixriza.sdk.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.util.EncryptUtil;
import com.ixriza.sdk.component.util.SdCardUtil;

abstract class SdidSourceBase {
    protected static final String ORIGINAL_ID_KEY = "OriginalId";
    protected static final String ADID_KEY = "adid";
    protected static final String ANDROID_ID_KEY = "androidid";
    protected static final String UUID_KEY = "uuid";
    protected static final String SOURCE_SD = "sd";
    protected static final String SOURCE_CACHE = "cache";
    private static final String SDID_PREFS_NAME = "OMTSDID";
    private static final String SOURCE_PREFS_NAME = "SdkOriginalId";
    private static final String SDID_KEY = "SDID";
    private static final String REPORT_PREFS_NAME = "DataReports";
    /**
     * Static and set only in init, so any file read or write before init uses an unset name.
     */
    private static String sdFileName;
    protected String sdidSource = SOURCE_CACHE;
    protected volatile String sdid;
    protected Context appContext;
    private PrefsStore prefsStore;
    /**
     * Keeps normalizeSdid from writing the file back when the value was just read from it.
     */
    private boolean sdidLoadedFromSd;

    protected SdidSourceBase(Context context) {
        appContext = context.getApplicationContext();
    }

    static SdidSourceBase getInstance(Context context) {
        if (IxriZaIdentifier.chinaVersion) {
            return ChinaSdidSource.getInstance(context);
        }
        return GlobalSdidSource.getInstance(context);
    }

    private void loadSdid() {
        sdid = prefsStore.getString(SDID_KEY);
        if (TextUtils.isEmpty(sdid)) {
            PrefsStore oldPrefs = new PrefsStore(appContext, SOURCE_PREFS_NAME);
            String oldSdid = oldPrefs.getString(ORIGINAL_ID_KEY);
            if (TextUtils.isEmpty(oldSdid)) {
                oldPrefs = new PrefsStore(appContext, REPORT_PREFS_NAME);
                oldSdid = oldPrefs.getString(ORIGINAL_ID_KEY);
            }
            if(!TextUtils.isEmpty(oldSdid)) {
                // A stored value such as "ab12" is carried forward as "AB12".
                sdid = oldSdid.toUpperCase();
            }
        }

        if (TextUtils.isEmpty(sdid)) {
            sdid = SdCardUtil.readFromSdWithCheck("",
                    sdFileName, new SdCardUtil.DefaultEncryptor());
            sdidLoadedFromSd = !TextUtils.isEmpty(sdid);
            if (sdidLoadedFromSd) {
                sdidSource = SOURCE_SD;
            }
        }

        if (TextUtils.isEmpty(sdid)) {
            // Normalization is skipped on this branch, so handling of a fetched value is left to
            // fetchSdid.
            fetchSdid();
        } else {
            normalizeSdid();
        }
    }

    String getSdid() {
        return sdid;
    }

    /**
     * 获取sdid来源：cache 或 sd。
     */
    public String getSdidSource() {
        return sdidSource;
    }

    void init() {
        sdFileName = EncryptUtil.md5(appContext.getPackageName());
        prefsStore = new PrefsStore(appContext, SDID_PREFS_NAME);
        loadSdid();
    }

    private void saveSdidToSdCard() {
        SdCardUtil.saveToSdWithCheckBeforeAndroid10("", sdFileName,
                sdid, new SdCardUtil.DefaultEncryptor());
    }

    private void saveSdidToPrefs() {
        prefsStore.putString(SDID_KEY, sdid);
    }

    protected String readSdidFromPrefs() {
        return prefsStore.getString(SDID_KEY);
    }

    /**
     * Empty values are ignored, so nothing empty is ever written to prefs or the file.
     */
    protected void normalizeSdid() {
        if (!TextUtils.isEmpty(sdid)) {
            sdid = sdid.toUpperCase();
            saveSdidToPrefs();
            if (!sdidLoadedFromSd) {
                saveSdidToSdCard();
            }
        }
    }

    abstract void fetchSdid();
    /**
     * Used by getSdId and by the completion warm-up as the blocking read.
     */
    abstract String readSdidFromSource();
}
