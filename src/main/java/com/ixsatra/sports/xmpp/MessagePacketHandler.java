/*
 * Turns each received xmpp Message into a MicroMessage and acts on its biz field: one kind marks a
 * sent message as delivered, another is stored and announced. A stored push updates the per-user
 * message and chat tables and sends a local broadcast carrying the message. It then reports the
 * new unread count through EventDispatcher's listener. Every message except a delivery receipt is
 * answered with a receipt packet on the same connection.
 */
package com.ixsatra.sports.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ixsatra.sports.app.AppApplication;
import com.ixsatra.sports.bean.Chat;
import com.ixsatra.sports.bean.MicroMessage;
import com.ixsatra.sports.database.ChatTable;
import com.ixsatra.sports.database.PrivMsgDetail;
import com.ixsatra.sports.database.PrivMsgTable;
import com.ixsatra.sports.utils.AutoIncrementIDFactory;
import com.ixsatra.sports.utils.DebugLog;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * xmpp消息接收
 */
public class MessagePacketHandler {

	private Context context;
	private LocalBroadcastManager broadcastManager;
	private String userId = "";

	public MessagePacketHandler(Context context) {
		this.context = context;
		// The user id is read once here, so stored rows and receipts use the id that was current
		// when the handler was built.
		this.userId = SharedPrefHelper.getUserId();
		this.broadcastManager = AppApplication.getInstance().getLocalBroadcastManager();
		
	}

	/**
	 * 处理消息
	 * 
	 * @param packet 消息实体
	 */
	public void handleMessage(Packet packet, XMPPConnection xmppConn) {
		if (packet instanceof Message) {
			String id= packet.getPacketID();
			DebugLog.logw("", "process Ack Id:"+id);
			MicroMessage msg = MicroMessage.analyseMsgBody(((Message) packet).getBody());
			msg.actionType = 1;
			msg.setId(id);
			String from=packet.getFrom();
			String to=packet.getTo();
			// Both addresses are expected to contain '@'. The user id is the text before it, so
			// "42@host/res" gives "42".
			int index=from.indexOf("@");
			msg.fromUserId=from.substring(0, index);
			DebugLog.logd("receive message fromUserId:"+msg.fromUserId);
			index=to.indexOf("@");
			msg.toUserId=to.substring(0, index);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			String biz = msg.getBiz();
			if (biz.equals(Chat.PUSH_ACTIONS[1])) {
				// A receipt for a message this side sent: the stored row with this packet id gets
				// send status 0, and no receipt is sent back.
				PrivMsgTable.updateSendStatus(context, id, 0);
				intent.setAction(Chat.getAction(13));
				bundle.putSerializable("msg_obj", msg);
				intent.putExtras(bundle);
				broadcastManager.sendBroadcast(intent);
			} else {
				if (biz.equals(Chat.PUSH_ACTIONS[0])) {
					saveIncomingMessage(msg);
					intent.setAction(Chat.getAction(0));
					bundle.putSerializable("msg_obj", msg);
					intent.putExtras(bundle);
					broadcastManager.sendBroadcast(intent);
					notifyUnreadCount();
					DebugLog.logw("", "process push: sendBroadcast...");
				}
				// Reached for every biz other than the receipt one, including kinds that are not
				// stored. The reply carries the incoming packet id both as its packet id and in
				// its body.
				Message ackPacket = new Message();
				ackPacket.setFrom(userId + "");
				ackPacket.setTo(packet.getFrom());
				ackPacket.setType(Message.Type.groupchat);
				
				ackPacket.setPacketID(((Message) packet).getPacketID());
				ackPacket.setBody("{\"biz\":\"received\",\"id\":\""+((Message) packet).getPacketID()+"\"}");
				DebugLog.logw("", "processPacket send ackPacket："+ackPacket.toXML());
				xmppConn.sendPacket(ackPacket);
			}
		}
	}

	/**
	 * 数字变化通知
	 */
	private void notifyUnreadCount() {
		// A listener must be set on EventDispatcher before pushes arrive, since getListener is
		// used without a check. The count is recomputed from the chat table after the save.
		EventDispatcher.getInstance().getListener().notifyCountChange("privmsg_count", ChatTable.countUnread(context, userId), 0);
	}

	/**
	 * 保存接受消息
	 * 
	 * @param msg 聊天实体类
	 */
	private void saveIncomingMessage(MicroMessage msg) {
		// Stores the message only when PrivMsgTable.canInsert accepts its id; otherwise neither
		// the message nor the chat summary is touched.
		boolean insertable = PrivMsgTable.canInsert(context, msg.getId());
		if (insertable) {
			int mkeyId=AutoIncrementIDFactory.getInstance(context).getID();
			PrivMsgDetail chatMessage = new PrivMsgDetail(msg.fromUserId, msg.getContent(),
					StringUtils.formatDate(msg.getDate()), 1);
			chatMessage.setKeyId(mkeyId);
			chatMessage.setSreqId(msg.getId());
			chatMessage.setMsgType(msg.getType());
			chatMessage.setAudioId(msg.getAudioId());
			chatMessage.setAudioDur(msg.getAudioDuration());
			chatMessage.setPhotoId(msg.getPhotoId());
			chatMessage.setUrl(msg.getUrl());
			chatMessage.setSize(msg.getSize());
			if(msg.getType()==1){
				chatMessage.setSendStatus(PrivMsgDetail.STATUS_SEND_OK);
			}
			else{
				chatMessage.setSendStatus(PrivMsgDetail.STATUS_SEND_ING);				
			}
		
			PrivMsgTable.insertMessage(context, userId, msg.toUserId, chatMessage);

			// The chat summary is looked up with type 0 and the recipient id as target. An
			// existing row has its unread count raised by one, for example from 2 to 3, and a
			// missing one is inserted with a count of 1.
			Chat chat = ChatTable.findChat(context, userId, msg.toUserId, 0);
			if (chat != null) {
				DebugLog.logd("chat.getUnreadCount():"+chat.getUnreadCount());
				updateChatSummary(msg.getContent(), msg.fromUserId,
						StringUtils.formatDate(msg.getDate()),
						chat.getUnreadCount() + 1, chat);
				ChatTable.updateChat(context, userId, chat);
			} else {
				Chat newChat = new Chat(0,msg.toUserId);
				updateChatSummary(msg.getContent(), msg.fromUserId,
						StringUtils.formatDate(msg.getDate()), 1,
						newChat);
				ChatTable.insertChatForUser(context, userId, newChat);
			}
		}
	}
	
	/**
	 * 保存最近一条消息的概要信息
	 * 
	 * @param cont 内容
	 * @param fromId 来自的人id
	 * @param timestamp 时间缀
	 * @param unreadCount 未读消息数量
	 * @param chat 聊天实体类
	 */
	private void updateChatSummary(String cont, String fromId,
			String timestamp, int unreadCount, Chat chat) {
		// Only changes the bean; the caller must still write it with ChatTable.
		chat.setLastText(cont);
		chat.setLastUserId(fromId);
		chat.setLastTime(timestamp);
		chat.setUnreadCount(unreadCount);
	}
}
