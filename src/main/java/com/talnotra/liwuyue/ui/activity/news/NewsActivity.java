package com.talnotra.liwuyue.ui.activity.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.news.PushCommentAdapter;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.dao.PushMessage;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.DBUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页（主页的消息标签）：礼物通知、系统消息两个入口和我的约会收到的评论，各自显示未读条数。
 * 未读条数来自本地保存的推送消息（DBUtil），进入对应页面后标为已读。
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener {

	/** 推送消息的类型（PushMessage 的 msgKey） */
	public static final String MSG_KEY_SYSTEM = "SYS";
	public static final String MSG_KEY_GIFT = "GIFT";
	public static final String MSG_KEY_COMMENT = "COMMENT";

	private NewsActivity mActivity = this;
	private TextView giftNumTv;
	private TextView systemNumTv;
	private TextView commentNumTv;
	private TextView noCommentTv;
	private ListView commentLv;
	private PushCommentAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
	}

	@Override
	protected void findViews() {
		super.findViews();
		giftNumTv = (TextView) findViewById(R.id.tv_news_gift_num);
		systemNumTv = (TextView) findViewById(R.id.tv_news_system_num);
		commentNumTv = (TextView) findViewById(R.id.tv_news_comment_num);
		noCommentTv = (TextView) findViewById(R.id.tv_news_no_comment);
		commentLv = (ListView) findViewById(R.id.lv_news_comment);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.added_news_title);
		isCountPage = true;
		mAdapter = new PushCommentAdapter(this);
		commentLv.setAdapter(mAdapter);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		findViewById(R.id.ll_news_gift).setOnClickListener(this);
		findViewById(R.id.ll_news_system).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The tab resumes each time it is shown, so counts and comments are fresh on every visit.
		showUnreadNum(giftNumTv, MSG_KEY_GIFT);
		showUnreadNum(systemNumTv, MSG_KEY_SYSTEM);
		showUnreadNum(commentNumTv, MSG_KEY_COMMENT);
		loadingComments();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_news_gift:
			markRead(MSG_KEY_GIFT);
			// 男士确认送出的礼物，女士确认收到的礼物
			String sex = SharedPrefsUtil.getInstance(this).getString("userSex", "0");
			startActivity(StringUtils.equals("0", sex) ? PushGiftMActivity.class : PushGiftWActivity.class);
			break;
		case R.id.ll_news_system:
			markRead(MSG_KEY_SYSTEM);
			startActivity(PushSystemActivity.class);
			break;
		default:
			break;
		}
	}

	private void showUnreadNum(TextView numTv, String msgKey) {
		int num = DBUtil.getInstance().queryUnreadNum(msgKey).size();
		numTv.setText(num > 99 ? "99+" : String.valueOf(num));
		numTv.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 把该类型的未读消息标为已读（status "1"）
	 */
	private void markRead(String msgKey) {
		DBUtil dbUtil = DBUtil.getInstance();
		List<PushMessage> unreadMsgs = dbUtil.queryUnreadNum(msgKey);
		for (PushMessage pushMessage : unreadMsgs) {
			pushMessage.setStatus("1");
			dbUtil.updateUnreadMsg(pushMessage);
		}
	}

	/**
	 * 加载我的约会收到的评论（第一页）
	 */
	private void loadingComments() {
		String url = AppRequest.getAbsoluteUrl("getCommentNoticeList");
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.d(mActivity, "评论通知：" + response);
				if (StringUtils.isEmpty(response)) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
					return;
				}
				Type type = new TypeToken<ResponseBean<DateBean>>() {
				}.getType();
				ResponseBean<DateBean> responseBean = GsonUtils.jsonToObject(response, type);
				if (StringUtils.equals("1", responseBean.getStatus())) {
					List<DateBean> list = responseBean.getObjlist();
					mAdapter.appendToList(true, list);
					noCommentTv.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
					// The comments are on screen now, so their notices count as read from the next visit.
					markRead(MSG_KEY_COMMENT);
				} else {
					String failDescribe = responseBean.getDescribe();
					ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe)
							? getString(R.string.response_loading_failure) : failDescribe);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", ""));
				params.put("page", "1");
				params.put("pageSize", "20");
				return params;
			}
		};
		AppRequest.request(this, request);
	}
}
