/*
 * Runs the main menu, where a draggable planchette slides from the centre toward four edges to
 * open the start, highscores, options and more submenus. Touch events move a clamped offset, and
 * on release the nearest submenu hot point wins. run() is the single layout pass: it derives the
 * drag limits and hot points, sizes the active submenu container, fades every button and pans the
 * background. Both game flows are written to the private file "g" as a Parcel whenever the
 * activity pauses, stops, saves state or is destroyed, and are read back before creation. The
 * class also defines the three campaigns, builds the share chooser and rewrites outgoing activity
 * intents.
 */
package com.ixredex.game.mahjong;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityHolder;
import unnamed.BaseActivity;
import unnamed.BuildFlags;
import unnamed.DismissClickListener;
import unnamed.DismissDispatcher;
import unnamed.Dismissible;
import unnamed.FadeAnimation;
import unnamed.ImageLoader;
import unnamed.LevelLayout;
import unnamed.LevelLayoutBuilder;
import unnamed.MainActivityMenuCallback;
import unnamed.MainActivityUiPoster;
import unnamed.MainMenuButtonLayouter;
import unnamed.MainMenuLayoutWaiter;
import unnamed.PurchaseObserver;
import unnamed.PurchaseStore;
import unnamed.QuitDialog;
import unnamed.ViewHideAnimationListener;
import unnamed.ViewUtils;

/**
 * As a Runnable, run() is posted at creation, again 1500 ms later, and by dismiss(); touch
 * handling and openSubmenu also call it directly.
 */
