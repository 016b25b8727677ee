/*
 * Collects a new diaodian entry from a form and sends it to the server. Picker screens for type,
 * pay type, fish and map position start with request codes 105, 106, 101 and 302. onActivityResult
 * routes their results into the text fields and the location fields. GalleryFinal photos are
 * appended to the adapter's list, capped at five entries. On submit, onSubmitAdd validates the
 * form, then onlyUploadImage uploads the list entries one at a time, each started from the
 * previous success callback, and submitAdd posts the form with the first returned image URL while
 * the progress dialog stays up.
 */
package com.solvara.diaoyu.activity.diao;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.BaiduMapActivity;
import com.solvara.diaoyu.activity.diao.select.SelectDiaoPaytypeActivity;
import com.solvara.diaoyu.activity.diao.select.SelectDiaoTypeActivity;
import com.solvara.diaoyu.activity.forum.capture.SelectFishActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.ForumShortImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaoAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to the adapter in initView; after that the code reads the images back through
     * forumShortImageAdapter.getArrayList() rather than this field.
     */
    private ArrayList<String> listImage;            //用户选择的钓点图片列表
    private ForumShortImageAdapter forumShortImageAdapter;

    private RadioGroup rgSelectRole;
    private RadioGroup rgUserType;
    private ImageView diaodianImage;
    private TextView btnDelete, btnSubmit;
    private EditText etName, etAddress, etType, etPaytype, etFish, etTelphone, etContracts, etContent;
    private TextView txtCaptureDesc;
    private GridView imageListContainer;

    /**
     * Filled only by onSelectPosition from the map result; longt stays null until a position is
     * picked, and onSubmitAdd uses that to demand a location.
     */
    private String lat, longt, province, city, district;
    /**
     * Sent as "id" with every upload and as "tmp_tid" with the final post; created once per
     * screen, and set to 0 when an empty path is reached during upload.
     */
    private int tmpTid;

    /**
     * Index into the adapter list of the image being uploaded; advanced in each upload callback
     * and reset to 0 on every submit.
     */
    private int uploadImgIndex = 0;
    /**
     * URL taken from the first upload's response and sent as "pic"; empty until that upload
     * answers.
     */
    private String firstPic = "";
    private User user;

    /**
     * Creates listImage before initView because initView hands it to the adapter, and sets user
     * and tmpTid so the submit path can read them later.
     */
    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_diaodian_add);
        setTitle("添加钓点");
        clearRightArrow();

        listImage = new ArrayList<>();
        user = Global.curr.getUser(true);
        tmpTid = Util.createTid();

        // initView must run first: addEventListeners and resetSelectImg use the views it looks up.
        initView();
        addEventListeners();
        resetSelectImg();
    }

    private void initView() {
        diaodianImage = (ImageView) findViewById(R.id.diaodian_img);
        btnDelete = (TextView) findViewById(R.id.btn_delete);
        etName = (EditText) findViewById(R.id.diaodian_name);
        etAddress = (EditText) findViewById(R.id.diaodian_address);
        etType = (EditText) findViewById(R.id.diaodian_type);
        etPaytype = (EditText) findViewById(R.id.select_diaodian_pay_type);
        etFish = (EditText) findViewById(R.id.select_diaodian_fish);
        etTelphone = (EditText) findViewById(R.id.telphone);
        etContracts = (EditText) findViewById(R.id.contacts);
        etContent = (EditText) findViewById(R.id.content);
        rgUserType = (RadioGroup) findViewById(R.id.diaodian_user_type);
        btnSubmit = (TextView) findViewById(R.id.header_publish);
        // Read only in submitAdd, where the checked button decides the role value.
        rgSelectRole = (RadioGroup) findViewById(R.id.diaodian_user_type);
        txtCaptureDesc = (TextView) findViewById(R.id.img_capture_desc);

        imageListContainer = (GridView) findViewById(R.id.forum_image_list);
        // The activity is passed as the adapter's third argument; btn_forum_image_add, handled in
        // onClick, is not registered anywhere else in this class.
        forumShortImageAdapter = new ForumShortImageAdapter(this, listImage, this);
        // This entry is part of the list, so it is counted by the five-image cap and by the
        // three-image minimum in onSubmitAdd.
        listImage.add("imageadd");
        imageListContainer.setAdapter(forumShortImageAdapter);
    }

    private void addEventListeners() {
        btnSubmit.setOnClickListener(this);
        etType.setOnClickListener(this);
        etPaytype.setOnClickListener(this);
        etFish.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        etAddress.setOnClickListener(this);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Only restyles the submit button: white on the enabled border when the name has text,
            // grey on the disabled border when empty; clicks still reach onSubmitAdd, which
            // repeats the name check.
            @Override
            public void afterTextChanged(Editable s) {
                int textSum = s.toString().length();
                if(textSum > 0) {
                    btnSubmit.setTextColor(getResources().getColor(R.color.white));
                    btnSubmit.setBackgroundResource(R.drawable.border_enable_corner);
                } else {
                    btnSubmit.setTextColor(getResources().getColor(R.color.text_sub_content_color));
                    btnSubmit.setBackgroundResource(R.drawable.border_disable_coner);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Every registered view, and the adapter's add button, is routed here by id; unknown ids
        // fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_delete:
                resetSelectImg();
                break;
            case R.id.diaodian_address: //选择釣點位置
                showSelectPosition();
                break;
            case R.id.diaodian_type:       //選擇釣點類型
                showDiaodianType();
                break;
            case R.id.select_diaodian_pay_type:   //選擇收費方式
                showDiaodianPayType();
                break;
            case R.id.select_diaodian_fish:   //選擇釣點主理魚種
                showSelectFish();
                break;
            case R.id.header_publish:
                onSubmitAdd();
                break;
            case R.id.btn_forum_image_add:
                showImageGallery();
                break;
        }
    }

    /**
     * Refuses once the list holds five entries; otherwise opens multi-select with request code 12
     * and a limit of 5, regardless of how many are already present, so the callback enforces the
     * real cap.
     */
    private void showImageGallery() {
        Log.i("FishViewLoad", "num "+forumShortImageAdapter.getArrayList().size());
        if(forumShortImageAdapter.getArrayList().size() >= 5) {
            Toast.makeText(this, "图片最多只允许5张", Toast.LENGTH_SHORT).show();
        } else {
            GalleryFinal.openGalleryMuti(12, 5, mOnHanlderResultCallback);
        }
    }

    /**
     * Appends picked paths in order until the list reaches five and drops the rest; e.g. with 3
     * entries and 4 photos picked, only the first 2 are added. A null result adds nothing.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                for (int i = 0 ; i < resultList.size(); i++) {
                    if(forumShortImageAdapter.getArrayList().size() < 5) {
                        addImageView(resultList.get(i).getPhotoPath());
                        forumShortImageAdapter.notifyDataSetChanged();
                    } else {
                        break;
                    }
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the gallery's own error text; the list is left unchanged.
            Toast.makeText(DiaoAddActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };


    private void addImageView(String imagePath) {
        forumShortImageAdapter.addImage(imagePath);
    }


    //================添加釣點提交代碼start==========================================
    /**
     * 提交添加釣點
     */
    private void onSubmitAdd() {
        // Checks run in order and stop at the first failure with a single toast, so nothing is
        // uploaded or posted unless every check passes.
        if(etName.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "选择输入钓点名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if(longt == null || longt.equals("")) {
            Toast.makeText(getApplicationContext(), "选择钓点位置", Toast.LENGTH_SHORT).show();
            return;
        }
        if(etType.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "请选择钓点类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // The phone number is required only when the type text contains one of these three
        // substrings; because etType holds the space-joined selections, a value such as "X 黑坑"
        // matches too.
        if(etType.getText().toString().indexOf("黑坑") >= 0
                || etType.getText().toString().indexOf("斤塘") >= 0
                || etType.getText().toString().indexOf("农家乐") >= 0) {
            if(etTelphone.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "请输入钓点电话", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if(etPaytype.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "选择收费类型", Toast.LENGTH_SHORT).show();
            return;
        }

        // Counts every entry in the adapter list.
        if(forumShortImageAdapter.getArrayList().size() < 3) {
            Toast.makeText(getApplicationContext(), "选择至少选择三张图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // length() counts UTF-16 chars, so ten Chinese characters meet the minimum.
        if(etContent.getText().toString().length() < 10) {
            Toast.makeText(getApplicationContext(), "选输入至少10个字的描述信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before the uploads start. In this class it is hidden when the
        // add call answers.
        showProgressDialog();
        // Starting from 0 makes a repeated submit upload the whole list again rather than resuming
        // a previous run.
        uploadImgIndex = 0;
        onlyUploadImage();
    }

    /**
     * Uploads the entry at uploadImgIndex; the next upload starts only from this call's success
     * callback, so images go strictly one after another with a single request in flight. An empty
     * or null path skips straight to submitAdd with no picture and tmpTid 0.
     */
    private void onlyUploadImage() {
        String picPath = forumShortImageAdapter.getArrayList().get(uploadImgIndex);
        if(picPath == null || picPath.equals("")) {
            tmpTid = 0;
            submitAdd("");
            return ;
        }

        MultipartRequestParams params = new MultipartRequestParams();
        params.put("uid", ""+user.uid);
        params.put("id", ""+tmpTid);
        params.put("type", "2");
        params.put("file", new File(picPath));

        ServerHttp.getInstance().uploadImage("https://api-host.example/api/upload.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    // Expects an "img_list" array in the response; only the first element from the
                    // first upload (index 0) is kept as firstPic.
                    JSONArray arr = result.getJSONArray("img_list");
                    if(uploadImgIndex == 0) {
                        firstPic = (String)arr.get(0);
                    }

                    // Increment before comparing: with 4 entries, indexes 0 to 3 upload, and after
                    // the fourth success the index becomes 4, which is at least 4, so submitAdd
                    // runs once.
                    uploadImgIndex++;
                    if(uploadImgIndex >= forumShortImageAdapter.getArrayList().size()) {
                        submitAdd(firstPic);
                    } else {
                        onlyUploadImage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the form from the current field values: location values from onSelectPosition, fish
     * as comma-joined text, type as space-joined text, and picUrl as the cover picture.
     */
    private void submitAdd(String picUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", ""+user.uid);
        params.put("name", etName.getText().toString());
        params.put("content", etContent.getText().toString());
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("address", etAddress.getText().toString());
        params.put("longt", longt);
        params.put("lat", lat);
        params.put("contacter", etContracts.getText().toString());
        params.put("telphone", etTelphone.getText().toString());
        params.put("typename", etType.getText().toString());
        params.put("paytypename", etPaytype.getText().toString());
        params.put("fishes", etFish.getText().toString());
        params.put("pic", picUrl);

        // Sends the same tmpTid that was sent as "id" with each upload during this submit.
        params.put("tmp_tid", ""+tmpTid);
        // Role defaults to 1 and becomes 0 only when the select_cus button is checked in the role
        // group.
        int role = 1;
        if(rgSelectRole.getCheckedRadioButtonId() == R.id.select_cus) {
            role = 0;
        }
        params.put("role", ""+role);

        ServerHttp.getInstance().sendPost("https://api-host.example/api/diaodian/add.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                // The base callback runs before the result is checked.
                super.success(result);

                try {
                    // Any other retisok value leaves the screen open with a failure message.
                    if(result.getInt("retisok") == 1) {
                        Toast.makeText(getApplicationContext(), "添加成功，请等待审核", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                        onAddSuccess();
                    } else {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            }
        });

    }

    /**
     * Closing the screen returns to the previous activity; a failed add never reaches here, so the
     * form stays filled for another try.
     */
    private void onAddSuccess() {
        finish();
    }
    //================添加釣點提交代碼end===========================================



    //==========================處理選擇釣點類型=============start====
    /**
     * 選擇釣點類型
     */
    private void showDiaodianType() {
        // Request code 105 is what onActivityResult matches to send the result to
        // onSelectDiaodianType.
        Intent intent = new Intent(this, SelectDiaoTypeActivity.class);
        startActivityForResult(intent, 105);
    }

    /**
     * Joins the selected names with single spaces and no trailing space; e.g. ["a","b","c"] gives
     * "a b c", and an empty list clears the field.
     */
    private void onSelectDiaodianType(Intent data) {
        ArrayList<String> selectList = data.getStringArrayListExtra("select");
        String strSelect = "";
        for(int i = 0 ; i < selectList.size(); i++) {
            if(i == selectList.size() - 1) {
                strSelect += selectList.get(i);
            } else
                strSelect += selectList.get(i)+" ";
        }

        etType.setText(strSelect);
    }
    //=====================處理選擇釣點類型===========end===


    //===========================處理收費方式==================start
    private void showDiaodianPayType() {
        Intent intent = new Intent(this, SelectDiaoPaytypeActivity.class);
        startActivityForResult(intent, 106);
    }

    /**
     * The pay-type picker returns a single string under "select", which replaces the field text.
     */
    private void onSelectPayType(Intent data) {
        etPaytype.setText(data.getStringExtra("select"));
    }
    //===========================處理收費方式===============end

    //  ===============處理魚種選擇start ===========
    private void showSelectFish() {
        // Request code 101 routes the result to onSelectFish.
        Intent intent = new Intent(this, SelectFishActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Same join as the type picker but with commas; ["a","b"] gives "a,b", which submitAdd sends
     * as "fishes".
     */
    private void onSelectFish(Intent data) {
        ArrayList<String> selectList = data.getStringArrayListExtra("select");
        String strSelect = "";
        for(int i = 0 ; i < selectList.size(); i++) {
            if(i == selectList.size() - 1) {
                strSelect += selectList.get(i);
            } else
                strSelect += selectList.get(i)+",";
        }

        etFish.setText(strSelect);
    }
    //===============處理魚種選擇===end =================



    // ===============處理選擇釣點圖片 start ==============
    private void resetSelectImg() {
        txtCaptureDesc.setVisibility(View.VISIBLE);
        diaodianImage.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
    }
    // ===============處理選擇釣點圖片 end ==============


    //=================處理選擇位置===================start==================================================================
    /**
     * 設定地圖位置
     */
    private void showSelectPosition() {
        // The value 302 goes both as the "action" extra and as the request code that
        // onActivityResult matches.
        Intent intent = new Intent(this, BaiduMapActivity.class);
        intent.putExtra("action",302);
        startActivityForResult(intent, 302);
    }

    /**
     * The map result's "lng" key is stored as longt; setting it is what lets onSubmitAdd pass its
     * location check.
     */
    private void onSelectPosition(Intent data) {
        province = data.getStringExtra("province");
        city = data.getStringExtra("city");
        district = data.getStringExtra("district");

        longt = data.getStringExtra("lng");
        lat = data.getStringExtra("lat");
        Log.i("FishViewSelect", "longt "+longt+", lat "+lat);

        etAddress.setText(data.getStringExtra("address"));
    }
    //=================處理選擇位置===================end==================================================================





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns before data is read, so the fields keep their previous
        // values.
        if (resultCode == RESULT_CANCELED)
            return;

        // Each request code maps to the handler of the picker that used it; unknown codes,
        // including the gallery's 12, are ignored here.
        switch (requestCode) {
            case 101:   //選擇魚種
                onSelectFish(data);
                break;
            case 302: //選擇了位置
                onSelectPosition(data);
                break;
            case 105:
                onSelectDiaodianType(data);
                break;
            case 106:
                onSelectPayType(data);
                break;
        }
    }
}
