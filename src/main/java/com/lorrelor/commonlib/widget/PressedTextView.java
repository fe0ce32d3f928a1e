/*
 * Scales the text view up while it is pressed and back down on release, using a short X and Y
 * scale animation started from setPressed. pressState remembers the last direction, so repeated
 * releases do not replay the shrink.
 */
package com.lorrelor.commonlib.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class PressedTextView extends AppCompatTextView {

    /**
     * Holds the set currently running or last started. It is replaced on every press and release,
     * and cancelled first if it is still running.
     */
    public AnimatorSet pressAnimatorSet;
    /**
     * Target scale of the grow animation. A change made through setPressedScale applies only to
     * animations started after the call.
     */
    public float pressedScale = 1.1f;
    /**
     * Set to 1 after a press and 2 after a shrink starts. Because it starts at 1, the first
     * release shrinks even if no press came before it.
     */
    public int pressState = 1;


    public PressedTextView(Context context) {
        super(context);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (isPressed()) {
            pressState = 1;
            if (pressAnimatorSet != null && pressAnimatorSet.isRunning()) {
                pressAnimatorSet.cancel();
            }
            // A new set for each grow and shrink, so earlier animators are not started again.
            pressAnimatorSet = new AnimatorSet();
            pressAnimatorSet.setDuration(5);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, pressedScale);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, pressedScale);
            pressAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
            pressAnimatorSet.start();
        } else {
            // A second release in a row finds 2 here and returns, so the shrink runs at most once
            // per press.
            if (pressState != 1){
                return;
            }
            pressState = 2;
            if (pressAnimatorSet != null && pressAnimatorSet.isRunning()) {
                pressAnimatorSet.cancel();
            }
            pressAnimatorSet = new AnimatorSet();
            pressAnimatorSet.setDuration(5);
            // The shrink starts from pressedScale, not the current scale, so a grow cancelled
            // midway is set to the full scale before it shrinks.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", pressedScale, 1.0f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", pressedScale, 1.0f);
            pressAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
            pressAnimatorSet.start();
        }
    }

    public void setPressedScale(float pressedScale) {
        this.pressedScale = pressedScale;
    }

    public PressedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
