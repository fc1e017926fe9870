package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.solvevan.pinche.db.ChatMsgTable;
import com.solvevan.pinche.entity.ChatMsg;
import com.solvevan.pinche.parse.JSONParseFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A chat message as the chat server pushes it, parsed, stored and read back as the chat screens do. */
public class StorageTest extends AppTestBase {

	private static ChatMsg pushed(String json) {
		ChatMsg m = new ChatMsg(JSONParseFactory.parseChatItem(JSON.parseObject(json)));
		m.flag = ChatMsg.UNREAD;
		return m;
	}

	@Test
	public void pushedChatIsStoredUnreadAndReadBackPerConversationNewestFirst() {
		ChatMsgTable table = new ChatMsgTable(RuntimeEnvironment.getApplication());
		ChatMsg in = pushed("{\"senduserid\":\"p1\",\"senduserpkid\":7,\"sendusername\":\"老王\",\"receiveuserid\":\"me\","
				+ "\"receiveuserpkid\":3,\"receiveusername\":\"我\",\"type\":0,\"content\":\"明早七点走\","
				+ "\"planid\":\"pl9\",\"planname\":\"上班\",\"showPlanFlag\":1}");
		table.saveChatMsg(in);
		ChatMsg out = new ChatMsg();
		out.senduserid = "me";
		out.revuserid = "p1";
		out.msgtype = "TEXT";
		out.content = "好的";
		out.flag = ChatMsg.SENDSUCCESS;
		out.createtime = in.createtime + 1000;
		table.saveChatMsg(out);
		table.saveChatMsg(pushed("{\"senduserid\":\"p2\",\"receiveuserid\":\"me\",\"type\":1,"
				+ "\"voicelength\":\"4\",\"voiceurl\":\"http://127.0.0.1/files/v1.amr\"}"));

		List<ChatMsg> chat = table.queryChatMsg("p1", "me", 0, 1, 20);
		assertEquals(2, chat.size());
		assertEquals("好的", chat.get(0).content);
		ChatMsg got = chat.get(1);
		assertEquals(ChatMsg.RECV, got.sendRecv.intValue());
		assertEquals("me", got.senduserid);
		assertEquals("老王", got.revnickname);
		assertEquals(7, got.revuserpkid.intValue());
		assertEquals("明早七点走", got.content);
		assertEquals("TEXT", got.msgtype);
		assertEquals("pl9", got.planid);
		assertEquals(true, got.isShowplan());
		assertEquals(ChatMsg.UNREAD, got.flag.intValue());
		// page 2 of size 1 is the older message
		assertEquals("明早七点走", table.queryChatMsg("p1", "me", 0, 2, 1).get(0).content);

		table.updateChatMsgState("p1", "me");
		chat = table.queryChatMsg("p1", "me", 0, 1, 20);
		assertEquals(ChatMsg.SENDSUCCESS, chat.get(0).flag.intValue());
		assertEquals(ChatMsg.READ, chat.get(1).flag.intValue());
		ChatMsg voice = table.queryChatMsg("p2", "me", 0, 1, 20).get(0);
		assertEquals(ChatMsg.UNREAD, voice.flag.intValue());
		assertEquals("VOICE", voice.msgtype);
		assertEquals("http://127.0.0.1/files/v1.amr", voice.voiceUrl);
		assertEquals("4", voice.voiceLength);

		ArrayList<ChatMsg> recent = table.queryRecentChat("me", 1, 50);
		HashSet<String> partners = new HashSet<String>();
		for (ChatMsg m : recent) {
			partners.add(m.revuserid);
		}
		assertEquals(2, recent.size());
		assertEquals(new HashSet<String>(java.util.Arrays.asList("p1", "p2")), partners);
	}
}
