// Stand-in for the crash-reporting kit (Crashlytics): writes each crash through the tree's EventProtoWriter into a file under the app's files dir and keeps it as a JavaCrashReport; nothing is uploaded.
package unnamed;

import android.content.Context;

import com.google.protobuf.CodedOutputStream;
import com.crashlytics.android.core.Report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class CrashReportingKit implements Thread.UncaughtExceptionHandler {
    Context context;
    Thread.UncaughtExceptionHandler previous;
    final List<Report> reports = new ArrayList<Report>();

    public CrashReportingKit() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            write(thread, throwable, true);
        } catch (Exception e) {
            FabricLogs.getLogger().error("CrashlyticsCore", "Could not write the crash report", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * Writes one event, "crash" for an uncaught exception or "error" for a caught one, as a
     * session file named like the service's own ones.
     */
    synchronized JavaCrashReport write(Thread thread, Throwable throwable, boolean fatal) throws Exception {
        File file = new File(context.getFilesDir(), UUID.randomUUID().toString().replace("-", "")
                + (fatal ? "SessionCrash.cls" : "SessionEvent.cls"));
        OutputStream out = new FileOutputStream(file);
        try {
            CodedOutputStream cos = CodedOutputStream.newInstance(out);
            EventProtoWriter.writeEvent(cos, System.currentTimeMillis() / 1000, fatal ? "crash" : "error",
                    new ThrowableSnapshot(throwable, stack -> stack), thread, throwable.getStackTrace(),
                    new Thread[0], Collections.<StackTraceElement[]>emptyList(), Collections.<String, String>emptyMap(),
                    new LogBuffer(), null, 0, context.getPackageName(), null, null, 0, false, 0L, 0L);
            cos.flush();
        } finally {
            out.close();
        }
        JavaCrashReport report = new JavaCrashReport(file);
        reports.add(report);
        return report;
    }
}
