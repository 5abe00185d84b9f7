/*
 * Static helpers that render drawables and views into bitmaps, pick a compression format from a
 * file name, sample a view's dominant top colour, and write bitmaps or image files to shared
 * storage. The gallery saves branch on the platform level. On Android 10 and later they go through
 * GallerySaveImplQ, which returns a Uri at once. Below that they go through GallerySaveImpl, whose
 * result arrives in a media-scan callback. getTopPrimaryColor renders through getBitmapFormView,
 * and saveDrawableAsBitmapFile relies on drawable2Bitmap and
 * getBitmapCompressFormatByExtensionName, so changing those helpers changes these callers too.
 */
package com.sq.cloudui.pub.bitmap;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.annotation.ColorInt;
import androidx.core.util.Consumer;

import com.sq.cloudui.pub.IOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BitmapUtil {
	/**
	 * Log tag used by saveBitmapToPictures when both of its save paths fail.
	 */
	private static String TAG = "BitmapUtil";

	/**
	 * drawable转bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable, int defaultW, int defaultH){
		// Drawables without an intrinsic size report a width or height of -1 or 0, and then the
		// caller's default size is used, e.g. 48x48.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap;
		if(w <= 0 || h <= 0){
			w = defaultW;
			h = defaultH;
		}
		// Any drawable that is not fully opaque gets ARGB_8888 so alpha survives; opaque ones use
		// the smaller 16-bit RGB_565.
		bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ?
				Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before drawing, otherwise the drawable paints into whatever bounds it
		// already had and the bitmap may come out blank or cropped.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 通过文件名后缀 获取bitmap压缩类型
	 * @param filename
	 * @return
	 */
	public static Bitmap.CompressFormat getBitmapCompressFormatByExtensionName(String filename, Bitmap.CompressFormat defCompressFormat){
		// An empty extension matches none of the checks below and falls through to the default;
		// comparisons ignore case, so photo.JPG gives JPEG.
		String extension = MimeTypeMap.getFileExtensionFromUrl(filename);
		if(extension == null){
			return defCompressFormat;
		}
		if(extension.equalsIgnoreCase("png"))
            return Bitmap.CompressFormat.PNG;
        if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg"))
            return Bitmap.CompressFormat.JPEG;
        if(extension.equalsIgnoreCase("webp"))
            return Bitmap.CompressFormat.WEBP;
		return defCompressFormat;
	}

	/**
	 * 获取获取视图的快照， 适用界面长截图。
	 * 每次生成都需要执行一次布局
	 * @param view  需要截取快照的视图
	 * @param scale 快照缩放率
	 * @return
	 */
	public static Bitmap getBitmapFormView(View view, float scale){
		// Uses the laid-out size, so the view must already be measured and laid out; before that a
		// size is 0 and null is returned.
		int w = view.getWidth();
        int h = view.getHeight();
		if(w <= 0 || h <= 0){
			return null;
		}
        // Target size is truncated toward zero: a 1080x1920 view at scale 0.5 gives a 540x960
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap((int) (w * scale), (int) (h * scale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT);
	    // Scaling the canvas matrix lets the view draw in its own coordinates while landing in the
	    // smaller bitmap.
	    Matrix matrix = new Matrix();
	    matrix.setScale(scale, scale);
	    canvas.setMatrix(matrix);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 获取获取视图的快照，
	 * 注意：某些视图获取不了快照，比如SurfaceView，VideoView
	 * @param view
	 * @param scale
	 * @return
	 */
	public static Bitmap getBitmapFormViewCache(View view, float scale){
		int w = view.getWidth();
		int h = view.getHeight();
		Bitmap bitmap = null;
		if(w <= 0 || h <= 0){
			return bitmap;
		}
		// The drawing cache is switched on and left on; its bitmap belongs to the view and may be
		// null or recycled, and in those cases null is returned.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap draws = view.getDrawingCache();
		if(draws != null && !draws.isRecycled()){
			bitmap = Bitmap.createScaledBitmap(draws, (int) (draws.getWidth() * scale), (int) (draws.getHeight() * scale), false);
		}
		return bitmap;
	}

	/**
	 * 获取截图视图的头部颜色
	 * @param view
	 * @param defColor 无法截图时返回的默认颜色
	 */
	public static int getTopPrimaryColor(View view, @ColorInt int  defColor){
		int drawW = view.getWidth();
		if(drawW == 0){
			return defColor;
		}
		// Scale is chosen so the snapshot is 50 pixels wide whatever the view width: a 1080-wide
		// view gives 50/1080, and the height shrinks in proportion.
		float scale = 50f / drawW;
		Bitmap bitmap = BitmapUtil.getBitmapFormView(view, scale);
		if(bitmap == null){
			return defColor;
		}
		Map<Integer, Integer> colorCountMap = new HashMap<Integer, Integer>();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Only the top five rows at most are sampled, i.e. up to 250 pixels for the 50-pixel
		// width.
		h = h > 5 ? 5: h;
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Counts how often each exact ARGB value occurs in the sampled strip.
		for (int x = 0; x < w; x++){
			for (int y = 0; y < h; y++){
				int color = bitmap.getPixel(x, y);
				Integer count = colorCountMap.get(color);
				if(count == null){
					colorCountMap.put(color, 1);
				}else{
					colorCountMap.put(color, count + 1);
				}
			}
		}

		Set<Map.Entry<Integer, Integer>> entrys = colorCountMap.entrySet();
		int maxCount = 0;
		// Keeps the colour with the highest count; on a tie the first one met in HashMap iteration
		// order wins, and that order is unspecified.
		for (Map.Entry<Integer, Integer> entry : entrys) {
			Integer count = entry.getValue();
			if(count > maxCount){
				maxCount = count;
				defColor = entry.getKey();
			}
		}
		// The snapshot is a temporary made only here, so it is recycled before returning.
		bitmap.recycle();
		return defColor;
	}


	/**
	 * 判断位图是否已经释放
	 * @param drawable
	 * @return
	 */
	public static boolean isBitmapDrawableRecycled(Drawable drawable){
		// Null drawables, non-bitmap drawables and bitmap drawables without a bitmap all count as
		// not recycled.
		if(drawable == null){
			return false;
		}
		try{
			if(drawable instanceof BitmapDrawable){
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if(bitmap == null){
					return false;
				}
				return bitmap.isRecycled();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存图片到相册
	 * @param context
	 * @param bitmap
	 * @param description
	 * @param saveDir
	 */
	public static void saveBitmapToGallery(Context context, Bitmap bitmap, String description, String saveDir){
		// Same save with no callback.
		saveBitmapToGallery(context, bitmap, description, saveDir, null);
	}

	public static String saveBitmapToPictures(Context context, Bitmap bitmap, String fileName) {

			// Returns null when context or bitmap is missing or when both save paths fail;
			// otherwise it returns a content Uri as a string.
			if (context == null || bitmap == null){
				return null;
			}
			ContentResolver contentResolver = context.getContentResolver();
			try {
				ContentValues contentValues = new ContentValues();
				// 设置文件名
				contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
				// 设置文件类型
				contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				// RELATIVE_PATH places the entry under the shared Pictures folder; this column is
				// defined from Android 10.
				contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
				// 执行insert操作，向系统文件夹中添加文件
				// EXTERNAL_CONTENT_URI代表外部存储器，该值不变
				Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
				// 使用流将内容写入该uri中，失败时回退到insertImage
				try (OutputStream os = contentResolver.openOutputStream(uri)) {
					// PNG is lossless, so the quality value 100 has no effect here.
					bitmap.compress(Bitmap.CompressFormat.PNG,100,os);
				}
				return uri.toString();
			} catch (Exception e) {
				try {
					// The fallback writes the bitmap itself and returns its content Uri string, or
					// null; fileName serves as both title and description.
					return MediaStore.Images.Media.insertImage(contentResolver, bitmap, fileName, fileName);
				} catch (Exception saveException) {
					com.sq.cloudui.Log.d(TAG, "saveBitmapToPictures error："+ Log.getStackTraceString(saveException));
				}
			}
			return null;
	}
	/**
	 * 将Drawable保存为png图片文件
	 * @param drawable 要保存的drwable
	 * @param outFile  输出文件
	 * @param w  输出的图片的宽
	 * @param h  输出的图片的高
	 */
	public static void saveDrawableAsBitmapFile(Drawable drawable, File outFile, int w, int h){
		Bitmap saveBitmap;
		if(drawable instanceof BitmapDrawable){
			BitmapDrawable b = (BitmapDrawable)drawable;
			saveBitmap = b.getBitmap();
			// A bitmap drawable's own bitmap is rescaled with filtering only when its size differs
			// from w x h; a matching bitmap is written as is.
			if(saveBitmap != null && !saveBitmap.isRecycled() && (saveBitmap.getWidth() != w || saveBitmap.getHeight() != h)){
				saveBitmap = Bitmap.createScaledBitmap(saveBitmap, w, h, true);
			}
		}else {
			// Other drawables are rendered at their intrinsic size, and w and h apply only when no
			// intrinsic size exists, so the output may not be w x h.
			saveBitmap = BitmapUtil.drawable2Bitmap(drawable, w, h);
		}
		// Parent directories are created first; a failed createNewFile is only printed before the
		// stream is opened.
		if(!outFile.exists()){
			outFile.getParentFile().mkdirs();
			try{
				outFile.createNewFile();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		FileOutputStream os = null;
		try{
			os = new FileOutputStream(outFile);
			// The format follows the output file's extension and defaults to PNG: out.jpg is
			// written as JPEG, out.bin as PNG.
			saveBitmap.compress(getBitmapCompressFormatByExtensionName(outFile.getAbsolutePath(), Bitmap.CompressFormat.PNG), 100, os);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			// Closes the stream even when compress throws.
			IOUtil.closeQuietly(os);
		}
	}

	/**
	 * 缩放bitmap
	 * @param bitmap
	 * @param scale
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float scale){
		// Sizes are truncated; if either would be 0 or less, e.g. a 3x100 bitmap at scale 0.2
		// gives 0x20, both become 1 and the result is 1x1 whatever the aspect ratio.
		int width = (int) (bitmap.getWidth() * scale);
		int height = (int) (bitmap.getHeight() * scale);

		if(width <= 0 || height <= 0){
			width = 1;
			height = 1;
		}

		// filter=false samples nearest pixels without smoothing.
		return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}

	/**
	 * 保存图片到相册
	 * @param context
	 * @param bitmap
	 * @param description
	 * @param saveDir
	 * @param consumer 回调，可能在子线程
	 */
	public static void saveBitmapToGallery(Context context, Bitmap bitmap, String description, String saveDir, final Consumer<Uri> consumer){
		// On Android 10 and later the save runs synchronously and the consumer gets the Uri, or
		// null on failure, on the calling thread; below that it runs from the media scanner
		// callback, or directly with null if writing fails.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Uri uri = new GallerySaveImplQ(context).save(bitmap, saveDir, Bitmap.CompressFormat.PNG, description);
			if(consumer != null){
				consumer.accept(uri);
			}
		} else {
			new GallerySaveImpl(context).save(bitmap, saveDir, Bitmap.CompressFormat.PNG, description, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					if(consumer != null){
						consumer.accept(uri);
					}
				}
			});
		}
	}

	/**
	 * 保存文件到相册
	 * @param context
	 * @param file
	 * @param description
	 * @param saveDir
	 */
	public static void saveBitmapToGallery(Context context, File file, String description, String saveDir){
		// Same file save with no callback.
		saveBitmapToGallery(context, file, description, saveDir, null);
	}
		/**
		 * 保存文件到相册
	     * @param context
	     * @param file
	     * @param description
	     * @param saveDir
	     * @param consumer 回调，在调用者所在线程
	     */
	public static void saveBitmapToGallery(Context context, File file, String description, String saveDir, final Consumer<Uri> consumer){
		// On Android 10 and later the consumer is called at once with the Uri, or null when saving
		// fails.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Uri uri = new GallerySaveImplQ(context).save(file, saveDir, description);
			if(consumer != null){
				consumer.accept(uri);
			}
		} else {
			// The Handler binds to the calling thread's Looper so the scan result is posted back
			// there; a thread without a Looper makes this constructor throw.
			Handler helper = new Handler();
			new GallerySaveImpl(context).save(file, saveDir, description, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, final Uri uri) {
					helper.post(() -> {
						if(consumer != null){
							consumer.accept(uri);
						}
					});
				}
			});
		}

	}
}
