package com.ixtedex.slide.show.models.music;

/**
 * A song the slideshow can play: the name shown in the list and the path of a playable file
 * (null until the file exists).
 */
public class Music {
    public String name;
    public String path;
}
