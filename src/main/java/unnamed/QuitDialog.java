/*
 * Builds in code a quit confirmation dialog on a translucent, untitled full-window theme, with a
 * centered column holding a title, a message and a yes/no button row. Sizes in dp are scaled by
 * the display density. The yes button runs confirmCallback if one is set, and otherwise finishes
 * the activity that created the dialog. The no button cancels the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

public final class QuitDialog extends Dialog {
	public LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    public Button yesButton;
    public Button noButton;
    /**
     * Left null, a confirm finishes the owning activity; set it to replace that action.
     */
    public ConfirmCallback confirmCallback = null;
    public TextView titleView;
    public TextView messageView;

    public QuitDialog( final Activity activity ) {
        super( activity, android.R.style.Theme_Translucent );
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        rootLayout = new RelativeLayout( activity );
        rootLayout.setGravity( Gravity.CENTER );
        final Resources r = activity.getResources();
        // Used to turn dp into pixels: 10 dp at density 2.0 becomes 20 px, truncated by the int
        // cast.
        final float density = r.getDisplayMetrics().density;

        // content
        contentLayout = new LinearLayout( activity );
        contentLayout.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
        contentLayout.setOrientation( LinearLayout.VERTICAL );
        contentLayout.setGravity( Gravity.CENTER );
        contentLayout.setPadding( (int) ( 10 * density ), (int) ( 10 * density ), (int) ( 10 * density ), (int) ( 10 * density ) );
        rootLayout.addView( contentLayout );
        
		titleView = new TextView( activity );
		titleView.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
		titleView.setText( R.string.lib_quit );
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 30.0F );
		titleView.setPadding((int) ( 10 * density ), (int) ( 10 * density ), 0, (int) ( 10 * density ));
		contentLayout.addView( titleView );

        // message
		messageView = new TextView( activity );
		messageView.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		messageView.setText( R.string.lib_really_quit );
		messageView.setTextColor( Color.WHITE );
		messageView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 20.0f );
		// The vertical padding of 20 is in raw pixels and is not scaled by density.
		messageView.setPadding( (int) ( 5 * density ), 20, (int) ( 5 * density ), 20 );
		contentLayout.addView( messageView );

        // button row
        final LinearLayout buttonRow = new LinearLayout( activity );
        buttonRow.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
        // With a weight sum of 2 and each button given weight 1, the buttons split the row's spare
        // width evenly.
        buttonRow.setWeightSum( 2f );
        contentLayout.addView( buttonRow );

        // ok button
        yesButton = new Button( activity );
        yesButton.setText( android.R.string.yes );
        // The button height is 50 dp; the width is set by the weight.
        yesButton.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, (int) ( 50 * density ) ) );
        ( (LinearLayout.LayoutParams) yesButton.getLayoutParams() ).weight = 1;
        yesButton.setTextColor( Color.WHITE );
        ( (LinearLayout.LayoutParams) yesButton.getLayoutParams() ).rightMargin = (int) ( 5 * density );
        // Passes the activity so the listener can finish it when no callback is set.
        yesButton.setOnClickListener( new ConfirmClickListener(this, activity ) );
        buttonRow.addView( yesButton );

        // cancel button
        noButton = new Button( activity );
        noButton.setText( android.R.string.no );
        noButton.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, (int) ( 50 * density ) ) );
        ( (LinearLayout.LayoutParams) noButton.getLayoutParams() ).weight = 1;
        noButton.setTextColor( Color.WHITE );
        ( (LinearLayout.LayoutParams) noButton.getLayoutParams() ).leftMargin = (int) (5 * density );
        noButton.setOnClickListener( new CancelClickListener( this, this ) );
        buttonRow.addView( noButton );

        // Only touches outside the content are stopped from cancelling; the no button still
        // cancels.
        setCanceledOnTouchOutside( false );
        super.setContentView( rootLayout );
    }
}
