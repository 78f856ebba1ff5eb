/*
 * Blends two colors linearly in RGB. Each color's red, green and blue channels are cached so
 * interpolate need not unpack them on every call; alpha is not kept.
 */
package com.pelritra.library.color;

import android.graphics.Color;
import android.support.annotation.ColorInt;

@SuppressWarnings("WeakerAccess")
public class ColorGradient {

    private int startRed;
    private int startBlue;
    private int startGreen;
    private int endRed;
    private int endBlue;
    private int endGreen;

    private @ColorInt
    int startColor;
    private @ColorInt
    int endColor;

    public ColorGradient(@ColorInt int startColor, @ColorInt int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        extractChannels();
    }

    public void setStartColor(@ColorInt int startColor) {
        this.startColor = startColor;
        extractChannels();
    }

    public void setEndColor(@ColorInt int endColor) {
        this.endColor = endColor;
        extractChannels();
    }

    /**
     * Must run after any change to either color; the constructor and both setters call it.
     */
    private void extractChannels() {
        startRed = Color.red(this.startColor);
        startBlue = Color.blue(this.startColor);
        startGreen = Color.green(this.startColor);
        endRed = Color.red(this.endColor);
        endBlue = Color.blue(this.endColor);
        endGreen = Color.green(this.endColor);
    }

    /**
     * Position 0 gives the start channels and 1 the end ones; adding 0.5 before the cast rounds to
     * nearest, e.g. red 0 to 255 at 0.5 gives 127.5 + 0.5, which becomes 128.
     */
    public int interpolate(float position) {
        return Color.rgb(
                (int) (startRed + ((endRed - startRed) * position + 0.5)),
                (int) (startGreen + ((endGreen - startGreen) * position + 0.5)),
                (int) (startBlue + ((endBlue - startBlue) * position + 0.5))
        );
    }
}
