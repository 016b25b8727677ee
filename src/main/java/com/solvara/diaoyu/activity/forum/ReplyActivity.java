/*
 * Lets the user write a reply to a post or comment, optionally with up to three images and, for
 * reply types 2 and 6, a star score. The target ids, nickname, type and category arrive as intent
 * extras, and the type string is parsed into intReplyType, which decides the score row and the
 * hint. Publishing uploads the selected images one at a time; each success removes the head of
 * imageList and calls startUpload again. Only when imageList is empty does commitReply send the
 * text, with any {img:url} markers collected for type 1 appended. A successful reply returns
 * result code 2000 with the server's data.
 */
package com.solvara.diaoyu.activity.forum;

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
import android.widget.RatingBar;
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

/**
 * 回复评论
 * */
public class ReplyActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvTitle,tvPublish;
    private ImageButton btnImageShow, btnImageAdd;
    private View showImageInfo;
    private LinearLayout imagePannel,starContainer;
    /**
     * Tracks whether the image panel is visible; toggleShowImage flips this flag and the panel's
     * visibility together.
     */
    private boolean isShowImageInfo=false;
    private EditText etText;

    /**
     * This field and the next three are copied from the intent extras in initializationView and
     * sent unchanged with the reply request.
     */
    private String replyId;
    private String tid;
    private String replyType;
    private String replyNickname;
    /**
     * Temporary id created once per activity start; it is sent as id with each image upload and as
     * tmp_tid with the reply, linking them.
     */
    private int tmpTid;
    /**
     * Category from the cateid extra; the value 12 hides the image button.
     */
    private int cateId=0;
    private ArrayList<String> imageList;//本地ArrayList列表，保存选中的图片url
    /**
     * Local paths of images whose upload succeeded; a non-empty list tells the publish click to
     * keep strContent.
     */
    private ArrayList<String> remoteImageList;//保存已上传成功的图片
    private ArrayList<ReplyImageItem> replyImageList;//界面上显示的图片的控件列表
    /**
     * Image markers built during upload for type 1, appended to the typed text in commitReply.
     */
    private String strContent="";
    private int intReplyType=0;//回复类型，评论钓点(2)和评论渔具店(6)时显示星级
    private RatingBar starBar;//星级评分控件
    private TextView txtScore;//星级评分提示数字

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_reply);

        // Extras are read without checks; the type extra must hold an integer string, since
        // Integer.parseInt runs on it below.
        Bundle bundle=getIntent().getExtras();
        tid=bundle.getString("tid");
        replyId=bundle.getString("replyId");
        replyNickname=bundle.getString("reply_nickname");
        replyType=bundle.getString("type");
        cateId=bundle.getInt("cateid");

        imageList=new ArrayList<>();//本地显示
        remoteImageList=new ArrayList<>();//远程显示
        replyImageList=new ArrayList<>();//界面上评论ReplyImageItem列表

        tmpTid= Util.createTid();

        initView();
        addEventListener();
        showHeadInfo();
        // The generic hint is set first so that types 2 and 6 can replace it below.
        showHintMsg();

        //显示星级评论
        intReplyType=Integer.parseInt(replyType);
        if (intReplyType==2||intReplyType==6){
            starContainer.setVisibility(View.VISIBLE);//显示界面
            etText.requestFocus();
            if (intReplyType==2)etText.setHint("评论钓点");
            if (intReplyType==6)etText.setHint("评论渔具店");
        }

        if(cateId == 12){
            btnImageShow.setVisibility(View.GONE);
        }

    }
    private void initView(){
        tvTitle=(TextView) findViewById(R.id.header_title);
        tvPublish=(TextView) findViewById(R.id.header_publish);
        etText=(EditText) findViewById(R.id.reply_message);

        btnImageShow=(ImageButton) findViewById(R.id.reply_img_show);
        showImageInfo=findViewById(R.id.reply_img_info);
        btnImageAdd=(ImageButton) findViewById(R.id.replay_img_add);
        imagePannel=(LinearLayout) findViewById(R.id.reply_img_info);

        //初始化星级
        starContainer=(LinearLayout) findViewById(R.id.star_content);
        starBar=(RatingBar) findViewById(R.id.start_level);
        txtScore=(TextView) findViewById(R.id.score);
        // Each rating change updates the score text through refreshScore.
        starBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                refreshScore();
            }
        });
    }
    private void showHeadInfo(){
        tvTitle.setText("发布评论");
    }
    private void showHintMsg(){
        // A non-empty nickname gives a hint addressed to that user; otherwise the hint addresses
        // the original poster.
        if (replyNickname != null && replyNickname.length() > 0) {
            etText.setHint("回复:" + replyNickname);
        } else {
            etText.setHint("回复:楼主...");
        }
    }
    private void addEventListener(){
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
                // The length is measured after trimming, so text made only of spaces or line
                // breaks keeps the publish button disabled.
                int textSum = s.toString().trim().length(); //计算字数

                if (textSum > 0) {
                    enablePublishButton();
                } else {
                    disablePublishButton();
                }
            }
        });
    }
    private void enablePublishButton(){
        tvPublish.setEnabled(true);
        tvPublish.setTextColor(getResources().getColor(R.color.white));
        tvPublish.setBackgroundResource(R.drawable.select_btn_blue_small);
    }
    private void disablePublishButton(){
        tvPublish.setEnabled(false);
        tvPublish.setTextColor(getResources().getColor(R.color.text_sub_content_color));
        tvPublish.setBackgroundResource(R.drawable.border_disable_coner);
    }

    @Override
    public void onClick(View v) {
        int vId=v.getId();
        switch (vId){
            case R.id.reply_img_show:
                toggleShowImage();
                break;
            case R.id.replay_img_add:
                openGalleryImg();
                break;
            case R.id.header_publish:
                // Reset only while no image has been uploaded yet; markers of images uploaded in an
                // earlier try are kept, since those images are no longer in imageList.
                if (remoteImageList.isEmpty()) strContent="";
                startUpload();
                break;

        }
    }
    private void openGalleryImg(){
        // At most three images are kept, and the gallery opens for only the remaining slots; for
        // example, with one image selected it allows two more.
        if (imageList.size()>=3){
            Toast.makeText(getApplicationContext(),"最多只能为3张",Toast.LENGTH_SHORT).show();
        }else{
            int limitNum=3-imageList.size();
            GalleryFinal.openGalleryMuti(1001,limitNum,mOnHanlderResultCallback);
        }

    }
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback=new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    String realPath = ImageUtil.makeThumbImage(getApplicationContext(), resultList.get(i).getPhotoPath());
                    showOneSelectImage(realPath);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(ReplyActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED){
            //打开相册返回结果
            if (requestCode==ImageUtil.REQUEST_CODE_FROM_ALBUM){
                // Album results go through Util.getRealPath and the same thumbnail step before
                // being shown.
                Uri uri=data.getData();
                String realPath =Util.getRealPath(getApplicationContext(), uri);
                realPath=ImageUtil.makeThumbImage(getApplicationContext(),realPath);
                //滚动显示选中图片
                showOneSelectImage(realPath);
            }
        }
    }

    /**
     * 获取选中图片，显示在控件上
     * */
    private void showOneSelectImage(final String imgPath){
        imageList.add(imgPath);

        //新图片在容器中的插入位置
        int layout=imageList.size();

        // The item is inserted at index imageList.size(), after the items already counted;
        // refreshReplyImageList then reorders the children anyway.
        final ReplyImageItem replyImageItem=new ReplyImageItem(this);
        replyImageItem.showImage(imgPath);
        imagePannel.addView(replyImageItem,layout);

        //绑定删除事件，点击关闭按钮时删除这个图片
        replyImageItem.closeImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing an item removes it from the panel and from both lists, so it is neither
                // uploaded nor counted against the three-image limit.
                replyImageList.remove(replyImageItem);//删除在容器里的显示选中控件
                imagePannel.removeView(replyImageItem);
                imageList.remove(imgPath);
            }
        });
        replyImageList.add(replyImageItem);
        refreshReplyImageList();

    }
    private void refreshReplyImageList(){
        // bringChildToFront moves a child to the end of the LinearLayout's children. Looping in
        // list order therefore leaves the images in selection order, with the add button last.
        for (int i=0;i<replyImageList.size();i++){
            imagePannel.bringChildToFront(replyImageList.get(i));
        }

        imagePannel.bringChildToFront(btnImageAdd);
    }
    private void toggleShowImage(){
        // imagePannel and showImageInfo refer to the same reply_img_info view, so this shows or
        // hides the image panel.
        if (isShowImageInfo){
            showImageInfo.setVisibility(View.GONE);
            isShowImageInfo=false;
        }else{
            showImageInfo.setVisibility(View.VISIBLE);
            isShowImageInfo=true;
        }
    }

    /**
     * 递归上传图片,上传完成后，将数据添加到remoteImageList
     * */
    private void startUpload(){
        // The button stays disabled for the whole chain, so repeated clicks cannot start a second
        // upload; onlyUploadImage re-enables it on failure.
        disablePublishButton();

        // Base case: with no pending images the reply is sent; otherwise the first pending path is
        // uploaded, and its success callback calls startUpload again. For two images A and B the
        // order is upload A, remove A, upload B, remove B, then commitReply.
        if (imageList.size()<1){
            commitReply();
        }else{
            final String imgUrl=imageList.get(0);
            onlyUploadImage(imgUrl);
        }
    }
    private void commitReply(){
        String text=etText.getText().toString();
        // strContent holds the image markers; for example, typed text hi after two type-1 uploads
        // becomes hi{img:u1}{img:u2}.
        text+=strContent;
        HashMap<String,String> para=new HashMap<>();
        para.put("uid",""+ Global.curr.getLoggedInUser().uid);
        para.put("id",tid);
        para.put("msg",text);
        para.put("type",replyType);
        para.put("replyid",replyId);
        para.put("tmp_tid",""+tmpTid);
        // The score is sent only for types 2 and 6 and is truncated to an int; for example, a
        // rating of 3.5 sends 3.
        if (intReplyType==2||intReplyType==6) {
            para.put("score",""+(int) starBar.getRating());
        }
        ServerHttp.getInstance().sendPost("https://www.fishapp.example/api/feed/reply.html", para, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    // The server message is shown in every case, and only a non-zero retisok
                    // builds the result. With 0 the activity stays open, and the publish button
                    // stays disabled until the text changes.
                    int code=result.getInt("retisok");
                    String message=result.getString("retmessage");
                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();

                    if (code!=0){
                        String tid=result.getString("indexid");
                        String pUid=result.getString("p_uid");
                        String pContent=result.getString("p_content");
                        String pNickname=result.getString("p_nickname");
                        String replyMsg=etText.getText().toString();

                        Bundle bundle=new Bundle();
                        bundle.putString("tid",tid);
                        bundle.putString("p_uid",pUid);
                        bundle.putString("p_content",pContent);
                        bundle.putString("p_nickname",pNickname);
                        bundle.putString("msg",replyMsg);
                        Log.i("FishView",bundle.toString());

                        Intent intent=new Intent();
                        intent.putExtras(bundle);
                        // Result code 2000 carries back to the caller the new reply's id, the
                        // parent's uid, content and nickname, and the typed text without image
                        // markers.
                        setResult(2000, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onlyUploadImage(final String imgUrl){
        MultipartRequestParams params=new MultipartRequestParams();
        params.put("uid",""+ Global.curr.getLoggedInUser().uid);
        params.put("id",""+tmpTid);
        params.put("type",""+replyType);
        params.put("resize", "2");
        params.put("file",new File(imgUrl));

        ServerHttp.getInstance().uploadImage("https://www.fishapp.example/api/upload.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    // arr.get(0) throws JSONException on an empty list, so an empty img_list takes
                    // the failure path.
                    JSONArray arr=result.getJSONArray("img_list");
                    String tmpImgUrl=(String)arr.get(0);//接收上传地址
                    // Only type 1 replies embed image markers in the message; other types just
                    // upload the files under tmpTid.
                    if (Integer.parseInt(replyType)==1){
                        strContent+="{img:"+tmpImgUrl+"}";//设置图片描述内容
                    }

                    // Removing the path shrinks imageList, so the recursive startUpload call moves
                    // on to the next image; after a failure that image stays pending for the next
                    // publish.
                    imageList.remove(imgUrl);//从本地ArrayList列表中删除图片
                    remoteImageList.add(imgUrl);
                    Log.i("FishView","curr size "+imageList.size());
                    Log.i("FishView", "content " + strContent);
                    startUpload();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"图片上传失败",Toast.LENGTH_SHORT).show();
                    enablePublishButton();
                }
            }
        });
    }

    /**
     * The rating is truncated to whole stars for display, matching the value sent as score.
     */
    private void refreshScore(){
        int score=(int) starBar.getRating();
        txtScore.setText(score+"分");
    }

}
