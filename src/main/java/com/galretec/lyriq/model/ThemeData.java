/*
 * One theme of the catalogue, with public fields for names, URLs, sizes and local paths, and
 * private download flags. Many accessors are aliases over the same field. getSoundName,
 * getSoundFileName and getSongDisplayName all return soundFileName. getAnimUrl and getDownloadUri
 * both return animUrl, and getPreviewUrl and getThumbnailUrl both return previewUrl. The setAudio*
 * setters write the sound fields and the setVideo* setters write the animation fields.
 */
package com.galretec.lyriq.model;

/**
 * One theme of the catalogue: its sound and animation files, with their URLs, sizes and paths
 * on the phone, and its download state.
 */
public class ThemeData {
    public String themeId;
    public String name;
    public String categoryName;
    public String soundFileName;
    public String soundUrl;
    public long soundSize;
    public String soundFilePath;
    public String animFileName;
    public String animUrl;
    public long animSize;
    public String animFilePath;
    public String previewUrl;
    public String previewName;
    /**
     * A String, unlike the long sound and animation sizes.
     */
    public String previewSize;
    public String version;
    public String premiumFlag;
    public String downloads;
    private boolean downloading;
    private boolean ready;
    private int progress;

    public String getThemeId() { return themeId; }
    /**
     * Returns name, not soundFileName.
     */
    public String getSongName() { return name; }
    public String getCategoryName() { return categoryName; }
    public String getSoundName() { return soundFileName; }
    public String getSoundFileName() { return soundFileName; }
    public String getSongDisplayName() { return soundFileName; }
    /**
     * Writes soundFileName, so the new value shows through all three sound-name getters.
     */
    public void setAudioName(String name) { soundFileName = name; }
    public String getSoundUrl() { return soundUrl; }
    public long getSoundSize() { return soundSize; }
    /**
     * Same value as getSoundSize.
     */
    public long getAudioUriSize() { return soundSize; }
    public String getSoundFilePath() { return soundFilePath; }
    public void setAudioPath(String path) { soundFilePath = path; }
    /**
     * The animation file name serves as the theme's asset file name.
     */
    public String getAssetFileName() { return animFileName; }
    public void setVideoName(String name) { animFileName = name; }
    public String getAnimUrl() { return animUrl; }
    public String getDownloadUri() { return animUrl; }
    public long getAnimSize() { return animSize; }
    /**
     * Same value as getAnimSize.
     */
    public long getVideoUriSize() { return animSize; }
    public String getAnimFilePath() { return animFilePath; }
    public void setVideoPath(String path) { animFilePath = path; }
    public String getPreviewUrl() { return previewUrl; }
    public String getThumbnailUrl() { return previewUrl; }
    public String getPreviewName() { return previewName; }
    public String getPreviewSize() { return previewSize; }
    public String getVersion() { return version; }
    public String getPremiumFlag() { return premiumFlag; }
    public String getDownloads() { return downloads; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }
    public boolean isReady() { return ready; }
    /**
     * Same flag as isReady.
     */
    public boolean isAvailableOffline() { return ready; }
    public void setReady(boolean ready) { this.ready = ready; }
    /**
     * progress has a setter but no getter.
     */
    public void setProgress(int progress) { this.progress = progress; }
}
