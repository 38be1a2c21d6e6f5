/*
 * Parcelable creator that rebuilds a GameFlow from a Parcel through its constructor, passing a
 * zero byte, and allocates GameFlow arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixredex.game.mahjong.GameFlow;

public final class GameFlowCreator implements Parcelable.Creator {

  @Override
  public final Object createFromParcel( Parcel in ) {
    return new GameFlow( in, (byte) 0 );
  }

  @Override
  public final Object[] newArray( int size ) {
    return new GameFlow[size];
  }

}
