package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;

/**
 * Stand-in for the RongCloud IM kit's private chat screen (not served by any registry): views built
 * in code. Lists the messages between the connected user and extra "targetId" (title from extra
 * "title") with names and avatars from the user info provider, marks them read, and sends text.
 * The input extensions the app set add 图片 (a picture from the album) and 拍照 (the camera); a
 * picture is sent as an image message, and a tap on one opens the app's photo viewer.
 */
public class ChatActivity extends Activity implements Runnable, View.OnClickListener {
	private static final int PICK_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private String mTargetId;
	private LinearLayout mList;
	private ScrollView mScroll;
	private EditText mInput;
	private File mCameraFile;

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
		for (InputProvider.ExtendProvider extension : RongIM.sExtensions) {
			boolean camera = extension instanceof CameraInputProvider;
			Button button = new Button(this);
			button.setText(camera ? "拍照" : "图片");
			button.setTag(camera ? TAKE_PICTURE : PICK_PICTURE);
			button.setOnClickListener(this);
			bar.addView(button);
		}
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

	/** 发送输入的文字，或从相册、相机取一张图片 */
	@Override
	public void onClick(View v) {
		if (v.getTag() != null) {
			Intent intent;
			if ((Integer) v.getTag() == TAKE_PICTURE) {
				File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
				mCameraFile = new File(dir, "rc_" + System.currentTimeMillis() + ".jpg");
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
			} else {
				intent = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			}
			try {
				startActivityForResult(intent, (Integer) v.getTag());
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		String text = mInput.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		mInput.setText("");
		send(TextMessage.obtain(text));
	}

	/** 相册选中的或相机拍下的图片作为图片消息发出 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			send(ImageMessage.obtain(requestCode == TAKE_PICTURE ? Uri.fromFile(mCameraFile) : data.getData()));
		}
	}

	private void send(MessageContent content) {
		RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, mTargetId,
				content, null, null, new RongIMClient.SendMessageCallback() {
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
			String name = user != null ? user.getName() : m.senderId;
			TextView text = new TextView(this);
			text.setPadding(dp(8), 0, dp(8), 0);
			if (m.content instanceof ImageMessage) {
				text.setText(name);
				LinearLayout column = new LinearLayout(this);
				column.setOrientation(LinearLayout.VERTICAL);
				column.addView(text);
				column.addView(picture((ImageMessage) m.content), new LinearLayout.LayoutParams(dp(120), dp(120)));
				row.addView(column, mine ? 0 : 1);
			} else {
				text.setText(name + "\n" + ((TextMessage) m.content).getContent());
				row.addView(text, mine ? 0 : 1);
			}
			mList.addView(row);
		}
		mScroll.post(new Runnable() {
			@Override
			public void run() {
				mScroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/** 聊天里的一张图片，点击时由应用的图片界面打开 */
	private ImageView picture(final ImageMessage image) {
		ImageView picture = new ImageView(this);
		picture.setContentDescription("图片");
		picture.setBackgroundColor(0xFFDDDDDD);
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(image.getRemoteUri().toString(), picture);
		}
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RongIM.ACTION_VIEW_PHOTO).setPackage(getPackageName())
						.putExtra("photoUri", image.getRemoteUri()).putExtra("thumbnailUri", image.getRemoteUri()));
			}
		});
		return picture;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}
}
