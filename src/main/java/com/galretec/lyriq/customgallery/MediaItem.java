/*
 * One gallery image: its file path and the folder name it belongs to, with accessors for the path.
 */
package com.galretec.lyriq.customgallery;

public class MediaItem {
    public String folderName;
    public String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
