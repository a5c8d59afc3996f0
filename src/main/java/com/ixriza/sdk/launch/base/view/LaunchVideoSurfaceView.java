/*
 * Shows a video from an app resource on a surface and tells an IVideoPlayOverCallback when
 * playback ends. Adding itself as the holder callback means playback starts only once the surface
 * exists: surfaceCreated builds and prepares the MediaPlayer asynchronously, then onPrepared reads
 * the video size, resizes this view and starts playing. Completion, a player error and any
 * exception during setup or start all go through sendPlayOver, so the caller hears back whether or
 * not the video played. Destroying the surface stops and releases the player and clears the field,
 * so a new surface gets a fresh player.
 */
package com.ixriza.sdk.launch.base.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ixriza.sdk.launch.base.IVideoPlayOverCallback;
import com.ixriza.sdk.launch.base.LaunchVideoPlayOverManager;

/**
 * <p>
 * Plays a launch video and reports when playback is over.
 * </p>
 */
public class LaunchVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private final String TAG = LaunchVideoSurfaceView.class.getSimpleName();

    private Context context;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder mediaSurfaceHolder;

    /**
     * Size of the video in pixels; zero until onPrepared copies it from the player, and replaced
     * with a fixed default by setSurfaceViewSize when still zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private int videoResId;

    /**
     * Told once per ending event; it may be null, and then play-over reports are dropped.
     */
    private IVideoPlayOverCallback mCallback;

    private float density; // 屏幕密度

    public LaunchVideoSurfaceView(Context context, int videoResId, IVideoPlayOverCallback iMoviePlayOverCallback) {
        super(context);

        this.context = context;

        this.mCallback = iMoviePlayOverCallback;
        this.videoResId = videoResId;

        mediaSurfaceHolder = getHolder();
        mediaSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mediaSurfaceHolder.setKeepScreenOn(true);
        // Registering here is what drives the lifecycle: surfaceCreated starts the player and
        // surfaceDestroyed releases it.
        mediaSurfaceHolder.addCallback(this);

        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Fits the view to the video aspect ratio, scaled from the display width; it needs layout
     * params to be set already, since it writes into getLayoutParams().
     */
    private void setSurfaceViewSize() {
        Configuration configuration = context.getResources().getConfiguration();
        int ori = configuration.orientation;
        // A zero dimension would divide by zero in the scaling below, so a 960x640 or 640x960
        // default is used according to orientation.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                mVideoWidth = 960;
                mVideoHeight = 640;
            } else {
                mVideoWidth = 640;
                mVideoHeight = 960;
            }
        }
        int videoWidth = mVideoWidth;
        int videoHeight = mVideoHeight;
        Point displayPoint = LaunchVideoPlayOverManager.getDisplayResolution(context);
        if (displayPoint != null) {

            // Example in portrait with displayPoint.x 1080 and a 640x960 video: width =
            // (int)(1080*0.66f) = 712, height = (int)(960*(712/640f)) = 1068. In any other
            // orientation the raw video size is kept.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
                videoHeight = (int) (displayPoint.x * 0.66f);
                videoWidth = (int) (mVideoWidth * (videoHeight / (float) mVideoHeight));
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                videoWidth = (int) (displayPoint.x * 0.66f);
                videoHeight = (int) (mVideoHeight * (videoWidth / (float) mVideoWidth));
            }
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoHeight;

        setLayoutParams(lp);
    }

    /**
     * 打开视频播放器
     */
    private void startMediaPlayer(SurfaceHolder surfaceHolder) {
        // Reuses a player that has not yet been released.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        try {
            // Builds an android.resource URI from the package name and videoResId so the player
            // can read the raw resource.
            String uri = "android.resource://" + getContext().getPackageName() + "/" + videoResId;

            /*
             * 给播放器设置需要播放的视频
             */
            mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.setDataSource(context, Uri.parse(uri));

            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(this);

            /*
             * 设置播放预备和结束监听器
             */
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);

            /*
             * 设置完成之后准备播放
             */
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            // Any setup failure ends the launch video at once rather than leaving the caller
            // waiting.
            sendPlayOver();
        }
    }

    /*
     * 播放完毕调用该方法
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        sendPlayOver();

    }

    /*
     * 播放错误调用该方法
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        sendPlayOver();

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion and the callback is not fired a second time for this error.
        return true;
    }

    /*
     * 播放预备后调用该方法
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();

            setSurfaceViewSize();

            /*
             * 视频预备结束之后就开启播放器
             */

            mediaPlayer.start();
        } catch (Exception e) {
            sendPlayOver();

        }
    }

    /**
     * Synchronized so two callers cannot release the same player together; setting the field to
     * null afterwards makes later calls return early.
     */
    public synchronized void releaseMediaPlayer() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        } catch (IllegalStateException e) {
        }
        mediaPlayer = null;
    }

    public void sendPlayOver() {

        if (mCallback != null) {
            mCallback.OnMoviePlayOver();
        }
    }

    /*
     * surfaceView创建后调用
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startMediaPlayer(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without this the player would keep its decoder and its reference to a surface that no
        // longer exists.
        releaseMediaPlayer();

    }

}
