/*
 * Shows a web view's page-load progress as a dialog through AlertUtil, opening it below 100,
 * updating it with the percentage, and hiding it at 100.
 */
package com.belrenia.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belrenia.view.alert.AlertUtil;

public class SODAWebClient extends WebChromeClient{

	private Context context;
	
	public SODAWebClient( Context context ) {
		this.context = context;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		
		// With a null context, progress events only reach the superclass.
		if( null != context ){
			// Order matters: a value of 40 opens the dialog if none is showing, and otherwise
			// relabels it "Carregando: 40%".
			if( false == AlertUtil.isProgressShowing() && newProgress < 100) {
				AlertUtil.showProgressDialog("Carregando...", context);
			} else if(newProgress == 100) {
				AlertUtil.hideProgressDialog();
			} else {
				AlertUtil.updateProgressDialog("Carregando: " + newProgress + "%", context);
			}
		}
		
	}
	
}
