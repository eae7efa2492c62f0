package com.brilano.common.utils;

import java.util.Arrays;
import java.util.List;

public class AppHelper
{
    /** The apps the more-apps list shows: {title, store id}. */
    public static List<String[]> getMoreApps()
    {
        return Arrays.asList(
                new String[]{"Photo Editor", "com.example.photoeditor"},
                new String[]{"Filter Camera", "com.example.filtercamera"},
                new String[]{"InstaSquare", "com.example.instasquare"});
    }
}
