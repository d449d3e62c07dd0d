/*
 * Handles messages posted to this handler on its looper thread. A "decode" message carries a
 * preview frame. The frame is cropped to the activity's crop rectangle, converted to gray and
 * scanned with QbarNative. The activity's handler then gets either a decode_succeeded message
 * holding the text or a decode_failed message. A "quit" message stops the looper and releases the
 * native scanner, and the running flag makes every later message a no-op. Message ids are looked
 * up by resource name through MResource on every use.
 */
package com.tencent.tmgp.hlxq.zxing.decode;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.qbar.QbarNative;
import com.tencent.tmgp.hlxq.CelfAndroidPlugin;
import com.tencent.tmgp.hlxq.MResource;
import com.tencent.tmgp.hlxq.zxing.activity.CaptureActivity;

/**
 * Decodes preview frames with QbarNative and reports the result to the
 * capture activity's handler.
 */
public class DecodeHandler extends Handler {

	private final CaptureActivity activity;
	/**
	 * Once cleared by the quit branch, handleMessage ignores every later message.
	 */
	private boolean running = true;

	/**
	 * Stays null if constructing QbarNative throws; the quit branch checks for this before
	 * releasing.
	 */
	private QbarNative qbarNative;

	public DecodeHandler(CaptureActivity activity) {
		Log.i("DecodeHandler", "DecodeHandler new");
		this.activity = activity;
		qbarNative = null;
		try {
			qbarNative = new QbarNative();
			// The init and setReaders return codes are only logged, so a failing code does not
			// stop construction.
			int initResult = qbarNative.init(2, 0, 0, "ANY", "UTF-8");
			Log.i("DecodeHandler", "initResult:"+initResult);
			int [] readers = {2};
			int readersResult = qbarNative.setReaders(readers, readers.length);
			Log.i("DecodeHandler", "readersResult:"+readersResult);
		}
		catch (Exception e) {
			CelfAndroidPlugin.DebugLogError(e.toString());
		}
	}

	@Override
	public void handleMessage(Message message) {
		Log.i("DecodeHandler", "handleMessage");
		if (running) {
			try {
				// Both ids must exist as "id" resources; they are resolved by name on each
				// message.
				if (message.what == MResource.getIdByName("id", "decode")) {

					// obj must be the byte[] frame, arg1 its width and arg2 its height; decode
					// only logs the two sizes.
					decode((byte[]) message.obj, message.arg1, message.arg2);

				} else if (message.what == MResource.getIdByName("id", "quit")) {
					// The flag is set before the looper quits and the scanner is released, so no
					// decode can reach the native object afterwards.
					running = false;
					Looper.myLooper().quit();
					Log.i("DecodeHandler", "release");
					if (qbarNative != null) {
						qbarNative.release();
					}
				}
			}
			catch (Exception e) {
				CelfAndroidPlugin.DebugLogError(e.toString());
			}
		}

	}

	/**
	 * Decode the data within the crop rectangle and send the result to the
	 * activity's handler.
	 *
	 * @param data   The YUV preview frame.
	 * @param width  The width of the preview frame.
	 * @param height The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {
		Log.i("DecodeHandler", "decode:"+width+","+height);
		Camera.Size size;
		try {
			// Frame dimensions come from the camera's preview size, not the message; a null size
			// returns without replying.
			size = activity.getCameraManager().getPreviewSize();
			if (size == null) {
				return;
			}
		}
		catch (Exception e) {
			CelfAndroidPlugin.DebugLogError(e.toString());
			return;
		}
		Log.i("DecodeHandler", "size:"+size.width+","+size.height);
		String result = null;
		Rect rect = activity.getCropRect();
		Log.i("DecodeHandler", "rect:"+rect.toString());
		if (data != null) {
			try {
				// Buffer is twice the crop area, for example a 200 by 100 rectangle gives 40000
				// bytes; wh receives the output width and height.
				byte [] grayImage=new byte[rect.height()*rect.width()*2];
				int [] wh = new int[2];

				int cropResult = QbarNative.gray_rotate_crop_sub(grayImage, wh, 
						data, size.width, size.height, rect.left, rect.top, 
						rect.width(), rect.height(), 0, 0);
				Log.i("DecodeHandler", "cropResult:"+cropResult+","+wh.toString());
				// Scans using the dimensions written into wh, not the rectangle's; cropResult is
				// only logged.
				int scanResult = qbarNative.scanImage(grayImage, wh[0], wh[1], 0);
				Log.i("DecodeHandler", "result:"+scanResult);
				// Only a return of 1 counts as a hit; GetOneResult then fills the type and text
				// builders, and only the text is sent.
				if (scanResult == 1) {
					StringBuilder stype = new StringBuilder();
					StringBuilder sdata = new StringBuilder();
					qbarNative.GetOneResult(stype, sdata);
					Log.i("DecodeHandler", "type:"+stype);
					Log.i("DecodeHandler", "data:"+sdata);
					result = sdata.toString();
					Log.i("DecodeHandler", "decode: "+result);

				}
			}
			catch (Exception e) {
				// An exception here returns without sending either reply message.
				CelfAndroidPlugin.DebugLogError(e.toString());
				return;
			}
		}
		// A null frame falls through with result still null, so decode_failed is sent.
		Handler handler = activity.getHandler();
		if (result != null) {
			if (handler != null) {
				Message message = Message.obtain(handler, MResource.getIdByName("id", "decode_succeeded"), result);
				message.sendToTarget();
			}
		} else {
			if (handler != null) {
				Message message = Message.obtain(handler, MResource.getIdByName("id", "decode_failed"));
				message.sendToTarget();
			}
		}
	}
}
