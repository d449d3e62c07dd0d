/*
 * Lets the user pick a gallery image, scans it for a code with QbarNative and returns the decoded
 * text to the calling activity. onCreate creates the scanner and opens the picker, and
 * onActivityResult hands the picked Uri to qrcode and then finishes. qrcode loads the bitmap,
 * configures the scanner, converts the pixels into a one-byte-per-pixel buffer, scans, and stores
 * the text under the result extra. A completed pick sets RESULT_OK, with an empty string when
 * loading or scanning fails; a cancelled pick finishes without setting a result.
 */
package com.tencent.tmgp.hlxq.photoqr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.tencent.qbar.QbarNative;

import java.io.ByteArrayOutputStream;

public class PhotoQRActivity extends Activity {
	
	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	/**
	 * Created once in onCreate and released after each scan in qrcode's finally block.
	 */
	private QbarNative qbarNative;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("PhotoQRActivityLog","onCreate");
		super.onCreate(savedInstanceState);
		
		//初始化
		qbarNative = new QbarNative();
        
		openAlbum();	    
	}

	@Override
	protected void onDestroy() {
		Log.i("PhotoQRActivityLog","onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("PhotoQRActivityLog","onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("PhotoQRActivityLog","onResume");
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("PhotoQRActivityLog","onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("PhotoQRActivityLog","onActivityResult, requestCode="+Integer.toString(requestCode)+", resultCode="+Integer.toString(resultCode));
		
		// Cancel or a missing Intent finishes without calling setResult, so the caller receives
		// the activity's default result.
		if (resultCode != RESULT_OK || data==null)
		{	
			Log.i("PhotoQRActivityLog","result is null");
			finish();
	        return;     
		}
		
		if (requestCode == PHOTO_REQUEST_GALLERY) {			
			try {
				Uri selectedImage = data.getData();				
				qrcode(selectedImage);	                      
			} catch (Exception e) {
				Log.e("AlbumActivityLog", "choose file error!", e);
			}			
			// finish() runs whether or not qrcode threw, so control returns to the caller after
			// every pick.
			finish();			
		} else {
			
			Log.i("PhotoQRActivityLog","finish activity");
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 从相册获取
	 */
    private void openAlbum() {
    	Log.i("PhotoQRActivityLog","openAlbum");

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    
    //将位图压缩为JPEG字节数组
    public byte[] BitmapToArray(Bitmap bmp){
    	Log.i("PhotoQRActivityLog","BitmapToArray");    	
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 50 trades detail for a smaller array; the bytes returned are the encoded JPEG,
        // not raw pixels.
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }
    
    // 二维码识别调用接口
    private void qrcode(Uri uri) {
    	Log.i("PhotoQRActivityLog","qrcode");
    	
    	Bitmap bitmap = null;
    	try {
			// A load failure only prints the stack trace; bitmap stays null and the result is an
			// empty string.
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	
		 Intent resultIntent = new Intent();
		
		if (bitmap != null) 
		{
			Log.i("PhotoQRActivityLog","bitmap");
	        try
	        {
	            // The scanner is configured again on each call, before scanning, because the
	            // finally block releases it after each scan.
	            int initResult = qbarNative.init(2, 0, 1, "ANY", "UTF-8");
	            int[] readers = new int[1];
	            readers[0] = 2;
	            int readersResult = qbarNative.setReaders(readers, readers.length);
	            Log.i("PhotoQRActivityLog","initResult:"+initResult+",readersResult:"+readersResult);
	            
	            String version = QbarNative.getVersion();
	            Log.i("PhotoQRActivityLog","version:"+version);
	            
	            //获取图片数据
	            int[] Pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
	            byte[] bytes = new byte[bitmap.getHeight() * bitmap.getWidth()];
	            bitmap.getPixels(Pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
	            Log.i("PhotoQRActivityLog","length:"+Pixels.length);
	            QbarNative.TransBytes(Pixels, bytes, bitmap.getWidth(), bitmap.getHeight());

	            //扫码
	            int result = qbarNative.scanImage(bytes, bitmap.getWidth(), bitmap.getHeight(), 0);
	            
	            Log.i("PhotoQRActivityLog","result:"+result);
	            //识别到结果
	            if(result == 1)
	            {
                    // Only a scan result of 1 reads a decoded value; GetOneResult appends the code
                    // type and the text into the two builders.
                    StringBuilder stype = new StringBuilder();
                    StringBuilder sdata = new StringBuilder();

                    //获取结果
                    qbarNative.GetOneResult(stype,sdata);
                    Log.v("PhotoQRActivityLog","type:"+stype);
                    Log.v("PhotoQRActivityLog","data:"+sdata);                    
                    resultIntent.putExtra("result", sdata.toString());
	            }
	            else
	            {
	            	resultIntent.putExtra("result", "");
	            }
	        }
	        catch(Exception re)
	        {
	        	re.printStackTrace();
	            // Any exception during setup or scanning is reported as an empty result rather
	            // than passed to the caller.
	            resultIntent.putExtra("result", "");
	        }
	        finally
	        {
	            if(qbarNative != null)
	            {
	            	qbarNative.release();
	            }
	        }
		}
		else
		{
			resultIntent.putExtra("result", "");
		}
				
		// RESULT_OK is set on every path through here, so callers must check for an empty result
		// string to tell a failure from a success.
		setResult(RESULT_OK,resultIntent);        
    }
}
