// Stand-in for Fabric's logger (Fabric.getLogger()): hands on to android.util.Log.
package unnamed;

import android.util.Log;

final class FabricLogs {
    private static final Logger LOGGER = new Logger();

    private FabricLogs() {
    }

    static Logger getLogger() {
        return LOGGER;
    }

    static final class Logger {
        void debug(String tag, String message) {
            Log.d(tag, message);
        }

        void error(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }
    }
}
