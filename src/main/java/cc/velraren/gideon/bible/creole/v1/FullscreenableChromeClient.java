package cc.velraren.gideon.bible.creole.v1;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows a page's fullscreen view (a video, for example) over the whole activity, and takes it
 * away again when the page leaves fullscreen.
 */
public class FullscreenableChromeClient extends WebChromeClient {

	private Activity activity = null;
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;

	public FullscreenableChromeClient(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback){
		customView = view;
		customViewCallback = callback;
		// The decor view is the window's root. A view added to it on top of the others covers the
		// whole activity, WebView included.
		FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
		decor.addView(customView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// This hides the status bar while the custom view is shown. onHideCustomView clears it
		// again.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onHideCustomView(){
		// This relies on onShowCustomView having run first, since that is what sets customView and
		// customViewCallback.
		FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
		decor.removeView(customView);
		customView = null;
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Tells the page that its fullscreen view is gone.
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}
}
