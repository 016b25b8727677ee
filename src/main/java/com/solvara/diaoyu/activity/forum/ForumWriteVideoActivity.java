/*
 * Lets a logged-in user publish a short video post by picking or recording a video, choosing a
 * category, and entering a title and text. A chosen video must be under 20 seconds. Its preview
 * frame is saved and shown, and the video is sent through QiNiuUtil, whose completion callback
 * stores the returned key in strKey. Publishing first validates the fields, then uploads the
 * preview image under the temporary id tmpTid. Only when that upload succeeds does it post the
 * form with the same tmpTid and the video key. tmpTid is kept in the saved instance state, so both
 * requests share one id across recreation.
 */
package com.solvara.diaoyu.activity.forum;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackResultListener;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.ImageUtil;
import com.solvara.diaoyu.util.QiNiuUtil;
import com.solvara.diaoyu.util.Util;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频发帖
 * */
public class ForumWriteVideoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Logged-in user taken from Global in initializationView; its uid is sent with both the
     * thumbnail upload and the post.
     */
    private User user;

    //获取控件
    private  TextView btnPublish,cateTitle;
    private Button btnBottomPublis;
    private ImageButton btnVideoSelect,btnVideoRecord, btnVidelRemove;
    private ImageView imgVideoPreview;

    //帖子标题和帖子内容
    private EditText etForumTitle,etForumContent;

    //进度框
    private ProgressDialog mProgressDialog;

    /**
     * Chosen category id; 0 means none has been selected, and startCommitForum refuses to publish
     * while it stays 0.
     */
    private int cateId=0;

    /**
     * Key returned by the video upload's completion callback and sent as the post's video field;
     * an empty value blocks publishing, and removeVideo resets it.
     */
    private String strKey="";
    /**
     * Local path of the preview frame saved from the chosen video; startUploadImage sends this
     * file as the thumbnail.
     */
    private String imagePreviewPath="";
    private String strContent="";
    /**
     * Post id read from the server's indexid after a successful commit.
     */
    private int tid;
    /**
     * Temporary id that ties the thumbnail upload, where it is sent as id, to the post, where it
     * is sent as tmp_tid; both requests must carry the same value.
     */
    private int tmpTid;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_write_video);

        // On recreation the saved tmp_tid is reused, so a thumbnail already uploaded under it
        // stays linked to this post; Util.createTid makes a fresh id only on first start.
        if (savedInstanceState!=null) {
            tmpTid=savedInstanceState.getInt("tmp_tid",0);
        }else {
            tmpTid= Util.createTid();
        }

        user= Global.curr.getLoggedInUser();
        hideKeyword();
        initView();
        addEventListeners();
    }
    private void initView(){
        btnPublish=(TextView) findViewById(R.id.header_publish);//头标签发布按钮
        btnBottomPublis=(Button) findViewById(R.id.forum_bottom_publish);//底部发布按钮
        cateTitle=(TextView) findViewById(R.id.header_title);

        etForumTitle=(EditText) findViewById(R.id.forum_title);
        etForumContent=(EditText) findViewById(R.id.forum_content);
        btnVideoSelect=(ImageButton) findViewById(R.id.btn_video_select);
        btnVideoRecord=(ImageButton) findViewById(R.id.btn_video_record);
        btnVidelRemove=(ImageButton) findViewById(R.id.btn_video_remove);
        imgVideoPreview=(ImageView) findViewById(R.id.video_preview);


    }
    private void addEventListeners(){
        btnPublish.setOnClickListener(this);
        btnBottomPublis.setOnClickListener(this);
        cateTitle.setOnClickListener(this);
        btnVideoSelect.setOnClickListener(this);
        btnVideoRecord.setOnClickListener(this);
        btnVidelRemove.setOnClickListener(this);
        cateTitle.setOnClickListener(this);
        etForumTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the look of the header publish button follows whether the title is empty;
                // the button stays clickable, and startCommitForum does the real checks.
                int textSum = s.toString().length(); //记算字数

                if (textSum > 0) {
                    btnPublish.setTextColor(getResources().getColor(R.color.white));
                    btnPublish.setBackgroundResource(R.drawable.border_enable_corner);
                } else {
                    btnPublish.setTextColor(getResources().getColor(R.color.text_sub_content_color));
                    btnPublish.setBackgroundResource(R.drawable.border_disable_coner);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initializationView; without it a rotation would create a new tmpTid and
        // split the thumbnail from the post.
        outState.putInt("tmp_tid",tmpTid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those passed when each screen was started: 1000 for the category
        // list, 2010 for picking and 2011 for recording a video. A cancelled result leaves all
        // state untouched.
        switch (requestCode){
            case 1000://选择帖子类别
                if (resultCode != RESULT_CANCELED){
                    selectCategory(data);
                }
                break;

            case 2010://选择视频
                if (resultCode != RESULT_CANCELED){
                    selectVideoResult(data);
                }
                break;

            case 2011://录制视频
                if (resultCode != RESULT_CANCELED){
                    selectVideoResult(data);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId=v.getId();
        switch (viewId){
            case R.id.header_publish:
            case R.id.forum_bottom_publish://发布视频和内容
                startCommitForum();
                break;
            case R.id.header_title://打开帖文分类
                showCateList();
                break;
            case R.id.btn_video_select://打开相册，选择视频来源
                showSelectVideo();
                break;
            case R.id.btn_video_record://打开相机，录制视频
                showRecordVideo();
                break;
            case R.id.btn_video_remove:
                removeVideo();
                break;
        }
    }

    private void showCateList(){
        Intent intent=new Intent(this, ForumSelectCateActivity.class);//打开类别列表
        startActivityForResult(intent,1000);
    }
    private void showSelectVideo(){
        ImageUtil.pickVideo(this,2010);
    }
    private void selectVideoResult(Intent data){
        Log.i("FishView","curr select video result");
        Uri uri=data.getData();
        // The returned content URI is resolved to a file path through the content resolver; a null
        // cursor ends the handling with nothing changed.
        Cursor cursor=getContentResolver().query(uri,null,null,null,null);
        if (cursor==null){
            return;
        }
        // The file path is read from the first row's data column, which is looked up by name.
        int pathIndex=cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        // An empty cursor or a missing data column closes the cursor and returns, so no preview or
        // upload starts.
        if (!cursor.moveToFirst() || pathIndex<0){
            cursor.close();
            return;
        }
        String filePath=cursor.getString(pathIndex);
        cursor.close();
        Log.i("FishView",  "curr file path "+filePath);

        // Videos measuring 20 or more by ImageUtil.videoDuration are rejected with a message
        // before any preview or upload; for example, 19.5 passes and 20.0 does not.
        float videoLength = ImageUtil.videoDuration(filePath);
        if(videoLength >= 20){
            Toast.makeText(getApplicationContext(), "最大不超过20s", Toast.LENGTH_SHORT).show();
            return;
        }

        //显示预览图
        imagePreviewPath=ImageUtil.saveVideoImage(getApplicationContext(),filePath);
        Glide.with(this).load(imagePreviewPath).asBitmap().into(imgVideoPreview);

        //上传视频
        QiNiuUtil.getInstance().uploadVideo(getApplicationContext(), filePath, new OnCallBackResultListener() {
            @Override
            public void callBack(Object obj) {
                // Progress arrives as a fraction; for example, 0.456 times 100 truncates to 45.
                // Reaching 100 closes the dialog.
                double percent=(double)obj;
                int currPercent=(int)(percent*100);

                mProgressDialog.setProgress(currPercent);
                if (currPercent>=100){
                    mProgressDialog.cancel();
                }
            }
        }, new OnCallBackResultListener() {
            @Override
            public void callBack(Object obj) {
                // The completion callback stores the upload's key; if the response has no key,
                // strKey keeps its previous value and the exception is only printed.
                JSONObject jsonObject=(JSONObject)obj;
                try {
                    strKey=jsonObject.getString("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //显示上传进度条
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("视频上传中");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The cancel button asks QiNiuUtil to cancel the upload and closes the dialog.
        mProgressDialog.setButton2("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                QiNiuUtil.getInstance().cancel();
                mProgressDialog.cancel();
            }
        });
        mProgressDialog.show();
    }
    private void showRecordVideo(){
        ImageUtil.captureVideo(this, 2011);
    }

    private void removeVideo(){
        // Clearing both the key and the preview path makes startCommitForum reject publishing
        // until another video is chosen, and the view falls back to the placeholder drawable.
        imagePreviewPath="";
        strKey="";
        Glide.with(this).load(R.drawable.img_preview).asBitmap().into(imgVideoPreview);
    }
    private void selectCategory(Intent result){
        // The category screen returns a ForumCateCollectItem under select_cate; a null item leaves
        // the current category as it was.
        ForumCateCollectItem selectCateColllect=(ForumCateCollectItem)result.getExtras().getSerializable("select_cate");
        if (selectCateColllect!=null){
            cateId=selectCateColllect.cateId;//设置类别ID
            setTitle(selectCateColllect.title);//设置标题
        }
    }

    /**
     * 上传
     * */
    private void startCommitForum(){
        String title=etForumTitle.getText().toString();
        // Content is checked after Util.replaceEnterTxt, while commitForum reads the field text
        // again, without that step, for the msg value.
        String content= Util.replaceEnterTxt(etForumContent.getText().toString());

        // Checks run in the order title, content, category, video key, and only the first failing
        // one is reported.
        if (title.equals("")){
            Toast.makeText(getApplicationContext(),"标题不允许为空",Toast.LENGTH_SHORT).show();
        }else if (content.equals("")){
            Toast.makeText(getApplicationContext(),"内容不允许为空",Toast.LENGTH_SHORT).show();
        }else if (cateId==0){
            Toast.makeText(getApplicationContext(),"请选择类别",Toast.LENGTH_SHORT).show();
        }else if (strKey.equals("")){
            Toast.makeText(getApplicationContext(),"视频内容为空",Toast.LENGTH_SHORT).show();
        }else{
            showProgressDialog();//所有不能为空的项不为空，显示进度条
            startUploadImage();//上传缩略图后提交帖子
        }
    }

    /**
     * 上传帖文缩略图
     * */
    private void startUploadImage(){
        // The preview frame is uploaded with the user's uid and tmpTid, so the server can attach
        // it to the post committed later with the same tmp_tid.
        MultipartRequestParams params=new MultipartRequestParams();
        params.put("uid",""+user.uid);
        params.put("id",""+tmpTid);
        params.put("resize", "2");
        params.put("file",new File(imagePreviewPath));

        ServerHttp.getInstance().uploadImage("https://www.fishapp.example/api/upload.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    // A missing or empty img_list closes the dialog and reports an image failure;
                    // only a non-empty list moves on to commitForum.
                    JSONArray arr=result.getJSONArray("img_list");
                    if (arr.length()<1){
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(),"图片上传失败，请检查相应图片",Toast.LENGTH_SHORT).show();
                    }else{
                        commitForum();//提交帖子内容
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(),"图片上传失败，请检查相应图片",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 上传帖文内容
     * */
    private void commitForum(){
        strContent=etForumContent.getText().toString();
        // The form carries the title, the raw content, the category, the tmpTid shared with the
        // thumbnail upload and the video key; is_show, pondid and tag are sent as fixed values.
        HashMap<String,String> para=new HashMap<>();
        para.put("uid",""+user.uid);
        para.put("title",etForumTitle.getText().toString());
        para.put("msg",strContent);
        para.put("is_show","0");
        para.put("catid",""+cateId);
        para.put("pondid","0");
        para.put("tmp_tid",""+tmpTid);
        para.put("tag","");
        para.put("video",strKey);//已上传视频的key

        ServerHttp.getInstance().sendPost("https://www.fishapp.example/api/feed/add.html", para, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    // A response without "indexid" throws JSONException. The dialog then closes,
                    // a message is shown and the activity does not finish.
                    tid=result.getInt("indexid");
                    commitForumSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(),"发布失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Reached only after the server returned indexid; it closes the dialog, shows the
     * pending-review message and finishes the activity.
     */
    private void commitForumSuccess(){
        hideProgressDialog();
        Toast.makeText(getApplicationContext(),"发布成功，等待审核",Toast.LENGTH_SHORT).show();
        finish();
    }
}
