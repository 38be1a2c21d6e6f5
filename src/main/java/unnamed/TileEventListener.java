package unnamed;

/**
 * Callbacks for tile selection, the first drawn frame, and round start and end.
 */
public interface TileEventListener {

  void onTileChosen( Tile tile );

  void onRoundStart();

  void onRoundEnd();

  void onViewReady();

}
