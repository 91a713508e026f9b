/*
 * Shows one page of the given user's gifts in stock, as a grid with eight gifts requested per
 * page. newInstance turns a zero-based index into a one-based page and saves it with the
 * UserInfoBean both in fields and in the fragment arguments. onCreate restores both, so a fragment
 * re-created through the public constructor has them too. initDatas builds the adapter with the
 * fragment manager and the user info, attaches it, and sends one request whose response fills the
 * grid. currentPage is never changed afterwards, so each instance holds a single page.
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
import com.talnotra.liwuyue.adapter.my.UGMStockAdapter;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses lint's ValidFragment check. The page and user info come through a private constructor,
 * and newInstance also writes them to the fragment arguments for a re-created fragment.
 */
@SuppressLint("ValidFragment")
public class UGMStockFragment extends BaseFragment {

    private GridView mGiftsGv;
    private int currentPage;
    private UGMStockAdapter mAdapter;
    private UserInfoBean userInfoBean;


    /**
     * Used when the system re-creates the fragment; the page and user info then come from the
     * arguments in onCreate.
     */
    public UGMStockFragment() {
    }

    private UGMStockFragment(int currentPage, UserInfoBean userInfoBean) {
        // Stored one-based, so index 0 becomes page 1. The arguments receive the shifted value,
        // which keeps onCreate from adding one twice.
        this.currentPage = currentPage + 1;
        this.userInfoBean = userInfoBean;
    }

    public static UGMStockFragment newInstance(int currentPage, UserInfoBean userInfoBean) {
        UGMStockFragment fragment = new UGMStockFragment(currentPage, userInfoBean);
        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", fragment.currentPage);
        // putSerializable only compiles because UserInfoBean is Serializable, so the bean survives
        // re-creation through the arguments.
        bundle.putSerializable("userInfo", fragment.userInfoBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, currentPage stays 0 and userInfoBean stays null, and getParams below
        // then fails when it reads userid.
        if (getArguments() != null) {
            currentPage = getArguments().getInt("currentPage");
            userInfoBean = (UserInfoBean) getArguments().getSerializable("userInfo");
        }
        setContentLayout(R.layout.my_userinfo_gift);
    }

    @Override
    protected void findViews() {
        super.findViews();
        mGiftsGv = (GridView) rootView.findViewById(R.id.gv_gifts);
        // Colour 0 is fully transparent, so taps draw no selector highlight on the grid cells.
        mGiftsGv.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        isCountPage = false;
        // The adapter gets the fragment manager and the user info along with the context, and is
        // attached before the request so the response can fill it.
        mAdapter = new UGMStockAdapter(getActivity(), getFragmentManager(), userInfoBean);
        mGiftsGv.setAdapter(mAdapter);
        loadingStockGifts();
    }

    /**
     * 加载我的库存礼物
     */
    private void loadingStockGifts() {
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserStoreGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtils.d(getActivity(), "库存的礼物：" + response);
                dismissProgress();
                Type type = new TypeToken<ResponseBean<StockGiftBean>>() {
                }.getType();
                ResponseBean<StockGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                // Success needs a parsed bean with status "1"; otherwise the server's describe
                // text or the generic failure string is shown.
                if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                    List<StockGiftBean> list = responseBean.getObjlist();
                    // Passed with true whatever the list holds, including an empty or null list,
                    // because there is no empty-data view here.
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
                // userInfoBean must be non-null when Volley builds the body, since its userid
                // field is read directly.
                params.put("userid", userInfoBean.userid);
                params.put("page", currentPage + "");
                params.put("pageSize", "8");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }
}
