package com.ixtedex.slide.show.models.music;

/**
 * One of the app's own songs. nameInAsset is its file name in assets; path is set once the file
 * has been copied out to the cache folder.
 */
public class MusicFromAssets extends Music {
    public String nameInAsset;
}
