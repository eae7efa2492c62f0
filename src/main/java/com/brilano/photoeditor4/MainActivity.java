/*
 * Runs a photo-collage screen: home, menu, gallery and editor fragments take turns in one
 * container, and a 3:4 editor shows one masked cell per template region, filled with images picked
 * through a preview strip. Per-cell state lives in the parallel five-slot arrays imageUris and
 * editedBitmaps. The preview strip, the cell views and the pop menu tag all address cells by the
 * same index. Images go to the Aviary editor through startActivityForResult, and onActivityResult
 * routes the result by request code: 4096 camera, 8192 plus a cell index for per-cell edits, 12288
 * the saved collage, and 16384 or 20480 for single edited images. onCreate wires every view before
 * a pre-draw listener lays out the editor.
 */
package com.brilano.photoeditor4;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.internal.utils.ApiHelper;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilano.common.AppConfig;
import com.brilano.common.ui.MaskImageView;
import com.brilano.common.ui.ProgressWheel;
import com.brilano.common.ui.StickerView;
import com.brilano.common.ui.template.TemplateSpec;
import com.brilano.common.utils.AppSession;
import com.brilano.common.utils.BitmapHelper;
import com.brilano.common.utils.SessionHelper;
import com.brilano.common.utils.StoreHelper;
import com.brilano.common.utils.UiUtils;
import com.brilano.photoeditor4.fragment.EditorFragment;
import com.brilano.photoeditor4.fragment.FilterFragment;
import com.brilano.photoeditor4.fragment.GalleryFragment;
import com.brilano.photoeditor4.fragment.HomeFragment;
import com.brilano.photoeditor4.fragment.MenuFragment;
import com.brilano.photoeditor4.fragment.ReturnFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements LoadingListener so AppSession can call hideLoadingViews. onDestroy nulls both
 * AppSession.listener and the static instance, so neither keeps pointing at a destroyed activity.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener, AppSession.LoadingListener {
    /**
     * screenWidth and screenHeight are filled from display metrics in onCreate. Many sizes below
     * are fractions of screenWidth on a 480-wide design, such as 90/480, so a 1080 px screen gives
     * 202 px.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int editorHeight = 0;
    public static int topBarHeight = 0;
    public static int bottomBarHeight = 0;

    DrawerLayout drawerLayout;
    private View rootView;
    private TextView topTextView;

    View topView;
    private View topMenuView;
    View bottomMenuView;

    private View editorImageView;
    public RelativeLayout editorLayout;
    private ImageView editorForegroundImageView;
    public RelativeLayout cutImageContainer; // holds one MaskImageView per cell

    public Fragment currentFragment;
    public FrameLayout fragmentContainer;

    public View popMenu;
    public ImageView dragImageView;
    public ImageView dragShadowImageView;

    private HorizontalScrollView fgImageScrollView;
    private LinearLayout fgImageScrollContainer;

    View stickerRootView;
    GridView stickerGridView;
    private HorizontalScrollView stickerGroupScrollView;
    private LinearLayout stickerGroupContainer;

    private View fullscreenMaskView;
    private View fullscreenLoadView;
    private View fullscreenLoadAdView;
    private ProgressWheel progressWheel;
    private ProgressWheel adProgressWheel;
    private ProgressWheel blurProgressWheel;

    private View galleryMenuView;
    private HorizontalScrollView previewScrollView;
    private LinearLayout previewContainer;
    private TextView previewCountText;
    ImageView galleryAnimationImageView;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive.
     */
    public static MainActivity instance = null;
    public static Bitmap emptyBitmap = null;
    public static DisplayImageOptions imageOptions = null;

    public String[] fontFileNames = null;
    public String[] fontColors = null;

    public TemplateSpec selectedItem;
    /**
     * Both arrays are indexed by cell, and a cell counts as filled when its URI is non-null.
     * editedBitmaps holds the decoded bitmap for that URI. Only the first itemCount slots appear
     * in the preview strip, while clear and the pop menu range checks cover all five.
     */
    public Bitmap[] editedBitmaps = {null, null, null, null, null};
    public Uri[] imageUris = {null, null, null, null, null};
    ImageButton selectedStickerButton = null;
    /**
     * Holds one entry per sticker group, and initStickerButtons makes one group button per entry,
     * so this array's length sets the number of group buttons.
     */
    public static final int[] stickerCounts = {45, 20, 9, 18};
    /**
     * Marks the preview cell that the next picked image fills. populatePreview and
     * selectItemPreview set it, onImagePicked writes into it, and getPreviewRect measures it as
     * the animation target.
     */
    private int selectedIndex = 0;
    /**
     * Stays true until confirmSelection first succeeds. While it is true, back from a multi-pick
     * gallery opens the menu fragment. Once it is false, back removes the gallery and returns to
     * the editor.
     */
    public boolean firstPick = true;
    /**
     * Set to count + 1 in populatePreview and passed along to BitmapHelper.loadBitmap.
     */
    int itemCount = 0; // số ảnh của mỗi grid

    public ImageView dragSourceImageView;
    public ImageView dragTargetImageView;
    /**
     * When something sets this, the next onResume clears it and skips the analytics session start
     * once.
     */
    public boolean resumeSkipped = false;

    AnimatorSet imageAnimator = new AnimatorSet();

    final void clearImage(int index) {
        // The bitmap is recycled only when the slot has a URI. If the bitmap is null or recycling
        // fails, the empty catch still lets the slot be reset below.
        if (imageUris[index] != null) try {
            editedBitmaps[index].recycle();
        } catch (Exception e) {

        }

        editedBitmaps[index] = null;
        imageUris[index] = null;
        setItemImage(null, index);
        // Requests a collection right after dropping the bitmap reference, because collage slots
        // can hold several large decoded images.
        System.gc();
    }

    private void loadImage(int index) {
        if (imageUris[index] != null) {
            // Decodes the slot's URI through BitmapHelper, passing the current preview cell count,
            // and then pushes the bitmap into the matching cell view. A null URI blanks the cell
            // instead.
            editedBitmaps[index] = BitmapHelper.getInstance().loadBitmap(getApplicationContext(), imageUris[index], itemCount);
            setItemImage(editedBitmaps[index], index);
        } else {
            setItemImage(null, index);
        }
    }

    // returns true when the permissions had to be requested
    private boolean checkPermissions() {
        // Below API 23 permissions are granted at install, so nothing is requested and false is
        // returned.
        boolean requested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (ActivityCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)) {
            // Both permissions are requested together, even when only one of them is missing,
            // under request code 1.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 1);
        } else {
            requested = false;
        }
        return requested;
    }

    private void initViews() {
        // Shared static options for every ImageLoader call that passes them, which are
        // animateToPreview and onImagePicked. They use stub, empty and error placeholders and
        // cache in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_stub)
                .showImageForEmptyUri(R.mipmap.ic_empty)
                .showImageOnFail(R.mipmap.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)    // half the memory of ARGB_8888
                .build();

        rootView = findViewById(R.id.main_root_view);
        topTextView = (TextView) findViewById(R.id.main_top_text_view);
        topView = findViewById(R.id.main_top);
        topMenuView = findViewById(R.id.main_top_menu);
        bottomMenuView = findViewById(R.id.main_bottom_menu);
        popMenu = findViewById(R.id.main_pop_menu);
        dragImageView = (ImageView) findViewById(R.id.main_drag_image_view);
        dragShadowImageView = (ImageView) findViewById(R.id.main_drag_shadow_image_view);
        fragmentContainer = (FrameLayout) findViewById(R.id.main_fragment_container);

        fgImageScrollView = (HorizontalScrollView) findViewById(R.id.main_fg_image_scroll_view);
        fgImageScrollContainer = (LinearLayout) findViewById(R.id.main_fg_image_scroll_container_view);

        stickerRootView = findViewById(R.id.main_sticker_root_view);
        stickerGridView = (GridView) findViewById(R.id.editor_sticker_grid_view);
        stickerGroupScrollView = (HorizontalScrollView) findViewById(R.id.editor_sticker_group_scroll_view);
        stickerGroupContainer = (LinearLayout) findViewById(R.id.editor_sticker_group_scroll_container_view);

        // popup size is taken from its background drawable
        Bitmap popupMenuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_popup_menu_bg);
        // showPopMenu uses these sizes to keep the popup inside the screen.
        popupWidth = popupMenuBitmap.getWidth();
        popupHeight = popupMenuBitmap.getHeight();

        fullscreenMaskView = findViewById(R.id.fullscreen_mask_view);
        fullscreenLoadView = findViewById(R.id.fullscreen_load_view);
        fullscreenLoadAdView = findViewById(R.id.fullscreen_load_ad_view);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // All three spinners start stopped. SaveImageTask starts progressWheel only for the length
        // of a save.
        progressWheel.stopSpinning();
        adProgressWheel = (ProgressWheel) findViewById(R.id.ad_progress_wheel);
        adProgressWheel.stopSpinning();
        blurProgressWheel = (ProgressWheel) findViewById(R.id.main_blur_progress_wheel);
        blurProgressWheel.stopSpinning();

        galleryMenuView = findViewById(R.id.gallery_menu_view);
        previewContainer = (LinearLayout) findViewById(R.id.preview_image_scroll_container_view);
        previewCountText = (TextView) findViewById(R.id.preview_image_text_view);
        previewScrollView = (HorizontalScrollView) findViewById(R.id.preview_image_scroll_view);
        galleryAnimationImageView = (ImageView) findViewById(R.id.gallery_animation_image_view);

        // Every button registered here shares the one onClick handler, which dispatches on view
        // id.
        findViewById(R.id.main_button_back).setOnClickListener(this);
        findViewById(R.id.main_button_clear).setOnClickListener(this);
        findViewById(R.id.main_button_ok).setOnClickListener(this);

        findViewById(R.id.button_sticker).setOnClickListener(this);

        findViewById(R.id.button_sticker_back).setOnClickListener(this);
        findViewById(R.id.button_sticker_ok).setOnClickListener(this);

        findViewById(R.id.main_popup_button_edit).setOnClickListener(this);
        findViewById(R.id.main_popup_button_change).setOnClickListener(this);
        findViewById(R.id.main_popup_button_delete).setOnClickListener(this);
        findViewById(R.id.main_popup_button_cancel).setOnClickListener(this);

        findViewById(R.id.preview_image_count_view).setOnClickListener(this);
    }

    private void initEditorViews() {
        editorLayout = (RelativeLayout) findViewById(R.id.main_editor_view);
        editorImageView = findViewById(R.id.editor_image_view);
        cutImageContainer = (RelativeLayout) findViewById(R.id.editor_cut_image_container);
        editorForegroundImageView = (ImageView) findViewById(R.id.editor_fg_image_view);
    }

    /**
     * Fits a 3:4 editor into the space left after the top and bottom bars, then gives all four
     * editor layers the same size so region fractions map the same way on each. rootView must
     * already be measured. Example: width 1080 and editorHeight 1200 give 0.9 > 0.75, so the width
     * becomes 900 and the editor is centred at x = 90. Width 1080 and editorHeight 1600 give
     * 0.675, so the height becomes 1080 / 0.75 = 1440.
     */
    final void layoutEditor() {
        // editor giữ tỉ lệ 3:4, cần layout lại cho vừa màn hình
        editorHeight = rootView.getMeasuredHeight() - topBarHeight - bottomBarHeight;
        // The ratio is width over height. A wider ratio than 3:4 means the height limits the
        // editor, and a narrower one means the width does.
        float screenRatio = 1.0f * screenWidth / editorHeight;
        float editorRatio = 480f / 640f;

        if (screenRatio > editorRatio) { // màn hình rộng, editor cao quá
            int editorNewWidth = (int) (editorHeight * editorRatio);
            ViewGroup.LayoutParams params = editorLayout.getLayoutParams();
            params.width = editorNewWidth;
            params.height = editorHeight;
            // Centres the narrowed editor horizontally. The other branch fills the full width, so
            // it sets no x.
            editorLayout.setX((screenWidth - editorNewWidth) / 2);
            editorLayout.setLayoutParams(params);

            params = editorImageView.getLayoutParams();
            params.width = editorNewWidth;
            params.height = editorHeight;
            editorImageView.setLayoutParams(params);

            params = cutImageContainer.getLayoutParams();
            params.width = editorNewWidth;
            params.height = editorHeight;
            cutImageContainer.setLayoutParams(params);

            params = editorForegroundImageView.getLayoutParams();
            params.width = editorNewWidth;
            params.height = editorHeight;
            editorForegroundImageView.setLayoutParams(params);
        } else { // màn hình cao, editor thấp quá
            int editorNewHeight = (int) (screenWidth / editorRatio);
            ViewGroup.LayoutParams params = editorLayout.getLayoutParams();
            params.width = screenWidth;
            params.height = editorNewHeight;
            editorLayout.setLayoutParams(params);

            params = editorImageView.getLayoutParams();
            params.width = screenWidth;
            params.height = editorNewHeight;
            editorImageView.setLayoutParams(params);

            params = cutImageContainer.getLayoutParams();
            params.width = screenWidth;
            params.height = editorNewHeight;
            cutImageContainer.setLayoutParams(params);

            params = editorForegroundImageView.getLayoutParams();
            params.width = screenWidth;
            params.height = editorNewHeight;
            editorForegroundImageView.setLayoutParams(params);
        }
    }

    final void buildMaskedPreview() {
        popMenu.setVisibility(View.GONE);
        // The template's frame image is drawn on the foreground layer, above the cut cells.
        editorForegroundImageView.setImageBitmap(BitmapHelper.getInstance().loadAssetBitmap(this, selectedItem.getFramePath()));

        // Each region is a fraction tuple [x, y, width, height]. Every child is removed first, so
        // switching templates never leaves cells from the previous template behind.
        float[][] cutRegions = LayoutTable.buildRegions(selectedItem);
        cutImageContainer.removeAllViews();
        for (int i = 0; i < cutRegions.length; i++) {
            MaskImageView drawMaskImageView = new MaskImageView(this);
            // The tag is the cell index. swapImages reads it back to find the source slot, and
            // setItemImage reaches cells by child position, which matches because cells are added
            // in index order.
            drawMaskImageView.setTag(i);
            // The mask asset is named by count, variant and cell. For example, count 2, variant 1
            // and cell 0 give images/mask/2_1_0.png.
            drawMaskImageView.setMaskBitmap(BitmapHelper.getInstance().loadAssetBitmap(this, "images/mask/" + selectedItem.count + "_" + selectedItem.variant + "_" + i + ".png"));
            drawMaskImageView.setImageBitmap(editedBitmaps[i]);
            // Uses the size that layoutEditor gave editorImageView. With a width of 900 and a
            // region x of 0.5, the cell's leftMargin becomes 450 px.
            int width = editorImageView.getWidth();
            int height = editorImageView.getHeight();
            // regions are fractions of the editor: x, y, width, height
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) (width * cutRegions[i][2]),
                    (int) (height * cutRegions[i][3])
            );
            params.leftMargin = (int) (width * cutRegions[i][0]);
            params.topMargin = (int) (height * cutRegions[i][1]);
            cutImageContainer.addView(drawMaskImageView, params);
        }
    }

    /**
     * One button per template, with count i and variant j taken from LayoutTable.COUNTS, each
     * tagged with a TemplateSpec. Buttons are 90/480 of the screen width, 202 px on a 1080 px
     * screen. A missing preview asset skips that template's button.
     */
    private void initMaskButtons() {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                UiUtils.getDisplayMetrics(this).widthPixels * 90 / 480,
                UiUtils.getDisplayMetrics(this).widthPixels * 90 / 480
        );

        for (int i = 0; i < LayoutTable.COUNTS.length; i++) {
            for (int j = 0; j < LayoutTable.COUNTS[i]; j++) {
                ImageButton btn = new ImageButton(this);
                // Preview assets are named by count index and variant, such as
                // images/mask/1_0_preview.png.
                String name = "images/mask/" + i + "_" + j + "_preview.png";
                try (InputStream in = getAssets().open(name)) {
                    btn.setImageBitmap(BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                fgImageScrollContainer.addView(btn);
                fgImageScrollView.scrollTo(0, 0);
                btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btn.setBackgroundDrawable(null);
                btn.setLayoutParams(buttonParams);
                // The tag carries the template identity that TemplateClickListener receives
                // through the clicked view.
                btn.setTag(new TemplateSpec(i, j));
                btn.setOnClickListener(new TemplateClickListener(this));
            }
        }
    }

    private void initStickerButtons() {
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                UiUtils.getDisplayMetrics(this).widthPixels * 80 / 480,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // With a 1080 px width, each group button is 180 px wide with 22 px margins on each side.
        int sideSpace = UiUtils.getDisplayMetrics(this).widthPixels * 5 / 480;
        buttonParams.setMargins(sideSpace, 0, sideSpace, 0);

        for (int i = 0; i < stickerCounts.length; i++) {
            ImageButton btn = new ImageButton(this);
            String name = "images/sticker/s" + i + "/s" + i + "_1.png";
            try (InputStream in = getAssets().open(name)) {
                btn.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // Unlike the template loop, a missing group icon does not skip the button: it is
                // still added, with no image.
                e.printStackTrace();
            }
            stickerGroupContainer.addView(btn);
            stickerGroupScrollView.scrollTo(0, 0);
            btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
            btn.setLayoutParams(buttonParams);
            btn.setTag(i);
            // The first group button starts out selected. The sticker toolbar button clicks
            // whichever group button is selected, so it always has a target.
            if (i == 0) {
                selectedStickerButton = btn;
            }
            btn.setOnClickListener(new CategoryClickListener(this));
        }
    }

    private void showDefaultFragment() {
        // Uses add rather than replace because the container is empty at startup. Every later
        // screen change replaces this fragment.
        HomeFragment fragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_fragment_container, fragment)
                .commit();
        currentFragment = fragment;
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer stays locked closed, so it cannot be swiped open and opens only through
        // onButtonDrawerMenu.
        drawerLayout.setScrimColor(getResources().getColor(R.color.color_black70));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setFocusableInTouchMode(true);
        drawerLayout.setDrawerListener(new DrawerLockListener(this));

        findViewById(R.id.linear_layout_drawer_photo_editor).setOnClickListener(this);
        findViewById(R.id.linear_layout_drawer_filter_camera).setOnClickListener(this);
        findViewById(R.id.linear_layout_drawer_rate).setOnClickListener(this);
        findViewById(R.id.linear_layout_drawer_share).setOnClickListener(this);
    }

    final void updateItemCount() {
        int filledCount = 0;
        // Counts filled slots among the visible cells only. For example, itemCount 3 with slots 0
        // and 2 filled shows "2/3".
        for (int i = 0; i < itemCount; i++) {
            if (imageUris[i] != null) {
                filledCount++;
            }
        }
        previewCountText.setText(filledCount + "/" + itemCount);
    }

    final void restoreTopMenu() {
        popMenu.setVisibility(View.GONE);
        fgImageScrollView.setVisibility(View.VISIBLE);
    }

    public Bitmap captureEditorBitmap(int outputWidth, int outputHeight) {
        editorLayout.invalidate();
        // The canvas is scaled separately on each axis, so the whole editor is drawn to fill the
        // requested size. Capturing a 900x1200 editor at 1024x1024 gives kx ≈ 1.138 and ky ≈
        // 0.853.
        float kx = 1.0f * outputWidth / editorLayout.getWidth();
        float ky = 1.0f * outputHeight / editorLayout.getHeight();

        Bitmap screenBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenBitmap);
        c.scale(kx, ky);
        editorLayout.draw(c);
        return screenBitmap;
    }

    public void openPhotoGrid() {
        galleryMenuView.setVisibility(View.GONE);
        // Opens the single-pick gallery with true. Running the pending transactions right away
        // means currentFragment is attached before the method returns.
        GalleryFragment fragment = GalleryFragment.newInstance(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit();
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    public void openEditorAt(int index) {
        popMenu.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        galleryMenuView.setVisibility(View.VISIBLE);
        // The strip is rebuilt with the given cell selected before the multi-pick gallery appears,
        // so the first pick fills that cell.
        populatePreview(index);

        GalleryFragment fragment = GalleryFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit();
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
        // Switches every sticker to inactive while the gallery is shown.
        deactivateViews();
    }

    public void onDragMove(int dx, int dy, MotionEvent event) {
        // Moves the floating drag image by the finger's delta since the last event.
        dragImageView.setX(dragImageView.getX() + dx);
        dragImageView.setY(dragImageView.getY() + dy);

        // thay đổi state của từng ảnh
        Point pos = new Point((int) event.getRawX(), (int) event.getRawY());
        // Hit-testing uses raw screen coordinates. The first cell under the finger, other than the
        // dragged cell itself, becomes the drop target. If none matches, the target stays null and
        // the shadow stays hidden.
        dragTargetImageView = null;

        for (int i = 0; i < cutImageContainer.getChildCount(); i++) {
            MaskImageView curImageView = (MaskImageView) cutImageContainer.getChildAt(i);
            if (curImageView == dragSourceImageView) // không swap chính nó
                continue;
            if (UiUtils.isPointInView(curImageView, pos)) {
                dragTargetImageView = curImageView;
                break;
            }
        }
        if (dragTargetImageView == null) {
            dragShadowImageView.setVisibility(View.INVISIBLE);
        } else {
            // Hides the shadow while it is resized and moved to cover the target cell's on-screen
            // bounds, then shows it again.
            dragShadowImageView.setVisibility(View.INVISIBLE);
            int[] location = new int[2];
            dragTargetImageView.getLocationOnScreen(location);
            ViewGroup.LayoutParams params = dragShadowImageView.getLayoutParams();
            params.width = dragTargetImageView.getWidth();
            params.height = dragTargetImageView.getHeight();
            dragShadowImageView.setLayoutParams(params);
            dragShadowImageView.setX(location[0]);
            dragShadowImageView.setY(location[1]);
            dragShadowImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setItemImage(final Bitmap bitmap, int index) {
        // index is a child position in cutImageContainer. Any index beyond the cells already built
        // is ignored, so calls made before buildMaskedPreview have no effect on screen.
        if (index < cutImageContainer.getChildCount()) {
            MaskImageView curImageView = (MaskImageView) cutImageContainer.getChildAt(index);
            curImageView.setImageBitmap(bitmap);
        }
    }

    public void saveAndOpen(Uri uri) {
        if (uri == null) {
            UiUtils.showToast(this, "Choose image error, please check your SD card and try another one!");
        } else {
            // The editor writes its output to a new file named by the current time, to the second,
            // in the PhotoEditor4 folder. On API 16 and up, the builder sets the options. Older
            // devices get the same settings as FeatherActivity extras. Request code 20480 brings
            // the result back to openFragment(uri, false).
            File outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor4");
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            long time = System.currentTimeMillis();
            File outputFile = new File(outputDir, DateFormat.format("yyyy-MM-dd_kk.mm.ss", time).toString() + ".jpg");
            Uri fileUri = Uri.parse("file://" + outputFile);

            if (ApiHelper.AT_LEAST_16) {
                Intent imageEditorIntent = new AviaryIntent.Builder(this)
                        .setData(uri)
                        .withOutput(fileUri)
                        .withOutputFormat(Bitmap.CompressFormat.JPEG)
                        .withOutputSize(MegaPixels.Mp5)
                        .withNoExitConfirmation(true)
                        .saveWithNoChanges(true)
                        .withPreviewSize(1024)
                        .build();
                startActivityForResult(imageEditorIntent, 20480);
            } else {
                Intent iAviary = new Intent(this, FeatherActivity.class);
                iAviary.setData(uri);
                iAviary.putExtra("output", outputFile.getAbsolutePath());
                iAviary.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
                iAviary.putExtra("output-quality", 100);
                iAviary.putExtra("max-image-size", 1024);
                startActivityForResult(iAviary, 20480);
            }
        }
    }

    public void openFragment(Uri imageUri, boolean fromCollage) {
        popMenu.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        EditorFragment fragment = EditorFragment.newInstance(imageUri, fromCollage);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, 0);
        // commitAllowingStateLoss does not throw when the activity's state is already saved. This
        // method is reached from onActivityResult, which can run in that window.
        transaction.replace(R.id.main_fragment_container, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    public void animateToPreview(final Uri imageUri, final int[] previewRect) {
        // Cancels a running animator before a new pick starts.
        if (imageAnimator.isRunning()) { // click quá nhanh
            imageAnimator.cancel();
        }
        View cur = previewContainer.getChildAt(selectedIndex);
        Rect holderHitRect = new Rect();
        previewScrollView.getHitRect(holderHitRect);
        // If the selected preview cell is not visible in the strip, the strip is scrolled to its
        // end before the target rectangle is measured.
        if (!cur.getLocalVisibleRect(holderHitRect)) {
            previewScrollView.scrollTo(previewScrollView.getWidth(), 0);
        }
        // ImageLoader fills the flying thumbnail asynchronously, while the view is sized and
        // placed over the tapped gallery image right away.
        ImageLoader.getInstance().displayImage(imageUri.toString(), galleryAnimationImageView, imageOptions); // có async task bên trong
        ViewGroup.LayoutParams params = galleryAnimationImageView.getLayoutParams();
        params.width = previewRect[0];
        params.height = previewRect[1];
        galleryAnimationImageView.setLayoutParams(params);

        galleryAnimationImageView.setX(previewRect[2]);
        galleryAnimationImageView.setY(previewRect[3]);
        galleryAnimationImageView.setVisibility(View.VISIBLE);
        int[] holderRect = getPreviewRect();
        double distance = Math.sqrt(Math.pow(Math.abs(galleryAnimationImageView.getX() - holderRect[2]), 2)
                + Math.pow(Math.abs(galleryAnimationImageView.getY() - holderRect[3]), 2));
        // Both axes use the width ratio. Scaling happens around the view's centre, so the
        // destination is moved back by half the shrink. For example, a 300 px source and a 100 px
        // holder give a scale of 1/3 and destX = holderX − 300 · (2/3) · 0.5 = holderX − 100.
        float animatorScale = 1f * holderRect[0] / previewRect[0];
        float destX = (float) (holderRect[2] - previewRect[0] * (1 - animatorScale) * 0.5);
        float destY = (float) (holderRect[3] - previewRect[1] * (1 - animatorScale) * 0.5);

        // The duration is distance / 3 ms, so a 600 px flight takes 200 ms. UriAnimationListener
        // gets the URI for when the flight ends.
        galleryAnimationImageView.animate()
                .x(destX).y(destY)
                .scaleX(animatorScale).scaleY(animatorScale)
                .setDuration((long) (distance / 3))
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new UriAnimationListener(this, imageUri))
                .start();
    }

    public void swapImages(MotionEvent event) {
        // swap images
        Point pos = new Point((int) event.getRawX(), (int) event.getRawY());
        // Looks for the cell under the drop point, other than the source. A drop outside every
        // cell, or with no drag source, leaves both arrays unchanged.
        for (int i = 0; i < cutImageContainer.getChildCount(); i++) {
            MaskImageView curImageView = (MaskImageView) cutImageContainer.getChildAt(i);
            if (curImageView == dragSourceImageView) {// không swap chính nó
                continue;
            }
            if (UiUtils.isPointInView(curImageView, pos) && dragSourceImageView != null) {
                // swap 2 image source - dest
                int sourceIndex = (Integer) dragSourceImageView.getTag();
                Bitmap sourceBitmap = editedBitmaps[sourceIndex];
                Uri sourceUri = imageUris[sourceIndex];
                editedBitmaps[sourceIndex] = editedBitmaps[i];
                imageUris[sourceIndex] = imageUris[i];
                // Swaps the URI and the bitmap together so the parallel arrays stay matched, then
                // redraws both cells.
                editedBitmaps[i] = sourceBitmap;
                imageUris[i] = sourceUri;
                curImageView.setImageBitmap(editedBitmaps[i]);
                dragSourceImageView.setImageBitmap(editedBitmaps[sourceIndex]);
                break;
            }
        }
    }

    int popupWidth;
    int popupHeight;

    public void showPopMenu(final View v, final int index, Point eventPosition) {
        popMenu.setVisibility(View.VISIBLE);
        // The popup buttons read this tag to learn which cell they act on.
        popMenu.setTag(index); // context for menu button click
        RelativeLayout.LayoutParams popupLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The left edge is clamped so the popup plus a 90/480-width strip still fits. On a 1080 px
        // screen with a 300 px popup, left is at most 1080 − 300 − 202 = 578. The top is clamped
        // to screenHeight − popupHeight.
        popupLayoutParams.setMargins(
                Math.min(v.getLeft() + eventPosition.x, screenWidth - popupWidth - (screenWidth * 90 / 480)),
                Math.min(v.getTop() + eventPosition.y, screenHeight - popupHeight),
                0, 0);
        popMenu.setLayoutParams(popupLayoutParams);
    }

    public void startDrag(final ImageView v) {
        // Snapshots the cell as it is drawn now, mask included, into an RGB_565 bitmap used as the
        // drag image.
        Bitmap origin = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(origin);
        v.draw(c);
        if (origin == null) {
            hideImageDrag();
        } else {
            dragSourceImageView = v;
            // The source cell is hidden while its copy floats, so it looks lifted out.
            // hideImageDrag clears the reference but does not make it visible again.
            dragSourceImageView.setVisibility(View.INVISIBLE);

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The copy is shrunk by borderSize and shifted by padding, which is half of it. On
            // 1080 px, that is 45 px smaller and 22 px inward, leaving it roughly centred over the
            // cell.
            int borderSize = (screenWidth * 20 / 480);
            int padding = (screenWidth * 10 / 480);
            dragImageView.setImageBitmap(origin);
            ViewGroup.LayoutParams params = dragImageView.getLayoutParams();
            params.width = v.getWidth() - borderSize;
            params.height = v.getHeight() - borderSize;
            dragImageView.setLayoutParams(params);
            dragImageView.setX(location[0] + padding);
            dragImageView.setY(location[1] + padding);
            dragImageView.setVisibility(View.VISIBLE);
        }
    }

    public void openItem(TemplateSpec item) {
        // Stores the chosen template before openEditorAt, because populatePreview reads
        // selectedItem.count and variant to build the strip.
        selectedItem = item;
        galleryMenuView.setVisibility(View.GONE);
        GalleryFragment fragment = GalleryFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit();
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
        // Opens the gallery for the new template with cell 0 selected.
        openEditorAt(0);
    }

    public void removeFragment() {
        // Any fragment-manager exception is swallowed, so the view cleanup below always runs and
        // the container ends up hidden and empty.
        try {
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .remove(currentFragment)
                        .commit();
            }
            currentFragment = null;
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {

        }
        fragmentContainer.removeAllViews();
        fragmentContainer.setVisibility(View.GONE);
        galleryMenuView.setVisibility(View.GONE);
        popMenu.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the preview strip for the current template: count + 1 cells, so count 2 gives 3.
     * Each item is tagged with its index for selectItemPreview, and filled cells show their image
     * and a delete button.
     */
    @SuppressLint("InflateParams")
    public void populatePreview(int first) {
        previewContainer.removeAllViews();
        // Setting itemCount here also changes the cell count that later bitmap decodes and
        // updateItemCount use.
        itemCount = selectedItem.count + 1;
        selectedIndex = first;
        int filledCount = 0;
        for (int i = 0; i < itemCount; i++) {
            View previewItemView = LayoutInflater.from(this).inflate(R.layout.item_preview_in_scroll, null, false);

            // The tag is the cell index that selectItemPreview reads. Cells whose holder asset is
            // missing still appear, just without a placeholder.
            previewItemView.setTag(i);
            previewItemView.setOnClickListener(new ItemPreviewClickListener(this));
            final ImageView pictureHolder = (ImageView) previewItemView.findViewById(R.id.item_preview_holder);
            pictureHolder.setSelected(first == i);
            // Placeholder art for cell i of this template, such as images/grid_holder/2_1_0.png.
            String name = "images/grid_holder/" + selectedItem.count + "_" + selectedItem.variant + "_" + i + ".png";
            try (InputStream in = getAssets().open(name)) {
                pictureHolder.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ImageView deletePhotoButton = (ImageView) previewItemView.findViewById(R.id.item_preview_delete_button);
            deletePhotoButton.setOnClickListener(new ItemRemoveClickListener(this));
            // still have image?
            if (imageUris[i] != null) {
                ImageView itemImageView = (ImageView) previewItemView.findViewById(R.id.item_preview_image_view);
                ImageLoader.getInstance().displayImage(imageUris[i].toString(), itemImageView);
                deletePhotoButton.setVisibility(View.VISIBLE);
                filledCount++;
            }
            previewContainer.addView(previewItemView);
        }
        previewCountText.setText(filledCount + "/" + itemCount);
        Log.d("filledImageCount = ", "" + filledCount);
    }

    public void onImagePicked(final Uri imageUri) {
        // Restores the top title and menu, which the gallery screen may have changed.
        topTextView.setText(getResources().getString(R.string.title_main_top));
        topMenuView.setVisibility(View.VISIBLE);

        View previewItemView = previewContainer.getChildAt(selectedIndex);
        if (previewItemView != null) {
            final ImageView previewView =
                    (ImageView) previewItemView.findViewById(R.id.item_preview_image_view);
            ImageLoader.getInstance().displayImage(imageUri.toString(), previewView, imageOptions, new ImageLoadingVisibilityListener(this, previewView));
            previewItemView.findViewById(R.id.item_preview_delete_button).setVisibility(View.VISIBLE);

            // backup imageUri and redraw
            if (imageUris[selectedIndex] != null) {
                clearImage(selectedIndex);
            }
            imageUris[selectedIndex] = imageUri;
            loadImage(selectedIndex);
            updateItemCount();

            // move the selection to the next empty cell, wrapping around
            for (int i = selectedIndex; i < itemCount; i++) {
                if (imageUris[i] == null) {
                    selectItemPreview(previewContainer.getChildAt(i));
                    return;
                }
            }
            for (int i = 0; i < itemCount; i++) {
                if (imageUris[i] == null) {
                    selectItemPreview(previewContainer.getChildAt(i));
                    return;
                }
            }
        }
    }

    public void showFilterFragment() {
        // Hides the pop menu and the gallery strip and shows a HomeFragment in the container. Back
        // and the top back button both land here.
        popMenu.setVisibility(View.GONE);
        galleryMenuView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        HomeFragment fragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit();
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    public void showMenuFragment() {
        popMenu.setVisibility(View.GONE);
        galleryMenuView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        MenuFragment fragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit();
        getSupportFragmentManager().beginTransaction().addToBackStack(null);
        currentFragment = fragment;
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void hideLoadingViews() {
        // AppSession calls this when loading ends. It hides both fullscreen loading overlays and
        // stops the ad spinner.
        fullscreenLoadView.setVisibility(View.GONE);
        fullscreenLoadAdView.setVisibility(View.GONE);
        adProgressWheel.stopSpinning();
    }

    public void openCollage() {
        popMenu.setVisibility(View.GONE);
        galleryMenuView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        // Hands off to a separate collage activity, and this screen stays on the back stack
        // beneath it.
        startActivity(new Intent(this, com.melrafen.photocollage.MainActivity.class));
    }

    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to one fixed temp file. onActivityResult rebuilds the same path for
        // request 4096. If no app can take a picture, the start throws and a toast is shown
        // instead.
        File baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor4");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        File photo = new File(baseDir, "PhotoEditor4_temp.jpg");
        Uri photoPath = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
        try {
            startActivityForResult(intent, 4096);
        } catch (Exception e) {
            UiUtils.showToastResource(this, R.string.error_camera);
        }
    }

    public void deactivateViews() {
        try {
            // Scans only when editorLayout has more than two children. Every StickerView child is
            // set inactive. main_button_ok calls this before capture, so stickers are drawn
            // inactive in the output.
            if (editorLayout != null && editorLayout.getChildCount() > 2) {
                for (int i = 0; i < editorLayout.getChildCount(); i++) {
                    View child = editorLayout.getChildAt(i);
                    if (child instanceof StickerView) {
                        ((StickerView) child).setActive(false);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public int[] getPreviewRect() {
        ImageView cur = (ImageView) previewContainer.getChildAt(selectedIndex).findViewById(R.id.item_preview_image_view);
        int[] location = new int[2];
        cur.getLocationOnScreen(location);
        // Returns [width, height, screenX, screenY], the same order animateToPreview expects from
        // its previewRect.
        return new int[]{
                cur.getWidth(),
                cur.getHeight(),
                location[0],
                location[1]
        };
    }

    /**
     * Requires at least one filled cell among the template's count + 1 cells. After the first
     * confirmation, firstPick is false, which changes what back does from the gallery.
     */
    public void confirmSelection() {
        boolean hasImage = false;
        for (int i = 0; i < selectedItem.count + 1; i++) {
            if (imageUris[i] != null) {
                hasImage = true;
                break;
            }
        }
        if (!hasImage) {
            Toast.makeText(this, R.string.error_no_image_selected, Toast.LENGTH_LONG).show();
        } else {
            firstPick = false;
            // Hides the flying thumbnail and clears the strip before the gallery fragment is
            // removed. The masked cells are rebuilt last, from the confirmed slots.
            galleryAnimationImageView.setVisibility(View.GONE);
            topMenuView.setVisibility(View.VISIBLE);
            previewContainer.removeAllViews();
            removeFragment();
            FlurryAgent.logEvent("Image selected.");
            buildMaskedPreview();
        }
    }

    public void selectItemPreview(View v) {
        // Deselects every holder and then selects the tapped one, so exactly one cell is ever
        // highlighted.
        for (int i = 0; i < previewContainer.getChildCount(); i++) {
            View previewItem = previewContainer.getChildAt(i);
            previewItem.findViewById(R.id.item_preview_holder).setSelected(false);
        }
        selectedIndex = (Integer) v.getTag();
        v.findViewById(R.id.item_preview_holder).setSelected(true);
    }

    public void hideImageDrag() {
        dragImageView.setVisibility(View.INVISIBLE);
        dragShadowImageView.setVisibility(View.INVISIBLE);
        // Clearing both references makes the next onDragMove or swapImages start with no source or
        // target.
        dragSourceImageView = null;
        dragTargetImageView = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
        super.onActivityResult(requestCode, resultCode, imageIntent);
        // Only RESULT_OK results are handled, so a cancelled camera or editor leaves the state
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 4096) {// photo taken with the camera
                // The camera photo is sent on to the Aviary editor with code 16384, so the edited
                // image opens in EditorFragment. If the temp file is missing, a toast is shown.
                File baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor4");
                File temp = new File(baseDir, "PhotoEditor4_temp.jpg");
                if (temp.exists()) {
                    Uri tempUri = Uri.fromFile(temp);
                    long time = System.currentTimeMillis();
                    File outputFile = new File(baseDir, DateFormat.format("yyyy-MM-dd_kk.mm.ss", time).toString() + ".jpg");
                    Uri saveUri = Uri.parse("file://" + outputFile);
                    if (ApiHelper.AT_LEAST_16) {
                        Intent imageEditorIntent = new AviaryIntent.Builder(this)
                                .setData(tempUri)
                                .withOutput(saveUri)
                                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                                .withOutputSize(MegaPixels.Mp5)
                                .withNoExitConfirmation(true)
                                .saveWithNoChanges(true)
                                .withPreviewSize(1024)
                                .build();
                        startActivityForResult(imageEditorIntent, 16384);
                    } else {
                        Intent iAviary = new Intent(this, FeatherActivity.class);
                        iAviary.setData(tempUri);
                        iAviary.putExtra("output", outputFile.getAbsolutePath());
                        iAviary.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
                        iAviary.putExtra("output-quality", 100);
                        iAviary.putExtra("max-image-size", 1024);
                        startActivityForResult(iAviary, 16384);
                    }
                } else {
                    UiUtils.showToast(this, "Save image error, please check your SD card and try again!");
                }
            } else if (requestCode == 12288) {// after saving the collage
                if (imageIntent != null && imageIntent.getData() != null) {
                    Uri uri = Uri.parse("file://" + imageIntent.getData());
                    openFragment(uri, true);
                } else {
                    UiUtils.showToast(this, "Save image error, please check your SD card and try again!");
                }
            } else if (requestCode == 16384
                    || requestCode == 20480) {// after editing a captured or chosen image
                if (imageIntent != null && imageIntent.getData() != null) {
                    Uri uri = Uri.parse("file://" + imageIntent.getData());
                    openFragment(uri, false);
                } else {
                    UiUtils.showToast(this, "Save image error, please check your SD card and try again!");
                }
            } else if (requestCode >= 8192// after editing one cell from the pop menu
                    && requestCode < 8192 + imageUris.length) {
                if (imageIntent != null && imageIntent.getData() != null) {
                    Uri imageUri = Uri.parse("file://" + imageIntent.getData());
                    Bundle extra = imageIntent.getExtras();
                    // The slot is replaced only when the editor reports bitmap-changed. Otherwise,
                    // the cell keeps its URI and bitmap. For example, request 8194 updates cell 2.
                    if (extra != null && extra.getBoolean("bitmap-changed")) {
                        int index = requestCode - 8192;
                        Bitmap bitmap = BitmapHelper.getInstance()
                                .loadBitmap(getApplicationContext(),
                                        imageUri, itemCount);
                        editedBitmaps[index] = bitmap;
                        setItemImage(bitmap, index);
                        imageUris[index] = imageUri;
                    }
                } else {
                    UiUtils.showToast(this, "Save image error, please check your SD card and try again!");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back checks things in a fixed order: first the drawer, then the sticker panel, then the
        // current fragment's class.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (stickerRootView.getVisibility() == View.VISIBLE) {
                restoreTopMenu();
                bottomMenuView.setVisibility(View.VISIBLE);
                stickerRootView.setVisibility(View.INVISIBLE);
            } else {
                // With no fragment, or from Filter, Menu or non-collage Editor screens, back goes
                // home. Home sends the user to the launcher. A single-pick gallery goes home. A
                // multi-pick gallery opens the menu before the first confirmation and returns to
                // the editor after it.
                if (currentFragment == null) {
                    showFilterFragment();
                } else if (currentFragment.getClass().equals(FilterFragment.class)) {
                    showFilterFragment();
                } else if (currentFragment.getClass().equals(EditorFragment.class)) {
                    if (((EditorFragment) currentFragment).isFromCollage()) {
                        removeFragment();
                    } else {
                        showFilterFragment();
                    }
                } else if (currentFragment.getClass().equals(GalleryFragment.class)) {
                    if (((GalleryFragment) currentFragment).isSinglePick()) {
                        showFilterFragment();
                    } else {
                        if (firstPick) {
                            showMenuFragment();
                        } else {
                            removeFragment();
                        }
                    }
                } else if (currentFragment.getClass().equals(ReturnFragment.class)) {
                    // ReturnFragment goes back to a gallery with the same pick mode.
                    GalleryFragment fragment = GalleryFragment.newInstance(((ReturnFragment) currentFragment).isSinglePick());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fragment_container, fragment)
                            .commit();
                    currentFragment = fragment;
                    getSupportFragmentManager().executePendingTransactions();
                    topMenuView.setVisibility(View.VISIBLE);
                } else if (currentFragment.getClass().equals(HomeFragment.class)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } else if (currentFragment.getClass().equals(MenuFragment.class)) {
                    showFilterFragment();
                } else {
                    removeFragment();
                }
            }
        }
    }

    public void onButtonDrawerMenu(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_image_count_view:
                confirmSelection();
                break;
            case R.id.linear_layout_drawer_photo_editor:
                StoreHelper.openPhotoEditorApp(this);
                break;
            case R.id.linear_layout_drawer_filter_camera:
                StoreHelper.openFilterCameraApp(this);
                break;
            case R.id.linear_layout_drawer_rate:
                StoreHelper.rateApp(this);
                FlurryAgent.logEvent("Click Drawer Rate.");
                break;
            case R.id.linear_layout_drawer_share:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "This App is so amazing: https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(Intent.createChooser(shareIntent, "Share using"));
                    FlurryAgent.logEvent("Click Drawer Share.");
                } catch (Exception e) {

                }
                break;
            // buttons in main top
            case R.id.main_button_clear:
                try {
                    // Empties all five slots, not just the visible ones. It recycles each bitmap
                    // and rebuilds the strip with cell 0 selected. Any exception on the way is
                    // swallowed.
                    for (int i = 0; i < editedBitmaps.length; i++) {
                        setItemImage(null, i);
                        if (editedBitmaps[i] != null) {
                            editedBitmaps[i].recycle();
                        }
                        editedBitmaps[i] = null;
                        imageUris[i] = null;
                    }
                    populatePreview(0);
                } catch (Exception e) {

                }
                break;
            case R.id.main_button_back:
                showFilterFragment();
                break;
            case R.id.main_button_ok:
                // Hides the pop menu and deactivates stickers so neither ends up in the 1024x1024
                // capture. The save then runs on the thread-pool executor.
                popMenu.setVisibility(View.GONE);
                deactivateViews();
                Bitmap outputBitmap = captureEditorBitmap(1024, 1024);
                new SaveImageTask(outputBitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // sticker buttons
            case R.id.button_sticker:
                // Swaps the template strip and bottom menu for the sticker panel. Back or OK on
                // the panel reverses this through restoreTopMenu.
                popMenu.setVisibility(View.INVISIBLE);
                fgImageScrollView.setVisibility(View.INVISIBLE);
                bottomMenuView.setVisibility(View.INVISIBLE);
                stickerRootView.setVisibility(View.VISIBLE);
                // Opens the selected sticker group, the first one until another is chosen, so the
                // panel never shows up empty; stickerCounts must be non-empty for this button to
                // exist.
                selectedStickerButton.performClick();
                deactivateViews();
                break;
            // pop menu buttons
            case R.id.main_popup_button_edit:
                onPopMenuButtonEdit(v);
                break;
            case R.id.main_popup_button_change:
                onPopMenuButtonChange(v);
                break;
            case R.id.main_popup_button_delete:
                onPopMenuButtonDelete(v);
                break;
            case R.id.main_popup_button_cancel:
                onPopMenuButtonCancel(v);
                break;
            // sticker panel buttons
            case R.id.button_sticker_back:
            // Back and OK on the sticker panel do the same thing, so stickers already placed stay
            // either way.
            case R.id.button_sticker_ok:
                restoreTopMenu();
                bottomMenuView.setVisibility(View.VISIBLE);
                stickerRootView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Lets bundles restored with this activity unmarshal parcelables of app classes.
            savedInstanceState.setClassLoader(getClass().getClassLoader());
        }
        instance = this;
        emptyBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_empty_image);

        // Screen size is read before any init step, since layout sizes and popup clamping are
        // computed from screenWidth and screenHeight.
        screenWidth = UiUtils.getDisplayMetrics(this).widthPixels;
        screenHeight = UiUtils.getDisplayMetrics(this).heightPixels;
        setContentView(R.layout.activity_main);
        fontFileNames = getResources().getStringArray(R.array.font_file_name);
        fontColors = getResources().getStringArray(R.array.font_color);
        // The order matters: initViews finds the containers that the button builders fill, and
        // initEditorViews must run before the pre-draw listener calls layoutEditor.
        initViews();
        initEditorViews();
        initMaskButtons();
        initStickerButtons();
        showDefaultFragment();
        initDrawer();
        // do layout when UI ready
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeMeasureListener(this));
        SessionHelper.init(this);
        // The result is ignored. On API 23 and up, the permission dialog appears over the home
        // screen.
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        AppSession.listener = null;
        instance = null;
        super.onDestroy();
    }

    public void onPopMenuButtonCancel(View view) {
        popMenu.setVisibility(View.GONE);
    }

    public void onPopMenuButtonChange(View view) {
        popMenu.setVisibility(View.GONE);
        // The tag was set by showPopMenu. The range check keeps the index inside the five slots
        // before the gallery reopens on that cell.
        int index = (Integer) popMenu.getTag();
        if (index >= 0 && index < editedBitmaps.length) {
            openEditorAt(index);
        }
    }

    public void onPopMenuButtonDelete(View view) {
        popMenu.setVisibility(View.GONE);
        // Empties the slot and blanks its cell. The preview strip shows the change the next time
        // populatePreview rebuilds it.
        int index = (Integer) popMenu.getTag();
        if (index >= 0 && index < editedBitmaps.length) {
            setItemImage(null, index);
            editedBitmaps[index] = null;
            imageUris[index] = null;
        }
    }

    public void onPopMenuButtonEdit(View view) {
        popMenu.setVisibility(View.GONE);
        int index = (Integer) popMenu.getTag();
        if (index >= 0 && index < editedBitmaps.length) {
            // Only filled cells can be edited. An empty cell just closes the menu.
            if (imageUris[index] != null) {
                File backupDir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor4");
                if (!backupDir.exists()) {
                    backupDir.mkdirs();
                }
                // Each edit writes its own file, named by cell and time, so no later edit or camera
                // capture overwrites the image an edited cell points to.
                File backupImage = new File(backupDir, "PhotoEditor4_" + index + "_" + System.currentTimeMillis() + ".jpg");
                Uri backupImageUri = Uri.fromFile(backupImage);
                // the request code carries the cell index
                if (ApiHelper.AT_LEAST_16) {
                    Intent imageEditorIntent = new AviaryIntent.Builder(this)
                            .setData(imageUris[index])
                            .withOutput(backupImageUri)
                            .withOutputFormat(Bitmap.CompressFormat.JPEG)
                            .withOutputSize(MegaPixels.Mp5)
                            .withNoExitConfirmation(true)
                            .saveWithNoChanges(true)
                            .withPreviewSize(1024)
                            .build();
                    // For example, editing cell 3 uses code 8195, and onActivityResult subtracts
                    // 8192 to find the slot again.
                    startActivityForResult(imageEditorIntent, 8192 + index);
                } else {
                    Intent iAviary = new Intent(this, FeatherActivity.class);
                    iAviary.setData(imageUris[index]);
                    iAviary.putExtra("output", backupImage.getAbsolutePath());
                    iAviary.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
                    iAviary.putExtra("output-quality", 100);
                    iAviary.putExtra("max-image-size", 1024);
                    startActivityForResult(iAviary, 8192 + index);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adjust sessions follow this activity's pause and resume.
        Adjust.onPause();
    }

    /**
     * Analytics sessions are app-wide: the start runs once, guarded by AppSession.sessionStarted,
     * and onStop ends the session only when the whole app leaves the foreground. resumeSkipped
     * suppresses exactly one resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        if (resumeSkipped) {
            resumeSkipped = false;
        } else if (!AppSession.sessionStarted) {
            AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
            AppSession.sessionStarted = true;
            // Flurry starts only while the app is in the foreground. onStop ends the session and
            // resets sessionStarted once the app is no longer in the foreground.
            if (SessionHelper.isAppInForeground(this)) {
                FlurryAgent.onStartSession(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!SessionHelper.isAppInForeground(this)) {
            FlurryAgent.onEndSession(this);
            AppSession.sessionStarted = false;
        }
    }

    /**
     * Saves the captured collage off the UI thread, then hands the saved image to the Aviary
     * editor. The task owns the bitmap and recycles it after inserting it.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Uri> {
        Bitmap bitmap;

        public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Inserts the image through BitmapHelper, which gets the bitmap itself, the save
            // directory and the current time as the file's time.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            File file = new File(AppConfig.saveDirectory);
            if (!file.exists()) {
                file.mkdirs();
            }
            long time = System.currentTimeMillis();
            Uri saveUri = BitmapHelper.getInstance()
                    .insertImage(MainActivity.this,
                    MainActivity.this.getContentResolver(),
                    "PhotoEditor4_temp_save.jpg",
                    time,
                    AppConfig.saveDirectory,
                    "PhotoEditor4_temp_save.jpg",
                    bitmap,
                    null);
            // Recycled here, once the insert is done. main_button_ok keeps no reference, so the
            // bitmap is never used again.
            bitmap.recycle();
            return saveUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressWheel.startSpinning();
            // The fullscreen mask and spinner cover the screen while the save runs. onPostExecute
            // takes them away before it does anything else.
            fullscreenMaskView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
            fullscreenMaskView.setVisibility(View.GONE);
            progressWheel.stopSpinning();

            try {
                // A URI with path segments goes to the editor with code 12288, and its result
                // reopens EditorFragment as a collage edit. A null URI, or any exception, logs the
                // failure with the SDK level and shows a toast.
                if (uri != null && uri.getPathSegments() != null) {
                    File outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor4");
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }
                    File outputFile = new File(outputDir, "PhotoEditor4_temp.jpg");
                    Uri fileUri = Uri.fromFile(outputFile);
                    if (ApiHelper.AT_LEAST_16) {
                        Intent imageEditorIntent = new AviaryIntent.Builder(MainActivity.this)
                                .setData(uri)
                                .withOutput(fileUri)
                                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                                .withOutputSize(MegaPixels.Mp5)
                                .withNoExitConfirmation(true)
                                .saveWithNoChanges(true)
                                .withPreviewSize(1024)
                                .build();
                        MainActivity.this.startActivityForResult(imageEditorIntent, 12288);
                    } else {
                        Intent iAviary = new Intent(MainActivity.this, FeatherActivity.class);
                        iAviary.setData(uri);
                        iAviary.putExtra("output", outputFile.getAbsolutePath());
                        iAviary.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
                        iAviary.putExtra("output-quality", 100);
                        iAviary.putExtra("max-image-size", 1024);
                        MainActivity.this.startActivityForResult(iAviary, 12288);
                    }
                } else {
                    FlurryAgent.logEvent("Error No Saved Uri " + android.os.Build.VERSION.SDK_INT);
                    UiUtils.showToast(MainActivity.this, "Save image error, please check your SD card and try again!");
                }
            } catch (Exception e) {
                FlurryAgent.logEvent("Error No Saved Uri " + android.os.Build.VERSION.SDK_INT);
                UiUtils.showToast(MainActivity.this, "Save image error, please check your SD card and try again!");
            }
            FlurryAgent.logEvent("Saved.");
        }
    }
}
