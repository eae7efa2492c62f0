/*
 * Runs the collage screen: it builds the collage view, swaps editing fragments into one container,
 * keeps a strip of slot previews, handles dragging images between collage cells, hands slot images
 * to the external Aviary editor, and saves the rendered collage. Its state is shared through
 * static fields on AppState: the current fragment, the collage view, the grid number, and the
 * parallel slotBitmaps and slotUris arrays indexed by slot. Most screens are opened the same way:
 * hide the main chrome, replace the fragment in fragment_container, record the fragment in
 * AppState.currentFragment, then call AppState.refreshState. onBackPressed then walks back through
 * these screens by the class of that recorded fragment. onCreate must run setupScreenMetrics
 * before applyGridNumber, because the first computes the collage size and resets the collage view
 * that the second rebuilds.
 */
package com.melrafen.photocollage;

import android.Manifest;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.FeatherActivity;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.aviary.android.feather.sdk.internal.utils.ApiHelper;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.melrafen.photocollage.classes.BaseCollageView;
import com.melrafen.photocollage.classes.CollageView;
import com.melrafen.photocollage.classes.FancyCollageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.reporting.crash.CrashReporter;
import com.brilano.common.ui.ProgressWheel;
import com.brilano.common.utils.ActivityTracker;
import com.brilano.common.utils.AppHelper;
import com.brilano.common.utils.AppSession;
import com.brilano.common.utils.BitmapHelper;
import com.brilano.common.utils.SessionHelper;
import com.brilano.common.utils.StoreHelper;
import com.brilano.common.utils.UiUtils;
import com.brilano.photoeditor4.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the drawer and preview count, the collage view's
 * listener for slot taps, and the session's loading listener. It stores itself in the static
 * instance field on creation.
 */
