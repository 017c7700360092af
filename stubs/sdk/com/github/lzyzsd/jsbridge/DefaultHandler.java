// Stand-in for jsbridge (com.github.lzyzsd.jsbridge.DefaultHandler), which no registry serves: the
// handler for a page's message that names no registered handler; it answers with an empty reply.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("");
		}
	}
}
