package velravo.vhs.healthrun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.SocialTestSupport;

/** Friends and chat, between two members of the seed, as HealthFriendActivity leads to them. */
@RunWith(AppTestRunner.class)
public class SocialFriendsJobsTest extends SocialTestSupport {

	private static final String ZHANG = "10000001";
	private static final String LI = "10000002";

	@Before
	public void noFriendsYet() {
		for (String table : new String[] {"chat_groups", "chat_messages", "friendships"}) {
			LocalServer.store().table(table).clear();
		}
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	private static String lastText(FriendChatActivity chat) {
		ListView list = chat.findViewById(R.id.xListView);
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(adapter.getCount() - 2, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	private static int messages(FriendChatActivity chat) {
		// XListView's header and footer wrap the ChatAdapter
		return ((ListView) chat.findViewById(R.id.xListView)).getAdapter().getCount() - 2;
	}

	private void send(FriendChatActivity chat, String words) {
		int before = messages(chat);
		((EditText) chat.findViewById(R.id.edit_content)).setText(words);
		click(chat, R.id.btn_send);
		waitFor(() -> messages(chat) > before);
	}

	@Test
	public void searchGreetAcceptThenContactsAndChat() throws Exception {
		login(ZHANG);
		HealthFriendActivity contacts = start(HealthFriendActivity.class, new Intent());
		waitFor(() -> contacts.findViewById(R.id.pb_onloading).getVisibility() == View.GONE);
		assertEquals("给好友打招呼吧！", text(contacts, R.id.tv_djcs));

		// "+" then "查找好友"
		click(contacts, R.id.iv_more);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		menu.getListView().performItemClick(null, 2, 2);
		click(menu.getButton(DialogInterface.BUTTON_POSITIVE));
		FriendSearchActivity search = follow(contacts, FriendSearchActivity.class);
		EditText key = search.findViewById(R.id.et_friend_id);
		key.setText("李娜");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		HealthFriendDetailActivity detail = follow(search, HealthFriendDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.btn_dzh).getVisibility() == View.VISIBLE);
		assertEquals("女", text(detail, R.id.tv_sex));
		assertEquals("打招呼", text(detail, R.id.btn_dzh));
		click(detail, R.id.btn_dzh);
		assertEquals("打招呼成功,等待验证", awaitBar(detail));

		// 李娜 agrees in her messages; the chat asks once more and she confirms
		login(LI);
		FriendMessageActivity inbox = start(FriendMessageActivity.class, new Intent());
		ListView records = inbox.findViewById(R.id.listv_message);
		waitFor(() -> records.getAdapter().getCount() == 1);
		View greeting = row(records, 0);
		assertEquals("跑者张伟", ((TextView) greeting.findViewById(R.id.tv_msg_nc)).getText().toString());
		click(greeting.findViewById(R.id.btn_agree));
		waitFor(() -> shadowOf(inbox).peekNextStartedActivity() != null);
		FriendChatActivity chatLi = follow(inbox, FriendChatActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("跑者张伟", text(chatLi, R.id.tv_nickname_hrszs));
		send(chatLi, "明早一起跑");

		// 张伟 now has her among his contacts, and reads her words in the chat his messages open
		login(ZHANG);
		HealthFriendActivity again = start(HealthFriendActivity.class, new Intent());
		ListView friends = again.findViewById(R.id.lv_friend);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		FriendMessageActivity hisInbox = start(FriendMessageActivity.class, new Intent());
		ListView his = hisInbox.findViewById(R.id.listv_message);
		waitFor(() -> his.getAdapter().getCount() == 1);
		his.performItemClick(row(his, 0), 0, 0);
		FriendChatActivity chatZhang = follow(hisInbox, FriendChatActivity.class);
		waitFor(() -> messages(chatZhang) == 2);
		assertEquals("明早一起跑", lastText(chatZhang));
		send(chatZhang, "好，六点见");

		// her chat polls every ten seconds, from five seconds after it shows
		long end = System.currentTimeMillis() + 12000;
		while (messages(chatLi) < 3 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertEquals("好，六点见", lastText(chatLi));
	}
}
