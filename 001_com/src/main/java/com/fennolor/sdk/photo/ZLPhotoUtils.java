/*
 * Lets an activity get an image from the camera or the gallery, and saves bitmaps as JPEG files in
 * the DCIM Camera folder. getImage shows a two-item dialog that leads to getImageWithCamera or
 * getImageWithAlbum. Those set a busy flag under the instance lock, then start the capture or pick
 * intent on the UI thread with request code 10000 or 10001. After a successful launch the flag
 * stays set until reSetGetImage or checkNeedReSetGetImage clears it, and getImageUri exposes the
 * camera output location. saveBitmaptoAlbum checks its arguments, writes the file, asks the media
 * scanner to index it and reports through the callback.
 */
package com.fennolor.sdk.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZLPhotoUtils {

	private static final String TAG = ZLPhotoUtils.class.getSimpleName();

	/**
	 * 保存图片错误
	 */
	public static String SAVEIMAGE_ERROR = "save image error!";

	/**
	 * 保存图片时传入的参数错误
	 */
	public static String SAVEIMAGE_PARAMS_ERROR = "save image params error!";

	/**
	 * 保存图片被禁用权限
	 */
	public static String SAVEIMAGE_GET_PERMISSION_ERROR = "save image get permission error!";

	/**
	 * 获取图片被占用
	 */
	public static String GETIMAGE_STATE_ERROR = "get image state error!";

	/**
	 * 获取图片时传入的参数错误
	 */
	public static String GETIMAGE_PARAMS_ERROR = "get image params error!";

	/**
	 * Intent 得到 值 Name
	 */
	public static String INTENT_GETIAMGE_TYPE_NAME = "get_image_type";

	/**
	 * 获取图片时 启动 activity错误
	 */
	public static String GETIMAGE_ACTIVITY_ERROR = "get image activity error!";

	/**
	 * 从拍照中获取
	 */
	public static final int GETIAMGE_WITH_CAMERA = 10000;

	/**
	 * 从相册中获取
	 */
	public static final int GETIAMGE_WITH_ALBUM = 10001;

	/**
	 * 重新获取相册次数
	 */
	private static int reSetTimes = 0;

	/**
	 * 保存图片回调接口 失败时附带错误信息
	 */
	public interface ZLSaveImageCallBack {

		void onSuccess();

		void onFail(String errMsg);

	};

	/**
	 * 单例
	 */
	private static ZLPhotoUtils instance;

	/**
	 * 单例
	 * 
	 * @return 单例对象
	 */
	public static ZLPhotoUtils getInstance() {

		// The lock is taken on every call, so racing callers create the instance at most once.
		synchronized (ZLPhotoUtils.class) {
			if (instance == null) {

				instance = new ZLPhotoUtils();

			}

		}

		return instance;

	}

	public ZLPhotoUtils() {

	}

	/**
	 * 保存图片
	 * 
	 * @param bitmap
	 *            位图图像
	 * @param fileName
	 *            文件名
	 * @return 是否保存成功
	 */
	private boolean saveImage(Activity activity, Bitmap bitmap, String fileName) {

		// saveBitmaptoAlbum already holds this same lock, and Java locks are reentrant, so
		// entering it again here causes no wait.
		synchronized (this) {

			try {
				String cameraDirPath = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
						.getAbsolutePath()
						+ File.separator + "Camera";
				File cameraDir = new File(cameraDirPath);

				if (!cameraDir.exists()) {
					cameraDir.mkdir();
				}

				// A null or empty name falls back to the clock in milliseconds, so a reading of
				// 1234 gives 1234.jpg.
				if (fileName == null || fileName.isEmpty()) {
					fileName = String.valueOf(System.currentTimeMillis());
				}

				// ".jpg" is always appended, so "photo" becomes photo.jpg, and an existing file of
				// that name is truncated and overwritten.
				fileName = fileName + ".jpg";
				File imageFile = new File(cameraDir, fileName);

				FileOutputStream outputStream = new FileOutputStream(imageFile);

				// Quality is 80 of 100. The file is still closed and scanned when compression
				// fails; only the returned flag reflects the failure.
				boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 80,
						outputStream);

				outputStream.flush();
				outputStream.close();

				Uri imageFileUri = Uri.fromFile(imageFile);

				// The scan broadcast lets the gallery index the new file so it shows up in the
				// album.
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri);

				activity.sendBroadcast(scanIntent);

				// A false result covers a failed compression, and the catch covers an IOException
				// from the open, write or close.
				if (compressed)
					return true;
			} catch (IOException e) {

				e.printStackTrace();
				return false;

			}

			return false;

		}
	}

	/**
	 * 选择获取图片的方式
	 * 
	 * @param mActivity
	 */
	public void getImage(final Activity mActivity) {
		if (mActivity == null) {

			Log.e(TAG, "getImage error!  :" + ZLPhotoUtils.GETIMAGE_PARAMS_ERROR);

			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		// Index 0 leads to the camera and index 1 to the album; any other index does nothing.
		dialog.setItems(new String[] { "拍摄照片", "从相册选择" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				switch (which) {
				case 0:
					// 从拍照中获取
					getImageWithCamera(mActivity);
					break;
				case 1:
					// 从相册中获取
					getImageWithAlbum(mActivity);
					break;
				default:
					return;
				}

			}
		}).show();
	}

	private void onStartGetImageWithAlbum(final Activity mActivity) {
		// If the launch throws, for example because no app handles the intent, the catch clears
		// the busy flag so another request can start.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					Intent pickIntent = new Intent(Intent.ACTION_PICK);
					pickIntent.setType("image/*");
					pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					mActivity.startActivityForResult(pickIntent, GETIAMGE_WITH_ALBUM);

				} catch (Exception e) {
					e.printStackTrace();

					Log.e(TAG, "onStartGetImageWithAlbum error!  :" + GETIAMGE_WITH_ALBUM);

					// 重置 获取图片
					reSetGetImage();
				}

			}
		});

	}

	private void onStartGetImageWithCamera(final Activity mActivity) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				try {

					Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					String cameraDirPath = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
							.toString();

					cameraDirPath += "/Camera";

					String path = cameraDirPath + "/";

					// The name uses seconds, so 1234 s gives DCIM/Camera/zl_Camera_1234.jpg, and
					// two launches in the same second share a path.
					long nTime = System.currentTimeMillis() / 1000L;

					String name = "zl_Camera_" + nTime + ".jpg";
					path += name;
					File dir = new File(cameraDirPath);
					if (!dir.exists()) {
						dir.mkdir();
					}

					File out = new File(path);
					// imageUri is static, so every instance shares it and the latest camera launch
					// replaces it.
					imageUri = Uri.fromFile(out);
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, ZLPhotoUtils.imageUri);
					captureIntent.putExtra("orientation", 0);
					// the result file is read back through imageUri
					mActivity.startActivityForResult(captureIntent, GETIAMGE_WITH_CAMERA);

				} catch (Exception e) {
					e.printStackTrace();

					Log.e(TAG, "onStartGetImageWithCamera error!  :" + GETIAMGE_WITH_CAMERA);

					// 重置获取图片
					reSetGetImage();
				}

			}
		});

	}

	// 是正在获取图片
	private boolean _getImage = false;

	// 保存获取图片返回的文件uri
	private static Uri imageUri;

	/**
	 * @return 是否正在获取图片
	 */
	public boolean isGetImage() {
		return _getImage;
	}

	/**
	 * 设置是否正在获取图片
	 * 
	 * @param _getImage
	 */
	public void setGetImage(boolean _getImage) {
		this._getImage = _getImage;
	}

	/**
	 * 重置获取图片状态
	 */
	public void reSetGetImage() {

		setGetImage(false);

		// After this, getImageUri returns null until the next camera launch.
		ZLPhotoUtils.imageUri = null;
	}

	// 尝试获取图片次数
	private final int TRY_TIMES = 5;

	/**
	 * 检查是否需要 重置获取图片
	 */
	public void checkNeedReSetGetImage() {
		// reSetTimes is static, so the count is shared. Calls one to four only count, and the
		// fifth call (TRY_TIMES) zeroes the count and resets the state.
		if (++reSetTimes >= TRY_TIMES) {
			reSetTimes = 0;
			reSetGetImage();
		}
	}

	/**
	 * 从相册中获取图片
	 * 
	 * @param activity
	 */
	public void getImageWithAlbum(Activity activity) {

		synchronized (this) {

			// The check and set happen under the same lock, so of two concurrent requests only one
			// launches; the other is logged and dropped.
			if (isGetImage()) {

				Log.e(TAG, "getImageWithAlbum error!  :" + GETIMAGE_STATE_ERROR);

				return;

			}

			// 设置为正在获取图片
			setGetImage(true);

			onStartGetImageWithAlbum(activity);

		}
	}

	/**
	 * 调用摄像头拍摄图片
	 * 
	 * @param activity
	 */
	public void getImageWithCamera(Activity activity) {

		synchronized (this) {

			if (isGetImage()) {

				Log.e(TAG, "getImageWithCamera error!  :" + GETIMAGE_STATE_ERROR);

				return;
			}

			// 设置为正在获取图片
			setGetImage(true);

			onStartGetImageWithCamera(activity);

		}
	}

	/**
	 * 保存Bitmap到相册
	 * 
	 * @param activity
	 * @param bitmap
	 * @param filename
	 *            文件名
	 * @param back
	 *            回调
	 */
	public void saveBitmaptoAlbum(Activity activity, Bitmap bitmap, String filename,
			ZLSaveImageCallBack back) {

		synchronized (this) {

			// With a null callback the error is only logged; otherwise onFail receives
			// SAVEIMAGE_PARAMS_ERROR.
			if (activity == null || bitmap == null || back == null) {

				Log.e(TAG, "saveBitmaptoAlbum error!  :" + SAVEIMAGE_PARAMS_ERROR);

				if (back != null)
					back.onFail(SAVEIMAGE_PARAMS_ERROR);

				return;
			}

			// A false result from saveImage is reported as SAVEIMAGE_ERROR.
			if (saveImage(activity, bitmap, filename))
				back.onSuccess();
			else
				back.onFail(SAVEIMAGE_ERROR);

		}
	}

	/**
	 * 获取URI
	 * 
	 * @return URI
	 */
	public Uri getImageUri() {
		// Album picks never set this value, so it is the file URI of the last camera launch, or
		// null before one or after a reset.
		return ZLPhotoUtils.imageUri;
	}

}
