// Stand-in for Crashlytics' log file manager: the log kept for the next report; the app logs nothing into it, so it holds no bytes.
package unnamed;

import com.google.protobuf.ByteString;

final class LogBuffer {
    final Store store = new Store();

    void clearLog() {
    }

    static final class Store {
        ByteString getLogBytes() {
            return null;
        }
    }
}
