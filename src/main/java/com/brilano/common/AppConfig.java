package com.brilano.common;

import android.os.Environment;

import java.io.File;

public class AppConfig
{
    /** Folder the saved pictures are written to. */
    public static String saveDirectory = Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor4";
}
