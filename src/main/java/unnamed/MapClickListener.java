package unnamed;

import com.ixredex.game.mahjong.map.MapView;

/**
 * Told which level point of a campaign map was tapped (level 1-based).
 */
public interface MapClickListener {
  /**
   * Called for the tapped point; level counts from 1, as in LevelPack.getLevel.
   */
  void onMapPointClicked(MapView view, int pack, int level);
}
