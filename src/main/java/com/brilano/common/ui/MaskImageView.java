/*
 * Draws one template cell and turns touches on it into calls on MainActivity.instance. onDraw
 * takes the cell's own bitmap, or else the shared empty bitmap, and centre-crops it to the view's
 * aspect. When a mask is set, it draws the mask into an offscreen layer and then the photo with
 * SRC_IN, so the photo shows only where the mask is opaque. onTouchEvent follows raw screen
 * coordinates from down to up. Once a filled cell moves past the touch slop, it starts a drag and
 * feeds each move's delta to the activity. Up or cancel ends the drag through endDrag.
 */
package com.brilano.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.brilano.photoeditor4.MainActivity;

/**
 * One template cell: its photo (or MainActivity.emptyBitmap) cropped to fill the cell and cut to
 * the mask. A tap opens the pop menu (filled) or the gallery (empty); a drag of a filled cell
 * swaps it with the cell it is dropped on. The tag is the cell index.
 */
public class MaskImageView extends ImageView
{
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * SRC_IN keeps the alpha already in the layer, which is the mask, and paints the photo's
     * colour over it.
     */
    final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Distance in pixels the finger must travel from the down point before a press becomes a drag.
     */
    final int touchSlop;
    Bitmap mask;
    /**
     * The down point is only used for the slop test; the last point gives the delta of each move.
     */
    float downX, downY, lastX, lastY;
    /**
     * Set from the start of a drag until up or cancel; on up it decides between a swap and a tap.
     */
    boolean dragging;

    public MaskImageView(Context context)
    {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setMaskBitmap(Bitmap mask)
    {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Bitmap image = image() != null ? image() : MainActivity.emptyBitmap;
        int w = getWidth(), h = getHeight();
        // A zero-sized view would make the crop below divide by zero, so drawing stops here.
        if (image == null || image.isRecycled() || w == 0 || h == 0)
        {
            return;
        }
        // centre crop: the largest part of the image with the cell's shape
        int iw = image.getWidth(), ih = image.getHeight();
        // A wider image keeps its full height and trims its sides: a 400x300 image in a 100x100
        // cell gives 40000 > 30000, a crop width of 300*100/100 = 300, and Rect(50, 0, 350, 300);
        // otherwise top and bottom are trimmed.
        Rect src = iw * h > ih * w
                ? new Rect((iw - ih * w / h) / 2, 0, (iw + ih * w / h) / 2, ih)
                : new Rect(0, (ih - iw * h / w) / 2, iw, (ih + iw * h / w) / 2);
        Rect dst = new Rect(0, 0, w, h);
        if (mask == null)
        {
            canvas.drawBitmap(image, src, dst, paint);
            return;
        }
        // The offscreen layer makes SRC_IN blend against the mask alone, not against whatever lies
        // under the view.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        canvas.drawBitmap(mask, null, dst, paint);
        canvas.drawBitmap(image, src, dst, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        MainActivity activity = MainActivity.instance;
        if (activity == null)
        {
            // With no activity the event is not consumed, so nothing below reacts to it as a cell
            // touch.
            return false;
        }
        // Raw screen coordinates stay steady while the drag moves things on screen, so the deltas
        // keep a fixed frame.
        float x = event.getRawX(), y = event.getRawY();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a cell with a photo can start a drag, and it starts once per gesture.
                if (!dragging && image() != null
                        && Math.hypot(x - downX, y - downY) > touchSlop)
                {
                    dragging = true;
                    activity.startDrag(this);
                }
                if (dragging)
                {
                    // The delta is measured from the previous move, and the int cast drops the
                    // fraction.
                    activity.onDragMove((int) (x - lastX), (int) (y - lastY), event);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tag must be an Integer cell index, or this cast throws.
                int index = (Integer) getTag();
                if (dragging)
                {
                    // The activity gets the up event to find the drop target before endDrag clears
                    // the drag state.
                    activity.swapImages(event);
                    endDrag(activity);
                }
                else if (image() != null)
                {
                    // Unlike the raw values used for dragging, this point is in the view's own
                    // coordinates.
                    activity.showPopMenu(this, index, new Point((int) event.getX(), (int) event.getY()));
                }
                else
                {
                    activity.openEditorAt(index);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                {
                    endDrag(activity);
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps move, up and cancel coming to this view for the
        // whole gesture.
        return true;
    }

    /** The cell's photo; setImageBitmap(null) leaves an empty BitmapDrawable, so null when none. */
    private Bitmap image()
    {
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    private void endDrag(MainActivity activity)
    {
        dragging = false;
        activity.hideImageDrag();
        // startDrag hid this cell while its copy moved
        setVisibility(VISIBLE);
    }
}
