package com.bellebex.youyi.ui.view;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Resend countdown of an SMS-code button. While it runs the button is disabled and shows the
 * remaining seconds through the format (e.g. "%sS") in the busy colour; when it ends or is
 * cancelled the button shows the idle text in the idle colour and can be pressed again.
 */
public class CountDownHelper {

    private final int seconds;
    private final String format;
    private final String idleText;
    private final int idleColor;
    private final int busyColor;
    private Button button;
    private CountDownTimer timer;

    /**
     * Colours are parsed once here. A string Color.parseColor cannot read throws at construction,
     * not when the countdown starts.
     */
    public CountDownHelper(int seconds, String format, String idleText, String idleColor, String busyColor) {
        this.seconds = seconds;
        this.format = format;
        this.idleText = idleText;
        this.idleColor = Color.parseColor(idleColor);
        this.busyColor = Color.parseColor(busyColor);
    }

    public void bindButton(Button button) {
        this.button = button;
    }

    /**
     * bindButton must have been called first. Cancelling first means a restart never leaves two
     * timers writing to the same button.
     */
    public void start() {
        cancel();
        button.setEnabled(false);
        button.setTextColor(busyColor);
        button.setText(String.format(format, seconds));
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so the first tick still shows the full count. For example, 59,400 ms
                // left shows 60, not 59.
                button.setText(String.format(format, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                reset();
            }
        }.start();
    }

    public void cancel() {
        // Reset only runs when a timer exists, so cancel before any start leaves the button
        // untouched.
        if (timer != null) {
            timer.cancel();
            timer = null;
            reset();
        }
    }

    private void reset() {
        button.setEnabled(true);
        button.setTextColor(idleColor);
        button.setText(idleText);
    }
}
