/*
 * Shows one page of the gifts a given user has sent, as a grid with eight gifts requested per
 * page. newInstance turns a zero-based index into a one-based page number and saves it with the
 * user id both in fields and in the fragment arguments. onCreate reads them back, so a fragment
 * re-created through the public constructor gets the same values. initDatas attaches the adapter,
 * then sends a single request whose result fills it. Nothing here changes currentPage, so each
 * instance shows only its one page.
 */
package com.talnotra.liwuyue.ui.fragment.my;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.GridView;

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
import com.talnotra.liwuyue.adapter.my.UGMSendAdapter;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses lint's ValidFragment check. The values come through a private constructor, and
 * newInstance also writes them to the fragment arguments for a re-created fragment.
 */
@SuppressLint("ValidFragment")
public class UGMSendFragment extends BaseFragment {

    private GridView mGiftsGv;
    private int currentPage;
    private String userId;
    private UGMSendAdapter mAdapter;


    /**
     * The system uses this constructor to re-create the fragment, and onCreate then restores the
     * fields from the arguments.
     */
    public UGMSendFragment() {
    }

    private UGMSendFragment(int currentPage, String userId) {
        // Stored one-based: index 0 becomes page 1. The arguments receive this shifted value, so
        // onCreate does not add one again.
        this.currentPage = currentPage + 1;
        this.userId = userId;
    }

    public static UGMSendFragment newInstance(int currentPage, String userId) {
        UGMSendFragment ugmSendFragment = new UGMSendFragment(currentPage, userId);
        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", ugmSendFragment.currentPage);
        bundle.putString("userId", ugmSendFragment.userId);
        ugmSendFragment.setArguments(bundle);
        return ugmSendFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments. Without them, currentPage stays 0 and userId stays
        // null.
        if (getArguments() != null) {
            currentPage = getArguments().getInt("currentPage");
            userId = getArguments().getString("userId");
        }
        setContentLayout(R.layout.my_userinfo_gift);
    }

    @Override
    protected void findViews() {
        super.findViews();
        mGiftsGv = (GridView) rootView.findViewById(R.id.gv_gifts);
        // A fully transparent ColorDrawable (colour 0) removes the grid's pressed and selected
        // highlight.
        mGiftsGv.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        isCountPage = false;
        mAdapter = new UGMSendAdapter(getActivity());
        mGiftsGv.setAdapter(mAdapter);
        // The adapter is already attached, so the response listener can fill it directly.
        loadingSendGifts();
    }

    /**
     * 加载我的送出礼物
     */
    private void loadingSendGifts() {
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserGiveGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.d(getActivity(), "送出的礼物：" + response);
                dismissProgress();
                Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>() {
                }.getType();
                ResponseBean<SendOrReceiveGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                // Only status "1" counts as success; a null bean or any other status shows the
                // describe text or the generic failure string.
                if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                    List<SendOrReceiveGiftBean> list = responseBean.getObjlist();
                    // The list goes to the adapter with true whether it is full, empty or null,
                    // since this screen has no empty-data view.
                    mAdapter.appendToList(true, list);
                } else {
                    String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
                    ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                // Fixed page from the constructor; for example, index 2 becomes page 3 with eight
                // gifts per page.
                params.put("page", currentPage + "");
                params.put("pageSize", "8");
                params.put("isgive", "1");  //1：送出的礼物
                params.put("querytype", "1");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }
}
