// Stand-in for jsbridge (com.github.lzyzsd.jsbridge.BridgeWebView), which no registry serves. A WebView
// with a registry of named handlers and a default handler. The page calls
// WebViewJavascriptBridge.callHandler(name, data, callback) (defined in the page by BridgeWebViewClient
// when it finishes loading); the call reaches the Java object "_jsbridge" below, which runs the handler
// on the main thread, and the handler's reply goes back to the page's callback by evaluateJavascript.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

	static final String INTERFACE_NAME = "_jsbridge";

	private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
	private BridgeHandler defaultHandler = new DefaultHandler();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new PageSide(), INTERFACE_NAME);
		setWebViewClient(new BridgeWebViewClient(this));
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		if (handler != null) {
			handlers.put(handlerName, handler);
		}
	}

	public void setDefaultHandler(BridgeHandler handler) {
		defaultHandler = handler;
	}

	/**
	 * A message from the page: runs the handler registered under handlerName (the default handler when
	 * there is none) with data; its reply goes to the page's callback callbackId, if any.
	 */
	public void dispatch(String handlerName, String data, final String callbackId) {
		BridgeHandler handler = handlerName != null ? handlers.get(handlerName) : null;
		if (handler == null) {
			handler = defaultHandler;
		}
		if (handler == null) {
			return;
		}
		handler.handler(data, new CallBackFunction() {
			@Override
			public void onCallBack(final String reply) {
				if (callbackId == null || callbackId.length() == 0) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId)
								+ "," + JSONObject.quote(reply == null ? "" : reply) + ");", null);
					}
				});
			}
		});
	}

	/** What the page reaches: its calls come on the WebView's own thread and are run on the main one. */
	private class PageSide {
		@JavascriptInterface
		public void send(final String handlerName, final String data, final String callbackId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					dispatch(handlerName, data, callbackId);
				}
			});
		}
	}
}
