/*
 * Shows one user's received gifts in a grid, fetched by a single POST when the fragment sets up
 * its data. newInstance stores a one-based page number and the user id in fields and also in the
 * fragment arguments. onCreate reads both values back from the arguments, so they survive the
 * system re-creating the fragment through the empty constructor. initDatas relies on findViews
 * having set mGiftsGv, and it attaches the adapter before sending the request, so the response
 * callback always has an adapter to fill.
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
import com.talnotra.liwuyue.adapter.my.UGWReceivedAdapter;
import com.talnotra.liwuyue.bean.gift.SendOrReceiveGiftBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint flags the private constructor that takes arguments. newInstance also writes currentPage and
 * userId to the fragment arguments, so a re-created fragment reads them back.
 */
@SuppressLint("ValidFragment")
public class UGWReceivedFragment extends BaseFragment {

    /**
     * Created in initDatas; the success callback appends into it, so it has to exist before the
     * request goes out.
     */
    private UGWReceivedAdapter mAdapter;

    /**
     * One-based page sent to the server. newInstance adds one to the caller's index, so an index
     * of 0 requests page "1".
     */
    private int currentPage;
    private String userId; //所点进去的用户id

    /**
     * 礼物列表布局
     */
    private GridView mGiftsGv;

    /**
     * Used when the system re-creates the fragment; the fields are then filled only from the
     * arguments in onCreate.
     */
    public UGWReceivedFragment() {
    }

    private UGWReceivedFragment(int currentPage, String userId) {
        // The shift to a one-based page happens here, once; onCreate reads the shifted value and
        // does not add one again.
        this.currentPage = currentPage + 1;
        this.userId = userId;
    }

    /**
     * Writes the already shifted page into the bundle, so the fields and the arguments hold the
     * same values.
     */
    public static UGWReceivedFragment newInstance(int currentPage, String userId) {
        UGWReceivedFragment fragment = new UGWReceivedFragment(currentPage, userId);
        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", fragment.currentPage);
        bundle.putString("userId", fragment.userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was built without newInstance; currentPage
        // then stays 0 and userId stays null.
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
        // Colour 0 is fully transparent, so tapping a cell draws no selection highlight.
        mGiftsGv.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        isCountPage = false;
        mAdapter = new UGWReceivedAdapter(getActivity());
        mGiftsGv.setAdapter(mAdapter);
        // Called once, after setAdapter, so only the first page of at most 8 gifts is ever
        // requested.
        loadingReceivedGifts();
    }

    private void loadingReceivedGifts() {
        // The dialog is dismissed in both the success and error callbacks, so every outcome closes
        // it.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserGiveGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "收到的礼物：" + response);
                        dismissProgress();
                        Type type = new TypeToken<ResponseBean<SendOrReceiveGiftBean>>() {
                        }.getType();
                        ResponseBean<SendOrReceiveGiftBean> responseBean = GsonUtils
                                .jsonToObject(response, type);
                        // Status "1" is the only success case; a null bean, for example from a
                        // body that could not be parsed, falls to the failure branch.
                        if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                            List<SendOrReceiveGiftBean> list = responseBean.getObjlist();
                            // A null or empty list is passed to the adapter unchanged.
                            mAdapter.appendToList(true, list);
                        } else {
                            // Uses the generic failure string when there is no bean or the server
                            // sent an empty description.
                            String failDescribe = responseBean == null ? "" : responseBean.getDescribe();
                            ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ?
                                    getString(R.string.response_loading_failure) : failDescribe);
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
                // Volley calls getParams while building the POST body, so userId and currentPage
                // are read at send time, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("page", "" + currentPage);
                params.put("pageSize", "8");
                params.put("isgive", "1");
                params.put("querytype", "2");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }

}
