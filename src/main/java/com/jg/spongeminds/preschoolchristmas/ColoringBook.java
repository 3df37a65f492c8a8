/*
 * Runs a finger-painting screen: strokes are drawn on a white bitmap, under an optional line-art
 * page picked from a horizontal scroller, using a crayon panel of eleven five-shade palettes and
 * five brush sizes. onCreate wires views, the long-press save listener, animations, assets and
 * crayon sounds, then fills the page scroller. The activity reads MyColoringView's mPaint and
 * bottomBitmap directly, and pushes color and size changes into that paint through refreshColor.
 * The crayon panel, erase-all confirmation and page scroller are opened by show methods, and each
 * show method closes the other two first. A blackout view and the save icon's enabled state are
 * recomputed from those panels' visibility. Saving lays the page over the painted bitmap and hands
 * the result to ImageTools, which reports back through onSaveResult.
 */
package com.jg.spongeminds.preschoolchristmas;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jg.spongeminds.animation.MyAnimations;
import com.jg.spongeminds.preschoolchristmas.data.DataAssets;
import com.jg.spongeminds.preschoolchristmas.data.DataUser;
import com.jg.toolbox.DeviceInfo;
import com.jg.toolbox.ImageTools;
import com.jg.toolbox.InternetConnectionObserver;
import com.jg.toolbox.Logg;
import com.jg.toolbox.RunConfig;
import com.jg.toolbox.TextTools;
import com.jg.toolbox.bitmaptask.ARGB8888FromResources;
import com.jg.toolbox.bitmaptask.RGB565FromResources;

import java.io.IOException;

public class ColoringBook extends AppCompatActivity implements ImageTools.BitmapSaveListener {

	/**
	 * Log tag for the activity's Logg calls; the nested view's touch logs reuse it.
	 */
	static final String TAG = "ColoringBook";
	
	static final String ADMOB_TAG = "Ads.AdMob";
	static final String ADCOLONY_TAG = "Ads.AdColony";
	static final String CHARTBOOST_TAG = "Ads.Chartboost";
		
	/**
	 * Outline width applied to the shade swatches in refreshColor: the selected swatch gets a
	 * white ring, and the others get a ring in their own fill color, so it does not show.
	 */
	static final int STROKE_WIDTH = 10;
	
	//colors
	static final int SHADE_LIGHTEST = 0;
	static final int SHADE_LIGHT = 1;
	static final int SHADE_NORMAL = 2;
	static final int SHADE_DARK = 3;
	static final int SHADE_DARKEST = 4;

	/**
	 * Crayon indices, used as the crayon views' tags and matched in changeColor; onClickCrayons
	 * also plays sound id index+1, so this order must follow the order of the colors string array.
	 */
	static final int COLOR_RED = 0;
	static final int COLOR_ORANGE = 1;
	static final int COLOR_YELLOW = 2;
	static final int COLOR_GREEN = 3;
	static final int COLOR_BLUE = 4;
	static final int COLOR_PURPLE = 5;
	static final int COLOR_PINK = 6;
	static final int COLOR_BROWN = 7;
	static final int COLOR_GREY = 8;
	static final int COLOR_WHITE = 9;
	static final int COLOR_BLACK = 10;

	static final int DESELECTED_COLOR = Color.BLACK;
	static final int SELECTED_COLOR = Color.WHITE;
	
	/**
	 * Background images swapped onto the five brush tiles in refreshColor; the stroked variant
	 * marks the tile whose size equals mCurrentBrushSize.
	 */
	static final int BRUSH_BG_IMAGE = R.drawable.rect_round80_white99;
	static final int BRUSH_SELECTED = R.drawable.rect_round80_white99_stroke10;
	
	/**
	 * Seeds MyColoringView's paint in its constructor; onCreate seeds mCurrentBrushSize with the
	 * same 30, so onClickBrushes' comparison against the paint width agrees from the start.
	 */
	static final int DEFAULT_BRUSH_COLOR = Color.RED;
	static final int DEFAULT_BRUSH_SIZE = 30;
		
	/**
	 * Color names from R.array.colors; each name selects the raw sound "color_<name>", loaded in
	 * array order in onCreate.
	 */
	public String[] colorsArray;
		
	public LinearLayout crayonContainer, brushContainer, shadeContainer;
	public ImageButton brushButton;
	public MyColoringView drawingSurface;
	public HorizontalScrollView scroller;
	public ImageView coloringPage;
	public LinearLayout rootCrayons;
	public LinearLayout rootEraseAll;
	public ImageButton btnEraseAll, btnSave, btnUpgrade;
		
	View blackout, savingDisabled;
	public ImageView iv_save, upgradeMessage, upgradeToUnlock, connectToInternet;
	
	/**
	 * Derived value: refreshColor sets it to mCurrentPalette[mCurrentShade], so it changes only
	 * when the palette or the shade changes.
	 */
	public int mCurrentColor;
	/**
	 * One of 10, 30, 50, 75 or 100; refreshColor uses it to highlight the matching brush tile and
	 * label.
	 */
	public int mCurrentBrushSize;
	/**
	 * Index 0..4 into the current palette, from lightest to darkest; it is kept when the crayon
	 * changes, so switching from red-dark to blue gives blue-dark.
	 */
	public int mCurrentShade;
	public SoundPool mSoundPool;
	public AssetManager assets;
	
	/**
	 * Drawables of the five brush preview images; refreshColor tints each one with the current
	 * color.
	 */
	public GradientDrawable mBrushSmallest, mBrushSmall, mBrushNormal, mBrushBig, mBrushBiggest;

	/**
	 * Points at one of the palette arrays itself, not a copy, so writing into it would change that
	 * palette.
	 */
	public int[] mCurrentPalette;

	int animationCounter = 0;
	
	/**
	 * Shared between the UI thread and the save polling thread started in initSaveListener, which
	 * is why these three are volatile; saveCounter counts down from 3.
	 */
	volatile long saveHoldStartTime;
	volatile boolean saveHolding = false;
	volatile int saveCounter = 3;

	boolean saving = false;
	
	long upgradeHoldStartTime;
	boolean upgradeHolding = false;
	int upgradeCounter = 5;
	boolean upgrading = false;

	Animation fadeOut, fadeIn, fadeOutSlow, fadeGrowIn;
	Animation slideUpIn, slideDownOut, slideInFromTop, slideOutToTop, slideInFromRight, slideOutRight, slideInFromBottom, slideOutToBottom;
	LayoutAnimationController controller, reverseController;
	
