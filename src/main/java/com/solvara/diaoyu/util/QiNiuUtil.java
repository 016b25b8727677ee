/*
 * Uploads a video file to Qiniu cloud storage in two steps: it fetches an upload token from the
 * app server, then puts the file with Qiniu's UploadManager. The single shared instance keeps the
 * progress and done listeners in fields, so a new upload replaces the listeners of one still
 * running. Progress fractions go to the progress listener and Qiniu's response goes to the done
 * listener. If no token is obtained, the done listener gets an empty JSONObject and progress is
 * reported as 1.0 so the caller can finish. cancel sets a volatile flag that the SDK polls during
 * the upload.
 */
package com.solvara.diaoyu.util;

import android.content.Context;
import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.solvara.diaoyu.cusinterface.OnCallBackResultListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuUtil {
	private Context mContext;
	private OnCallBackResultListener onCallBackListener;
	private OnCallBackResultListener onSuccessCallBackListener;
	private volatile boolean isCancelled = false;
	private static QiNiuUtil instance;
	
	private String token = "";

	private QiNiuUtil() {
	}

	public static QiNiuUtil getInstance() {
		if (instance == null) {
			instance = new QiNiuUtil();
		}
		return instance;
	}

	public void uploadVideo(Context mContext,final String file,OnCallBackResultListener progressListener,OnCallBackResultListener doneListener){
		this.mContext = mContext;
		this.onCallBackListener = progressListener;
		this.onSuccessCallBackListener = doneListener;
		ServerHttp.getInstance().sendGet("https://www.fishapp.example/api/index/uploadToken.html", new ServerCallback() {
			
			@Override
			public void success(JSONObject result) {
				super.success(result);
				try {
					int code =  result.getInt("code");
					// Only code 1 carries a usable token; any other code ends the flow at once
					// through both listeners.
					if(code == 1){
						token = result.getString("token");
						 uploadVideo(file, token);
					} else {
						onSuccessCallBackListener.callBack(new JSONObject());
						onCallBackListener.callBack(1.0d);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onSuccessCallBackListener.callBack(new JSONObject());
					onCallBackListener.callBack(1.0d);
				}
				
			}
		});
	}
	
	private void uploadVideo(final String file,String token){
		// The flag is cleared at the start of each upload, so a cancel issued while the token was
		// still being fetched has no effect.
		isCancelled = false;
		Recorder recorder = null;
		
		KeyGenerator keyGen = new KeyGenerator() {
			public String gen(String key, File file) {
				return null;
			}
		};
		Configuration config = new Configuration.Builder()
		// 分块上传时，每片的大小
		.chunkSize(256 * 1024)
		// 启用分块上传阀值，小于此值的文件，将以面向小文件的方式上传
		.putThreshhold(512 * 1024)
		// 链接超时(秒)
		.connectTimeout(10)
		// 响应超时(秒)
		.responseTimeout(60)
		// 记录上传进度的记录器
		.recorder(recorder)
		// 记录器及其key生成器
		.recorder(recorder, null).build();
		// system property diaoyu.qiniu (http://host:port) points the upload host elsewhere; without it the SDK's own
		String upHost = System.getProperty("diaoyu.qiniu");
		if (upHost != null) { config.zone = new FixedZone(new String[]{upHost.replaceFirst("^https?://", "")}); config.useHttps = upHost.startsWith("https"); }
		UploadManager uploadManager = new UploadManager(config);
		// 开始上传
		uploadManager.put(file, null, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key,
							ResponseInfo info, JSONObject response) {
						if (info.isOK()) {
							Log.i("FishView", "Upload Success");
						} else {
							Log.i("FishView", "Upload Fail");
						}
						Log.i("FishView", key + ",\r\n" + info
								+ ",\r\n" + response);
						// The done listener gets the response whether or not info.isOK() holds;
						// the result only changes the log line.
						onSuccessCallBackListener.callBack(response);
					}
				},new UploadOptions(null, null,
						false, new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
								Log.i("FishView",""+percent);
								// percent is a fraction from 0 to 1, the same scale as the 1.0
								// sent when no token is available.
								onCallBackListener.callBack(percent);
							}
						}, new UpCancellationSignal(){
							@Override
							public boolean isCancelled() {
								// Polled by the SDK; once cancel() has set the flag, the upload is
								// abandoned.
								return isCancelled;
							}
						}));
	}
	
	public void cancel(){
		isCancelled = true;
	}
}
