/*
 * A song's id, title, artist, path and duration, plus the start and end of the chosen clip, as a
 * Parcelable that can be passed between components. The parcel constructor reads fields in exactly
 * the order writeToParcel writes them: an int, three strings, then three longs. Adding or
 * reordering a field needs the same change in both places, or every later value shifts into the
 * wrong field.
 */
package com.galretec.lyriq.model.audio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A song chosen from the phone's music, with the clip to cut from it.
 */
public class AudioResult implements Parcelable {
    private int id;
    private String title;
    private String artist;
    private String path;
    private long duration;
    private long startTime;
    private long endTime;

    public AudioResult() {
    }

    /**
     * Used only through CREATOR when a parcel is turned back into an object.
     */
    protected AudioResult(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        path = in.readString();
        duration = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    /**
     * Parcelable needs this static field to rebuild objects and typed arrays from a parcel.
     */
    public static final Creator<AudioResult> CREATOR = new Creator<AudioResult>() {
        @Override
        public AudioResult createFromParcel(Parcel in) {
            return new AudioResult(in);
        }

        @Override
        public AudioResult[] newArray(int size) {
            return new AudioResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getPath() { return path; }
    /**
     * Same value as getPath.
     */
    public String getInputPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
}
