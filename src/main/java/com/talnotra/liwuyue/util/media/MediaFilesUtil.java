package com.talnotra.liwuyue.util.media;

import com.talnotra.appbase.utils.StringUtils;

/**
 * 图片、音频、视频地址拼接工具
 */
public class MediaFilesUtil {

	/**
	 * Separators used in sized names, as in name_200x300 and name_100_scale.
	 */
	public static final String CHARACTER_UNDERLINE = "_";

	public static final String CHARACTER_X = "x";

	public static final String IMAGE_FORMAT_JPG = ".jpg";
	public static final String IMAGE_FORMAT_PNG = ".png";

	/**
	 * @Fields AUDIO_FORMAT_AMR : 音频文件格式
	 */
	private final static String AUDIO_FORMAT_AMR = ".amr";
	/**
	 * @Fields VIDEO_FORMAT_MP4 : 视频文件格式 
	 */
	private final static String VIDEO_FORMAT_MP4 = ".mp4";

	/**
	 * @Fields FILE_DIRECTORY : 文件保存目录 
	 */
	public final static String FILE_DIRECTORY = "LiWuYue";
	/**
	 * @Fields VIDEO_FILE_NAME :  视频文件名
	 */
	public final static String VIDEO_FILE_NAME = "My_Video";
	/**
	 * @Fields AUDIO_FILE_NAME : 语音文件名
	 */
	public final static String AUDIO_FILE_NAME = "My_Voice";

	/**
	 * 返回服务器图片的网络地址
	 * 
	 * @param imageName
	 * @return String 
	 */
	public static String getNetworkImageUrl(String imageName) {
		// An empty name yields null, not the bare server base URL.
		if (StringUtils.isEmpty(imageName)) {
			return null;
		} else {
			StringBuffer imageUrl = new StringBuffer();
			imageUrl.append("http://files.app.example/").append(imageName);
			imageUrl.append(IMAGE_FORMAT_JPG);
			return imageUrl.toString();
		}
	}

	/**
	 * 
	 * @param imageName  原始文件名
	 * @param width
	 * @param height
	 * @return
	 */
	public static String getNetworkImageUrl(String imageName, int width, int height) {
		if (StringUtils.isEmpty(imageName)) {
			return null;
		} else {
			StringBuffer imageUrl = new StringBuffer();
			imageUrl.append("http://files.app.example/").append(imageName);
			// For example, "abc", 200, 300 gives base + "abc_200x300.jpg".
			imageUrl.append(CHARACTER_UNDERLINE).append(width).append(CHARACTER_X).append(height);
			imageUrl.append(IMAGE_FORMAT_JPG);
			return imageUrl.toString();
		}
	}

	/**
	 * 
	 * @param imageName   原始文件名
	 * @param dealImgSize  指定裁剪图片的大小
	 * @param imgScale  图片处理方式
	 * @return
	 */
	public static String getNetworkImageUrl(String imageName, int dealImgSize, String imgScale) {
		if (StringUtils.isEmpty(imageName)) {
			return null;
		} else {
			StringBuffer imageUrl = new StringBuffer();
			imageUrl.append("http://files.app.example/").append(imageName);
			// For example, "abc", 100, "s" gives base + "abc_100_s.jpg". A null imgScale is
			// appended by StringBuffer as the text "null".
			imageUrl.append(CHARACTER_UNDERLINE).append(dealImgSize).append(CHARACTER_UNDERLINE);
			imageUrl.append(imgScale).append(IMAGE_FORMAT_JPG);
			return imageUrl.toString();
		}
	}

