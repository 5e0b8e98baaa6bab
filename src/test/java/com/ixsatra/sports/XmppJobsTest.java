/*
 * Checks the app's private-message path end to end: the logged-in app holds an XMPP session, a
 * second member's Smack client sends it chat messages with JSON bodies, and the test reads the
 * app's reply, its message content provider and the main screen's badge. Message ids tie the steps
 * together: the first message's id is the id in the acknowledgement and the key of the stored row
 * whose send status a later received note changes. Logging out is checked last, through the stub
 * helper's send endpoint.
 */
package com.ixsatra.sports;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixsatra.sports.activity.MainActivity;
import com.ixsatra.sports.activity.UserCenterActivity;
import com.ixsatra.sports.activity.WelcomeActivity;
import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.database.PrivMsgDetail;
import com.ixsatra.sports.database.PrivmsgDetailColumns;
import com.ixsatra.sports.utils.PasswordHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Private messages over XMPP reach the logged-in user, are stored, acknowledged and counted on the badge. */
public class XmppJobsTest extends JobTestBase {

	/**
	 * A message from another member is acknowledged and shows on the main screen's badge; a "received" answer
	 * updates the send status; logging out ends the XMPP session.
	 */
	@Test
	public void privateMessageShowsOnBadge() throws Exception {
		final String me = loggedIn("收信人").getString("user_id");
		MainActivity main = open(MainActivity.class, null);
		// Messages are sent only once the app's own connection exists and is authenticated.
		waitUntil("the app's XMPP login", new Callable<Boolean>() {
			public Boolean call() {
				XMPPConnection c = AppApplication.getInstance().getXmppManager().getConnection();
				return c != null && c.isAuthenticated();
			}
		});
		JSONObject sender = newUser("发信人", "secret123");
		XMPPConnection peer = connect(sender.getString("token"));
		// The collector is made before sending, since a Smack collector sees only packets that
		// arrive after it exists.
		PacketCollector answers = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		// The packet id m1 is the id the acknowledgement and the stored row carry.
		peer.sendPacket(message(me, "m1", new JSONObject().put("biz", "new").put("type", 2).put("url", "http://photo-server.example/a.png")));
		final TextView badge = (TextView) main.findViewById(R.id.msg_count);
		waitUntil("the badge", new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
			}
		});
		// nextResult(5000) waits up to 5000 ms and gives null on timeout, which then fails at
		// getBody.
		Message ack = (Message) answers.nextResult(5000);
		assertEquals("received", new JSONObject(ack.getBody()).getString("biz"));
		assertEquals("m1", new JSONObject(ack.getBody()).getString("id"));
		// Until the peer answers, the stored row for m1 stays in STATUS_SEND_ING.
		assertEquals(PrivMsgDetail.STATUS_SEND_ING, sendStatus("m1"));
		// A received note with the same id moves that row to STATUS_SEND_OK.
		peer.sendPacket(message(me, "m1", new JSONObject().put("biz", "received")));
		waitUntil("the send status", new Callable<Boolean>() {
			public Boolean call() {
				return sendStatus("m1") == PrivMsgDetail.STATUS_SEND_OK;
			}
		});
		// The badge still reads 1, so the received note was not counted as a new message.
		assertEquals("1", badge.getText().toString());
		peer.disconnect();
		UserCenterActivity center = open(UserCenterActivity.class, null);
		click(center, R.id.btn_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStart(WelcomeActivity.class);
		final String from = sender.getString("user_id");
		waitUntil("the logout to end the XMPP session", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls until the send endpoint reports sent false for this pair of users.
				return !stub("/xmpp/send", "from_user_id", from, "to_user_id", me, "body", "{}").getBoolean("sent");
			}
		});
	}

	/** Another member's XMPP client, logged in as the app logs in: the token and its password. */
	private static XMPPConnection connect(String token) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 40010);
		// With SASL off, Smack logs in with the older non-SASL authentication.
		config.setSASLAuthenticationEnabled(false);
		// No reconnect after the peer disconnects later in the test.
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// The username is the token; the password is built from a map holding only that token.
		c.login(token, PasswordHelper.buildPassword(params));
		return c;
	}

	private static Message message(String to, String id, JSONObject body) {
		Message m = new Message(to + "@127.0.0.1", Message.Type.chat);
		// The packet id is the message id the app echoes in its acknowledgement.
		m.setPacketID(id);
		m.setBody(body.toString());
		return m;
	}

	private static int sendStatus(String id) {
		Cursor c = AppApplication.getInstance().getContentResolver().query(Uri.parse("content://com.ixsatra.sports.provider/privmsg"),
				new String[] { PrivmsgDetailColumns.SEND_STATUS }, PrivmsgDetailColumns.SREQID + "=?", new String[] { id }, null);
		try {
			// -1 when no row has that SREQID; the cursor is closed either way.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}
}
