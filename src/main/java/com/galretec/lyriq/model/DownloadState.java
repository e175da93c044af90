/*
 * Progress record for one download, matched by assetFileName. DownloadTask removes every record
 * with its name when it ends.
 */
package com.galretec.lyriq.model;

public class DownloadState {
    public String assetFileName;
    public boolean downloading;
    public boolean ready;
    public int progress;
}
