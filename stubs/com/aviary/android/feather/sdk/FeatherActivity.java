package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the photo-editor SDK's editor screen. It edits nothing: it writes the input image
 * to the "output" path in the requested format and finishes with RESULT_OK, the output path as
 * data and "bitmap-changed" false. An unreadable input or output finishes RESULT_CANCELED.
 */
public class FeatherActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String output = intent.getStringExtra("output");
        Bitmap.CompressFormat format = (Bitmap.CompressFormat) intent.getSerializableExtra("output-format");
        setResult(RESULT_CANCELED);
        try (InputStream in = getContentResolver().openInputStream(intent.getData()))
        {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            File file = new File(output);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file))
            {
                bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format,
                        intent.getIntExtra("output-quality", 90), out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.parse(output)).putExtra("bitmap-changed", false));
        }
        catch (Exception e)
        {
            // The result stays RESULT_CANCELED.
        }
        finish();
    }
}
