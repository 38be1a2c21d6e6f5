/*
 * Checks the crash reports the app writes to its files directory by reading them back as protobuf
 * without a schema, through UnknownFieldSet and numbered fields. A default uncaught-exception
 * handler is installed before the application starts, so the reporter keeps it as the handler it
 * passes crashes on to. That handler is restored after the class. The tests cover a fatal crash on
 * the main thread, an ad load failure reported as non-fatal, a long cause chain, and device info
 * with missing values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.UnknownFieldSet;
import com.ixredex.game.mahjong.ReaderFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CrashTest {
    /**
     * Exceptions the reporter passed on to the earlier default handler, in arrival order.
     */
    static final List<Throwable> handedOn = new ArrayList<Throwable>();
    static Thread.UncaughtExceptionHandler saved;

    /** Runs before the Application starts crash reporting, so this is the handler it keeps. */
    @BeforeClass
    public static void installPreviousHandler() {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
    }

    @AfterClass
    public static void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    static UnknownFieldSet message(UnknownFieldSet set, int field) throws Exception {
        // Parses the first length-delimited value of a field as a nested message; that first value
        // must exist, or get(0) throws.
        return UnknownFieldSet.parseFrom(set.getField(field).getLengthDelimitedList().get(0));
    }

    static String text(UnknownFieldSet set, int field) {
        return set.getField(field).getLengthDelimitedList().get(0).toStringUtf8();
    }

    /** The one report file with that ending, parsed: its event (10). */
    static UnknownFieldSet event(String ending) throws Exception {
        // The filter matches on the file-name ending, and exactly one file may match, so each test
        // expects a single report of its kind.
        File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles((dir, name) -> name.endsWith(ending));
        assertEquals(1, files.length);
        return message(UnknownFieldSet.parseFrom(Files.readAllBytes(files[0].toPath())), 10);
    }

    /** event 3 (app) > 1 (execution) > 2 (exception) */
    static UnknownFieldSet exception(UnknownFieldSet event) throws Exception {
        return message(message(message(event, 3), 1), 2);
    }

    @Test
    public void uncaughtExceptionOnMainThreadIsWrittenThenHandedOn() throws Exception {
        IllegalStateException crash = new IllegalStateException("boom");
        Thread main = Looper.getMainLooper().getThread();
        // What the runtime does when the main thread dies of it.
        main.getUncaughtExceptionHandler().uncaughtException(main, crash);
        // The same exception object must reach the earlier handler after the report is written.
        assertSame(crash, handedOn.get(handedOn.size() - 1));

        UnknownFieldSet event = event("SessionCrash.cls");
        assertEquals("crash", text(event, 2));
        UnknownFieldSet exception = exception(event);
        assertEquals("java.lang.IllegalStateException", text(exception, 1));
        assertEquals("boom", text(exception, 3));
        // One frame entry is written per stack trace element, each holding "class.method" in its
        // field 2.
        assertEquals(crash.getStackTrace().length, exception.getField(4).getLengthDelimitedList().size());
        StackTraceElement top = crash.getStackTrace()[0];
        assertEquals(top.getClassName() + "." + top.getMethodName(),
                text(UnknownFieldSet.parseFrom(exception.getField(4).getLengthDelimitedList().get(0)), 2));
    }

    @Implements(InterstitialAd.class)
    public static class ShadowFailingAd {
        @Implementation
        public void loadAd(AdRequest request) {
            // Makes every loadAd call fail, so the app's handling of that error can be checked.
            throw new IllegalStateException("no ad");
        }
    }

    /**
     * The shadow replaces InterstitialAd.loadAd, and instrumentedPackages makes the ads package
     * open to shadowing.
     */
    @Test
    @Config(shadows = ShadowFailingAd.class, instrumentedPackages = "com.google.android.gms.ads")
    public void caughtAdErrorIsWrittenAsNonFatal() throws Exception {
        // Setting up the reader screen reaches loadAd, and the thrown error must be written as an
        // event of type "error".
        Robolectric.buildActivity(ReaderFragment.class).setup();
        UnknownFieldSet event = event("SessionEvent.cls");
        assertEquals("error", text(event, 2));
        assertEquals("no ad", text(exception(event), 3));
    }

    @Test
    public void causeChainIsWrittenEightDeepThenCounted() throws Exception {
        // The chain holds ten exceptions, "9" outermost down to "0" as the root cause.
        Throwable chain = new RuntimeException("0");
        for (int i = 1; i < 10; i++) {
            chain = new RuntimeException(String.valueOf(i), chain);
        }
        ErrorReporter.report(chain);
        UnknownFieldSet exception = exception(event("SessionEvent.cls"));
        // Each step follows field 6, the cause; seven steps reach depth 8, whose message is "2".
        for (int depth = 1; depth < 8; depth++) {
            exception = message(exception, 6);
        }
        assertEquals("2", text(exception, 3));
        // Field 7 at the deepest written level counts the causes left out, "1" and "0".
        assertEquals(2L, (long) exception.getField(7).getVarintList().get(0));
    }

    @Test
    public void deviceInfoWithoutModelOrIdsLeavesThemOut() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream cos = CodedOutputStream.newInstance(bytes);
        // Several arguments are null; fields 4 and 11 must then be absent, while the maker and the
        // 4096 value are still written.
        EventProtoWriter.writeDeviceInfo(cos, 1, null, 4, 2048L, 4096L, false, null, 0, "Maker", null);
        cos.flush();
        UnknownFieldSet device = message(UnknownFieldSet.parseFrom(bytes.toByteArray()), 9);
        assertFalse(device.hasField(4) || device.hasField(11));
        assertEquals("Maker", text(device, 13));
        assertEquals(4096L, (long) device.getField(7).getVarintList().get(0));
    }
}
