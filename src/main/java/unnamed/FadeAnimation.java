/*
 * AlphaAnimation that also keeps its start and end alpha in public final fields.
 */
package unnamed;

import android.view.animation.AlphaAnimation;

public final class FadeAnimation
extends AlphaAnimation
{
	public final float fromAlpha;
	public final float toAlpha;
	
	public FadeAnimation(float from, float to)
	{
		super(from, to);
		fromAlpha = from;
		toAlpha = to;
	}
}
