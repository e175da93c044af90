package com.galretec.lyriq.customgallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow on the selection panel's header, drawn from the panel's slide offset: 1 when the
 * panel is collapsed (arrow up), 0 when it is open (arrow down).
 */
public class GalleryExpandIconView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction = 1;

    public GalleryExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Paint widths are in pixels, so the arrow looks thinner on denser screens.
        paint.setStrokeWidth(6);
    }

    public void setFraction(float fraction, boolean animate) {
        this.fraction = fraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // the tip moves from the top (up arrow) to the bottom (down arrow) as the panel opens
        float tip = h * (0.7f - 0.4f * fraction);
        float sides = h * (0.3f + 0.4f * fraction);
        canvas.drawLine(w * 0.2f, sides, w * 0.5f, tip, paint);
        canvas.drawLine(w * 0.5f, tip, w * 0.8f, sides, paint);
    }
}
