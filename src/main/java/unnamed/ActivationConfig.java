/*
 * Has no fields; toString always returns one fixed string with active false and every other entry
 * null.
 */
package unnamed;

public class ActivationConfig {

    @Override
    public String toString() {
        return "CBConfig{active=" + false + ", description='" + null + '\'' + ", shopIds=" + null + ", appIdentifier='" + null + '\'' + ", name='" + null + '\'' + '}';
    }
}
