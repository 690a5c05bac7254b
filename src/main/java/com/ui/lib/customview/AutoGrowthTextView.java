/*
 * A TextView that uses a shared big-text typeface and shows a number followed by a smaller percent
 * sign. Its public fields hold counter state that GrowthUpdateListener and PausedUpdateListener
 * read and write. The paused flag decides which listener renders, and currentValue receives the
 * animated integer. When textProcessor is set, its text is shown instead of the number. The
 * animators, range and duration are stored here, but nothing in this class starts them.
 */
package com.ui.lib.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.albeno.security.pro.ui.FontCache;

public class AutoGrowthTextView extends TextView {
    ///////////////////////////////////////////////////////////////////////////
    // 变量定义
    ///////////////////////////////////////////////////////////////////////////

    public long maxDuration = 30 * 1000;
    public int startValue = 0;
    public int endValue = 100;
    public boolean paused = false;
    public int currentValue = 0;
    public ValueAnimator growthAnimator = null;
    TextProcessor textProcessor = null;
    public ValueAnimator reverseAnimator = null;

    public AutoGrowthTextView(Context context) {
        super(context);
        setFont(context);
    }

    public AutoGrowthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public AutoGrowthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    private void setFont(Context context) {
        // The typeface is kept in a static FontCache field, so the asset is loaded once and then
        // reused by every instance.
        Typeface typeface = FontCache.bigTextTypeface;
        if (null == typeface) {
            typeface = Typeface.createFromAsset(context.getAssets(), "Turbo_big_text.ttf");
            FontCache.bigTextTypeface = typeface;
        }

        setTypeface(typeface);
    }

    public void setTextProcessor(TextProcessor textProcessor) {
        this.textProcessor = textProcessor;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Interface
    ///////////////////////////////////////////////////////////////////////////
    public interface TextProcessor {
        public String provideText();
    }

    /**
     * Null or empty input leaves the current text unchanged. For "42" the result is "42%", with a
     * 42 dip size span on index 2 to 3, which covers only the percent sign.
     */
    final void setValText(String value) {
        //在数值后追加百分号并设置其字号
        if (TextUtils.isEmpty(value)) return;
        int length = value.length();
        value = value + "%";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(value);
        AbsoluteSizeSpan textSpan = new AbsoluteSizeSpan(42, true);
        spannableString.setSpan(textSpan, length, length + 1, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }

    public void setMaxDuration(long max) {
        // Values below 100 are ignored and the previous maxDuration is kept.
        if (max >= 100)
            this.maxDuration = max;
    }

}
