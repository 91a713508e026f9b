/*
 * Shows and removes DialogFragment-based dialogs: a caller-supplied content view, alert, progress,
 * load and refresh dialogs. Each show method finds the hosting activity by casting the given
 * Context, or the content view's Context, to FragmentActivity, and builds the fragment through its
 * newInstance factory. Most then open a transaction on the activity's getFragmentManager(), with
 * either the standard open transition or four caller-given animations, and show the fragment under
 * the shared dialogTag. Several shorter overloads fill in centered gravity or defaultStyle and
 * delegate to longer ones. removeDialog looks up a fragment by dialogTag and removes it, so it
 * depends on every show method using that same tag.
 */
package com.talnotra.appbase.utils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;

import com.talnotra.appbase.fragment.CldAlertDialogFragment;
import com.talnotra.appbase.fragment.CldDialogFragment;
import com.talnotra.appbase.fragment.CldLoadDialogFragment;
import com.talnotra.appbase.fragment.CldProgressDialogFragment;
import com.talnotra.appbase.fragment.CldRefreshDialogFragment;
import com.talnotra.appbase.fragment.CldSampleDialogFragment;

public class DialogUtil {
	/**
	 * Tag under which every dialog here is shown and by which removeDialog looks it up; it is
	 * public and not final, so changing it leaves dialogs already shown under the old tag out of
	 * removeDialog's reach.
	 */
	public static String dialogTag = "dialog";
	/**
	 * Platform theme resource ids exposed so callers can pass them as the theme or style argument
	 * of the overloads below.
	 */
	public static int ThemeHoloLightDialog = android.R.style.Theme_Holo_Light_Dialog;
	public static int ThemeLightPanel = android.R.style.Theme_Light_Panel;
	/**
	 * Theme used by the showDialog, showLoadDialog and showRefreshDialog overloads that take no
	 * theme or style argument; the int is copied from ThemeHoloLightDialog at class
	 * initialization, so reassigning that public field later does not change it.
	 */
	private static int defaultStyle = ThemeHoloLightDialog;
	/**
	 * 
	 * 使用fragment显示全屏dailog
	 * 
	 * 
	 * @param contentView
	 * @return
	 */

	public static CldSampleDialogFragment showFullScreenDialog(View contentView) {
		// The view's Context must be the FragmentActivity itself; a view inflated with a wrapping
		// Context such as a ContextThemeWrapper fails this cast with ClassCastException.
		FragmentActivity activity = (FragmentActivity) contentView
				.getContext();
		// Unlike the other showDialog paths this uses STYLE_NORMAL with the platform full-screen
		// no-title theme and passes no gravity.
		CldSampleDialogFragment newFragment = CldSampleDialogFragment.newInstance(
				DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		newFragment.setContentView(contentView);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		// DialogFragment.show(ft, tag) adds the fragment to this transaction and commits it, so ft
		// must not be committed again by the caller.
		newFragment.show(ft, dialogTag);

		return newFragment;
	}

	/**
	 * Shows an already built DialogFragment with no transition set; context must be a
	 * FragmentActivity, and the fragment is still tagged dialogTag so removeDialog can find it.
	 */
	public static void showDialog(Context context,
			DialogFragment sampleDialogFragment) {
		FragmentActivity activity = (FragmentActivity) context;
		sampleDialogFragment.show(activity.getFragmentManager(), dialogTag);
	}
	
	/**
	 * Centers the content with the default theme, e.g. showDialog(v) becomes showDialog(v,
	 * Gravity.CENTER, defaultStyle).
	 */
	public static CldSampleDialogFragment showDialog(View contentView) {
		return showDialog(contentView, Gravity.CENTER);
	}

	/**
	 * A single int after the view is the gravity here, whereas in the overloads that also take an
	 * OnCancelListener a single int is the theme.
	 */
	public static CldSampleDialogFragment showDialog(View contentView, int gravity) {
		return showDialog(contentView, gravity, defaultStyle); 
	}
	
	/**
	 * Core no-listener path: STYLE_NO_TITLE plus the caller's theme and gravity go into the
	 * factory, and the content view is handed to the fragment before the transaction is committed.
	 */
	public static CldSampleDialogFragment showDialog(View contentView, int gravity, int theme) {
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldSampleDialogFragment newFragment = CldSampleDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, theme, gravity);
		newFragment.setContentView(contentView);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}

