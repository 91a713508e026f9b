/*
 * Shows one stock gift's icon, name and price with a quantity picker. On confirm it hands the gift
 * and chosen count back as the host activity's result and finishes that activity. The gift travels
 * through the arguments so onCreate can restore it after re-creation. onCreateView binds the
 * views, onActivityCreated fills them and caps the picker at the gift's stock count, and the
 * change listener keeps giftNum in step. Cancel only dismisses the dialog and leaves the host
 * activity open.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.view.AddSubtractView;

/**
 * 背包礼物选择
 */
@SuppressLint("ValidFragment")
public class SgChooseMDialog extends DialogFragment implements View.OnClickListener {
    private ImageView giftIconIv;
    private TextView giftNameTv;
    private TextView goldTv;
    private AddSubtractView addSubtractView;

    private StockGiftBean stockGiftBean;
    /**
     * Quantity returned on confirm; it stays 1 unless the picker reports a change.
     */
    private int giftNum = 1;

    public SgChooseMDialog() {
    }

    private SgChooseMDialog(StockGiftBean stockGiftBean) {
        this.stockGiftBean = stockGiftBean;
    }

    public static SgChooseMDialog newInstance(StockGiftBean stockGiftBean) {
        SgChooseMDialog fragment = new SgChooseMDialog(stockGiftBean);
        // The arguments Bundle is taken from a throwaway Intent's extras, so the bean is stored
        // under "gift" by whichever putExtra overload its type selects. onCreate reads it back
        // with the untyped get.
        fragment.setArguments(new Intent().putExtra("gift", stockGiftBean).getExtras());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Overwrites the constructor value, so both construction paths end with the bean from
            // the arguments.
            stockGiftBean = (StockGiftBean) getArguments().get("gift");
        }
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_save_gift, container, false);
        TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title);
        titleTv.setText("礼物信息");

        giftIconIv = (ImageView) rootView.findViewById(R.id.iv_gift_icon);
        giftNameTv = (TextView) rootView.findViewById(R.id.tv_gift_name);
        goldTv = (TextView) rootView.findViewById(R.id.tv_gold);
        addSubtractView = (AddSubtractView) rootView.findViewById(R.id.addSubtractView);

        rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are filled here rather than in onCreateView. With no gift, the fields keep their
        // layout defaults and the picker keeps its own maximum.
        if (stockGiftBean != null) {
            ImageLoaderUtils.getInstance(getActivity()).displayImage(MediaFilesUtil.getNetworkImageUrl(stockGiftBean.goodsicon),
                    giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);
            giftNameTv.setText(stockGiftBean.goodsname);
            StringBuffer gold = new StringBuffer();
            gold.append(stockGiftBean.price).append("金币");
            goldTv.setText(gold);
            // storenum must hold a decimal integer string; its value becomes the picker's maximum,
            // so the count is capped at the units in stock.
            addSubtractView.setMaxValue(Integer.parseInt(stockGiftBean.storenum));
        }

        addSubtractView.setOnNumChangeListener(new AddSubtractView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int numerical) {
                int maxNum = ((AddSubtractView) view).getMaxValue();
                // Clamps to the picker's maximum: a reported 7 with maximum 5 stores giftNum 5,
                // while values at or below the maximum pass through unchanged.
                numerical = numerical > maxNum ? maxNum : numerical;
                giftNum = numerical;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent intent = new Intent();
                intent.putExtra("gift", stockGiftBean);
                intent.putExtra("giftNum", giftNum);
                // The result is set on the host activity, so the gift and giftNum extras reach
                // whoever started that activity for a result once finish runs.
                getActivity().setResult(Activity.RESULT_OK, intent);
                // dismiss is attempted only while the dialog is cancelable and shown; the activity
                // is finished either way.
                if (isCancelable() && isVisible()) {
                    dismiss();
                }
                getActivity().finish();
                break;
            case R.id.btn_cancel:
                if (isCancelable() && isVisible()) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
