/*
 * End-to-end tests of the news tab, system and gift or comment notices, private chat, chat
 * pictures and push binding. Notices enter through push, which hands PushManager a "label|text"
 * string plus a JSON type key and then settles; badges are read through unread. Chat runs through
 * RongIMClient connect and sendMessage, and RongIM startPrivateChat. Picture picking and the
 * camera are answered with Robolectric's shadowOf, which captures each started-for-result intent
 * and feeds back a result. The text and view helpers flatten or search the decor view of a chat
 * window.
 */
package com.talnotra.liwuyue.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.dao.PushMessage;
import com.talnotra.liwuyue.profile.ProfileViewTest;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.news.NewsActivity;
import com.talnotra.liwuyue.ui.activity.news.PushGiftMActivity;
import com.talnotra.liwuyue.ui.activity.news.PushSystemActivity;
import com.talnotra.liwuyue.ui.activity.news.RcPhotoActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.stub.host.Host;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 38-42: the news tab, system messages, private chat, chat photos, push binding. */
public class NewsTest extends AppTest {

	/**
	 * This callback ignores every outcome; the results are checked later through settle and the
	 * UI.
	 */
	private static final RongIMClient.ConnectCallback NO_CALLBACK = new RongIMClient.ConnectCallback() {
		public void onSuccess(String userId) {
		}

		public void onError(RongIMClient.ErrorCode code) {
		}

		public void onTokenIncorrect() {
		}
	};

	private static void push(String text, String type) {
		// The custom content is the JSON {"type":"<type>"}.
		PushManager.deliverMessage(Host.app(), text, "{\"type\":\"" + type + "\"}");
		Host.settle();
	}

