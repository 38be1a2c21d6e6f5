package com.ixredex.widget;

import static com.ixredex.game.mahjong.RedeemTest.APP;
import static com.ixredex.game.mahjong.RedeemTest.call;
import static com.ixredex.game.mahjong.RedeemTest.onMain;
import static com.ixredex.game.mahjong.RedeemTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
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

import standin.RedeemServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RedeemActivateTest {
    @Test
    public void fetchesInfoGetsCodeRefusedAndFinishesWithoutSuccess() throws Exception {
        List<String> requests = RedeemServer.start();
        requests.clear();
        Intent intent = new Intent().putExtra("viewId", R.layout.computerbild).putExtra("cbmessage", R.id.message)
                .putExtra("button", R.id.button).putExtra("codefield", R.id.code)
                .putExtra("progressBar", R.id.spinner).putExtra("app_identifier", APP);
        ComputerBildActivate screen = call(() -> Robolectric.buildActivity(ComputerBildActivate.class, intent).setup().get());
        settle();
        assertNotNull(ComputerBildActivate.getActivationTask(screen));

        EditText code = screen.findViewById(R.id.code);
        onMain(() -> {
            code.setText("XY-99");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        });
        settle();
        assertEquals(Arrays.asList("GET activation.example /api/info?os=android&app_identifier=" + APP,
                "POST activation.example /api/redeem?os=android&app_identifier=" + APP + "&code=XY-99"), requests);
        assertEquals(RedeemTest.REFUSED, ((TextView) screen.findViewById(R.id.message)).getText().toString());

        onMain(() -> screen.findViewById(R.id.button).performClick());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
