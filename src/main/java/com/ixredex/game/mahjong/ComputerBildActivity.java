/*
 * Shows a screen for entering an unlock code, sends the code to a remote service, and stores the
 * returned redeem ids under the preference key bc. The run method plays three roles chosen by
 * state: while no spinner is shown it polls the code field on the main thread and reposts itself;
 * after a tap it runs on the background handler to make the request; then it runs on the main
 * thread again to show the outcome. A null codeView after the request marks success.
 */
package com.ixredex.game.mahjong;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.InfoFetcher;
import unnamed.OverlayActivity;
import unnamed.ViewUtils;

public class ComputerBildActivity extends OverlayActivity implements View.OnClickListener, TextView.OnEditorActionListener, Runnable {
    /**
     * Posts an info fetch to the background handler only while nothing has been stored under bc.
     */
    public static void startRedeemIfNeeded(Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).contains("bc")) {
            ViewUtils.backgroundHandler.post(new InfoFetcher(context));
        }
    }

    private transient TextView codeView;

    private transient TextView buttonView;

    private transient View spinnerView;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.computerbild);

        ((TextView) findViewById(R.id.description)).setText(getIntent().getStringExtra("desc"));

        buttonView = (TextView) findViewById(R.id.button);
        buttonView.setOnClickListener(this);

        // Starts the polling loop before codeView is looked up, so the first pass runs with
        // codeView still null.
        run();

        codeView = (TextView) findViewById(R.id.code);
        codeView.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Only an enabled button sends, as a tap would.
        if (buttonView.isEnabled()) {
            onClick(buttonView);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // The first tap starts the request; once the spinner exists, the same button, then
        // labelled OK, closes the screen.
        if (spinnerView == null) {
            buttonView.setVisibility(View.INVISIBLE);

            // Removing the pending callback stops the main-thread polling, so the next run goes to
            // the network branch.
            ViewUtils.mainHandler.removeCallbacks(this);

            findViewById(R.id.prompt).setVisibility(View.INVISIBLE);

            (spinnerView = findViewById(R.id.spinner)).setVisibility(View.VISIBLE);

            ViewUtils.backgroundHandler.post(this);
        } else {
            finish();
        }
    }

    @Override
    public void run() {
        // onDestroy clears buttonView, so a run still queued after the screen closes ends here and
        // the polling stops.
        if (buttonView == null) {
            return;
        }

        if (spinnerView == null) {
            boolean hasCode = ViewUtils.hasText(codeView);

            if (buttonView.isEnabled() != hasCode) {
                buttonView.setEnabled(hasCode);
                // The animation plays only when the enabled state changes; a disable while
                // codeView is still null, as on the first pass, uses the instant variant.
                buttonView.startAnimation(AnimationUtils.loadAnimation(this, hasCode ? R.anim.enable : codeView != null ? R.anim.disable : R.anim.disable_instantly));
            }

            ViewUtils.mainHandler.post(this);
        } else if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("https://codes.example/api/redeem").openConnection();

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                connection.getOutputStream().write(("os=android&app_identifier=" + getPackageName() + "&code=" + URLEncoder.encode(codeView.getText().toString())).getBytes());

                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("bc", (new JSONObject(new String(ViewUtils.readFully(connection.getInputStream()))))
                        .getJSONArray("redeem_ids").toString()).apply();

                // Reached only when the response parsed and the ids were stored; any exception
                // leaves codeView set, which the main-thread branch reports as failure.
                codeView = null;
            } catch (Exception oops) {
            }

            // Posted on success and on failure alike, so the result is always shown from the main
            // thread.
            ViewUtils.mainHandler.post(this);
        } else {
            spinnerView.setVisibility(View.INVISIBLE);

            TextView textView = ((TextView) findViewById(R.id.message));

            if (codeView == null) {
                textView.setText("Der Freischalt-Code wurde erfolgreich aktiviert.");
            } else {
                textView.setText("Der Freischalt-Code konnte leider nicht erfolgreich aktiviert werden.");
            }

            buttonView.setText("OK");
            buttonView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        buttonView = null;

        super.onDestroy();
    }
}
