/*
 * Reader screen that inflates the layout named by the int extra under the text key, or the generic
 * reader layout when that extra is 0 or not a layout, and then adjusts the result for that layout.
 * The legal notice is narrowed to 60 % of the screen width, the manual loads a bundled help page
 * in a WebView, and the text view is filled from the extra, a formatted about text, or the goal
 * and welcome data. Every view with an id except info_links and info_top then sends clicks to
 * onClick, which closes the screen, opens mail, web, store or share targets, or starts a purchase.
 */
package com.ixredex.game.mahjong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixredex.game.mahjong.free.R;

import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.ImageLoader;
import unnamed.ManualWebViewClient;
import unnamed.OverlayActivity;
import unnamed.PurchaseIds;
import unnamed.ViewUtils;

public class ReaderFragment extends OverlayActivity implements View.OnClickListener
{
	private static final String TAG = ReaderFragment.class.getSimpleName();
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The same key carries either a resource id or a CharSequence; when it holds text,
        // getIntExtra yields the default 0.
        int res = getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.text", 0);
        // A non-layout id, such as a string resource, falls back to the generic reader layout and
        // is later shown as text by the default case below.
        View view = getLayoutInflater().inflate(res != 0 && "layout".equals( getResources().getResourceTypeName(res)) ? res : R.layout.reader, null);
        setContentView(view);

        if (res == R.layout.reader_legal_notice) {
        	Log.d(TAG, "reader_legal_notice");
        	DisplayMetrics metrics = getResources().getDisplayMetrics();
        	float width = metrics.widthPixels;
        	
        	// E.g. a screen 1280 pixels wide gives a popup 768 pixels wide.
        	findViewById(R.id.popup_box).getLayoutParams().width = (int) (width * 0.6f);
        	
        } else if (res ==  R.layout.reader_manual) {
        	BaseActivity activity = super.getActivity();
        	WebView webView = (WebView)this.findViewById(R.id.help_webview);
			webView.setBackgroundColor(Color.TRANSPARENT);
			int sdkVersion = Build.VERSION.SDK_INT;
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
		    webView.setVerticalScrollBarEnabled(false);
		    webView.setHorizontalScrollBarEnabled(false); 
		    // Two-letter language code, e.g. en, passed to ManualWebViewClient.
		    String localLanguage = Locale.getDefault().getLanguage().substring(0, 2);
		    
		    
		    webView.getSettings().setDefaultTextEncodingName("UTF-8");

		    // The software layer, the disabled cache and the high render priority are applied only
		    // on Honeycomb (API 11) and later.
		    if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
		    {
		    	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		    }
		    
		    if (sdkVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
		    	webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		    }
		    
			// The initial scale is a percentage: screen width / 11, e.g. 1100 pixels gives 100 %.
			int initialScale = activity.getResources().getDisplayMetrics().widthPixels / 11;
			webView.setInitialScale(initialScale);
			webView.setWebViewClient(new ManualWebViewClient(localLanguage));
			webView.loadUrl("file:///android_asset/3dMahjong-Help-Android/help.html");
        }

        // Only some layouts contain a text view; for the rest this fill-in is skipped.
        TextView textView = (TextView) findViewById(R.id.text);
        if (textView != null)
        {
            switch (res)
            {
                // 0 means the extra carried text: the skip button is hidden and that text is shown
                // as given.
                case 0:
                    findViewById(R.id.skip).setVisibility(View.GONE);
                    textView.setText(getIntent().getCharSequenceExtra("com.ixredex.game.mahjong.intent.extra.text"));
                    // Replaces any state-dependent colour list with its single default colour.
                    textView.setTextColor(textView.getTextColors().getDefaultColor());

                    // Auto-linking is turned off so that only link spans already in the text act
                    // as links, and LinkMovementMethod makes those spans respond to taps.
                    textView.setAutoLinkMask(0);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;

                case R.layout.reader_about:
                    // The layout's own text is the format string, filled with the app label, the
                    // version name and the current year, in that order.
                    textView.setText
                    (
                    	String.format
                        (
                            ViewUtils.toText(textView),
                            ((Application) getApplicationContext()).getAppLabel(true),
                            ((Application) getApplicationContext()).getOwnPackageInfo().versionName,
                            Application.getCurrentYear()
                        )
                    );
                    break;

                case R.layout.reader_goal:
                {
                    ImageView bg = (ImageView) findViewById(R.id.bg);
                    bg.setImageDrawable(ImageLoader.loadDrawable(this, R.drawable.finish_bg));

                    Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

                    ViewUtils.offsetAnimations(BaseActivity.transitionDuration, fadeIn);
                    textView.startAnimation(fadeIn);
                    
                    // An optional string id in the data extra replaces the layout's text; 0 or a
                    // missing extra keeps the layout's text.
                    int textId = getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.data", 0);
                    if (textId > 0)
                    {
                        textView.setText(textId);
                    }
                    
                    ImageView goalBackground = (ImageView)findViewById(R.id.goal_background);
                    // The goal image comes from the image extra and defaults to finish_0.
                    goalBackground.setImageResource(getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.image_id_data", R.drawable.finish_0));
                    
                    findViewById(R.id.share).setOnClickListener(this);
                    break;
                }

                case R.layout.reader_welcome:
                    findViewById(R.id.bg).setBackgroundDrawable(ImageLoader.loadDrawable(this,R.drawable.kampagne_bg));
                    int textId = getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.data", 0);
                    if (textId > 0)
                    {
                        textView.setText(textId);
                    }
                    break;

                // Any other id is shown as a string resource.
                default:
                    textView.setText(res);
                    break;
            }
        }

        // Wires every view with an id to onClick, except info_links and info_top, which get no
        // click listener here.
        for (View v : ViewUtils.findViews(view))
        {
            if (v.getId() != View.NO_ID && v.getId() != R.id.info_links && v.getId() != R.id.info_top)
            {
            	Log.d("setonclick", ""+v.getId());
                v.setOnClickListener(this);
            }
        }
    }

