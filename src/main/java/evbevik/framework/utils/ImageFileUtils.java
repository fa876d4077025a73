/*
 * Turns image bytes or image files into Base64 text and writes Bitmaps to disk as JPEG files.
 * Every method catches its own exceptions, prints the stack trace and reports failure as null or
 * false instead of throwing. Streams are closed in finally blocks on both the success and failure
 * paths.
 */
package evbevik.framework.utils;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import evbevik.jcommon.utils.JIOUtils;
import evbevik.jcommon.utils.JStrUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 有关支持图片处理的公用类
 * 1. 支持图片 Bitmap 与 字节数组的转换
 * 2. 支持图片文件读
 *
 */
public class ImageFileUtils {
	
	/**
	 * 根据给定的图片，生成该图片对应的参数值
	 * @param img 图片的字节数据
	 * @return 图片的参数值
	 */
	public static String genImageArg(final byte[] img) {
		// NO_WRAP keeps the whole encoding on a single line with no line breaks.
		String result = android.util.Base64.encodeToString(img, android.util.Base64.NO_WRAP);
		return result;
	}
	
	/**
	 * 根据给定的图片文件，生成该图片对应的参数值
	 * @param imgFile 图片文件
	 * @return 图片的参数值
	 */
	public static String genImageArg_byFile(File imgFile) {
		// 314572800 is 300 × 1024 × 1024 bytes; larger files return null before their bytes are
		// read into memory.
		if(imgFile.length()>314572800L) { return null; }//300M
		
		String result = null;
		InputStream in = null;
		try {
			in = new FileInputStream(imgFile);
			byte[] data = JIOUtils.readInputStream(in);
			result = genImageArg(data);
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			JIOUtils.safeClose(in);
		}
		
		return result;
	}
	

	
	/**
	 * 保存图片到外部文件路径，并检查图片方向
	 * @param src  原始 Bitmap 图像
	 * @param outFilePath  外部文件路径
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap src, String outFilePath) {
		boolean result = false;		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outFilePath);					
			// Quality 100 is the highest JPEG quality setting.
			src.compress(android.graphics.Bitmap.CompressFormat.JPEG,100,out);
		    out.flush();
		   
		    // The orientation tag is read back from the file just written; a missing tag (-1) or
		    // any unlisted value maps to 0 degrees.
		    ExifInterface exifInterface = new ExifInterface(outFilePath);
		    int rotation = 0;
		    int otr = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		    switch(otr) {
		    case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
		    case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
		    case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
		    default:
		    	rotation = 0;
		    }
		    System.out.println(rotation);
		    
			// True is set only after the compress, flush and EXIF read have all completed without
			// an exception.
			result = true;
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			JIOUtils.safeClose(out);
		}   
		
		return result;
	}
	
	/**
	 * 保存图片到指定目录
	 * @return 新生成的图片文件路径
	 */
	public static String saveBitmap(final Bitmap obj, final String dirPath, final int qty) {
		// A null file name makes the four-argument overload generate a timestamped name.
		return saveBitmap(obj, dirPath, qty, null);
	}
	
	/**
	 * 保存图片到指定目录(带文件名)
	 * @return 新生成的图片文件路径
	 */
	public static String saveBitmap(final Bitmap obj, final String dirPath, final int qty, final String fileName) {
		String result = null;
		FileOutputStream out = null;
		String fullFileName = null;
		try {
			// A blank name becomes "pic_out_<current millis>.jpg", so two calls in the same
			// millisecond would pick the same name.
			String _fileName = JStrUtils.isBlank(fileName)? ("pic_out_"+System.currentTimeMillis()+".jpg") : fileName;
			// The directory is joined by plain concatenation, so it needs a trailing separator,
			// e.g. "/data/pics/" + "a.jpg".
			fullFileName = dirPath + _fileName;
			out = new FileOutputStream(fullFileName);
			obj.compress(android.graphics.Bitmap.CompressFormat.JPEG,qty,out);
			out.flush();
			// The path is returned only once compression and flush have succeeded; any failure
			// leaves null.
			result = fullFileName;
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			JIOUtils.safeClose(out);
		}
		
		return result;
	}
	
}
