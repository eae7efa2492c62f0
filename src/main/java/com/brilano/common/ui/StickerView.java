/*
 * A view that draws its bitmap scaled by screen density, with an orange frame while activated. On
 * its first layout inside a sized parent it moves itself to the parent's centre. A touch down
 * activates it, and each move shifts it by the raw finger delta since the previous event.
 */
package com.brilano.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker over the editor or collage: it follows a drag and shows a frame while active. It
 * becomes active (isActivated) when touched; its owner turns that off with setActive(false).
 */
public class StickerView extends View
{
    final Bitmap bitmap;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    final Paint framePaint = new Paint();
    boolean placed;
    float lastX, lastY;

    public StickerView(Context context, Bitmap bitmap)
    {
        super(context);
        this.bitmap = bitmap;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(0xFFFFA000);
    }

    public void setActive(boolean active)
    {
        setActivated(active);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        // The measure specs are ignored; a 100x50 bitmap at density 2 always measures 200x100
        // pixels.
        setMeasuredDimension((int) (bitmap.getWidth() * density), (int) (bitmap.getHeight() * density));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // starts in the middle of its parent
        View parent = (View) getParent();
        // The centring is done once, and only after the parent has a width, so later layouts keep
        // the position the drag gave it.
        if (!placed && parent.getWidth() > 0)
        {
            placed = true;
            // For a 200-pixel sticker in a 1080-pixel parent, X becomes 440.
            setX((parent.getWidth() - getWidth()) / 2f);
            setY((parent.getHeight() - getHeight()) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        if (isActivated())
        {
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getRawX(), y = event.getRawY();
        // A down only activates the sticker, but it still records lastX/lastY below, so the first
        // move's delta counts from the touch point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            setActive(true);
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
            // Raw coordinates are needed because the view moves under the finger, which would
            // shift local coordinates.
            setX(getX() + x - lastX);
            setY(getY() + y - lastY);
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
