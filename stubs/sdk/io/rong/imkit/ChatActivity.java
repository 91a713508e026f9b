package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Stand-in for the RongCloud IM kit's private chat screen (not served by any registry): views built
 * in code. Lists the messages between the connected user and extra "targetId" (title from extra
 * "title") with names and avatars from the user info provider, marks them read, and sends text.
 */
public class ChatActivity extends Activity implements Runnable, View.OnClickListener {
	private String mTargetId;
	private LinearLayout mList;
	private ScrollView mScroll;
	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTargetId = getIntent().getStringExtra("targetId");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, dp(12), 0, dp(12));
		root.addView(title);
		mScroll = new ScrollView(this);
		mList = new LinearLayout(this);
		mList.setOrientation(LinearLayout.VERTICAL);
		mScroll.addView(mList);
		root.addView(mScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		mInput = new EditText(this);
		mInput.setHint("请输入消息");
		bar.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(this);
		bar.addView(send);
		root.addView(bar);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RongIM.getInstance().mChatWatcher = this;
		run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (RongIM.getInstance().mChatWatcher == this) {
			RongIM.getInstance().mChatWatcher = null;
		}
	}

	/** 发送输入的文字 */
	@Override
	public void onClick(View v) {
		String text = mInput.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		mInput.setText("");
		RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, mTargetId,
				TextMessage.obtain(text), null, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
						Toast.makeText(ChatActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Integer messageId) {
					}
				});
	}

	/** 标记已读并重新列出消息：对方的在左，自己的在右 */
	@Override
	public void run() {
		RongIMClient client = RongIM.getInstance().getRongIMClient();
		client.markRead(mTargetId);
		mList.removeAllViews();
		for (RongIMClient.Message m : client.getMessages(mTargetId)) {
			boolean mine = !m.senderId.equals(mTargetId);
			UserInfo user = RongIM.getInstance().getUserInfo(m.senderId);
			LinearLayout row = new LinearLayout(this);
			row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			row.setPadding(dp(8), dp(6), dp(8), dp(6));
			ImageView avatar = new ImageView(this);
			if (user != null && user.getPortraitUri() != null && ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(user.getPortraitUri().toString(), avatar);
			}
			row.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
			TextView text = new TextView(this);
			text.setText((user != null ? user.getName() : m.senderId) + "\n" + m.content.getContent());
			text.setPadding(dp(8), 0, dp(8), 0);
			row.addView(text, mine ? 0 : 1);
			mList.addView(row);
		}
		mScroll.post(new Runnable() {
			@Override
			public void run() {
				mScroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
