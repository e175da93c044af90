package com.galretec.lyriq.support;

import android.support.v4.content.FileProvider;

/**
 * The file provider of the package-name authority, beside FileProvider's own ".provider" one:
 * one provider class serves a single authority.
 */
public class ShareFileProvider extends FileProvider {
}
