package com.bellebex.youyi.common.uitls;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Colours a word within a TextView's text (the agreement line of the login, register and about
 * screens); the word is appended when the text does not hold it yet.
 */
public class SpannableUtils {
    /**
     * The colour of the highlighted word.
     */
    private static final int SPAN_COLOR = Color.parseColor("#2F7BEF");

    public static void applySpannable(TextView textView, String word) {
        String text = textView.getText().toString();
        // After this the text always contains the word, so indexOf below finds it; only its first
        // occurrence is coloured.
        if (!text.contains(word)) {
            text = text + word;
        }
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(word);
        spannable.setSpan(new ForegroundColorSpan(SPAN_COLOR), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

}
