/*
 * Media helper behind a single shared instance. It decodes gallery images in two passes, reading
 * the size first and then decoding with a power-of-two sample size, so large photos load smaller.
 * It also lists the MediaStore images, reads asset bitmaps, and writes JPEG files that it then
 * registers with MediaStore. Each failure ends in null rather than an exception.
 */
package com.brilano.common.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapHelper
{
    private static final BitmapHelper instance = new BitmapHelper();

    public static BitmapHelper getInstance()
    {
        return instance;
    }

    /**
     * Decodes the image, halved until both sides fit 2048 / itemCount (at least 256), so the
     * more cells share the screen, the smaller each photo. Null when it cannot be read.
     */
    public Bitmap loadBitmap(Context context, Uri uri, int itemCount)
    {
        // The size limit shrinks as cells are added: 4 items give 512, 10 give 204, which is
        // raised to 256, and 0 or fewer are treated as 1, giving 2048.
        int maxSize = Math.max(256, 2048 / Math.max(1, itemCount));
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight and returns no bitmap.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // For a 3000x2000 image with a limit of 512, the sample size goes 1, 2, 4, 8; at 8 the
            // sides are 375x250 and the loop stops.
            while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize)
            {
                options.inSampleSize *= 2;
            }
            // The stream is opened again for this pass because the bounds pass used up the first
            // one.
            return decode(context, uri, options);
        }
        catch (Exception e)
        {
            // Any failure, such as a uri that cannot be opened, ends in null.
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception
    {
        try (InputStream in = context.getContentResolver().openInputStream(uri))
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The device's photos (MediaStore), newest first; both photo pickers show them. */
    public List<Uri> queryImages(Context context)
    {
        List<Uri> uris = new ArrayList<>();
        // Only the _ID column is read, with the newest DATE_ADDED first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                // Column 0 is the _ID, which is joined to the content uri to make each item's uri.
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        // A null cursor gives an empty list.
        return uris;
    }

    /** Null when the asset is missing. */
    public Bitmap loadAssetBitmap(Context context, String path)
    {
        try (InputStream in = context.getAssets().open(path))
        {
            return BitmapFactory.decodeStream(in);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Writes the JPEG (the given bytes, else the bitmap compressed) to dir/fileName and registers
     * it with MediaStore. Returns the registered uri, or null on failure.
     */
    public Uri insertImage(Context context, ContentResolver resolver, String title, long time, String dir,
                           String fileName, Bitmap bitmap, byte[] jpegData)
    {
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // fails and null is returned.
        new File(dir).mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            if (jpegData != null)
            {
                out.write(jpegData);
            }
            else
            {
                // With no ready bytes, the bitmap is compressed at full quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        // DATE_TAKEN is in milliseconds while DATE_ADDED is in seconds, so a time of 1500 ms
        // stores 1.
        values.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The length is read after the stream has closed, so it is the full file size.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        try
        {
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        catch (Exception e)
        {
            // On a failed insert, the written file stays on disk and null is returned.
            return null;
        }
    }
}
