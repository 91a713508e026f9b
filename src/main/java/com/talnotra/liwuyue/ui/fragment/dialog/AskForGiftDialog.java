/*
 * A title-less dialog that shows a caller-given title and a confirm button, with its inputs packed
 * into the fragment arguments by newInstance. On confirm it reads those arguments back: in single
 * mode it opens SgAskForSingleActivity with the user and stock gift objects as top-level extras;
 * otherwise it opens SaveGiftsWActivity with the user object and a "userInfo" tag nested in a
 * bundle under "message". Either way it then dismisses itself. Its window background is made
 * transparent once the activity is created.
 */
package com.talnotra.liwuyue.ui.fragment.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.StockGiftBean;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.ui.activity.gift.SgAskForSingleActivity;
import com.talnotra.liwuyue.ui.activity.release.SaveGiftsWActivity;

public class AskForGiftDialog extends DialogFragment {

	public static AskForGiftDialog newInstance(String title, boolean isSingle,
			UserInfoBean userInfoBean, StockGiftBean stockGiftBean) {
		AskForGiftDialog fragment = new AskForGiftDialog();

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putSerializable("userInfoBean", userInfoBean);
		args.putBoolean("isSingle", isSingle);

		// The stock gift is stored only in single mode and only when non-null, so the confirm
		// handler may pass a null value along.
		if (isSingle) {
			if (stockGiftBean != null) {
				args.putSerializable("stockGiftBean", stockGiftBean);
			}
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(true);

		// Theme 0 leaves the theme choice to DialogFragment's default for the given style.
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = 0;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_ask_for_gift,
				container, false);

		// Relies on newInstance having set the arguments; kept final so the click listener can
		// read them later.
		final Bundle arguments = getArguments();

		TextView titleTv = (TextView) rootView.findViewById(R.id.tv_title);
		String title = arguments.getString("title");
		titleTv.setText(title);

		Button confirmBtn = (Button) rootView.findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Missing flag defaults to false, which takes the SaveGiftsWActivity branch.
				boolean isSingle = arguments.getBoolean("isSingle", false);
				if (isSingle) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("userInfoBean",
							arguments.getSerializable("userInfoBean"));
					bundle.putSerializable("stockGiftBean",
							arguments.getSerializable("stockGiftBean"));

					Intent intent = new Intent(getActivity(),
							SgAskForSingleActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("fromTag", "userInfo");
					bundle.putSerializable("userInfoBean",
							arguments.getSerializable("userInfoBean"));

					Intent intent = new Intent(getActivity(),
							SaveGiftsWActivity.class);
					// Unlike the single branch, the extras are nested as one bundle extra named
					// "message", so the receiver has to read that bundle first.
					intent.putExtra("message", bundle);
					startActivity(intent);
				}
				// Dismissed in both branches after the activity is started.
				dismiss();
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A ColorDrawable with color 0 is fully transparent, so only the layout's own background
		// shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}
}
