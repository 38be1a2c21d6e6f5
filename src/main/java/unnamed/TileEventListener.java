package unnamed;

/**
 * Callbacks for tile selection and for round start, end and reset.
 */
public interface TileEventListener {

  void onTileChosen( Tile2 tile );

  void onRoundStart();

  void onRoundEnd();

  void onRoundReset();

}
