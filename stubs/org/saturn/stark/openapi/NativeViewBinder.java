/*
 * Stand-in for the ad SDK's view binder (org.saturn.stark.openapi): which views of an ad card
 * hold the title, text, icon, main image, call to action and ad-choice mark. No ad is ever
 * shown, so the ids are only kept.
 */
package org.saturn.stark.openapi;

import android.view.View;

public class NativeViewBinder {

    public View mainView;
    public int titleId;
    public int textId;
    public int iconImageId;
    public int mainImageId;
    public int callToActionId;
    public int adChoiceId;

    private NativeViewBinder(Builder builder) {
        mainView = builder.adRoot;
        titleId = builder.titleId;
        textId = builder.textId;
        iconImageId = builder.iconImageId;
        mainImageId = builder.mainImageId;
        callToActionId = builder.callToActionId;
        adChoiceId = builder.adChoiceId;
    }

    public static class Builder {
        private final View adRoot;
        public int titleId;
        public int textId;
        public int iconImageId;
        public int mainImageId;
        public int callToActionId;
        public int adChoiceId;

        public Builder(View adRoot) {
            this.adRoot = adRoot;
        }

        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
