package unnamed;

public class ActivationConfig {

    @Override
    public String toString() {
        return "CBConfig{active=" + false + ", description='" + (String) null + '\'' + ", shopIds=" + (Object) null + ", appIdentifier='" + (String) null + '\'' + ", name='" + (String) null + '\'' + '}';
    }
}
