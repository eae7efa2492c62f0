/*
 * Serves as the media provider and launcher for the collage tests, with the static rows list as
 * the one store they share: startEditor empties it and registers this class under the media
 * authority, addImage writes a JPEG and inserts its path, query reads the rows back newest first,
 * and openFile opens the file a row names. Ids are list positions plus one, so an id from an
 * earlier test points at nothing, or at another row, after the next startEditor.
 */
package com.brilano.photoeditor4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for tests: a device without Play Services, and the media provider that
 * Robolectric lacks (rows in memory, files served from their _data path).
 */
public class TestHost extends ContentProvider
{
    static final List<ContentValues> rows = new ArrayList<>();

    /** Plays a device without Play Services, installs the media provider, starts PE. */
    public static ActivityController<MainActivity> startEditor()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Emptied before the provider is registered and the activity is set up, so the new
        // activity's first query sees no rows and ids restart at 1.
        rows.clear();
        Robolectric.setupContentProvider(TestHost.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Writes a solid JPEG under external storage and adds its media row; returns its content uri. */
    public static Uri addImage(String name, int color) throws IOException
    {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The row count before this insert, so images added in turn get 0, 1, 2.
        values.put(MediaStore.Images.Media.DATE_ADDED, rows.size());
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    /**
     * Ignores selection, args and order and walks rows from last to first, so with two images the
     * cursor holds id 2 and then id 1; a requested column that a row lacks comes back null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
    {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = rows.size() - 1; i >= 0; i--)
        {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++)
            {
                row[c] = rows.get(i).get(columns[c]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        ContentValues row = new ContentValues(values);
        // The second row gets _ID 2, and the returned uri ends in rows.size() after the add, which
        // is that same 2.
        row.put(MediaStore.Images.Media._ID, rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
    }

    /**
     * Turns the id back into index id - 1 and opens that row's path read-only whatever mode asks
     * for; an id outside 1..rows.size() makes rows.get throw.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
    {
        String path = rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.Images.Media.DATA);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Reports JPEG for every uri, the format addImage writes.
     */
    @Override
    public String getType(Uri uri)
    {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args)
    {
        return 0;
    }
}
