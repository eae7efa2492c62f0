/*
 * Backs the sticker grid for one category. The item count comes from MainActivity.stickerCounts,
 * and each cell decodes its PNG from the app's assets by category and position. Recycled cells
 * reuse a ViewHolder stored in the view's tag, so findViewById runs only when a cell is first
 * inflated.
 */
package com.brilano.photoeditor4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class StickerAdapter extends BaseAdapter
{
    private Context context;
    int category = 0;


    public StickerAdapter(Context context, int category)
    {
        this.category = category;
        this.context = context;
    }


    @Override
    public int getCount()
    {
        // category must be a valid index into stickerCounts, or getCount throws
        // ArrayIndexOutOfBoundsException.
        return MainActivity.stickerCounts[category];
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    static class ViewHolder
    {
        ImageView imageView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sticker, null);

            viewHolder = new ViewHolder();
            viewHolder.imageView =
                    (ImageView) convertView.findViewById(R.id.item_image_view);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Asset files are numbered from 1: category 2 at position 0 opens
        // images/sticker/s2/s2_1.png, and StickerClickListener builds the same path.
        String assetPath = "images/sticker/s" + category + "/" + "s"  + category + "_" + (position + 1) + ".png";
        // try-with-resources closes the stream; the bitmap is decoded anew on every call.
        try (InputStream is = context.getAssets().open(assetPath))
        {
            Bitmap bm = BitmapFactory.decodeStream(is);
            viewHolder.imageView.setImageBitmap(bm);
        }
        catch (IOException ex)
        {
            // A missing sticker asset leaves the cell's image unchanged
        }
        return convertView;
    }
}
