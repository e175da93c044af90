/*
 * A view that draws a filled disc, a full base ring, an arc from the top proportional to progress,
 * and the percent as text in the middle; setProgress triggers a redraw.
 */
package com.galretec.lyriq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring with the percent in its middle.
 */
public class DonutProgressWithRoundVal extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Read as a percent: 3.6 degrees per unit, so 25 sweeps 90 degrees. The value is not clamped.
     */
    private int progress;

    public DonutProgressWithRoundVal(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(6);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
        fill.setColor(0xCC303F9F);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The 4-pixel inset keeps the 6-pixel stroke, which extends 3 pixels each side of the arc,
        // inside the square.
        bounds.set(4, 4, size - 4, size - 4);
        canvas.drawCircle(size / 2, size / 2, size / 2, fill);
        ring.setColor(0xFF9E9E9E);
        canvas.drawArc(bounds, 0, 360, false, ring);
        ring.setColor(0xFFFF4081);
        canvas.drawArc(bounds, -90, progress * 3.6f, false, ring);
        text.setTextSize(size / 3.5f);
        // The text size is a 3.5th of the side (a 140-pixel view gives 40); lowering the baseline
        // by a third of it roughly centres the digits.
        canvas.drawText(progress + "%", size / 2, size / 2 + text.getTextSize() / 3, text);
    }
}
