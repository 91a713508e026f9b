package io.rong.imlib;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * Stand-in for the RongCloud IM client library (not served by any registry). The IM cloud is
 * replaced in-process: messages live in a process-wide in-memory store. A token (issued by the
 * app's backend) has the form "userId:anything"; connect marks that user as connected.
 * Callbacks run on the main thread. Like the IM cloud's message routing, every message sent is also posted to
 * the app backend's route address (the backend counts a user's private messages there). A picture sent is first
 * stored in the IM cloud's file storage, played here by the file host stand-in, through its upload protocol.
 */
public class RongIMClient {
	/** 本应用在IM控制台配置的消息路由地址 */
	public static String sRouteUrl = "http://api.example/imRoute";
	/** 图片消息的文件存储地址 */
	public static String sFileUrl = "http://files.app.example/";
	private static final RongIMClient sInstance = new RongIMClient();
	private static final List<Message> sStore = new ArrayList<Message>();
	private static String sUserId;
	private static Runnable sOnChanged;

	/** 错误码 */
	public enum ErrorCode {
		TOKEN_EMPTY, NOT_CONNECTED, UPLOAD_FAILED
	}

	public interface ConnectCallback {
		void onSuccess(String userId);

		void onError(ErrorCode errorCode);

		void onTokenIncorrect();
	}

	public interface SendMessageCallback {
		void onError(Integer messageId, ErrorCode errorCode);

		void onSuccess(Integer messageId);
	}

	/** 存储中的一条私聊消息 */
	public static final class Message {
		public final String senderId;
		public final String targetId;
		public final MessageContent content;
		boolean read;

		Message(String senderId, String targetId, MessageContent content) {
			this.senderId = senderId;
			this.targetId = targetId;
			this.content = content;
		}
	}

	public static RongIMClient getInstance() {
		return sInstance;
	}

