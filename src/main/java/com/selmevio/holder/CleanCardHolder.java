/*
 * Base holder for cleaning cards: bind() takes the click listener from a CardModel, and subclasses
 * fill the shared size, animation, saved-size and layout fields.
 */
package com.selmevio.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.selmevio.model.CardModel;

/**
 * Base card holder.
 */
public class CleanCardHolder extends AnimatedItemHolder {
    protected OnCardClickListener listener;

    protected TextView sizeView;

    protected LottieAnimationView animationView;

    protected TextView savedSizeView;

    protected LinearLayout infoLayout;

    protected FrameLayout contentFrame;

    protected CardModel dataModel; // data model for the card

    public CleanCardHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    void applySlideTranslation(View view, float percent) {
        // Offsets the card left by the part of the screen width still to cover. A width of 1080
        // and a percent of 0.25 give -810; at 1 the card sits in place.
        view.setTranslationX(-(screenWidth - screenWidth * percent));
    }

    @Override
    public void bind(Object object) {
        // Anything other than a CardModel, null included, leaves the stored model and listener
        // unchanged.
        if (null == object || !(object instanceof CardModel)) {
            return;
        }
        dataModel = (CardModel) object;
        listener = dataModel.clickListener;
    }

    public final TextView getSizeView() {
        return sizeView;
    }

    public final LottieAnimationView getAnimationView() {
        return animationView;
    }

    public interface OnCardClickListener {
        void onCardClick(CardModel cardModel);
    }
}
