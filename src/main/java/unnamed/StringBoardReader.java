/*
 * Serves layout symbols straight from a string, so an index past its end throws from
 * String.charAt; the board argument is unused.
 */
package unnamed;

final class StringBoardReader implements BoardDataReader {
  private String data;

  StringBoardReader(TileBoard ignore, String data) {
    this.data = data;
  }

  @Override public final int charAt(int index) {
    return data.charAt(index);
  }

  @Override public final String toString() {
    //noinspection StringBufferReplaceableByString
    StringBuilder sb = new StringBuilder("BoardDataReader: ");
    sb.append("Read data from string.");
    return sb.toString();
  }
}
