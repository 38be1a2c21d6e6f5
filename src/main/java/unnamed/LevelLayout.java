/*
 * Describes one level: its images, texts, pack, and unlock and completion flags. It also holds a
 * path of points and a map size, read from a JSON text asset on first access. pickValue returns
 * the override for a key if one exists; otherwise it picks at random from the choices and avoids
 * repeating the previous pick.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LevelLayout {
  private List<Point> points;
  public int packId;
  public int introTextId;
  public int epilogueTextId;
  private Map<Integer, Integer> overrides;
  private int[] choices;
  public boolean unlocked;
  public boolean completed;
  private boolean loaded;
  private int mapWidth;
  private int mapHeight;
  public int mapImageId;
  public int finishImageId;
  public int size;
  private String dataName;
  private Random random = new Random();
  /**
   * Index of the previous random pick; -1 leaves the first pick unrestricted.
   */
  private int lastIndex = -1;

  private LevelLayout() {
  }

  LevelLayout(LevelLayoutBuilder builder) {
    unlocked = builder.unlocked;
    mapImageId = builder.mapImageId;
    finishImageId = builder.finishImageId;
    dataName = builder.dataName;
    packId = builder.packId;
    introTextId = builder.introTextId;
    epilogueTextId = builder.epilogueTextId;
    overrides = builder.overrides;
    choices = builder.choices;
    size = builder.size;
  }

   public final List<Point> getPoints(Context context) {
    loadPoints(context);
    return this.points;
  }

  public final int getMapWidth(Context context) {
    loadPoints(context);
    return this.mapWidth;
  }

  public final int getMapHeight(Context context) {
    loadPoints(context);
    return this.mapHeight;
  }

  private void loadPoints(Context context) {
    // loaded is set even when reading fails, so the file is read at most once; a bad file keeps
    // the points parsed before the error, and the map size stays 0 unless it was read.
    if (!this.loaded) {
      this.points = new ArrayList<>();

      try {
        String contents = ImageLoader.loadText(context, this.dataName);
        if (contents != null) {
          JSONObject jsonObject = new JSONObject(contents);
          this.mapWidth = jsonObject.getInt("map_width");
          this.mapHeight = jsonObject.getInt("map_height");
          JSONArray pointsArray = jsonObject.getJSONArray("points");

          for (int i = 0; i < pointsArray.length(); ++i) {
            JSONObject point = pointsArray.getJSONObject(i);
            this.points.add(new Point(point.getInt("x"), point.getInt("y")));
          }
        }
      } catch (JSONException ignore) {
      }
      this.loaded = true;
    }
  }

  public final int pickValue(int key) {
    if (this.overrides != null && this.overrides.get(key) != null) {
      return this.overrides.get(key);
    } else if (this.choices != null && this.choices.length > 0) {
      int index;
      // Draws again while the index equals the previous one, unless there is only one choice; for
      // example, with choices {3,5} and last index 0, the result is always 5.
      do {
        index = this.random.nextInt(this.choices.length);
      } while (this.lastIndex == index && this.choices.length > 1);

      this.lastIndex = index;
      return this.choices[index];
    } else {
      // Neither an override for the key nor any choices: 0.
      return 0;
    }
  }
}
