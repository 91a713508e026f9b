/*
 * Wraps the Universal Image Loader's shared instance in a lazily created singleton and offers
 * several presets for loading an image from a URL into an ImageView. Each display method builds a
 * fresh DisplayImageOptions set and hands it, with the URL and view, to the one shared
 * ImageLoader, which loads in the background. All presets use memory caching, EXIF orientation,
 * exact stretched scaling and view reset. They differ in their placeholder drawables and in how
 * the result is drawn: plain, rounded, or rounded with a fade-in. The static loader field is
 * filled only by the constructor, so display calls must go through an instance obtained from
 * getInstance.
 */
package com.talnotra.appbase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderUtils {
    /**
     * Created on the first getInstance call and reused from then on.
     */
    private static ImageLoaderUtils imageLoaderUtils = null;
    //禁止重复创建，节约资源
    private static ImageLoader imageLoader = null;

    // 初始个ImageLoader
    private ImageLoaderUtils(Context context) {
        // The loader reference is static, so this check keeps the first reference.
        // ImageLoader.getInstance returns the library's own process-wide instance, which must be
        // initialised with a configuration before images can be shown.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
    }

    //单例模式
    public static ImageLoaderUtils getInstance(Context context) {

        // Lazy creation: the first call builds the instance, and every later call returns that
        // same instance whatever context is passed in.
        if (imageLoaderUtils == null) {
            imageLoaderUtils = new ImageLoaderUtils(context);
        }
        return imageLoaderUtils;

    }


    //最简单的显示
    public void displayImage(String url, ImageView imageView, int imageOnLoading,
                             int imageForEmptyUri, int imageOnFail) {
        // The three int arguments are drawable resource ids. They are shown while loading, when
        // the URL is null or empty, and when loading fails. EXACTLY_STRETCHED scales the decoded
        // bitmap to the exact target size, enlarging small images too. considerExifParams applies
        // the photo's EXIF rotation.
        DisplayImageOptions options = new DisplayImageOptions.Builder()

                .showImageOnLoading(imageOnLoading)
                .showImageForEmptyUri(imageForEmptyUri).showImageOnFail(imageOnFail)
                .cacheInMemory(true)//内存缓存
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)//设置图片在加载前是否重置、复位
                .build();
        // Returns at once; downloading and decoding run in the background, and the bitmap is set
        // on the view later.
        imageLoader.displayImage(url, imageView, options);
    }

    // 显示圆角显示图片
    public void displayRoundedImage(String url, ImageView imageView, int imageOnLoading,
                                    int imageForEmptyUri, int imageOnFail, int roundPixels) {
        // 创建图片加载选项
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageOnLoading)
                .showImageForEmptyUri(imageForEmptyUri)
                .showImageOnFail(imageOnFail)
                .cacheInMemory(true)//内存缓存（默认false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)//设置图片在加载前是否重置、复位
                .displayer(new RoundedBitmapDisplayer(roundPixels))//设置弧度显示图片
                .build();
        /** 调用ImageLoader对象的displayImage()方法加载网络图片 **/
        imageLoader.displayImage(url, imageView, options);
    }

    // 显示圆角显示图片
    public void displayRoundedImage(String url, ImageView imageView, int roundPixels) {
        // 创建图片加载选项
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//内存缓存（默认false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)//设置图片在加载前是否重置、复位
                .displayer(new RoundedBitmapDisplayer(roundPixels))//设置弧度显示图片
                .build();
        /** 调用ImageLoader对象的displayImage()方法加载网络图片 **/
        imageLoader.displayImage(url, imageView, options);
    }


    // 显示很大的图片
    public void displayBigImage(String url, ImageView imageView, int imageOnLoading,
                                int imageForEmptyUri, int imageOnFail) {
        // Uses the same option set as displayImage, so a large image is still decoded and scaled
        // to the view's exact size before display.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageOnLoading)
                .showImageForEmptyUri(imageForEmptyUri)
                .showImageOnFail(imageOnFail).cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true).build();
        imageLoader.displayImage(url, imageView, options);

    }


    // 淡入显示图片
    public void displayImageWithAnimateListener(String url, ImageView imageView, int imageOnLoading,
                                                int imageForEmptyUri, int imageOnFail, int roundPixels) {
        // Uses the same options and placeholders as the rounded variant, but with an anonymous
        // RoundedBitmapDisplayer subclass that also animates. roundPixels is the corner radius in
        // pixels, so 10 gives corners with a 10 px radius.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(imageOnLoading)
                .showImageForEmptyUri(imageForEmptyUri)
                .showImageOnFail(imageOnFail).cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)//设置图片在加载前是否重置、复位
                .displayer(new RoundedBitmapDisplayer(roundPixels) {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        // The parent sets the rounded bitmap first, so the fade animates the final
                        // image.
                        super.display(bitmap, imageAware, loadedFrom);
                        // Fades the wrapped view in over 100 ms. This runs on every display,
                        // including images served from the memory cache, because loadedFrom is not
                        // checked.
                        FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 100);
                    }
                })
                .build();
        imageLoader.displayImage(url, imageView, options);
    }

}
