/*
 * Drives the date detail screen end to end. Each test seeds users and a date through api calls,
 * signs the man in, then reaches the detail screen from the homepage's first row and that
 * profile's first date. The first test checks the header fields and the comment count, then the
 * paging of comments from 10 rows to 12 after a pull-up, and then that a new comment reloads a
 * single first page with it on top and no duplicates. The second test checks the gate on
 * commenting: a prompt to complete the profile, an empty-content toast, three accepted comments,
 * and then a prompt to upgrade.
 */
package com.talnotra.liwuyue.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.CommentBean;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.homepage.DateDetailActivity;
import com.talnotra.liwuyue.ui.activity.my.PerfectInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.stub.host.Host;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Job 12: a date's detail with its comments, and commenting within the grade's quota (also after a pull-up). */
public class DateDetailTest extends AppTest {

	/**
	 * Set by herDate; the first test reads it to look up her date's actid, so herDate must run
	 * before that lookup.
	 */
	private String her;

	/**
	 * Registers the woman and publishes her only date; the header asserted in the first test is
	 * built from these fields.
	 */
	private void herDate() throws Exception {
		her = newUser("13900000001", "pw1", "1", "小美");
		api("publishAct", "userid", her, "sex", "1", "ideaid", "1", "place", "440100", "timetype", "2", "activitytime", "",
				"giftid", "1", "content", "一起吃饭", "isgoods", "0");
	}

	/** Opens the homepage, its first profile and that profile's first date. */
	private static DateDetailActivity openDate() {
		// Row 0 of the homepage is her profile, the only woman listed; Host.next hands back the
		// profile screen the tap started.
		clickRow((PullToRefreshListView) view(Host.tab(Host.start(MainActivity.class), "homepage"), R.id.refreshListView), 0);
		Activity profile = Host.next();
		ListView dates = view(profile, R.id.slv_date_plans);
		// A null view at position 0 is enough for the date list's item-click handling to open the
		// first date.
		dates.performItemClick(null, 0, 0);
		return (DateDetailActivity) Host.next();
	}

	private static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static String firstComment(Activity detail) {
		// Reads row 0 straight from the comment adapter; both tests expect the newest comment
		// there.
		return ((CommentBean) ((ListView) view(detail, R.id.lv_comments)).getAdapter().getItem(0)).content;
	}

	@Test
	public void manOpensAWomansDateFromHerProfileAndPagesItsComments() throws Exception {
		String man = newUser("13900000000", "pw0", "0", "阿明");
		herDate();
		// Her first listed date gives the actid the seeded comments are posted to.
		String actid = api("getUserActList", "userid", her, "flag", "A").getJSONArray("objlist").getJSONObject(0).getString("actid");
		// 4 users with 3 comments each make 12, numbered by i*3+j; for example i=3, j=3 gives
		// 评论12, the last one posted.
		for (int i = 0; i < 4; i++) { // formal men, 3 comments each
			String id = newUser("1390000010" + i, "pw", "0", "评论人" + i);
			api("modifyUserInfo", "userid", id, "address", "440100", "introduce", "你好");
			for (int j = 1; j <= 3; j++) {
				api("pubComment", "userid", id, "actid", actid, "content", "评论" + (i * 3 + j));
			}
		}
		api("modifyUserInfo", "userid", man, "address", "440100", "introduce", "你好"); // formal: may comment
		signIn(man, "0");
		DateDetailActivity detail = openDate();
		assertEquals("小美 约吃饭 不限时间 广州市 想要：一束玫瑰 一起吃饭 探讨（12）",
				text(detail, R.id.tv_nickname) + " " + text(detail, R.id.tv_activity) + " " + text(detail, R.id.tv_time) + " "
						+ text(detail, R.id.tv_address) + " " + text(detail, R.id.tv_want_gift) + " "
						+ text(detail, R.id.tv_activity_introduction) + " " + text(detail, R.id.tv_comments_count));
		ListView comments = view(detail, R.id.lv_comments);
		// The first page holds 10 of the 12, newest first, so 评论12 leads.
		assertEquals(10, comments.getAdapter().getCount());
		assertEquals("评论12", firstComment(detail));
		// false pulls up for the next page, which adds the remaining 2.
		pull((PullToRefreshScrollView) view(detail, R.id.refreshScrollView), false);
		assertEquals(12, comments.getAdapter().getCount());

		comment(detail, "新评论"); // after a pull-up: the first page again, the new comment once at its top
		assertEquals("新评论 探讨（13）", firstComment(detail) + " " + text(detail, R.id.tv_comments_count));
		// The set collapses repeated contents: 10 distinct values across 10 rows means page-two
		// rows were dropped and the new comment appears only once.
		Set<String> contents = new HashSet<String>();
		for (int i = 0; i < comments.getAdapter().getCount(); i++) {
			contents.add(((CommentBean) comments.getAdapter().getItem(i)).content);
		}
		assertEquals(10, contents.size());
		assertEquals(10, comments.getAdapter().getCount());
	}

