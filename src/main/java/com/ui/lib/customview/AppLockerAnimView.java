/*
 * Draws a grid of filled circles and, once started, animates a stroked Z-shaped line across it,
 * optionally carrying a bitmap at the line's tip. The constructor reads grid size, counts, colors,
 * bitmap, offsets and duration from styled attributes. It also builds the point grid and a 0-to-1
 * ValueAnimator whose updates store progress and invalidate the view. The first onDraw builds the
 * paths and paints, and every later frame draws the line up to progress. startAnimation sets the
 * animating flag and starts the animator, and the animator's start and end events are forwarded to
 * the AnimCallback.
 */
package com.ui.lib.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ui.lib.R;

/**
 * AppLockerAnimView - 应用锁动画视图
 */
public class AppLockerAnimView extends View implements Animator.AnimatorListener {
    ///////////////////////////////////////////////////////////////////////////
    // Animation Config
    ///////////////////////////////////////////////////////////////////////////
    public Bitmap bitmap;
    private int circleColor;
    private int lineColor;

    ///////////////////////////////////////////////////////////////////////////
    // 属性
    ///////////////////////////////////////////////////////////////////////////
    private Context context;
    private AnimCallback animCallback;
    private int gridHeight;
    private int circleRadius;
    private int gridWidth;
    /**
     * Reused on every frame to translate the bitmap to the current tip position.
     */
    private Matrix matrix;
    /**
     * Receives the x and y of the tip from getPosTan.
     */
    private float[] position;
    private int animDuration;
    private int columnCount;
    /**
     * Subtracted from the tip position, so the bitmap's point at (offsetX, offsetY) sits on the
     * line.
     */
    private int bitmapOffsetX, bitmapOffsetY;
    private int rowCount;

    ///////////////////////////////////////////////////////////////////////////
    // 点
    ///////////////////////////////////////////////////////////////////////////
    private Point[][] pointGrid;

    ///////////////////////////////////////////////////////////////////////////
    // 画笔
    ///////////////////////////////////////////////////////////////////////////
    private Paint circlePaint, linePaint;

    ///////////////////////////////////////////////////////////////////////////
    // 动画相关
    ///////////////////////////////////////////////////////////////////////////
    public ValueAnimator progressAnimator;
    /**
     * Makes buildPointGrid run only once.
     */
    private boolean initialized = false;
    /**
     * Latest animated fraction, from 0 to 1, read by onDraw.
     */
    private float progress;
    ///////////////////////////////////////////////////////////////////////////
    // 辅助判断变量
    ///////////////////////////////////////////////////////////////////////////
    private PathMeasure pathMeasure;
    private Path linePath, animPath, circlePath;
    /**
     * Paths and paints are built once on the first draw and are not rebuilt afterwards.
     */
    private boolean drawn = false;
    /**
     * Set by startAnimation and not cleared when the animation ends, so the finished line stays
     * drawn at full length.
     */
    private boolean animating = false;


    public AppLockerAnimView(Context context) {
        this(context, null);
    }