	/**
	 * Centered, default theme, with a cancel listener.
	 */
	public static CldSampleDialogFragment showDialog(View contentView, DialogInterface.OnCancelListener onCancelListener) {
		return showDialog(contentView, Gravity.CENTER, defaultStyle, onCancelListener);
	}
	
	// the int argument is used as the theme, the gravity is always centered
	public static CldSampleDialogFragment showDialog(View contentView, int theme, DialogInterface.OnCancelListener onCancelListener) {
		return showDialog(contentView, Gravity.CENTER, theme, onCancelListener);
	}
	
	public static CldSampleDialogFragment showDialog(View contentView,
			int gravity, int theme, DialogInterface.OnCancelListener onCancelListener) {
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldSampleDialogFragment newFragment = CldSampleDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, theme, gravity);
		newFragment.setContentView(contentView);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		// The cancel listener is set before show commits the transaction, so it is already in
		// place when the dialog is shown.
		newFragment.setOnCancelListener(onCancelListener);
		
		newFragment.show(ft, dialogTag);

		return newFragment;
	}

	/**
	 * Animated variants: the four ints are animation resource ids for setCustomAnimations; this
	 * one centers the content with defaultStyle.
	 */
	public static CldSampleDialogFragment showDialog(View contentView,
			int enter, int exit, int popEnter, int popExit, DialogInterface.OnCancelListener onCancelListener) {
		return showDialog(contentView, enter, exit, popEnter, popExit, Gravity.CENTER, defaultStyle, onCancelListener);
	}
	
	// the last int argument is used as the style, the gravity is always centered
	public static CldSampleDialogFragment showDialog(View contentView,
			int enter, int exit, int popEnter, int popExit, int style, DialogInterface.OnCancelListener onCancelListener) {
		return showDialog(contentView, enter, exit, popEnter, popExit, Gravity.CENTER, style, onCancelListener);
	}
	
	/**
	 * With listener, how the ints are read depends on their count: five ints are four animations
	 * plus style, six ints are four animations, gravity, then style; e.g. showDialog(v, a, b, c,
	 * d, 7, l) uses 7 as style with centered gravity.
	 */
	public static CldSampleDialogFragment showDialog(View contentView,
			int enter, int exit, int popEnter, int popExit, int gravity,
			int style, DialogInterface.OnCancelListener onCancelListener) {
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldSampleDialogFragment newFragment = CldSampleDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, style, gravity);
		newFragment.setContentView(contentView);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		// No setTransition call on this path; the caller's four animation ids take the place of
		// the standard open transition.
		ft.setCustomAnimations(enter, exit, popEnter, popExit);
		
		newFragment.setOnCancelListener(onCancelListener);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}

	/**
	 * Same counting rule without a listener: five ints mean four animations plus style, six mean
	 * four animations, gravity and style; this four-int form uses center and defaultStyle.
	 */
	public static CldSampleDialogFragment showDialog(View contentView, int enter, int exit,
			int popEnter, int popExit) {
		return showDialog(contentView, enter, exit, popEnter, popExit, Gravity.CENTER, defaultStyle);
	}
	
	// the last int argument is used as the style, the gravity is always centered
	public static CldSampleDialogFragment showDialog(View contentView, int enter, int exit,
			int popEnter, int popExit, int style) {
		return showDialog(contentView, enter, exit, popEnter, popExit, Gravity.CENTER, style);
	}
	
	/**
	 * Core animated path without a cancel listener; it matches the listener version except that no
	 * listener is set.
	 */
	public static CldSampleDialogFragment showDialog(View contentView, int enter, int exit,
			int popEnter, int popExit, int gravity, int style) {
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldSampleDialogFragment newFragment = CldSampleDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, style, gravity);
		newFragment.setContentView(contentView);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(enter, exit, popEnter, popExit);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}
	
	/**
	 * 
	 * 使用fragment显示对话框
	 * 
	 * 
	 * @param type
	 * @param title
	 * @param msg
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(Context context,
			int type, String title, String msg) {
		// type is forwarded to CldAlertDialogFragment.newInstance as given; this overload passes
		// null for the fourth (content view) and fifth (button listener) factory arguments.
		FragmentActivity activity = (FragmentActivity) context;
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(type,
				title, msg, null, null);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}

	/**
	 * 
	 * 使用fragment显示对话框
	 * 
	 * 
	 * @param type
	 * @param title
	 * @param msg
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(Context context,
			int type, String title, String msg, CldAlertDialogFragment.OnButtonClickListener alertDialogListener) {
		// Same as the previous overload but forwards the button listener as the factory's fifth
		// argument.
		FragmentActivity activity = (FragmentActivity) context;
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(type,
				title, msg, null, alertDialogListener);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}

	/**
	 * Type is fixed at 0 here, e.g. showAlertDialog(ctx, "T", "M", l) builds newInstance(0, "T",
	 * "M", null, l).
	 */
	public static CldAlertDialogFragment showAlertDialog(Context context,
			String title, String msg, CldAlertDialogFragment.OnButtonClickListener alertDialogListener) {
		FragmentActivity activity = (FragmentActivity) context;
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(
				0, title, msg, null,
				alertDialogListener);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		newFragment.show(ft, dialogTag);

		return newFragment;
	}
	
	/**
	 * 使用fragment显示AlertDialog 传入contentView
	 * @param contentView
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(View contentView) {
		// Content-only alert: type 0, null title and message, and the view as the fourth factory
		// argument; the view's Context must be a FragmentActivity.
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(0, null, null,
				contentView, null);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		newFragment.show(ft, dialogTag);

		return newFragment;
	}
	
	/**
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(Context context, String msg) {
		// Message-only alert: type 0, title passed as null, no content view and no listener.
		FragmentActivity activity = (FragmentActivity)context;
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(0, null, msg, null, null);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction(); 
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}
	
	/**
	 * 
	 * 使用fragment显示AlertDialog, 传入contentView
	 * 
	 * @param type
	 * @param title
	 * @param contentView
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(int type, String title,
			View contentView) {
		// The content view takes the message's place: msg is null and contentView goes in the
		// fourth slot.
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(type,
				title, null, contentView, null);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}
	
	/**
	 * 
	 * 使用fragment显示AlertDialog, 传入contentView
	 * 
	 * @param type
	 * @param title
	 * @param contentView
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(int type, String title,
			View contentView, CldAlertDialogFragment.OnButtonClickListener alertDialogListener) {
		// Same as the previous overload, with the button listener forwarded as the fifth argument.
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(type,
				title, null, contentView, alertDialogListener);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}

	/**
	 * 
	 * 使用fragment显示AlertDialog,传入contentView
	 * 
	 * @param title
	 * @param contentView
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(String title,
			View contentView) {
		// Type 0 with a title and the caller's view, no message and no listener.
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(
				0, title, null, contentView, null);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}
	
	/**
	 * 
	 * 使用fragment显示AlertDialog,传入contentView
	 * 
	 * @param title
	 * @param contentView
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(String title,
			View contentView, CldAlertDialogFragment.OnButtonClickListener alertDialogListener) {
		// Type 0 with a title, the caller's view and a button listener.
		FragmentActivity activity = (FragmentActivity) contentView.getContext();
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(
				0, title, null, contentView, alertDialogListener);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}

	/**
	 * 
	 * 使用fragment显示AlertDialog, 传入title和msg
	 * 
	 * @param title
	 * @param msg
	 * @return
	 */
	public static CldAlertDialogFragment showAlertDialog(Context context,
			String title, String msg) {
		// Title-and-message alert with type 0 and no listener; the overload taking an explicit
		// type differs only in that first argument.
		FragmentActivity activity = (FragmentActivity) context;
		CldAlertDialogFragment newFragment = CldAlertDialogFragment.newInstance(
				0, title, msg, null, null);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}

	// -------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------
	// 进度条
	public static CldProgressDialogFragment showProgressDialog(Context context,
			int res_ico, String msg) {
		// Icon resource and message go straight into the factory; no style or listener can be
		// given, and the dialog still uses dialogTag, so removeDialog dismisses it like the
		// others.
		FragmentActivity activity = (FragmentActivity) context;
		CldProgressDialogFragment newFragment = CldProgressDialogFragment.newInstance(
				res_ico, msg);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);
		return newFragment;
	}

	// -------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------
	// 加载提示
	public static CldLoadDialogFragment showLoadDialog(Context context,
			int res_ico, String msg) {
		// Falls back to defaultStyle, e.g. showLoadDialog(ctx, icon, msg) becomes
		// showLoadDialog(ctx, icon, msg, defaultStyle).
		return showLoadDialog(context, res_ico, msg, defaultStyle);
	}
	
	public static CldLoadDialogFragment showLoadDialog(Context context,
			int res_ico, String msg, CldDialogFragment.OnDialogActionListener alertDialogListener) {
		// The listener here is CldDialogFragment.OnDialogActionListener, not the
		// CldAlertDialogFragment.OnButtonClickListener taken by the alert overloads.
		return showLoadDialog(context, res_ico, msg, defaultStyle, alertDialogListener);
	}
	
	public static CldLoadDialogFragment showLoadDialog(Context context,
			int res_ico, String msg, int style) {
		FragmentActivity activity = (FragmentActivity) context;
		CldLoadDialogFragment newFragment = CldLoadDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, style);

		// Icon and message are set on the fragment after creation rather than through the factory,
		// and before show; no listener is set on this path.
		newFragment.setIcon(res_ico);
		newFragment.setMessage(msg);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}

	public static CldLoadDialogFragment showLoadDialog(Context context,
			int res_ico, String msg, int style, CldDialogFragment.OnDialogActionListener alertDialogListener) {
		FragmentActivity activity = (FragmentActivity) context;
		CldLoadDialogFragment newFragment = CldLoadDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, style);

		newFragment.setIcon(res_ico);
		newFragment.setMessage(msg);
		// The listener is attached alongside icon and message, before the transaction is
		// committed.
		newFragment.setListener(alertDialogListener);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}
	
	// -------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------
	// 刷新提示
	public static CldRefreshDialogFragment showRefreshDialog(Context context,
			int res_ico, String msg) {
		// Falls back to defaultStyle, in the same way as the matching load-dialog overload.
		return showRefreshDialog(context, res_ico, msg, defaultStyle);
	}
	
	public static CldRefreshDialogFragment showRefreshDialog(Context context,
			int res_ico, String msg, CldDialogFragment.OnDialogActionListener alertDialogListener) {
		return showRefreshDialog(context, res_ico, msg, defaultStyle, alertDialogListener);
	}
	
	public static CldRefreshDialogFragment showRefreshDialog(Context context,
			int res_ico, String msg, int style) {
		FragmentActivity activity = (FragmentActivity) context;
		CldRefreshDialogFragment newFragment = CldRefreshDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, style);

		newFragment.setIcon(res_ico);
		newFragment.setMessage(msg);
		// This no-listener path sets the listener to null explicitly, while the matching
		// load-dialog overload leaves it unset.
		newFragment.setListener(null);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}

	public static CldRefreshDialogFragment showRefreshDialog(Context context,
			int res_ico, String msg, int style, CldDialogFragment.OnDialogActionListener alertDialogListener) {
		FragmentActivity activity = (FragmentActivity) context;
		CldRefreshDialogFragment newFragment = CldRefreshDialogFragment.newInstance(
				DialogFragment.STYLE_NO_TITLE, style);

		newFragment.setIcon(res_ico);
		newFragment.setMessage(msg);
		// Forwards the caller's listener; otherwise the same as the no-listener path above.
		newFragment.setListener(alertDialogListener);

		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		newFragment.show(ft, dialogTag);

		return newFragment;
	}
	
	// -------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------
	// 删除弹出层
	/**
	 * 删除 DialogFragment 不必设置顶层布局的 Parent 为 null
	 * 
	 * @param context
	 */
	public static void removeDialog(Context context) {
		// The cast, lookup and commit all sit in the try, so any failure, e.g. commit throwing
		// IllegalStateException after the activity has saved its state, is printed and swallowed,
		// and callers cannot tell whether a dialog was removed.
		try {
			FragmentActivity activity = (FragmentActivity) context;
			FragmentTransaction ft = activity.getFragmentManager()
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// Only one fragment is looked up, so if several dialogs were shown under dialogTag one
			// call removes just one; a null result means none is found and nothing is removed.
			Fragment prev = activity.getFragmentManager().findFragmentByTag(
					dialogTag);
			if (prev != null) {
				ft.remove(prev);
			}
			// The transaction is put on the back stack and committed whether or not a fragment was
			// found.
			ft.addToBackStack(null);
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除 DialogFragment 并移除 contentView 的 Parent
	 */
	public static void removeDialog(View contentView) {
		// The dialog is removed through the Context path first, then the view is detached; a View
		// can have only one parent, so detaching it lets the same contentView be passed to
		// showDialog again.
		removeDialog(contentView.getContext());
		// removeDialog之后 移除contentView的Parent
		ViewUtil.removeSelfFromParent(contentView); 
	}

}
