// Stand-in for the crash-reporting service's start call (Fabric.with(context, new Crashlytics())): the crash handler is installed, nothing is uploaded.
package unnamed;

import android.content.Context;

public final class CrashReporting {
    static CrashReportingKit current;

    private CrashReporting() {
    }

    /**
     * Installs the kit as the default uncaught-exception handler; the handler found there is kept
     * and called after the report is written. A later start in the same process (a new
     * Application, as under a test host) replaces the earlier kit instead of stacking on it.
     */
    public static void start(Context context, CrashReportingKit kit) {
        kit.context = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        kit.previous = previous instanceof CrashReportingKit ? ((CrashReportingKit) previous).previous : previous;
        current = kit;
        Thread.setDefaultUncaughtExceptionHandler(kit);
    }
}
