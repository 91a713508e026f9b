/*
 * Shows the signed-in user's public album (isopen "1") and private album (isopen "0") in two
 * grids, and lets the user add photos by camera or gallery, view them full size, and delete them
 * by long press. initDatas loads both lists through searchUsrimgList. A tap on a grid's "+" tile
 * opens pictureDialog, and onActivityResult passes the chosen image to BitmapAsyncTask. The task
 * reports to openHandler or privateHandler, and on success uploadAlbums posts uploadImage and
 * appends the returned photo. A delete posts delImage and then reloads that album. isChange
 * records any add or delete, so finishCurrentActivity broadcasts the BASIC_INFO action on exit.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dmss.picture.PictureDialog;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.ImageUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.appbase.view.ScrollGridView;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.adapter.my.AlbumOpenAdapter;
import com.talnotra.liwuyue.adapter.my.AlbumPrivateAdapter;
import com.talnotra.liwuyue.bean.my.AlbumBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.BitmapAsyncTask;
import com.talnotra.liwuyue.util.media.FileUploadUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AlbumActivity extends BaseActivity {

	protected static final String TAG = AlbumActivity.class.getSimpleName();
	private ScrollGridView openAlbumSgv;
	private ScrollGridView privateAlbumSgv;
	private AlbumOpenAdapter mOpenAdapter;
	private AlbumPrivateAdapter mPrivateAdapter;
	private String userId;
	/**
	 * Holds exactly the public photos shown before the "+" tile. The click handlers treat a "+"
	 * item at index openList.size() as that tile, so this list must stay in step with what
	 * mOpenAdapter displays.
	 */
	private List<AlbumBean> openList = new ArrayList<AlbumBean>();
	private List<AlbumBean> privateList = new ArrayList<AlbumBean>();
	
	private PictureDialog pictureDialog;
	protected AlbumActivity mActivity = this;
	/**
	 * Set by whichever grid's "+" tile was tapped last. onActivityResult reads it to pick
	 * openHandler or privateHandler, and uploadAlbums' getParams reads it to pick isopen.
	 */
	private boolean isOpenAlbum = false;
	/**
	 * Becomes true after any successful upload or delete; finishCurrentActivity then sends the
	 * broadcast.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_album);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		openAlbumSgv = (ScrollGridView) findViewById(R.id.sgv_open_album);
		privateAlbumSgv = (ScrollGridView) findViewById(R.id.sgv_private_album);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.album_title);
		isCountPage = true;
		pictureDialog = PictureDialog.newInstance(this, true);
		// Null when no userId is stored; the value goes unchanged into every album and upload
		// request.
		userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		//获取用户的相册
		getMyAlbums("1");
		getMyAlbums("0");
		
		mOpenAdapter = new AlbumOpenAdapter(this);
		openAlbumSgv.setAdapter(mOpenAdapter);
		mPrivateAdapter = new AlbumPrivateAdapter(this, userId);
		privateAlbumSgv.setAdapter(mPrivateAdapter);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		findViewById(R.id.ibtn_return).setVisibility(View.VISIBLE);
		findViewById(R.id.ibtn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishCurrentActivity();
			}
		});
		//公开相册
		openAlbumSgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlbumBean albumBean = (AlbumBean) parent.getAdapter().getItem(position);
				// Only the trailing "+" item opens the picker; its position equals the photo
				// count, e.g. with 3 photos the tile sits at position 3.
				if (StringUtils.equals("+", albumBean.imgid)
						&& position == openList.size()) {
					LogUtils.d(mActivity, "拍照或从相册选择照片");
					isOpenAlbum = true;
					pictureDialog.show(getSupportFragmentManager(), TAG);
				} else {
					// Photo positions 0..size-1 match list indexes, so position can be passed
					// straight to the viewer.
					if (!openList.isEmpty()) {
						LogUtils.d(AlbumActivity.class, "openList=" + openList.toString());
						showBigPictures(position, openList);
					}
				}
			}
		});
		
		openAlbumSgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final AlbumBean albumBean = (AlbumBean) parent.getAdapter().getItem(position);
				// Excludes the "+" tile from deletion; the listener still returns true for every
				// position, consuming the press so no click follows it.
				if (!StringUtils.equals("+", albumBean.imgid)
						&& position != openList.size()) {
					LogUtils.d(mActivity, "删除照片");

					final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "确定要删除这张照片吗？", "取消", "删除");
					commonDialog3.show(getSupportFragmentManager(), TAG);
					commonDialog3.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							commonDialog3.dismiss();
						}
					});
					commonDialog3.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// "1" tells deleteAlbumImage to reload the public album after the
							// server confirms.
							deleteAlbumImage(albumBean.imgid, "1");
							commonDialog3.dismiss();
						}
					});
				}
				return true;
			}
		});
		//隐私相册
		privateAlbumSgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlbumBean albumBean = (AlbumBean) parent.getAdapter().getItem(position);
				if (StringUtils.equals("+", albumBean.imgid)
						&& position == privateList.size()) {
					LogUtils.d(mActivity, "拍照或从相册选择照片");
					isOpenAlbum = false;
					pictureDialog.show(getSupportFragmentManager(), TAG);
				} else {
					if (!privateList.isEmpty()) {
						showBigPictures(position, privateList);
					}
				}
			}
		});
		
		privateAlbumSgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final AlbumBean albumBean = (AlbumBean) parent.getAdapter().getItem(position);
				if (!StringUtils.equals("+", albumBean.imgid)
						&& position != privateList.size()) {
					LogUtils.d(mActivity, "删除照片");

					final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "确定要删除这张照片吗？", "取消", "删除");
					commonDialog3.show(getSupportFragmentManager(), TAG);
					commonDialog3.setCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							commonDialog3.dismiss();
						}
					});
					commonDialog3.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// "0" makes the successful delete reload the private album.
							deleteAlbumImage(albumBean.imgid, "0");
							commonDialog3.dismiss();
						}
					});
				}
				return true;
			}
		});
	}
	
	/** 获取用户的相册 */
	private void getMyAlbums(final String albumType) {
		// Each of the two initial loads shows and later dismisses its own progress dialog.
		showProgressDialog(this, null, "1");
		String url = AppRequest.getAbsoluteUrl("searchUsrimgList");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, albumType + "-我的相册：" + response);
						dismissProgress();
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(mActivity, R.string.response_exception);
						} else {
							Type type = new TypeToken<ResponseBean<AlbumBean>>() {
							}.getType();
							ResponseBean<AlbumBean> responseBean = GsonUtils.jsonToObject(
									response, type);
							String status = responseBean.getStatus();
							if (StringUtils.equals(status, "1")) {
								List<AlbumBean> list = responseBean.getObjlist();
								// The server's order is reversed for display, e.g. a received [a,
								// b, c] is shown as c, b, a.
								Collections.reverse(list);
								if (StringUtils.equals("0", albumType)) {
									// The old contents are replaced rather than appended, so a
									// reload after a delete does not duplicate photos; the adapter
									// is then handed this same list.
									if (!privateList.isEmpty()) {
										privateList.clear();
									}
									privateList.addAll(list);
									mPrivateAdapter.addItems(privateList);
								} else {
									if (!openList.isEmpty()) {
										openList.clear();
									}
									openList.addAll(list);
									mOpenAdapter.addItems(openList);
								}
							} else {
								// Falls back to the generic loading-failure text when the server
								// sends no describe.
								String failDescribe = responseBean.getDescribe();
								ToastUtils.shortToast(mActivity,
										StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("isopen", albumType);
				return params;
			}
		};
		AppRequest.request(this, stringRequest);
	}
	
	/** 返回结果处理 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick or capture is only logged; nothing is uploaded.
		if (resultCode != Activity.RESULT_OK) {
			LogUtils.d(mActivity, "resultCode != Activity.RESULT_OK");
		} else {
			switch (requestCode) {
			// Handled as a camera shot written to pictureDialog.mTakePhotoFile. Its EXIF rotation
			// is read first and passed to the task with the path as a second string; the gallery
			// case passes the path alone.
			case 1001:
				String degree = String.valueOf(ImageUtils.readPictureDegree(pictureDialog.mTakePhotoFile.getAbsolutePath()));
				LogUtils.d(mActivity, "拍照图片mTakePhotoFile=" + pictureDialog.mTakePhotoFile);
				// If the capture file was never written, nothing is uploaded, but the dialog is
				// still dismissed.
				if (pictureDialog.mTakePhotoFile.exists()) {
					showProgressDialog(this, null, "0");
					if (isOpenAlbum) {
						new BitmapAsyncTask(mActivity, null, openHandler)
								.execute(new String[] { pictureDialog.mTakePhotoFile.getAbsolutePath(), degree });
					} else {
						new BitmapAsyncTask(mActivity, null, privateHandler)
								.execute(new String[] { pictureDialog.mTakePhotoFile.getAbsolutePath(), degree });
					}
				}
				pictureDialog.dismissDialog();
				break;
			case 1002:
				// A gallery result with no data Intent is skipped; otherwise the content Uri is
				// resolved to a file path for the task.
				if (data != null) {
					Uri currentImgUri = data.getData();
					LogUtils.d(mActivity, "currentImgUri=" + currentImgUri);
					String currentImgPath = ImageUtils.getImagePath(mActivity, currentImgUri);
					LogUtils.d(mActivity, "currentImgPath=" + currentImgPath);
					showProgressDialog(this, null, "0");
					if (isOpenAlbum) {
						new BitmapAsyncTask(mActivity, null, openHandler)
								.execute(new String[] { currentImgPath });
					} else {
						new BitmapAsyncTask(mActivity, null, privateHandler)
								.execute(new String[] { currentImgPath });
					}
				}
				pictureDialog.dismissDialog();
				break;
			}
		}
	}
	
	/**
	 * Receives the BitmapAsyncTask result for the public album, using FileUploadUtil's message
	 * codes.
	 */
	Handler openHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FileUploadUtil.UPLOAD_SUCCESS:
				// On success msg.obj is the image name string that uploadAlbums sends as the url
				// parameter. The progress dialog shown in onActivityResult stays open until that
				// request ends.
				uploadAlbums((String) msg.obj, "1");
				break;
			case FileUploadUtil.UPLOAD_FAILURE:
				dismissProgress();
				ToastUtils.shortToast(mActivity, "公开相册上传失败！");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Mirrors openHandler for the private album, uploading with "0" and showing its own failure
	 * toast.
	 */
	Handler privateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FileUploadUtil.UPLOAD_SUCCESS:
				uploadAlbums((String) msg.obj, "0");
				break;
			case FileUploadUtil.UPLOAD_FAILURE:
				dismissProgress();
				ToastUtils.shortToast(mActivity, "隐私相册上传失败！");
				break;
			default:
				break;
			}
		}
	};

	//上传相册
	private void uploadAlbums(final String imgName, final String albumType) {
		showProgressDialog(this, null, "0");
		String url = AppRequest.getAbsoluteUrl("uploadImage");
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "上传相册图片："+response);
						dismissProgress();
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(mActivity, R.string.response_exception);
						} else {
							Type type = new TypeToken<ResponseBean<AlbumBean>>() {
							}.getType();
							ResponseBean<AlbumBean> responseBean = GsonUtils.jsonToObject(response, type);
							String status = responseBean.getStatus();
							if (StringUtils.equals(status, "1")) {
								AlbumBean albumBean = responseBean.getObj();
								// A success status with no obj changes nothing and leaves isChange
								// as it was.
								if (albumBean != null) {
									if (StringUtils.equals("0", albumType)) {
										privateList.add(albumBean);
										mPrivateAdapter.addItems(privateList);
									} else {
										openList.add(albumBean);
										mOpenAdapter.addItems(openList);
									}
									isChange = true;
								}
							} else {
								String failDescribe = responseBean.getDescribe();
								ToastUtils.shortToast(mActivity,
										StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure) : failDescribe);
							}
							dismissProgress();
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", userId);
				params.put("url", imgName);
				params.put("imagesize", "");
				params.put("imageDesc", "");
				// isopen is read from isOpenAlbum when Volley builds the body, while albumType
				// chooses which local list is updated.
				if (isOpenAlbum) {
					params.put("isopen", "1");
				} else {
					params.put("isopen", "0");
				}
				return params;
			}
		};
		AppRequest.request(this, stringRequest);
	}

	/** 删除相册照片 */
	private void deleteAlbumImage(final String imgId, final String deleteType) {
		// Only imgid is sent; the deleteType argument decides which album is reloaded afterwards.
		Map<String, String> params = new HashMap<String, String>();
		params.put("imgid", imgId);
		String url = AppRequest.getAbsoluteUrl("delImage");
		MapRequest request = new MapRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						LogUtils.d(mActivity, "删除照片：" + jsonObject);
						// Both a null body and an empty JSON object are treated as a bad response.
						if (jsonObject == null || jsonObject.length() == 0) {
							ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
						} else {
							String status = jsonObject.optString("status");
                            if (StringUtils.equals(status, "1")) {
								ToastUtils.shortToast(mActivity, "照片删除成功！");
								//重新获取相册
								if (StringUtils.equals("1", deleteType)) {
									getMyAlbums("1");
								} else {
									getMyAlbums("0");
								}
								isChange = true;
							} else {
								String failDescribe = jsonObject.optString("describe");
								ToastUtils.shortToast(getApplicationContext(),
										StringUtils.isEmpty(failDescribe) ? "照片删除失败！" : failDescribe);
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showError(error);
			}
		});
		AppRequest.request(this, request);
	}

	/** 返回键推出当前页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishCurrentActivity so the change broadcast is sent; the
		// method returns false for every key, including back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishCurrentActivity();
			break;
		}
		return false;
	}

	//完成当前页面
	private void finishCurrentActivity() {
		// The broadcast carries status 200 and is sent only when something was uploaded or deleted
		// on this screen.
		if (isChange) {
			Intent intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
			intent.putExtra("status", 200);
			sendBroadcast(intent);
		}
		finish();
	}
	
	//显示照片大图
	private void showBigPictures(int position, List<AlbumBean> data) {
		// Builds the list ShowImageActivity receives: one map per photo with its url, isOpenAlbum
		// always true and imageDesc always 0. Tapping the third photo sends position 2 together
		// with every url in that album.
		List<Map<String, Object>> imgUrlList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> imgUrlMap = new HashMap<String, Object>();
			imgUrlMap.put("imgUrl", data.get(i).url);
			imgUrlMap.put("isOpenAlbum", true);
			imgUrlMap.put("imageDesc", 0);
			imgUrlList.add(imgUrlMap);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		// The cast holds because the list is an ArrayList of HashMaps, both of which are
		// Serializable.
		bundle.putSerializable("imgUrlList", (Serializable) imgUrlList);
		startActivity(ShowImageActivity.class, bundle);
	}

}
