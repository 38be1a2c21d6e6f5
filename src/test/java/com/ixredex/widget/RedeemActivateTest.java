/*
 * Runs the activation screen ComputerBildActivate against RedeemServer, configured entirely by
 * intent extras. The screen fetches its configuration with an info request, posts a typed code and
 * shows the refusal. On the next tap it finishes with RESULT_CANCELED and no data. Pausing the
 * background looper splits the tap's work, so the test can see the request sent before its result
 * is shown.
 */
package com.ixredex.widget;

import static com.ixredex.game.mahjong.RedeemTest.APP;
import static com.ixredex.game.mahjong.RedeemTest.call;
import static com.ixredex.game.mahjong.RedeemTest.onMain;
import static com.ixredex.game.mahjong.RedeemTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixredex.game.mahjong.RedeemTest;
import com.ixredex.game.mahjong.free.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import standin.RedeemServer;
import unnamed.ViewUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RedeemActivateTest {
    @Test
    public void fetchesInfoGetsCodeRefusedAndFinishesWithoutSuccess() throws Exception {
        List<String> requests = RedeemServer.start();
        requests.clear();
        // The layout and the ids of the message, button, code field and spinner are all passed as
        // extras, along with the app identifier sent to the server.
        Intent intent = new Intent().putExtra("viewId", R.layout.computerbild).putExtra("cbmessage", R.id.message)
                .putExtra("button", R.id.button).putExtra("codefield", R.id.code)
                .putExtra("progressBar", R.id.spinner).putExtra("app_identifier", APP);
        ComputerBildActivate screen = call(() -> Robolectric.buildActivity(ComputerBildActivate.class, intent).setup().get());
        // settle lets the info request finish, after which the configuration getter returns a
        // value.
        settle();
        assertNotNull(ComputerBildActivate.getActivationConfig(screen));

        EditText code = screen.findViewById(R.id.code);
        TextView button = screen.findViewById(R.id.button);
        TextView message = screen.findViewById(R.id.message);
        assertFalse(button.isEnabled());
        onMain(() -> code.setText("XY-99"));
        // Flushes the main queue so the enabled state is checked after the text change has been
        // handled.
        onMain(() -> { });
        assertTrue(button.isEnabled());
        // the first task queued by the tap sends the code; the result waits until it is answered
        ShadowLooper background = shadowOf(ViewUtils.backgroundHandler.getLooper());
        background.pause();
        onMain(button::performClick);
        // Runs only the first task queued on the background looper; the ones queued after it wait.
        background.runOneTask();
        onMain(() -> { });
        // Two requests: the info GET from start-up and the redeem POST just sent.
        assertEquals(2, requests.size());
        // The message is still empty, since the task that shows the result has not run.
        assertEquals("", message.getText().toString());
        background.unPause();
        settle();
        // Both requests go to the activation host, and this POST carries the code in its query
        // string, unchanged.
        assertEquals(Arrays.asList("GET activation.example /api/info?os=android&app_identifier=" + APP,
                "POST activation.example /api/redeem?os=android&app_identifier=" + APP + "&code=XY-99"), requests);
        assertEquals(RedeemTest.REFUSED, message.getText().toString());

        // After the refusal the button is enabled again, and its tap finishes the screen as a
        // failure.
        assertTrue(button.isEnabled());
        onMain(button::performClick);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
