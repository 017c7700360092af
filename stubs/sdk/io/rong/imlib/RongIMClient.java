// Stand-in for RongCloud IMLib (io.rong.imlib.RongIMClient), which no registry serves: the callback and
// listener types the app implements.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

	/** Why a connect failed; no failure arises in this stand-in. */
	public enum ErrorCode {
	}

	public abstract static class ConnectCallback {
		/** The token was refused: a new one must be had. */
		public abstract void onTokenIncorrect();

		/** Connected; userId names the user the token stands for. */
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface ConnectionStatusListener {

		enum ConnectionStatus {
			DISCONNECTED("Disconnected");

			private final String message;

			ConnectionStatus(String message) {
				this.message = message;
			}

			public String getMessage() {
				return message;
			}
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		/** left: how many messages are still to come. */
		boolean onReceived(Message message, int left);
	}
}
