/*
 * Supplies board layout symbols by index as character codes.
 */
package unnamed;

interface BoardDataReader {
  int charAt(int index);
}
