/*
 * Shows a photo, given by the "photoUri" and optional "thumbnailUri" intent extras, in a RongCloud
 * PhotoFragment, and lets the action button save a copy of it. The fragment's download listener
 * records the local Uri of the fetched image in mDownloadedUri. A save click goes ahead only for
 * an http(s) source whose download has finished, and then copies the bytes into a media file.
 * initDatas needs the fragment reference that findViews sets.
 */
package com.talnotra.liwuyue.ui.activity.news;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RcPhotoActivity extends BaseActivity {
	
	private PhotoFragment mPhotoFragment;
	private RcPhotoActivity mActivity = this;
	private Uri mImgUri;
	private Uri mDownloadedUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_rc_photo);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
        // Expects the layout set in onCreate to attach the PhotoFragment as the first fragment; an
        // empty fragment list throws here.
        mPhotoFragment = (PhotoFragment) getSupportFragmentManager().getFragments().get(0);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.rc_photo_title);
		setActionBtnText(R.string.common_save);
		isCountPage = true;
		Uri uri = (Uri) getIntent().getParcelableExtra("photoUri");
		Uri thumbnailUri = (Uri) getIntent().getParcelableExtra("thumbnailUri");
		// Stored even when null, because the save click checks it before reading the scheme.
		mImgUri = uri;
		if (uri != null) {
			mPhotoFragment.initPhoto(uri, thumbnailUri, new PhotoFragment.PhotoDownloadListener() {
				@Override
				public void onDownloadError() {
				}
				
				@Override
				public void onDownloaded(Uri uri) {
					// Only a successful download sets this, so until then the save click shows a
					// "still downloading" toast and returns; a download error leaves it null.
					mDownloadedUri = uri;
				}
			});
		}
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prefix "http" matches both http and https; for any other scheme the click
				// does nothing.
				if (mImgUri != null && mImgUri.getScheme().startsWith("http")) {
					if (mDownloadedUri == null) {
						ToastUtils.shortToast(mActivity, "正在下载，请稍后保存！");
						return;
					}
		            File path = Environment.getExternalStorageDirectory();
		            File folder = new File(path, "RongCloud/Image");
		            if (!folder.exists()) {
		                folder.mkdirs();
		            }
		            // The downloaded Uri's path is read as a local file path, and its file name is
		            // reused for the copy created under "LiWuYue".
		            File file = new File(mDownloadedUri.getPath());
		            File copyFile = FileUtils.createMediaFile(mActivity, 
		            		1, "LiWuYue", file.getName());
					copyFile(file.getAbsolutePath(), copyFile.getAbsolutePath());
				}
			}
		});
	}
	
	  /**
	   * Streams oldPath into newPath and reports the outcome with a toast; an exception anywhere
	   * shows the error toast instead.
	   */
	  private void copyFile(String oldPath, String newPath) {
		    InputStream inStream = null;
		    FileOutputStream fs = null;
		    try {
		      int byteSum = 0;
		      int byteRead = 0;
		      File oldFile = new File(oldPath);
		      fs = new FileOutputStream(newPath);
		      if (oldFile.exists()) {
		        inStream = new FileInputStream(oldPath);
		        byte[] buffer = new byte[1444];
		        // read returns -1 at end of stream, and each pass writes only byteRead bytes, so a
		        // 3000-byte file is written as 1444 + 1444 + 112.
		        while ((byteRead = inStream.read(buffer)) != -1) {
		          byteSum += byteRead;
		          System.out.println(byteSum);
		          fs.write(buffer, 0, byteRead);
		        }
		        inStream.close();
		      }
		      ToastUtils.shortToast(this, "文件保存成功！");
		    } catch (Exception e) {
		      ToastUtils.shortToast(this, "文件保存出错！");
		      e.printStackTrace();
		    } finally {
			    // Closes the output stream on both the success and the exception path.
			    if (fs != null) {
			        try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    }
		    }
		  }

}
