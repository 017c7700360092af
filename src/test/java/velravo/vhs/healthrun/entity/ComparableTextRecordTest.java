package velravo.vhs.healthrun.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ComparableTextRecordTest {

	private static ComparableTextRecord message(String chatId, String content) {
		ComparableTextRecord record = new ComparableTextRecord();
		record.setText1(chatId);
		record.setText7(content);
		return record;
	}

	/** ChatAdapter.addUnique skips a message the list already contains: the same chat_id. */
	@Test
	public void sameChatIdIsTheSameMessage() {
		List<ComparableTextRecord> shown = new ArrayList<ComparableTextRecord>();
		shown.add(message("101", "你好"));
		assertTrue(shown.contains(message("101", "你好（重新拉取）")));
		assertFalse(shown.contains(message("102", "你好")));
	}
}
