/*
 * A saved video with its path, title, duration, date taken and two visibility flags, plus a getter
 * for the path.
 */
package com.galretec.lyriq.model;

public class VideoItem {
    public String path;
    public String title;
    public long duration;
    public long dateTaken;
    public boolean hidden;
    public boolean shareVisible;

    public String getPath() {
        return path;
    }
}
