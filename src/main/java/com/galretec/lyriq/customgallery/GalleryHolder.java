package com.galretec.lyriq.customgallery;

import java.util.ArrayList;

/**
 * The images handed from the picker to the effect screen: the selected items and their crops.
 */
public class GalleryHolder {
    public static ArrayList<MediaItem> imageList = new ArrayList<>();
    /**
     * Static, so the contents outlive the screens. CropHandler replaces this list on every run.
     */
    public static ArrayList<String> images = new ArrayList<>();
}
