/*
 * Shows new text by setting it at once and then moving the view from transparent and half a text
 * height lower up to full opacity at its resting place over 300 ms, after which any set listener
 * is told.
 */
package com.fentatix.game.custom.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose new text rises in while fading in; the listener hears when it has settled.
 */
public class EvaporateTextView extends AppCompatTextView {
    public interface AnimationListener {
        void onAnimationEnd(EvaporateTextView view);
    }

    private AnimationListener animationListener;

    public EvaporateTextView(Context context) {
        super(context);
    }

    public EvaporateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationListener(AnimationListener listener) {
        animationListener = listener;
    }

    public void animateText(CharSequence text) {
        setText(text);
        // A half-run earlier animation is cancelled first; a cancelled animation skips its end
        // action, so the listener hears only about the latest text.
        animate().cancel();
        setAlpha(0.0f);
        // Example: with a 40 px text size the text starts 20 px lower and rises to 0.
        setTranslationY(getTextSize() / 2);
        animate().alpha(1.0f).translationY(0.0f).setDuration(300).withEndAction(() -> {
            if (animationListener != null) {
                animationListener.onAnimationEnd(this);
            }
        }).start();
    }
}
