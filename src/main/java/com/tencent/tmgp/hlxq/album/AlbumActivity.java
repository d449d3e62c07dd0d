/*
 * Runs as a short-lived screen that lets the user pick a gallery image, crop it to a square and
 * hand the cropped file's path to Unity. onCreate starts the gallery pick, and onActivityResult
 * passes the picked Uri to crop. crop asks the system crop activity to write into the temp file
 * named by getSaveMyBitmapPath. When the crop result arrives, the same path is rebuilt, turned
 * into a file path by getPath and sent with UnityPlayer.UnitySendMessage, and a cancelled or
 * failed step ends in finish(). CROP_WIDTH and CROP_HEIGHT are read when crop builds its Intent,
 * so changes must come before that.
 */
package com.tencent.tmgp.hlxq.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlbumActivity extends Activity  {
	
	/**
	 * Request codes that onActivityResult switches on; any code other than GALLERY and CUT goes to
	 * its final branch and just finishes.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	private static final int PHOTO_REQUEST_CAREMA = 2;// 从相机中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Output size in pixels given to the crop activity as outputX and outputY; the defaults give a
	 * 256 by 256 image.
	 */
	public static int CROP_WIDTH=256;
	public static int CROP_HEIGHT=256;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("AlbumActivity","onCreate");
		super.onCreate(savedInstanceState);

		// The pick starts at once and no layout is set, so the activity exists only to receive
		// results.
		openAlbum();
	}

	@Override
	protected void onDestroy() {
		Log.i("AlbumActivity","onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("AlbumActivity","onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("AlbumActivity","onResume");
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("AlbumActivity","onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
	}

	// 使用onActivityResult获取返回参数的callback接口,提供发送用户选择过的图像回Unity的接口实现
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("AlbumActivity","onActivityResult, requestCode="+Integer.toString(requestCode)+", resultCode="+Integer.toString(resultCode));
		
		// A cancelled pick or crop, or a result with no Intent, ends the flow here; this applies
		// to the crop result too, so it needs non-null data even though the image is read from the
		// file.
		if (resultCode != RESULT_OK || data==null)
		{	
			Log.i("AlbumActivity","result is null");
			finish();
	        return;     
		}
		// After a successful pick the activity stays open until the crop result arrives, unless the
		// crop cannot be started.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			
			try {
				Uri selectedImage = data.getData();				
				crop(selectedImage);
	                      
			} catch (Exception e) {
				Log.e("AlbumActivity", "choose file error!", e);
				finish();
			}
			
		} else if (requestCode == PHOTO_REQUEST_CUT) {						
				 // The cropped image is found by rebuilding the same temp path that crop passed as
				 // its output, not from the returned Intent.
				 Uri uri=Uri.parse(getSaveMyBitmapPath());			
				 String filePath=getPath(this,uri);				
				 
				 if(null==filePath)
				 {
					 Log.i("AlbumActivity","filePath is null");
					 finish();				
			         return;     
				 }
				 
				 Log.i("AlbumActivity","filePath is "+filePath);
				 
				 // Calls AndroidMessage_OnQcloudFileChoose on the Unity GameObject named
				 // AndroidMessage, with the local file path as its string argument.
				 UnityPlayer.UnitySendMessage("AndroidMessage","AndroidMessage_OnQcloudFileChoose",filePath);
				 
				 Log.i("UnitySendMessage","UnitySendMessage end");

				 Log.i("AlbumActivity","finish activity");
				 finish();
			
		} else {
			
			Log.i("AlbumActivity","finish activity");
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 从相册获取
	 */
	private void openAlbum() {
		Log.i("AlbumActivity","openAlbum");

		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/*
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		Log.i("AlbumActivity","crop");
		Log.i("AlbumActivity","outputX"+Integer.toString(CROP_WIDTH));
		Log.i("AlbumActivity","outputY"+Integer.toString(CROP_HEIGHT));
		
		// Uses the system crop action; the extras fix a 1:1 aspect and the CROP_WIDTH by
		// CROP_HEIGHT size, and output names the file that onActivityResult later reads back.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_WIDTH);
		intent.putExtra("outputY", CROP_HEIGHT);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		
		
		String sImageDir = getSaveMyBitmapPath();
		
		Uri uritempFile =Uri.parse(sImageDir);		
		
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());		
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/*
	 * 获取存储的路径
	 */
	public String getSaveMyBitmapPath()
	{
		Log.i("AlbumActivityLog","getSaveMyBitmapPath");	
		String sDir="";
		File destDir =null;
		
		//SD卡
		if(null==destDir)
		{
			sDir=Environment.getExternalStorageDirectory().getPath()+"/Celf";							
			destDir = new File(sDir);
			
			if (!destDir.exists()) 
				destDir.mkdirs();		
			
			if (!destDir.exists()) 
			{
				Log.i("AlbumActivityLog","mkdirs ExternalStorageDirectory failed");							
				 destDir =null;						
			} 					
			else
				Log.i("AlbumActivityLog","mkdirs ExternalStorageDirectory succeed");				    
		}
		if(null==destDir)
		{
			sDir=getFilesDir()+"/Celf";							
			destDir = new File(sDir);
			
			if (!destDir.exists()) 
				destDir.mkdirs();		
			
			if (!destDir.exists()) 		
				Log.i("AlbumActivityLog","mkdirs getFilesDir failed");
			else
				Log.i("AlbumActivityLog","mkdirs getFilesDir succeed");				    
		}
		
		
		if(null==destDir)
		{			
			Log.i("AlbumActivityLog","mkdirs failed");					
            finish();
		}
		
		String sImageDir = "file:///"+sDir+"/"+"AlbumActivity_TEMP"+".cjpg";
		
		Log.i("AlbumActivityLog","sImageDir="+sImageDir);					
		
		return sImageDir;
	}

	/*
	 * 保存裁剪之后的图片数据
	 */
	public String saveMyBitmap(Bitmap bitmap, String bitName) {
		Log.i("AlbumActivity","saveMyBitmap");
		
		// Writes a JPEG at quality 100 into a fixed folder, replacing any file with the same
		// bitName, and returns its path through getPath(), or null if the file cannot be created.
		String sDir = "/sdcard/Celf";
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		String sImageDir = "/sdcard/Celf/" + bitName + ".jpg";

		File imagefile = new File(sImageDir);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(imagefile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		// Flush and close failures are only logged, and the path is still returned.
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Wrapping the file as a file Uri makes getPath take its file branch.
		Uri uri = Uri.fromFile(imagefile);
		String filePath = getPath(this, uri);

		return filePath;
	}

	/*
	 * 获取文件路径
	 */
	public String getPath(final Context context, final Uri uri) {
		Log.i("AlbumActivity","getAlbumPath");

		// content Uris are resolved through the MediaStore DATA column and file Uris return their
		// own path; any other scheme, an empty cursor or a query error gives null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			final String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection,
						null, null, null);
				final int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
				Log.e("AlbumActivity", "getfilePath error!", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

}
