package com.ixtedex.slide.show.models.music;

import android.net.Uri;

/**
 * A song picked on the device. originalUri is the picked document and duration its length in
 * milliseconds; after cropping, name and path describe the cropped file.
 */
public class CroppedMusic extends Music {
    public Uri originalUri;
    public long duration;
    public String artist;
}
