/*
 * Shows the real gifts of one gift type in a grid and hands the tapped gift back to the hosting
 * activity as its result. The gift type arrives through the fragment arguments and supplies the
 * typeid sent in a single POST request. That request is issued from initDatas, and its listener
 * fills the adapter or reveals the empty-state text. A tap on a grid cell returns the gift name
 * and id with RESULT_OK and finishes the activity.
 */
package com.talnotra.liwuyue.ui.fragment.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.talnotra.liwuyue.adapter.gift.RealGiftsAdapter;
import com.talnotra.liwuyue.bean.gift.RealGiftBean;
import com.talnotra.liwuyue.bean.gift.RealGiftTypeBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built through newInstance, which also writes the gift type to the fragment arguments, so a
 * re-created fragment reads it back. realGiftTypeBean must not be null, because getParams reads
 * typeid from it on every request.
 */
@SuppressLint("ValidFragment")
public class ChooseGiftFragment extends BaseFragment {

    /**
     * The grid is filled once per initDatas, and any later response adds to what the adapter
     * already holds.
     */
    private GridView mGridView;
    private TextView noDatasTv;
    /**
     * Set by the private constructor and then read again from the arguments in onCreate.
     */
    private RealGiftTypeBean realGiftTypeBean;

    private RealGiftsAdapter mAdapter;

    public ChooseGiftFragment() {
    }

    private ChooseGiftFragment(RealGiftTypeBean realGiftTypeBean) {
        this.realGiftTypeBean = realGiftTypeBean;
    }

    /**
     * Writes the type both to the field and to the "giftType" argument, so a fragment rebuilt
     * through the public no-argument constructor gets it back in onCreate.
     */
    public static ChooseGiftFragment newInstance(RealGiftTypeBean realGiftTypeBean) {
        ChooseGiftFragment fragment = new ChooseGiftFragment(realGiftTypeBean);
        Bundle bundle = new Bundle();
        bundle.putSerializable("giftType", realGiftTypeBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the field keeps whatever the constructor stored, which is null for the
        // public constructor.
        if (getArguments() != null) {
            realGiftTypeBean = (RealGiftTypeBean) getArguments().getSerializable("giftType");
        }
        setContentLayout(R.layout.gift_choose_content);
    }

    @Override
    protected void findViews() {
        super.findViews();
        noDatasTv = (TextView) rootView.findViewById(R.id.tv_no_datas);
        mGridView = (GridView) rootView.findViewById(R.id.gridView);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mPageName = ChooseGiftFragment.class.getSimpleName();

        // The request is asynchronous, and its listener uses mAdapter. The adapter must therefore
        // exist before any response is handled, even though it is assigned after this call.
        loadingRealGifts();

        mAdapter = new RealGiftsAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each grid item is a RealGiftBean, so the adapter item can be cast directly.
                RealGiftBean realGiftBean = (RealGiftBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra("giftName", realGiftBean.name);
                intent.putExtra("giftId", realGiftBean.id);
                // The caller reads "giftName" and "giftId" from the result intent. finish() then
                // closes the whole picker activity, not only this fragment.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private void loadingRealGifts() {
        // Both the success and the error listener dismiss this dialog, so it never outlives the
        // request.
        showProgressDialog(getActivity(), null, "1");
        String url = AppRequest.getAbsoluteUrl("searchGiftList");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.d(getActivity(), "真实礼物：" + response);
                dismissProgress();

                // An empty body is reported as a response exception and leaves the grid and the
                // empty-state view unchanged.
                if (StringUtils.isEmpty(response)) {
                    ToastUtils.shortToast(getActivity(), R.string.response_exception);
                } else {
                    // The anonymous TypeToken subclass keeps the generic argument RealGiftBean, so
                    // Gson can build the typed objlist.
                    Type type = new TypeToken<ResponseBean<RealGiftBean>>() {
                    }.getType();
                    ResponseBean<RealGiftBean> responseBean = GsonUtils.jsonToObject(response, type);
                    // Status "1" means success. Any other status is treated as a failure, with the
                    // server's describe text as the message.
                    if (StringUtils.equals(responseBean.getStatus(), "1")) {
                        List<RealGiftBean> list = responseBean.getObjlist();
                        // A null list and an empty list both show the empty-state text. A
                        // non-empty list hides it and goes to the adapter.
                        if (list != null && !list.isEmpty()) {
                            noDatasTv.setVisibility(View.GONE);
                            mAdapter.appendToList(list);
                        } else {
                            noDatasTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String failDescribe = responseBean.getDescribe();
                        // When the server sends no describe text, the generic loading-failure
                        // string is shown instead.
                        ToastUtils.shortToast(getActivity(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
                    }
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
                Map<String, String> params = new HashMap<>();
                // Sends the selected type's id. This throws if realGiftTypeBean is null.
                params.put("typeid", realGiftTypeBean.typeid);
                return params;
            }
        };
        AppRequest.request(getActivity(), stringRequest);
    }

}
