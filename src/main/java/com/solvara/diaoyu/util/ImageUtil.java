/*
 * Starts the system camera, gallery and video pickers, and handles the media files that come back
 * from them. The camera flow first inserts an empty MediaStore image row. It keeps that row's Uri
 * in the static imageUriFromCamera and asks the camera to write the photo into it. The calling
 * activity's onActivityResult must match the request code passed in, or one of the constants here.
 * Video helpers read a frame, the duration or the size from a path, and turn any error into an
 * empty or zero result. Saved bitmaps and thumbnails go under fishapp/images on external storage,
 * and makeThumbImage reuses a file already there instead of scaling again.
 */
package com.solvara.diaoyu.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	public static final int REAUEST_CODE_FROM_CAPTURE = 14;
	public static final int REQUEST_CODE_FROM_ALBUM = 12;
	public static final int RESULT_CODE_FROM_GALLERY = 1001;
	/**
	 * Set by pickImageFromCamera before the camera starts and read later by deleteImageUrk; a
	 * second capture started before the first result is handled overwrites it.
	 */
	public static Uri imageUriFromCamera;

	public static void showImagePickDialog(final Activity resultActivity) {
		String title = "选择图片方式";

		String[] choices = new String[] { "拍照", "相册" };
		// The two choices arrive in onClick as which 0 and 1, and the dialog is dismissed before
		// the switch runs.
		new AlertDialog.Builder(resultActivity).setTitle(title)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						default:
							break;
						}
					}
				}).show();
	}

	public static void pickImageFromCamera(Activity resultActivity) {
		// The row is created before launch so EXTRA_OUTPUT has a target; the camera then writes
		// the full photo into that row instead of returning a thumbnail in the result extras.
		imageUriFromCamera = ImageUtil.creatImageUri(resultActivity);
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		resultActivity.startActivityForResult(intent,
				ImageUtil.REAUEST_CODE_FROM_CAPTURE);
	}

	private static Uri creatImageUri(Context content) {
		// The millisecond timestamp keeps names distinct per call: a call at time t gets title
		// brownImg<t> and display name brownImg<t>.jpeg.
		String imageName = "brownImg" + System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, imageName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName + ".jpeg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri resultUri = content.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return resultUri;
	}

	// Deletes the image created for the last camera capture
	public static void deleteImageUrk(Context content, Uri oldUri) {
		// Deletes by the static imageUriFromCamera, so it only acts after pickImageFromCamera has
		// set that field.
		content.getContentResolver().delete(imageUriFromCamera, null, null);
	}

	public static void pickImageFromAlbum(Activity resultActivity) {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		resultActivity.startActivityForResult(intent,
				ImageUtil.REQUEST_CODE_FROM_ALBUM);
	}

	/**
	 * ACTION_PICK on the MediaStore images table limits the choice to indexed images, and the
	 * result comes back under the same request code as pickImageFromAlbum, so the result handler
	 * treats both alike.
	 */
	public static void pickImageFromGallery(Activity resultActivity) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		/* 取得相片后返回本画面 */
		resultActivity.startActivityForResult(intent,
				ImageUtil.REQUEST_CODE_FROM_ALBUM);
	}

	/**
	 * The caller supplies the request code, so its onActivityResult must check that same value.
	 */
	public static void pickVideo(Activity resultActivity, int requestCode) {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		resultActivity.startActivityForResult(intent, requestCode);
	}

	public static void captureVideo(Activity resultActivity, int requestCode) {
		Intent intent = new Intent();
		intent.setAction("android.media.action.VIDEO_CAPTURE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Quality 1 asks for high quality, and the duration limit is in seconds, so recordings
		// stop at 10 seconds.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		resultActivity.startActivityForResult(intent, requestCode);
	}

	public static String saveVideoImage(Context resultContext, String fileName) {
		// Returns "" when no frame can be read or saving fails, so callers test for an empty path.
		Bitmap mBitmap = getVideoBitmap(fileName);
		String result = "";
		if (mBitmap == null) {
			return result;
		}
		try {
			result = saveFile(resultContext, mBitmap, Util.getFileName(fileName)
					+ ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static Bitmap getVideoBitmap(String videoPath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// With no time argument the retriever picks a representative frame itself; any
			// exception leaves bitmap null.
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// Release runs in finally so the native retriever is freed on every path; errors
				// from release are only logged.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	public static float videoDuration(String videoUrl){
		// Starts at "0" so a failed setDataSource yields 0 seconds; extractMetadata can also
		// return null, which is handled below.
		String duration = "0";
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		try {
			media.setDataSource(videoUrl);
			duration =media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 获取视频时长(millisecond)  

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (duration == null) {
			return 0f;
		}
		// Milliseconds become seconds, e.g. "12500" gives 12.5f.
		return Float.parseFloat(duration)/1000f;
	}
	
	public static int videoSize(String videoUrl){
		int sizeResult = 0;
		FileInputStream fis = null;
		try {
            fis = new FileInputStream(new File(videoUrl));
            Log.i("FishView","ori size "+fis.available());
            // Integer division gives whole MiB rounded down: 3,500,000 bytes gives 3, anything
            // under 1,048,576 gives 0, and a missing file also leaves 0.
            sizeResult = fis.available()/(1024*1024);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return sizeResult;
	}
	
	private static Uri creatVideoUri(Context content) {
		String videoName = "brownImg" + System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, videoName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, videoName + ".mp4");
		values.put(MediaStore.Images.Media.MIME_TYPE, "mp4");
		Uri resultUri = content.getContentResolver().insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		return resultUri;
	}

	public static String saveFile(Context context, Bitmap bm, String fileName)
			throws IOException {
		// Without mounted external storage nothing is written and "" is returned; IOExceptions
		// from creating or writing the file reach the caller.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return "";
		}
		File storageDirectory = Environment.getExternalStorageDirectory();
		String pathString = "/fishapp/images";
		File foder = new File(storageDirectory, pathString);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		File myCaptureFile = new File(foder, fileName);
		if (!myCaptureFile.exists()) {
			myCaptureFile.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Quality 100 is the maximum JPEG quality; a file already present under the same name is
		// overwritten.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
		return myCaptureFile.getPath();
	}

	/**
	 * Looks in the same fishapp/images folder that saveFile writes to, without creating it, and
	 * returns the path or "".
	 */
	public static String isExistFile(String fileName) {
		File storageDirectory = Environment.getExternalStorageDirectory();
		String pathString = "/fishapp/images";
		File foder = new File(storageDirectory, pathString);
		File myCaptureFile = new File(foder, fileName);
		if(myCaptureFile.exists()){
			return myCaptureFile.getPath();
		}else{
			return "";
		}
	}

	public static String makeThumbImage(Context context, String resImage) {
		String result = "";
		String thumbFileName = Util.getFileName(resImage) + "_thumb"
				+ ".jpg";
		try {
			// A thumbnail saved earlier under the same name is returned directly, so each source
			// image is scaled and written once.
			String isExistFile = ImageUtil.isExistFile(thumbFileName);
			if(isExistFile == "")
			{
				Bitmap mBitmap = ImageFactory.getimageByWidth(resImage, 600f);
				result = ImageUtil.saveFile(context, mBitmap,thumbFileName);
			}
			else {
				result = isExistFile;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException while saving leaves result as "".
		return result;
	}

	/**
	 * Creates fishapp/video under external storage on first use and returns its path; unlike
	 * saveFile, it does not check the storage state first.
	 */
	public static String getVideoPath() {
		File storageDirectory = Environment.getExternalStorageDirectory();
		String pathString = "/fishapp/video";
		File foder = new File(storageDirectory, pathString);
		if (!foder.exists()) {
			foder.mkdirs();
		}
		return foder.getPath();
	}
}
