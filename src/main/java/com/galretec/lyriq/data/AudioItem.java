package com.galretec.lyriq.data;

/**
 * A song of the music picker: a bundled one (path only) or one of the server's (downloadUri).
 */
public class AudioItem {
    public String songId = "";
    public String name;
    public String path;
    /**
     * songId and downloadUri default to empty rather than null, so checks on a bundled song need
     * no null test.
     */
    public String downloadUri = "";
    public boolean downloading;
    public boolean downloaded;

    public String getSongId() {
        return songId;
    }
}
