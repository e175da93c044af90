package com.galretec.lyriq.customgallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.galretec.lyriq.application.MyApplication;
import com.scalecard.layout.R;

/**
 * CardView that sizes itself to a fixed aspect ratio given by the ScaleCardLayout attributes.
 */
public class GalleryScaleCardLayout extends CardView {

    public int scaleWidth = 640;
    public int scaleHeight = 360;

    public GalleryScaleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleCardLayout);
        // MyApplication supplies the defaults when an attribute is absent.
        this.scaleWidth = a.getInt(R.styleable.ScaleCardLayout_scaleWidth,
                MyApplication.defaultScaleWidth);
        this.scaleHeight = a.getInt(R.styleable.ScaleCardLayout_scaleHeight,
                MyApplication.defaultScaleHeight);
        a.recycle();
    }

    // Fits the card into the available space while keeping the scaleWidth:scaleHeight ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a square ratio it measures with the width spec on both axes. It then still goes on
        // to the general path below, which measures again.
        if (scaleHeight == scaleWidth) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the height from the width first. For example, 640 px wide at 640:360 gives 360 px.
        // If that would overflow the available height, the width is derived from the height
        // instead; an unspecified height sets no limit. A scaleWidth or scaleHeight of 0 gives a
        // division by zero.
        int calculatedHeight = (int) ((float) (originalWidth * scaleHeight) / (float) scaleWidth);
        int finalWidth = originalWidth, finalHeight = calculatedHeight;
        if (calculatedHeight > originalHeight && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            finalWidth = (int) ((float) (originalHeight * scaleWidth) / (float) scaleHeight);
            finalHeight = originalHeight;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }

}
