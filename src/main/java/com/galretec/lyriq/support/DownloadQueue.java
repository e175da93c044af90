package com.galretec.lyriq.support;

import com.galretec.lyriq.model.DownloadState;
import com.galretec.lyriq.network.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The theme downloads waiting or running, shared by the theme list and the download service.
 */
public class DownloadQueue {
    /**
     * Each call is synchronized, but iterating still needs the list's own lock, as
     * TheameDownloadService.next takes it.
     */
    public static List<DownloadTask> downloadTasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
    public static List<DownloadState> downloadStates = Collections.synchronizedList(new ArrayList<DownloadState>());
    public static int count;
}
