/*
 * Helpers for a child Process. exitValue throws IllegalThreadStateException while the process
 * still runs, which isFinished turns into false. closeProcess destroys a process and does nothing
 * for null.
 */
package com.galretec.lyriq.ffmpeg;

public class ProcessUtils {

    public static boolean isFinished(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void closeProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
