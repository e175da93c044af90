/*
 * Draws a song's length as a bar, with a highlighted clip from start to start plus clipLength
 * (capped at the duration) and a line at the play position. Dragging moves the clip start in
 * proportion to the touch x. Touch down stops playback, release restarts it, and each move reports
 * the new start. The listener is called without a null check, so setOnMusicPlayControllerListener
 * must come before setDuration, refresh or any touch. setPlayProgress may be called from another
 * thread, which is why playPosition is volatile and redrawn with postInvalidate.
 */
package com.galretec.lyriq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The song's length as a bar, with the chosen clip from its start and the play position; dragging
 * moves the clip start.
 */
public class PlayMusicControllerView extends View {

    public interface PlayMusicListener {
        void setEndTime(long endTime);

        void onSeekPositionChanged(long position);

        void onPlayStart();

        void onPlayStop();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PlayMusicListener listener;
    private long duration;
    private long clipLength;
    private long start;
    private volatile long playPosition;

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMusicPlayControllerListener(PlayMusicListener listener) {
        this.listener = listener;
    }

    /**
     * Every new duration sends the clip back to the start, and position 0 is reported.
     */
    public void setDuration(long duration, long clipLength) {
        this.duration = duration;
        this.clipLength = clipLength;
        this.start = 0;
        listener.onSeekPositionChanged(start);
    }

    public void refresh() {
        // Reports the capped end: duration 200000, clip 30000 and start 180000 give 200000.
        listener.setEndTime(end());
        invalidate();
    }

    private long end() {
        return Math.min(start + clipLength, duration);
    }

    public void setPlayProgress(long position) {
        playPosition = position;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a duration is set, touches are declined and pass on to other views.
        if (duration <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onPlayStop();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = Math.max(0, Math.min(event.getX(), getWidth()));
                // x is clamped to the view, and Math.max avoids dividing by zero before layout:
                // width 400, x 100 and duration 200000 give start 50000.
                start = (long) (duration * x / Math.max(1, getWidth()));
                listener.onSeekPositionChanged(start);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onPlayStart();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(0xFF9E9E9E);
        canvas.drawRect(0, h * 0.35f, w, h * 0.65f, paint);
        if (duration > 0) {
            paint.setColor(0xFFFF4081);
            canvas.drawRect(w * start / duration, h * 0.2f, w * end() / duration, h * 0.8f, paint);
            paint.setColor(0xFFFFFFFF);
            // Clamped so that a position past the duration stays at the bar's right edge.
            float x = w * Math.min(playPosition, duration) / duration;
            canvas.drawRect(x - 2, 0, x + 2, h, paint);
        }
    }
}
