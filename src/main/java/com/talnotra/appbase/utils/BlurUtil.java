package com.talnotra.appbase.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊（纯 Java 盒式模糊，横竖各两遍）
 */
public class BlurUtil {

	/** 半径限制在 1..25（与 RenderScript 相同），返回新的模糊图 */
	public static Bitmap doRSBlur(Context context, Bitmap bitmap, int radius) {
		return doFastBlur(bitmap, Math.max(1, Math.min(25, radius)), false);
	}

	/**
	 * @param canReuseInBitmap true 时直接改写传入的（可变）图片
	 */
	public static Bitmap doFastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1 || bitmap == null) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			blur(pix, tmp, w, h, radius, 1, w);   // 横向
			blur(tmp, pix, h, w, radius, w, 1);   // 纵向
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 对 lines 行、每行 len 个像素做一维盒式模糊；step 为行内步长，lineStep 为行间步长 */
	private static void blur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		int div = 2 * r + 1;
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			int a = 0, rr = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / div) << 24) | ((rr / div) << 16) | ((g / div) << 8) | (b / div);
				int pIn = in[base + clamp(i + r + 1, len) * step];
				int pOut = in[base + clamp(i - r, len) * step];
				a += (pIn >>> 24) - (pOut >>> 24);
				rr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : i >= len ? len - 1 : i;
	}
}