@SuppressLint("ResourceAsColor") 
public class MainActivity extends FragmentActivity
	implements View.OnClickListener, BaseCollageView.PhotoCollageListener, AppSession.LoadingListener {
	
	// Instance
	public static MainActivity instance = null;

	// Display configuration
	public static DisplayImageOptions imageOptions = null;

	// Photo folder
	private static final String photoDirectory =
		Environment.getExternalStorageDirectory().toString() + "/PhotoEditor4";
	
	// Ads
	private static boolean enabled = true;
	/**
	 * Looked up by the index of the highest filled slot in onImageChosen. For example, if the last
	 * filled slot is index 2, the grid becomes 3. The array needs an entry for every index of
	 * slotBitmaps.
	 */
	public static final int[] gridNumbers = {0, 1, 3, 11, 22, 42, 48, 56, 62, 58};

	// Drag parameters
	public ImageView dragImageView;
	/**
	 * The border marks where the dragged image came from.
	 */
	public ImageView dragBorderView;
	/**
	 * Moved over the cell under the finger while dragging, and hidden when no other cell is under
	 * it.
	 */
	public ImageView dragShadowView;
	/**
	 * The collage cell being dragged. startDragFrom hides it, and hideDragViews clears the
	 * reference.
	 */
	public ImageView selectedImage;
	/**
	 * The cell under the finger during the last move, or null when there is none.
	 */
	public ImageView hoveredView;

	// Misc
	public View moreAppContainer;
	DrawerLayout drawerLayout;
	
	/**
	 * Measured from the popup background bitmap in setupScreenMetrics, and used by showPopupMenu
	 * to keep the popup on screen.
	 */
	int popupWidth;
	int popupHeight;

	FrameLayout fragmentContainer;

	View mainTop;
	View mainTopMenu;
	TextView mainTopTextView;

	ImageButton mainTopGiftButton;

	View mainMenuView;
	public View popMenu;

	View fullscreenMaskView;
	public View fullscreenLoadView;
	public View fullscreenLoadAdView;

	// Banner Ad
	View adBanner;

	// Loading View
	TextView adLoadingTitle;
	ProgressWheel progressWheel;
	public ProgressWheel adProgressWheel;

	// Gallery menu
	View galleryMenuView;
	int defaultIndex = 0;
	/**
	 * Number of items in the preview strip, set by populatePreviews or populateDefaultPreviews. It
	 * is also the bound used when searching for empty slots.
	 */
	int previewCount = 0;
	/**
	 * Index of the preview that receives the next chosen image, and whose bounds are the target of
	 * the fly-in animation.
	 */
	int selectedPreview = 0;
	HorizontalScrollView previewScrollView;
	LinearLayout previewContainer;
	TextView previewCountText;
	ImageView galleryAnimationImage;
	/**
	 * Cancelled at the start of animatePreviewToGrid so a new fly-in does not overlap a running
	 * one.
	 */
	AnimatorSet scrollAnimator = new AnimatorSet();

	// Advertisement
	public AdView bannerAdTop = null;
	public AdView bannerAdBottom = null;
	public AdView bannerAdLeft = null;
	public AdView bannerAdRight = null;
	public AdView bannerAdCenter = null;
	MoreAppAdapter moreAppAdapter = null;
	ListView moreAppListView = null;

	Timer refreshTimer = new Timer();
	TimerTask refreshTask = new RefreshTimerTask(this);
	Handler uiHandler = new UiHandler(this);

	private boolean returnToGrid = false;
	private boolean pendingFill = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Only the explicit yes and no states update AppState. An undefined keyboard state leaves
		// the last value in place.
		if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
			
			AppState.keyboardHidden = false;
			
		} else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
			
			AppState.keyboardHidden = true;
			
		}
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//////////////////////////////// Ads //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	// Hide Adsview
	public void hideAdBanner() {
		
		// GONE rather than INVISIBLE, so the banner also gives up its layout space.
		adBanner.setVisibility(View.GONE);
		
	}
	
	// Show Adsview
	public void showAdBanner() {
		
		adBanner.setVisibility(View.VISIBLE);
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	/////////////////////////////// Methods ///////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	// Open editor at specified position
	@Override
	public void openEditor(int index) {

		// A tap from the collage opens the editor on that slot with returnToGrid false.
		openEditorAt(index, false);
		
	}
	
	// Show the popup menu of a slot, kept inside the screen
	@Override
	public void showPopupMenu(int index, Point point) {
		
		// The slot index is kept on the popup as its tag, so onPopupDelete, onPopupChange and
		// onPopupEdit can read it back.
		popMenu.setVisibility(View.VISIBLE);
		popMenu.setTag(index);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Each margin is the tap point in screen terms, capped so the popup stays inside the
		// screen. Example: collage left 60, tap x 700, screen width 1080, popup width 300 gives
		// min(760, 710) = 710.
		params.setMargins(
			Math.min(AppState.collageView.getLeft() + point.x, AppState.screenWidth - popupWidth - 70),
			Math.min(AppState.collageView.getTop() + point.y, AppState.screenHeight - popupHeight), 0, 0);
		popMenu.setLayoutParams(params);
		
	}
	
	// Open editor with specified photo grid
	public void openEditorWithGrid(int number) {
		
		// Unlike openEditorAt, this path always marks the editor as reached from the grid.
		returnToGrid = true;
		// pendingFill is set only here. onImageChosen consumes it once, picking the grid from how
		// many slots were filled; onGridSelected clears it, so a grid the person chose stays.
		pendingFill = true;
		
		popMenu.setVisibility(View.GONE);
		mainMenuView.setVisibility(View.INVISIBLE);
		mainTop.setVisibility(View.INVISIBLE);
		fragmentContainer.setVisibility(View.VISIBLE);
		galleryMenuView.setVisibility(View.VISIBLE);
		
		// Builds `number` preview items and selects the first empty slot, instead of taking the
		// count from the collage view.
		populateDefaultPreviews(number);
		
		EditorFragment editorFragment = EditorFragment.newInstance(false, true);
		
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, editorFragment).commit();
		AppState.currentFragment = editorFragment;
		// Runs the committed replace at once, so the new fragment is attached before refreshState
		// is called.
		getSupportFragmentManager().executePendingTransactions();
		
		AppState.refreshState();
		
	}
	
	// Open editor at index
	public void openEditorAt(int index, boolean fromGrid) {

		// Same screen switch as openEditorWithGrid, but the preview count comes from the collage
		// view and the given index is preselected.
		returnToGrid = fromGrid;
		
		popMenu.setVisibility(View.GONE);
		mainMenuView.setVisibility(View.INVISIBLE);
		mainTop.setVisibility(View.INVISIBLE);
		fragmentContainer.setVisibility(View.VISIBLE);
		galleryMenuView.setVisibility(View.VISIBLE);
		
		populatePreviews(index);
		
		EditorFragment editorFragment = EditorFragment.newInstance(false, fromGrid);
		
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, editorFragment).commit();
		AppState.currentFragment = editorFragment;
		getSupportFragmentManager().executePendingTransactions();
		
		AppState.refreshState();
		
	}
	
	// Get size and position of selected preview
	public int[] getSelectedPreviewBounds() {
		
		// Assumes a preview item exists at selectedPreview; the strip must already be populated.
		View itemView = previewContainer.getChildAt(selectedPreview);
		View imageView = itemView.findViewById(R.id.item_preview_image_view);
		
		int width = imageView.getWidth();
		int height = imageView.getHeight();
		
		int[] locations = new int[2];
		imageView.getLocationOnScreen(locations);
		
		// Layout is {width, height, screen x, screen y}, the same order animatePreviewToGrid
		// expects in its position argument.
		int[] position = new int[4];
		position[0] = width;
		position[1] = height;
		position[2] = locations[0];
		position[3] = locations[1];
		
		return position;
		
	}

	// Select and move preview bar if needed
	public void selectItemPreview(View itemView) {
	
		// Clears the highlight on every holder first, so at most one item is selected afterwards.
		for(int i = 0; i < previewContainer.getChildCount(); i++) {
			
			View view = previewContainer.getChildAt(i);
			View holder = view.findViewById(R.id.item_preview_holder);
			
			holder.setSelected(false);
			
		}
		
		// The tag is the item's position, set when the strip was populated.
		selectedPreview = (Integer) itemView.getTag();
		
		View holder = itemView.findViewById(R.id.item_preview_holder);
		holder.setSelected(true);
		
	}
	
	// Switch to Image choosing page 
	public void onImageChosen() {
		
		// Leaves the image picker: hides the header text, the fly-in image and the gift button,
		// shows the top menu, and empties the strip.
		mainTopTextView.setVisibility(View.GONE);
		
		galleryAnimationImage.setVisibility(View.GONE);
		
		mainTopGiftButton.setVisibility(View.GONE);
		mainTopMenu.setVisibility(View.VISIBLE);
		
		// Clear the preview container
		previewContainer.removeAllViews();
		
		// Clears AppState.currentFragment, so code called after this, such as onBackPressed in
		// setReturnAndBack, sees no open fragment.
		closeFragment();
		
		FlurryAgent.logEvent("Image selected.");
		
		// Reached only after openEditorWithGrid, and only once, because the flag is cleared here.
		if(pendingFill) {
			
			pendingFill = false;
			
			// Pick the grid for the last filled slot
			int lastIndex;
			
			// Scans down from the last slot and stops at the first filled one, or at 0. Example:
			// with nine slots and slots 0, 1 and 4 filled, the scan stops at 4 and gridNumbers[4]
			// = 22 is applied. With every slot empty it stops at 0.
			for(lastIndex = AppState.slotBitmaps.length - 1;
				lastIndex > 0 && AppState.slotBitmaps[lastIndex] == null; lastIndex--) {
				
			}
			
			// Switches the collage to a layout with as many cells as the last filled slot needs.
			applyGridNumber(gridNumbers[lastIndex]);
			
		}
		
	}
	
	// Populate preview items
	public void populatePreviews(int index) {
		
		// Rebuilds the strip from scratch; any earlier items and their listeners are discarded.
		previewContainer.removeAllViews();
		// One preview per cell of the current collage.
		previewCount = AppState.collageView.getImageListSize();
		selectedPreview = index;
		
		String assetPath;
		int filledImageCount = 0;
		
		for (int i = 0; i < previewCount; i++) {

			View itemView = LayoutInflater.from(this).
					inflate(R.layout.item_preview_in_scroll, null, false);
			itemView.setTag(i);
			itemView.setOnClickListener(new PreviewItemClickListener(this));
			
			ImageView holder = (ImageView) itemView.findViewById(R.id.item_preview_holder);
			
			holder.setSelected(selectedPreview == i);
			
			// Grid numbers from 256 up pick fancy holder art, offset by 256. Grid 258 with item 1
			// gives "fancyBtnFrame2_1.png", and plain grid 11 with item 3 gives
			// "btnFrame11_3.png".
			if(AppState.gridNumber >= 256) {
				
				assetPath = "images/grid_holder/fancyBtnFrame" + (AppState.gridNumber - 256) + "_" + i + ".png";
				
			} else {
				
				assetPath = "images/grid_holder/btnFrame" + AppState.gridNumber + "_" + i + ".png";
				
			}
			
			// try-with-resources closes the asset stream. A missing asset only logs, and the item
			// keeps the holder image from its layout.
			try (InputStream istr = getAssets().open(assetPath)) {
				
				Bitmap holderBitmap = BitmapFactory.decodeStream(istr);
				holder.setImageBitmap(holderBitmap);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
			ImageView deleteButton = (ImageView) itemView.findViewById(R.id.item_preview_delete_button);
			deleteButton.setOnClickListener(new DeleteClickListener(this));
			
			// Filled slots load their image asynchronously through ImageLoader, and only filled
			// items show a delete button.
			if(AppState.slotUris[i] != null) {
				
				ImageView imageView = (ImageView) itemView.findViewById(R.id.item_preview_image_view);
				ImageLoader.getInstance().
					displayImage(AppState.slotUris[i].toString(), imageView, imageOptions);
				
				deleteButton.setVisibility(View.VISIBLE);
				filledImageCount++;
				
			}
			
			previewContainer.addView(itemView);
			
		}
		
		// Shows filled over total, for example "2/4".
		previewCountText.setText(filledImageCount + "/" + previewCount);
		Log.e("filledImageCount = ", "" + filledImageCount);
		
	}
	
	// Populate preview items
	public void populateDefaultPreviews(int count) {
		
		// Used when the grid is not settled yet: the strip gets `count` items and selection starts
		// at the first empty slot. If none of the first `count` slots is empty, selection stays at
		// 0.
		previewContainer.removeAllViews();
		previewCount = count;
		selectedPreview = 0;
		
		// Reads slotBitmaps up to count - 1, so count must not exceed that array's length.
		for(int i = 0; i < count; i++) {
			
			if(AppState.slotBitmaps[i] == null) {
				
				selectedPreview = i;
				break;
				
			}
			
		}
		
		String assetPath;
		int filledImageCount = 0;
		
		for (int i = 0; i < previewCount; i++) {

			View itemView = LayoutInflater.from(this).
					inflate(R.layout.item_preview_in_scroll, null, false);
			itemView.setTag(i);
			itemView.setOnClickListener(new PreviewItemClickListener(this));
			
			ImageView holder = (ImageView) itemView.findViewById(R.id.item_preview_holder);
			
			// Freshly inflated holders start unselected, so only the chosen item needs setting.
			if(i == selectedPreview) {
				
				holder.setSelected(true);
				
			}
			
			if(AppState.gridNumber >= 256) {
				
				assetPath = "images/grid_holder/fancyBtnFrame" + (AppState.gridNumber - 256) + "_" + i + ".png";
				
			} else {
				
				// For plain grids every item uses the same holder image, "btnFrame0_0.png",
				// whatever its position. Fancy grids still use per-item art.
				assetPath = "images/grid_holder/btnFrame" + 0 + "_" + 0 + ".png";
				
			}
			
			try (InputStream istr = getAssets().open(assetPath)) {
				
				Bitmap holderBitmap = BitmapFactory.decodeStream(istr);
				holder.setImageBitmap(holderBitmap);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
			ImageView deleteButton = (ImageView) itemView.findViewById(R.id.item_preview_delete_button);
			deleteButton.setOnClickListener(new DeleteClickListener(this));
			
			if(AppState.slotUris[i] != null) {
				
				ImageView imageView = (ImageView) itemView.findViewById(R.id.item_preview_image_view);
				ImageLoader.getInstance().
					displayImage(AppState.slotUris[i].toString(), imageView, imageOptions);
				
				deleteButton.setVisibility(View.VISIBLE);
				filledImageCount++;
				
			}
			
			previewContainer.addView(itemView);
			
		}
		
		previewCountText.setText(filledImageCount + "/" + previewCount);
		Log.e("filledImageCount = ", "" + filledImageCount);
		
	}

	// Set preview image
	public void setPreviewImage(Uri imageUri) {
		
		// With no item at selectedPreview, nothing is stored or loaded.
		View itemView = previewContainer.getChildAt(selectedPreview);
		
		if(itemView != null) {
			
			ImageView imageView = (ImageView) itemView.findViewById(R.id.item_preview_image_view);
			ImageLoader.getInstance().displayImage(
					imageUri.toString(), imageView, imageOptions, new ImageLoadListener(this, imageView));
			
			// Show delete button
			View deleteButton = itemView.findViewById(R.id.item_preview_delete_button);
			deleteButton.setVisibility(View.VISIBLE);
			
			// Clear old bitmap
			if(AppState.slotUris[selectedPreview] != null) {
				
				// Recycles the slot's previous bitmap before the new uri replaces it.
				clearSlot(selectedPreview);
				
			}
			
			// Store image uri
			AppState.slotUris[selectedPreview] = imageUri;
			// The uri must be stored first, because refreshSlot decodes from AppState.slotUris.
			refreshSlot(selectedPreview);
			
			updateFilledCount();
		
			// Select next empty slot
			for(int i = selectedPreview; i < previewCount; i++) {
				
				if(AppState.slotUris[i] == null) {
					
					selectItemPreview(previewContainer.getChildAt(i));
					return;
					
				}
				
			}
			
			// The forward search starting at the slot just filled moves selection to the next
			// empty slot after it. This second pass wraps round to empty slots before it. Example:
			// four previews with 0 and 2 filled; filling 1 selects 3. If every slot is full,
			// selection stays where it was.
			for(int i = 0; i < previewCount; i++) {
				
				if(AppState.slotUris[i] == null) {
					
					selectItemPreview(previewContainer.getChildAt(i));
					return;
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Moves the floating image by the finger delta, then hit-tests the raw screen point against
	 * every collage cell except the one being dragged.
	 */
	public void moveDragImage(int deltaX, int deltaY, MotionEvent event) {
		
		dragImageView.setX(dragImageView.getX() + deltaX);
		dragImageView.setY(dragImageView.getY() + deltaY);
		
		// Track hovered image
		int eventX = (int) event.getRawX();
		// Raw coordinates are screen-based, which matches the getLocationOnScreen values used to
		// place the overlay views.
		int eventY = (int) event.getRawY();

		Point p = new Point(eventX, eventY);
		
		for(int i = 0; i < AppState.collageView.getImageListSize(); i++) {
			
			ImageView v = AppState.collageView.getImageViewAt(i);
			
			// The source cell is skipped, so dropping an image back on its own cell never counts
			// as a hover.
			if(v != selectedImage) {
				
				if(UiUtils.isPointInView(v, p)) {
					
					hoveredView = v;
					
					// Hidden while it is resized and moved, then shown at its new place.
					dragShadowView.setVisibility(View.INVISIBLE);
					
					int[] locations = new int[2];
					v.getLocationOnScreen(locations);
					
					ViewGroup.LayoutParams params = dragShadowView.getLayoutParams();
					params.width = v.getWidth();
					params.height = v.getHeight();
					dragShadowView.setLayoutParams(params);
					
					dragShadowView.setX(locations[0]);
					dragShadowView.setY(locations[1]);
					
					dragShadowView.setVisibility(View.VISIBLE);
					
					return;
					
				}
				
			}
			
		}
		
		// No cell is under the finger, so any earlier hover is cleared.
		dragShadowView.setVisibility(View.INVISIBLE);
		hoveredView = null;
		
	}
	
	/**
	 * On drop, swaps bitmap and uri between the dragged cell and the first other cell under the
	 * finger. If no cell is under the finger, nothing changes.
	 */
	public void swapPreviewImages(MotionEvent event) {
		
		// Track hovered image
		int eventX = (int) event.getRawX();
		int eventY = (int) event.getRawY();

		Point p = new Point(eventX, eventY);
		
		for(int i = 0; i < AppState.collageView.getImageListSize(); i++) {
			
			ImageView v = AppState.collageView.getImageViewAt(i);
			
			if(v != selectedImage) {
				
				if(UiUtils.isPointInView(v, p)) {
					
					if(selectedImage != null) {
						
						// The dragged cell's slot comes from its tag, while the target's slot is
						// the loop position, so cell tags must equal their list positions.
						int selectedIndex = (Integer) selectedImage.getTag();
						
						// Swap the bitmaps and uris of both slots
						Bitmap tmp = AppState.slotBitmaps[selectedIndex];
						Uri uri = AppState.slotUris[selectedIndex];
						
						AppState.slotBitmaps[selectedIndex] = AppState.slotBitmaps[i];
						AppState.slotUris[selectedIndex] = AppState.slotUris[i];
						
						AppState.slotBitmaps[i] = tmp;
						AppState.slotUris[i] = uri;
						
						// Each view is given the bitmap that now belongs to its slot after the
						// swap.
						v.setImageBitmap(AppState.slotBitmaps[i]);
						selectedImage.setImageBitmap(AppState.slotBitmaps[selectedIndex]);
						
					}
					
					return;
					
				}
				
			}
			
		}
		
	}

	/**
	 * Recycles the slot's bitmap and empties both arrays for that index.
	 */
	final void clearSlot(int index) {
	
		if(AppState.slotBitmaps[index] != null) {
			
			AppState.slotBitmaps[index].recycle();
			
		}
		
		AppState.slotBitmaps[index] = null;
		
		// Clear image uri
		AppState.slotUris[index] = null;
		// Takes the recycled bitmap off the collage, so the cell no longer draws it.
		AppState.collageView.setBitmapAt(null, index);
		
		// Only a hint to the runtime to collect freed memory.
		System.gc();
		
	}
	
	/**
	 * Shows the ImageEditFragment for a saved image, sliding up from the bottom.
	 */
	public void openImageEditor(Uri imageUri) {
		
		popMenu.setVisibility(View.GONE);
		mainMenuView.setVisibility(View.INVISIBLE);
		mainTop.setVisibility(View.INVISIBLE);
            
    	fragmentContainer.setVisibility(View.VISIBLE);
        
        ImageEditFragment imageEditFragment = 
        		ImageEditFragment.newInstance(imageUri);
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, 0);
        // commitAllowingStateLoss does not throw if the activity state was already saved, and this
        // method is reached from SaveImageTask's completion callback.
        transaction.replace(R.id.fragment_container, imageEditFragment).commitAllowingStateLoss();
                
        AppState.currentFragment = imageEditFragment;
		// Forces the transaction through so currentFragment is attached right away.
		getSupportFragmentManager().executePendingTransactions();
            
	}
	
	// Edit the image in Aviary, saving the result into the photo folder
	public void openAviaryEditor(Uri imageUri) {
		
		// A null uri launches nothing and leaves externalEditorOpen unchanged.
		if(imageUri == null) {
			
			return;
			
		}
		
		// Output is a JPEG in photoDirectory named by the current time, pattern
		// yyyy-MM-dd_kk.mm.ss. Two launches within the same second produce the same name.
		long dateTaken = System.currentTimeMillis();
		File file = new File(photoDirectory,
			DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString() + ".jpg");
		
		// API 16 and above use the Aviary intent builder, and older devices get FeatherActivity
		// with the same settings as extras. Both use request code 12 * 1024 = 12288, which
		// onActivityResult matches.
		if(ApiHelper.AT_LEAST_16) {
			
			startActivityForResult(new AviaryIntent.Builder(this)
				.setData(imageUri)
				.withOutput(Uri.parse("file://" + file))
				.withOutputFormat(Bitmap.CompressFormat.JPEG)
				.withOutputSize(MegaPixels.Mp5)
				.withNoExitConfirmation(true)
				.saveWithNoChanges(true)
				.withPreviewSize(1024)
				.build(), 12 * 1024);
			
		} else {
			
			// Extras mirror the builder: output path, JPEG format, 5 megapixel output, quality
			// 100, preview size 1024.
			Intent newIntent = new Intent(this, FeatherActivity.class);
			newIntent.setData(imageUri);
			newIntent.putExtra("output", file.getAbsolutePath());
			newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG);
			newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
			newIntent.putExtra("output-quality", 100);
			newIntent.putExtra("max-image-size", 1024);
			
			startActivityForResult(newIntent, 12 * 1024);
			
		}
		
		// Marks the session as inside the external editor, and onActivityResult clears it again.
		AppSession.externalEditorOpen = true;
		
	}
	
	/**
	 * Opens the options panel on one tab, "shape", "bg", "frame" or "ratio". Any other string
	 * opens the panel without choosing a tab.
	 */
	public void openOptionPanel(View v, String which) {
		
		// The onButtonBg, onButtonFrame, onButtonShape and onButtonRatio handlers null
		// currentFragment before calling, so from them this guard never returns.
		if(AppState.currentFragment != null) {
			
			return;
			
		}
		
		popMenu.setVisibility(View.GONE);
		mainMenuView.setVisibility(View.INVISIBLE);
		mainTop.setVisibility(View.INVISIBLE);
		
		fragmentContainer.setVisibility(View.VISIBLE);
        
    	// Check if the fragment already exist
        Fragment existing = getSupportFragmentManager().
    		findFragmentById(R.id.fragment_container);
        OptionsFragment optionsFragment = null;
        
        // An OptionsFragment already in the container is reused and only its tab is switched.
        // Anything else is replaced by a new one.
        if(existing == null || !(existing instanceof OptionsFragment)) {
        	
        	optionsFragment = new OptionsFragment();

            getSupportFragmentManager().beginTransaction()
            	.replace(R.id.fragment_container, optionsFragment).commit();
            AppState.currentFragment = optionsFragment;
			getSupportFragmentManager().executePendingTransactions();
            
        } else {
        	
        	optionsFragment = (OptionsFragment) existing;
        	AppState.currentFragment = optionsFragment;
        	
        }
		
		// Select the desired tab
		if(which.equals("shape")) {
			
			optionsFragment.onButtonShape();
			
		} else if(which.equals("bg")) {
			
			optionsFragment.onButtonBg();
			
		} else if(which.equals("frame")) {
			
			optionsFragment.onButtonFrame();
			
		} else if(which.equals("ratio")) {
			
			optionsFragment.onButtonRatio();
			
		}
		
		// Runs after the tab call so the refreshed state includes the chosen tab.
		AppState.refreshState();
		
	}
	
	/**
	 * Returns to the main screen: removes the recorded fragment, clears the container, hides the
	 * preview bar, and shows the main menu, header and banner again.
	 */
	public void closeFragment() {
		
		try {
			
			// Runs while the fragment being closed is still recorded in currentFragment.
			AppState.refreshState();
			
			if(AppState.currentFragment != null) {
				
				// Removes only the fragment recorded in AppState; nothing is removed when that is
				// null.
				getSupportFragmentManager()
					.beginTransaction().remove(AppState.currentFragment).commit();
				
			}
			
			AppState.currentFragment = null;
			// Pops any back stack entry and runs it together with the remove, so the container is
			// empty before its views are cleared.
			getSupportFragmentManager().popBackStack();
			getSupportFragmentManager().executePendingTransactions();
			
			fragmentContainer.removeAllViews();
			fragmentContainer.setVisibility(View.GONE);
			
			galleryMenuView.setVisibility(View.GONE);
			
			mainMenuView.setVisibility(View.VISIBLE);
			mainTop.setVisibility(View.VISIBLE);
			
			popMenu.setVisibility(View.GONE);
			
			showAdBanner();
			
		} catch (Exception ex) {
			
        	// Any failure is logged rather than thrown, so the screen can be left partly restored.
        	CrashReporter.getInstance().core.logException(ex);
        	
        }
		
	}
	
	/**
	 * onImageChosen closes the fragment, so when bValue is true the following back press sees no
	 * fragment and opens the grid picker, unless the more-apps panel is showing.
	 */
	public void setReturnAndBack(boolean bValue) {
		
		returnToGrid = bValue;
		onImageChosen();
		
		if(bValue) {
			
			onBackPressed();
			
		}
		
	}

	public void startDragFrom(ImageView view, boolean fromCenter) {
		
		Bitmap image = Bitmap.
				createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		// The cell is copied by drawing it into an RGB_565 bitmap the size of the view; the copy
		// is what floats under the finger.
		view.draw(new Canvas(image));
		
		if(image == null) {
			
			hideDragViews();
			
		} else {
					
			// The source cell stays hidden during the drag, and its place is marked by the border
			// view.
			selectedImage = view;
			view.setVisibility(View.INVISIBLE);
			
			int[] locations = new int[2];
			view.getLocationOnScreen(locations);
			
			// Move the border view to the position of the image view
			ViewGroup.LayoutParams borderParams = dragBorderView.getLayoutParams();
			borderParams.width = view.getWidth();
			borderParams.height = view.getHeight();
			dragBorderView.setLayoutParams(borderParams);
			
			dragBorderView.setX(locations[0]);
			dragBorderView.setY(locations[1]);
			
			// Show the border
			dragBorderView.setVisibility(View.VISIBLE);
			
			// Then, the image
			int diff = AppState.screenWidth * 30 / 480;
			// The floating copy is inset to scale with screen width. At 480 px, diff 30 and offset
			// 15 centre it exactly. At 1080 px, diff is 67 and offset 33, so the copy sits 33 px
			// in on the left and 34 px in on the right.
			int offset = AppState.screenWidth * 15 / 480;
			
			dragImageView.setImageBitmap(image);
			
			ViewGroup.LayoutParams imageParams = dragImageView.getLayoutParams();
			// Both sides shrink by the same diff, so the copy keeps the cell's width-to-height
			// difference.
			imageParams.width = view.getWidth() - diff;
			imageParams.height = view.getHeight() - diff;
			dragImageView.setLayoutParams(imageParams);
			
			// Placed at the cell's screen position plus the offset, which roughly centres the
			// smaller copy inside the border.
			dragImageView.setX(locations[0] + offset);
			dragImageView.setY(locations[1] + offset);
			
			dragImageView.setVisibility(View.VISIBLE);
			
		}
	
	}

	/**
	 * Ends a drag: hides all three overlay views and forgets the source and hovered cells.
	 */
	public void hideDragViews() {
		
		dragBorderView.setVisibility(View.INVISIBLE);
		dragImageView.setVisibility(View.INVISIBLE);
		dragShadowView.setVisibility(View.INVISIBLE);
		
		// Clearing these makes the next swapPreviewImages or moveDragImage treat every cell as a
		// candidate.
		selectedImage = null;
		hoveredView = null;
		
	}

	/**
	 * Grids below 256 need a CollageView and grids from 256 up need a FancyCollageView. The view
	 * is rebuilt only when none exists or its class does not match. Example: going from 11 to 258
	 * builds a new FancyCollageView, while going from 11 to 22 keeps the view and only sets the
	 * grid.
	 */
	void applyGridNumber(int gridNumber) {

		// Stored first, because the class checks below read it from AppState.
		AppState.gridNumber = gridNumber;

		RelativeLayout mainView =
			(RelativeLayout) findViewById(R.id.main_root_view);

		// Grid numbers from 256 on use the fancy collage view
		if(AppState.collageView == null
			|| (AppState.gridNumber < 256
				&& !(AppState.collageView instanceof CollageView))
			|| (AppState.gridNumber >= 256
				&& !(AppState.collageView instanceof FancyCollageView))) {

			// The shared drag shadow layer is detached from the old view before that view leaves
			// the layout, so it can be added to the new one.
			if(AppState.collageView != null) {

				if(AppState.dragShadow != null) {

					AppState.collageView.removeView(AppState.dragShadow);

				}

				// Requires the collage view to be a direct child of main_root_view.
				mainView.removeView(AppState.collageView);

			}
			
			if(AppState.gridNumber >= 256) {

				AppState.collageView =
					new FancyCollageView(this);

			} else {

				AppState.collageView =
					new CollageView(this);

			}

			RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(
					AppState.collageWidth, AppState.collageHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			AppState.collageView.setLayoutParams(params);

			mainView.addView(AppState.collageView);

			// A new view starts blank, so grid, corner radius, background and border are reapplied
			// from AppState.
			AppState.collageView.setGridNumber(AppState.gridNumber);
			AppState.collageView.setCornerRadious(AppState.cornerRadius);

			// A background colour id of 0 or more takes precedence over a background image id.
			// With both negative, neither is set.
			if(AppState.customBackgroundColorId >= 0) {

				AppState.collageView.setCustomBackgroundColorId(AppState.customBackgroundColorId);

			} else if(AppState.customBackgroundImageId >= 0) {

				AppState.collageView.setCustomBackgroundImageId(AppState.customBackgroundImageId);

			}
			
			AppState.collageView.setCustomBorderId(AppState.customBorderId);

			// Re-adds the existing shadow layer to the new view; the first call of all creates it
			// further down.
			if(AppState.dragShadow != null) {
				
				AppState.collageView.addView(AppState.dragShadow);

			}

		} else {

			// The existing view matches the grid family, so only its layout changes.
			AppState.collageView.setGridNumber(AppState.gridNumber);

		}
		
		// Created once, sized like the collage and centred, then moved between collage views on
		// rebuild.
		if(AppState.dragShadow == null) {

			AppState.dragShadow = new RelativeLayout(this);

			RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(
					AppState.collageWidth, AppState.collageHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			AppState.dragShadow.setLayoutParams(params);

			AppState.collageView.addView(AppState.dragShadow);

		}

		// Kept above the collage's cells after any rebuild or regrid.
		AppState.dragShadow.bringToFront();

	}
	
	public void onEditTopBack(View view) {
		
		onBackPressed();
		
	}
	
	/**
	 * Fills the more-apps list from AppHelper.getMoreApps; the panel is shown by onButtonLock and
	 * hidden by onMoreBack or a back press.
	 */
	private void setupMoreApps() {
		
		moreAppContainer = findViewById(R.id.main_more_app_view);
		
		moreAppListView = (ListView) findViewById(R.id.main_more_app_list_view);
		// Built with no apps; the list arrives through setApps and the change notification below.
		moreAppAdapter = new MoreAppAdapter(this, null);
		moreAppListView.setAdapter(moreAppAdapter);
		moreAppAdapter.setApps(AppHelper.getMoreApps());
		moreAppAdapter.notifyDataSetChanged();
		
	}
	
	public void onMoreBack(View view) {
		
		moreAppContainer.setVisibility(View.INVISIBLE);
		
	}

	///////////////////////////////////////////////////////////////////////////
			
	private boolean ensureStoragePermission() {
		
		// Check the SDK version and whether the permission is already granted or
		// not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			&& ActivityCompat.checkSelfPermission(this,
	        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
	        PackageManager.PERMISSION_GRANTED) {
			
			// The answer arrives later through the permission result callback; request code 1
			// identifies it.
			ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			// True means a request was just started and the permission is not yet granted.
			return true;
			
		}

		// False covers both devices below API 23 and a permission that is already granted.
		return false;
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	private void setupDrawer() {
		
		// The drawer cannot be swiped open because it is locked closed; onButtonMaterialMenu opens
		// it in code.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setScrimColor(getResources().getColor(R.color.black70));
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// Lets the drawer take focus, so key events such as back reach it while it is open.
		drawerLayout.setFocusableInTouchMode(true);  
		drawerLayout.setDrawerListener(new DrawerListener(this));
		
		findViewById(R.id.linear_layout_drawer_photoeditor)
			.setOnClickListener(this);
		findViewById(R.id.linear_layout_drawer_instasquare)
			.setOnClickListener(this);
		findViewById(R.id.linear_layout_drawer_help).
			setOnClickListener(this);
		findViewById(R.id.linear_layout_drawer_rate).
			setOnClickListener(this);
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//////////////////////////////Activity life circle/////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // Published before any setup, so code reaching MainActivity.instance during creation finds
        // this activity.
        instance = this;

        // Set layout
        setContentView(R.layout.bb_activity_main);

        // Prepare image options
        imageOptions = new DisplayImageOptions.Builder().
    		showImageOnLoading(R.mipmap.ic_stub).
    		showImageForEmptyUri(R.mipmap.ic_empty).
    		showImageOnFail(R.mipmap.ic_error).
    		cacheInMemory(true).
    		cacheOnDisk(true).
    		considerExifParams(true).
    		bitmapConfig(Bitmap.Config.RGB_565).
    		build();

        // Fragment container
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);

        mainTop = findViewById(R.id.main_top);
        mainTopTextView = (TextView) findViewById(R.id.main_top_text_view);
        mainTopMenu = findViewById(R.id.main_top_menu);
        mainMenuView = findViewById(R.id.main_menu_view);
        popMenu = findViewById(R.id.main_pop_menu);

        dragImageView = (ImageView) findViewById(R.id.main_drag_image_view);
        dragBorderView = (ImageView) findViewById(R.id.main_drag_border_image_view);
        dragShadowView = (ImageView) findViewById(R.id.main_drag_shadow_image_view);

        // Main fullscreen
        fullscreenMaskView = findViewById(R.id.fullscreen_mask_view);
        fullscreenLoadView = findViewById(R.id.fullscreen_load_view);
        fullscreenLoadAdView = findViewById(R.id.fullscreen_load_ad_view);
        
        adBanner = findViewById(R.id.ad_banner);
        
        // Loading views
        adLoadingTitle = (TextView) findViewById(R.id.title_ad_loading_0);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
		// Both wheels start stopped. SaveImageTask and the loading flow start them when needed.
		progressWheel.stopSpinning();
		adProgressWheel = (ProgressWheel) findViewById(R.id.ad_progress_wheel);
		adProgressWheel.stopSpinning();

        // The slot popup starts hidden and appears only through showPopupMenu.
        popMenu.setVisibility(View.GONE);

        mainTopGiftButton = (ImageButton) findViewById(R.id.main_top_gift_button);

        // Configure things
        setupDrawer();
        // Computes screen and collage sizes, adds the GridFragment, and nulls the collage view,
        // shadow and slots. applyGridNumber below depends on all of these.
        setupScreenMetrics();
        // Builds a fresh CollageView with grid 0, since setupScreenMetrics left no collage view.
        applyGridNumber(0);
        // After the view is built, AppState reports -1 even though the view was laid out with grid
        // 0.
        AppState.gridNumber = -1;
        
        // Must run before any populate call, since those use previewContainer and
        // previewCountText.
        setupPreviewBar();
        setupMoreApps();
        // The return value is not used; onCreate carries on whether or not a request was made.
        ensureStoragePermission();
    	
    }
	
    /**
     * Called when the session's loading finishes: hides both loading overlays and stops the ad
     * wheel.
     */
    @Override
	public void hideLoadingViews() {

		fullscreenLoadView.setVisibility(View.GONE);
		fullscreenLoadAdView.setVisibility(View.GONE);

		adProgressWheel.stopSpinning();

	}
	
	///////////////////////////////////////////////////////////////////////////
	
	private void setupScreenMetrics() {
		
		// Screen size comes from the default display metrics in pixels.
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        AppState.screenWidth = metrics.widthPixels;
        AppState.screenHeight = metrics.heightPixels;
        
        Bitmap popMenuBitmap = BitmapFactory.decodeResource(this.getResources(),
        		R.drawable.popup_menu_bg);
        // Only the popup background's pixel size is kept, for clamping the popup in showPopupMenu.
        popupWidth = popMenuBitmap.getWidth();
        popupHeight = popMenuBitmap.getHeight();
 
        // Size
        double compared = AppState.screenHeight * 500.f / 800;
        // The collage is square: the smaller of screen width and 5/8 of screen height, scaled to
        // 80% on tablets. Example: 1080x1920 gives min(1200, 1080) = 1080, or 864 on a tablet;
        // 720x1280 gives min(800, 720) = 720.
        double min = Math.min(compared, AppState.screenWidth);
        
        AppState.collageSize = AppState.isTablet(this) ? (int)(min * 0.8) : (int) min;
        AppState.collageWidth = AppState.collageSize;
        AppState.collageHeight = AppState.collageSize;
        
        // Add image
        AppState.addImageBitmap = BitmapFactory.
        	decodeResource(this.getResources(), R.mipmap.add_image);
        AppState.addImageFancyBitmap = BitmapFactory.
	        decodeResource(this.getResources(), R.mipmap.add_image_fancy);
        
		// The grid picker is the first screen, added rather than replaced because the container is
		// empty at creation.
		GridFragment gridFragment = new GridFragment();
		getSupportFragmentManager().beginTransaction()
			.add(R.id.fragment_container, gridFragment).
				commit();
		// Recorded so onBackPressed finishes the activity from this first screen.
		AppState.currentFragment = gridFragment;
        
        AppState.activity = this;
        
        // Forces applyGridNumber in onCreate to build a new collage view and shadow, instead of
        // reusing ones kept in AppState from an earlier activity.
        AppState.collageView = null;
        AppState.dragShadow = null;
        
        // Slot bitmaps are dropped here, not recycled, and their uris with them.
        for(int i = 0; i < AppState.slotBitmaps.length; i++) {
        	
        	AppState.slotBitmaps[i] = null;
        	AppState.slotUris[i] = null;
        	
        }
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	
    @Override
	protected void onStart() {
		
    	super.onStart();
    	// Lets ActivityTracker know this activity has started.
    	ActivityTracker.trackStart(this);
        
	}
    
    @Override
    public void onBackPressed() {
    	
    	// Order matters: the more-apps panel closes first. Then, going by the exact class of
    	// currentFragment, back steps from image edit to the main screen, from editor to grid,
    	// from result to editor, and from the grid picker out of the app. Subclasses of these
    	// fragments fall to the last branch.
    	if(moreAppContainer.getVisibility() == View.VISIBLE) {
    		
    		moreAppContainer.setVisibility(View.INVISIBLE);
    		
    	} else if(AppState.currentFragment == null) {
    		
    		// Back to the homepage grid
    		onButtonGrid(null);
    			
    	} else if(
			AppState.currentFragment.getClass().equals(ImageEditFragment.class)) {
    		
    		closeFragment();
    			
    	} else if(
			AppState.currentFragment.getClass().equals(EditorFragment.class)) {
    		
    		// An editor in grid mode goes back to the grid picker. Otherwise the editor reopens in
    		// grid mode with the same grid number.
    		if(((EditorFragment) AppState.currentFragment).isGridMode()) {
    			
    			onButtonGrid(null);
    			
    		} else {
    			
    			openEditorWithGrid(((EditorFragment) AppState.currentFragment).getGridNumber());
    			
    		}
    			
    	} else if(AppState.currentFragment != null
			&& AppState.currentFragment.getClass().equals(ResultFragment.class)) {
			        
			// Rebuilds the editor from the result's fromGrid flag and image index, so back returns
			// to the slot that produced the result.
			EditorFragment editorFragment = EditorFragment.newInstance(
				((ResultFragment)AppState.currentFragment).isFromGrid(),
				((ResultFragment)AppState.currentFragment).getImageIndex());

			getSupportFragmentManager().beginTransaction()
		    	.replace(R.id.fragment_container, editorFragment).commit();
		    AppState.currentFragment = editorFragment;
		    getSupportFragmentManager().executePendingTransactions();

		    mainTopTextView.setVisibility(View.GONE);
		    mainTopGiftButton.setVisibility(View.GONE);
		    mainTopMenu.setVisibility(View.VISIBLE);

			AppState.refreshState();
    		
    	} else if(AppState.currentFragment.getClass().equals(GridFragment.class)) {
    		
    		// The grid picker is the root screen, so back leaves the activity.
    		finish();
    		
    	} else {
    	
    		// Text, sticker, options and lite grid screens just close to the main screen.
    		closeFragment();
    		
    	}
    	
    }
    
    @Override
	protected void onResume() {
		
    	super.onResume();
    	
    	Adjust.onResume();
    	
    	// Analytics sessions start once per foreground session; onStop clears the flag when the
    	// app leaves the foreground.
    	if(!AppSession.sessionStarted) {
    	    	
    		AppSession.sessionStarted = true;
    		
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
            FlurryAgent.logEvent("Application Launched.");
        	
        	AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        	
            // When a session restarts, the collage is redrawn.
            if(AppState.collageView != null) {
            	
            	AppState.collageView.refresh();
            	
            	if(AppState.currentFragment != null
        			&& (AppState.currentFragment.getClass().equals(ResultFragment.class)
        				|| AppState.currentFragment.getClass().equals(EditorFragment.class))) {
            		
            		// Only the editor and result screens show the preview strip, so only they
            		// rebuild it, with the first item selected.
            		populatePreviews(0);
            		
            	}
            	
            }
            
    	}

	}
    
    @Override
	protected void onPause() {
		
    	super.onPause();
    	
    	// Paired with Adjust.onResume above.
    	Adjust.onPause();

	}
    
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Stopping one activity while another of the app stays in front keeps the analytics
		// session open.
		if(!SessionHelper.isAppInForeground(getApplicationContext())) {
			
	    	FlurryAgent.onEndSession(this);
	    	AppSession.sessionStarted = false;
	    	
		}
    	
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public void onGridSelected(View gridItemView, boolean fromCenter) {
		
		// The grid item's tag is its grid number.
		applyGridNumber((Integer) gridItemView.getTag());
		// Clears any pending automatic grid choice, so onImageChosen keeps the grid chosen here.
		pendingFill = false;
		closeFragment();
		
		if(fromCenter) {
			
			int targetIndex = 0;
			
			// Picks the first empty cell of the new grid. If every cell is filled, the editor
			// opens on cell 0.
			for(int i = 0; i < AppState.collageView.getImageListSize(); i++) {
				
				if(AppState.slotBitmaps[i] == null) {
					
					targetIndex = i;
					break;
					
				}
					
			}
			
			// Passing true marks the editor as opened from the grid, which decides where back
			// returns to.
			openEditorAt(targetIndex, true);
			FlurryAgent.logEvent("Choose a Grid to use.");
			
		}
		
	}
    
	/**
	 * Flies a picked image from its on-screen spot (position is {width, height, x, y}) to the
	 * selected preview. The AnimationEndListener then finishes with the uri.
	 */
	public void animatePreviewToGrid(Uri uri, final int[] position) {
		
		// A new pick cancels any fly-in still running.
		if(scrollAnimator.isRunning()) {
			
			scrollAnimator.cancel();
			
		}
		
		// Check preview scroll value
		View selectedView = previewContainer.getChildAt(selectedPreview);
		
		Rect rect = new Rect();
		previewScrollView.getHitRect(rect);
		
		// If the target preview is scrolled out of view, the strip jumps to its end; scrollTo
		// clamps values past the end. The target bounds are read afterwards.
		if(!selectedView.getLocalVisibleRect(rect)) {

			// Scrolling to the end brings the later previews into view.
			previewScrollView.scrollTo(previewScrollView.getWidth(), 0);
			
		}
		
		ImageLoader.getInstance().displayImage(
				uri.toString(), galleryAnimationImage, imageOptions);
		
		// Setup size and position
		ViewGroup.LayoutParams animationBoxParams =
				galleryAnimationImage.getLayoutParams();
		// The flying image starts at exactly the source's size and screen position.
		animationBoxParams.width = position[0];
		animationBoxParams.height = position[1];
		galleryAnimationImage.setLayoutParams(animationBoxParams);
		
		galleryAnimationImage.setX(position[2]);
		galleryAnimationImage.setY(position[3]);
		
		galleryAnimationImage.setVisibility(View.VISIBLE);
		
		// Fly the image to the selected preview
		final int[] targetPosition = getSelectedPreviewBounds();
		
		// Duration is the straight-line distance in pixels divided by 3, in milliseconds. Example:
		// a move of 300 by 400 px is 500 px, about 166 ms.
		double duration = Math.sqrt(
			Math.pow(
				Math.abs(galleryAnimationImage.getX() - targetPosition[2]), 2)
			+ Math.pow(
				Math.abs(galleryAnimationImage.getY() - targetPosition[3]), 2));
		
		// Scale comes from the widths alone and is applied to both axes, so a source with a
		// different aspect than the preview lands with the preview's width only.
		float scale = 1.f * targetPosition[0] / position[0];
		
		// Scaling pivots on the view's centre, so the target point is shifted back by half the
		// shrink. Example: width 300 scaling to 100 gives scale 1/3 and shift 300 * (2/3) * 0.5 =
		// 100, so the visible left edge lands on the preview.
		galleryAnimationImage.animate().x(
			(float) (targetPosition[2] - position[0] * (1 - scale) * 0.5))
            .y((float) (targetPosition[3] - position[1] * (1 - scale) * 0.5))
            .scaleX(scale).scaleY(scale)
            .setDuration((long) (duration / 3))
            .setInterpolator(new AccelerateDecelerateInterpolator())
            .setListener(new AnimationEndListener(this, uri)).start();
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public void onButtonPhotoEditorAd(View view) {
		
		Dialog popupDialog= new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(
			R.layout.custom_dialog_photo_editor);
		
		// The listener gets the dialog so it can close it after acting.
		popupDialog.findViewById(R.id.download_button).
			setOnClickListener(new DownloadDialogListener(this, popupDialog));
		
		popupDialog.show();

	}

	public void onButtonPhotoEditor(View view) {

		galleryMenuView.setVisibility(View.GONE);
						
		// Replaces the container content without changing visibility of the main chrome; the
		// preview bar is hidden here.
		EditorFragment editorFragment = EditorFragment.newInstance(true);
		
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, editorFragment).commit();
		AppState.currentFragment = editorFragment;
		getSupportFragmentManager().executePendingTransactions();
		
	}
	
	public void onButtonSelfieCamera(View view) {
		
	}
	
    public void onButtonLock(View view) {
		
		moreAppContainer.setVisibility(View.VISIBLE);
		
	}
	
	public void onButtonGift(View view) {
		
		Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.filtercamera");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        FlurryAgent.logEvent("Click Gift-button 1.");
        startActivity(myAppLinkToMarket);

	}
	
	@Override
	public void onClick(View view) {
		
		// Drawer entries open store or help pages; the preview count view closes the picker like
		// onImageChosen.
		switch (view.getId()) {
		
			case R.id.linear_layout_drawer_photoeditor:
				
				StoreHelper.openPhotoEditorApp(this);
				break;
				
			case R.id.linear_layout_drawer_instasquare:
				
				StoreHelper.openInstaSquare(this);
				break;
				
			case R.id.linear_layout_drawer_help:
				
				StoreHelper.openHelp(this);
				break;
				
			case R.id.linear_layout_drawer_rate:
				
				StoreHelper.rateApp(this);
				FlurryAgent.logEvent("Click Drawer Rate.");
				break;
				
			case R.id.preview_image_count_view:
				
				onImageChosen();
				break;
				
			default:
				break;
				
		}
		
	}
	
	public void openTextEditor() {
		
		// Hides the banner, and closeFragment shows it again.
		hideAdBanner();
		
		popMenu.setVisibility(View.GONE);
		mainMenuView.setVisibility(View.INVISIBLE);
		mainTop.setVisibility(View.INVISIBLE);
		
		fragmentContainer.setVisibility(View.VISIBLE);

    	TextFragment textFragment = new TextFragment();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, textFragment).commit();
		AppState.currentFragment = textFragment;
		getSupportFragmentManager().executePendingTransactions();

	}

	public void onButtonText(View view) {
		
		if(AppState.currentFragment == null) {
			
			// A null text session means the text screen starts a new text rather than continuing
			// an earlier one.
			AppState.textSession = null;
			openTextEditor();
			AppState.refreshState();
			
			FlurryAgent.logEvent("Click Text.");
			
		}

	}
	
	public void onButtonSticker(View view) {
		
		// Guarded like the other tools: with another fragment open, the tap does nothing.
		if(AppState.currentFragment == null) {
			
			popMenu.setVisibility(View.GONE);
			mainMenuView.setVisibility(View.INVISIBLE);
			mainTop.setVisibility(View.INVISIBLE);
			
			fragmentContainer.setVisibility(View.VISIBLE);
	        
	        StickerFragment stickerFragment = new StickerFragment();

	        getSupportFragmentManager().beginTransaction()
	        	.replace(R.id.fragment_container, stickerFragment).commit();
	        AppState.currentFragment = stickerFragment;
			getSupportFragmentManager().executePendingTransactions();
			
			AppState.refreshState();
			
		}
		
	}
	
	public void onButtonBg(View v) {
		
		// Clears the recorded fragment so openOptionPanel's guard passes. The fragment itself
		// stays in the container until replaced.
		AppState.currentFragment = null;
		openOptionPanel(v, "bg");

	}
	
	public void onButtonFrame(View v) {
		
		AppState.currentFragment = null;
		openOptionPanel(v, "frame");
		
	}
	
	public void onButtonShape(View v) {
		
		AppState.currentFragment = null;
		openOptionPanel(v, "shape");
		
	}
	
	public void onButtonRatio(View v) {
		
		AppState.currentFragment = null;
		openOptionPanel(v, "ratio");
		
	}
	
	public void onButtonRandom(View view) {
		
		if(AppState.currentFragment != null) {
			
			return;
			
		}
		
		// A random number from 0 to 99999 reduced modulo PLAIN_GRIDS, giving a grid from 0 to
		// PLAIN_GRIDS - 1.
		applyGridNumber((int) (Math.random() * 100000) % BaseCollageView.PLAIN_GRIDS);
		popMenu.setVisibility(View.GONE);
		
	}
	
	public void onButtonSave(View view) {
		
		// Saving is ignored while any fragment screen is open.
		if(AppState.currentFragment != null) {
			
			return;
			
		}
		
		popMenu.setVisibility(View.GONE);
		
		AppState.refreshState();
		
		// Renders the collage at 1024x1024. SaveImageTask then owns the bitmap and recycles it
		// after saving.
		Bitmap bitmap = AppState.collageView.renderBitmap(1024, 1024);
		// Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
		// serial executor.
		new SaveImageTask(bitmap).executeOnExecutor(
			AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		
	}
	
	public void onButtonMaterialMenu(View view) {
		
		drawerLayout.openDrawer(Gravity.START);
	
	}
	
    public void onButtonGrid(View view) {

		popMenu.setVisibility(View.GONE);
		mainMenuView.setVisibility(View.INVISIBLE);
		mainTop.setVisibility(View.INVISIBLE);

		fragmentContainer.setVisibility(View.VISIBLE);

		GridFragment gridFragment = new GridFragment();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, gridFragment).
				commit();
		
		getSupportFragmentManager().beginTransaction().addToBackStack(null);
		
		// Recorded so back from here returns to the picker's own handling in onBackPressed.
		AppState.currentFragment = gridFragment;
		getSupportFragmentManager().executePendingTransactions();

		AppState.refreshState();

		// The grid picker runs without the banner, and closeFragment shows it again.
		hideAdBanner();

	}

	public void onButtonGridLite(View view) {
		
		// The lite picker, unlike onButtonGrid, opens only when no other fragment is open.
		if(AppState.currentFragment != null) {
			
			return;
			
		}
		
		popMenu.setVisibility(View.GONE);
		mainMenuView.setVisibility(View.INVISIBLE);
		mainTop.setVisibility(View.INVISIBLE);

		fragmentContainer.setVisibility(View.VISIBLE);

		LiteGridFragment gridFragment = new LiteGridFragment();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, gridFragment).
				commit();
		AppState.currentFragment = gridFragment;
		getSupportFragmentManager().executePendingTransactions();

		AppState.refreshState();
		
	}

	/**
	 * Empties every slot and redraws the collage with its current grid.
	 */
	public void onButtonGridClear(View view) {
		
		// Clear data
		for(int i = 0; i < AppState.slotBitmaps.length; i++) {
			
			// Each cell is emptied before its bitmap is recycled, so the collage never draws a
			// recycled bitmap.
			AppState.collageView.setBitmapAt(null, i);
			
			if(AppState.slotBitmaps[i] != null) {
				
				AppState.slotBitmaps[i].recycle();
				
			}
			
			AppState.slotBitmaps[i] = null;
			AppState.slotUris[i] = null;
			
		}
		
		// Reapplying the same grid number redraws the now-empty cells.
		AppState.collageView.setGridNumber(AppState.gridNumber);
		FlurryAgent.logEvent("Click delete.");
		
	}
	
	public void onButtonGridItem(View view) {
		
		// The view's tag is the grid number to apply.
		int tag = (Integer) view.getTag();
		applyGridNumber(tag);
		FlurryAgent.logEvent("Change a Grid to use.");
		
	}
	
	private void setupPreviewBar() {
		
		galleryMenuView = findViewById(R.id.gallery_menu_view);
		previewContainer = (LinearLayout)
				findViewById(R.id.preview_image_scroll_container_view);
		previewCountText = (TextView)
			findViewById(R.id.preview_image_text_view);
		previewScrollView = (HorizontalScrollView)
			findViewById(R.id.preview_image_scroll_view);
		
		galleryAnimationImage = (ImageView)
			findViewById(R.id.gallery_animation_image_view);
		
		View previewCountView = findViewById(R.id.preview_image_count_view);
		// The count view is also a close control: its listener ends the picking step.
		previewCountView.setOnClickListener(new PreviewCountClickListener(this));
		
	}
	
	public void onPopupDelete(View view) {
		
		popMenu.setVisibility(View.GONE);

		// The popup's tag is the slot index set by showPopupMenu; out-of-range indexes are
		// ignored.
		int index = (Integer) popMenu.getTag();

		if(index < 0 || index >= AppState.slotBitmaps.length) {

			return;

		}

		// Unlike clearSlot, the bitmap is dropped without recycle or a gc hint.
		AppState.collageView.setBitmapAt(null, index);
		AppState.slotBitmaps[index] = null;
		AppState.slotUris[index] = null;

	}
	
	public void onPopupChange(View view) {
		
		popMenu.setVisibility(View.GONE);
		int index = (Integer) popMenu.getTag();
		
		if(index < 0 || index >= AppState.slotBitmaps.length) {
			
			return;
			
		}
		
		// Reopens the editor on this slot so the person can pick a replacement image.
		openEditor(index);
		
	}

	public void onPopupEdit(View view) {

		popMenu.setVisibility(View.GONE);
		int index = (Integer) popMenu.getTag();

		// Only a slot with an image can be edited.
		if(index < 0 || index >= AppState.slotBitmaps.length
			|| AppState.slotUris[index] == null) {

			return;

		}
		
		// Edited slot images go to the same PhotoEditor4 folder as photoDirectory, which is
		// created if missing.
		File folder = new File(
			Environment.getExternalStorageDirectory() + File.separator + "PhotoEditor4");
		
		if(!folder.exists()) {
			
			folder.mkdirs();
			
		}
		
		// Each slot edit writes its own file, named by slot and time, so a later edit of another
		// slot leaves this slot's image as it was.
		String path = "lite_collage_temp_" + index + "_" + System.currentTimeMillis() + ".jpg";
		final File file = new File(folder, path);
		// A file uri for the output, which the editor writes and the result path reads back.
		final Uri uri = Uri.fromFile(file);

		// The request code carries the slot index
		if(ApiHelper.AT_LEAST_16) {

			// Same editor settings as openAviaryEditor, with the slot's current image as input.
			Intent newIntent = new AviaryIntent.Builder(this)
				.setData(AppState.slotUris[index])
				.withOutput(uri)
				.withOutputFormat(Bitmap.CompressFormat.JPEG)
				.withOutputSize(MegaPixels.Mp5)
				.withNoExitConfirmation(true)
				.saveWithNoChanges(true)
				.withPreviewSize(1024)
				.build();

			// The request code carries the slot index: 8192 + index, so slot 3 gives 8195.
			// onActivityResult takes back any code from 8192 up to 8192 + slotUris.length - 1.
			// That range stays clear of the 12 * 1024 = 12288 code as long as slotUris has fewer
			// than 4096 entries.
			startActivityForResult(newIntent, 8192 + index);

		} else {

			// Older devices get the same options as extras on a FeatherActivity intent.
			Intent newIntent = new Intent(this, FeatherActivity.class);
			newIntent.setData(AppState.slotUris[index]);
			newIntent.putExtra("output", file.getAbsolutePath());
     
			newIntent.putExtra("output-format",
				Bitmap.CompressFormat.JPEG);
     
			newIntent.putExtra("output-hires-megapixels", MegaPixels.Mp5.ordinal());
 
			newIntent.putExtra("output-quality", 100);
			newIntent.putExtra("max-image-size", 1024);

			startActivityForResult(newIntent, 8192 + index);

		}

		// Cleared again in onActivityResult, whatever the result.
		AppSession.externalEditorOpen = true;

	}
    
	public void onPopupCancel(View view) {

		popMenu.setVisibility(View.GONE);

	}
	
	/**
	 * Brings a slot's bitmap and collage cell in line with its uri. A null uri empties the cell
	 * but leaves slotBitmaps as it is.
	 */
	private void refreshSlot(int index) {
		
		// Decode the slot's image, or clear the slot
		if(AppState.slotUris[index] != null) {
			
			// The decode also receives previewCount, so the strip must be populated before this
			// runs.
			AppState.slotBitmaps[index] =
					BitmapHelper.getInstance().loadBitmap(this.getApplicationContext(),
							AppState.slotUris[index], previewCount);
			
			AppState.collageView.setBitmapAt(AppState.slotBitmaps[index], index);
			
		} else {
			
			AppState.collageView.setBitmapAt(null, index);
			
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results skip both branches; only the session flags below are reset.
		if(resultCode == RESULT_OK) {

			if(requestCode == 12 * 1024) {

				if(data != null && data.getData() != null) {

					// The returned data is turned into a file uri string before parsing.
					String path = "file://" + data.getData();
					Uri uri = Uri.parse(path);

					ImageEditFragment imageEditFragment = 
			    		ImageEditFragment.newInstance(uri);
					getSupportFragmentManager().beginTransaction().
				    	replace(R.id.fragment_container, imageEditFragment).
	                	commitAllowingStateLoss();

					AppState.currentFragment = imageEditFragment;
					getSupportFragmentManager().executePendingTransactions();

				} else {

					UiUtils.showToast(this,
						"Save image error, please check your SD card and try again!");

				}

			} else if(requestCode >= 8192
				&& requestCode < AppState.slotUris.length + 8192) {

				// Slot results use the same uri handling as the 12288 result, but update the slot
				// in place.
				if(data != null && data.getData() != null) {

					String path = "file://" + data.getData();
					Uri uri = Uri.parse(path);

					// Check if the bitmap has been changed or not
					Bundle extras = data.getExtras();	

					// Only a result marked with bitmap-changed replaces the slot. An unchanged
					// save leaves the old image and uri in the slot.
					if(extras != null && extras.getBoolean(
						"bitmap-changed")) {

						// Turns the request code back into the slot, for example 8195 gives slot
						// 3.
						int index = requestCode - 8192;

						// Decoded against the collage's cell count, then shown in the cell before
						// the uri is stored.
						AppState.slotBitmaps[index] =
							BitmapHelper.getInstance().loadBitmap(this.getApplicationContext(),
								uri, AppState.collageView.getImageListSize());
						AppState.collageView.setBitmapAt(AppState.slotBitmaps[index], index);
						AppState.slotUris[index] = uri;

					}

				} else {

					UiUtils.showToast(this,
						"Save image error, please check your SD card and try again!");

				}

			}

		}

		// Set for every result, including cancelled and unknown request codes.
		AppSession.activityResultReceived = true;
		AppSession.externalEditorOpen = false;

	}

	/**
	 * Counts filled slots among the first previewCount and shows them as filled over total, for
	 * example "3/4".
	 */
	final void updateFilledCount() {
		
		int filledCount = 0;
		
		// Counts uris, not bitmaps, so a slot counts once it has a uri even while its image is
		// still loading.
		for(int i = 0; i < previewCount; i++) {
			
			if(AppState.slotUris[i] != null) {
				
				filledCount++;
				
			}
			
		}
		
		previewCountText.setText(
			filledCount + "/" + previewCount);
		
	}
	
	/**
	 * Same as setReturnAndBack without the back press.
	 */
	public void setReturnToGrid(boolean bValue) {
		
		returnToGrid = bValue;
		onImageChosen();
		
	}
	
	/**
	 * Saves the rendered collage off the UI thread: onPreExecute shows a mask and spinner,
	 * doInBackground writes the JPEG, and onPostExecute hides the mask and opens the saved image.
	 */
	private class SaveImageTask extends AsyncTask  {

		String fileName;
		/**
		 * Owned by the task and recycled once saved, so callers must not use it after execute.
		 */
		Bitmap bitmap;

		public SaveImageTask(Bitmap bitmap) {

			this.bitmap = bitmap;

		}

		/**
		 * Compresses the bitmap to JPEG at quality 100, then asks BitmapHelper to insert it under
		 * a time-based name in photoDirectory.
		 */
		protected Uri saveBitmapToStore(Void... values) {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			long dateTaken = System.currentTimeMillis();
			CharSequence timeStamp = DateFormat.format(
				"yyyy-MM-dd_kk.mm.ss", dateTaken);
			fileName = timeStamp.toString() + ".jpg";

			Uri resultUri = BitmapHelper.getInstance().insertImage(getApplicationContext(),
					getContentResolver(),
					fileName, dateTaken,
					photoDirectory,
					fileName, bitmap, null);

			// Recycled after insertImage returns, so it is freed even if that call returned no
			// uri.
			bitmap.recycle();

			return resultUri;

		}

		/**
		 * Runs on the UI thread, called from onPostExecute.
		 */
		protected void onSaveComplete(Uri result) {

			super.onPostExecute(result);

			fullscreenMaskView.setVisibility(View.GONE);
			progressWheel.stopSpinning();

			openImageEditor(result);
			FlurryAgent.logEvent("Saved.");

		}

		/**
		 * The raw AsyncTask hands over an Object array, which is cast for the typed save method.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			
			return saveBitmapToStore((Void[]) params);

		}

		/**
		 * Bridges the untyped result to onSaveComplete.
		 */
		@Override
		protected void onPostExecute(Object result) {

			onSaveComplete((Uri) result);
			
		}

		/**
		 * Runs on the UI thread before the background work, blocking input behind the mask.
		 */
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			progressWheel.startSpinning();
			fullscreenMaskView.setVisibility(View.VISIBLE);
			
		}

	}
     
}