	/**
	 * 用后台签发的token连接，取代之前的连接：空token回调onError，没有用户id部分回调onTokenIncorrect，
	 * 这两种情况下不再有用户连接。
	 */
	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		// The user id comes from the token text alone: it is everything before the first colon. So
		// "u1:x" connects as u1, while ":x" or "u1" gives onTokenIncorrect. The real client has
		// the RongCloud server check the token instead.
		int colon = token == null ? -1 : token.indexOf(':');
		final String userId = colon > 0 ? token.substring(0, colon) : null;
		synchronized (sStore) {
			sUserId = userId;
		}
		changed();
		post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onError(ErrorCode.TOKEN_EMPTY);
				} else if (userId == null) {
					callback.onTokenIncorrect();
				} else {
					callback.onSuccess(userId);
				}
			}
		});
		return sInstance;
	}

	/** 当前连接的用户id，未连接时为null */
	public String getCurrentUserId() {
		synchronized (sStore) {
			return sUserId;
		}
	}

	/**
	 * 以当前用户的身份给targetId发一条消息；未连接时回调onError。图片先在后台线程存到文件存储，
	 * 存不进去时回调onError。
	 */
	public void sendMessage(Conversation.ConversationType type, final String targetId, final MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback) {
		if (content instanceof ImageMessage && getCurrentUserId() != null) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					try {
						((ImageMessage) content).setRemoteUri(upload(((ImageMessage) content).getLocalUri()));
						deliver(targetId, content, callback);
					} catch (Exception e) {
						post(new Runnable() {
							@Override
							public void run() {
								callback.onError(null, ErrorCode.UPLOAD_FAILED);
							}
						});
					}
				}
			});
		} else {
			deliver(targetId, content, callback);
		}
	}

	private static void deliver(String targetId, MessageContent content, final SendMessageCallback callback) {
		final int id;
		final String from;
		synchronized (sStore) {
			from = sUserId;
			if (sUserId != null) {
				// Messages stay only in this process-wide list, so they are lost when the process
				// ends and are seen only by whoever later connects in this same process. The real
				// client sends them through the RongCloud servers.
				sStore.add(new Message(sUserId, targetId, content));
			}
			id = sUserId == null ? -1 : sStore.size();
		}
		if (id > 0) {
			changed();
			route(from, targetId, content);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (id > 0) {
					callback.onSuccess(id);
				} else {
					callback.onError(null, ErrorCode.NOT_CONNECTED);
				}
			}
		});
	}

	/** 当前用户与targetId之间的消息，按发送先后。 */
	public List<Message> getMessages(String targetId) {
		List<Message> list = new ArrayList<Message>();
		synchronized (sStore) {
			for (Message m : sStore) {
				if (m.senderId.equals(sUserId) && m.targetId.equals(targetId)
						|| m.senderId.equals(targetId) && m.targetId.equals(sUserId)) {
					list.add(m);
				}
			}
		}
		return list;
	}

	/** 把targetId发给当前用户的消息标为已读。 */
	public void markRead(String targetId) {
		boolean marked = false;
		synchronized (sStore) {
			for (Message m : sStore) {
				if (!m.read && m.senderId.equals(targetId) && m.targetId.equals(sUserId)) {
					m.read = marked = true;
				}
			}
		}
		if (marked) {
			changed();
		}
	}

	/** 当前用户的未读私聊消息数 */
	public int getUnreadCount() {
		int count = 0;
		synchronized (sStore) {
			for (Message m : sStore) {
				if (!m.read && m.targetId.equals(sUserId)) {
					count++;
				}
			}
		}
		return count;
	}

	/** 登记存储变化（连接、新消息、已读）时在主线程上运行的回调，供IM界面使用。 */
	public static void setOnChangedListener(Runnable onChanged) {
		sOnChanged = onChanged;
	}

	private static void changed() {
		if (sOnChanged != null) {
			post(sOnChanged);
		}
	}

	/** 在后台线程把消息转发到路由地址；失败时只丢弃（路由不影响发送结果） */
	private static void route(final String from, final String to, final MessageContent content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean image = content instanceof ImageMessage;
					String text = image ? ((ImageMessage) content).getRemoteUri().toString() : ((TextMessage) content).getContent();
					String body = "fromUserId=" + URLEncoder.encode(from, "UTF-8") + "&toUserId=" + URLEncoder.encode(to, "UTF-8")
							+ "&channelType=PERSON&objectName=" + (image ? "RC%3AImgMsg" : "RC%3ATxtMsg") + "&content="
							+ URLEncoder.encode(text, "UTF-8");
					post(sRouteUrl, "application/x-www-form-urlencoded", body.getBytes("UTF-8"));
				} catch (Exception e) {
					// 路由地址不可达
				}
			}
		}, "im-route").start();
	}

	/** 把图片存进文件存储（先领文件名，再分段上传），返回它的网络地址 */
	private static Uri upload(Uri localUri) throws Exception {
		byte[] picture = read(RongContext.getInstance().getContentResolver().openInputStream(localUri));
		String name = new JSONObject(post(sFileUrl + "initial", "application/x-www-form-urlencoded", "fileType=1".getBytes("UTF-8")))
				.getJSONObject("conclusion").getString("fileName");
		String boundary = "rc" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileName\"\r\n\r\n" + name + "\r\n--"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n").getBytes("UTF-8"));
		body.write(picture);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		JSONObject reply = new JSONObject(post(sFileUrl + "upload", "multipart/form-data; boundary=" + boundary, body.toByteArray()));
		if (!"1".equals(reply.optString("result"))) {
			throw new IOException("文件存储拒收：" + reply);
		}
		return Uri.parse(sFileUrl + name + ".jpg");
	}

	/** POST一段内容，返回应答正文 */
	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		OutputStream out = c.getOutputStream();
		out.write(body);
		out.close();
		return new String(read(c.getInputStream()), "UTF-8");
	}

	/** 读完并关闭一个输入流 */
	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
