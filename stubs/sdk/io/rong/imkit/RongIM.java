// Stand-in for RongCloud IMKit (io.rong.imkit.RongIM), which no registry serves. There is no IM server
// here: init keeps the context; the providers and listeners are taken and never called; connect takes
// any non-empty token as good (its text stands for the user id) and answers on the main thread.
// startGroupChat opens the conversation screen as the kit does, with an ACTION_VIEW intent on
// rong://<package>/conversation/group?targetId=<id>&title=<title>, which the manifest routes to the
// app's ConversationActivity.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	public interface LocationProvider {

		/** Hands the chosen place back to the conversation. */
		interface LocationCallback {
		}

		void onStartLocation(Context context, LocationCallback callback);
	}

	public enum SentMessageErrorCode {
		NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
	}

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode errorCode);
	}

	private static final RongIM instance = new RongIM();

	private RongIM() {
	}

	public static void init(Context context) {
		RongContext.init(context);
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (token == null || token.length() == 0) {
					callback.onTokenIncorrect();
				} else {
					callback.onSuccess(token);
				}
			}
		});
		return instance;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type,
			InputProvider.ExtendProvider[] providers) {
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
	}

	public void startGroupChat(Context context, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation")
				.appendPath(Conversation.ConversationType.GROUP.name().toLowerCase(Locale.US))
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title)
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
