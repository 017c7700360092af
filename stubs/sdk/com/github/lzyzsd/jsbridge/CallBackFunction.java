// Stand-in for jsbridge (com.github.lzyzsd.jsbridge.CallBackFunction), which no registry serves.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
	void onCallBack(String data);
}