	/**
	 * Drawable ids for the three rows of the page scroller; initScrollerColoringPages sets each
	 * thumbnail's view id to its drawable id, so onClickColoringPage reads the page to load
	 * straight from the clicked view's id. All three arrays are walked with the first array's
	 * length, so they must stay equal in size.
	 */
	public int[] coloringPagesUpgrade = {
			R.drawable.coloring_santa_tree,
			R.drawable.coloring_elfdeer,
			R.drawable.coloring_elves,
			R.drawable.coloring_presents,
			R.drawable.coloring_bells,
			R.drawable.coloring_kids_snowman,
			R.drawable.coloring_reindeer,
			R.drawable.coloring_gingerhouse
	};
	
	public int[] coloringPagesMiddle = {
			R.drawable.coloring_stocking2,
			R.drawable.coloring_teddy,
			R.drawable.coloring_candycanes,
			R.drawable.coloring_lights,
			R.drawable.coloring_mrsclaus,
			R.drawable.coloring_pals,
			R.drawable.coloring_pup,
			R.drawable.coloring_rabbits
	};
	
	public int[] coloringPagesBottom = {
			R.drawable.coloring_blank, //first one is always a blank page	
			R.drawable.coloring_2kidsxmas,
			R.drawable.coloring_bear,
			R.drawable.coloring_carols,
			R.drawable.coloring_chimey,
			R.drawable.coloring_cookies,
			R.drawable.coloring_stocking,
			R.drawable.coloring_lap
	};
	
	/**
	 * Five ARGB shades per color, ordered lightest to darkest and indexed by the SHADE_ constants;
	 * SHADE_NORMAL picks the middle entry, 0xffff0000 here.
	 */
	public int[] redPalette = {
			0xffff9999, 
			0xffff6666, 
			0xffff0000, 
			0xff990000, 
			0xff660000, };

	public int[] orangePalette = {
			0xffffcc99, //lightest
			0xffff9966, //light
			0xffff9933, //main
			0xffff6600, //dark
			0xffcc3300, //darkest
	};

	
	public int[] yellowPalette = {
			0xffffffcc, 
			0xffffff99, 
			0xffffff00, 
			0xffcccc00, 
			0xff999900, };
	
	public int[] greenPalette = {
			0xffccffcc, 
			0xff99ff99, 
			0xff00ff00, 
			0xff009900, 
			0xff006600, };
	
	public int[] bluePalette = {
			0xff6699ff, 
			0xff3366ff, 
			0xff0000ff, 
			0xff0000cc, 
			0xff000066, };
	
	public int[] purplePalette = {
			0xffcc99ff, 
			0xff9933ff, 
			0xff6600cc, 
			0xff4d0099, 
			0xff330066, };
	
	public int[] pinkPalette = {
			0xffff99cc, 
			0xffff6699, 
			0xffff3366, 
			0xffcc0033, 
			0xff990033, };
	
	public int[] brownPalette = {
			0xffc69c6d, 
			0xffa67c52, 
			0xff8c6239, 
			0xff754c24, 
			0xff603813, };
	
	public int[] greyPalette = {
			0xffcecece, 
			0xffb2b2b2, 
			0xff999999, 
			0xff7a7a7a, 
			0xff5b5b5b, };
	
	/**
	 * All five entries are equal, so every shade gives the same color; refreshColor detects this
	 * case by comparing against Color.WHITE and Color.BLACK.
	 */
	public int[] whitePalette = {
			0xffffffff, 
			0xffffffff, 
			0xffffffff, 
			0xffffffff, 
			0xffffffff, };
	
	public int[] blackPalette = {
			0xff000000, 
			0xff000000, 
			0xff000000, 
			0xff000000, 
			0xff000000, };
	
