// Stand-in for the app's XMPP server (not the real service): plain-text login by token, message routing between logged-in users.
package backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Speaks just enough XMPP for Smack 3.2.1 on 127.0.0.1:40010, without TLS: SASL PLAIN or jabber:iq:auth with the
 * app's token as user name and MD5("token=" + token) as password; the bound JID is userId@domain.
 */
final class XmppServer {

	static final int PORT = 40010;
	private static final Map<String, Session> ONLINE = new HashMap<String, Session>();
	private static int lastMessage;

	private XmppServer() {
	}

	static void start() throws IOException {
		final ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress(BackendServer.HOST, PORT));
		BackendServer.daemon(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						BackendServer.daemon(new Session(server.accept()));
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	/** Puts a chat message to a logged-in user on behalf of another user; false when the receiver is offline. */
	static boolean send(String fromUid, String toUid, String body) {
		Session to = online(toUid);
		if (to == null) {
			return false;
		}
		int id;
		synchronized (XmppServer.class) {
			id = ++lastMessage;
		}
		return to.write("<message type='chat' id='stub" + id + "' to='" + to.jid + "' from='" + fromUid + "@" + to.domain
				+ "/stub'><body>" + body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</body></message>");
	}

	private static synchronized Session online(String uid) {
		return ONLINE.get(uid);
	}

	private static String attr(String tag, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=(['\"])(.*?)\\1").matcher(tag);
		return m.find() ? m.group(2) : "";
	}

	private static String text(String xml, String element) {
		Matcher m = Pattern.compile("<" + element + "(\\s[^>]*)?>(.*?)</" + element + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(2).trim() : "";
	}

	/** One client connection: reads stanzas as raw text, one thread each. */
	static final class Session implements Runnable {

		private final Socket socket;
		private Writer out;
		String domain = BackendServer.HOST;
		String uid;
		String jid;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try (Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8")) {
				out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				StringBuilder stanza = null;
				int depth = 0;
				for (int c; (c = in.read()) != -1;) {
					if (c != '<') {
						if (stanza != null) {
							stanza.append((char) c);
						}
						continue;
					}
					StringBuilder tag = new StringBuilder("<");
					while (c != '>' && (c = in.read()) != -1) {
						tag.append((char) c);
					}
					String t = tag.toString();
					if (t.startsWith("</stream:stream")) {
						break;
					} else if (t.startsWith("<stream:stream")) {
						open(t);
					} else if (!t.startsWith("<?")) {
						stanza = stanza == null ? new StringBuilder() : stanza;
						stanza.append(t);
						depth += t.startsWith("</") ? -1 : t.endsWith("/>") ? 0 : 1;
						if (depth == 0) {
							handle(stanza.toString());
							stanza = null;
						}
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				synchronized (XmppServer.class) {
					if (uid != null && ONLINE.get(uid) == this) {
						ONLINE.remove(uid);
					}
				}
				write("</stream:stream>");
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		/** Answers a stream header: login offers before authentication, bind and session after it. */
		private void open(String header) {
			domain = attr(header, "to").length() > 0 ? attr(header, "to") : domain;
			write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='" + Integer.toHexString(hashCode())
					+ "' from='" + domain + "' version='1.0'><stream:features>"
					+ (uid == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
							+ "<auth xmlns='http://jabber.org/features/iq-auth'/>"
							: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
					+ "</stream:features>");
		}

		private void handle(String xml) throws IOException {
			String head = xml.substring(0, xml.indexOf('>') + 1);
			String id = attr(head, "id");
			String reply = "<iq type='result' id='" + id + "' from='" + domain + "'";
			if (xml.startsWith("<auth")) {
				String[] plain = new String(Base64.getDecoder().decode(text(xml, "auth")), "UTF-8").split("\u0000", -1);
				boolean ok = plain.length == 3 && login(plain[1], plain[2]);
				write(ok ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
						: "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
			} else if (xml.startsWith("<iq") && xml.contains("jabber:iq:auth") && attr(head, "type").equals("get")) {
				write(reply + "><query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>");
			} else if (xml.startsWith("<iq") && xml.contains("jabber:iq:auth")) {
				boolean ok = login(text(xml, "username"), text(xml, "password"));
				jid = ok ? uid + "@" + domain + "/" + text(xml, "resource") : null;
				write(ok ? reply + "/>" : "<iq type='error' id='" + id + "'><error code='401' type='auth'>"
						+ "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			} else if (xml.startsWith("<iq") && xml.contains("urn:ietf:params:xml:ns:xmpp-bind") && uid != null) {
				jid = uid + "@" + domain + "/" + (text(xml, "resource").length() > 0 ? text(xml, "resource") : "Smack");
				write(reply + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + jid + "</jid></bind></iq>");
			} else if (xml.startsWith("<iq") && !attr(head, "type").matches("result|error")) {
				write(reply + (xml.contains("jabber:iq:roster") ? "><query xmlns='jabber:iq:roster'/></iq>" : "/>"));
			} else if (xml.startsWith("<message") && jid != null) {
				Session to = online(attr(head, "to").replaceAll("@.*", ""));
				if (to != null) {
					to.write("<message from='" + jid + "'" + head.substring(8).replaceAll("\\sfrom=(['\"]).*?\\1", "") + xml.substring(head.length()));
				}
			}
		}

		/** Maps the token to its user; the password must be what PasswordHelper builds from {"token": token}. */
		private boolean login(String token, String password) {
			String user;
			synchronized (Store.class) {
				user = Store.tokens.get(token);
			}
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				String expected = String.format("%032x", new BigInteger(1, md5.digest(("token=" + token).getBytes("UTF-8"))));
				if (user == null || !expected.equals(password)) {
					return false;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			synchronized (XmppServer.class) {
				uid = user;
				ONLINE.put(uid, this);
			}
			return true;
		}

		synchronized boolean write(String xml) {
			if (out == null) {
				return false;
			}
			try {
				out.write(xml);
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
