/*
 * Keeps one xmpp connection logged in for the current user and retries in the background when it
 * is lost. markRunning clears the closed flag and starts a ReloginThread. That thread waits five
 * seconds, tears down any existing connection and calls ensureConnected, looping until login
 * succeeds or shutdown sets closed. ensureConnected creates the connection with a message
 * listener, connects and logs in with the stored token. Login then registers a connection listener
 * that schedules another retry on errors or stops on a login conflict. The fields connection,
 * closed and reloginThread are shared between callers, the retry thread and smack's listener
 * callbacks.
 */
package com.ixsatra.sports.xmpp;

import android.content.Context;

import com.ixsatra.sports.constants.NetConsts;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.PasswordHelper;
import com.ixsatra.sports.utils.SharedPrefHelper;

import java.util.HashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class XmppConnectionManager {

	// 当前的上下文
	private Context context;
	
	// 重连线程
	private ReloginThread reloginThread = null;

	// xmpp连接
	private XMPPConnection connection = null;
	
	// 消息监听器
	PacketListener packetListener = null;
	
	// 关闭标识
	private boolean closed = false;
	
	/**
	 * 根据Context构造
	 * 
	 * @param context context
	 */
	public XmppConnectionManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 保证连接，相当于重连的作用
	 * 
	 * @return true:连接成功 
	 * false:连接失败
	 */
	private boolean ensureConnected() {
		// On any failure a retry is scheduled. When this runs on the retry thread itself, that
		// thread is still alive, so no second thread starts and its loop simply tries again.
		synchronized (this) {
			// 创建连接
			initConnection(context);
			// 获取xmpp
			XMPPConnection xmppConn = getConnection();
			// 当xmpp连接为空的时候
			if (null == xmppConn) {
				DebugLog.logi("", "getXMPPConnection  null");
				scheduleRelogin();
			} else {
				if (!xmppConn.isConnected()) {
					DebugLog.logi("", "Connected to " + xmppConn.getHost());
					try {
						xmppConn.connect();
					} catch (XMPPException e) {
						DebugLog.loge("", "Xmpp connect:" + e.getMessage());
						scheduleRelogin();
						return false;
					}
				}
				// 登录xmpp服务器
				loginConnection(connection);
				// 检查是否连接上
				if (xmppConn.isAuthenticated()) {
					DebugLog.logi("", "xmpp isAuthenticated success");
					return true;
				} else {
					scheduleRelogin();
				}
			}
		}
		return false;
	}

	/**
	 * 登录xmpp连接 
	 * 
	 * @param xmppConn xmpp连接
	 */
	private void loginConnection(XMPPConnection xmppConn) {
		if (!xmppConn.isAuthenticated()) {
			DebugLog.logi("", " !isAuthenticated");
			String token = SharedPrefHelper.getUserToken();
			HashMap<String,String> map=new HashMap<String, String>();
			map.put("token", token);
			// The token serves as the user name, and PasswordHelper derives the password from it.
			String userPass = PasswordHelper.buildPassword(map);
			try {
				xmppConn.login(token, userPass);
				// Presence is sent by hand here because the connection configuration turns
				// automatic presence off.
				Presence presence = new Presence(Presence.Type.available);
				getConnection().sendPacket(presence);
				// 注册连接监听
				registerConnectionListener(connection);
			} catch (XMPPException e) {
				DebugLog.loge("", "connectLogin:" + e.getMessage());
				scheduleRelogin();
			} catch (IllegalStateException e) {
				DebugLog.loge("", "connectLogin:" + e.getMessage());
				scheduleRelogin();
			}
		}
	}
	
	/**
	 * 注册消息监听
	 * 
	 * @param xmppConn xmpp实体
	 */
	private void registerMessageListener(XMPPConnection xmppConn) {
		// Only Message packets pass the filter, which keeps the cast in processPacket valid.
		PacketFilter packetFilter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				DebugLog.logw("", "accept(Packet packet)");
				if (packet instanceof Message) {
					return true;
				}
				return false;
			}
		};
		final MessagePacketHandler handler = new MessagePacketHandler(context);
		packetListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				DebugLog.logw("", "processPacket received message packet：" + ((Message) packet).toXML());
				// Replies go through the connection field as it is when the packet arrives.
				handler.handleMessage(packet, connection);
			}
		};
		xmppConn.addPacketListener(packetListener, packetFilter);
	}

	/**
	 * 注册连接监听 
	 * 
	 * @param conn xmpp连接
	 */
	private void registerConnectionListener(XMPPConnection conn) {
		conn.addConnectionListener(new ConnectionListener() {
			@Override
			public void reconnectionFailed(Exception e) {
				DebugLog.logw("", "reconnectionFailed :" + e.getMessage());
				scheduleRelogin();
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
				DebugLog.logi("", "reconnectionSuccessful");

			}

			@Override
			public void connectionClosedOnError(Exception e) {
				// A stream error containing "(conflict)" stops all retrying and reports to the
				// EventDispatcher listener. Any other error schedules a retry.
				if (e.getMessage() != null && e.getMessage().contains("stream:error") && e.getMessage().contains("(conflict)")) {
					DebugLog.logw("", "connectionClosedOnError:" + e.getMessage());
					handleConflict();
				} else {
					DebugLog.logw("", "connectionClosedOnError:" + e.getMessage() + "");
					scheduleRelogin();
				}
			}

			@Override
			public void connectionClosed() {
				DebugLog.logi("", "connectionClosed");
			}
		});
	}

	/**
	 * 构建一个xmpp连接
	 * 
	 * @return xmpp连接 
	 */
	private static XMPPConnection createConnection() {
		String host = SharedPrefHelper.getSharedPref().getString(NetConsts.XMPP_SERVER_HOST, "");
		int port = SharedPrefHelper.getSharedPref().getInt("", NetConsts.XMPP_C2S_PORT_VALUE);
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		// Smack's own reconnection is off, so ReloginThread is the only retry path; roster loading
		// and automatic presence are off as well.
		config.setReconnectionAllowed(false);
		config.setSASLAuthenticationEnabled(false);
		config.setRosterLoadedAtLogin(false);
		config.setSendPresence(false);
		return new XMPPConnection(config);
	}

	/**
	 * 创建xmpp连接
	 * 
	 * @param context context
	 * @return xmpp连接
	 */
	private XMPPConnection initConnection(Context context) {
		synchronized (this) {
			if (connection == null) {
				// The message listener is attached once per new connection. destroyConnection
				// nulls the field, so the next call builds a fresh connection.
				connection = createConnection();
				if (connection != null) {
					// 注册消息接受监听
					registerMessageListener(connection);
				}
			}
		}
		return connection;
	}

	/**
	 * 重连计划
	 */
	private void scheduleRelogin() {
		if (!closed) {
			synchronized (this) {
				// At most one retry thread runs: a new one starts only when none exists or the old
				// one has finished.
				if (reloginThread == null || !reloginThread.isAlive()) {
					reloginThread = new ReloginThread();
					reloginThread.start();
				}
			}
		}
	}

	/**
	 * 重连的内部类
	 */
	private final class ReloginThread extends Thread {
		private int attempts = 0;

		public void run() {
			boolean logined = false;
			while (!logined && !closed) {
				try {
					// Each attempt waits 5000 ms first, so the first retry after markRunning
					// begins about five seconds later. An interrupt only cuts the wait short.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					DebugLog.logw("", "...ReloginThread InterruptedException:" + e.getMessage());
				}
				if (closed) {
					return;
				}
				if (closed) {
					reloginThread = null;
					return;
				}

				// 关闭连接
				XMPPConnection conn = getConnection();
				if (conn != null) {
					// The old connection is dropped before every attempt, so each try builds,
					// connects and logs in a new one.
					destroyConnection();
				}

				if (!closed) {
					logined = ensureConnected();
				}

				attempts++;
			}
			attempts = 0;
			reloginThread = null;
		}
	}

	/**
	 * 获取xmpp连接
	 * 
	 * @return xmpp连接
	 */
	public XMPPConnection getConnection() {
		return connection;
	}
	
	/**
	 * 关闭连接
	 */
	private void disconnectConnection() {
		synchronized (this) {
			if (connection != null && connection.isConnected()) {
				connection.disconnect();
			}
			DebugLog.logw("", "xmppConnection disConnect");
		}
	}
	
	/**
	 * 销毁连接
	 */
	private void destroyConnection() {
		// Disconnects first, then removes the message listener and clears the field so that
		// initConnection will create a new connection.
		disconnectConnection();
		synchronized (this) {
			if (connection != null) {
				if (packetListener != null) {
					connection.removePacketListener(packetListener);
				}
				connection = null;
			}
		}
		DebugLog.logw("", "Destroy Connecttion");
	}

	/**
	 * 销毁连接的线程
	 */
	private final class DestroyThread extends Thread {
		public void run() {
			DebugLog.logw("", "Destroy Connecttion  Thread start");
			destroyConnection();
		}
	}

	/**
	 * 退出
	 */
	private void logout() {
		DebugLog.logw("", "....logout");
		new DestroyThread().start();
		DebugLog.logw("", "....logout....");
	}

	/**
	 * 关闭
	 */
	public void shutdown() {
		// closed is set before the teardown so the retry loop and scheduleRelogin stop. The
		// connection is destroyed on its own thread, so it may still exist when this returns.
		markStopped();
		logout();
		reloginThread = null;
	}
	
	/**
	 * 停止标记
	 */
	private void markStopped() {
		closed = true;
	}

	/**
	 * 启动标记
	 */
	public void markRunning() {
		closed = false;
		scheduleRelogin();
	}
	
	/**
	 * 处理冲突
	 */
	private void handleConflict() {
		// Marking stopped first keeps this conflict from triggering further retries. The listener
		// must already be set on EventDispatcher.
		markStopped();
		EventDispatcher.getInstance().getListener().xmppConflict();
	}

}
