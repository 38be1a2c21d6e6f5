/*
 * Shared base for the game's activities. It applies a cached main typeface to text views, keeps
 * one static interstitial ad that is loaded while the application reports itself locked, and fades
 * music out before the sound manager is released. updateShowAdFlag arms the ad, and the next
 * onResume shows it or calls onAdClosed directly, so paused sounds resume either way. Transitions
 * differ for overlay screens, and each one records its length in transitionDuration.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.ixredex.app.Advertisement;
import com.ixredex.app.Advertisement.AdSize;
import com.ixredex.game.mahjong.Application;
import com.ixredex.game.mahjong.ReaderActivity;
import com.ixredex.game.mahjong.ReaderActivityTransparent;
import com.ixredex.game.mahjong.free.R;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends SoundActivity implements AdEventListener {
  /**
   * Combined length of the enter and exit animations from the latest overridePendingTransition
   * call.
   */
  protected static long transitionDuration;
  /**
   * Shared by all activities and consumed by the first onResume that sees it set.
   */
  private static boolean showAdOnResume;
  /**
   * One ad per process, kept across screens; dropped on pause once the app is no longer locked.
   */
  private static Advertisement interstitialAd;

  protected BaseActivity() {
  }

  /**
   * Both overrides delegate to the Application, so every activity uses the same cache directory
   * and preference files.
   */
  @Override public File getExternalCacheDir() {
    return ((Application) getApplicationContext()).getExternalCacheDir();
  }

  @Override public SharedPreferences getSharedPreferences(String name, int mode) {
    return ((Application) getApplicationContext()).getSharedPreferences(name, mode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FontInflaterFactory fontFactory = new FontInflaterFactory(this);
    // Typefaces are cached statically by asset name, so the font asset is decoded only until one
    // load succeeds.
    fontFactory.defaultTypeface = FontInflaterFactory.fontCache.get("main.ttf");
    if (fontFactory.defaultTypeface == null) {
      try {
        fontFactory.defaultTypeface = Typeface.createFromAsset(fontFactory.assets, "main.ttf");
        FontInflaterFactory.fontCache.put("main.ttf", fontFactory.defaultTypeface);
      } catch (Exception e) {
        // the views keep their own typefaces
      }
    }
    // A loaded main typeface is applied to every recorded view; otherwise each view gets its own
    // recorded fallback, and views with neither keep their typeface.
    for (Map.Entry<TextView, Typeface> entry : fontFactory.viewTypefaces.entrySet()) {
      TextView textView = entry.getKey();
      Typeface fallback = entry.getValue();
      if (fontFactory.defaultTypeface != null) {
        ViewUtils.setTypefacePreservingStyle(textView, fontFactory.defaultTypeface);
        continue;
      }
      if (fallback != null) {
        ViewUtils.setTypefacePreservingStyle(textView, fallback);
      }
    }
    // The ad is created once while locked and then reused by later activities.
    if (interstitialAd == null && ((Application) getApplicationContext()).isLocked()) {
      try {
        interstitialAd = new Advertisement(this);
        final String adUnitId =
            "ca-app-pub-XXXXXXXXXXXXXXXX/" + (isTablet(this) ? "TABLET_AD_UNIT_ID" : "PHONE_AD_UNIT_ID");
        interstitialAd.loadAd(adUnitId, AdSize.INTERSTITIAL);
        Advertisement ad = interstitialAd;
        // Binds the ad to this activity and routes its close event to this activity's onAdClosed.
        ad.controller.activity = this;
        ad.listenerHolder.listener = this;
      } catch (RuntimeException e) {
        // A failed setup leaves the field null, so a later onCreate tries again.
        interstitialAd = null;
        ErrorReporter.report(e);
      }
    }
  }

  @SuppressWarnings("ConstantConditions") @Override protected final void createSoundManager() {
    if (soundManager != null) {
      soundManager.release();
    }
    // Any earlier manager is released before the replacement starts the menu music.
    soundManager = new SoundManager(this, R.raw.class, 1);
    soundManager.playMusic(R.raw.song_menu, 0);
  }

  @SuppressWarnings("ConstantConditions") @Override protected final void releaseSoundManager() {
    SoundManager manager = soundManager;
    // Release is deferred: the music fades to silence over the fade_out animation length, and
    // TransitionCallback performs the inherited release when the paused state changes.
    long delay = ViewUtils.totalAnimationDuration(this, R.anim.fade_out);
    manager.pauseCallback = new TransitionCallback(this);
    manager.fadeMusic(0.0F, delay);
  }

  /**
   * Gives TransitionCallback access to the superclass release, which the final override hides.
   */
  void superReleaseSoundManager() {
    super.releaseSoundManager();
  }

  @Override protected void onResume() {
    super.onResume();
    if (showAdOnResume) {
      showAdOnResume = false;
      Advertisement interstitial = interstitialAd;
      if (interstitial != null && ((Application) getApplicationContext()).isLocked()) {
        soundManager.setPaused(false);
        AdFrameLayout controller = interstitial.controller;
        boolean shown;
        // Only a loaded ad is shown; otherwise the listener's onAdClosed runs at once, following
        // the same path as a real close.
        if (controller.interstitial instanceof InterstitialAd && ((InterstitialAd) controller.interstitial).isLoaded()) {
          ((InterstitialAd) controller.interstitial).show();
          shown = true;
        } else {
          shown = false;
        }
        if (!shown) {
          AdFrameLayout holder = interstitial.listenerHolder;
          if (holder.listener != null) {
            holder.listener.onAdClosed();
          }
        }
      }
    }
  }

  @Override protected void onStart() {
    super.onStart();
    Log.d("Activity", "onStart");
  }

  @Override protected void onStop() {
    super.onStop();
    Log.d("Activity", "onStop");
  }

  @Override protected void onPause() {
    // With the field cleared, onCreate creates no new ad while the app stays unlocked.
    if (!((Application) getApplicationContext()).isLocked()) {
      interstitialAd = null;
    }
    super.onPause();
  }

  @Override public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
    try {
      // The target needs an explicit component whose class can be loaded; any failure falls back
      // to the non-overlay transition.
      final Class<?> cls = Class.forName(intent.getComponent().getClassName());
      applyStartTransition(isOverlayClass(cls));
    } catch (Exception e) {
      applyStartTransition(false);
    }
  }

  @Override public void finish() {
    super.finish();
    // A closing overlay brings the screen beneath in with no animation; other screens fade it in
    // later.
    final boolean overlay = isOverlayClass(this.getClass());
    overridePendingTransition(overlay ? 0 : R.anim.fade_in_later, R.anim.fade_out);
  }

  private void applyStartTransition(boolean toOverlay) {
    overridePendingTransition(toOverlay ? R.anim.fade_in : R.anim.fade_in_later,
        toOverlay ? R.anim.fade_out_later : R.anim.fade_out);
  }

  protected final boolean usesOverlay() {
    return isOverlayClass(this.getClass());
  }

  /**
   * Overlay screens are OverlayActivity subclasses other than the two reader activities.
   */
  private static boolean isOverlayClass(Class<?> cls) {
    return OverlayActivity.class.isAssignableFrom(cls)
        && !ReaderActivity.class.isAssignableFrom(cls)
        && !ReaderActivityTransparent.class.isAssignableFrom(cls);
  }

  @Override public void overridePendingTransition(int enterAnim, int exitAnim) {
    transitionDuration = ViewUtils.totalAnimationDuration(this, enterAnim, exitAnim);
    super.overridePendingTransition(enterAnim, exitAnim);
  }

  /**
   * Releases the drawables of all views before the activity is destroyed.
   */
  @Override protected void onDestroy() {
    View rootView = getWindow().getDecorView();
    List<View> views = ViewUtils.findViews(rootView);
    for (View view : views) {
      view.setBackgroundDrawable(null);
      if (view instanceof ImageView) {
        ((ImageView) view).setImageDrawable(null);
      }
    }
    System.gc();
    super.onDestroy();
  }

  public static boolean isTablet(Context context) {
    // Uses the smallest side in dp, so rotation does not change the result; exactly 600 counts as
    // a phone.
    return context.getResources().getConfiguration().smallestScreenWidthDp > 600;
  }

  public void updateShowAdFlag() {
    // Debug builds never arm the ad.
    showAdOnResume = !DebugFlags.DEBUG;
  }

  @Override public void onAdClosed() {
    soundManager.resumeSounds();
  }
}
