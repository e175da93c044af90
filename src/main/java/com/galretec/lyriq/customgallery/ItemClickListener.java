/*
 * Callback for a tap on a list item, receiving the tapped view and the item bound to it.
 */
package com.galretec.lyriq.customgallery;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
