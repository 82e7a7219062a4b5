package com.ixtedex.slide.show.helpers;

import android.content.Context;

public class ResourcesHelper {

    /**
     * The drawable's id by its name, 0 when there is none.
     */
    public static int getRes(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
