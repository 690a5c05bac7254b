/*
 * Draws a two-stroke chevron whose tip points one of four ways, chosen by an integer code. Color,
 * stroke width and direction come from styled attributes, with defaults of opaque blue, 2 px and
 * code 3. The setters update the paint or the code and invalidate the view. onDraw recomputes the
 * three points from the current size on each frame and draws them through a reused path.
 */
package com.ui.lib.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ui.lib.R;

public class ArrowView extends View {

    private int arrowColor = 0xFF0000FF;
    private int arrowWidth = 2;
    /**
     * Codes as onDraw reads them: 0 points up, 1 left, 2 right, and 3 or any other value down.
     */
    private int arrowDirection = 3;
    private final Paint arrowPaint = new Paint();
    private final Path arrowPath = new Path();

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes the field defaults are kept.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowView, defStyle, 0);
            arrowColor = a.getColor(R.styleable.ArrowView_arrowColor, 0xFF0000FF);
            arrowWidth = a.getDimensionPixelOffset(R.styleable.ArrowView_arrowWidth, 2);
            arrowDirection = a.getInt(R.styleable.ArrowView_arrowDir, 3);
            a.recycle();
        }
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(arrowWidth);
        arrowPaint.setColor(arrowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x1, x2, x3, y1, y2, y3;
        // (x1, y1) is the tip and the other two points are the arm ends. The tip and the arm ends
        // sit at the quarter marks of the view. For a 100x40 view with code 3, the arms run from
        // (0, 10) and (100, 10) to the tip at (50, 30).
        switch (arrowDirection) {
            case 0:
                // This is integer division, so an odd width truncates: a width of 101 gives 50.
                x1 = getWidth() / 2;
                y1 = 0.25f * getHeight();
                x2 = 0.0f;
                y2 = 0.75f * getHeight();
                x3 = getWidth();
                y3 = 0.75f * getHeight();
                break;
            case 1:
                x1 = 0.25f * getWidth();
                y1 = getHeight() / 2;
                x2 = 0.75f * getWidth();
                y2 = 0.0f;
                x3 = 0.75f * getWidth();
                y3 = getHeight();
                break;
            case 2:
                x1 = 0.75f * getWidth();
                y1 = getHeight() / 2;
                x2 = 0.25f * getWidth();
                y2 = 0;
                x3 = 0.25f * getWidth();
                y3 = getHeight();
                break;
            case 3:
            default:
                x1 = getWidth() / 2;
                y1 = 0.75f * getHeight();
                x2 = 0;
                y2 = 0.25f * getHeight();
                x3 = getWidth();
                y3 = 0.25f * getHeight();
                break;
        }
        // Resetting keeps only the current chevron in the path.
        arrowPath.reset();
        arrowPath.moveTo(x2, y2);
        arrowPath.lineTo(x1, y1);
        arrowPath.lineTo(x3, y3);
        canvas.drawPath(arrowPath, arrowPaint);
    }

    public void setArrowColor(int color) {
        this.arrowColor = color;
        arrowPaint.setColor(arrowColor);
        invalidate();
    }

    public void setArrowWidth(int width) {
        this.arrowWidth = width;
        arrowPaint.setStrokeWidth(arrowWidth);
        invalidate();
    }

    /**
     * Takes effect on the next draw. No range check is made, so unknown codes draw as code 3.
     */
    public void setDirection(int direction) {
        this.arrowDirection = direction;
        invalidate();
    }
}
