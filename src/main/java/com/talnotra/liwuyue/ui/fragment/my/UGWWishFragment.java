/*
 * Shows the gifts a user has wished for in a grid, loaded by one POST when the fragment sets up
 * its data. newInstance stores a one-based page number and the serialized user bean both in fields
 * and in the fragment arguments. onCreate restores both from the arguments, so a fragment
 * re-created through the empty constructor has the same values. The same user bean is handed to
 * the adapter along with the fragment manager, and it also supplies the user id for the request.
 * initDatas needs mGiftsGv from findViews, and it attaches the adapter before the request starts,
 * so the callback can append into it.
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
import com.talnotra.liwuyue.adapter.my.UGWWishAdapter;
import com.talnotra.liwuyue.bean.gift.WishGiftBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint flags the private constructor that takes arguments. newInstance also writes currentPage and
 * the user bean to the fragment arguments, so a re-created fragment reads them back.
 */
@SuppressLint("ValidFragment")
public class UGWWishFragment extends BaseFragment {

    /**
     * Built in initDatas with the activity, the fragment manager and mUserInfoBean; the success
     * callback appends into it.
     */
    private UGWWishAdapter mAdapter;

    /**
     * One-based page for the server. For example, newInstance(0, bean) sends page "1".
     */
    private int currentPage;
    /**
     * Must be non-null when the request is built, because getParams reads its userid field
     * directly.
     */
    private UserInfoBean mUserInfoBean; //所点进去的用户信息

    /**
     * 礼物列表布局
     */
    private GridView mGiftsGv;

    /**
     * Used when the system re-creates the fragment; the fields then come only from the arguments
     * read in onCreate.
     */
    public UGWWishFragment() {
    }

    private UGWWishFragment(int currentPage, UserInfoBean userInfoBean) {
        // The one-based shift is applied only here, and the shifted value is what goes into the
        // arguments.
        this.currentPage = currentPage + 1;
        this.mUserInfoBean = userInfoBean;
    }

    public static UGWWishFragment newInstance(int currentPage, UserInfoBean userInfoBean) {
        UGWWishFragment fragment = new UGWWishFragment(currentPage, userInfoBean);
        Bundle bundle = new Bundle();
        bundle.putInt("currentPage", fragment.currentPage);
        // The bean is put into the bundle as a Serializable and read back with a cast in onCreate.
        bundle.putSerializable("userInfo", fragment.mUserInfoBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, currentPage stays 0 and mUserInfoBean stays null.
        if (getArguments() != null) {
            currentPage = getArguments().getInt("currentPage");
            mUserInfoBean = (UserInfoBean) getArguments().getSerializable("userInfo");
        }
        setContentLayout(R.layout.my_userinfo_gift);
    }

    @Override
    protected void findViews() {
        super.findViews();
        mGiftsGv = (GridView) rootView.findViewById(R.id.gv_gifts);
        // Colour 0 is fully transparent, so pressed cells show no highlight.
        mGiftsGv.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        isCountPage = false;
        // The adapter receives the same bean instance that getParams reads the user id from.
        mAdapter = new UGWWishAdapter(getActivity(), getFragmentManager(), mUserInfoBean);
        mGiftsGv.setAdapter(mAdapter);
        // The only call site, so a single page of at most 8 wishes is requested.
        loadingWishGifts();
    }

    private void loadingWishGifts() {
        // The progress dialog is dismissed in both callbacks, so success and failure both close
        // it.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("getUserWishGoods");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.d(getActivity(), "许愿的礼物：" + response);
                        dismissProgress();
                        Type type = new TypeToken<ResponseBean<WishGiftBean>>() {
                        }.getType();
                        ResponseBean<WishGiftBean> responseBean = GsonUtils
                                .jsonToObject(response, type);
                        // Only status "1" counts as success; a null parse result goes to the
                        // failure branch.
                        if (responseBean != null && StringUtils.equals(responseBean.getStatus(), "1")) {
                            List<WishGiftBean> list = responseBean.getObjlist();
                            // Unlike the received-gifts adapter, this appendToList takes only the
                            // list, which may be null or empty.
                            mAdapter.appendToList(list);
                        } else {
                            // Falls back to the generic failure text when there is no bean or its
                            // description is empty.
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
                // Read by Volley when it builds the POST body, so currentPage and the bean's
                // userid are taken at send time.
                Map<String, String> params = new HashMap<>();
                params.put("userid", mUserInfoBean.userid);
                params.put("page", "" + currentPage);
                params.put("pageSize", "8");
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }

}
