// Stand-in for jsbridge (com.github.lzyzsd.jsbridge.BridgeWebViewClient), which no registry serves.
// When a page finishes loading it defines the page's side of the bridge:
// WebViewJavascriptBridge.callHandler(name, data, callback) and send(data, callback) (to the default
// handler), then fires the document event "WebViewJavascriptBridgeReady".
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

	private static final String PAGE_SIDE = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var cbs={},n=0;"
			+ "function call(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}"
			+ "if(typeof data!=='string'){data=data==null?'':JSON.stringify(data);}"
			+ "window." + BridgeWebView.INTERFACE_NAME + ".send(name,data,id);}"
			+ "window.WebViewJavascriptBridge={"
			+ "callHandler:call,"
			+ "send:function(data,cb){call(null,data,cb);},"
			+ "_reply:function(id,data){var cb=cbs[id];if(cb){delete cbs[id];cb(data);}}};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "document.dispatchEvent(e);"
			+ "})();";

	private final BridgeWebView webView;

	public BridgeWebViewClient(BridgeWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webView.evaluateJavascript(PAGE_SIDE, null);
	}
}