public class MainActivity extends BaseActivity implements
		View.OnClickListener, Dismissible,
		PurchaseObserver, Runnable {
	/**
	 * Static, so the menu background is decoded once per process and reused when the activity is
	 * recreated.
	 */
	public static Drawable BACKGROUND;
	/**
	 * currentParams holds the params of the container that the last run() sized; the other two are
	 * shifted by run() to follow the drag offset.
	 */
	public static AbsoluteLayout.LayoutParams currentParams, backgroundParams,
			planchetteParams;
	/**
	 * Its height is scaled in onCreate so the logo spans the screen width without distortion.
	 */
	public static ViewGroup.LayoutParams logoParams;

	/**
	 * Until this uptime every menu view stays at alpha 0; the delayed run() posted in onCreate is
	 * timed to land at this moment.
	 */
	private long introStartTime;
	/**
	 * Set only by dismiss(); while false, run() keeps every view transparent.
	 */
	private boolean ready;
	private AbsoluteLayout root;
	/**
	 * Every view under root with a positive id, keyed by id; built once in onCreate and used for
	 * all later lookups.
	 */
	private transient Map<Integer, View> views;
 
	/**
	 * True only while a touch that began inside the shrunken planchette hit rect is in progress.
	 */
	private boolean dragging;
	/**
	 * Planchette offset from the menu centre in pixels, clamped to the min/max limits below; (0,
	 * 0) is the MAIN position.
	 */
	private float mouseOffsetX, mouseOffsetY;
	/**
	 * Recomputed by each run() from the current size: the min values are negative and the max
	 * values positive distances from the centre to the edges.
	 */
	private int maxOX, maxOY, minOX, minOY;

	/**
	 * Axis locks for dragging: after each move, an axis whose flag is false has its offset reset
	 * to 0.
	 */
	private boolean snappedX, snappedY;
	/**
	 * The menu area, captured only on the first run() that sees a non-zero width and never updated
	 * afterwards.
	 */
	private Rect bounds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Games are read back before super.onCreate, so both fields are already filled while the
		// base class creates itself.
		restoreGames();
		super.onCreate(savedInstanceState);

		introStartTime = SystemClock.uptimeMillis() + 1500;

		root = (AbsoluteLayout) getLayoutInflater().inflate(R.layout.main, null);
		// The first run() places everything while it is still transparent; the delayed one arrives
		// when introStartTime has passed, so the buttons can fade in if dismiss() has already set
		// ready.
		root.post(this);
		root.postDelayed(this, 1500);

		setContentView(root);

		// Views without an id (NO_ID is -1) are skipped by the positive-id test.
		List<View> viewList = ViewUtils.findViews(root);
		views = new HashMap<Integer, View>();
		for (int i = 0; i < viewList.size(); i++) {
			View v = viewList.get(i);
			if (v.getId() > 0) {
				views.put(v.getId(), v);
			}
		}
		// setButtonAlpha multiplies alpha by 0 for any view that is not VISIBLE, so these four
		// stay hidden and unclickable until they are made visible again.
		views.get(R.id.main_button_options).setVisibility(View.INVISIBLE);
		views.get(R.id.main_button_highscores).setVisibility(View.INVISIBLE);
		views.get(R.id.main_button_more).setVisibility(View.INVISIBLE);
		views.get(R.id.main_button_start).setVisibility(View.INVISIBLE);

		// Only these get a listener here; every other button is wired or unwired by setButtonAlpha
		// according to its alpha.
		int[] clickIds = new int[] { R.id.main_button_share, R.id.main_button_help,
				R.id.main_button_fullversion, R.id.main_more_menu_moregames };

		for (int clickId : clickIds) {
			if (views.get(clickId) != null) {
				views.get(clickId).setOnClickListener(this);
			}
		}

		if (BACKGROUND == null) {
			BACKGROUND = ImageLoader.loadDrawable(this, R.drawable.menu_bg);
		}

		ImageView bgView = (ImageView) views.get(R.id.main_background);
		bgView.setImageDrawable(BACKGROUND);
		
		backgroundParams = (AbsoluteLayout.LayoutParams) bgView.getLayoutParams();
		// The background is larger than the screen so run() can pan it as the planchette moves;
		// for example, a 720 x 1280 screen gives 1080 x 2560.
		backgroundParams.width = (int) (1.5 * getResources().getDisplayMetrics().widthPixels);
		backgroundParams.height = getResources().getDisplayMetrics().heightPixels * 2;
		Log.d(TAG, "" + backgroundParams.width + "," + backgroundParams.height);
		
		ImageView planchetteView = (ImageView) views.get(R.id.main_planchette);
		planchetteView.setImageDrawable(ImageLoader.loadImage(this, R.drawable.navi));
		planchetteParams = (AbsoluteLayout.LayoutParams) views.get(R.id.main_planchette)
				.getLayoutParams();

		int[] size = new int[2];
		ImageLoader.readSize(this, R.drawable.logo, size);
		logoParams = views.get(R.id.main_logo).getLayoutParams();
		// The logo keeps its aspect ratio at full screen width: a 400 x 100 image on a 1080 px
		// wide screen gets a height of 100 * 1080 / 400 = 270.
		logoParams.height = size[1]
				* getResources().getDisplayMetrics().widthPixels / size[0];

		// This tilts the label by -6 degrees about a point 25% across and 50% down; the three fill
		// flags keep it tilted permanently after the zero-length run.
		Animation rotateAnimation = new RotateAnimation(0, -6,
				Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF,
				0.5f);

		rotateAnimation.setFillAfter(true);
		rotateAnimation.setFillBefore(true);
		rotateAnimation.setFillEnabled(true);

		View fullButton = views.get(R.id.main_button_fullversion_text);
		fullButton.startAnimation(rotateAnimation);

		View startButton = views.get(R.id.main_button_start);
		// Posted so the layouter runs after the start button has been laid out.
		startButton.post(new MainMenuButtonLayouter(this, startButton));
		
		// This must run before findCampaign is used, because that method walks every slot of
		// campaigns.
		initCampaigns();

		Application app = ((Application) getApplicationContext());
		// The billing service is created once per application and reused by later instances of
		// this activity.
		if (app.billingService == null) {
			if (BuildFlags.licenseCheck && BuildFlags.licenseCheck) {
				Object[] licenseArgs = { app, "com.android.vending.licensing",
						com.ixredex.app.Application.licenceKey };
				app.billingService = new DismissDispatcher();
			} else {
				Object[] licenseArgs = { null, null, null };
				app.billingService = new DismissDispatcher();
			}
		}
		// The dispatcher receives this activity as a Dismissible; dismiss() is what sets ready and
		// lets the buttons fade in.
		app.billingService.dispatch(this);

		// Pending catalog entries move into settings and are then cleared, so a later onCreate
		// does not add them twice.
		app.settings.addAll(app.catalog.pending);
		app.catalog.pending.clear();
		app.factory.bind(this);
		// Cleared again in onDestroy, so the catalog does not post to a destroyed activity.
		app.catalog.uiPoster = new MainActivityUiPoster(this);
		
		// On a fresh start savedInstanceState is null, and the caught NullPointerException leaves
		// submenu at MAIN. An enum is serialized by name only, so hotX and hotY come from whatever
		// the constants currently hold in this process.
		try {
			Submenu submenu = (Submenu) savedInstanceState.get("submenu");
			this.submenu = submenu;
			this.mouseOffsetX = submenu.hotX;
			this.mouseOffsetY = submenu.hotY;
		} catch(NullPointerException ex) {
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Each call re-reads the file and replaces both game fields with its contents.
		restoreGames();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		restoreGames();
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Application app = (Application) getApplicationContext();
		// Registered while the activity is in the foreground and removed in onPause, so the add
		// and remove calls stay paired.
		app.getBillingManager().addListener(this);

		new MainMenuLayoutWaiter(this).run();
	}
	
	@Override
	protected void onPause() {
		// Saves before super.onPause, while both games are still in place.
		saveGames();
		((Application)getApplicationContext()).getBillingManager().removeListener(this);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveGames();
		// Only the submenu constant is stored; its hot point is looked up again from the enum in
		// onCreate.
		outState.putSerializable("submenu", submenu);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		saveGames();
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		saveGames();
		super.onDestroy();

		// Drops any run() that dismiss() still has queued on mainHandler, so it does not touch
		// views after destruction.
		ViewUtils.mainHandler.removeCallbacks(this);
		Application app = (Application) getApplicationContext();
		app.catalog.uiPoster = null;
	}

	@Override
	public final void onStateChanged(PurchaseStore store) {
		// Billing state decides two buttons. In the full version both are gone. Otherwise premium
		// features show once the billing manager is loaded, and the full-version button needs
		// store.isLoaded() together with either premium being shown or, since && binds tighter
		// than ||, a non-null store intent while billing is not loaded.
		Application app = (Application) getApplicationContext();

		boolean fullVersion = app.isFullVersion();
		boolean showPremiumFeatures = fullVersion ? false
				: app.getBillingManager().isLoaded();
		boolean showGoFullVersion = fullVersion ? false : !showPremiumFeatures;
		// True whenever getStoreIntent("") returns a non-null intent, whatever the variable name
		// suggests.
		boolean storeDoesntSupportBilling = app.getStoreIntent("") != null;
		views.get(R.id.main_more_menu_premium_features).setVisibility(
				showPremiumFeatures ? View.VISIBLE : View.GONE);
		views.get(R.id.main_button_fullversion).setVisibility(
				store.isLoaded() && (showPremiumFeatures || storeDoesntSupportBilling
						&& showGoFullVersion) ? View.VISIBLE : View.GONE);
	}

	/**
	 * The file holds a marker byte of 1 followed by a marshalled Parcel with currentGame and then
	 * savedGame. Any other first byte restores nothing, and every exception is swallowed,
	 * including the missing file on first launch, which leaves both fields as they were.
	 */
	private void restoreGames() {
		try {
			InputStream s = openFileInput("g");
			try {
				if (s.read() == 1) {
					byte[] bytes = ViewUtils.readFully(s);
					Parcel p = Parcel.obtain();

					p.unmarshall(bytes, 0, bytes.length);
					// After unmarshall the position is at the end, so it must be reset before
					// reading.
					p.setDataPosition(0);

					// The read order must match the write order in saveGames.
					currentGame = (GameFlow) p
							.readParcelable(GameFlow.class.getClassLoader());
					if (currentGame != null) {
						// Restored flows are bound to this activity again before use.
						currentGame.attach(this);
					}
					savedGame = (GameFlow) p
							.readParcelable(GameFlow.class.getClassLoader());
					if (savedGame != null) {
						savedGame.attach(this);
					}
					p.recycle();
				}
			} finally {
				s.close();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * A null game is written as a null parcelable and read back as null. Unlike restoreGames, an
	 * I/O failure here is rethrown as a RuntimeException.
	 */
	private void saveGames() {
		try {
			Parcel p = Parcel.obtain();
			p.writeParcelable(currentGame, 0);
			p.writeParcelable(savedGame, 0);

			OutputStream os = openFileOutput("g", MODE_PRIVATE);
			try {
				// The leading 1 is the marker that restoreGames checks before unmarshalling.
				os.write(1);
				os.write(p.marshall());
			} finally {
				os.close();
			}

			p.recycle();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void run() {
		int w = root.getWidth(), h = root.getHeight();
		// On tablets the menu area starts below the logo, so top is the logo's height; on phones
		// top is 0.
		int top = isTablet(this) ? views.get(R.id.main_logo).getHeight()
				- (isTablet(this) ? 0 : (int) getResources().getDimension(
						R.dimen.standard_margin)) : 0;
		int bottom = h;
		int left = 0;
		int right = w;

		// The centre of the menu area is moved up 10dp and, on phones, down by half the logo
		// height. Example: a 1080 x 1920 phone at density 3 with a 270 px logo gives centerY = 960
		// - 30 + 135 = 1065.
		int centerX = left + right;
		centerX /= 2;
		int centerY = top + bottom;
		centerY /= 2;
		centerY -= toPixels(10);
		centerY += isTablet(this) ? 0 : views.get(R.id.main_logo).getHeight() / 2;

		// The first run() comes before layout, when the width is 0, so bounds waits for a real
		// size.
		if (right > 0 && bounds == null) {
			bounds = new Rect();
			bounds.left = left;
			bounds.right = right;
			bounds.top = top;
			bounds.bottom = bottom;
		}

		// Each hot point sits on one edge: MORE left, HIGHSCORES right, OPTIONS top, START bottom.
		// Their other coordinate and both coordinates of MAIN are never assigned and stay 0. With
		// the phone example: minOX = -540, maxOY = 1920 - 1065 = 855, minOY = -1065.
		minOX = -centerX;
		Submenu.MORE.hotX = minOX;
		maxOX = centerX;
		Submenu.HIGHSCORES.hotX = maxOX;
		minOY = top - centerY;
		Submenu.OPTIONS.hotY = minOY;
		maxOY = bottom - centerY;
		Submenu.START.hotY = maxOY;

		// Each submenu's container is cut short on the side where the planchette rests at its hot
		// point. For START, centerY + maxOY equals h, so the bottom becomes h - planchetteHeight/3
		// + 43dp; the others are built the same way on their own edge.
		int paramsLeft = 0, paramsTop = 0, paramsRight = 0, paramsBottom = 0;
		int fragmentId = 0;
		if (submenu == Submenu.MAIN) {
			fragmentId = R.id.main_menu;

			paramsLeft = 0;
			paramsTop = top;
			paramsRight = w;
			paramsBottom = h;
		} else if (submenu == Submenu.START) {
			fragmentId = R.id.main_start_menu;

			paramsLeft = 0;
			paramsTop = top;
			paramsRight = w;
			paramsBottom = centerY + maxOY - views.get(R.id.main_planchette).getHeight() / 3 + toPixels(43);
		} else if (submenu == Submenu.HIGHSCORES) {
			fragmentId = R.id.main_fragment_container;

			paramsLeft = 0;
			paramsTop = top;
			paramsRight = centerX + maxOX - views.get(R.id.main_planchette).getWidth() / 2 + toPixels(43);
			paramsBottom = h;
		} else if (submenu == Submenu.OPTIONS) {
			fragmentId = R.id.main_options_menu;

			paramsLeft = 0;
			paramsTop = centerY + minOY + views.get(R.id.main_planchette).getHeight() / 3 - toPixels(43);
			paramsRight = w;
			paramsBottom = h;
		} else if (submenu == Submenu.MORE) {
			fragmentId = R.id.main_more_menu;

			paramsLeft = centerX + minOX + views.get(R.id.main_planchette).getWidth() / 2 - toPixels(43);
			paramsTop = top;
			paramsRight = w;
			paramsBottom = h;
		} else {
			fragmentId = R.id.main_fragment_container;
			paramsLeft = 0;
			paramsTop = top;
			paramsRight = w;
			paramsBottom = h;
		}

		// Each ratio is the drag offset's share of the way toward one edge (down toward maxOY,
		// right toward maxOX, up toward minOY, left toward minOX); the ratios pointing the other
		// way are forced to 0, so at most two are non-zero. Example:
		// mouseOffsetY = 100 with maxOY = 400 gives ratioDown = 0.25.
		float ratioDown = mouseOffsetY < 0 ? 0 : mouseOffsetY / maxOY;
		float ratioRight = mouseOffsetX < 0 ? 0 : mouseOffsetX / maxOX;
		float ratioUp = mouseOffsetY > 0 ? 0 : mouseOffsetY / minOY;
		float ratioLeft = mouseOffsetX > 0 ? 0 : mouseOffsetX / minOX;

		boolean offCentre = (ratioDown + ratioRight + ratioUp + ratioLeft) != 0;

		// Reset on every pass, so the lock set by a full-version click lasts only until the next
		// run().
		planchetteLocked = false;

		View fragmentContainer = views.get(fragmentId);
		// Containers that are not in the AbsoluteLayout are left unsized, and currentParams keeps
		// its previous value.
		if (fragmentContainer.getLayoutParams() instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) fragmentContainer
					.getLayoutParams();
			lp.x = paramsLeft;
			lp.y = paramsTop;
			lp.width = paramsRight - paramsLeft;
			lp.height = paramsBottom - paramsTop;
			currentParams = lp;
		}

		// During the intro, or before dismiss(), every view targets alpha 0.
		boolean transparent = SystemClock.uptimeMillis() < introStartTime
				|| !ready;
		// Main-menu buttons fade to 0.3 while dragging unless the drag points only toward their
		// own edge. Help, share, start, full version and the phone logo all stay lit for the
		// downward (ratioDown) direction only.
		setButtonAlpha(R.id.main_button_help, (transparent ? 0
				: submenu == Submenu.MAIN ? dragging ? offCentre
						&& (ratioRight + ratioUp + ratioLeft) == 0 ? 1 : 0.3f : 1 : 0),
				1.0f);
		setButtonAlpha(R.id.main_button_share, (transparent ? 0
				: submenu == Submenu.MAIN ? dragging ? offCentre
						&& (ratioRight + ratioUp + ratioLeft) == 0 ? 1 : 0.3f : 1 : 0),
				1.0f);
		setButtonAlpha(R.id.main_button_start, (transparent ? 0
				: submenu == Submenu.MAIN ? dragging ? offCentre
						&& (ratioRight + ratioUp + ratioLeft) == 0 ? 1 : 0.3f : 1 : 0),
				1.0f);
		setButtonAlpha(R.id.main_button_highscores, (transparent ? 0
				: submenu == Submenu.MAIN ? dragging ? offCentre
						&& (ratioDown + ratioUp + ratioLeft) == 0 ? 1 : 0.3f : 1 : 0),
				1.0f);
		setButtonAlpha(R.id.main_button_options, (transparent ? 0
				: submenu == Submenu.MAIN ? dragging ? offCentre
						&& (ratioDown + ratioRight + ratioLeft) == 0 ? 1 : 0.3f : 1 : 0),
				1.0f);
		setButtonAlpha(R.id.main_button_more, (transparent ? 0
				: submenu == Submenu.MAIN ? dragging ? offCentre
						&& (ratioDown + ratioRight + ratioUp) == 0 ? 1 : 0.3f : 1 : 0),
				1.0f);
		setButtonAlpha(R.id.main_button_fullversion, (transparent ? 0
				: submenu == Submenu.MAIN ? dragging ? offCentre
						&& (ratioRight + ratioUp + ratioLeft) == 0 ? 1 : 0.3f : 1 : 0),
				1.0f);
		// Submenu items are fully lit only inside their own submenu while nothing is being
		// dragged, dim to 0.3 during a drag, and go to 0 elsewhere.
		setButtonAlpha(R.id.main_start_menu_title, (transparent ? 0
				: submenu == Submenu.START ? !dragging ? 1 : 0.3f : 0), 1.0f);
		setButtonAlpha(R.id.main_start_menu_campaign, (transparent ? 0
				: submenu == Submenu.START ? !dragging ? 1 : 0.3f : 0), 1.0f);
		setButtonAlpha(R.id.main_start_menu_single, (transparent ? 0
				: submenu == Submenu.START ? !dragging ? 1 : 0.3f : 0), 1.0f);
		// Resume gets a 0.3 ceiling unless the current game has a valid frozen state and an
		// unlocked level; under that ceiling setButtonAlpha leaves it unclickable.
		setButtonAlpha(R.id.main_start_menu_resume, (transparent ? 0
				: submenu == Submenu.START ? !dragging ? 1 : 0.3f : 0),
				currentGame != null && currentGame.isFrozenStateValid()
						&& currentGame.isLevelUnlocked() ? 1 : 0.3f);
		setButtonAlpha(R.id.main_more_menu_title, (transparent ? 0
				: submenu == Submenu.MORE ? !dragging ? 1 : 0.3f : 0), 1.0f);
		setButtonAlpha(R.id.main_more_menu_box, (transparent ? 0
				: submenu == Submenu.MORE ? !dragging ? 1 : 0.3f : 0), 1.0f);
		setButtonAlpha(R.id.main_more_menu_about, (transparent ? 0
				: submenu == Submenu.MORE ? !dragging ? 1 : 0.3f : 0), 1.0f);
		// Premium features is likewise capped at 0.3, and so unclickable, in the full version or
		// before billing has loaded.
		setButtonAlpha(R.id.main_more_menu_premium_features,
				(transparent ? 0 : submenu == Submenu.MORE ? !dragging ? 1
						: 0.3f : 0), !((Application) getApplicationContext())
						.isFullVersion()
						&& ((Application) getApplicationContext())
								.settings.billing.isLoaded() ? 1 : 0.3f);
		setButtonAlpha(R.id.main_more_menu_fullversion,
				(transparent ? 0 : submenu == Submenu.MORE ? !dragging ? 1
						: 0.3f : 0), 1.0f);
		setButtonAlpha(R.id.main_more_menu_moregames,
				(transparent ? 0 : submenu == Submenu.MORE ? !dragging ? 1
						: 0.3f : 0), 1.0f);
		setButtonAlpha(R.id.main_planchette, transparent
				|| planchetteLocked ? 0 : 1, 1.0f);

		// On tablets the logo is always visible and never faded; on phones it fades like the help
		// button.
		if (isTablet(this)) {
			views.get(R.id.main_logo).setVisibility(View.VISIBLE);
		} else {
			setButtonAlpha(R.id.main_logo, (transparent ? 0
					: submenu == Submenu.MAIN ? dragging ? offCentre
							&& (ratioRight + ratioUp + ratioLeft) == 0 ? 1
							: 0.3f
							: 1
							: 0), 1.0f);
		}

		// The full-version button is pinned to the bottom-right corner using its measured size,
		// inset by the double margin on tablets.
		int margin = this.isTablet(this) ? (int) getResources().getDimension(
				R.dimen.double_margin) : 0;
		((AbsoluteLayout.LayoutParams) views.get(R.id.main_button_fullversion)
				.getLayoutParams()).x = w
				- views.get(R.id.main_button_fullversion).getWidth() - margin;
		((AbsoluteLayout.LayoutParams) views.get(R.id.main_button_fullversion)
				.getLayoutParams()).y = h
				- views.get(R.id.main_button_fullversion).getHeight();

		// (offset - min) / (max - min) runs from 0 to 1; subtracting 1 gives -1..0, which is
		// scaled by the background's overflow. Example: offset 0 with limits ±540 gives -0.5, and
		// an overflow of 540 gives x = -270. Before layout the float division is 0/0, and
		// Math.round turns the NaN into 0.
		backgroundParams.x = Math.round(((((mouseOffsetX - minOX)
				/ (maxOX - minOX)) - 1) * (views.get(R.id.main_background).getWidth() - w)));
		backgroundParams.y = Math
				.round((((((mouseOffsetY - minOY) / (maxOY - minOY)) - 1) * (views.get(
						R.id.main_background).getHeight() - h))));

		// The planchette is centred on the menu centre plus the drag offset.
		planchetteParams.x = Math.round(mouseOffsetX
				+ centerX - views.get(R.id.main_planchette).getWidth() / 2);
		planchetteParams.y = Math.round(mouseOffsetY
				+ centerY - views.get(R.id.main_planchette).getHeight() / 2);

		// Both calls are needed because only layout params changed, and AbsoluteLayout applies
		// them on the next layout pass.
		root.invalidate();
		root.requestLayout();
	}

	@Override
	public final void dismiss() {
		ready = true;
		ViewUtils.mainHandler.post(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mouseDownX = evt.getX();
			mouseDownY = evt.getY();

			// The planchette's hit rect is shrunk by a quarter of its height on every side: a 200
			// px tall rect becomes 100 px tall, so touches near its rim do not start a drag.
			views.get(R.id.main_planchette).getHitRect(hitRect);

			int hitRectMargin = hitRect.height() / 4;
			hitRect.top += hitRectMargin;
			hitRect.left += hitRectMargin;
			hitRect.right -= hitRectMargin;
			hitRect.bottom -= hitRectMargin;

			if (hitRect.contains(Math.round(mouseDownX),
					Math.round(mouseDownY))
					&& !planchetteLocked) {
				// Subtracting the current offset makes the later evt - mouseDown equal the
				// planchette's existing offset plus the finger's travel, so a drag resumes from
				// the planchette's current position.
				mouseDownX -= mouseOffsetX;
				mouseDownY -= mouseOffsetY;
				dragging = true;
			}

			// This runs on every down event so the buttons dim at once when a drag starts.
			run();
			break;

		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (dragging) {
				mouseOffsetX = Math.min(
						Math.max(evt.getX() - mouseDownX, minOX), maxOX);
				mouseOffsetY = Math.min(
						Math.max(evt.getY() - mouseDownY, minOY), maxOY);

				// Within 1 px of centre an axis lock clears. Within 50 px the axis locks unless
				// the other one already is, and being far out on the other axis forces the lock.
				// Example from centre: (30, 5) locks X and zeroes Y, giving (30, 0); a later (120,
				// 80) changes no lock, giving (120, 0).
				if (mouseOffsetX > -1f && mouseOffsetX < 1f) {
					snappedX = false;
				} else if (mouseOffsetX > -50f && mouseOffsetX < 50f) {
					if (!snappedY) {
						snappedX = true;
					}
				} else if (mouseOffsetY > -50f && mouseOffsetY < 50f) {
					snappedX = true;
					snappedY = false;
				}

				if (mouseOffsetY > -1f && mouseOffsetY < 1f) {
					snappedY = false;
				} else if (mouseOffsetY > -50f && mouseOffsetY < 50f) {
					if (!snappedX) {
						snappedY = true;
					}
				} else if (mouseOffsetX > -50f && mouseOffsetX < 50f) {
					snappedY = true;
					snappedX = false;
				}

				if (!snappedX) {
					mouseOffsetX = 0f;
				}

				if (!snappedY) {
					mouseOffsetY = 0f;
				}

				switch (evt.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (dragging) {
						double smallestDist = Double.MAX_VALUE;

						Submenu selSubmenu = submenu;

						// The nearest hot point by Euclidean distance wins, with MAIN at (0, 0);
						// on a tie the earlier enum constant wins because the comparison is
						// strict.
						for (Submenu item : Submenu.values()) {
							double dist = Math.hypot(item.hotX
									- this.mouseOffsetX, item.hotY
									- this.mouseOffsetY);
							if (dist < smallestDist) {
								smallestDist = dist;
								selSubmenu = item;
							}
						}
						
						// Releasing on the submenu that is already open and that launches an
						// activity (highscores, options, or more while disabled) only snaps the
						// planchette back instead of launching the activity again.
						if(selSubmenu != this.submenu || !(this.submenu == Submenu.HIGHSCORES
								|| this.submenu == Submenu.OPTIONS
								|| this.submenu == Submenu.MORE && !moreEnabled)) {
							openSubmenu(selSubmenu);
						}
						else {
							this.mouseOffsetX = submenu.hotX;
							this.mouseOffsetY = submenu.hotY;
							this.dragging = false;
							run();
						}
					}
					break;

				default:
					// Move events only refresh the layout.
					run();
				}
			}

		}

		// The non-short-circuit | makes super always run, so children still receive the event; a
		// drag still reports the event as consumed.
		return dragging | super.dispatchTouchEvent(evt);
	}

	/**
	 * The target alpha is alpha * maxAlpha. The current alpha is read from any running
	 * FadeAnimation by linear interpolation over its elapsed time, and a new fade starts only when
	 * the target differs, so repeated run() calls do not restart fades already heading there.
	 */
	private void setButtonAlpha(int vid, float alpha, float maxAlpha) {
		View v = views.get(vid);
		if (v != null) {
			alpha *= v.getVisibility() == View.VISIBLE ? 1 : 0;
			// A view counts as usable only above 75% of full alpha (alpha * maxAlpha * 4 > 3), so 0.3
			// (dimmed) and 0 (hidden) both turn off clicks. The logo is left alone because it is
			// never a button.
			boolean buttonUsable = alpha * maxAlpha * 4 > 3;

			if (vid != R.id.main_logo) {
				// The activity is the click listener only while the view is usable; otherwise the
				// listener is removed and clicks are disabled.
				v.setOnClickListener(buttonUsable ? this : null);
				v.setClickable(buttonUsable);
				v.setEnabled(buttonUsable);
			}

			// Without a FadeAnimation the view is taken to be at 0.001, so a first fade starts
			// from almost invisible.
			float from = 0.001f, to = from, progress = 1.0f;
			Animation animation = v.getAnimation();
			if (animation instanceof FadeAnimation) {
				FadeAnimation ani = (FadeAnimation) animation;
				from = ani.fromAlpha;
				to = ani.toAlpha;
				progress = ((float) (AnimationUtils.currentAnimationTimeMillis() - ani
						.getStartTime())) / ani.getDuration();
				// Once the fade has ended progress is clamped to 1, so the current alpha equals
				// its end value.
				progress = Math.min(1.0f, progress);
			}

			float currentAlpha = from + progress * (to - from);

			if (currentAlpha != alpha * maxAlpha) {
				// The new fade starts from the interpolated alpha, so interrupting a fade does not
				// make the view jump.
				v.clearAnimation();

				animation = new FadeAnimation(currentAlpha, alpha * maxAlpha);
				animation.setFillEnabled(true);
				animation.setFillBefore(true);
				animation.setFillAfter(true);
				// The duration scales with the alpha still to travel, up to 500 ms for a full
				// fade. Example: going from 0.3 to 1 with maxAlpha = 1 takes 350 ms.
				animation.setDuration(Math.round(Math.min(
						Math.abs(alpha - (currentAlpha / maxAlpha)), 1) * 500));
				if (vid == 30 && alpha * maxAlpha <= 0) {
					animation
							.setAnimationListener(new ViewHideAnimationListener(
									this, v));
				}
				v.startAnimation(animation);
			}
		}
	}

	/**
	 * One static rect reused by every down event.
	 */
	private static Rect hitRect = new Rect();
	private float mouseDownX, mouseDownY;
	/**
	 * Set by a full-version click and cleared by the next run(); while set, a down event cannot
	 * start a drag.
	 */
	private boolean planchetteLocked = false;
	private Submenu submenu = Submenu.MAIN;

	/**
	 * Intents to this package that carry a market id in their data are replaced by the app's
	 * launch intent for that id, or by a market web page. Intents aimed anywhere else, including
	 * implicit ones and the share chooser, have their request code forced to -1 unless it is 9001
	 * or 9002, so Android returns no result for them.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		String referenced = ViewUtils.getMarketId(intent
				.getData());

		if (component != null
				&& component.getPackageName().equals(getPackageName())) {
			if (ReaderActivityTransparent.class.getName().equals(
					component.getClassName())) {
				Log.d(TAG, "readeractivity start");
			} else if (referenced != null) {
				intent = ((Application) getApplicationContext())
						.getLaunchIntent(referenced);
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://market.android.com/details?id="
									+ referenced));
				}
			}
		} else if (requestCode != 9001 && requestCode != 9002) {
			requestCode = -1;
		}

		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opening a submenu parks the planchette on its hot point and ends any drag. Highscores and
	 * options open their own activities, and more while disabled shows the about page.
	 */
	private void openSubmenu(Submenu submenu) {
		this.submenu = submenu;
		this.mouseOffsetX = submenu.hotX;
		this.mouseOffsetY = submenu.hotY;
		this.dragging = false;

		if (submenu == Submenu.HIGHSCORES) {
			startActivity(new Intent(this, HighscoreListActivity.class));
		} else if (submenu == Submenu.OPTIONS) {
			startActivity(new Intent(this, OptionsActivity.class));
		} else if (submenu == Submenu.MORE && !moreEnabled) {
			onClick(views.get(R.id.main_more_menu_about));
		}

		run();
	}

	private boolean moreEnabled = true;

	/**
	 * Back from a submenu returns to MAIN. On MAIN a quit dialog is built once and reused; any
	 * exception, such as a missing font asset, is swallowed, and then the activity neither shows
	 * the dialog nor finishes.
	 */
	@Override
	public void finish() {
		if (submenu != Submenu.MAIN) {
			openSubmenu(Submenu.MAIN);
		} else {
			try {
				if (exitDialog == null) {
					Typeface tf = Typeface.createFromAsset(getAssets(),
							"main.ttf");
					// Margins and padding below are given in dp and converted to pixels with this
					// density.
					float density = getResources().getDisplayMetrics().density;
					exitDialog = new QuitDialog(this);
					exitDialog.confirmCallback = new MainActivityMenuCallback(this);
					exitDialog.contentLayout
							.setBackgroundResource(R.drawable.box);

					TextView title = exitDialog.titleView;
					title.setTypeface(tf);
					title.setShadowLayer(0, 0, 0, 0);
					title.setTextColor(getResources().getColor(R.color.red));
					((LinearLayout.LayoutParams) title.getLayoutParams()).leftMargin = (int) (10 * density);
					((LinearLayout.LayoutParams) title.getLayoutParams()).rightMargin = (int) (10 * density);
					title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);

					TextView message = exitDialog.messageView;
					message.setTypeface(tf);
					message.setShadowLayer(0, 0, 0, 0);
					message.setTextColor(getResources().getColor(R.color.red));
					((LinearLayout.LayoutParams) message.getLayoutParams()).leftMargin = (int) (15 * density);
					((LinearLayout.LayoutParams) message.getLayoutParams()).rightMargin = (int) (15 * density);

					exitDialog.yesButton.setTextColor(getResources().getColor(
							R.color.red));
					exitDialog.yesButton.setTypeface(tf);
					exitDialog.yesButton.setShadowLayer(0, 0, 0, 0);
					((LinearLayout.LayoutParams) exitDialog.yesButton
							.getLayoutParams()).leftMargin = (int) (20 * density);

					exitDialog.noButton.setTextColor(getResources().getColor(
							R.color.red));
					exitDialog.noButton.setTypeface(tf);
					exitDialog.noButton.setShadowLayer(0, 0, 0, 0);
					exitDialog.noButton.setPadding((int) (10 * density), 0,
							(int) (10 * density), 0);
					((LinearLayout.LayoutParams) exitDialog.noButton
							.getLayoutParams()).rightMargin = (int) (20 * density);
				}

				exitDialog.show();
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_button_share:
			share(this, getString(
					R.string.Im_having_fun_playing_3D_Mahjong_Mountain,
					((Application) getApplicationContext()).getAppLabel(true)));
			break;

		case R.id.main_button_help:
		// The main help button and the options help item open the same manual.
		case R.id.main_options_menu_help: {
			Intent intent = new Intent(this, ReaderFragment.class);
			intent.putExtra(
					"com.ixredex.game.mahjong.intent.extra.text",
					R.layout.reader_manual);
			startActivity(intent);
			break;
		}

		case R.id.main_button_start:
			openSubmenu(Submenu.START);
			break;

		case R.id.main_button_highscores:
			openSubmenu(Submenu.HIGHSCORES);
			break;

		case R.id.main_button_options:
		// The settings item reopens OPTIONS, which starts OptionsActivity again.
		case R.id.main_options_menu_settings:
			openSubmenu(Submenu.OPTIONS);
			break;

		case R.id.main_button_more:
			openSubmenu(Submenu.MORE);
			break;

		case R.id.main_more_menu_premium_features:
			startActivity(new Intent(this, ShopActivity.class));
			break;

		case R.id.main_more_menu_about: {
			Intent intent = new Intent(this, ReaderFragment.class);
			intent.putExtra(
					"com.ixredex.game.mahjong.intent.extra.text",
					R.layout.reader_about);
			startActivity(intent);
			break;
		}

		case R.id.main_more_menu_moregames: {
			startActivity(com.ixredex.app.Application
					.createViewIntent(BuildFlags.amazonStore.booleanValue()
							? "amzn://apps/android?s=examplestudio&showAll=1"
							: "market://search?q=pub:examplestudio apps"));
			break;
		}

		case R.id.main_button_fullversion:
		case R.id.main_more_menu_fullversion:
			// Locks the planchette so a touch cannot start a drag behind the transparent reader
			// before the next run().
			planchetteLocked = true;
			Intent intent = new Intent(this, ReaderActivityTransparent.class);
			intent.putExtra(
					"com.ixredex.game.mahjong.intent.extra.text",
					R.layout.reader_prospect);
			startActivity(intent);
			break;

		case R.id.main_start_menu_campaign:
			// Each new flow is handed the previous current game as an argument.
			currentGame = new GameFlow(this, 0, currentGame);
			currentGame.start();
			break;

		case R.id.main_start_menu_single:
			currentGame = new GameFlow(this, 1, currentGame);
			currentGame.start();
			break;
			
		case R.id.main_start_menu_resume:
			if (currentGame != null) {
				// Does nothing when no game exists; the button itself is only clickable when
				// resume is allowed in run().
				currentGame.advanceStep();
			}
			break;
		}
	}

	private static final String TAG = MainActivity.class.getSimpleName();
	private QuitDialog exitDialog;

	public static void share(BaseActivity activity, String message) {
		shareWithIcon(activity, message, R.drawable.icon_promo);
	}

	/**
	 * The icon is written as a PNG into the external cache and attached to one ACTION_SEND intent
	 * per activity that handles plain text, each bound to its package. The first intent becomes
	 * the chooser's main target and the rest become initial intents. When no activity resolves,
	 * nothing happens.
	 */
	public static void shareWithIcon(BaseActivity activity, String message,
			int iconResourceId) {
		ActivityHolder activityHolder = new ActivityHolder(activity);
		// Null while external storage is unavailable: the icon then fails to be written.
		File externalCacheDir = activity.getExternalCacheDir();
		String appLabel = ((Application) activity.getApplicationContext())
				.getAppLabel(true);

		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ResolveInfo> resInfo = activityHolder.activity
				.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					activityHolder.activity.getResources(),
					iconResourceId);
			// The file name is the app label, so every share overwrites the same file.
			File out = new File(externalCacheDir, appLabel + ".png");
			try {

				FileOutputStream outStream = new FileOutputStream(out);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			for (ResolveInfo resolveInfo : resInfo) {
				String packageName = resolveInfo.activityInfo.packageName;
				Intent targetedShareIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				// A few known packages get their own extras: one receives only the link as text,
				// and another is sent with type image/png.
				if (packageName.toString().equals("com.facebook.katana")) {
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							appLabel);
					targetedShareIntent.putExtra(
							Intent.EXTRA_TEXT,
							"https://share.example/mahjong");
				} else if (packageName.toString().equals(
						"com.google.android.apps.plus")) {
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							appLabel);
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message
							+ "\n" + "https://share.example/mahjong");
				} else if (packageName.toString().equals("com.android.mms")) {
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							appLabel);
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message
							+ "\n" + "https://share.example/mahjong");
				} else if (packageName.toString().equals("com.twitter.android")) {
					targetedShareIntent.setType("image/png");
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							appLabel);
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message
							+ "\n" + "https://share.example/mahjong");
				} else {
					targetedShareIntent.setType("text/plain");
					targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
							appLabel);
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message
							+ "\n" + "https://share.example/mahjong");
				}
				// Every intent carries the image stream, including those typed text/plain.
				targetedShareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(out));

				// Intents for these three packages are built but left out of the chooser.
				if (!packageName.toString().equals("xcxin.filexpert")
						&& !packageName.toString().equals("com.sina.weibo")
						&& !packageName.toString().equals("com.sina.news")) {
					targetedShareIntent.setPackage(packageName);
					targetedShareIntents.add(targetedShareIntent);
				}
			}
			// If the exclusions leave the list empty, remove(0) throws and the catch shows the
			// error dialog.
			try {
				Intent shareIntent = Intent.createChooser(
						targetedShareIntents.remove(0),
						activityHolder.activity.getString(
								R.string.lib_share));

				shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents
								.toArray(new Parcelable[] {}));
				// The chooser intent has no component, so the startActivityForResult override
				// turns this request code into -1.
				activityHolder.activity.startActivityForResult(
						shareIntent, 1);
			} catch (Exception ex) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						activityHolder.activity);
				builder.setMessage(R.string.lib_something_went_wrong_while_trying_to_share);
				builder.setPositiveButton(android.R.string.ok,
						new DismissClickListener(activityHolder));
				builder.show();
			}
		}
	}

	/**
	 * savedGame is a backup of an interrupted game; onActivityResult falls back to it when
	 * stepping back past the first step.
	 */
	private GameFlow currentGame = null;
	private GameFlow savedGame = null;

	/**
	 * Three slots, refilled by initCampaigns on every onCreate.
	 */
	public static LevelLayout[] campaigns = new LevelLayout[3];

	private void initCampaigns() {
		LevelLayoutBuilder campaign1 = new LevelLayoutBuilder(12, 12);
		campaign1.dataName = "campaign_1.json";
		campaign1.unlocked = true;
		campaign1.mapImageId = R.drawable.map;
		campaign1.finishImageId = R.drawable.finish_0;
		campaign1.introTextId = R.string.PreludeText;
		campaign1.epilogueTextId = R.string.epilogScreenText;
		campaign1.choices = new int[] { R.string.AdvanceText1,
				R.string.AdvanceText2, R.string.AdvanceText3,
				R.string.AdvanceText4 };
		campaigns[0] = campaign1.build();

		// Levels 1 to 11 map to the string resource named after them, for example NC1Level3Won for
		// level 3; getIdentifier yields 0 for a missing name. Level 12 uses the epilogue text
		// instead.
		HashMap<Integer, Integer> overrides = new HashMap<Integer, Integer>();
		for (int level = 1; level <= 11; level++) {
			overrides.put(
					level,
					getResources().getIdentifier(
							"NC1Level" + level + "Won",
							"string", getPackageName()));
		}
		LevelLayoutBuilder campaign2 = new LevelLayoutBuilder(9, 12);
		campaign2.dataName = "campaign_2.json";
		campaign2.unlocked = false;
		campaign2.mapImageId = R.drawable.map_1_vinson;
		campaign2.finishImageId = R.drawable.finish_1;
		campaign2.introTextId = R.string.NC1Intro;
		campaign2.epilogueTextId = R.string.NC1Level12Won;
		campaign2.overrides = overrides;
		campaigns[1] = campaign2.build();

		overrides = new HashMap<Integer, Integer>();
		for (int level = 1; level <= 11; level++) {
			overrides.put(level, getResources().getIdentifier(
					"NC2Level" + level + "Won", "string",
					getPackageName()));
		}
		LevelLayoutBuilder campaign3 = new LevelLayoutBuilder(10, 12);
		campaign3.dataName = "campaign_3.json";
		campaign3.unlocked = false;
		campaign3.mapImageId = R.drawable.map_2_elbrus;
		campaign3.finishImageId = R.drawable.finish_2;
		campaign3.introTextId = R.string.NC2Intro;
		campaign3.epilogueTextId = R.string.NC2Level12Won;
		campaign3.overrides = overrides;
		campaigns[2] = campaign3.build();
	}

	/**
	 * This returns the first campaign with the given pack id, or null. It requires
	 * initCampaigns() to have filled all three slots.
	 */
	public static LevelLayout findCampaign(int pack) {
		for (LevelLayout layout : campaigns) {
			if (layout.packId == pack) {
				return layout;
			}
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request codes up to 9 reach a running game; codes rewritten to -1 never
		// return a result.
		if (requestCode <= 9 && currentGame != null) {
			currentGame.setResult(data);

			switch (resultCode) {
			// Once the game has a valid frozen state after advancing, the backup is no longer
			// needed.
			case RESULT_OK:
				currentGame.next();
				if (currentGame.isFrozenStateValid()) {
					savedGame = null;
				}
				break;

			case RESULT_CANCELED:
				// A cancel with a valid frozen state keeps this game as the backup; otherwise the
				// flow steps back, and stepping before the first step (currentStep < 0) restores
				// the backup, which may be null.
				if (currentGame.isFrozenStateValid()) {
					savedGame = currentGame;
				} else {
					currentGame.previous();
					if (currentGame.currentStep < 0) {
						currentGame = savedGame;
					}
				}
				break;
			}
		}
	}

	/**
	 * Converts dp to rounded pixels, for example 43dp at density 2 becomes 86.
	 */
	private int toPixels(float dp) {
		return Math.round(dp
				* getResources().getDisplayMetrics().density);
	}

	/**
	 * These static accessors give helper classes access to the activity's private state.
	 */
	public static Rect getBounds(MainActivity activity) {
		return activity.bounds;
	}

	public static int getInset(MainActivity activity, float dp) {
		return activity.toPixels(dp);
	}

	public static Map<Integer, View> getViews(MainActivity activity) {
		return activity.views;
	}

	public static View getLayout(MainActivity activity) {
		return activity.root;
	}

	/** Whether the screen is a tablet's; MapActivity shows its title only then. */
	public static boolean getLayout(android.content.Context context) {
		return isTablet(context);
	}

	public static Submenu getSubmenu(MainActivity activity) {
		return activity.submenu;
	}

	/**
	 * Goes through openSubmenu, so it also starts the submenu's activity and lays the menu out
	 * again.
	 */
	public static void setSubmenu(MainActivity activity, Submenu submenu) {
		activity.openSubmenu(submenu);
	}

	public static boolean isMoreEnabled(MainActivity activity) {
		return activity.moreEnabled;
	}

	/** Really finishes the menu; its own finish() would ask again. */
	public static void finishFrom(MainActivity activity) {
		activity.finishMenu();
	}

	/**
	 * Calls the base finish() directly, skipping this class's finish(), which would show the quit
	 * dialog again.
	 */
	private void finishMenu() {
		super.finish();
	}

	/** A game has ended: the interstitial is shown on the next resume. */
	void onGameFinished() {
		updateShowAdFlag();
	}

	/**
	 * hotX and hotY are pixel hot points written by run(). As enum fields they are shared by all
	 * instances in the process and are not part of the enum's serialized form.
	 */
	public enum Submenu {
		MAIN, START, HIGHSCORES, OPTIONS, MORE;

		int hotX, hotY;
	}
}
