/*
 * Lets the user choose an upgrade period of 1, 3, 6 or 12 months, each priced from the given
 * UserGradeBean. Tapping a row requests the user's gold balance and compares it to that period's
 * price. If the balance is short, the host upgrade activity is asked to show a recharge dialog;
 * otherwise doUpgrade posts the payment. On success it shows a confirmation dialog whose button
 * sends refresh broadcasts and finishes the host activity. The host activity, grade and user id
 * live only in fields set by the private constructor, so the dialog cannot rebuild itself after
 * re-creation.
 */
package com.talnotra.liwuyue.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.MyGoldBean;
import com.talnotra.liwuyue.bean.my.UserGradeBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.RequestParamsUtil;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeWActivity;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BuyTimeDialog extends DialogFragment {

	/**
	 * Used as the fragment tag when the success dialog is shown.
	 */
	protected static final String TAG = BuyTimeDialog.class.getSimpleName();
	
	private Activity mActivity;

	private ListView contentsLv;
	/**
	 * Built once in the constructor; row order 0 to 3 matches the position cases in getMyGold.
	 */
	private List<String> datas;
	private ArrayAdapter<String> mAdapter;
	
	private UserGradeBean mUserGradeBean;
	
	/**
	 * Read from shared preferences under "userId", null when absent, and sent with both requests.
	 */
	private String userId;
	
	public BuyTimeDialog() {
	}

	/**
	 * Both values are held in fields set by the constructor. initDatas runs here, so userGradeBean
	 * must be non-null. A re-created dialog has neither and closes itself.
	 */
	private BuyTimeDialog(Activity activity, UserGradeBean userGradeBean) {
		mActivity = activity;
		mUserGradeBean = userGradeBean;
		initDatas();
		
		userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
	}

	public static BuyTimeDialog newInstance(Activity activity, UserGradeBean userGradeBean) {
		BuyTimeDialog dialog = new BuyTimeDialog(activity, userGradeBean);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// 系统重建时等级信息已丢失，直接关闭
		if (mUserGradeBean == null) {
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_list, container, false);
		((TextView) rootView.findViewById(R.id.tv_title)).setText("选择购买期限");

		contentsLv = (ListView) rootView.findViewById(R.id.lv_contents);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// datas is null when the system re-created the dialog through the no-argument constructor,
		// so the list is left without an adapter.
		if (datas == null) {
			return;
		}

		mAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.dialog_list_item, datas);
		contentsLv.setAdapter(mAdapter);
		contentsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.d(mActivity, "position= " + position);
				LogUtils.d(mActivity, datas.get(position));
				// The request is sent before the dialog is dismissed; its callbacks use mActivity
				// rather than getActivity(), so they still run against the host after dismissal.
				getMyGold(position);
				// setCancelable(true) in onCreate makes the first check pass unless it is changed
				// later.
				if (isCancelable() && isVisible()) {
					dismiss();
				}
			}
		});
	}
	
	private void initDatas() {
        datas = new ArrayList<String>();
		// Each row shows its coin price; the order here fixes which price each list position
		// stands for.
		datas.add("一个月（" + mUserGradeBean.onecoinnum + "金币）");
		datas.add("三个月（" + mUserGradeBean.threecoinnum + "金币）");
		datas.add("六个月（" + mUserGradeBean.sixcoinnum + "金币）");
		datas.add("一年（" + mUserGradeBean.twelvecoinnum + "金币）");
	}
	
	/**
	 * @functions 获取金币账户信息
	 * @param position ListView选择的Item
	 * @return void
	 */
	private void getMyGold(final int position) {
		final String url = AppRequest.getAbsoluteUrl("getAccountByUserId");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	LogUtils.d(mActivity, "获取我的金币：" + response);
            	
            	if (StringUtils.isEmpty(response)) {
            		ToastUtils.shortToast(mActivity, R.string.response_exception);
            		return;
            	}
            	
            	// The TypeToken keeps the generic MyGoldBean parameter so Gson can build the
            	// nested object.
            	Type type = new TypeToken<ResponseBean<MyGoldBean>>() {}.getType();
            	ResponseBean<MyGoldBean> responseBean = GsonUtils.jsonToObject(response, type);
            	
    			String status = responseBean.getStatus();
    			// Status "1" means success; any other status shows the server's describe text or a
    			// default message.
    			if (StringUtils.equals(status, "1")) {
    				MyGoldBean myGoldBean = responseBean.getObj();
                	if (myGoldBean == null) {
                		ToastUtils.shortToast(mActivity, R.string.response_no_datas);
                		return;
                	}
                	
    				// The result is parsed with Integer.parseInt below, so it must be a plain
    				// integer string.
    				String myGold = StringUtils.subDecimalPoint(myGoldBean.coinnum);
    				
    				int price = 0;
    				int timeLong = 0;
    				
    				// Example: position 1 gives price = threecoinnum and timeLong = 3. Any other
    				// position keeps both at 0.
    				switch (position) {
					case 0:
						price = mUserGradeBean.onecoinnum;
						timeLong = 1;
						break;
					case 1:
						price = mUserGradeBean.threecoinnum;
						timeLong = 3;
						break;
					case 2:
						price = mUserGradeBean.sixcoinnum;
						timeLong = 6;
						break;
					case 3:
						price = mUserGradeBean.twelvecoinnum;
						timeLong = 12;
						break;
					default:
						break;
					}
    				
    				// Example: balance 50 against price 80 asks the host to show its recharge
    				// dialog with "50"; balance 100 calls doUpgrade(80, 3). A host of any other
    				// class gets no recharge prompt.
    				if (Integer.parseInt(myGold) < price) {
    					if (mActivity instanceof UpgradeMActivity) {
    						((UpgradeMActivity) mActivity).showRechargeDialog(myGold);
    					} else if (mActivity instanceof UpgradeWActivity) {
    						((UpgradeWActivity) mActivity).showRechargeDialog(myGold);
    					}
    				} else {
    					LogUtils.d(mActivity, "可升级!");
    					doUpgrade(price, timeLong);
    				}
    			} else {
    				String failDescribe = responseBean.getDescribe();
    				ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "获取金币失败！" : failDescribe);
    			}
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Errors are shown only when the host is a BaseActivity; otherwise they are
            	// silent.
            	if (mActivity instanceof BaseActivity) {
            		((BaseActivity) mActivity).showError(error);
            	}
            }
        }) {
			// Volley calls this when building the request body; the timestamp is in whole seconds.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				// Put last because the MAC is computed from the url and the parameters already in
				// the map.
				params.put("mac", RequestParamsUtil.getMAC(url, params));
				return params;
			}
		};
		AppRequest.request(mActivity, stringRequest);
	}

	/**
	 * @functions 账户金币升级的方法
	 * @param price 升级金币数额
	 * @param timeLong 用户升级的时间
	 * @return void
	 */
	protected void doUpgrade(final int price, final int timeLong) {
		final CommonUtil commonUtil = CommonUtil.getInstance(mActivity);
		// Dismissed in both the success and error listeners, so the spinner does not stay up after
		// either outcome.
		commonUtil.showProgressDialog(null, "0");

		String url = AppRequest.getAbsoluteUrl("payCoinByParam");

		Map<String, String> params = new HashMap<String, String>();
		params.put("payType", "0");
		params.put("amount", "" + price);
		params.put("businessType", "3");
		params.put("userId", userId);
		params.put("usertypeid", mUserGradeBean.id);
		params.put("monthnum", String.valueOf(timeLong));
		params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		// Must stay the last entry, because it signs the map built so far.
		params.put("mac", RequestParamsUtil.getMAC(url, params));

		MapRequest request = new MapRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.d(mActivity, "账户升级：" + response);
						commonUtil.dismissProgress();

						// A null or empty JSON object is treated as a bad response and nothing
						// else is done.
						if (response == null || response.length() == 0) {
							ToastUtils.shortToast(mActivity, R.string.response_exception);
							return;
						}
						String status = response.optString("status");
						if (StringUtils.equals(status, "1")) {
							// Example: timeLong 3 and grade type "VIP" give "您已成功升级为时间3月的VIP会员！".
							StringBuffer message = new StringBuffer();
							message.append("您已成功升级为时间").append(timeLong).append("月的")
									.append(mUserGradeBean.type).append("会员！");

							CommonDialog5 commonDialog5 = CommonDialog5
									.newInstance("提示", message.toString(), "确认");
							commonDialog5.show(mActivity.getFragmentManager(),
									TAG);
							// Nothing is refreshed until the user presses the confirm button.
							commonDialog5
									.setConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 更新我的金币信息
											Intent myGoldIntent = new Intent("com.talnotra.liwuyue.action.MY_GOLD");
											myGoldIntent.putExtra("status", 200);
											mActivity.sendBroadcast(myGoldIntent);
											
											// 更新个人基本信息 
											Intent basicInfoIntent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
											basicInfoIntent.putExtra("status", 200);
											mActivity.sendBroadcast(basicInfoIntent);
											
											// The male upgrade broadcast is sent only when the
											// stored sex is "0", which is also the default when
											// none is stored.
											String currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", "0");
											if (StringUtils.equals("0", currentUserSex)) {
												// 更新升级男士会员
												Intent upgradeIntent = new Intent("com.talnotra.liwuyue.action.UPGRADE_M");
												upgradeIntent.putExtra("status", 200);
												mActivity.sendBroadcast(upgradeIntent);
											}

											// Finishing the host activity comes after all
											// broadcasts have been sent.
											mActivity.finish();
										}
									});
						} else {
							String failDescribe = response.optString("describe");
							ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "账户升级失败！": failDescribe);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The progress dialog is hidden before the error is shown, matching the
						// success path.
						commonUtil.dismissProgress();
						
						if (mActivity instanceof BaseActivity) {
							((BaseActivity) mActivity).showError(error);
						}
					}
				});
		AppRequest.request(mActivity, request);
	}
}
