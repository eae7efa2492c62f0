/*
 * Turns a grid number into slot views: slotCount and cells give the slots as fractional
 * rectangles, setGridNumber rebuilds the views, and onLayout places them inside the frame gaps.
 * refresh fills slot i from AppState.slotBitmaps[i], so that array must cover every slot. Each
 * SlotView clips its drawing to a rounded rectangle or an oval and turns touches into calls on
 * MainActivity: drag, swap, picker or menu. The option setters change the background, the radius
 * and the frame, then redraw or lay out again.
 */
package com.melrafen.photocollage.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilano.common.utils.BitmapHelper;
import com.melrafen.photocollage.AppState;
import com.melrafen.photocollage.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage: one slot view per cell of its grid, laid out from the grid number, with the
 * photos of AppState.slotBitmaps. Stickers, texts and the drag shadow are added above the slots.
 */
public abstract class BaseCollageView extends RelativeLayout
{
    /**
     * Two callbacks keyed by slot index, with the same signatures as the openEditor and
     * showPopupMenu calls SlotView makes on the activity.
     */
    public interface PhotoCollageListener
    {
        void openEditor(int index);

        void showPopupMenu(int index, Point point);
    }

    // Background colours and frame widths (percent of the width) that the options offer
    public static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE91E63, 0xFF2196F3, 0xFFFFEB3B};
    /**
     * Indexed by the frame option: id 0 gives 1 percent, id 1 no gap.
     */
    public static final int[] FRAMES = {1, 0, 2, 4};
    // Plain grids 0 to 62: the first grid of each run and its slot count
    static final int[] STARTS = {0, 1, 3, 11, 22, 42, 48, 56, 58, 62};
    /**
     * COUNTS[r] is the slot count of the run that starts at STARTS[r], so the runs hold 1, 2, 8,
     * 11, 20, 6, 8, 2, 4 and 1 grids.
     */
    static final int[] COUNTS = {1, 2, 3, 4, 5, 6, 7, 8, 10, 9};
    /**
     * The 63 plain grids end at 62, the last start; the 8 fancy grids are 256 to 263.
     */
    public static final int PLAIN_GRIDS = 63, FANCY_GRIDS = 8;

    final MainActivity activity;
    final boolean fancy;
    /**
     * Kept in slot order: slot i shows AppState.slotBitmaps[i] and takes cell i of the grid.
     */
    final List<ImageView> slots = new ArrayList<>();
    /**
     * borderId indexes FRAMES; cornerRadius is in pixels for the clip.
     */
    int gridNumber, cornerRadius, borderId;

    BaseCollageView(Context context, boolean fancy)
    {
        super(context);
        // The context must be a MainActivity, since the slots call it for drags, the picker and
        // the menu.
        this.activity = (MainActivity) context;
        this.fancy = fancy;
        setBackgroundColor(COLORS[0]);
    }

    // Fancy grids from 256 have 2 to 9 slots
    public static int slotCount(int grid)
    {
        // 256 gives 2 and 263 gives 9; a plain grid takes its run's count, e.g. grid 25 in the run
        // from 22 gives 5.
        return grid >= 256 ? grid - 254 : COUNTS[run(grid)];
    }

    static int run(int grid)
    {
        // Walks back to the last start not above grid; grid must be 0 or more, or the walk passes
        // index 0. Grid 25 stops at STARTS[4] = 22.
        int run = STARTS.length - 1;
        while (STARTS[run] > grid)
        {
            run--;
        }
        return run;
    }

    /**
     * The cells of a grid as {left, top, right, bottom} fractions: its slots spread over one to
     * three lines, the variant (the grid's place in its run) choosing lines, direction and where
     * the extra slots go.
     */
    public static float[][] cells(int grid)
    {
        int n = slotCount(grid);
        // The variant is the place in the run (grid 25: 25 - 22 = 3) or the offset from 256.
        int v = grid >= 256 ? grid - 256 : grid - STARTS[run(grid)];
        // At least one line, and at most three or one fewer than the slots, so two slots always
        // share a single line.
        int maxLines = Math.max(1, Math.min(n - 1, 3));
        // Consecutive variant pairs share a line count and differ in orientation; grid 25 (n 5, v
        // 3) gets 1 + 1 % 3 = 2 lines.
        int lines = 1 + (v / 2) % maxLines;
        // Counts full cycles of line counts; an odd shift gives the extra slots to the last lines
        // instead of the first. Grid 25 has shift 3 / 6 = 0.
        int shift = v / (2 * maxLines);
        float[][] cells = new float[n][];
        int index = 0;
        for (int l = 0; l < lines; l++)
        {
            // Each line gets n / lines slots, plus one for the first n % lines lines; the counts
            // add up to n, so index fills every cell. Grid 25 gets 3 then 2.
            int k = n / lines + ((shift % 2 == 0 ? l : lines - 1 - l) < n % lines ? 1 : 0);
            for (int j = 0; j < k; j++, index++)
            {
                float a = j / (float) k, b = (j + 1) / (float) k, c = l / (float) lines, d = (l + 1) / (float) lines;
                // Even variants make lines into rows of slots side by side; odd ones swap the
                // axes, so grid 25's first line is a column from 0 to 0.5 across holding 3 stacked
                // cells.
                cells[index] = v % 2 == 0 ? new float[]{a, c, b, d} : new float[]{c, a, d, b};
            }
        }
        return cells;
    }

    // A small picture of a grid for the grid buttons
    public static Bitmap preview(int grid, int size)
    {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(grid >= 256 ? 0xFFFF9800 : 0xFF607D8B);
        for (float[] f : cells(grid))
        {
            // Each cell shrinks 2 px per side so neighbours show a gap; fancy grids draw orange
            // ovals, plain ones rectangles.
            RectF r = new RectF(f[0] * size + 2, f[1] * size + 2, f[2] * size - 2, f[3] * size - 2);
            if (grid >= 256)
            {
                canvas.drawOval(r, paint);
            }
            else
            {
                canvas.drawRect(r, paint);
            }
        }
        return bitmap;
    }

    public int getImageListSize()
    {
        return slots.size();
    }

    public ImageView getImageViewAt(int index)
    {
        return slots.get(index);
    }

    // Shows the slot's photo; null empties it
    public void setBitmapAt(Bitmap bitmap, int index)
    {
        // An index past the current slots is ignored.
        if (index < slots.size())
        {
            slots.get(index).setImageBitmap(bitmap);
        }
    }

    public void setGridNumber(int grid)
    {
        gridNumber = grid;
        // Only the old slot views are removed, so stickers, texts and the drag shadow stay.
        for (View slot : slots)
        {
            removeView(slot);
        }
        slots.clear();
        for (int i = 0; i < slotCount(grid); i++)
        {
            SlotView slot = new SlotView(i);
            slots.add(slot);
            // Child index i keeps the slots below the other children, which draw later and stay on
            // top.
            addView(slot, i);
        }
        // refresh reads AppState.slotBitmaps for every new slot, so the array needs at least
        // slotCount(grid) entries.
        refresh();
    }

    public void setCornerRadious(int radius)
    {
        cornerRadius = radius;
        // SlotView.draw reads cornerRadius when it next draws.
        refresh();
    }

    public void setCustomBackgroundColorId(int id)
    {
        // id indexes COLORS, 0 to 4.
        setBackgroundColor(COLORS[id]);
    }

    public void setCustomBackgroundImageId(int id)
    {
        Bitmap bitmap = BitmapHelper.getInstance().loadAssetBitmap(getContext(), "images/background/" + id + ".png");
        // A missing asset leaves the current background.
        if (bitmap != null)
        {
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    public void setCustomBorderId(int id)
    {
        borderId = id;
        // onLayout reads borderId to size the gaps.
        requestLayout();
    }

    public void refresh()
    {
        for (int i = 0; i < slots.size(); i++)
        {
            slots.get(i).setImageBitmap(AppState.slotBitmaps[i]);
        }
        requestLayout();
    }

    // Draws the collage into a bitmap of at most width x height, keeping its ratio
    public Bitmap renderBitmap(int width, int height)
    {
        // A 1000 x 750 collage asked for 2000 x 2000 scales by min(2, 2.67) = 2 and gives 2000 x
        // 1500. The view's size is the divisor, so it must already be laid out.
        float scale = Math.min(width / (float) getWidth(), height / (float) getHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.round(getWidth() * scale), Math.round(getHeight() * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // draw renders every child, so stickers and texts come out with the slots.
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The default pass places the other children; the slots are then measured and placed again
        // from their cells.
        super.onLayout(changed, l, t, r, b);
        // Every gap, outer ones included, is the frame width
        int w = r - l, h = b - t, gap = FRAMES[borderId] * w / 100;
        float[][] cells = cells(gridNumber);
        for (int i = 0; i < slots.size(); i++)
        {
            float[] f = cells[i];
            // Cells scale to w - gap and shift by gap on the left and top only, so a gap remains
            // past every right and bottom edge: w 1000 with frame id 0 gives gap 10, cell {0, 0,
            // 0.5, 1} spans 10 to 495, the next 505 to 990.
            int left = gap + (int) (f[0] * (w - gap)), top = gap + (int) (f[1] * (h - gap));
            int right = (int) (f[2] * (w - gap)), bottom = (int) (f[3] * (h - gap));
            // An exact measure to the cell size comes before layout, so the image is scaled to the
            // cell.
            slots.get(i).measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            slots.get(i).layout(left, top, right, bottom);
        }
    }

    /**
     * One cell: cut to the corner radius (fancy: an oval); a tap opens the picker (empty) or the
     * slot menu, a drag moves the photo onto another slot.
     */
    class SlotView extends ImageView
    {
        /**
         * Reused on each draw to hold the clip outline.
         */
        final Path path = new Path();
        /**
         * Raw screen coordinates: down for the slop test, last for the step between moves.
         */
        float downX, downY, lastX, lastY;
        boolean dragging;

        SlotView(int index)
        {
            super(BaseCollageView.this.getContext());
            // onTouchEvent reads the slot index back from this tag.
            setTag(index);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap)
        {
            // An empty slot shows the add-image art on grey
            setScaleType(bitmap == null ? ScaleType.CENTER : ScaleType.CENTER_CROP);
            setBackgroundColor(bitmap == null ? 0xFFDDDDDD : 0);
            super.setImageBitmap(bitmap != null ? bitmap : fancy ? AppState.addImageFancyBitmap : AppState.addImageBitmap);
        }

        @Override
        public void draw(Canvas canvas)
        {
            // Rebuilt on every draw from the current size and cornerRadius, so a resize or a
            // radius change needs no other update.
            path.reset();
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            if (fancy)
            {
                path.addOval(rect, Path.Direction.CW);
            }
            else
            {
                path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            canvas.save();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e)
        {
            int index = (Integer) getTag();
            switch (e.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getRawX();
                    downY = lastY = e.getRawY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts only from a slot with a photo, and only once the finger has
                    // moved past the system touch slop from where it went down.
                    if (!dragging && AppState.slotBitmaps[index] != null && Math.hypot(e.getRawX() - downX,
                            e.getRawY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    {
                        dragging = true;
                        activity.startDragFrom(this, false);
                    }
                    if (dragging)
                    {
                        // Sends the step since the previous move, so the dragged image follows by
                        // relative steps.
                        activity.moveDragImage((int) (e.getRawX() - lastX), (int) (e.getRawY() - lastY), e);
                        lastX = e.getRawX();
                        lastY = e.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging)
                    {
                        // On release, a drag swaps at the finger; a tap on an empty slot opens the
                        // picker; a tap on a filled slot shows the menu at the touch point in
                        // collage coordinates, the slot's left plus the local x.
                        activity.swapPreviewImages(e);
                    }
                    else if (AppState.slotBitmaps[index] == null)
                    {
                        activity.openEditor(index);
                    }
                    else
                    {
                        activity.showPopupMenu(index, new Point(getLeft() + (int) e.getX(), getTop() + (int) e.getY()));
                    }
                    // fall through: a drag ends either way
                case MotionEvent.ACTION_CANCEL:
                    // Reached on cancel or after an up: hides the drag views and shows this slot
                    // again.
                    if (dragging)
                    {
                        activity.hideDragViews();
                        setVisibility(VISIBLE);
                        dragging = false;
                    }
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this slot.
            return true;
        }
    }
}
