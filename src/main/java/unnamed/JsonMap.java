/*
 * Serializes a string-keyed value map as JSON text through org.json's JSONObject.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

final class JsonMap {

  private Map<String, Object> values;

  @Override
  public final String toString() {
    return new JSONObject( this.values ).toString();
  }

}
