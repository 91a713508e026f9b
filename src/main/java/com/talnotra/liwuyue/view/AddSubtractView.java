/*
 * A quantity stepper: it inflates a minus button, a number field and a plus button, and keeps the
 * int counter numerical between minValue and maxValue. Both buttons share one click listener, told
 * apart by their "-" or "+" tag. That listener steps the counter and writes it into the field.
 * Every write to the field, whether typed or set in code, passes through the text watcher. The
 * watcher clamps out-of-range input, stores the value and reports it to the optional
 * OnNumChangeListener. Button backgrounds are swapped to show when a limit is reached.
 */
package com.talnotra.liwuyue.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;

public class AddSubtractView extends LinearLayout {

	protected static final String TAG = AddSubtractView.class.getSimpleName();
	
	private ImageButton subtractIBtn ,	addIbtn;
	private EditText inputContentEt ;
	private int numerical = 1;//默认值为1
	private int minValue = 1;//默认最小值为1

	/**
	 * The plus button only increments while numerical is below maxValue, so with the default of 0
	 * it does nothing until setMaxValue raises the limit.
	 */
	private int maxValue = 0;//默认最大值为0
	
	private Context context;
	public AddSubtractView(Context context) {
		super(context);
		this.context=context;
		control();
	}

	public AddSubtractView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		control();
	}
	
	@SuppressLint("NewApi") 
	public AddSubtractView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		control();
	}
	
	/**
	 * Changes only the counter the buttons step from; the field keeps its old text and no listener
	 * is told, unlike setNum.
	 */
	public void setNumerical(int numerical){
		this.numerical=numerical;
	}
	
	
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * Stores the new limit without checking the current value; it takes effect at the next click
	 * or text change.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	private void control(){
		initView();
		setViewListener();
	}
	
	@SuppressLint("InflateParams")
	private void initView(){
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_add_subtract, null);
		subtractIBtn =(ImageButton) rootView.findViewById(R.id.ibtn_subtract);
		// The tags "-" and "+" are how MyClickListener tells the two buttons apart.
		subtractIBtn.setTag("-");
		inputContentEt=(EditText) rootView.findViewById(R.id.et_input_content);
		inputContentEt.setText(String.valueOf(numerical));
		addIbtn=(ImageButton) rootView.findViewById(R.id.ibtn_add);
		addIbtn.setTag("+");
		// The inflated root becomes a child of this LinearLayout, so the stepper is drawn inside
		// it.
		addView(rootView);
	}
	
	public void setNum(int numerical){
		this.numerical=numerical;
		// Setting the text runs the watcher, which may clamp the value and then notifies the
		// listener.
		inputContentEt.setText(String.valueOf(numerical));
	}
	
	public int getNum(){
		// Reads the field rather than numerical, and returns 0 while the field is empty.
		return !TextUtils.isEmpty(inputContentEt.getText().toString())?Integer.parseInt(inputContentEt.getText().toString()):0;
	}
	
	private void setButtonBgResource(final int subBtnResource,final int addBtnResource){
		// The Handler binds to the calling thread's looper. Posting defers the background change
		// until after the current event, and posts run in order, so a later call made in the same
		// click wins.
		Handler handler=new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				subtractIBtn.setBackgroundResource(subBtnResource);
				addIbtn.setBackgroundResource(addBtnResource);
			}
		});
		
	}
	
	public void setButtonBgColor(int addBtnColor,int subBtnColor){
		addIbtn.setBackgroundColor(addBtnColor);
		subtractIBtn.setBackgroundColor(subBtnColor);
	}

   
	private OnNumChangeListener onNumChangeListener;
	
	public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
		this.onNumChangeListener = onNumChangeListener;
	}

	public interface OnNumChangeListener {
	    /**
	     * 数量变化回调方法
	     * @param view 当前控件
	     * @param num 当前数量
	     */
	    public void onNumChange(View view, int num);
	}
	
	class MyClickListener implements OnClickListener{
	
		@Override
		public void onClick(View v){
			String numStr=inputContentEt.getText().toString();
			// On an empty field the counter resets to minValue; writing it back runs the watcher,
			// which stores and reports it again.
			if(TextUtils.isEmpty(numStr)){
				numerical=minValue;
				inputContentEt.setText(String.valueOf(numerical));
				return ;
			}
			if(v.getTag().equals("+")){
				// Example with maxValue 5 and numerical 4: both backgrounds are reset, numerical
				// becomes 5 and equals the limit, so view_add_none is posted after the reset and
				// ends up showing.
				if(numerical<maxValue){
					setButtonBgResource(R.drawable.view_subtract_default, R.drawable.view_add_default);
					numerical++;
					if(numerical==maxValue){
						setButtonBgResource(R.drawable.view_subtract_default, R.drawable.view_add_none);
					}
					// setText also runs afterTextChanged, which notifies the listener.
					inputContentEt.setText(String.valueOf(numerical));
				}
			}else if(v.getTag().equals("-")){
				// Mirrors the plus branch: at minValue the minus background becomes
				// view_subtract_none.
				if(numerical>minValue){
					setButtonBgResource(R.drawable.view_subtract_default, R.drawable.view_add_default);
					numerical--;
					if(numerical==minValue){
						setButtonBgResource(R.drawable.view_subtract_none, R.drawable.view_add_default);
					}
					inputContentEt.setText(String.valueOf(numerical));
				}
			}
			
		}
		
	}
	
	class OnTextChangeListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d(TAG, "--------->>onTextChanged--->"+s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			String numStr=s.toString();
			Log.d(TAG, "--------->>afterTextChanged--->"+numStr);
			// An empty field stores minValue and reports it but leaves the field empty, so the
			// user can keep typing.
			if(TextUtils.isEmpty(numStr)){
				numerical=minValue;
				if(onNumChangeListener!=null){
					onNumChangeListener.onNumChange(AddSubtractView.this, numerical);
				}
			}else{
				int numInt=Integer.parseInt(numStr);
				// Example with minValue 1: typing 0 shows the toast and rewrites the field to 1.
				if(numInt<minValue){
					StringBuffer minBuffer=new StringBuffer();
					minBuffer.append("至少输入").append(minValue).append("件！");
					ToastUtils.shortToast(context, minBuffer.toString());
					setButtonBgResource(R.drawable.view_subtract_none, R.drawable.view_add_default);
					// 重新设置文字会再次回调本方法，由该次回调更新数量
					inputContentEt.setText(String.valueOf(minValue));
					return;
				}else if(numInt>maxValue&&numInt>minValue){
					StringBuffer maxBuffer=new StringBuffer();
					maxBuffer.append("最多输入").append(maxValue).append("件！");
					ToastUtils.shortToast(context, maxBuffer.toString());
					setButtonBgResource(R.drawable.view_subtract_default, R.drawable.view_add_none);
					inputContentEt.setText(String.valueOf(Math.max(maxValue,minValue)));
					return;
				}
				// Reached only for an accepted value; keeps the cursor at the end after the field
				// is rewritten.
				inputContentEt.setSelection(inputContentEt.getText().toString().length());
				numerical=numInt;
				if(onNumChangeListener!=null){
					onNumChangeListener.onNumChange(AddSubtractView.this, numerical);
				}
			}
			
		}
		
	}
	private void setViewListener(){
		// One listener instance serves both buttons.
		MyClickListener clickListener=new MyClickListener();
		addIbtn.setOnClickListener(clickListener);
		subtractIBtn.setOnClickListener(clickListener);
		inputContentEt.addTextChangedListener(new OnTextChangeListener());
	}
	
}
