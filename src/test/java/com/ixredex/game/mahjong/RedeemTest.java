/*
 * Drives the code-redeem screens against a local RedeemServer, which records each request it
 * receives as a string such as "GET host path". Activities are built and touched on the main
 * looper's own thread through call and onMain. settle lets background work, and the main-thread
 * updates it posts, finish before the assertions run. One test follows the reader's cb button from
 * the info request to the code screen, then checks that a stored "bc" preference stops it. The
 * other types a code, posts it, and checks the refusal and the closing tap.
 */
package com.ixredex.game.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;

import standin.RedeemServer;
import unnamed.ViewUtils;

/** The code screens poll the main looper while idle, so the main looper runs on its own thread here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RedeemTest {
    /**
     * The refusal text the code screen is expected to show after the server answers a redeem
     * request; RedeemActivateTest reuses it.
     */
    public static final String REFUSED = "Der Freischalt-Code konnte leider nicht erfolgreich aktiviert werden.";
    /**
     * The app identifier every request must carry as app_identifier; RedeemActivateTest reuses it
     * too.
     */
    public static final String APP = "com.ixredex.game.mahjong.free";
    private List<String> requests;

    @Before
    public void startServer() throws Exception {
        // Clearing right after start makes requests.get(0) and the size checks see only what the
        // current test sends.
        requests = RedeemServer.start();
        requests.clear();
    }

    /** Activities are built and driven on the main thread, which runs apart from the test here. */
    public static <T> T call(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<T>(callable);
        ViewUtils.mainHandler.post(task);
        // get rethrows anything the callable threw, wrapped in an ExecutionException, and fails
        // with a TimeoutException if the main thread has not run the task within 60 seconds.
        return task.get(60, TimeUnit.SECONDS);
    }

    public static void onMain(Runnable runnable) throws Exception {
        // Wraps the runnable so it goes through call and waits the same way, with a null result.
        call(Executors.callable(runnable));
    }

    /** Waits for what is queued on the background thread, then for what that posted to the main thread. */
    public static void settle() throws Exception {
        // A no-op task finishes only after every task posted to the background handler ahead of
        // it, because a looper runs its queued messages in order.
        FutureTask<Void> task = new FutureTask<Void>(() -> { }, null);
        ViewUtils.backgroundHandler.post(task);
        task.get(60, TimeUnit.SECONDS);
        onMain(() -> { });
    }

    @Test
    public void cbButtonOpensCodeScreenWithServerDescriptionUntilCodeStored() throws Exception {
        Intent about = new Intent().putExtra("com.ixredex.game.mahjong.intent.extra.text", R.layout.reader_about);
        ReaderFragment reader = call(() -> Robolectric.buildActivity(ReaderFragment.class, about).setup().get());
        // The click runs on the main thread, and its info request is handled in the background, so
        // settle runs before the started activities are read.
        onMain(() -> reader.findViewById(R.id.cb).performClick());
        settle();
        // getNextStartedActivity takes the intent off the shadow's list, so the later null check
        // sees only what the second click starts.
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(ComputerBildActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("GET info.example /api/info?os=android&app_identifier=" + APP, requests.get(0));
        // The screen is built from the started intent, so it gets the extras the reader put in,
        // including the description fetched from the server.
        ActivityController<ComputerBildActivity> screen = call(() -> Robolectric.buildActivity(ComputerBildActivity.class, started).setup());
        assertEquals(RedeemServer.DESCRIPTION, ((TextView) screen.get().findViewById(R.id.description)).getText().toString());
        onMain(() -> screen.pause().stop().destroy());

        // commit writes synchronously, so the stored "bc" value is in place before the second
        // click. With it, the click starts no screen and sends no request, leaving the count at 1.
        PreferenceManager.getDefaultSharedPreferences(reader).edit().putString("bc", "[]").commit();
        onMain(() -> reader.findViewById(R.id.cb).performClick());
        settle();
        assertNull(shadowOf(reader).getNextStartedActivity());
        assertEquals(1, requests.size());
    }

    @Test
    public void codeScreenSendsCodeAndShowsRefusal() throws Exception {
        ComputerBildActivity screen = call(() -> Robolectric.buildActivity(ComputerBildActivity.class,
                new Intent().putExtra("desc", RedeemServer.DESCRIPTION)).setup().get());
        TextView button = screen.findViewById(R.id.button);
        // Flushes the main queue so the button state is read for the empty code field.
        onMain(() -> { });
        assertFalse(button.isEnabled());
        onMain(() -> ((TextView) screen.findViewById(R.id.code)).setText("AB 12"));
        // Flushing the main queue before checking lets any update queued by the text change run.
        onMain(() -> { });
        assertTrue(button.isEnabled());

        onMain(button::performClick);
        settle();
        // The space in "AB 12" is expected to arrive as "+", as in form encoding.
        assertEquals("POST codes.example /api/redeem os=android&app_identifier=" + APP + "&code=AB+12", requests.get(0));
        assertEquals(REFUSED, ((TextView) screen.findViewById(R.id.message)).getText().toString());
        // After the refusal the button reads "OK", and the next tap finishes the screen.
        assertEquals("OK", button.getText().toString());
        onMain(button::performClick);
        assertTrue(screen.isFinishing());
    }
}
