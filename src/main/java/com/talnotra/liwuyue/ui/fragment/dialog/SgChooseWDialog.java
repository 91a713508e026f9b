/*
 * Shows one mall gift's icon, name and price with a quantity picker limited to 10. On confirm it
 * returns the gift and chosen count as the host activity's result, then finishes that activity.
 * newInstance stores the gift as a Serializable argument, and onCreate reads it back. onCreateView
 * binds the views and buttons, and onActivityCreated fills them and installs the listener that
 * keeps giftNum updated. Cancel dismisses the dialog without setting a result.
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
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.mall.MallGiftBean;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.view.AddSubtractView;

/**
 * 选择要送的商城礼物的dialog
 */
@SuppressLint("ValidFragment")
public class SgChooseWDialog extends DialogFragment implements View.OnClickListener {
    private ImageView giftIconIv;
    private TextView giftNameTv;
    private TextView goldTv;
    private AddSubtractView addSubtractView;

    private MallGiftBean mallGiftBean;
    /**
     * Count sent back on confirm. It starts at 1 and changes only through the picker listener, so
     * confirming without touching the picker returns 1.
     */
    private int giftNum = 1;

    /**
     * Public constructor for framework re-creation; mallGiftBean is then supplied only by the
     * arguments in onCreate.
     */
    public SgChooseWDialog() {
    }

    /**
     * The gift is also written to the fragment arguments, so a re-created dialog reads it back.
     */
    private SgChooseWDialog(MallGiftBean mallGiftBean) {
        this.mallGiftBean = mallGiftBean;
    }

    public static SgChooseWDialog newInstance(MallGiftBean mallGiftBean) {
        SgChooseWDialog fragment = new SgChooseWDialog(mallGiftBean);
        Bundle bundle = new Bundle();
        bundle.putSerializable("gift", mallGiftBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Replaces any constructor value with the argument copy. Without arguments the gift
            // keeps the constructor value, which is null on the public path.
            mallGiftBean = (MallGiftBean) getArguments().getSerializable("gift");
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

        // Skipped when there is no gift, leaving the layout defaults and the picker's own maximum.
        if (mallGiftBean != null) {
            ImageLoaderUtils.getInstance(getActivity()).displayImage(MediaFilesUtil.getNetworkImageUrl(mallGiftBean.icon),
                    giftIconIv, R.drawable.def_gift, R.drawable.def_gift, R.drawable.def_gift);
            giftNameTv.setText(mallGiftBean.name);
            StringBuffer gold = new StringBuffer();
            // The price goes through StringUtils.subDecimalPoint before the "金币" suffix is
            // appended. The stock-gift dialog, by contrast, prints its price unchanged.
            gold.append(StringUtils.subDecimalPoint(mallGiftBean.price)).append("金币");
            goldTv.setText(gold);
            // Fixed cap of 10 per send, the same for every gift; the listener below clamps
            // anything larger to this value.
            addSubtractView.setMaxValue(10);
        }

        addSubtractView.setOnNumChangeListener(new AddSubtractView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int numerical) {
                int maxNum = ((AddSubtractView) view).getMaxValue();
                // With the cap of 10, a reported 12 stores giftNum 10 and a reported 4 stores 4.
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
                intent.putExtra("gift", mallGiftBean);
                intent.putExtra("giftNum", giftNum);
                // Calling setResult on the host activity and then finish delivers the gift and
                // giftNum extras to the activity that started it for a result.
                getActivity().setResult(Activity.RESULT_OK, intent);
                if (isCancelable() && isVisible()) {
                    dismiss();
                }
                getActivity().finish();
                break;
            case R.id.btn_cancel:
                // Guarded like confirm: dismiss runs only when the dialog is cancelable and
                // currently visible.
                if (isCancelable() && isVisible()) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
