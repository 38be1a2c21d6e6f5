package unnamed;

import android.util.Log;

import com.ixredex.game.mahjong.Application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The level packs, read from the asset catalogue.json on a thread of its own. The packs are
 * filled while holding the list's lock; afterwards the poster of the screen in front, if any, is
 * told. The campaign packs (12, 9, 10) are read too, but only getPack finds them.
 */
public final class PackCatalog implements Runnable {
  private static final String TAG = PackCatalog.class.getSimpleName();

  public final List<LevelPack> packs = new ArrayList<>();
  /** SKUs of the packs read that the store has not been told of yet. */
  public final Collection<String> pending = new ConcurrentLinkedQueue<>();
  public UiPoster uiPoster;

  private final List<LevelPack> campaigns = new ArrayList<>();
  /**
   * Started by the constructor, so reading begins at once; getPack joins this thread before it
   * searches.
   */
  private final Thread loader = new Thread(this, TAG);

  public PackCatalog() {
    loader.start();
  }

  @Override
  public final void run() {
    String text = ImageLoader.loadText(Application.getContext(), "catalogue.json");

    // The whole parse holds the list's lock, so other code that locks packs never sees it half
    // filled.
    synchronized (packs) {
      try {
        JSONObject json = new JSONObject(text);
        JSONArray array = json.getJSONArray("packs");
        for (int i = 0; i < array.length(); i++) {
          LevelPack pack = new LevelPack(array.getJSONObject(i));
          packs.add(pack);
          if (pack.purchaseItem != null) {
            // Only packs with a store item are queued; the concurrent queue lets another thread
            // drain it while this one adds.
            pending.add(pack.purchaseItem);
          }
        }
        array = json.getJSONArray("campaigns");
        for (int i = 0; i < array.length(); i++) {
          campaigns.add(new LevelPack(array.getJSONObject(i)));
        }
      } catch (JSONException ex) {
        Log.e(TAG, "bad catalogue", ex);
      }
    }

    // Read once into a local, so the field can not turn null between the check and the call.
    UiPoster poster = uiPoster;
    if (poster != null) {
      poster.post();
    }
  }

  /** The pack with this id, or null. Waits until the catalogue has been read. */
  public final LevelPack getPack(int id) {
    try {
      // Joining a finished thread returns at once, so only calls made during the read wait.
      loader.join();
    } catch (InterruptedException ex) {
      // The interrupt flag is kept and the search goes on over what has been read.
      Thread.currentThread().interrupt();
    }
    synchronized (packs) {
      for (LevelPack pack : packs) {
        if (pack.id == id) {
          return pack;
        }
      }
      // Packs are searched first, so an id in both lists finds the regular pack.
      for (LevelPack pack : campaigns) {
        if (pack.id == id) {
          return pack;
        }
      }
    }
    return null;
  }
}
