// Stand-in for Crashlytics' report headers: what an empty (invalid) report file is sent with.
package unnamed;

import java.util.Collections;
import java.util.Map;

final class DefaultReportData {
    static final Map<String, String> DEFAULTS = Collections.singletonMap("X-CRASHLYTICS-INVALID-SESSION", "1");

    private DefaultReportData() {
    }
}
