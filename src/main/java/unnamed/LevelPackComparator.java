/*
 * Orders LevelPack objects ascending by their order field. The activity passed to the constructor
 * is not kept.
 */
package unnamed;

import com.ixredex.game.mahjong.LevelPackSelectionActivity;

import java.util.Comparator;

public final class LevelPackComparator implements Comparator {

  public LevelPackComparator( LevelPackSelectionActivity activity ) {
  }

  @Override
  public final int compare( Object first, Object second )
  {
    LevelPack lhs = (LevelPack) first;
    LevelPack rhs = (LevelPack) second;

    return lhs.order - rhs.order;
  }

}
