/*
 * Shows a byte count as a number and a unit in two text views, driven only by messages to
 * sizeHandler on the main looper. During the scan, callers post message 101 with an increment.
 * Afterwards they set finalSize and scanFinished and post 101 again, and the handler then reposts
 * itself every 30 ms until the shown value reaches finalSize. currentSize is a separate total that
 * callers keep through setResize; the handler never reads it.
 */
package com.selritec.cache.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.commonlib.utils.SizeFormatter;

/**
 * The junk size found so far, as a number and its unit. While the scan runs, each message 101 on
 * sizeHandler adds its increment (a Long, or nothing) to the shown value. Once scanFinished is
 * set, each message moves the shown value at least step bytes toward finalSize; on reaching it
 * the listener hears onResizeDone, once.
 */
public class IncreaseLinearlayout extends LinearLayout {

    /**
     * Called on the main thread, when the shown value first reaches finalSize after scanFinished.
     */
    public interface SizeChangeListener {
        void onResizeDone();
    }

    /**
     * Delay between count-up ticks once the scan is over.
     */
    private static final long TICK_MS = 30;

    /** Smallest per-tick step once a scan is over: a long scan counts up faster. */
    public static long longScanStep = 4L * 1024 * 1024;
    public static long shortScanStep = 1024L * 1024;

    /** True while no counter update is pending. */
    public boolean idle = true;
    /** elapsedRealtime of the first update, 0 before it. */
    public long startTime;
    public boolean scanFinished;
    public long finalSize;
    /** The exact size of the results so far. */
    public long currentSize;
    /**
     * Starts at the short-scan step; callers may set longScanStep instead.
     */
    public long step = shortScanStep;

    private long shownSize;
    private boolean done;
    private SizeChangeListener listener;
    private final TextView numberView;
    private final TextView unitView;

    public Handler sizeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Once onResizeDone has fired, done drops every later message, so the counter can't
            // move or notify again.
            if (msg.what != 101 || done) {
                return;
            }
            // The first handled message is the only place startTime is set.
            if (startTime == 0) {
                startTime = SystemClock.elapsedRealtime();
            }
            if (!scanFinished) {
                if (msg.obj instanceof Long) {
                    // The increment moves only the shown value; currentSize is left alone.
                    shownSize += (Long) msg.obj;
                }
                show(shownSize);
                idle = true;
                return;
            }
            // Each tick moves by a tenth of the remaining gap or by step, whichever is larger,
            // capped at finalSize. Example: shown 0, final 100 MB, step 1 MB gives 10, 19, 27.1 MB
            // and so on, and near the end the 1 MB step finishes the run. A shown value already
            // past finalSize snaps down to it.
            shownSize = Math.min(finalSize, shownSize + Math.max(step, (finalSize - shownSize) / 10));
            show(shownSize);
            if (shownSize < finalSize) {
                // False while a delayed tick is queued, so callers can tell a count-up is still
                // running.
                idle = false;
                sendEmptyMessageDelayed(101, TICK_MS);
            } else {
                done = true;
                idle = true;
                if (listener != null) {
                    listener.onResizeDone();
                }
            }
        }
    };

    public IncreaseLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        numberView = new TextView(context);
        numberView.setTextSize(48);
        numberView.setTextColor(0xFFFFFFFF);
        unitView = new TextView(context);
        unitView.setTextSize(18);
        unitView.setTextColor(0xFFFFFFFF);
        addView(numberView);
        addView(unitView);
        // Starts the display at zero before any message arrives.
        show(0);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        this.listener = listener;
    }

    /** Adds one result's size to the total. */
    public void setResize(long bytes) {
        // Only adds; nothing in this class resets it between scans.
        currentSize += bytes;
    }

    private void show(long bytes) {
        String[] parts = SizeFormatter.formatSizeParts(bytes);
        numberView.setText(parts[0]);
        // The leading space keeps the unit apart from the number on screen.
        unitView.setText(" " + parts[1]);
    }
}
