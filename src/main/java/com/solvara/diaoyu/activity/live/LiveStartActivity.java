/*
 * Sets up a new broadcast: the user picks a cover image, enters a title and chooses portrait or
 * landscape. On opening, it asks whether the user already has a live room and, on code 304,
 * forwards straight to LivePushStreamActivity. Starting a new room runs as a chain: validate the
 * inputs, upload the cover, post createLive with the returned image URL, then open
 * LivePushStreamActivity with the created LiveCollectItem. A progress dialog stays up across the
 * whole upload-and-create chain.
 */
package com.solvara.diaoyu.activity.live;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStartActivity extends BaseActivity implements View.OnClickListener {
	private User user;
	private EditText etTitle;
	private ImageButton btnPicUpload;
	private TextView txtLocation;
	private TextView btnStartLive;
	private ImageView btnClost;
	private TextView btnSwitchPro;
	private TextView btnSwitchLan;
	private boolean screenType = true; // true : 竖屏, false: 横屏
	/**
	 * Created once per screen by Util.createTid and sent with the cover upload as "id".
	 */
	private int tmpTid;
	private ImageView imgSelectPreview;
	/**
	 * Local path of the chosen cover. It is null until the gallery callback runs, and startLive
	 * refuses to continue while it is null or empty.
	 */
	private String previewImage;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_live_start);
		tmpTid = Util.createTid();
		user = Global.curr.getUser(true);
		initView();
		addEventListeners();
		loadUserLive();
	}

	private void initView() {
		etTitle = (EditText) findViewById(R.id.title);
		btnPicUpload = (ImageButton) findViewById(R.id.btn_upload);
		txtLocation = (TextView) findViewById(R.id.location);
		btnStartLive = (TextView) findViewById(R.id.btn_start);
		btnClost = (ImageView) findViewById(R.id.btn_live_close);
		imgSelectPreview = (ImageView)findViewById(R.id.live_image_preview);
		btnSwitchPro = (TextView)findViewById(R.id.live_switch_pro);
		btnSwitchLan = (TextView)findViewById(R.id.live_switch_lan);
	}

	private void addEventListeners() {
		btnPicUpload.setOnClickListener(this);
		btnStartLive.setOnClickListener(this);
		btnClost.setOnClickListener(this);
		btnSwitchPro.setOnClickListener(this);
		btnSwitchLan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start:
				startLive();
				break;
			case R.id.btn_live_close:
				cancelLive();
				break;
			case R.id.btn_upload:
				showPreviewImage();
				break;
			case R.id.live_switch_pro:
			case R.id.live_switch_lan:
				switchScreen();
				break;
		}
	}

	private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			if (resultList != null) {
				for (int i = 0; i < resultList.size(); i++) {
					// Only the last path in resultList survives the loop, so just one cover is
					// kept even if several are returned.
					previewImage = resultList.get(i).getPhotoPath();
				}
				imgSelectPreview.setVisibility(View.VISIBLE);
				// Glide loads the local file as a bitmap into the preview, which is made visible
				// first.
				Glide.with(LiveStartActivity.this.getApplicationContext()).load(previewImage).asBitmap().into(imgSelectPreview);
			}
		}

		// Failures are ignored, and previewImage keeps its previous value.
		@Override
		public void onHanlderFailure(int requestCode, String errorMsg) {

		}
	};

	private void showPreviewImage(){

		// Opens the GalleryFinal picker. The chosen photo arrives in mOnHanlderResultCallback.
		GalleryFinal.openGalleryMuti(12, 1, mOnHanlderResultCallback);
	}

	private void loadUserLive() {
        showProgressDialog();
		ServerHttp.getInstance().sendGet("https://www.liveapp.example/api/index/userLive.html?uid=" + user.uid, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
                hideProgressDialog();
				// The city label is filled on any successful reply, whether or not a live room
				// already exists.
				showDetail();
				try {
					// Any code other than 304 leaves the user on this screen to create a new room.
					int retisok = result.getInt("retisok");
					// 304 means the user already has a broadcast; the push screen gets the whole
					// item under "live", as in startLiveRoom.
					if (retisok == 304) {
                        hideProgressDialog();
						JSONObject jsonResult = result.getJSONObject("result");
						LiveCollectItem liveCollectItem = Parse.parseLiveItem(jsonResult);
						Intent intent = new Intent(LiveStartActivity.this, LivePushStreamActivity.class);
						intent.putExtra("live", liveCollectItem);
						startActivity(intent);
						// finish removes this setup screen, so Back from the push screen does not
						// return to it.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void startLive() {
		// Checks run in order: cover missing, cover path empty, then empty title. Only the first
		// failing check shows its message.
		if (previewImage == null) {
			Toast.makeText(getApplicationContext(), "请选择相应封面图片", Toast.LENGTH_SHORT).show();
		} else if (previewImage.length() < 1) {
			Toast.makeText(getApplicationContext(), "请选择相应封面图片", Toast.LENGTH_SHORT).show();
		} else if (etTitle.length() < 1) {
			Toast.makeText(getApplicationContext(), "标题禁止为空", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog stays up through upload and creation; it is hidden in the createLive
			// callback, or when the cover upload answer cannot be read.
			showProgressDialog();
			uploadSelectImage();
		}
	}

	private void uploadSelectImage() {
		MultipartRequestParams params = new MultipartRequestParams();
		params.put("uid", "" + user.uid);
		params.put("id", "" + tmpTid);
		params.put("resize", "2");
		// The cover file goes as a multipart part named "file", next to uid, the tmpTid id and
		// resize "2".
		params.put("file", new File(previewImage));
		ServerHttp.getInstance().uploadImage("https://www.liveapp.example/api/upload.html", params, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				try {
					JSONArray arr = result.getJSONArray("img_list");
					// Only the first URL in img_list is used as the cover.
					String picUrl = (String) arr.get(0);
					startLiveRoom(picUrl);
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgressDialog();
					Toast.makeText(getApplicationContext(), "封面图片上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void startLiveRoom(String picUrl){
		// This local int shadows the boolean field. Portrait (true) is sent as 0 and landscape
		// (false) as 1, the same value LivePastPlayActivity turns into landscape.
		int screenType = 0;
		if(this.screenType){ // 竖屏
			screenType = 0;
		} else {
			screenType = 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + user.uid);
		params.put("title", etTitle.getText().toString());
		params.put("pic", picUrl);
		params.put("screen_type", "" + screenType);
		ServerHttp.getInstance().sendPost("https://www.liveapp.example/api/index/createLive.html", params, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
                hideProgressDialog();
				try {
					int retisok = result.getInt("retisok");
					// Only retisok 2 counts as failure. It leaves the user here without a message,
					// while any other code opens the push screen.
					if (retisok != 2) {
						JSONObject jsonResult = result.getJSONObject("result");
						LiveCollectItem liveCollectItem = Parse.parseLiveItem(jsonResult);
						Intent intent = new Intent(LiveStartActivity.this, LivePushStreamActivity.class);
						Bundle bundle = new Bundle();
						// The item is put in a Bundle as a Serializable under "live". loadUserLive
						// passes it with putExtra under the same key.
						bundle.putSerializable("live", liveCollectItem);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void cancelLive() {
		finish();
	}

	private void showDetail() {
		// The city comes from the app-wide Global.data.position.
		txtLocation.setText(Global.data.position.city);
	}

	/**
	 * Flips between portrait and landscape and gives both buttons their matching selected or
	 * default top icon. setBounds is needed because setCompoundDrawables draws with the drawable's
	 * own bounds, which would otherwise be empty.
	 */
	private void switchScreen() {
		screenType = !screenType;
		if (screenType) {
			Drawable proDrable = this.getResources().getDrawable(R.drawable.live_icon_upright_selected);
			Drawable lanDrable = this.getResources().getDrawable(R.drawable.live_icon_cross_default);
			proDrable.setBounds(0, 0, proDrable.getMinimumWidth(), proDrable.getMinimumHeight());
			btnSwitchPro.setCompoundDrawables(null, proDrable, null, null);
			lanDrable.setBounds(0, 0, lanDrable.getMinimumWidth(), lanDrable.getMinimumHeight());
			btnSwitchLan.setCompoundDrawables(null, lanDrable, null, null);
		} else {
			Drawable proDrable = this.getResources().getDrawable(R.drawable.live_icon_upright_default);
			Drawable lanDrable = this.getResources().getDrawable(R.drawable.live_icon_cross_selected);
			proDrable.setBounds(0, 0, proDrable.getMinimumWidth(), proDrable.getMinimumHeight());
			btnSwitchPro.setCompoundDrawables(null, proDrable, null, null);
			lanDrable.setBounds(0, 0, lanDrable.getMinimumWidth(), lanDrable.getMinimumHeight());
			btnSwitchLan.setCompoundDrawables(null, lanDrable, null, null);
		}
	}
}
