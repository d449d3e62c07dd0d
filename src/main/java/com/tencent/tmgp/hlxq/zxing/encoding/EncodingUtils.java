/*
 * Builds QR code bitmaps with QbarNative.encode and can overlay a logo scaled to a quarter of the
 * code's width, centred. It also turns a bitmap into a Base64 string of its JPEG bytes. Errors are
 * printed and give null instead of throwing.
 */
package com.tencent.tmgp.hlxq.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.qbar.QbarNative;
import com.tencent.tmgp.hlxq.zxing.utils.Base64Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EncodingUtils {

	/**
	 * Returns null when str is null or empty or when encoding throws; both size arguments go
	 * straight to encode.
	 */
	public static Bitmap createQRCode(String str,int widthAndHeight, int heightPix, Bitmap logoBm)
			 {
		Bitmap bitmap = null;
		try {
			if (str != null && !"".equals(str)) {
				Bitmap qrcodeBitmap = QbarNative.encode(str, widthAndHeight, heightPix, 0, 0, "UTF-8", 0xffffffff);
				
				if (logoBm != null) {
					// addLogo can return null, for example for zero-sized bitmaps, and that null
					// is returned as is.
					bitmap = addLogo(qrcodeBitmap, logoBm);
				} else {
					bitmap = qrcodeBitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	 /**
	  * Compresses at JPEG quality 100 and Base64-encodes the bytes; a null bitmap or any exception
	  * gives null.
	  */
	 public static String Bitmap2Bytes(Bitmap bm) 
	 {
		 String result = null;
		 if (bm == null) 
		 {
		 	return result;
		 }
		 ByteArrayOutputStream baos = null;
		 try 
		 {
		 	baos = new ByteArrayOutputStream();
		 	
		 	bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		 	byte[] bytes = baos.toByteArray();
		 	result = Base64Util.encode(bytes);
		 } 
		 catch (Exception e){
			 e.printStackTrace();
		 } 
		 finally {
			 if (baos != null) {
				 try {
					 baos.flush();
					 baos.close();
				 } 
				 catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
		 }
			 return result;
	 }
	 
	/**
	 * 在二维码中间添加Logo图案
	 */
	private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBm) {
		
		Bitmap bitmap = null;
		if (qrBitmap == null) {
			return null;
		}
		else if (logoBm == null) {
			return qrBitmap;
		}
		int qrBitmapWidth = qrBitmap.getWidth();
		int qrBitmapHeight = qrBitmap.getHeight();
		int logoBmWidth = logoBm.getWidth();
		int logoBmHeight = logoBm.getHeight();

		if (qrBitmapWidth == 0 || qrBitmapHeight == 0) {
			return null;
		}
		if (logoBmWidth == 0 || logoBmHeight == 0) {
			return null;
		}
		// scale the logo to a quarter of the QR code width
		float ratio = 1.0f*qrBitmapWidth/4;
       	// Example: a 400-pixel-wide code with a 200-pixel-wide logo gives 100 / 200 = 0.5, applied
       	// to both axes so the logo keeps its aspect.
       	ratio = ratio/logoBmWidth;
		bitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
		try {
	        Canvas canvas = new Canvas(bitmap);
	        //第一个参数：二维码bitmap
			canvas.drawBitmap(qrBitmap, 0, 0, null);
	        
	        // Scaling about the centre keeps the centred logo centred: drawn at 100..300 in a 400
	        // bitmap and scaled 0.5 about 200, it covers 150..250.
	        canvas.scale(ratio, ratio, qrBitmapWidth/2, qrBitmapHeight/2);
	        //第二个参数：logoBitmap可以写死，如果LOGO位置是固定的
	        canvas.drawBitmap(logoBm, (qrBitmapWidth-logoBmWidth)/2, (qrBitmapHeight-logoBmHeight)/2, null);
	        
	        canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);  
	        canvas.restore();
	        
		} 
		catch (Exception e) {
			// On failure null is returned rather than a partly drawn bitmap.
			bitmap = null;
			e.getStackTrace();	
		}
		return bitmap;
	}
}