    public AppLockerAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AppLockerAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        matrix = new Matrix();
        position = new float[2];
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppLockerAnimView);
        gridWidth = typedArray.getDimensionPixelSize(R.styleable.AppLockerAnimView_panel_width, 400);
        gridHeight = typedArray.getDimensionPixelSize(R.styleable.AppLockerAnimView_panel_height, 400);
        rowCount = typedArray.getInt(R.styleable.AppLockerAnimView_lines, 3);
        columnCount = typedArray.getInt(R.styleable.AppLockerAnimView_column, 3);
        circleRadius = typedArray.getDimensionPixelSize(R.styleable.AppLockerAnimView_circle_radius, 30);
        lineColor = typedArray.getColor(R.styleable.AppLockerAnimView_line_color, -1);
        circleColor = typedArray.getColor(R.styleable.AppLockerAnimView_circle_color, -1);
        bitmap = BitmapFactory.decodeResource(this.context.getResources(), typedArray.getResourceId(R.styleable
                .AppLockerAnimView_anim_bitmap,
                0));


        animDuration = typedArray.getInt(R.styleable.AppLockerAnimView_anim_duration, 5000);
        animDuration = typedArray.getInt(R.styleable.AppLockerAnimView_anim_duration, 5000);
        bitmapOffsetX = typedArray.getDimensionPixelSize(R.styleable.AppLockerAnimView_bitmap_offset_x, 0);
        bitmapOffsetY = typedArray.getDimensionPixelSize(R.styleable.AppLockerAnimView_bitmap_offset_y, 0);
        // The update listener stores each value in progress and invalidates, which makes onDraw
        // redraw the line at the new length. This view itself is the listener for start and end
        // events.
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.setDuration(animDuration);
        progressAnimator.addListener(this);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // The grid uses the attribute sizes, not the measured size, so points are placed in
        // panel_width by panel_height coordinates.
        buildPointGrid();
    }

    public void setAnimCallback(AnimCallback cb) {
        this.animCallback = cb;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (this.animCallback != null) {
            animCallback.onAnimStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.animCallback != null) {
            animCallback.onAnimEnd();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Create grid
    ///////////////////////////////////////////////////////////////////////////
    private void buildPointGrid() {
        if (initialized) {
            return;
        }
        initialized = true;
        // With 3 columns and a width of 400, deltaX is 200, giving x values of 0, 200 and 400. A
        // single row or column uses 1 so the division by zero is avoided.
        int deltaX = columnCount == 1 ? 1 : gridWidth / (columnCount - 1);
        int deltaY = rowCount == 1 ? 1 : gridHeight / (rowCount - 1);
        pointGrid = new Point[rowCount][columnCount];
        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                int x = i * deltaX;
                int y = j * deltaY;
                // Edge points are moved inward by circleRadius. With a radius of 30, x = 0 becomes
                // 30, x = 200 stays 200, and x = 400 becomes 370 because 400 + 30 >= 400. The
                // array is indexed [row][column].
                pointGrid[j][i] = new Point(
                        x + circleRadius >= gridWidth ? gridWidth - circleRadius : (x == 0 ? circleRadius : x),
                        y + circleRadius >= gridHeight ? gridHeight - circleRadius : (y == 0 ? circleRadius : y)
                );
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Drawing
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawn) {
            drawn = true;
            if (pointGrid != null && pointGrid.length != 0) {
                circlePaint = new Paint();
                circlePaint.setColor(circleColor);
                circlePaint.setStyle(Paint.Style.FILL);
                circlePath = new Path();
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        // All circles go into one path, so a single drawPath call paints the whole
                        // grid.
                        circlePath.addCircle(pointGrid[i][j].x, pointGrid[i][j].y, circleRadius, Path.Direction.CW);
                    }
                }
            }

            if (pointGrid != null && pointGrid.length != 0) {
                //Z字形路径
                linePath = new Path();
                animPath = new Path();
                animPath.moveTo(pointGrid[0][0].x, pointGrid[0][0].y);
                linePath.moveTo(pointGrid[0][0].x, pointGrid[0][0].y);
                // The Z runs top-left to top-right, then to bottom-left, then to bottom-right:
                // three segments.
                linePath.lineTo(pointGrid[0][columnCount - 1].x, pointGrid[0][columnCount - 1].y);
                linePath.lineTo(pointGrid[rowCount - 1][0].x, pointGrid[rowCount - 1][0].y);
                linePath.lineTo(pointGrid[rowCount - 1][columnCount - 1].x, pointGrid[rowCount - 1][columnCount - 1].y);

                linePaint = new Paint();
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setColor(lineColor);
                linePaint.setStrokeWidth(10);
                pathMeasure = new PathMeasure();
                // The path is measured as open, and its total length turns progress into a
                // distance along the Z.
                pathMeasure.setPath(linePath, false);
            }
        }

        //如果正在动画则绘制
        if (animating) {
            // With a path length of 1000 and progress 0.25, the segment from 0 to 250 is appended
            // to animPath. startAnimation rewinds animPath, so each run starts empty.
            float distance = progress * pathMeasure.getLength();
            pathMeasure.getSegment(0, distance, animPath, true);
            canvas.drawPath(animPath, linePaint);
            //绘制图片
            if (bitmap != null) {
                // The tip is taken at the same distance as the segment's end, so the bitmap rides
                // the line's leading edge.
                pathMeasure.getPosTan(progress * pathMeasure.getLength(), position, null);
                if (position != null && matrix != null) {
                    matrix.reset();
                    matrix.postTranslate(position[0] - bitmapOffsetX, position[1] - bitmapOffsetY);
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            }
        }
        // Circles are painted last, so they cover the line and the bitmap where they overlap.
        canvas.drawPath(circlePath, circlePaint);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Animation Control
    ///////////////////////////////////////////////////////////////////////////
    public final void startAnimation() {
        // The flag is set before the animator starts. Rewinding clears the segments left by a
        // previous run.
        animating = true;
        if (animPath != null) {
            animPath.rewind();
        }
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }


    /**
     * onAnimStart and onAnimEnd arrive through the animator listener. A cancelled animator also
     * reports its end, so onAnimEnd fires then too.
     */
    public interface AnimCallback {
        public void onAnimStart();

        void onAnimEnd();
    }
}
