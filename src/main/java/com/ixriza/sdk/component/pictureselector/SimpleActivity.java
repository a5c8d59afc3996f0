/*
 * Full-screen activity that reads the media type, maximum count and compression flag from picture
 * preferences, checks media or storage permission, and opens the gallery picker library with a
 * fixed style. Selected file paths go back through PictureSelector.mCallback.getPaths and the
 * activity then finishes, while a BACK_LISTEN broadcast reports null and finishes instead.
 * Permission outcomes are reported through mCallback.hasPermission at most once, guarded by
 * mIsFirst. The receiver registered in onCreate is unregistered in onDestroy, so the two calls
 * must stay paired.
 */
package com.ixriza.sdk.component.pictureselector;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixriza.picture.lib.config.PictureMimeType;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.picture.lib.listener.OnResultCallbackListener;
import com.ixriza.picture.lib.style.PictureParameterStyle;
import com.ixriza.picture.lib.tools.SPUtils;
import com.ixriza.picture.lib.tools.SdkVersionUtils;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleActivity extends AppCompatActivity {

    public static final String TAG = "SimpleActivity";
    /**
     * Read once in onCreate and reused later when the gallery is opened from a permission result.
     */
    private int mSelectType;
    private int mSelectMaxNum;
    private boolean mIsCompress;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this activity's own
     * request.
     */
    private static final int REQUEST_PERMISSION = 0;
    /**
     * Cleared by the first permission result that is handled, so the callback is told once and the
     * gallery opens once even when several permissions are granted in one result.
     */
    public boolean mIsFirst = true;

    private PictureParameterStyle mPictureParameterStyle;

    /**
     * Lets another component close the picker: on BACK_LISTEN it hands a null path list to the
     * callback and finishes this activity.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BACK_LISTEN".equals(action)) {
                PictureSelector.mCallback.getPaths(null);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this runs right
        // after super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The style must exist before the picker opens, because openPictureOrVideoSelect passes
        // mPictureParameterStyle to the library.
        getNumStyle();
        //获取配置
        mSelectType = SPUtils.getPictureSpUtils().getInt("MEDIA_TYPE", PictureMimeType.ofImage());
        // Defaults when no preference is stored: images only, up to 4 items, compression on.
        mSelectMaxNum = SPUtils.getPictureSpUtils().getInt("SELECT_MAX_NUM", 4);
        mIsCompress = SPUtils.getPictureSpUtils().getBoolean("IS_PRESS", true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BACK_LISTEN");
        // Registered before the picker opens so that a BACK_LISTEN sent while it is showing
        // reaches this activity.
        ContextCompat.registerReceiver(this, mBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);

        // Without permission, the gallery opens later from onRequestPermissionsResult, using the
        // fields read above.
        if(!hasPermissions()){
            requestPermission();
        } else {
            openPictureOrVideoSelect(mSelectType,mSelectMaxNum,mIsCompress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * 设置选择风格样式
     */
    private void getNumStyle() {
        // A new style object is built here and read only by openPictureOrVideoSelect, so changing
        // a field changes every picker this activity opens.
        mPictureParameterStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        // 是否开启右下角已完成(0/9)风格
        mPictureParameterStyle.isOpenCompletedNumStyle = false;
        // 是否开启类似QQ相册带数字选择风格
        mPictureParameterStyle.isOpenCheckNumStyle = true;
        // 状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor = ContextCompat.getColor(this, R.color.picture_color_toolbar);
        // 相册列表标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = ContextCompat.getColor(this, R.color.picture_color_toolbar);
        // 相册列表标题栏右侧上拉箭头
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_new_up;
        // 相册列表标题栏右侧下拉箭头
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_new_down;
        // 相册文件夹列表选中圆点
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        // 标题栏字体颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.picture_color_toolar_font);
        // 相册右侧取消按钮字体颜色
        mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(this, R.color.app_color_white);
        // 图片列表勾选样式
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.checkbox_num_selector;
        // 相册底部背景色
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_select_buttom);
        // 已选数量圆点背景样式
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.num_oval_select_blue;
        // 预览字体颜色
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_white);
        // 不可预览字体颜色
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_grey_noclick);
        // 已完成字体颜色
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_white);
        // 不可以点击字体颜色
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_grey_noclick);
        // 预览界面底部背景色
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_black_10);
        // 原图按钮勾选样式
        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_blue_checkbox;
        // 原图文字颜色
        mPictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(this, R.color.app_color_blue);
        // 外部预览界面删除按钮样式
        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
        // 外部预览界面是否显示删除按钮
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;
    }

    //判断是否是竖屏状态
    public static boolean isScreenOrientationPortrait(Context context) {
        // Any orientation other than portrait, including landscape or undefined, returns false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * 启动相册选择图片或者视频
     */
    public void openPictureOrVideoSelect(int selectType ,int selectMaxNum , boolean isCompress) {
        // Portrait shows 4 thumbnails per row; any other orientation shows 7.
        int spanCount = isScreenOrientationPortrait(this) ? 4 : 7;

        // Multi-select picker holding at most selectMaxNum items and at most 1 video; its result
        // arrives in the listener passed to forResult.
        com.ixriza.picture.lib.PictureSelector.create(this)
                .openGallery(selectType)// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .isWeChatStyle(false)// 是否开启微信图片选择风格
                .isUseCustomCamera(false)// 是否使用自定义相机
                .setPictureStyle(mPictureParameterStyle)// 动态自定义相册主题
                .isWithVideoImage(true)// 图片和视频是否可以同选
                .maxSelectNum(selectMaxNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1) // 视频最大选择数量
                .imageSpanCount(spanCount)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .isOriginalImageControl(false)// 是否显示原图控制按钮
                .selectionMode(2)// 多选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .compress(isCompress)// 是否压缩
                .synOrAsy(true)// 同步压缩
                .hideBottomControls(false)// 是否隐藏uCrop工具栏
                .isGif(true)// 是否显示gif图片
                .cutOutQuality(90)// 裁剪输出质量
                .minimumCompressSize(50)// 小于50kb的图片不压缩
                .isMaxNumNoSelect(true)//如果达到最大选择数量了，是否可选第一个视频
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {

                        List<String> paths = new ArrayList<>();
                        // The compression flag is read again from preferences rather than taken
                        // from the isCompress argument, so the stored value decides which path is
                        // returned.
                        boolean isCompress = SPUtils.getPictureSpUtils().getBoolean("IS_PRESS", true);
                        for (LocalMedia media : result) {
                            LogUtil.i(TAG, "是否压缩:" + media.isCompressed());
                            LogUtil.i(TAG, "压缩:" + media.getCompressPath());
                            LogUtil.i(TAG, "原图:" + media.getPath());
                            LogUtil.i(TAG, "是否裁剪:" + media.isCut());
                            LogUtil.i(TAG, "裁剪:" + media.getCutPath());
                            LogUtil.i(TAG, "是否开启原图:" + media.isOriginal());
                            LogUtil.i(TAG, "原图路径:" + media.getOriginalPath());
                            LogUtil.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());

                            // One path per selected item, in result order: the compressed copy
                            // when compression is on, otherwise the Android Q path on Android Q
                            // and later, or the original path on earlier versions.
                            if(isCompress) {
                                paths.add(media.getCompressPath());
                            } else {
                                if (SdkVersionUtils.checkedAndroid_Q()) {
                                    paths.add(media.getAndroidQToPath());
                                } else {
                                    paths.add(media.getPath());
                                }
                            }
                        }

                        // Paths reach the callback before the activity closes.
                        PictureSelector.mCallback.getPaths(paths);
                        finishActivity();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only logs: no callback is made and this activity is not finished
                        // here.
                        LogUtil.i(TAG, "PictureSelector Cancel");
                    }
                });
    }

    /**
     * 将图片路径列表包装为Json
     */
    public String getStringByArray(List<String> list) {
        // Wraps paths as {"picturePath":[...]}, so a, b gives {"picturePath":["a","b"]}; null or
        // empty input gives {"picturePath":""}, a string rather than an array, and a JSON error
        // gives "".
        String result = "";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    jsonArray.put(i, list.get(i));
                }
                jsonObject.put("picturePath", jsonArray);
                result = jsonObject.toString();
                LogUtil.i(TAG, "result is :"+result);
                return result;
            } else {
                LogUtil.i(TAG, "list is null or list.size() is zero");
                jsonObject.put("picturePath", "");
                LogUtil.i(TAG, "object.toString is:"+ jsonObject.toString());
                return jsonObject.toString();
            }
        }
       catch (Exception e){
           LogUtil.e(TAG, "has error");
       }
        return "";
    }

    public void finishActivity() {
        finish();
    }

    public boolean hasPermissions() {
        // Below Android M permissions are granted at install time, so this returns true there
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 13 and later need READ_MEDIA_IMAGES, and READ_MEDIA_VIDEO too unless only
            // images are picked; earlier runtime-permission versions need both storage
            // permissions, and either one missing returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (mSelectType != PictureMimeType.ofImage()
                        && checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                return checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
            } else {
                int checkWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int checkReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                if (checkWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                if (checkReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

        }
        return true;
    }

    public void requestPermission() {
        String[] permissions;
        // 与 hasPermissions 检查的权限保持一致
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = mSelectType == PictureMimeType.ofImage() ? new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
            } : new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }
        // The answer arrives in onRequestPermissionsResult with REQUEST_PERMISSION as its code.
        ActivityCompat.requestPermissions(SimpleActivity.this, permissions, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // Each result is handled in turn. A grant opens the gallery only once every
                // needed permission is held: on an older version with write granted and read
                // denied, entry 0 does nothing and entry 1 reports false, shows the toast and
                // finishes.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED && hasPermissions()) {
                        synchronized (SimpleActivity.class) {
                            // Only the first handled result opens the gallery, so later grants in
                            // the same array do not open it again.
                            if (mIsFirst == true) {
                                mIsFirst = false;
                                PictureSelector.mCallback.hasPermission(true);
                                openPictureOrVideoSelect(mSelectType,mSelectMaxNum,mIsCompress);
                            }
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        synchronized (SimpleActivity.class) {
                            if (mIsFirst == true) {
                                PictureSelector.mCallback.hasPermission(false);
                                mIsFirst = false;
                            }
                        }
                        // The toast and finish run for every denied entry, even after the callback
                        // has already been told.
                        Toast.makeText(this, getString(R.string.sdk_photo_permission_close_tooltip), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                break;
            default:
                // Request codes other than REQUEST_PERMISSION go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
