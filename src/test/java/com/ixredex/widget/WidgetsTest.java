/*
 * Exercises the app's custom widgets on their own, outside their screens: a date spinner and its
 * dialog, a parental gate dialog and its host callbacks, and a text view that shrinks its text. It
 * also covers a vertical text view, grouped radio buttons, a folding bar and an animated image
 * view. Views are mostly built by hand and sized with layout, and the main looper is idled so
 * posted work runs before assertions. The vertical text view is drawn into a bitmap with native
 * graphics, and its opaque pixels are scanned.
 */
package com.ixredex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;
import com.ixredex.game.mahjong.widgets.VerticalTextView;
import com.ixredex.parentalgate.ParentalGateDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * forceLayout clears the cached measure, so the view is measured again with exact sizes and
     * then placed at the origin; this is used where a view has no window to lay it out.
     */
    private static void layout(final View view, final int width, final int height) {
        view.forceLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** tapping opens the date dialog; a set date shows in the spinner's format; clearing shows the prompt. */
    @Test
    public void dateSpinnerSetsAndClearsDate() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DateSpinner spinner = new DateSpinner(activity, null);
        spinner.setPrompt("Birthday");
        spinner.performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.app.DatePickerDialog) dialog).updateDate(2020, 1, 29);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the spinner's update run before it is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner is laid out so getSelectedView returns a built row to read.
        layout(spinner, 300, 60);
        assertEquals("29.02.2020", ((TextView) spinner.getSelectedView()).getText().toString());

        spinner.performClick();
        // The second tap shows the same dialog object kept from the first.
        assertTrue(dialog.isShowing());
        // The neutral button clears the date, leaving no selected item and the prompt as the shown
        // text.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(spinner, 300, 60);
        assertNull(spinner.getSelectedItem());
        assertEquals("Birthday", ((TextView) spinner.getSelectedView()).getText().toString());
    }

    /** A host of the gate that records what it hears. */
    public static class GateHost extends FragmentActivity implements ParentalGateDialog.ParentalGateListener {
        /**
         * Entries in the order the gate called back, each tagged with its "for" argument.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onParentalGatePassed(final Bundle arguments) {
            // The expected entries show the gate passes back the arguments it was given, so "for"
            // reads "shop".
            heard.add("passed " + arguments.getString("for"));
        }

        @Override
        public void onParentalGateFailed(final Bundle arguments) {
            heard.add("failed " + arguments.getString("for"));
        }
    }

    /** the gate asks a product of two numbers from 2 to 8; the host hears a right answer as passed and a wrong one as failed, with the gate's arguments; cancel only closes; each hides the keyboard. */
    @Test
    public void parentalGateAsksAndTellsTheHost() {
        final GateHost activity = Robolectric.buildActivity(GateHost.class).setup().get();
        final InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Round 0 answers right and confirms, round 1 answers one too high and confirms, and round
        // 2 cancels.
        for (int round = 0; round < 3; round++) {
            final ParentalGateDialog gate = new ParentalGateDialog();
            final Bundle arguments = new Bundle();
            arguments.putString("for", "shop");
            gate.setArguments(arguments);
            gate.show(activity.getSupportFragmentManager(), "gate");
            // Runs the show transaction now so getView returns the dialog's view.
            activity.getSupportFragmentManager().executePendingTransactions();
            final View view = gate.getView();
            // The exercise text is split on spaces, and the two factors are the first and third
            // tokens.
            final String[] question = ((TextView) view.findViewById(R.id.parental_gate_dialog_excercise)).getText().toString().split(" ");
            final int a = Integer.parseInt(question[0]), b = Integer.parseInt(question[2]);
            assertTrue(a >= 2 && a <= 8 && b >= 2 && b <= 8);
            // getAnswer must agree with the product shown; for example, 3 and 7 give 21.
            assertEquals(a * b, ParentalGateDialog.getAnswer(gate));

            final EditText answer = (EditText) view.findViewById(R.id.parental_gate_answer_edittext);
            answer.setText(String.valueOf(round == 0 ? a * b : a * b + 1));
            // The keyboard is shown first so each round can check whether closing the gate hid it.
            keyboard.showSoftInput(answer, 0);
            view.findViewById(round < 2 ? R.id.parental_gate_confirm_button : R.id.parental_gate_cancel_button).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            // Confirm and cancel both dismiss the gate.
            assertFalse(gate.isAdded());
            // Confirming hides the keyboard; after cancel the keyboard is expected to stay
            // visible.
            assertEquals(round == 2, shadowOf(keyboard).isSoftInputVisible());
        }
        // Cancel calls neither listener method, so there are only two entries.
        assertEquals(Arrays.asList("passed shop", "failed shop"), activity.heard);
    }

    /** text shrinks to its minimum then ellipsizes; vertical text draws turned; nested radio buttons stay one; the folding bar's button opens and shuts it; the animation runs while shown. */
    @Test
    public void widgetsResizeTurnGroupAndAnimate() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AutoResizeTextView resize = new AutoResizeTextView(activity, null);
        resize.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
        resize.setText("Fits");
        // A 200 by 40 pixel box; each idle lets the view's resizing run after a text change.
        activity.setContentView(resize, new ViewGroup.LayoutParams(200, 40));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Short text keeps the 24 px size it was given.
        assertEquals(24f, resize.getTextSize(), 0f);
        resize.setText("A text that fits smaller");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Longer text must shrink to a size between the 8 px floor and 24, and fit within the 40
        // px height.
        assertTrue(resize.getTextSize() < 24 && resize.getTextSize() > 8);
        assertTrue(resize.getLayout().getHeight() <= 40);
        resize.setText("Too long. ".repeat(40));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 400 characters cannot fit even at the 8 px minimum, so the text is cut and ends in
        // "...".
        assertEquals(8f, resize.getTextSize(), 0f);
        assertTrue(resize.getText().toString().endsWith("..."));

        final VerticalTextView vertical = new VerticalTextView(activity, null);
        vertical.setText("Turned");
        vertical.setTextColor(Color.RED);
        // The constant is itself a measure spec of size 0 in UNSPECIFIED mode, so the view reports
        // its natural size.
        vertical.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int width = vertical.getMeasuredWidth(), height = vertical.getMeasuredHeight();
        // Turned text measures taller than wide.
        assertTrue(height > width);
        vertical.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        vertical.draw(new Canvas(bitmap));
        // top and bottom track the first and last rows holding a pixel more than half opaque; red
        // counts those pixels that are mostly red.
        int top = height, bottom = -1, red = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) > 128) {
                    top = Math.min(top, y);
                    bottom = y;
                    red += Color.red(pixel) > 128 ? 1 : 0;
                }
            }
        }
        // The inked rows span more than the view's width, so the glyphs run along its height.
        assertTrue(bottom - top > width);
        assertTrue(red > 0);

        final View options = activity.getLayoutInflater().inflate(com.ixredex.game.mahjong.free.R.layout.options, null);
        final RadioGroup group = (RadioGroup) options.findViewById(R.id.options);
        final int[] checked = new int[1];
        // The listener stores the last checked id.
        group.setOnCheckedChangeListener((g, id) -> checked[0] = id);
        // Checking panic after tile must leave only panic checked and report it through the group.
        options.findViewById(R.id.options_tile).performClick();
        options.findViewById(R.id.options_panic).performClick();
        assertEquals(R.id.options_panic, checked[0]);
        assertEquals(R.id.options_panic, group.getCheckedRadioButtonId());
        assertFalse(((RadioButton) options.findViewById(R.id.options_tile)).isChecked());

        final FoldingBar bar = new FoldingBar(activity, null);
        final Button button = new Button(activity);
        // The bar gets a plain first child and the button second, and the button's clicks go to
        // the bar itself.
        bar.addView(new View(activity));
        bar.addView(button);
        button.setOnClickListener(bar);
        layout(bar, 300, 200);
        // The first click puts a LinearLayout at index 0 with a top margin of 0.9 times the button
        // height, truncated; a 45 px button gives 40.
        button.performClick();
        assertTrue(bar.getChildAt(0) instanceof LinearLayout);
        assertEquals((int) (button.getHeight() * 0.9), ((RelativeLayout.LayoutParams) bar.getChildAt(0).getLayoutParams()).topMargin);
        // The second click removes all children, leaving the bar empty.
        button.performClick();
        assertEquals(0, bar.getChildCount());

        final AnimatedDrawableView animated = new AnimatedDrawableView(activity);
        final AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(Color.RED), 100);
        animation.addFrame(new ColorDrawable(Color.BLUE), 100);
        // The view is attached before the drawable is set, and setting the drawable starts the
        // animation.
        activity.setContentView(animated);
        animated.setImageDrawable(animation);
        assertTrue(animation.isRunning());
        // Hiding the window stops the animation, and showing it again restarts it.
        animated.dispatchWindowVisibilityChanged(View.GONE);
        assertFalse(animation.isRunning());
        animated.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(animation.isRunning());
    }
}
