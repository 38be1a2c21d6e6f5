package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A <code>Factory</code> that sets a specific typeface to all text views created through
 * {@linkplain LayoutInflater#setFactory(LayoutInflater.Factory) a certain LayoutInflater}
 * (for use with <code>setContentView(R.layout.etc)</code> and like methods that inflate layouts). <br>
 * <br>
 * <code>FontInflaterFactory</code>&nbsp;instances share a static <code>Map</code> of typefaces,
 * so multiple instances of the class may reuse these typefaces.<br>
 * It contains a {@linkplain #assets reference to the <code>AssetManager</code>}, which may be used to load typefaces.
 */
public final class FontInflaterFactory implements LayoutInflater.Factory
{
    /** An instance of {@link AssetManager} that may be used to load fonts. */
    public final AssetManager assets;
    /** A static cache of loaded typefaces, keyed by name. */
    public static Map<String,Typeface> fontCache = new HashMap<String, Typeface>();
    private Activity activity;

    /** If not <code>null</code>, all text views created through the associated LayoutInflater
     * will have their typeface set to this value after the {@linkplain #onCreateView(String, Context, AttributeSet) creation}. */
    public Typeface defaultTypeface = null;

    /** The typeface each inflated <code>TextView</code> had when it was created. */
    public Map<TextView, Typeface> viewTypefaces = new HashMap<TextView, Typeface>();

    /**
     * The LayoutInflater whose factory this <code>Factory</code> is.
     */
    private final LayoutInflater inflater;

    /**
     * Creates a FontInflaterFactory {@linkplain LayoutInflater#setFactory(LayoutInflater.Factory) for the activity's LayoutInflater}.
     * @param activity the activity. Used to get its <code>AssetManager</code> and <code>LayoutInflater</code>.
     */
    public FontInflaterFactory(Activity activity)
    {
        // The activity is kept for its resources, which the Arabic text-size check reads on each
        // created text view.
        this.activity = activity;
        this.assets = activity.getAssets();
        this.inflater = activity.getLayoutInflater();
        // Registering here makes every layout inflated through this activity's inflater pass
        // through onCreateView. The inflater accepts a factory only once, so a second instance for
        // the same activity fails.
        inflater.setFactory(this);
    }

    /**
     * Creates the view and, if it is a <code>TextView</code>, records its typeface and applies
     * the {@linkplain #defaultTypeface default typeface} if one is set.
     *  @param name the name of the object to create.
     *  @param context the view context of the new object.
     *  @param attrs the attributes from the XML file describing the object.
     */
    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs)
    {
        View view = null;

        // Names containing ".internal." are skipped, so view stays null and the inflater falls
        // back to its own creation.
        if (! name.contains(".internal."))
        {
            try
            {
                // A null prefix handles fully qualified names such as custom views. Short names
                // like "TextView" fail here and are retried with the platform packages.
                view = inflater.createView(name, null, attrs);
            }
            catch (Exception e1)
            {
                try
                {
                    view = inflater.createView(name, "android.widget.", attrs);
                }
                catch (Exception e2)
                {
                    try
                    {
                        // If all three attempts fail, view stays null, which leaves creation to
                        // the inflater instead of raising an error.
                        view = inflater.createView(name, "android.view.", attrs);
                    }
                    catch (Exception e3)
                    {
                        // The view could not be created.
                    }
                }
            }
        }
        if (view instanceof TextView)
        {
            TextView textView = (TextView) view;

            // Make Arabic script slightly bigger on small screens:
            try
            {
                // This applies only with an Arabic default language and a smallest width under
                // 360dp. Any exception in the check is swallowed so inflation never fails because
                // of it.
                if (Locale.getDefault().getLanguage().startsWith("ar") // If the Locale's language is Arabic
                    && activity.getResources().getConfiguration().smallestScreenWidthDp < 360)
                {
                    boolean hasArabic = false;
                    String text = textView.getText().toString();
                    // The loop steps by code point so that surrogate pairs are read as one
                    // character.
                    for (int i=0;i < text.length();i += Character.charCount(text.codePointAt(i)))
                    {
                        int c = text.codePointAt(i);
                        // Code points U+0600 to U+06E0 of the Arabic block.
                        if (c >= 1536 && c <= 1760)
                        {
                            hasArabic = true;
                            break;
                        }
                    }
                    if (hasArabic)
                    {
                        // The size is raised by a fifth in pixels, for example 20px becomes 24px.
                        // It runs once per created view, so the enlargement is not applied twice.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize()*1.2f);
                    }
                }
            }
            catch (Exception e)
            {
                // ignored
            }

            Typeface typeface = textView.getTypeface();
            // The original typeface is recorded before the default is applied, so the map keeps
            // the inflated value. The map holds strong references to every view it records.
            viewTypefaces.put(textView, typeface);
            if (defaultTypeface != null)
            {
                // The current style, such as bold or italic, is kept when the typeface is
                // replaced.
                ViewUtils.setTypefacePreservingStyle(textView, defaultTypeface);
            }
        }
        return view;
    }
}
