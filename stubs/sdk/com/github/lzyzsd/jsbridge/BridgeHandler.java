// Stand-in for jsbridge (com.github.lzyzsd.jsbridge.BridgeHandler), which no registry serves.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
