/*
 * Static forwards to ObjectAnimator.ofFloat. One takes a property name, which ObjectAnimator
 * resolves through the target's setter. The other takes a typed Property such as View.ALPHA.
 */
package com.android.commonlib.anim;

import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

/** Shorthands for ObjectAnimator. */
public final class AnimatorUtils {
    private AnimatorUtils() {
    }

    public static ObjectAnimator ofFloat(Object target, String property, float... values) {
        return ObjectAnimator.ofFloat(target, property, values);
    }

    public static ObjectAnimator ofFloat(View target, Property<View, Float> property, float... values) {
        return ObjectAnimator.ofFloat(target, property, values);
    }
}
