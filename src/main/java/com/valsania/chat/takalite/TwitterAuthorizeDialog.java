/*
 * Shows an authorization page in a WebView with JavaScript on, and reports back the first code the
 * page displays. A spinner dialog is shown while each page loads and is dismissed when it
 * finishes. After every load, injected script alerts the text of the page's first code element.
 * The chrome client catches that alert, passes the text to the hosting TwitterActivity and closes
 * this dialog. setAuthorizeUrl must be called before the dialog is first shown, since onCreate
 * reads the URL only once, and the constructor's context must be a TwitterActivity or the cast in
 * onJsAlert throws.
 */
package com.valsania.chat.takalite;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class TwitterAuthorizeDialog extends Dialog implements View.OnClickListener {
	private final static String TAG = "TwitterAuthorizeDialog";
	
	/**
	 * Used both to build the spinner dialog and, cast to TwitterActivity, to deliver the code.
	 */
	private Context m_context = null;
	
	private WebView m_webView = null;
	private String m_strAuthorizeUrl = null;
	
	/**
	 * Null whenever no spinner exists; showProgressDialog creates it and cancelProgressDialog
	 * resets it to null so the next page load can create a fresh one.
	 */
	private ProgressDialog m_progress = null;
	
	public TwitterAuthorizeDialog(Context context) {
		super(context);
		m_context = context;
	}
	
	public void setAuthorizeUrl(String url) {
		m_strAuthorizeUrl = url;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cleared again in cancel(); a dialog that is only hidden keeps the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Android requires window features to be requested before setContentView, or it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.twitter_authorize_dialog);

        ImageButton buttonClose = (ImageButton) this.findViewById(R.id.button_00);
        buttonClose.setBackgroundResource(R.drawable.close_large);
        buttonClose.setOnClickListener(this);

        TextView textTitle = (TextView) this.findViewById(R.id.textView_00);
        textTitle.setText("Twitter認証");
        textTitle.setTextSize(18f);

        m_webView = (WebView) this.findViewById(R.id.webView);		
        final WebSettings webSettings = m_webView .getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        // Both clients must be installed before loadUrl so the first page already gets the spinner
        // and the script injection.
        m_webView.setWebViewClient(new WebViewClientSub());
        m_webView.setWebChromeClient(new WebChromeClientSub());
        
		m_webView.loadUrl(m_strAuthorizeUrl);
		m_webView.requestFocus(View.FOCUS_DOWN);
	}

	@Override
	public void show() {
		super.show();
		Log.d(TAG, "show");
	}
	
	@Override
	public void cancel() {
		super.cancel();
		Log.d(TAG, "cancel");

		// Dismisses the spinner too, so closing mid-load leaves no spinner behind.
		cancelProgressDialog();
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void hide() {
		super.hide();
		Log.d(TAG, "hide");
	}

	@Override
	public void onClick(View v) {
		cancel();
	}

	private void showProgressDialog() {
		// Redirects fire onPageStarted several times; the null check keeps it to one spinner at a
		// time.
		if(m_progress == null) {
			m_progress = new ProgressDialog(m_context);
			m_progress.setTitle("確認中");
			m_progress.setMessage("お待ちください…");
			m_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_progress.show();
		}
	}

	private void cancelProgressDialog() {
		// Any failure while dismissing is printed and swallowed so cancel() still finishes
		// clearing the window flag.
		try {
			if (m_progress != null) {
				if (m_progress.isShowing()) {
					m_progress.cancel();
				}
				m_progress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class WebViewClientSub extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	Log.v(TAG, "shouldOverrideUrlLoading " + url);
	    	view.loadUrl(url);
	        return false;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	Log.v(TAG, "onPageStarted " + url);
	    	showProgressDialog();
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	Log.v(TAG, "onPageFinished " + url);
	    	cancelProgressDialog();
	    	// Runs after every page; on pages without a code element the script does nothing,
	    	// otherwise the element's first child text goes through alert() to onJsAlert.
	    	view.loadUrl("javascript:var elem = document.getElementsByTagName('code')[0]; if(elem) alert(elem.childNodes[0].nodeValue);");
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	Log.v(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
	    }
	}
    
    private class WebChromeClientSub extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        	Log.v(TAG, "onJsAlert " + url + " " + message + " " + result);

        	// A null message is skipped, leaving the activity's state unchanged.
        	if(message != null) {
        		((TwitterActivity)m_context).setDialogIndex(message);
        	}

        	// The alert must be confirmed or page script stays blocked; returning true means no
        	// native alert box is shown.
        	result.confirm();
        	
        	// Closes the dialog after the first alert, so only one code is ever delivered per
        	// dialog.
        	cancel();
            return true;
        }
    }
}
