/*
 * Holds only a public listener; whatever drives the animation calls it.
 */
package com.selritec.cache.anim;

/** Hands an animation's progress, 0 to 100, to its listener. */
public class AnimationProgressController {
    public ProgressListener listener;

    public interface ProgressListener {
        void onProgress(int percent);

        void onComplete();
    }
}