	@Test
	public void commentingNeedsAFormalGradeAndQuotaLeft() throws Exception {
		String man = newUser("13900000000", "pw0", "0", "阿明");
		herDate();
		signIn(man, "0");
		DateDetailActivity detail = openDate();
		comment(detail, "你好");
		// Without address and introduce the man is not formal; the prompt's confirm leads to the
		// profile completion screen.
		assertEquals("您目前是非正式会员，完善资料后成为正式会员，才能发私信、评论哦~", confirmPrompt(detail));
		assertEquals(PerfectInfoMActivity.class, Host.next().getClass());

		api("modifyUserInfo", "userid", man, "address", "440100", "introduce", "你好"); // formal: 3 comments
		// Signed in again and the screen reopened after the profile change; from here the formal
		// grade's quota of 3 applies.
		signIn(man, "0");
		detail = openDate();
		// Empty content is refused by toast and does not count against the quota, as the three
		// later successes show.
		comment(detail, "");
		assertEquals("评论内容不能为空，请输入！", toast());
		for (int i = 1; i <= 3; i++) {
			comment(detail, "你好" + i);
			assertEquals("评论成功！", toast());
		}
		// A count of 3 confirms the empty attempt was not stored; the newest of the three is shown
		// first.
		assertEquals("你好3 探讨（3）", firstComment(detail) + " " + text(detail, R.id.tv_comments_count));
		// The input box is cleared after a successful comment.
		assertEquals("", text(detail, R.id.et_comment_content));
		// A fourth comment goes over the quota of 3.
		comment(detail, "再来");
		assertEquals("您的发送数量已用完，提高会员等级，可获得更好的体验。", confirmPrompt(detail));
		assertEquals(UpgradeMActivity.class, Host.next().getClass());
	}

	/**
	 * Types into the comment box and taps publish; the outcome is a toast or a prompt, depending
	 * on grade and quota.
	 */
	private static void comment(Activity detail, String content) {
		type(detail, R.id.et_comment_content, content);
		click(detail, R.id.btn_publish);
	}

	/** Confirms the prompt the date screen shows and gives its message. */
	private static String confirmPrompt(DateDetailActivity detail) {
		// The prompt is the CommonDialog3 under the tag DateDetailActivity; if no prompt was
		// shown, getView below throws.
		CommonDialog3 prompt = (CommonDialog3) detail.getSupportFragmentManager().findFragmentByTag("DateDetailActivity");
		String msg = ((TextView) prompt.getView().findViewById(R.id.tv_dlg_msg)).getText().toString();
		// The message is read before the confirm tap, which starts the next screen that the caller
		// then takes with Host.next.
		click(prompt.getView().findViewById(R.id.btn_dlg_confirm));
		return msg;
	}
}
