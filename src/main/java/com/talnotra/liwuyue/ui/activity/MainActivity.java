/*
 * Root tab screen whose five tabs each host an activity. The classes for slots 0, 2 and 4 are
 * chosen from the stored userSex value, with "0" (the default) picking one set and any other value
 * the other set. A radio group switches tabs by tag, and a separate release button selects the
 * release tab and its radio. On creation the screen starts the push service and connects to Rong
 * Cloud IM. If no token is stored, it first requests one and waits on a preference listener. An
 * unread-count listener swaps the news tab icon, and two Back presses within two seconds exit the
 * app.
 */
package com.talnotra.liwuyue.ui.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.android.pushservice.PushManager;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.LWYApplication;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.homepage.HomepageMActivity;
import com.talnotra.liwuyue.ui.activity.homepage.HomepageWActivity;
import com.talnotra.liwuyue.ui.activity.mall.MallActivity;
import com.talnotra.liwuyue.ui.activity.my.MyMaleActivity;
import com.talnotra.liwuyue.ui.activity.my.MyWomanActivity;
import com.talnotra.liwuyue.ui.activity.news.NewsActivity;
import com.talnotra.liwuyue.ui.activity.release.ReleaseMaleActivity;
import com.talnotra.liwuyue.ui.activity.release.ReleaseWomanActivity;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class MainActivity extends TabActivity {
	
	/**
	 * Filled in onCreate before initTabs reads it. Its order matches TAB_TEXT_ARRAY, whose strings
	 * serve as both tab tags and indicator labels.
	 */
	private static final Class<?>[] TAB_CLASS_ARRAY = new Class<?>[5];
	private static final String[] TAB_TEXT_ARRAY = new String[] { "homepage", "news", "release", "mall", "my" };
	
	private TabHost mTabHost = null;
	
	private MainActivity mActivity = this;
	private long exitTime=0;
	private RadioButton newRd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		LWYApplication.getContext().holdActivityInstance(mActivity);
		newRd = (RadioButton) findViewById(R.id.rb_news);

		// The default "0" is used when no sex has been stored yet.
		String sex = SharedPrefsUtil.getInstance(getApplicationContext()).getString("userSex", "0");
		TAB_CLASS_ARRAY[1] = NewsActivity.class;
		if (StringUtils.equals(sex, "0")) {
			TAB_CLASS_ARRAY[0] = HomepageWActivity.class;
			TAB_CLASS_ARRAY[2] = ReleaseMaleActivity.class;
			TAB_CLASS_ARRAY[4] = MyMaleActivity.class;
		} else {
			TAB_CLASS_ARRAY[0] = HomepageMActivity.class;
			TAB_CLASS_ARRAY[2] = ReleaseWomanActivity.class;
			TAB_CLASS_ARRAY[4] = MyWomanActivity.class;
		}
		TAB_CLASS_ARRAY[3] = MallActivity.class;


		// Must run after all five slots are assigned, because each tab's intent is built from its
		// slot.
		initTabs();
		
		// 启动百度推送，以API Key方式登录
		PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");
		
		//链接融云服务器
		connectRongCloud();
		
		setListerner();
	}
	
	private void initTabs() {
		mTabHost = getTabHost();
		// Tabs are added in index order, so tag TAB_TEXT_ARRAY[i] hosts TAB_CLASS_ARRAY[i].
		for (int i = 0; i < TAB_CLASS_ARRAY.length; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(TAB_TEXT_ARRAY[i]).setIndicator(TAB_TEXT_ARRAY[i])
					.setContent(getTabItemIntent(i));
			mTabHost.addTab(tabSpec);
		}
	}
	
	private Intent getTabItemIntent(int index) {
		Intent intent = new Intent(this, TAB_CLASS_ARRAY[index]);
		return intent;
	}
	
	private void setListerner() {
		final RadioGroup menusRg = (RadioGroup) findViewById(R.id.rg_menus);
		menusRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_homepage:
					mTabHost.setCurrentTabByTag(TAB_TEXT_ARRAY[0]);
					break;
				case R.id.rb_news:
					mTabHost.setCurrentTabByTag(TAB_TEXT_ARRAY[1]);
					break;
				case R.id.rb_release:
					mTabHost.setCurrentTabByTag(TAB_TEXT_ARRAY[2]);
					break;
				case R.id.rb_mall:
					mTabHost.setCurrentTabByTag(TAB_TEXT_ARRAY[3]);
					break;
				case R.id.rb_my:
					mTabHost.setCurrentTabByTag(TAB_TEXT_ARRAY[4]);
					break;
				default:
					break;
				}
			}
		});
		((RadioButton) menusRg.getChildAt(0)).toggle(); //设置默认选项
		findViewById(R.id.ibtn_release).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also toggles the matching radio so the menu highlight follows the tab. The radio
				// listener then selects the same tag again, which is harmless.
				mTabHost.setCurrentTabByTag(TAB_TEXT_ARRAY[2]);
				((RadioButton) menusRg.getChildAt(2)).toggle();
			}
		});
		
		//注册消息回调
		Handler unreadHandler = new Handler();
		// The unread listener is registered 500 ms later on the main thread, after onCreate has
		// already begun the IM connection.
		unreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, Conversation.ConversationType.PRIVATE);
			}
		}, 500);
	}
	
	/**
	 * 连接融云服务器
	 */
	private void connectRongCloud() {
		// An empty value here means no token has been fetched yet.
		String token = SharedPrefsUtil.getInstance(mActivity).getString("rongCloudToken","");
		// With no stored token, one is requested, and mTokenListener connects once the reply has
		// stored it.
		if (StringUtils.isEmpty(token)) { //融云token为空
			String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
			// The listener is registered before the request is made, so a reply that is stored
			// quickly is not missed.
			getSharedPreferences(SharedPrefsUtil.PREFS_NAME, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(mTokenListener);
			CommonUtil.getInstance(mActivity).getTokenForRongCloud(userId); //获取融云token，并保存到sp中
			return;
		}
		LogUtils.d(mActivity, "当前用户的token是否为空："+StringUtils.isEmpty(token));
		// Replaces the private-chat input extensions with just the image and camera providers
		// before connecting.
		InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//自定义图片
                new CameraInputProvider(RongContext.getInstance())//自定义相机
        };
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
		// The connection results are only logged here.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				LogUtils.d(mActivity, "Rong Cloud is connect success!");
			}
			@Override
			public void onError(RongIMClient.ErrorCode error) {
				LogUtils.d(mActivity, "Rong Cloud is connect failed!");
			}
			@Override
			public void onTokenIncorrect() {
				LogUtils.d(mActivity, "Rong Cloud is connect success!");
			}
		});
	}
	
	/**
	 * Runs for every key written to the preferences file, but acts only once the token key holds a
	 * non-empty value. It unregisters itself first, so later writes to the token do not start
	 * another connect.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener mTokenListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			if (StringUtils.equals("rongCloudToken", key) && !StringUtils.isEmpty(prefs.getString(key, ""))) {
				prefs.unregisterOnSharedPreferenceChangeListener(this);
				connectRongCloud();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener in case the token never arrived while this activity was alive.
		getSharedPreferences(SharedPrefsUtil.PREFS_NAME, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(mTokenListener);
	}

	RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
		@Override
		public void onMessageIncreased(int count) {
			// A count of zero shows the plain news icon, and any other count shows the tip icon.
			// setBounds is required because setCompoundDrawables draws nothing without bounds.
			if (count==0) {
				Drawable topDrawable = getResources().getDrawable(R.drawable.main_news);
				topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
				newRd.setCompoundDrawables(null, topDrawable, null, null);
			} else {
				Drawable topDrawableTip = getResources().getDrawable(R.drawable.main_news_tip);
				topDrawableTip.setBounds(0, 0, topDrawableTip.getMinimumWidth(), topDrawableTip.getMinimumHeight());
				newRd.setCompoundDrawables(null, topDrawableTip, null, null);
			}
		}
	};
	
	/**
	 * 两秒内连按两次返回键退出应用
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;		
		// Only the Back key's down event is consumed here, and every other event goes to the
		// default dispatch. Presses at t and t+1500 ms exit the app, while a second press at
		// t+2500 ms only shows the toast again and restarts the two-second window.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtils.shortToast(this, "再按一次离开礼物约");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
				LWYApplication.getContext().quitApp(); 
			}
			handled = true;
		}else{
			handled=super.dispatchKeyEvent(event);
		}
		return handled;
	}
}