	private static String unread(Activity news, int id) {
		TextView num = view(news, id);
		// A hidden badge counts as "", which is what the read-state assertions compare against.
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	@Test
	public void pushBindingSendsTheDeviceIdsToTheBackend() throws Exception {
		String me = newUser("13900000001", "pw1234", "0", "阿明");
		signIn(me, "0");
		Host.start(MainActivity.class);
		JSONObject user = api("userInfo", "userid", me, "searchtype", "P").getJSONObject("obj");
		// Starting MainActivity has stored both push ids at the backend.
		assertFalse(user.getString("baiduuserid").isEmpty());
		assertFalse(user.getString("channelid").isEmpty());
		// A receiver for this action must be declared in the app's own package.
		assertFalse(Host.app().getPackageManager().queryBroadcastReceivers(
				new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(Host.app().getPackageName()), 0).isEmpty());
	}

	@Test
	public void systemMessagesAreListedNewestFirstTenAPageAndStopCountingOnceRead() throws Exception {
		signIn(newUser("13900000002", "pw1234", "0", "阿明"), "0");
		// Twelve notices are sent with a pause after each, so their order by arrival can be
		// checked.
		for (int i = 1; i <= 12; i++) {
			push("系统|消息" + i, NewsActivity.MSG_KEY_SYSTEM);
			Host.pause(5);
		}
		Activity news = Host.tab(Host.start(MainActivity.class), "news");
		assertEquals("12", unread(news, R.id.tv_news_system_num));

		click(news, R.id.ll_news_system);
		Activity system = Host.next();
		assertEquals(PushSystemActivity.class, system.getClass());
		PullToRefreshListView list = view(system, R.id.refreshListView);
		ListView rows = list.getRefreshableView();
		// The first page holds 10 of the 12.
		assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// The item at the header count is the first data row; splitting "系统|消息12" on "|" gives
		// "消息12", the newest notice.
		assertEquals("消息12", ((PushMessage) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getDescription().split("\\|")[1]);
		pull(list, false);
		// The pull loads the remaining 2, giving 10 + 2 = 12.
		assertEquals(12, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		news = Host.tab(Host.start(MainActivity.class), "news");
		// Once the list has been opened, the badge is gone.
		assertEquals("", unread(news, R.id.tv_news_system_num));
	}

	@Test
	public void aSystemMessageEndingInTheSeparatorIsListedWithItsText() throws Exception {
		signIn(newUser("13900000009", "pw1234", "0", "阿明"), "0");
		// Java's split drops trailing empty strings, so this text has no second part after the
		// separator.
		push("系统通知|", NewsActivity.MSG_KEY_SYSTEM);
		click(Host.tab(Host.start(MainActivity.class), "news"), R.id.ll_news_system);
		ListView rows = ((PullToRefreshListView) view(Host.next(), R.id.refreshListView)).getRefreshableView();
		// getView with a null convertView builds the first data row directly, without layout.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("系统通知", ((TextView) row.findViewById(R.id.item_tv_content)).getText().toString());
	}

	@Test
	public void giftAndCommentNoticesOpenTheirListsAndCount() throws Exception {
		String me = newUser("13900000003", "pw1234", "0", "阿明");
		String her = newUser("13900000004", "pw1234", "1", "小美");
		JSONObject act = api("publishAct", "userid", me, "sex", "0", "ideaid", "1", "place", "110101", "timetype", "2",
				"activitytime", "", "giftid", "1", "content", "一起吃饭", "isgoods", "0");
		// The whole response is the failure message.
		assertEquals(act.toString(), "1", act.getString("status"));
		String actId = api("getUserActList", "userid", me, "page", "1", "pageSize", "10", "flag", "A")
				.getJSONArray("objlist").getJSONObject(0).getString("actid");
		api("modifyUserInfo", "userid", her, "sex", "1", "nick", "小美", "age", "22", "height", "165", "weight", "50",
				"address", "110101", "introduce", "你好");
		assertEquals("1", api("pubComment", "userid", her, "actid", actId, "content", "我想去").getString("status"));
		signIn(me, "0");
		push("礼物|小美收到了你的礼物", NewsActivity.MSG_KEY_GIFT);
		push("评论|小美评论了你的约会", NewsActivity.MSG_KEY_COMMENT);

		Activity news = Host.tab(Host.start(MainActivity.class), "news");
		assertEquals("1", unread(news, R.id.tv_news_gift_num));
		ListView comments = view(news, R.id.lv_news_comment);
		// The comment list sits on the news tab itself and holds one row.
		assertEquals(1, comments.getAdapter().getCount());
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals("小美", ((TextView) row.findViewById(R.id.item_tv_username)).getText().toString());

		click(news, R.id.ll_news_gift);
		assertEquals(PushGiftMActivity.class, Host.next().getClass());
		news = Host.tab(Host.start(MainActivity.class), "news");
		// Opening the gift list clears both the gift badge and the comment badge.
		assertEquals("", unread(news, R.id.tv_news_gift_num));
		assertEquals("", unread(news, R.id.tv_news_comment_num));
	}

	@Test
	public void chatMessagesLightTheNewsIconAndShowTheSendersName() throws Exception {
		String me = newUser("13900000005", "pw1234", "0", "阿明");
		String her = newUser("13900000006", "pw1234", "1", "小美");
		signIn(me, "0");
		// The chat token is stored before MainActivity starts.
		SharedPrefsUtil.getInstance(Host.app()).setString("rongCloudToken",
				api("getToken", "userid", me).getJSONObject("obj").getString("token"));
		MainActivity main = Host.start(MainActivity.class);
		RadioButton newsTab = view(main, R.id.rb_news);
		// The icon is identified by the resource it was created from.
		assertEquals(R.drawable.main_news, shadowOf(newsTab.getCompoundDrawables()[1]).getCreatedFromResId());

		// her device: she connects, writes to me, and I am back on mine
		String myToken = api("getToken", "userid", me).getJSONObject("obj").getString("token");
		RongIMClient.connect(api("getToken", "userid", her).getJSONObject("obj").getString("token"), NO_CALLBACK);
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, me, TextMessage.obtain("你好"), null, null,
				new RongIMClient.SendMessageCallback() {
					public void onError(Integer id, RongIMClient.ErrorCode code) {
					}

					public void onSuccess(Integer id) {
					}
				});
		// Reconnecting as him, then settling, brings her message to his device.
		RongIMClient.connect(myToken, NO_CALLBACK);
		Host.settle();
		assertEquals(R.drawable.main_news_tip, shadowOf(newsTab.getCompoundDrawables()[1]).getCreatedFromResId());

		RongIM.getInstance().startPrivateChat(main, her, "小美");
		Activity chat = Host.next();
		// textOf ends each TextView's text with "|", so name and message, joined by a newline, are
		// looked for within one view's text.
		assertTrue(textOf(chat.getWindow().getDecorView()).contains("小美\n你好"));
		// Opening the chat restores the plain news icon.
		assertEquals(R.drawable.main_news, shadowOf(newsTab.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	/**
	 * The tree is walked depth-first; a TextView, or any subclass of it, contributes its text and
	 * is not descended, and any other leaf adds nothing.
	 */
	private static String textOf(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(textOf(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void chatPicturesGoFromAProfilesChatAndTheOtherUserOpensAndSavesOne() throws Exception {
		String him = newUser("13900000007", "secret", "0", "阿明");
		ProfileViewTest.formal(him);
		String her = ProfileViewTest.woman("13900000008");
		click(ProfileViewTest.profileOf("13900000008", him), R.id.ll_chat);
		Activity chat = Host.next();
		File album = new File(chat.getCacheDir(), "album.jpg");
		// A 40×30 JPEG in the cache directory serves as the album picture.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", album);
		click(button(chat, "图片")); // the album app gives the picture chosen
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// The pick result is fed back as RESULT_OK with the album file's Uri as data.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		Host.settle();
		click(button(chat, "拍照")); // the camera app writes where it is asked
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		// The camera intent carries its output Uri, and a 30×40 JPEG is written there.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		// The data is null because the picture is already at the output Uri.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		Host.settle();
		assertEquals(2, pictures(chat).size());
		// The chat is finished before her side is opened.
		chat.finish();

		click(ProfileViewTest.profileOf("13900000007", her), R.id.ll_chat);
		chat = Host.next();
		// She sees both pictures he sent.
		assertEquals(2, pictures(chat).size());
		click(pictures(chat).get(0));
		Activity photo = Host.next();
		assertEquals(RcPhotoActivity.class, photo.getClass());
		click(photo, R.id.btn_action); // 保存
		assertEquals("文件保存成功！", toast());
		boolean saved = false;
		// The "probe" media file serves only to find the save directory, whose entries are then
		// listed.
		for (File f : FileUtils.createMediaFile(Host.app(), 1, "LiWuYue", "probe").getParentFile().listFiles()) {
			// A saved copy must start with "rc_" and match the album picture byte for byte.
			saved |= f.getName().startsWith("rc_") && Arrays.equals(Files.readAllBytes(album.toPath()), Files.readAllBytes(f.toPath()));
		}
		assertTrue(saved);
	}

	private static View button(Activity chat, String text) {
		ArrayList<View> found = new ArrayList<View>();
		chat.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first match is used; if there is none, get(0) throws.
		return found.get(0);
	}

	/** The pictures a chat lists. */
	private static ArrayList<View> pictures(Activity chat) {
		ArrayList<View> found = new ArrayList<View>();
		// Pictures are matched by content description, while button matches the same word as
		// visible text.
		chat.getWindow().getDecorView().findViewsWithText(found, "图片", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found;
	}
}