	/**
	 * 通过标志和图片名称返回服务器图片的网络地址，标志为"1"时原样返回图片名称
	 * 
	 * @param isDeal  标志
	 * @param imageName
	 * @return String 
	 */
	public static String getNetworkImageUrl(String isDeal, String imageName) {
		// When isDeal is "1", imageName is returned untouched, even if empty. Any other flag
		// builds the plain .jpg URL, or null for an empty name.
		if (!StringUtils.equals("1", isDeal)) {
			if (StringUtils.isEmpty(imageName)) {
				imageName = null;
			} else {
				StringBuffer imageUrl = new StringBuffer();
				imageUrl.append("http://files.app.example/").append(imageName);
				imageUrl.append(IMAGE_FORMAT_JPG);
				imageName = imageUrl.toString();
			}
		}
		return imageName;
	}

	/**
	 * 
	 * @param isDeal 标志
	 * @param imageName  原始文件名
	 * @param width
	 * @param height
	 * @return
	 */
	public static String getNetworkImageUrl(String isDeal, String imageName, int width, int height) {
		// Same flag rule as the two-argument overload, with the _WxH suffix added.
		if (!StringUtils.equals("1", isDeal)) {
			if (StringUtils.isEmpty(imageName)) {
				imageName = null;
			} else {
				StringBuffer imageUrl = new StringBuffer();
				imageUrl.append("http://files.app.example/").append(imageName);
				imageUrl.append(CHARACTER_UNDERLINE).append(width).append(CHARACTER_X).append(height);
				imageUrl.append(IMAGE_FORMAT_JPG);
				imageName = imageUrl.toString();
			}
		}
		return imageName;
	}

	/**
	 * 
	 * @param isDeal 标志
	 * @param imageName   原始文件名
	 * @param dealImgSize  指定裁剪图片的大小
	 * @param imgScale  图片处理方式
	 * @return
	 */
	public static String getNetworkImageUrl(String isDeal, String imageName, int dealImgSize, String imgScale) {
		// Same flag rule again, with the _size_scale suffix added.
		if (!StringUtils.equals("1", isDeal)) {
			if (StringUtils.isEmpty(imageName)) {
				imageName = null;
			} else {
				StringBuffer imageUrl = new StringBuffer();
				imageUrl.append("http://files.app.example/").append(imageName);
				imageUrl.append(CHARACTER_UNDERLINE).append(dealImgSize).append(CHARACTER_UNDERLINE);
				imageUrl.append(imgScale).append(IMAGE_FORMAT_JPG);
				imageName = imageUrl.toString();
			}
		}
		return imageName;
	}

	/**
	 * 获取本地图片
	 * 
	 * @param imagePath
	 * @return String 
	 */
	public static String getImagePathFromSDCard(String imagePath) {
		if (StringUtils.isEmpty(imagePath)) {
			return null;
		} else {
			StringBuffer imageUrl = new StringBuffer();
			imageUrl.append("file://").append(imagePath);
			return imageUrl.toString();
		}
	}

	/**
	 * 获取本地资源图片
	 * 
	 * @param imgResId
	 * @return String 
	 */
	public static String getImagePathFromDrawable(int imgResId) {
		// Android never assigns 0 as a resource ID, so 0 serves as the empty case.
		if (imgResId == 0) {
			return null;
		} else {
			StringBuffer imageUrl = new StringBuffer();
			imageUrl.append("drawable://").append(imgResId);
			return imageUrl.toString();
		}
	}

	/**
	 * 获取服务器音频地址
	 * 
	 * @return
	 */
	public static String getAudioUrl(String audioName) {
		if (StringUtils.isEmpty(audioName)) {
			return null;
		} else {
			StringBuffer audioPath = new StringBuffer();
			// The name must come without an extension, since .amr is always appended.
			audioPath.append("http://files.app.example/").append(audioName).append(AUDIO_FORMAT_AMR);
			return audioPath.toString();
		}
	}

	public static String getVideoUrl(String videoName) {
		if (StringUtils.isEmpty(videoName)) {
			return null;
		} else {
			StringBuffer videoPath = new StringBuffer();
			// As with audio, .mp4 is appended to a name given without an extension.
			videoPath.append("http://files.app.example/").append(videoName).append(VIDEO_FORMAT_MP4);
			return videoPath.toString();
		}
	}
}
