/*
 * Shows a white quarter-circle arc that turns 10 degrees each frame while spinning is set. Each
 * draw schedules the next frame, so the loop runs by itself. The loop stops after stopSpinning,
 * whose invalidate leads to one last draw that paints nothing.
 */
package com.brilano.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while work runs; it draws nothing when stopped.
 */
public class ProgressWheel extends View
{
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF bounds = new RectF();
    boolean spinning = false;
    int angle = 0;

    public ProgressWheel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFFFFFFFF);
    }

    public void startSpinning()
    {
        spinning = true;
        invalidate();
    }

    public void stopSpinning()
    {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (spinning)
        {
            // The 6-pixel inset keeps the 6-pixel stroke inside the view.
            bounds.set(6, 6, getWidth() - 6, getHeight() - 6);
            canvas.drawArc(bounds, angle, 90, false, paint);
            // The modulo keeps the start angle between 0 and 350.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
