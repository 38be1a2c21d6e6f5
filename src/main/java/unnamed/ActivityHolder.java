/*
 * Mutable holder for a single Activity reference, handed to DismissClickListener's constructor.
 */
package unnamed;

import android.app.Activity;

public final class ActivityHolder {
	public Activity activity;

	public ActivityHolder( final Activity theActivity ) {
		activity = theActivity;
	}
}
