/*
 * Activity that redeems a typed code, taking its layout and view ids from intent extras. While no
 * redemption is underway, run polls on the main thread, re-posting itself to keep the action
 * button in step with the code field and the fetched activation info. After a click, run is posted
 * behind the redemption task, hops back to the main thread and shows the outcome. A second click
 * finishes the activity, which reports the outcome to its caller.
 */
package com.ixredex.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import unnamed.ActivationConfig;
import unnamed.ActivationInfoFetcher;
import unnamed.RedeemCodeTask;
import unnamed.ViewUtils;

public class ComputerBildActivate extends Activity implements View.OnClickListener, TextView.OnEditorActionListener,
        Runnable {

    /**
     * Null until the first click; being set is what marks a redemption as started, in both onClick
     * and run.
     */
    private transient View progressView;
    private transient TextView actionButton;
    private transient TextView codeView;
    /**
     * Chooses both the message shown and the result returned by finish.
     */
    private boolean activated;
    private int layoutId;
    private int messageViewId;
    private int buttonId;
    private int codeFieldId;
    private String appIdentifier;
    private int progressBarId;
    private boolean portrait;

    /**
     * Null until the activation info arrives, and the button stays disabled while it is null.
     */
    private ActivationConfig activationConfig;

    public static String getAppIdentifier(final ComputerBildActivate computerBildActivate) {
        return computerBildActivate.appIdentifier;
    }

    public static ActivationConfig setActivationConfig(final ComputerBildActivate computerBildActivate,
                                                       final ActivationConfig activationConfig) {
        computerBildActivate.activationConfig = activationConfig;
        return activationConfig;
    }

    public static boolean markActivated(final ComputerBildActivate computerBildActivate, final boolean activated) {
        computerBildActivate.activated = true;
        return true;
    }

    public static ActivationConfig getActivationConfig(final ComputerBildActivate computerBildActivate) {
        return computerBildActivate.activationConfig;
    }

    public static int getMessageViewId(final ComputerBildActivate computerBildActivate) {
        return computerBildActivate.messageViewId;
    }

    public static void triggerShowResult(final ComputerBildActivate computerBildActivate) {
        computerBildActivate.showResult();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        layoutId = extras.getInt("viewId");
        messageViewId = extras.getInt("cbmessage");
        buttonId = extras.getInt("button");
        codeFieldId = extras.getInt("codefield");
        appIdentifier = extras.getString("app_identifier");
        progressBarId = extras.getInt("progressBar");
        // True means portrait; when the extra is absent it reads false, and the screen is locked
        // to landscape.
        portrait = extras.getBoolean("orientation");
        if (!portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(layoutId);
        actionButton = (TextView) findViewById(this.buttonId);
        actionButton.setOnClickListener(this);
        // Starts the polling loop before codeView is assigned, so any disable on this first pass
        // uses the instant animation.
        run();
        codeView = (TextView) findViewById(codeFieldId);
        codeView.setOnEditorActionListener(this);

        // The button can enable only after this background fetch has set activationConfig.
        ViewUtils.backgroundHandler.post(new ActivationInfoFetcher(this));
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Any editor action, not just done, submits the code while the button is enabled.
        if (actionButton.isEnabled()) {
            onClick(actionButton);
        }
        return true;
    }

    @Override
    public void onClick(final View view) {
        if (progressView == null) {
            actionButton.setVisibility(View.INVISIBLE);
            // Stops the polling so the hidden button is not enabled again during redemption.
            ViewUtils.mainHandler.removeCallbacks(this);
            codeView.setEnabled(false);
            progressView = findViewById(progressBarId);
            progressView.setVisibility(View.VISIBLE);
            // The code is read on the main thread and handed to the background task as a string.
            final String codeString = ((EditText) findViewById(codeFieldId)).getText().toString();
            ViewUtils.backgroundHandler.post(new RedeemCodeTask(this, codeString));

            // Posting this class to the background thread after the redemption makes run, which
            // now sees a progress view, bounce back to the main thread to show the result after
            // tasks queued before it.
            ViewUtils.backgroundHandler.post(this);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // The caller gets RESULT_OK with cb_success true, or RESULT_CANCELED.
        if (activated) {
            final Intent intent = new Intent();
            intent.putExtra("cb_success", true);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void run() {
        // After onDestroy clears the button, any run still queued does nothing, which ends both
        // the polling and the result hop.
        if (actionButton != null) {
            if (progressView == null) {
                // The button follows the code field once the info is fetched; the animation
                // plays only when the enabled state flips.
                final boolean enable = ViewUtils.hasText(codeView) && activationConfig != null;
                if (actionButton.isEnabled() != enable) {
                    actionButton.setEnabled(enable);
                    actionButton.startAnimation(AnimationUtils.loadAnimation(this, enable ? R.anim.enable
                            : codeView != null ? R.anim.disable : R.anim.disable_instantly));
                }
                // Re-posting repeats the check on the main thread until a click removes it.
                ViewUtils.mainHandler.post(this);
            } else if (Looper.myLooper() != Looper.getMainLooper()) {
                ViewUtils.mainHandler.post(this);
            } else {
                progressView.setVisibility(View.INVISIBLE);
                showResult();
            }
        }
    }

    private void showResult() {
        final TextView messageView = (TextView) this.findViewById(this.messageViewId);
        if (activated) {
            messageView.setText("Der Freischalt-Code wurde erfolgreich aktiviert.");
        } else {
            messageView.setText("Der Freischalt-Code konnte leider nicht erfolgreich aktiviert werden.");
        }
        // The button becomes an OK button, and because progressView is now set, its next click
        // finishes the activity.
        actionButton.setText("OK");
        actionButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        actionButton = null;
        super.onDestroy();
    }

}
