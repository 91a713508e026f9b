package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongCloud IM kit (not served by any registry): connects through the in-process
 * RongIMClient, reports the connected user's unread private messages on the main thread whenever
 * the count changes, and opens its own plain chat screen (ChatActivity) with the input extensions
 * the app set. A tapped chat picture opens the app's viewer: the activity that answers
 * ACTION_VIEW_PHOTO in the app's manifest, with extras "photoUri" and "thumbnailUri".
 */
public class RongIM {
	/** 查看聊天图片的界面由应用提供 */
	public static final String ACTION_VIEW_PHOTO = "io.rong.imkit.action.VIEW_PHOTO";
	private static final RongIM sInstance = new RongIM();
	/** 私聊界面输入栏的扩展（图片、相机） */
	static InputProvider.ExtendProvider[] sExtensions = {};
	private static UserInfoProvider sProvider;
	private static boolean sCacheUserInfo;
	private final Map<String, UserInfo> mUserCache = new ConcurrentHashMap<String, UserInfo>();
	private OnReceiveUnreadCountChangedListener mUnreadListener;
	private int mLastUnread;
	/** 正在显示的聊天界面，存储变化时刷新 */
	Runnable mChatWatcher;
	private final Runnable mOnChanged = new Runnable() {
		@Override
		public void run() {
			int count = getRongIMClient().getUnreadCount();
			if (mUnreadListener != null && count != mLastUnread) {
				mLastUnread = count;
				mUnreadListener.onMessageIncreased(count);
			}
			if (mChatWatcher != null) {
				mChatWatcher.run();
			}
		}
	};

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	public interface LocationProvider {
		interface LocationCallback {
		}
	}

	private RongIM() {
		RongIMClient.setOnChangedListener(mOnChanged);
	}

	public static void init(Context context) {
		RongContext.init(context);
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	/** cache为true时记住提供者给出的用户信息 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
		sProvider = provider;
		sCacheUserInfo = cache;
	}

	/** 设定私聊界面输入栏的扩展（图片、相机） */
	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		sExtensions = providers;
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, callback);
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		mUserCache.put(userInfo.getUserId(), userInfo);
		new Handler(Looper.getMainLooper()).post(mOnChanged);
	}

	/** 用户信息：先查缓存，再问提供者 */
	UserInfo getUserInfo(String userId) {
		UserInfo info = mUserCache.get(userId);
		if (info == null && sProvider != null) {
			info = sProvider.getUserInfo(userId);
			if (info != null && sCacheUserInfo) {
				mUserCache.put(userId, info);
			}
		}
		return info;
	}

	/** 登记未读数监听：随即在主线程上报一次当前数目，之后每次变化时上报。 */
	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... types) {
		mUnreadListener = listener;
		mLastUnread = -1;
		new Handler(Looper.getMainLooper()).post(mOnChanged);
	}

	/** 打开与targetId的私聊界面 */
	public void startPrivateChat(Context context, String targetId, String title) {
		Intent intent = new Intent(context, ChatActivity.class).putExtra("targetId", targetId).putExtra("title", title);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
