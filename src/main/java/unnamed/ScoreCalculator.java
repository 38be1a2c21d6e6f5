package unnamed;

import android.util.Log;

/**
 * Score calculator
 *
 * This class is used to recalculate points that player has gained
 *
 */
public class ScoreCalculator {

  // attributes
  public static final String TAG = ScoreCalculator.class.getSimpleName();

  public int basePoints;
  public int hintCount;
  public int undoCount;
  public int skipCount;
  public int score;
  public long lastActionTime;
  public long currentTime;
  public float levelMultiplier;
  public float difficultyMultiplier;
  public float remainingPoints;
  public float pendingDeduction;

  /**
   * Perform arithmetic action to calculate player points
   */
  public final void onAction( int action ) {

    // Action 0 is a hint, 1 an undo and 2 a skip. Other values are ignored.
    switch ( action ) {
    case 0:
      this.hintCount += 1;
      recalculateScore();
      break;
    case 1:
      this.undoCount += 1;
      // An undo takes back the pending deduction and resets the action timer.
      this.basePoints = (int)(this.basePoints - this.pendingDeduction);
      this.pendingDeduction = 0.0F;
      this.lastActionTime = this.currentTime;
      recalculateScore();
      break;
    case 2:
      this.skipCount += 1;
      recalculateScore();
      break;
    }

  }

  /**
   * Recalculate the score from the points and the penalties
   */
  public void recalculateScore() {

    float points = 0.0F;

    // calculate score from basepoints, fixed penalty per usage
    float total = this.basePoints + this.remainingPoints -
      50.0F * this.hintCount - 500.0F * this.undoCount - 1000.0F * this.skipCount;

    Log.d( TAG, total + ", " + this.remainingPoints );

    // check for negative score, compensate using remaining points
    if ( total < 0.0F )
      this.remainingPoints -= total;
    else
      points = total;

    // multiply by flat multipliers
    this.score = (int)(points * this.difficultyMultiplier * this.levelMultiplier);

  }

  /**
   * Multiplier value of particular difficulty
   */
  public static float difficultyMultiplierOf( String difficulty ) {

    // Unknown or null difficulties count as easy, with a multiplier of 1.
    if ( "hard".equals( difficulty ) )
      return 4.0F;
    else if ( "medium".equals( difficulty ) )
      return 2.0F;
    else
      return 1.0F;

  }

  /**
   * Multiplier value of particular level
   */
  public static float levelMultiplierOf( int level ) {

    // Levels 0 to 2 earn a bonus; every other level uses 1.0.
    return level == 0 ? 1.7F : level == 1 ? 1.5F : level == 2 ? 1.2F : 1.0F;

  }

}
