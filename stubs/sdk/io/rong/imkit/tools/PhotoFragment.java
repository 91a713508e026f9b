package io.rong.imkit.tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for the RongCloud IM kit's photo viewer (not served by any registry): shows a chat photo
 * after copying or downloading it to a local file in the cache directory.
 */
public class PhotoFragment extends Fragment {
	private ImageView mImage;

	public interface PhotoDownloadListener {
		void onDownloaded(Uri uri);

		void onDownloadError();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImage = new ImageView(getActivity());
		return mImage;
	}

	/** 在后台线程里把原图存到本地文件，完成后在主线程显示并回调；不另显示缩略图 */
	public void initPhoto(final Uri uri, Uri thumbnailUri, final PhotoDownloadListener listener) {
		final Context context = getActivity().getApplicationContext();
		final File file = new File(context.getCacheDir(), "rc_" + Integer.toHexString(uri.toString().hashCode()) + ".jpg");
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				try {
					String scheme = String.valueOf(uri.getScheme());
					InputStream in = scheme.startsWith("http") ? new URL(uri.toString()).openStream()
							: "file".equals(scheme) ? new FileInputStream(uri.getPath())
							: context.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					ok = false;
				}
				final boolean done = ok;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!done) {
							listener.onDownloadError();
							return;
						}
						if (mImage != null) {
							mImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
						}
						listener.onDownloaded(Uri.fromFile(file));
					}
				});
			}
		});
	}
}
