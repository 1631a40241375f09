/*
 * Wraps an Android Bitmap for the plugin layer, building it from a blank size, an existing bitmap,
 * a file under the activity's work path with an assets fallback, or encoded data decoded by
 * BitmapCompressUtil. Images built by size or by path normally register in a static map of weak
 * references, keyed by hash code or by path, so clearImageOfKey and clearAllImageCache can recycle
 * the bitmaps of images still alive without keeping them from collection. After imgClear, getSrc
 * reloads a path-based bitmap lazily. A static compress helper downsamples an image under
 * res/image and writes it out as JPEG.
 */
package com.LansaLix.plugins.MLView.MLImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.base.BaseApplication;
import com.LansaLix.core.MLPlugin;
import com.LansaLix.utils.BitmapCompressUtil;
import com.LansaLix.utils.MLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MYImage implements MLPlugin{

	/**
	 * Width and height stay -1 until a constructor sets them; imgGetWidth and imgGetHeight report
	 * them as doubles.
	 */
	public int width = -1;
	
	protected boolean is3D = false;
	
	public int height = -1;
	
	protected String key = null;
	
	protected boolean hasBuffer = false;

	public boolean mIsNine = false;
	
	/**
	 * Values are weak, so a registered image can still be garbage collected; every lookup must
	 * test get() for null, as clearImageOfKey and clearAllImageCache do.
	 */
	public static HashMap<String,WeakReference<MYImage>> imagemap = new HashMap<String, WeakReference<MYImage>>();
	
	public Bitmap mBitmap;
	
	public String mFilePath = null;
	
   /**
    * builder
    * @param x
    * @param y
    * @param buffer
    */
	public MYImage(int x, int y, boolean buffer) {
		super();
		try {
			this.width = x;
			this.height = y;
			// The key is the identity hash code as a decimal string, so each sized image gets its
			// own entry.
			this.key = Integer.toString(this.hashCode());
			
			WeakReference<MYImage> wr = new WeakReference<MYImage>(this);
			MYImage.imagemap.put(this.key, wr);
			
			// A 1x1 request is registered but keeps no bitmap and no buffer flag.
			if( x == 1 && y == 1 ) {
				return;
			}
			// With buffer set, only the flag is recorded and no bitmap is allocated; getSrc then
			// returns null because mFilePath is null.
			if( buffer ) {
				hasBuffer = true;
			}else{
				// ARGB_8888 takes 4 bytes per pixel, so a 100x50 image allocates 20000 bytes.
				mBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Images built from a bitmap are not registered in imagemap and keep a null key; a null bitmap
	 * throws here.
	 */
	public MYImage(Bitmap bitmap) {
		super();
		mBitmap = bitmap;
		this.width = mBitmap.getWidth();
		this.height = mBitmap.getHeight();
	}

    /**
     * builder
     * @param filePath
     */
	public MYImage(String filePath) {
		super();
		mFilePath = filePath;
		try{
			// The work-path file is tried first; only when it is not a regular file is the same
			// relative path opened from the app assets.
			File f = new File(BaseActivityCore.getInstance().workPath + "/"
					+ filePath);
			if (f.isFile()) {
				BitmapFactory.Options opts = BitmapCompressUtil
						.getOptions(f.getPath());// 图片尺寸
				mBitmap = BitmapFactory.decodeFile(f.getPath(), opts);
				this.width = opts.outWidth;
				this.height = opts.outHeight;

			} else {
				InputStream is = BaseApplication.mContext.getAssets().open(
						filePath);
				if (is != null) {
					mBitmap = BitmapFactory.decodeStream(is);
					is.close();
					this.width = mBitmap.getWidth();
					this.height = mBitmap.getHeight();
				}
			}
			
			// The key is the path itself, so a second image loaded from the same path replaces the
			// first one's map entry.
			this.key = filePath;
			
			WeakReference<MYImage> wr = new WeakReference<MYImage>(this);
			MYImage.imagemap.put(this.key, wr);
		} catch(Exception ex) {
			ex.printStackTrace();
			MLLog.i("UIImage path error:"+filePath);
		}
		// A nine-patch needs both a name with ".9." after its first character, such as
		// "btn.9.png", and a decoded nine-patch chunk.
		if (mBitmap != null && mFilePath.indexOf(".9.")>0) {
			if (mBitmap.getNinePatchChunk() != null) {
				mIsNine = true;
			}
		}
	}

	/**
	 * The type argument is not read; these images are not registered in imagemap.
	 */
	public MYImage(String data, String type) {
		super();
		mIsNine = false;
		try {
			
			mBitmap = BitmapCompressUtil.getBitmapFromByte(data);
			
			this.width = mBitmap.getWidth();
			this.height = mBitmap.getHeight();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unknown keys and already collected images are ignored.
	 */
	public static void clearImageOfKey(String key) {
		if( MYImage.imagemap.containsKey(key) ) {
			if( MYImage.imagemap.get(key).get() != null ) {
				MYImage image = MYImage.imagemap.get(key).get();
				image.imgClear();
			}
		}
	}
	
	/**
	 * Uses the same file-then-assets order as the path constructor, but leaves width and height
	 * unchanged.
	 */
	public Bitmap getSrc() {
		if (mBitmap == null && mFilePath!=null) {
			try {
				File f = new File(BaseActivityCore.getInstance().workPath + "/"
						+ mFilePath);
				if (f.isFile()) {
					BitmapFactory.Options opts = BitmapCompressUtil
							.getOptions(f.getPath());// 图片尺寸
					mBitmap = BitmapFactory.decodeFile(f.getPath(), opts);
				} else {
					InputStream is = BaseApplication.mContext.getAssets().open(
							mFilePath);
					if (is != null) {
						mBitmap = BitmapFactory.decodeStream(is);
						is.close();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (mBitmap != null && mFilePath != null && mFilePath.indexOf(".9.")>0) {
			if (mBitmap.getNinePatchChunk() != null) {
				mIsNine = true;
			}
		}
		return mBitmap;
	}
	
	
	public static MYImage CreateImage(String filePath){
		
		return new MYImage(filePath);
	}

	public Double imgGetWidth() {
		return (double)this.width;
	}

	public Double imgGetHeight() {
		return (double)this.height;
	}
	
	/**
	 * Nulling the bitmap lets getSrc reload it later for path-based images; images from other
	 * constructors stay without a bitmap.
	 */
	public void imgClear() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}
	
	/**
	 * 清除所有图片缓存
	 */
	public static void clearAllImageCache() {
		// tempmap is the static map itself, not a copy.
		HashMap<String, WeakReference<MYImage>> tempmap = MYImage.imagemap;
		if(!tempmap.isEmpty()) {
			 Iterator<Map.Entry<String, WeakReference<MYImage>>> iter = tempmap.entrySet().iterator();
			 while (iter.hasNext()) { 
			        Map.Entry<String, WeakReference<MYImage>> entry = iter.next(); 
			        WeakReference<MYImage> wr = entry.getValue();
			        MYImage img = wr.get();
			        // the image may already have been garbage collected
			        if (img != null) {
			        	img.imgClear();
			        }
			 }
		}
	}
	
	@Override
	public int hashcode(){
		return this.hashCode();
	}

	@Override
	public void onPluginCreate() {
		
	}

	@Override
	public void onPluginStart() {
		
	}

	@Override
	public void onPluginResume() {
		
	}

	@Override
	public void onPluginPause() {
		
	}

	@Override
	public void onPluginDestroy() {
		
	}

	/**
	 * Returns true only when the source decoded and the JPEG was written and its stream closed
	 * without error.
	 */
	public static boolean compress(String srcPath, int dstwidth,
			int dstheight, String dstPath) {
		String tempSrcPath = srcPath;
		// Both paths are forced under /res/image, e.g. "a.jpg" becomes "/a.jpg" then
		// "/res/image/a.jpg", while "/res/image/b.jpg" stays unchanged.
		if (!tempSrcPath.startsWith("/")) {
			tempSrcPath = "/" + tempSrcPath;
		}
		if (!tempSrcPath.startsWith("/res/image/")) {
			tempSrcPath = "/res/image" + tempSrcPath;
		}
		
		String tempDstPath = dstPath;
		if (!tempDstPath.startsWith("/")) {
			tempDstPath = "/" + tempDstPath;
		}
		if (!tempDstPath.startsWith("/res/image/")) {
			tempDstPath = "/res/image" + tempDstPath;
		}
		FileOutputStream out = null;
        //压缩后等比例缩放的图像     
       
        BitmapFactory.Options opts = new BitmapFactory.Options();     
         opts.inPreferredConfig = Bitmap.Config.RGB_565;    
        opts.inPurgeable = true; 
        opts.inInputShareable = true;
        //这个isjustdecodebounds很重要     
        opts.inJustDecodeBounds = true;     
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(  BaseActivityCore.getInstance() .workPath +tempSrcPath, opts); 

        // The larger of the two ratios is used so both sides fit the target, e.g. 1000x600 into
        // 200x200 gives 5 and 3, so inSampleSize is 5.
        int widthR = (int) Math.ceil(opts.outWidth / (float) dstwidth);      
        int heightR = (int) Math.ceil(opts.outHeight / (float) dstheight);      
        // When both ratios are 1 or less, no sampling is set and the image decodes at full size.
        if (widthR > 1 || heightR > 1) {      
            if (widthR > heightR) {      
                opts.inSampleSize = widthR;      
            } else {      
                opts.inSampleSize = heightR;      
            }      
        }      
        //设置好缩放比例后，加载图像进行方法     
        opts.inJustDecodeBounds = false;      
       
        // Second decode, now producing pixels at the chosen sample size.
        bitmap = BitmapFactory.decodeFile( BaseActivityCore.getInstance() .workPath +tempSrcPath, opts);  
        if (bitmap == null) {
            return false;
        }
        
        // only reports success when the output stream was also closed cleanly
        boolean closed = false;
        try {
        	
			// Missing parent directories and the file are created before opening the stream.
			String dstFilePath = BaseActivityCore.getInstance() .workPath + tempDstPath;
			 File newfile = new File(dstFilePath);
				if (!newfile.exists()) {
					String dirPath = dstFilePath.substring(0, dstFilePath.lastIndexOf("/"));
					File dir=new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					newfile.createNewFile();
				}
			
			out = new FileOutputStream(newfile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception ex) {
			return false;
		} finally {
			// Recycles the bitmap and closes the stream; if the stream was never opened, the
			// failure is swallowed and closed stays false.
			try {
				bitmap.recycle();
				out.flush();
				out.close();
				closed = true;
			} catch (Exception ex) {

			}
		}
		return closed;
	}
	

}
