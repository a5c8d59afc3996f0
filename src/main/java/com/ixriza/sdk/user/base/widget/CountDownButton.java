/*
 * A text button that counts down: start() disables it and shows Action.format(ms left) every
 * second for countDownSecs seconds, then enables it again and calls Action.onFinish(). stop()
 * ends the count early, the same way.
 */
package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownButton extends TextView {
    /**
     * This is read each time start() builds a timer, so a change applies to the next start, not to
     * a count already running.
     */
    private int countDownSecs = 60;
    private Action action;
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountDownSecs(int countDownSecs) {
        this.countDownSecs = countDownSecs;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void start() {
        // Any timer still running is cancelled first, so calling start() twice never leaves two
        // timers writing into the same text.
        stopTimer();
        setEnabled(false);
        // For example, 60 seconds gives a 60000 ms timer ticking every 1000 ms; the 1000L keeps
        // the multiplication in long arithmetic.
        timer = new CountDownTimer(countDownSecs * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (action != null) {
                    // With no Action set, the text stays as it was while the button stays
                    // disabled.
                    setText(action.format(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                finishCountDown();
            }
        };
        timer.start();
    }

    /**
     * finishCountDown runs here too, so the button is enabled and onFinish is called even when the
     * count is cut short.
     */
    public void stop() {
        stopTimer();
        finishCountDown();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void finishCountDown() {
        timer = null;
        setEnabled(true);
        if (action != null) {
            action.onFinish();
        }
    }

    public interface Action {
        CharSequence format(long millisUntilFinished);

        void onFinish();
    }
}