	/*
	 * LIFECYCLE
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logg.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		RunConfig.SHOW_LOADING = false;
		setContentView(R.layout.coloring_book_new);
		
		DeviceInfo.load(this);
		
		// initViews must run first, since the save listener, refreshColor and the scroller setup
		// all use the fields it fills.
		initViews();		
		initSaveListener();
		initAnimations();
		initAssetData();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		assets = getAssets();
		
		colorsArray = getResources().getStringArray(R.array.colors);
		
		// Starting selection: red palette, normal shade (0xffff0000), size 30, matching the paint
		// defaults set in MyColoringView's constructor.
		mCurrentPalette = redPalette;
		mCurrentShade = SHADE_NORMAL;
		mCurrentColor = mCurrentPalette[mCurrentShade];
		mCurrentBrushSize = DEFAULT_BRUSH_SIZE;
		
		// Pushes the starting color into the paint, swatches, brush previews and brush button; it
		// needs the brush drawables that initViews looked up.
		refreshColor();
		
		//init brush button color
		GradientDrawable buttonBackground = (GradientDrawable) brushButton.getDrawable().mutate();
    	buttonBackground.setColor(mCurrentColor);
		
		// At most one stream plays, so starting a new crayon sound while one is playing stops the
		// earlier one.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Sounds are loaded in colorsArray order; onClickCrayons plays them by position, so this
		// loop and the array must keep the same order as the COLOR_ indices.
		for (int i = 0; i < colorsArray.length; i++) {
			newSound("color_" + colorsArray[i]);
		}
		
		initScrollerColoringPages();
		
	}
	
	void initAssetData() {
		// Prepares shared asset data such as the font that onResume applies to the crayon panel.
		DataAssets.prepareAssets(getAssets());
	}
	
	void initViews() {
		blackout = findViewById(R.id.blackout);
		savingDisabled = findViewById(R.id.saving_disabled);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnEraseAll = (ImageButton) findViewById(R.id.btn_erase_all);
		rootEraseAll = (LinearLayout) findViewById(R.id.root_erase_all);
		upgradeMessage = (ImageView) findViewById(R.id.upgrade_message);
		upgradeToUnlock = (ImageView) findViewById(R.id.iv_upgrade_to_unlock);
		connectToInternet = (ImageView) findViewById(R.id.iv_connect_to_internet);
		drawingSurface = (MyColoringView) findViewById(R.id.painter);
		scroller = (HorizontalScrollView) findViewById(R.id.root_scroller);
		coloringPage = (ImageView) findViewById(R.id.coloring_page);
		rootCrayons = (LinearLayout) findViewById(R.id.root_crayons);
		crayonContainer = (LinearLayout) findViewById(R.id.crayon_container);
		brushContainer = (LinearLayout) findViewById(R.id.brush_container);
		brushButton = (ImageButton) findViewById(R.id.btn_brush);
		shadeContainer = (LinearLayout) findViewById(R.id.shade_container);
			
		// Drawables of the five brush preview images, kept so that refreshColor can recolor them
		// without looking them up again.
		mBrushSmallest = (GradientDrawable) ((ImageView)findViewById(R.id.brush10)).getDrawable();
		mBrushSmall = (GradientDrawable) ((ImageView)findViewById(R.id.brush30)).getDrawable();
		mBrushNormal = (GradientDrawable) ((ImageView)findViewById(R.id.brush50)).getDrawable();
		mBrushBig = (GradientDrawable) ((ImageView)findViewById(R.id.brush75)).getDrawable();
		mBrushBiggest = (GradientDrawable) ((ImageView)findViewById(R.id.brush100)).getDrawable();
		
	}

	/**
	 * slideUpIn and slideInFromBottom load the same resource as separate Animation objects, as do
	 * slideDownOut and slideOutToBottom. isAnimating watches only six of these objects, so fades
	 * and the two bottom-slide banners do not block clicks.
	 */
	void initAnimations() {
		slideInFromTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
		slideOutToTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_top);
		slideUpIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		slideDownOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeOutSlow = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
		slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		slideOutToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		slideInFromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		fadeGrowIn = AnimationUtils.loadAnimation(this, R.anim.fadegrow_in);
	}
	
	/**
	 * Pairs the i-th child of each of the three scroller rows with the i-th drawable of the
	 * matching array, sets the view id to that drawable id, attaches one shared click listener,
	 * and starts an asynchronous thumbnail load for each.
	 */
	private void initScrollerColoringPages() {
		
		LinearLayout scrollerContainerUpgrade = (LinearLayout) findViewById(R.id.scroller_container_upgrade);
		LinearLayout scrollerContainerMiddle = (LinearLayout) findViewById(R.id.scroller_container_middle);
		LinearLayout scrollerContainerBottom = (LinearLayout) findViewById(R.id.scroller_container_bottom);
		
		View.OnClickListener coloringPageListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickColoringPage(v);
			}
		};
		
		// The loop bound comes from coloringPagesUpgrade alone; each container needs at least that
		// many children (8), or getChildAt returns null and the setId call throws.
		for (int i = 0; i < coloringPagesUpgrade.length; i++) {
			
			ImageView coloringPageImageViewUpgrade = (ImageView) scrollerContainerUpgrade.getChildAt(i);
			ImageView coloringPageImageViewMiddle = (ImageView) scrollerContainerMiddle.getChildAt(i);
			ImageView coloringPageImageViewBottom = (ImageView) scrollerContainerBottom.getChildAt(i);
			
			coloringPageImageViewUpgrade.setId(coloringPagesUpgrade[i]);
			coloringPageImageViewMiddle.setId(coloringPagesMiddle[i]);
			coloringPageImageViewBottom.setId(coloringPagesBottom[i]);
			coloringPageImageViewUpgrade.setOnClickListener(coloringPageListener);
			coloringPageImageViewMiddle.setOnClickListener(coloringPageListener);
			coloringPageImageViewBottom.setOnClickListener(coloringPageListener);
			
			new RGB565FromResources(getResources(), coloringPageImageViewUpgrade, coloringPagesUpgrade[i], 4, 255, 255, 255).execute();
			new RGB565FromResources(getResources(), coloringPageImageViewMiddle, coloringPagesMiddle[i], 4, 255, 255, 255).execute();
			new RGB565FromResources(getResources(), coloringPageImageViewBottom, coloringPagesBottom[i], 4, 255, 255, 255).execute();
			
		}
		
	}
	
	/*
	 * CLICK LISTENERS
	 */

	boolean isAnimating() {
		// An Animation counts as running between hasStarted and hasEnded; one that has never run
		// reports not started. The click handlers return early while any of these six is running,
		// so a panel is not toggled mid-slide.
		if (slideUpIn.hasStarted() && !slideUpIn.hasEnded()) return true;
		if (slideDownOut.hasStarted() && !slideDownOut.hasEnded()) return true;
		if (slideInFromTop.hasStarted() && !slideInFromTop.hasEnded()) return true;
		if (slideOutToTop.hasStarted() && !slideOutToTop.hasEnded()) return true;
		if (slideOutRight.hasStarted() && !slideOutRight.hasEnded()) return true;
		if (slideInFromRight.hasStarted() && !slideInFromRight.hasEnded()) return true;
		return false;
	}

	/**
	 * Dispatches navigation clicks by view id. After the switch it brings the blackout in line
	 * with the panels (visible when the crayon panel or the erase-all panel is open; the scroller
	 * does not count), then re-evaluates the save icon.
	 */
	public void onClickNavigation(View v) {

		if (isAnimating()) return;

		switch (v.getId()) {

		case R.id.btn_coloring_book:
			if (scroller.getVisibility() == View.VISIBLE) {
				hideColoringBook();
			} else {
				showColoringBook();
			}					
			break;

		// The brush button and the crayon box toggle the same crayon panel.
		case R.id.btn_brush:
		case R.id.btn_crayonbox:
			if (rootCrayons.getVisibility() == View.VISIBLE) {
				hideCrayons();
			} else {
				showCrayons();
			}
			break;
			
		case R.id.btn_home:
			finish();
			break;
		
		// Tapping the dimmed background closes whichever overlay it was covering.
		case R.id.blackout:			
			hideCrayons();
			hideEraseAll();
			break;
			
		case R.id.btn_erase_all:
			showEraseAll();
			break;
		
		case R.id.btn_gotit:
			hideSavingDisabled();
			break;
			
		case R.id.btn_erase_no:
			hideEraseAll();
			break;
		
		// Clears the drawing first, then closes the confirmation; the blackout is removed by the
		// check after the switch.
		case R.id.btn_erase_yes:
			eraseAll();
			hideEraseAll();
			break;
		
		}
		
		// Visibility is set first and the fade is then handed to MyAnimations; the guards keep a
		// repeated click from restarting the fade.
		if (rootCrayons.getVisibility() == View.VISIBLE || rootEraseAll.getVisibility() == View.VISIBLE) {
			if (blackout.getVisibility() != View.VISIBLE) {
				blackout.setVisibility(View.VISIBLE);
				MyAnimations.animateView(blackout, fadeIn);
			}
		} else {
			if (blackout.getVisibility() == View.VISIBLE) {
				blackout.setVisibility(View.INVISIBLE);
				MyAnimations.animateView(blackout, fadeOut);
			}
		}
		
		updateDisabledIcons();
		
	}
	
    /**
     * The tapped view's tag is the brush size in pixels. Tapping the size already on the paint
     * calls hideBrushes. Otherwise, for example tag "50" while the width is 30: mCurrentBrushSize
     * becomes 50, the button shows circle_50px, the paint width becomes 50, and refreshColor
     * highlights the 50 tile. A tag outside the five cases leaves the size unchanged, and a
     * non-numeric tag makes parseInt throw.
     */
    public void onClickBrushes(View v) {
    	
    	if (isAnimating()) return;
    	
    	int brushSize = Integer.parseInt(v.getTag().toString());
    	
    	// The float stroke width is truncated for the comparison, so 30.0f compares equal to 30.
    	if (brushSize == (int) drawingSurface.mPaint.getStrokeWidth()) {
    		hideBrushes();
    	} else {
		    switch (brushSize) {
		    	case 10: 
		    		mCurrentBrushSize = 10; 
		    		brushButton.setImageResource(R.drawable.circle_10px);
		    		break; 
		    	case 30: 
		    		mCurrentBrushSize = 30; 
		    		brushButton.setImageResource(R.drawable.circle_30px);
		    		break;
		    	case 50: 
		    		mCurrentBrushSize = 50; 
		    		brushButton.setImageResource(R.drawable.circle_50px);
		    		break;
		    	case 75: 
		    		mCurrentBrushSize = 75; 
		    		brushButton.setImageResource(R.drawable.circle_75px);
		    		break;
		    	case 100: 
		    		mCurrentBrushSize = 100; 
		    		brushButton.setImageResource(R.drawable.circle_100px);
		    		break;
		    }
		    drawingSurface.mPaint.setStrokeWidth(mCurrentBrushSize);
		    refreshColor();
    	}
    	
    }
    
    /**
     * Maps the tapped swatch container to a shade index; any other view leaves the shade unchanged
     * before the refresh.
     */
    public void onClickShade(View v) {
    	
    	if (isAnimating()) return;
    	
    	if (v.getId() == R.id.shade_lightest_container) mCurrentShade = SHADE_LIGHTEST;
    	if (v.getId() == R.id.shade_light_container) mCurrentShade = SHADE_LIGHT;
    	if (v.getId() == R.id.shade_normal_container) mCurrentShade = SHADE_NORMAL;
    	if (v.getId() == R.id.shade_dark_container) mCurrentShade = SHADE_DARK;
    	if (v.getId() == R.id.shade_darkest_container) mCurrentShade = SHADE_DARKEST;
    	refreshColor();
    	
    }
    
    /**
     * Recomputes mCurrentColor from the palette and shade, sets it on the drawing paint, then
     * restyles the shade labels, swatch fills and outlines, brush previews, brush tiles and
     * labels, and the brush button, so that all of them reflect the current palette, shade and
     * size.
     */
    public void refreshColor() {

    	mCurrentColor = mCurrentPalette[mCurrentShade];
    	drawingSurface.mPaint.setColor(mCurrentColor);
    	
    	// With the all-white or all-black palette, every shade label takes that same color
    	// whatever shade is selected; for any other palette the selected shade's label is white
    	// and the rest are black.
    	if (mCurrentColor == Color.WHITE || mCurrentColor == Color.BLACK) {
    		((TextView) findViewById(R.id.textLightest)).setTextColor(mCurrentColor == Color.BLACK ? Color.BLACK : Color.WHITE);
    		((TextView) findViewById(R.id.textLight)).setTextColor(mCurrentColor == Color.BLACK ? Color.BLACK : Color.WHITE);
    		((TextView) findViewById(R.id.textNormal)).setTextColor(mCurrentColor == Color.BLACK ? Color.BLACK : Color.WHITE);
    		((TextView) findViewById(R.id.textDark)).setTextColor(mCurrentColor == Color.BLACK ? Color.BLACK : Color.WHITE);
    		((TextView) findViewById(R.id.textDarkest)).setTextColor(mCurrentColor == Color.BLACK ? Color.BLACK : Color.WHITE);
    	} else {
    		((TextView) findViewById(R.id.textLightest)).setTextColor(mCurrentShade == SHADE_LIGHTEST ? Color.WHITE : Color.BLACK);
    		((TextView) findViewById(R.id.textLight)).setTextColor(mCurrentShade == SHADE_LIGHT ? Color.WHITE : Color.BLACK);
    		((TextView) findViewById(R.id.textNormal)).setTextColor(mCurrentShade == SHADE_NORMAL ? Color.WHITE : Color.BLACK);
    		((TextView) findViewById(R.id.textDark)).setTextColor(mCurrentShade == SHADE_DARK ? Color.WHITE : Color.BLACK);
    		((TextView) findViewById(R.id.textDarkest)).setTextColor(mCurrentShade == SHADE_DARKEST ? Color.WHITE : Color.BLACK);
    	}
    	
    	((GradientDrawable) ((ImageView)findViewById(R.id.shade_lightest)).getDrawable()).setColor(mCurrentPalette[SHADE_LIGHTEST]);
    	((GradientDrawable) ((ImageView)findViewById(R.id.shade_light)).getDrawable()).setColor(mCurrentPalette[SHADE_LIGHT]);
    	((GradientDrawable) ((ImageView)findViewById(R.id.shade_normal)).getDrawable()).setColor(mCurrentPalette[SHADE_NORMAL]);
    	((GradientDrawable) ((ImageView)findViewById(R.id.shade_dark)).getDrawable()).setColor(mCurrentPalette[SHADE_DARK]);
    	((GradientDrawable) ((ImageView)findViewById(R.id.shade_darkest)).getDrawable()).setColor(mCurrentPalette[SHADE_DARKEST]);
    	
    	// Each swatch is outlined in STROKE_WIDTH pixels: white when it is the selected shade,
    	// otherwise in its own fill color, so only the selection shows a visible ring.
    	if (mCurrentShade == SHADE_LIGHTEST) {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_lightest)).getDrawable()).setStroke(STROKE_WIDTH, Color.WHITE);
    	} else {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_lightest)).getDrawable()).setStroke(STROKE_WIDTH, mCurrentPalette[SHADE_LIGHTEST]);
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_lightest)).getDrawable()).setColor(mCurrentPalette[SHADE_LIGHTEST]);
    	}
		if (mCurrentShade == SHADE_LIGHT) {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_light)).getDrawable()).setStroke(STROKE_WIDTH, Color.WHITE);
    	} else {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_light)).getDrawable()).setStroke(STROKE_WIDTH, mCurrentPalette[SHADE_LIGHT]);
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_light)).getDrawable()).setColor(mCurrentPalette[SHADE_LIGHT]);
    	}
		if (mCurrentShade == SHADE_NORMAL) {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_normal)).getDrawable()).setStroke(STROKE_WIDTH, Color.WHITE);
    	} else {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_normal)).getDrawable()).setStroke(STROKE_WIDTH, mCurrentPalette[SHADE_NORMAL]);
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_normal)).getDrawable()).setColor(mCurrentPalette[SHADE_NORMAL]);
    	}
		if (mCurrentShade == SHADE_DARK) {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_dark)).getDrawable()).setStroke(STROKE_WIDTH, Color.WHITE);
    	} else {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_dark)).getDrawable()).setStroke(STROKE_WIDTH, mCurrentPalette[SHADE_DARK]);
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_dark)).getDrawable()).setColor(mCurrentPalette[SHADE_DARK]);
    	}
		if (mCurrentShade == SHADE_DARKEST) {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_darkest)).getDrawable()).setStroke(STROKE_WIDTH, Color.WHITE);
    	} else {
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_darkest)).getDrawable()).setStroke(STROKE_WIDTH, mCurrentPalette[SHADE_DARKEST]);
    		((GradientDrawable) ((ImageView)findViewById(R.id.shade_darkest)).getDrawable()).setColor(mCurrentPalette[SHADE_DARKEST]);
    	}
		
		// Tints the five brush-size previews with the active color, so each size is shown in the
		// color it will paint.
		mBrushSmallest.setColor(mCurrentColor);
		mBrushSmall.setColor(mCurrentColor);
		mBrushNormal.setColor(mCurrentColor);
		mBrushBig.setColor(mCurrentColor);
		mBrushBiggest.setColor(mCurrentColor);
		
		((ImageView)findViewById(R.id.brush10bg)).setImageResource(mCurrentBrushSize == 10 ? BRUSH_SELECTED : BRUSH_BG_IMAGE);
		((ImageView)findViewById(R.id.brush30bg)).setImageResource(mCurrentBrushSize == 30 ? BRUSH_SELECTED : BRUSH_BG_IMAGE);
		((ImageView)findViewById(R.id.brush50bg)).setImageResource(mCurrentBrushSize == 50 ? BRUSH_SELECTED : BRUSH_BG_IMAGE);
		((ImageView)findViewById(R.id.brush75bg)).setImageResource(mCurrentBrushSize == 75 ? BRUSH_SELECTED : BRUSH_BG_IMAGE);
		((ImageView)findViewById(R.id.brush100bg)).setImageResource(mCurrentBrushSize == 100 ? BRUSH_SELECTED : BRUSH_BG_IMAGE);
    	
    	((TextView)findViewById(R.id.brushTextSmallest)).setTextColor(mCurrentBrushSize == 10 ? Color.WHITE : Color.BLACK);
		((TextView)findViewById(R.id.brushTextSmall)).setTextColor(mCurrentBrushSize == 30 ? Color.WHITE : Color.BLACK);
		((TextView)findViewById(R.id.brushTextNormal)).setTextColor(mCurrentBrushSize == 50 ? Color.WHITE : Color.BLACK);
		((TextView)findViewById(R.id.brushTextBig)).setTextColor(mCurrentBrushSize == 75 ? Color.WHITE : Color.BLACK);
		((TextView)findViewById(R.id.brushTextBiggest)).setTextColor(mCurrentBrushSize == 100 ? Color.WHITE : Color.BLACK);
		
		// mutate() gives the button its own drawable state before it is recolored. onClickBrushes
		// replaces the button image with setImageResource, so the color has to be reapplied after
		// every size change, which this call does.
		GradientDrawable buttonBackground = (GradientDrawable) brushButton.getDrawable().mutate();
    	buttonBackground.setColor(mCurrentColor);
		brushButton.invalidate();

    	// Redraws the crayon panel, whose swatch drawables were just changed in place.
    	rootCrayons.invalidate();
    	
    }
		
	/**
	 * Turns the save button into a hold-to-save control. Pressing starts a polling thread that,
	 * each time a full second passes, counts saveCounter down and shows save_to_pics_N. Example: 3
	 * at 0s, 2 at about 1s, 1 at about 2s, then at about 3s the thread stops itself and runs
	 * saveDrawing on the UI thread. Lifting the finger or sliding off the button earlier cancels
	 * the hold.
	 */
	void initSaveListener() {
		
		findViewById(R.id.btn_save).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// While the window lacks focus, for instance under a permission dialog, touches
				// are consumed and ignored.
				if (!hasWindowFocus()) return true;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// An alpha below 1 is the disabled state set by enableSaveIcon(false); the
					// toast appears only if the user has permanently refused the storage
					// permission.
					if (btnSave.getAlpha() < 1) { //disabled
						if (DataUser.USER_DENIED_SAVE_PERMISSION) {
							Toast.makeText(getApplicationContext(), "Saving is disabled. You must enable permission in Settings.", Toast.LENGTH_LONG).show();
						}
						return true;
					}
					
					hideCrayons();
					
					// Resets the counter to 3 and the countdown image before the new hold starts.
					resetSaveHold();
					saveHoldStartTime = System.currentTimeMillis(); //long press
					saveHolding = true;
					iv_save.setVisibility(View.VISIBLE);
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							// The thread spins until saveHolding is cleared, either by itself when
							// the countdown finishes or by the UI thread on release or slide-off.
							while (saveHolding) {
							
								if (System.currentTimeMillis() > saveHoldStartTime + 1000) {
									if (saveCounter <= 1) {
										saveHolding = false;
										
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												saveDrawing();
											}
										});
										
									} else {
										// Restarting the timestamp makes each step wait a further
										// full second.
										saveHoldStartTime = System.currentTimeMillis();
										saveCounter--;
										
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Runs later on the UI thread, so it reads
												// saveCounter after the decrement and shows the
												// image for the new count.
												iv_save.setImageResource(getResources().getIdentifier("save_to_pics_" + saveCounter, "drawable", getPackageName()));
											}
										});
										
									}
								}
							}
						}
					});
					thread.start();

					return true;
				
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					// Releasing stops the polling thread. If the countdown image is still showing,
					// the hold counts as cut short and a failure image fades out; once
					// onSaveResult has hidden iv_save, a release leaves it alone.
					saveHolding = false;					
					if (saveCounter > 0 && iv_save.getVisibility() != View.INVISIBLE) {
						iv_save.setImageResource(R.drawable.save_failed);

						MyAnimations.animateView(iv_save, fadeOutSlow);
						iv_save.setVisibility(View.INVISIBLE);
					}
					return true;
				
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					Logg.touch("save onTouch", "MOVE");
					// Sliding outside the button's bounds cancels the hold like a release; the
					// saveHolding guard makes the failure image play only once per hold.
					if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0 || event.getY() > v.getHeight() ) {
						Logg.touch("save onTouch", "OUT OF BOUNDS");
						
						if (saveHolding) {
							saveHolding = false;
							if (saveCounter > 0) {
								iv_save.setImageResource(R.drawable.save_failed);
								
								MyAnimations.animateView(iv_save, fadeOutSlow);
								iv_save.setVisibility(View.INVISIBLE);
							}
						}
										
					}
					return true;
				}
				
				// Other actions, such as cancel, are not consumed.
				return false;
			}
		});
	}

	public void resetSaveHold() {
		saveHolding = false;
		saveCounter = 3;
		// Stops a failure fade still running from the previous attempt before the image is hidden
		// and reset.
		iv_save.clearAnimation();
		iv_save.setVisibility(View.INVISIBLE);
		iv_save.setImageResource(getResources().getIdentifier("save_to_pics_3", "drawable", getPackageName()));
	}
		
	public void resetUpgradeHold() {
		upgradeHolding = false;
		upgradeCounter = 5;
		upgradeMessage.setImageResource(R.drawable.upgrade_message);
	}

	/**
	 * With a page showing, draws the page image with SRC_OVER onto the painted bitmap's full
	 * bounds, so the line art lands on top of the strokes, and returns that bitmap. With no page
	 * showing, for example after picking the blank page, the painted bitmap is returned as is.
	 */
	Bitmap getBitmapToSave() {
		
		if (coloringPage.getVisibility() == View.VISIBLE) {

			Bitmap bitmapToSave = Bitmap.createBitmap(drawingSurface.bottomBitmap);
			Rect rectForBottomBitmap = new Rect(0, 0, bitmapToSave.getWidth(), bitmapToSave.getHeight());
			Bitmap coloringPageBitmap;

			coloringPage.buildDrawingCache();
			// Assumes the page ImageView holds a BitmapDrawable; any other drawable type would
			// throw ClassCastException here.
			coloringPageBitmap = ((BitmapDrawable) coloringPage.getDrawable()).getBitmap();

			Canvas canvas = new Canvas(bitmapToSave);
			Paint paint = new Paint();

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

			// The null source rect takes the whole page bitmap and stretches it to the
			// destination: a page decoded at 540x960 over a 1080x1920 surface is scaled by 2 on
			// each axis.
			canvas.drawBitmap(coloringPageBitmap, null, rectForBottomBitmap, paint);
			
			return bitmapToSave;
		
		} else {
			
			return drawingSurface.bottomBitmap;
			
		}
		
	}
	
    /**
     * When ImageTools.checkPermission reports that the permission is missing, the countdown image
     * is blanked. onRequestPermissionsResult handles request code 0 by saving or by reporting a
     * failure.
     */
    public void saveDrawing() {
    
    	Logg.log(TAG, "saveDrawing");
    	saving = true;
    	
    	if (ImageTools.checkPermission(this)) {
    		// Passes this activity as the listener, so the outcome arrives in onSaveResult.
    		ImageTools.saveBitmapToExternalStorage(this, getBitmapToSave(), this);
    	} else {
    		iv_save.setImageResource(R.color.transparent_color);
    	}
    	
    }
    	
	/*
	 * CRAYON / COLOR
	 */
	
    public void onClickCrayons(View v) {
    	// The tag is a COLOR_ index. For example, tag "4" selects bluePalette; with the normal
    	// shade this gives 0xff0000ff, and sound id 5 plays.
    	if (isAnimating()) return;
    	int index = Integer.parseInt(v.getTag().toString());
		changeColor(index);
		
        // Plays the color's sound; pool sound IDs start at 1 in load order.
        mSoundPool.play(index+1, 1.0f, 1.0f, 0, 0, 1);

    }
    
    /**
     * Makes every direct child of the brush container unclickable; enableBrushClicks below
     * reverses it.
     */
    public void disableBrushClicks() {
    	for (int i = 0; i < brushContainer.getChildCount(); i++) {
    		View child = brushContainer.getChildAt(i);
    		child.setClickable(false);
    	}
    }

    public void enableBrushClicks() {
    	for (int i = 0; i < brushContainer.getChildCount(); i++) {
    		View child = brushContainer.getChildAt(i);
    		child.setClickable(true);
    	}
    }

    /**
     * The guard keeps repeated calls from replaying the slide-out; visibility is set after the
     * animation has been handed off.
     */
    public void hideCrayons() {
    	if (rootCrayons.getVisibility() != View.VISIBLE) return;
    	MyAnimations.animateView(rootCrayons, slideDownOut);
    	rootCrayons.setVisibility(View.INVISIBLE);
    	
    }
    
    /**
     * Closes the page scroller and the erase-all confirmation first, so only one panel is open at
     * a time.
     */
    public void showCrayons() {
    	if (rootCrayons.getVisibility() == View.VISIBLE) return;
    	hideColoringBook();
    	hideEraseAll();
    	rootCrayons.setVisibility(View.VISIBLE);
    	MyAnimations.animateView(rootCrayons, slideUpIn);
    	
    }

    void showSavingDisabled() {
    	savingDisabled.setVisibility(View.VISIBLE);
    }
    
    void hideSavingDisabled() {
    	savingDisabled.setVisibility(View.INVISIBLE);
    }
    
    /**
     * The 0.7 alpha is the marker the save touch listener tests with getAlpha() < 1; the enabled
     * state must stay at exactly 1.0 for holds to start.
     */
    void enableSaveIcon(boolean enable) {
    	if (enable) {
    		btnSave.setImageResource(R.drawable.icon_save);
    		btnSave.setAlpha(1.0f);
    	} else {
    		btnSave.setImageResource(R.drawable.icon_save_disabled);
    		btnSave.setAlpha(0.7f);
    	}
    }
    
    /**
     * Decides whether the save icon looks enabled. If the permission is granted, the stored
     * refusal flag is cleared and persisted, and the icon is enabled unless a panel is open. If it
     * is not granted and the user refused permanently, the icon is disabled. Otherwise it follows
     * the panels as in the granted case, so a hold can still reach the permission request.
     */
    void updateDisabledIcons() {
    	
    	if (ImageTools.checkPermissionNoRequest(this)) {
    		
    		enableSaveIcon(true);
    		DataUser.USER_DENIED_SAVE_PERMISSION = false;
    		DataUser.updateSP();
    		if (rootCrayons.getVisibility() == View.VISIBLE || scroller.getVisibility() == View.VISIBLE || rootEraseAll.getVisibility() == View.VISIBLE) {
    			enableSaveIcon(false);
        	}
    	} else {
    		if (DataUser.USER_DENIED_SAVE_PERMISSION) {
    			enableSaveIcon(false);
        	} else {
        		if (rootCrayons.getVisibility() == View.VISIBLE || scroller.getVisibility() == View.VISIBLE || rootEraseAll.getVisibility() == View.VISIBLE) {
        			enableSaveIcon(false);
	        	} else {
	        		enableSaveIcon(true);
	        	}
        	}
    	}
    	
    }
	
    /**
     * Selects the palette for a COLOR_ index and keeps the current shade; an index outside 0..10
     * keeps the current palette but still refreshes.
     */
    public void changeColor(int index) {
    	
    	switch (index) {
			case COLOR_RED:
				mCurrentPalette = redPalette;
				break;
			case COLOR_ORANGE:
				mCurrentPalette = orangePalette;
				break;
			case COLOR_YELLOW:
				mCurrentPalette = yellowPalette;
				break;
			case COLOR_GREEN:
				mCurrentPalette = greenPalette;
				break;
			case COLOR_BLUE:
				mCurrentPalette = bluePalette;
				break;
			case COLOR_PURPLE:
				mCurrentPalette = purplePalette;
				break;
			case COLOR_PINK:
				mCurrentPalette = pinkPalette;
				break;
			case COLOR_BROWN:
				mCurrentPalette = brownPalette;
				break;
			case COLOR_GREY:
				mCurrentPalette = greyPalette;
				break;
			case COLOR_WHITE:
				mCurrentPalette = whitePalette;
				break;
			case COLOR_BLACK:
				mCurrentPalette = blackPalette;
				break;

    	}

    	refreshColor();

    }
    
    /**
     * Assigns reverseController as the brush container's layout animation and invalidates it,
     * instead of changing any visibility.
     */
    public void hideBrushes() {    	
    	brushContainer.setLayoutAnimation(reverseController);
		brushContainer.invalidate();
    }

    /**
     * The guard keeps repeated calls from replaying the slide; the three show/hide pairs below
     * follow the same pattern.
     */
    void showConnectToInternet() {
    	if (connectToInternet.getVisibility() == View.VISIBLE) return;
    	connectToInternet.setVisibility(View.VISIBLE);
    	MyAnimations.animateView(connectToInternet, slideInFromBottom);
    }
    
    void hideConnectToInternet() {
    	if (connectToInternet.getVisibility() != View.VISIBLE) return;
    	connectToInternet.setVisibility(View.INVISIBLE);
    	MyAnimations.animateView(connectToInternet, slideOutToBottom);
    }
    
    void showUpgradeToUnlock() {
    	if (upgradeToUnlock.getVisibility() == View.VISIBLE) return;
    	upgradeToUnlock.setVisibility(View.VISIBLE);
    	MyAnimations.animateView(upgradeToUnlock, slideInFromTop);
    }
    
    void hideUpgradeToUnlock() {
    	if (upgradeToUnlock.getVisibility() != View.VISIBLE) return;
    	upgradeToUnlock.setVisibility(View.INVISIBLE);
    	MyAnimations.animateView(upgradeToUnlock, slideOutToTop);
    }
    
	void hideEraseAll() {
    	if (rootEraseAll.getVisibility() != View.VISIBLE) return;
    	rootEraseAll.setVisibility(View.INVISIBLE);
    	MyAnimations.animateView(rootEraseAll, slideOutToTop);
    }
    
    /**
     * Acts as a toggle: when the confirmation is already open, a second press closes it.
     */
    void showEraseAll() {
    	if (rootEraseAll.getVisibility() == View.VISIBLE) {
    		hideEraseAll();
    		return;
    	}
    	hideColoringBook();
    	hideCrayons();
    	rootEraseAll.setVisibility(View.VISIBLE);
    	MyAnimations.animateView(rootEraseAll, slideInFromTop);
    }
    
    /**
     * Also removes the upgrade and connect banners that showColoringBook may have shown, then
     * re-evaluates the save icon, since an open scroller keeps it disabled.
     */
    public void hideColoringBook() {
    	if (scroller.getVisibility() != View.VISIBLE) return;
    	scroller.setVisibility(View.INVISIBLE);
    	MyAnimations.animateView(scroller, slideOutRight);
    	hideUpgradeToUnlock();
    	hideConnectToInternet();
    	updateDisabledIcons();
    }
    
    /**
     * In the non-full version the upgrade banner is shown, plus the connect banner when
     * InternetConnectionObserver reports no connection. In the full version both banners are
     * hidden without animation.
     */
    public void showColoringBook() {

    	if (scroller.getVisibility() == View.VISIBLE) return;
    	hideCrayons();
    	hideEraseAll();
    	scroller.setVisibility(View.VISIBLE);
    	MyAnimations.animateView(scroller, slideInFromRight);
    	
    	if (!RunConfig.FULL_VERSION) {
    		showUpgradeToUnlock();
    		if (!InternetConnectionObserver.CONNECTED) {
    			showConnectToInternet();
    		}
    	} else {
    		upgradeToUnlock.setVisibility(View.INVISIBLE);
    		connectToInternet.setVisibility(View.INVISIBLE);
    	}
    	
    }

    /**
     * The clicked view's id is the page's drawable id, as set in initScrollerColoringPages. The
     * current drawing is cleared before the new page appears. The blank page hides the page view
     * with GONE, which makes getBitmapToSave return the bare painted bitmap. Any other page loads
     * asynchronously while its view is made visible at once.
     */
    public void onClickColoringPage(View v) {

    	if (isAnimating()) return;
    	
    	int coloringPageId = v.getId();
    	
    	hideColoringBook();
    	eraseAll();
    	
    	if (coloringPageId == R.drawable.coloring_blank) {
    		coloringPage.setVisibility(View.GONE);
    	} else {
    			
			// Screens 320 px tall or less pass 4 to the loader; larger screens pass
			// DeviceInfo.BITMAP_SAMPLE_SIZE.
			if (getResources().getDisplayMetrics().heightPixels <= 320) {
				new ARGB8888FromResources(getResources(), coloringPage, coloringPageId, 4).execute();
			} else {
				new ARGB8888FromResources(getResources(), coloringPage, coloringPageId, DeviceInfo.BITMAP_SAMPLE_SIZE).execute();
			}
    		coloringPage.setVisibility(View.VISIBLE);
    	}
    	
    	updateDisabledIcons();
    	System.gc();

    }
    
    /**
     * Looks up a raw resource by name and loads it into the sound pool. An unknown name yields id
     * 0, so openRawResourceFd throws and the method rethrows a RuntimeException without the cause,
     * which aborts onCreate.
     */
    public void newSound(String assetName) {
        try {
            int resID = getResources().getIdentifier(assetName, "raw", getPackageName());
            AssetFileDescriptor afd = getResources().openRawResourceFd(resID);
            mSoundPool.load(afd, 0);
            afd.close();
        } catch (Resources.NotFoundException | IOException ex) {
            throw new RuntimeException("Couldn't load sound '" + assetName + "'");
        }
    }

    /**
     * Fills the committed bitmap with white, the same fill onSizeChanged gives a new bitmap; a
     * stroke still being drawn in mPath is not touched.
     */
    public void eraseAll() {
    	drawingSurface.bottomBitmap.eraseColor(Color.WHITE);
    	drawingSurface.invalidate();
    }
    
    /**
	 * Checks if a package is installed on the device based on its package name
	 * 
	 * @param uri the package name
	 * @return true if installed, false otherwise
	 */
	private boolean isPackageInstalledOnDevice(String uri) {
		// Starts from true and switches to false only when getPackageInfo throws
		// NameNotFoundException.
		PackageManager packageManager = getPackageManager();
		boolean appInstalled = true;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}
		return appInstalled;
	}
	
	/**
	 * Drawing surface: the stroke in progress lives in mPath and is drawn over bottomBitmap in
	 * each onDraw; lifting the finger commits it into bottomBitmap through mCanvas. The activity
	 * reads bottomBitmap for saving and erasing, and changes mPaint for color and width.
	 */
	public static class MyColoringView extends View {
		
		/**
		 * Null until the view first gets a nonzero size; it is replaced, and its content lost, on
		 * every resize.
		 */
		public Bitmap bottomBitmap;
		private Canvas mCanvas = new Canvas();
		private Path mPath = new Path();
		private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);	

		private Paint mPaint = new Paint();
		
		private float mX, mY;
		/**
		 * A move smaller than 4 px on both axes is ignored, which keeps tiny jitters out of the
		 * path.
		 */
		private static final float TOUCH_TOLERANCE = 4;
		private static final float MINP = 0.25f;
		private static final float MAXP = 0.75f;

		/**
		 * Two-argument constructor for inflation from layout XML; round joins and caps give
		 * strokes soft ends.
		 */
		public MyColoringView(Context context, AttributeSet attrs) {
			
			super(context, attrs);

			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(DEFAULT_BRUSH_COLOR);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(DEFAULT_BRUSH_SIZE);
		}
	
		/**
		 * Recycles the old bitmap and creates a white RGB_565 one of the new size. RGB_565 uses 2
		 * bytes per pixel with no alpha, so 1080x1920 takes 4,147,200 bytes.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			
			super.onSizeChanged(w, h, oldw, oldh);
		
			if (bottomBitmap != null) {
				bottomBitmap.recycle();
				bottomBitmap = null;
			}
			
			// A zero width or height leaves bottomBitmap null.
			if (w > 0 && h > 0) {
				bottomBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				mCanvas.setBitmap(bottomBitmap);
				mCanvas.drawRGB(255, 255, 255);
			}
		}
	
		@Override
		protected void onDraw(Canvas canvas) {
			
			// Draws the committed bitmap first and the live stroke on top of it.
			canvas.drawBitmap(bottomBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);	
		
		}
		
		/**
		 * Starts a fresh path at the touch point and remembers it as the last point.
		 */
		private void touch_start(float x, float y) {
			Logg.touch(TAG, "touch_start");
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}
	
		/**
		 * Smooths the stroke by using the last point as the control point and the midpoint as the
		 * end. For example, from (10,10) to (20,14), dx = 10 ≥ 4, so quadTo(10,10,15,12) is added
		 * and (20,14) becomes the last point.
		 */
		private void touch_move(float x, float y) {
			Logg.touch(TAG, "touch_move");
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
		}
	
		/**
		 * lineTo closes the gap between the last midpoint and the finger's final position.
		 * drawPoint makes a tap with no movement still leave a round dot. The path is then reset,
		 * because it now lives in the bitmap.
		 */
		private void touch_up() {
			Logg.touch(TAG, "touch_up");
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mCanvas.drawPoint(mX, mY, mPaint);

			mPath.reset();
		}
		
		@Override
	    public boolean onTouchEvent(MotionEvent event) {
			
			// Forwards the down event to the hosting activity's onTouchEvent, which returns false
			// without acting.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				( (Activity) getContext()).onTouchEvent(event);
			}
			
	        float x = event.getX();
	        float y = event.getY();
	        
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	touch_move(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                touch_up();
	                invalidate();
	                break;
	        }
	        // Returning true keeps the move and up events of the gesture coming to this view.
	        return true;
	    }

	}

	/**
	 * Touches that reach the activity itself are left unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	/*
	 * Lifecycle
	 */
	
	@Override
	protected void onPause() {
		Logg.log(TAG, "onPause");
		RunConfig.SHOW_DEBUG_WINDOW = false;
		// Pauses the app-wide Music singleton while this screen is in the background; onResume
		// resumes it with the application context.
		Music.getInstance().onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Logg.log(TAG, "onResume");
		super.onResume();
        // Reapplies the shared font to the crayon panel's text on every resume.
        TextTools.overrideFonts(this, findViewById(R.id.root_crayons), DataAssets.CLOUDY);
		Music.getInstance().onResume(getApplicationContext());
	}
	
	/**
	 * Runs on every window focus change, for example after returning from a permission dialog or
	 * settings. In the full version it hides the upgrade banner; otherwise it hides or shows the
	 * connect banner to match the connection, but only while the scroller is open. It then
	 * re-evaluates the save icon.
	 */
	public void onResumeViews() {
		Logg.log(TAG, "onResumeViews");
		if (RunConfig.FULL_VERSION) {
			hideUpgradeToUnlock();
		} else if (InternetConnectionObserver.CONNECTED) {
			if (scroller.getVisibility() == View.VISIBLE && connectToInternet.getVisibility() == View.VISIBLE) {				
				hideConnectToInternet();	
			} 
		} else {
			if (scroller.getVisibility() == View.VISIBLE && connectToInternet.getVisibility() != View.VISIBLE) {
				showConnectToInternet();
			}
		}
		updateDisabledIcons();
	}
	
	@Override
	protected void onStart() {
		Logg.log(TAG, "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logg.log(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Logg.log(TAG, "onDestroy");
		super.onDestroy();
		// Frees the crayon sounds loaded in onCreate.
		mSoundPool.release();

	}
	
	@Override
	public void onBackPressed() {
		Logg.log(TAG, "onBackPressed");
		super.onBackPressed();
	}
	
    @SuppressWarnings("deprecation")
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus) {
        	decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        									| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
        									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (drawingSurface.bottomBitmap != null) Logg.log("drawingSurface",  "" + drawingSurface.bottomBitmap.getHeight()); 
        }
        Logg.log(TAG, "onWindowFocusChanged: hasFocus=" + hasFocus);
        onResumeViews();
    }

    /**
     * Request code 0 is the save permission. On a grant, saving proceeds with the current drawing.
     * On a refusal, the failure image is shown. If the system will no longer show a rationale, the
     * refusal is treated as permanent: it is stored and the saving-disabled notice appears, which
     * btn_gotit dismisses.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, 
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: { 
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageTools.saveBitmapToExternalStorage(this, getBitmapToSave(), this);
                } else { //if the user denied permission:
                	onSaveResult(false);
                	if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        				Logg.log(TAG, "onRequestPermissionResult(): User didn't check 'Don't Show Again'");
        	        } else {
        	        	Logg.log(TAG, "onRequestPermissionResult(): User checked 'Don't Show Again'");
        	        	DataUser.USER_DENIED_SAVE_PERMISSION = true;
        	        	DataUser.updateSP();
        	        	showSavingDisabled();
        	        }
                }
            }
        }
    }
	
    /**
     * ImageTools save callback, also called directly for a refused permission. It shows the saved
     * or failed image and fades it out. Setting iv_save invisible makes a later release of the
     * save button skip its own failure display.
     */
    @Override
    public void onSaveResult(boolean successful) {
    	if (successful) iv_save.setImageResource(R.drawable.saved);
    	else iv_save.setImageResource(R.drawable.save_failed);
    	MyAnimations.animateView(iv_save, fadeOutSlow);
    	iv_save.setVisibility(View.INVISIBLE);
    }
}
