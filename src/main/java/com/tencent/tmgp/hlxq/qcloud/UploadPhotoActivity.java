/*
 * Bridges Unity script calls to a cloud upload SDK for photos. A static initializer loads two
 * native libraries and builds one shared UploadManager from the current Unity activity's context.
 * UploadPhoto and DeletePhoto each build a task, give it a bucket and signature, and hand it to
 * that manager. Their listener callbacks report the outcome to Unity's "AndroidMessage" object
 * through UnitySendMessage. decodeSampledBitmap works on its own and decodes a local image at
 * reduced size.
 */
package com.tencent.tmgp.hlxq.qcloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class UploadPhotoActivity extends UnityPlayerNativeActivity {
    static {
        System.loadLibrary("networkbase");
        System.loadLibrary("uploadnetwork");
        // Runs when the class is first initialized. UnityPlayer.currentActivity must already be
        // set by then, or this line throws and class initialization fails.
        photoUploadMgr = new UploadManager(UnityPlayer.currentActivity.getBaseContext(), "YOUR_APP_ID", Const.FileType.Photo, null);
    }

    /**
     * Only logs, but as a static method call it forces class initialization, so the libraries load
     * and the manager is built before any upload.
     */
    public static void Init() {
        Log.i("UploadPhotoActivity", "Init");
    }

    //    / <summary>
    //    / 上传照片
    //    / </summary>
    //    / <param name="strPhotoPathWithName">照片存放的本地路径包括文件名</param>
    //    / <param name="strBucketName">空间名称，用于标示存储路径</param>
    //    / <param name="strFileID">目标文件在服务器上的路径,相对bucket</param>
    //    / <param name="strPhotoSign">调用协议(签名)</param>
    public static void UploadPhoto(String strPhotoPathWithName, String strBucketName, String strFileID, String strPhotoSign, String strBusiMsg) {
        Log.i("UploadPhotoActivity", "UploadPhoto");
        // The listener passed here receives every outcome of this one upload; none of its
        // callbacks return anything to the caller of UploadPhoto.
        PhotoUploadTask task = new PhotoUploadTask(strPhotoPathWithName,
                new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(final FileInfo result) {
                        // Only the uploaded file's URL reaches Unity; the other FileInfo fields
                        // are dropped.
                        UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_QCloudUploadSucceed", result.url);
                        Log.i("UploadPhotoActivity", "upload succeed: " + result.url);
                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState state) {
                        Log.i("UploadPhotoActivity", "onUploadStateChange");
                    }

                    @Override
                    public void onUploadProgress(long totalSize, long sendSize) {
                        // The product 100 * sendSize is computed in long and then divided as
                        // float. For example, 512 of 2048 bytes gives 51200 / 2048.0 = 25. With a
                        // totalSize of 0 the quotient is infinite or NaN, which the cast turns
                        // into Long.MAX_VALUE or 0.
                        long Progress = (long) (100 * sendSize / (totalSize * 1.0f));
                        UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_QCloudUploadProgress", Long.toString(Progress));
                        Log.i("UploadPhotoActivity", "onUploadProgress " + Progress + "%");
                    }

                    @Override
                    public void onUploadFailed(final int errorCode, final String errorMsg) {

                        // Unity receives only the message text; errorCode appears only in the log.
                        UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_QCloudUploadFailed", errorMsg);
                        Log.i("UploadPhotoActivity", "onUploadProgress" + errorCode + " msg:" + errorMsg);
                    }
                });
        Log.i("UploadPhotoActivity", "bucket=" + strBucketName + ", fileID=" + strFileID);

        // Bucket, file id, signature and business message are all set on the task before it is
        // handed to the manager.
        task.setBucket(strBucketName);
        task.setFileId(strFileID);

        task.setAuth(strPhotoSign);
        task.setBusiMsg(strBusiMsg);
        photoUploadMgr.upload(task);
        Log.i("UploadPhotoActivity", "finish");
    }

    //    / <summary>
    //    / 根据path删除照片
    //    / </summary>
    //    / <param name="strFilePath"></param>
    //    / <param name="strBucketName">空间名称，用于标示存储路径</param>
    //    / <param name="strPhotoSign">调用协议(签名)</param>
    public static void DeletePhoto(String strFilePath, String strBucketName, String strPhotoSign) {
        Log.i("UploadPhotoActivity", "DeletePhoto fileId=" + strFilePath + ", bucket=" + strBucketName);

        FileDeleteTask filetask = new FileDeleteTask(strFilePath, Const.FileType.Photo, strBucketName,
                new FileDeleteTask.IListener() {


                    @Override
                    public void onSuccess(Void result) {
                        // Success and failure of a delete reach Unity as an empty string; only the
                        // method name tells them apart.
                        UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_QCloudDeleteSucceed", "");
                        Log.e("UploadPhotoActivity", "DeletePhoto onSuccess");
                    }

                    @Override
                    public void onFailure(int ret, String msg) {
                        UnityPlayer.UnitySendMessage("AndroidMessage", "AndroidMessage_QCloudDeleteFail", "");
                        // The return code and message of a failed delete go only to the log.
                        Log.e("UploadPhotoActivity", "DeletePhoto onFailure ret:" + ret + " msg:" + msg);

                    }
                });
        filetask.setAuth(strPhotoSign);
        // A delete is sent with sendCommand on the same shared manager, not with upload.
        photoUploadMgr.sendCommand(filetask);

    }

    //    / <summary>
    //    / 对图片进行缩放压缩
    //    / </summary>
    //    / <param name="strPhotoPathWithName"></param>
    //    / <param name="sample">设置压缩倍数</param>
    public static Bitmap decodeSampledBitmap(String strPhotoPathWithName, int sample) {
        Log.i("UploadPhotoActivity", "decodeSampledBitmap");
        // inJustDecodeBounds is switched on and off again before any decode, so the single
        // decodeFile call returns full pixel data. Only inSampleSize changes the result: with
        // sample 4, a 4000x3000 photo decodes to 1000x750.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(strPhotoPathWithName, options);
    }


    /**
     * Assigned once in the static initializer above. It has no initializer of its own, so that
     * value is not overwritten here.
     */
    private static UploadManager photoUploadMgr;

}
