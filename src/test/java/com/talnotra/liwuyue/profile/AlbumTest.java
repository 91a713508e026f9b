/*
 * Drives a signed-in woman's album screen through the UI. Each add taps the grid's trailing add
 * tile, chooses the gallery entry in the picker dialog and returns a real JPEG as the picker's
 * result. It then polls until the upload shows up in the grid. The test checks the private grid
 * against the backend list, opens a photo in the viewer and deletes one through a long press and
 * its confirmation. Finally it checks that the centre's album total reloads after returning.
 */
package com.talnotra.liwuyue.profile;

import static com.talnotra.liwuyue.profile.MyCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.AlbumBean;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.my.ShowImageActivity;
import com.talnotra.stub.host.Host;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 29: my album, public and private: add through the picture picker and the file host, view, delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTest {

	@Test
	public void photosAddedToBothAlbumsShowViewAndDelete() throws Exception {
		String her = newUser("13900000021", "secret1", "1", "小美");
		signIn(her, "1");
		Activity my = Host.tab(Host.start(MainActivity.class), "my");
		click(my, R.id.rel_album);
		FragmentActivity album = (FragmentActivity) Host.next();
		GridView open = view(album, R.id.sgv_open_album);
		GridView hidden = view(album, R.id.sgv_private_album);
		// The adapter count includes the add tile, so a count of one means no photos yet.
		assertEquals(1, open.getAdapter().getCount()); // only the add tile

		add(album, open);
		add(album, hidden);
		add(album, hidden);
		// One add to the public grid and two to the private grid give 1+1 and 2+1 once the add
		// tile is counted.
		assertEquals(2, open.getAdapter().getCount());
		assertEquals(3, hidden.getAdapter().getCount());
		// isopen 0 selects the private album here, since its two stored entries match the two
		// private adds.
		JSONArray stored = api("searchUsrimgList", "userid", her, "isopen", "0").getJSONArray("objlist");
		assertEquals(2, stored.length());
		// Position 1 holds the second private photo, because photos come before the add tile. Its
		// url must equal the second stored entry, so the grid keeps the backend's order.
		assertEquals(((AlbumBean) hidden.getAdapter().getItem(1)).url, stored.getJSONObject(1).getString("url"));

		// Tapping position 1 of two photos opens the viewer on the second, hence page "2" of "/2".
		hidden.performItemClick(null, 1, 1);
		Activity show = Host.next();
		assertEquals(ShowImageActivity.class, show.getClass());
		assertEquals("2", text(show, R.id.tv_current_page));
		assertEquals("/2", text(show, R.id.tv_count));

		// The long-press listener is called directly with position 0. settle then lets the
		// confirmation dialog attach so the tag lookup finds it.
		hidden.getOnItemLongClickListener().onItemLongClick(hidden, null, 0, 0);
		Host.settle();
		DialogFragment confirm = (DialogFragment) album.getSupportFragmentManager().findFragmentByTag("AlbumActivity");
		click(confirm.getView().findViewById(R.id.btn_dlg_confirm)); // 删除
		assertEquals("照片删除成功！", toast());
		// After one private photo is deleted, the grid shows one photo plus the add tile, and the
		// backend lists one.
		assertEquals(2, hidden.getAdapter().getCount());
		assertEquals(1, api("searchUsrimgList", "userid", her, "isopen", "0").getJSONArray("objlist").length());

		click(album, R.id.ibtn_return);
		// One public and one private photo remain, so the reloaded centre shows a total of 2.
		assertEquals("2张", text(my, R.id.btn_album));
	}

	/** Taps the add tile of a grid, picks a gallery picture and waits for the upload to reach the grid. */
	private static void add(FragmentActivity album, GridView grid) throws Exception {
		// The add tile is the last item, at index count - 1. The count before the tap is kept so
		// the loop below can see the grid grow.
		int before = grid.getAdapter().getCount();
		grid.performItemClick(null, before - 1, before - 1);
		Host.settle();
		DialogFragment picker = (DialogFragment) album.getSupportFragmentManager().findFragmentByTag("AlbumActivity");
		// Options are chosen by child index, so reordering the picker's layout changes which
		// option this taps.
		click(((ViewGroup) picker.getView()).getChildAt(1)); // 从相册选择
		// createTempFile gives each add its own name in the cache dir, and a real 16×16 JPEG is
		// written so the app can decode the returned file URI.
		File picture = File.createTempFile("gallery", ".jpg", album.getCacheDir());
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
		// The picker's recorded launch intent is replayed with RESULT_OK and the file URI as data,
		// so the app's result handling runs as after a real pick.
		shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The upload finishes asynchronously, so the loop pauses 50 ms and settles until the count
		// changes, for at most 100 rounds. If the count never changes, the later count assertions
		// fail.
		for (int i = 0; i < 100 && grid.getAdapter().getCount() == before; i++) {
			Host.pause(50);
			Host.settle();
		}
	}
}
