// Stand-in for the crash-reporting service's logException: the caught exception is written as a non-fatal report by the started kit; nothing is uploaded.
package unnamed;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable throwable) {
        CrashReportingKit kit = CrashReporting.current;
        if (kit == null) {
            FabricLogs.getLogger().debug("CrashlyticsCore", "Crash reporting is not started; exception not logged.");
            return;
        }
        try {
            kit.write(Thread.currentThread(), throwable, false);
        } catch (Exception e) {
            FabricLogs.getLogger().error("CrashlyticsCore", "Could not write the report", e);
        }
    }
}
