/*
 * Checks both DialogUtil entry points on a bare FragmentActivity: showDialog wraps a view in a
 * sample dialog fragment that removeDialog later detaches by that same view, and showAlertDialog
 * reports the pressed button to its listener and then closes. Host.settle runs after each show,
 * remove and click so pending fragment transactions finish before the asserts.
 */
package com.talnotra.liwuyue.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.talnotra.appbase.fragment.CldAlertDialogFragment;
import com.talnotra.appbase.fragment.CldSampleDialogFragment;
import com.talnotra.appbase.utils.DialogUtil;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.stub.host.Host;

import org.junit.Test;

/** Job 43: appbase DialogUtil shows dialogs from an activity and removes them. */
public class DialogUtilTest extends AppTest {

	@Test
	public void showsViewAndAlertDialogsAndRemovesThem() {
		FragmentActivity activity = Host.start(FragmentActivity.class);
		TextView content = new TextView(activity);
		// showDialog takes only the view, no activity, and the returned fragment must show a
		// dialog whose view is that same TextView.
		CldSampleDialogFragment sample = DialogUtil.showDialog(content);
		Host.settle();
		assertTrue(sample.getDialog().isShowing());
		assertSame(content, sample.getView());
		DialogUtil.removeDialog(content);
		Host.settle();
		assertFalse(sample.isAdded());
		// Removal must also detach the content view from its parent, not just drop the fragment.
		assertNull(content.getParent());
		// The dialog may already be null after removal, so this only fails if one is still
		// showing.
		assertFalse(sample.getDialog() != null && sample.getDialog().isShowing());

		// A one-element array lets the anonymous listener write the pressed button back to the
		// test.
		final int[] pressed = { 0 };
		CldAlertDialogFragment alert = DialogUtil.showAlertDialog(activity, "提示", "确定删除吗？", new CldAlertDialogFragment.OnButtonClickListener() {
			@Override
			public void onClick(int which) {
				pressed[0] = which;
			}
		});
		Host.settle();
		((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(DialogInterface.BUTTON_POSITIVE, pressed[0]);
		assertFalse(alert.getDialog() != null && alert.getDialog().isShowing());
	}
}
