/*
 * A LinearLayoutManager that adds nothing; its constructor passes context, orientation and reverse
 * flag straight through.
 */
package com.galretec.lyriq.support;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class PickerLayoutManager extends LinearLayoutManager {

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
