/*
 * Holds the settings for one image request, which the loader reads as it finds, decodes and caches
 * an image, and which show the result on a view. The loader reads the size limits, cache folder
 * and flags, and it can write filePath back into the object. showImage puts a decoded bitmap on
 * the view and showDefaultImage puts a placeholder there. bitmapProcess runs on non-local decodes
 * unless it is set to null.
 */
package viva.reader.util.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

/**
 * 载入控制参数类
 */
public class ImageLoadOption {


    public boolean userCache = true;                                        //是否使用缓存

    /**
     * Its MD5 names the file under diskCachePath, but that name is only computed when uri is null
     * or empty. The raw value is also the key in the in-memory bitmap cache.
     */
    public String fileName;                                                 //根据fileName 存取文件

    public Map<String, String> requestHeader;
    public String uri;                                                      //url
    public boolean errorNeedDown = true;                                    //缓存载入失败是否需要到网络载入
    /**
     * Folder that holds downloaded files, their name_tmp partial copies and their name_version
     * files.
     */
    public String diskCachePath;                                               //本地有效的类型，用于判断缓存，文件夹
    /**
     * After a download it is written to a file named after the cached file plus _version. When it
     * equals "caiyun", bitmapProcess is skipped.
     */
    public String imageVersion;

    /**
     * Both limits are integer divisors for the sample size in createBitmap, so they must be
     * non-zero. For example, a 1280x960 file gives max(1280/640, 960/320) = 3.
     */
    public int loadMaxWidth = 640;                                          //载入图片大小
    public int loadMaxHeight = 320;
    public int delayed = 0;                                                 //载入延时时间

    public LoadImageListener loadListener;                                    //载入成功时回调函数

    public boolean setBackGround = false;                                    //绑定的显示view是否是背景
    public boolean autoShow = true;                                            //自动显示图片
    public ImageView.ScaleType orgScaleType = null;                                    //默认的加载图片的scaletype

    /**
     * When set, the image is read from this path instead of diskCachePath. The loader also writes
     * the resolved path here once it finds a cached file, so a reused option keeps pointing at
     * that file. After that, a download only runs if errorNeedDown is true.
     */
    public String filePath = null;                                            //本地图片文件路径
    public boolean mIsTransparent = false;                                    //wap:添加是否是透明图标
    /**
     * When false, an image larger than the limits is decoded at full size with no sampling.
     */
    public boolean mIsScale = true;                                            //wap:添加默认是进行图像缩放
    /**
     * When true, createBitmap neither rewrites the file nor runs bitmapProcess.
     */
    public boolean isLocalFile = false;


    public ImageLoadOption() {

        mIsScale = true;
        isLocalFile = false;
        orgScaleType = null;
    }

    /**
     * Does nothing when autoShow is false, and it touches the view, so it must run on the main
     * thread. For an ImageView it uses orgScaleType when that is set. Otherwise the CENTER left by
     * showDefaultImage becomes CENTER_CROP, so the real image fills the view. A view that is not
     * an ImageView fails the cast, which is caught and logged.
     */
    public void showImage(View view, Bitmap bitmap) {
        if (autoShow) {
            if (setBackGround) {
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } else {
                try {
                    ImageView imageView = (ImageView) view;
                    if (orgScaleType != null) {
                        imageView.setScaleType(orgScaleType);
                    } else {
                        if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Shows a placeholder centred with no scaling. The CENTER scale type it leaves behind is what
     * showImage later turns into CENTER_CROP.
     */
    public void showDefaultImage(View view, Bitmap bitmap) {
        if (autoShow) {
            try {
                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 自定义接口
     */
    public interface BitmapProcess {
        /**
         * 处理图片, 返回不为null时, 缓存到cache
         */
        Bitmap doProcess(Bitmap bitmap);
    }


    /**
     * 圆形裁剪处理
     */
    public BitmapProcess bitmapProcess = new BitmapProcess() {
        // Draws a filled oval that spans the whole bitmap onto a new ARGB_8888 canvas of the same
        // size, then draws the source over it. A square input gives a circle and a 200x100 input
        // gives an ellipse. The input is not modified, and a new bitmap is returned.
        @Override
        public Bitmap doProcess(Bitmap bitmap) {

            try {
                Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);

                final int color = 0xFFFFCC44;
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                paint.setColor(color);
                canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap
                        .getHeight()), paint);

                // SRC_IN keeps the source only where the destination already has alpha, so only
                // the oval's shape shows, never its colour.
                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(
                        PorterDuff.Mode.SRC_IN);
                paint.setXfermode(porterDuffXfermode);

                canvas.drawBitmap(bitmap, 0, 0, paint);
                return output;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including running out of memory for the copy, makes this return
                // null instead of a bitmap.
                bitmap = null;
            } catch (OutOfMemoryError e) {
                bitmap = null;
            }
            return bitmap;

        }
    };
}