	@Override
	public void onClick(View v) {
		Log.d("onclick", ""+v.getId());
		
		switch (v.getId())
        {
            case R.id.cb:
                ComputerBildActivity.startRedeemIfNeeded(this);
                break;
                
            case R.id.skip:
            	// Reports RESULT_OK to the caller and closes.
            	Intent intent = new Intent();
            	setResult(Activity.RESULT_OK, intent);
            	finish();
            	break;

            case R.id.info_button_email:
                startActivity(((Application) getApplicationContext()).createSupportEmailIntent().setData(ViewUtils.toUri(getString(R.string.info_email_support))));
                break;
                    
            case R.id.info_button_homepage: {
            	Intent homePageIntent = new Intent();
            	homePageIntent.setData(ViewUtils.toUri(getString(R.string.info_link_homepage_secure)));
            	startActivity(homePageIntent);
            	break;
            }
                
            case R.id.info_button_legal: {
            	// Opens the legal notice in the transparent reader, where onCreate narrows it to
            	// 60 % of the screen width.
            	Intent legalIntent = new Intent(this, ReaderActivityTransparent.class);
       			legalIntent.putExtra("com.ixredex.game.mahjong.intent.extra.text", R.layout.reader_legal_notice);
       			startActivity(legalIntent);
            	break;
            }
                    
            case R.id.info_button_privacy:
            case R.id.privacypolicy:
            {
            	String baseUrl = "https://www.gamestudio.example/PrivacyPolicy/3DMahjong_";
                // The privacy page URL is the base, then Premium for test builds or Free
                // otherwise, then the _Android suffix.
                String flavor = (Application.isTestBuild()) ? "Premium" : "Free";
                String template = "_Android";
                String urlString = baseUrl + flavor + template;
                
            	Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
            	startActivity(browseIntent);
            	break;
            }
            
            case R.id.fullversion:
            {
            	// When billing is ready the full version is bought in-app; otherwise the store
            	// page of the paid edition is opened. Either way the screen then closes.
            	if (((Application) getApplicationContext()).getBillingManager().isLoaded())
                {
                    ((Application) getApplicationContext()).settings.startPurchase(PurchaseIds.FULL_VERSION);
                }

                else
                {
                    // derive the store package of the paid edition from this package name
                    Application app = (Application) getApplicationContext();
                    String packageName = app.getPackageName();
                    // tag is the first letter's distance from c. A package starting with c, e.g.
                    // com.example.free, loses its last four characters and gets paid appended,
                    // giving com.example.paid; one starting with d loses five characters and gets
                    // nothing appended.
                    int tag = packageName.charAt(0) - 'c';
                    packageName = packageName.substring(0, packageName.length() - 4 - tag);
                    startActivity(app.getStoreIntent(tag == 0 ? packageName + "paid" : packageName));
                }

                finish();
            	break;
            }
            
            case R.id.legal_x_button:
            case R.id.popup_x_button: {
            	finish();
            	break;
            }
            
            case R.id.share:
				// The campaign number derived from the pack extra (default 1) picks, 1-based, the
				// campaign whose finish image is shared together with the goal message.
				int campaignNumber = ImageLoader.campaignNumberOf(getIntent().getIntExtra("com.ixredex.game.mahjong.intent.extra.pack", 1));
				BaseActivity activity = super.getActivity();
				String message = getString(R.string.share_goal);
				int imageId = MainActivity.campaigns[campaignNumber - 1].finishImageId;
        		StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("https://levels.gamestudio.example/images/campaign_");
				stringBuilder.append(campaignNumber);
				stringBuilder.append("_fb_share_icon.png");
        		MainActivity.shareWithIcon(activity, message, imageId);
            	break;
            	
            default:
            	break;
        }
	}
}
