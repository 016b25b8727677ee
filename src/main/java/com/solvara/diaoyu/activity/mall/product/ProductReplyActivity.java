/*
 * Composes a reply to the item whose id arrives as "tid" in the intent, with an optional reply
 * target, nickname and type, plus up to three attached images picked through GalleryFinal. Picked
 * photos become thumbnails whose paths go into imageList and whose previews sit in imagePannel
 * ahead of the add button. Tapping publish sets isPublishing and starts a chain: startUpload
 * uploads the first path in imageList, and the success callback removes that path and calls
 * startUpload again. Once the list is empty, commitReply posts the text. Uploads and the reply
 * carry the same tmpTid, and a successful reply hands its data back to the caller with result code
 * 2000 and finishes.
 */
package com.solvara.diaoyu.activity.mall.product;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.ImageUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.item.forum.ReplyImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductReplyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private EditText etText;
    private TextView tvPublish;
    private String tid;
    private ImageButton btnImageShow;
    private ImageButton btnImageAdd;
    private View showImageInfo;
    private boolean isShowImageInfo = false;
    /**
     * Local thumbnail paths still waiting to be uploaded; an entry leaves the list when it is
     * uploaded or when its preview is closed.
     */
    private ArrayList<String> imageList;
    private ArrayList<String> remoteImageList;
    private LinearLayout imagePannel;
    /**
     * Preview views in the order they were added, used to reorder the panel's children.
     */
    private ArrayList<ReplyImageItem> replyImageList;
    private String replyId;
    private String replyNickname;
    private String replyType;

    /**
     * Generated once per screen and sent as "id" with every image upload and as "tmp_tid" with the
     * reply, so both kinds of request share one value.
     */
    private int tmpTid;
    private String strContent = "";
    /**
     * Stops a second upload chain from starting while one is running; it is cleared on the failure
     * paths so the user can publish again.
     */
    private boolean isPublishing = false;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_reply);
        Bundle bundle = getIntent().getExtras();
        tid = bundle.getString("tid");
        replyId = bundle.getString("replyId");
        replyNickname = bundle.getString("reply_nickname");
        replyType = bundle.getString("type");

        imageList = new ArrayList<String>();
        remoteImageList = new ArrayList<String>();
        replyImageList = new ArrayList<ReplyImageItem>();

        tmpTid = Util.createTid();
        initView();
        addEventListener();
        showHeadInfo();
        showHintMsg();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.header_title);
        tvPublish = (TextView) findViewById(R.id.header_publish);
        etText = (EditText) findViewById(R.id.reply_message);
        btnImageShow = (ImageButton) findViewById(R.id.reply_img_show);
        showImageInfo = findViewById(R.id.reply_img_info);
        btnImageAdd = (ImageButton) findViewById(R.id.replay_img_add);
        imagePannel = (LinearLayout) findViewById(R.id.reply_img_info);
    }

    private void showHeadInfo() {
        tvTitle.setText("发布评论");
    }

    private void showHintMsg() {
        // A non-empty nickname addresses the hint to that user; a null or empty one falls back to
        // the generic hint.
        if (replyNickname != null && replyNickname.length() > 0) {
            etText.setHint("回复:" + replyNickname);
        } else {
            etText.setHint("回复:楼主...");
        }
    }

    private void addEventListener() {
        tvPublish.setOnClickListener(this);
        btnImageShow.setOnClickListener(this);
        btnImageAdd.setOnClickListener(this);

        etText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the publish button's colours and background follow the text length; the
                // click handler itself does not check the length.
                int textSum = s.toString().length();
                if (textSum > 0) {
                    tvPublish.setTextColor(getResources().getColor(R.color.white));
                    tvPublish.setBackgroundResource(R.drawable.select_btn_blue_small);
                } else {
                    tvPublish.setTextColor(getResources().getColor(R.color.text_sub_content_color));
                    tvPublish.setBackgroundResource(R.drawable.border_disable_coner);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_img_show:
                toggleShowImage();
                break;
            case R.id.replay_img_add:
                openGalleryImg();
                break;
            case R.id.header_publish:
                // A second tap while publishing is ignored until a failure path resets the flag or
                // the screen finishes.
                if (!isPublishing) {
                    isPublishing = true;
                    startUpload();
                }
                break;
        }
    }

    private void openGalleryImg() {
        // At most three images are allowed, and the gallery opens for the remaining slots only, so
        // with one image already chosen limitNum is 2.
        if (imageList.size() >= 3) {
            Toast.makeText(getApplicationContext(), "最多只能为3张", Toast.LENGTH_SHORT).show();
        } else {
            int limitNum = 3 - imageList.size();
            GalleryFinal.openGalleryMuti(1001, limitNum, mOnHanlderResultCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Handles a single album pick: the URI is resolved to a file path, converted to a
        // thumbnail, and shown like a gallery result.
        if (requestCode == ImageUtil.REQUEST_CODE_FROM_ALBUM) {
            Uri uri = data.getData();
            String realPath = Util.getRealPath(getApplicationContext(), uri);
            realPath = ImageUtil.makeThumbImage(getApplicationContext(), realPath);
            showOneSelectImage(realPath);
        }
    }

    private void showOneSelectImage(final String imgPath) {
        imageList.add(imgPath);
        // The new preview is inserted at index imageList.size() after the add, so the first image
        // goes to index 1; refreshReplyImageList then sets the final order.
        final int layout = imageList.size();
        final ReplyImageItem replyImageItem = new ReplyImageItem(this);
        replyImageItem.showImage(imgPath);
        imagePannel.addView(replyImageItem, layout);
        // The close button removes the preview from both the list and the panel and drops its path
        // from imageList, so that image is not uploaded.
        replyImageItem.closeImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyImageList.remove(replyImageItem);
                imagePannel.removeView(replyImageItem);
                imageList.remove(imgPath);
            }
        });
        replyImageList.add(replyImageItem);
        refreshReplyImageList();
    }

    private void refreshReplyImageList() {
        // bringChildToFront moves a child to the end of the panel's children, so the images end up
        // in selection order with the add button last.
        for (int i = 0; i < replyImageList.size(); i++) {
            imagePannel.bringChildToFront(replyImageList.get(i));
        }
        imagePannel.bringChildToFront(btnImageAdd);
    }

    private void toggleShowImage() {
        if (isShowImageInfo) {
            showImageInfo.setVisibility(View.GONE);
            isShowImageInfo = false;
        } else {
            showImageInfo.setVisibility(View.VISIBLE);
            isShowImageInfo = true;
        }
    }

    // Uploads the pending images one at a time, then posts the reply
    private void startUpload() {
        // With nothing left in imageList the text is posted; otherwise only the first pending path
        // is uploaded, and its callback calls back here for the next one.
        if (imageList.size() < 1) {
            commitReply();
        } else {
            String imgUrl = imageList.get(0);
            onlyUploadImage(imgUrl);
        }
    }

    private void commitReply() {
        String text = etText.getText().toString();
        // strContent is appended after the typed text.
        text += strContent;
        HashMap<String, String> para = new HashMap<>();
        para.put("uid", Global.curr.getLoggedInUser().uid + "");
        para.put("id", tid);
        para.put("msg", text);
        para.put("type", replyType);
        para.put("replyid", replyId);
        para.put("city", Global.data.position.city);
        para.put("tmp_tid", tmpTid + "");

        ServerHttp.getInstance().sendPost("https://api.example/api/feed/reply.html", para, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    // A non-zero retisok is treated as success; the server message is shown as a
                    // toast in either case.
                    int code = result.getInt("retisok");
                    String message = result.getString("retmessage");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    if (code != 0) {
                        // This local tid holds the returned indexid and shadows the field of the
                        // same name.
                        String tid = result.getString("indexid");
                        String pUid = result.getString("p_uid");
                        String pContent = result.getString("p_content");
                        String pNickname = result.getString("p_nickname");
                        // The message handed back to the caller is read again from the input
                        // field, without strContent.
                        String replyMsg = etText.getText().toString();
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", tid);
                        bundle.putString("p_uid", pUid);
                        bundle.putString("p_content", pContent);
                        bundle.putString("p_nickname", pNickname);
                        bundle.putString("msg", replyMsg);
                        Log.i("FishView", bundle.toString());
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(2000, intent);
                        finish();
                    } else {
                        // On a zero code the screen stays open and publishing can be retried.
                        isPublishing = false;
                    }
                } catch (JSONException e) {
                    isPublishing = false;
                    e.printStackTrace();
                }
            }
        });
    }

    private void onlyUploadImage(final String imgUrl) {
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("uid", Global.curr.getLoggedInUser().uid + "");
        params.put("id", tmpTid + "");
        params.put("type", replyType + "");
        // Each file is sent as multipart together with the same uid, tmpTid and reply type used by
        // the later reply request.
        params.put("resize", "2");
        params.put("file", new File(imgUrl));
        ServerHttp.getInstance().uploadImage("https://api.example/api/upload.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    JSONArray imgStrList = result.getJSONArray("img_list");
                    String imgName = (String) imgStrList.get(0);
                    // Removing the path before calling startUpload is what moves the chain
                    // forward; without it, startUpload would pick the same path again.
                    imageList.remove(imgUrl);
                    remoteImageList.add(imgUrl);
                    Log.i("FishView", "curr size " + imageList.size());
                    startUpload();
                } catch (JSONException e) {
                    // A reply without img_list ends the chain, clears the publish flag and leaves
                    // the remaining paths in imageList for another attempt.
                    isPublishing = false;
                    Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        });
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // Each chosen photo is shrunk to a thumbnail and added as its own preview; a null list
            // adds nothing.
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    String realPath = ImageUtil.makeThumbImage(getApplicationContext(), resultList.get(i).getPhotoPath());
                    showOneSelectImage(realPath);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ProductReplyActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
