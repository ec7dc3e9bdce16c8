package com.valrezo.iSyncr;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the ".plb" playlist files that MediaCounter imports as playlists.
 */
class AudioFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".plb");
    }
}
