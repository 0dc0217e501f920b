/*
 * Checks MessageDBService queries against the Robolectric database for each test: conversation
 * pages, the last message of a pair, unread counts and marking them read, the contact list and
 * status updates. save writes the id returned by the service back onto the dto, so later calls
 * that take a dto can find the row. ME is the local user, A and B are peers, and some rows involve
 * neither.
 */
package com.jalrarix.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.jalrarix.im.client.db.MessageDBService;
import com.jalrarix.im.client.dto.MessageDto;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDBServiceTest {

	private static final String ME = "1|zxb_b_d";
	private static final String A = "2|zxb_c";
	private static final String B = "3|zxb_c";

	private MessageDBService db;

	@Before
	public void setUp() {
		db = MessageDBService.getDBService(RuntimeEnvironment.getApplication());
	}

	private MessageDto save(long time, String from, String to, String text) {
		MessageDto dto = new MessageDto(time, from, to, "", text, 1, 0);
		dto.setId(db.saveMessageDtoWithId(dto));
		return dto;
	}

	@Test
	public void conversationPagesAreTheNewestOrderedOldestFirst() {
		save(100, A, ME, "a1");
		save(200, ME, A, "m1");
		save(250, B, ME, "other peer");
		save(300, A, ME, "a2");
		save(400, ME, A, "m2");

		// Four of the five rows are between A and ME. A page of 3 from offset 0 holds the three
		// newest (times 200, 300, 400), returned oldest first. A limit of 10 returns all four, and
		// B's row never appears.
		LinkedList<MessageDto> page = db.getMessageDtos(A, ME, 0, 0, 3);
		assertEquals(Arrays.asList("m1", "a2", "m2"), texts(page));
		assertEquals(Arrays.asList("a1", "m1", "a2", "m2"), texts(db.getMessageDtos(A, ME, 0, 0, 10)));
		assertEquals("m2", db.getLastMessageDtoBoth(A, ME).getMessage());
		assertEquals("other peer", db.getLastMessageDtoBoth(B, ME).getMessage());
		// A peer with no messages gives null.
		assertNull(db.getLastMessageDtoBoth("9|zxb_c", ME));
	}

	@Test
	public void unreadCountsOnlyIncomingUntilMarkedRead() {
		save(100, A, ME, "a1");
		MessageDto a2 = save(200, A, ME, "a2");
		save(300, ME, A, "m1");
		save(400, B, ME, "b1");

		// Only A's two incoming rows count; ME's own message to A and B's message do not.
		assertEquals(2, db.getUnreadMessageCountByFromUser(A, ME));
		db.setMessageReaded(new LinkedList<MessageDto>(Arrays.asList(a2)));
		assertEquals(1, db.getUnreadMessageCountByFromUser(A, ME));
		// The pair overload marks all of A's remaining messages read and leaves B's count
		// untouched.
		db.setMessageReaded(A, ME);
		assertEquals(0, db.getUnreadMessageCountByFromUser(A, ME));
		assertEquals(1, db.getUnreadMessageCountByFromUser(B, ME));
	}

	@Test
	public void contactHistoryListsEachPeerOnceAndStatusUpdatesPersist() {
		save(100, A, ME, "a1");
		save(200, ME, A, "m1");
		MessageDto toB = save(300, ME, B, "m2");
		save(400, "5|zxb_c", "6|zxb_c", "not mine");

		// The set comparison ignores order. The size check then requires each peer to be listed
		// once, although A appears in two rows.
		assertEquals(new HashSet<String>(Arrays.asList(A, B)), new HashSet<String>(db.getContactHistory(ME)));
		assertEquals(2, db.getContactHistory(ME).size());

		db.updateSendMessageStatus(toB, 12);
		assertEquals(12, db.getLastMessageDtoBoth(B, ME).getStatus());
	}

	private static java.util.List<String> texts(LinkedList<MessageDto> dtos) {
		java.util.List<String> list = new java.util.ArrayList<String>();
		for (MessageDto dto : dtos) {
			list.add(dto.getMessage());
		}
		return list;
	}
}
