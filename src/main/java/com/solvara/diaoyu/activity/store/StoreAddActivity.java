/*
 * Collects the details of a new tackle shop on a form, uploads its photos and posts the shop to
 * the server. Picker screens for shop type, pay type, fish and map position are opened with
 * startActivityForResult, and their results are routed back by request code into the form fields
 * and the location fields. Photos come from a GalleryFinal multi-picker into an adapter-backed
 * grid capped at five entries. On submit the form is validated, then images are uploaded one
 * request at a time, each next upload started from the previous success callback. The final post
 * sends the first image's URL together with the same tmpTid value that every upload carried.
 */
package com.solvara.diaoyu.activity.store;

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

/**
 * Acts as the single click listener for the submit header, the picker fields and the delete
 * button, and is also handed to the image adapter; onClick dispatches by view id.
 */
public class StoreAddActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rgUserType;

    private EditText etName;
    private EditText etAddress;
    private EditText etType;
    private EditText etPaytype;
    private EditText etFish;
    private EditText etTelphone;
    private EditText etContracts;
    private TextView btnSubmit;
    private EditText etContent;
    private GridView imageListContainer;

    /**
     * Filled only by onSelectPosition; longt stays null until a map position is returned, and
     * onSubmitAdd relies on that to detect that no location has been chosen.
     */
    private String province;
    private String city;
    private String district;
    private String longt;
    private String lat;

    /**
     * Generated once per screen and sent as the id of each image upload and as tmp_tid in the
     * final post; it is set to 0 if an empty image path is met during upload.
     */
    private int tmpTid;
    private String imgPath;
    private ImageView diaodianImage;
    private TextView btnDelete;
    private RadioGroup rgSelectRole;
    private TextView txtCaptureDesc;
    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_store_add);
        setTitle("添加渔具店");
        clearRightArrow();

        // Must exist before initView runs, because initView passes this list to the adapter
        // constructor.
        listImage = new ArrayList<>();
        user = Global.curr.getUser(true);

        tmpTid = Util.createTid();

        initView();
        addEventListeners();
        // Starts with the single-image preview hidden and the capture description shown.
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

        // Reads the same diaodian_user_type group as rgUserType; submitAdd takes the role from
        // this reference.
        rgSelectRole = (RadioGroup) findViewById(R.id.diaodian_user_type);
        txtCaptureDesc = (TextView) findViewById(R.id.img_capture_desc);

        imageListContainer = (GridView) findViewById(R.id.forum_image_list);
        forumShortImageAdapter = new ForumShortImageAdapter(this, listImage, this);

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

            @Override
            public void afterTextChanged(Editable s) {
                // Only restyles the submit button: a non-empty name gives the enabled look, an
                // empty one the disabled look. Clicks still reach onSubmitAdd, which repeats the
                // name check.
                int textSum = s.toString().length();
                if (textSum > 0) {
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
        switch (v.getId()) {
            case R.id.btn_delete:
                resetSelectImg();
                break;
            case R.id.diaodian_address:
                showSelectPosition();
                break;
            case R.id.diaodian_type:
                showDiaodianType();
                break;
            case R.id.select_diaodian_pay_type:
                showDiaodianPayType();
                break;
            case R.id.select_diaodian_fish:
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
     * 选择图片
     */
    private void showImageGallery() {
        // The cap is checked against the adapter's list, so the picker is refused once it holds
        // five entries; the result callback applies the same cap again to multi-selections.
        if (forumShortImageAdapter.getArrayList().size() >= 5) {
            Toast.makeText(this, "图片最多只允许5张", Toast.LENGTH_SHORT).show();
        } else {
            // Opens multi-select with request code 12 and at most 5 picks; results arrive in
            // mOnHanlderResultCallback, not in onActivityResult.
            GalleryFinal.openGalleryMuti(12, 5, mOnHanlderResultCallback);
        }
    }

    /**
     * 添加图片
     */
    private void addImageView(String imagePath) {
        forumShortImageAdapter.addImage(imagePath);
    }

    private ArrayList<String> listImage;
    private ForumShortImageAdapter forumShortImageAdapter;

    /**
     * 提交添加渔具店
     */
    private void onSubmitAdd() {
        // Checks run in a fixed order and stop at the first failure with a toast: name, map
        // location, phone, at least three image entries, then at least ten characters of
        // description.
        if (etName.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "选择输入渔具店名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (longt == null || longt.equals("")) {
            Toast.makeText(getApplicationContext(), "选择渔具店位置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etTelphone.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "选择渔具店电话", Toast.LENGTH_SHORT).show();
            return;
        }
        if (forumShortImageAdapter.getArrayList().size() < 3) {
            Toast.makeText(getApplicationContext(), "选择至少选择三张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (etContent.getText().toString().length() < 10) {
            Toast.makeText(getApplicationContext(), "选输入至少10个字的描述信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // The progress dialog stays up across the whole upload chain and is hidden only by
        // submitAdd's callback or an upload parse error. Resetting the index makes a retry start
        // again from the first image.
        showProgressDialog();
        uploadImgIndex = 0;
        onlyUploadImage();

    }

    /**
     * Holds the URL taken from the first upload's img_list; it is the only image URL sent in the
     * final post.
     */
    private String firstPic = "";

    /**
     * Position in the adapter list of the next image to upload; advanced only inside the success
     * callback, so uploads never overlap.
     */
    private int uploadImgIndex = 0;

    // Uploads the images one after another, then submits the store with the first image's url
    private void onlyUploadImage() {
        String picPath = forumShortImageAdapter.getArrayList().get(uploadImgIndex);

        // A null or empty path ends the chain at once: tmpTid becomes 0 and the shop is posted
        // with an empty pic, even if earlier images were already uploaded.
        if (picPath != null && !picPath.equals("")) {
            MultipartRequestParams params = new MultipartRequestParams();
            params.put("uid", "" + user.uid);
            params.put("id", "" + tmpTid);
            params.put("type", "" + 6);
            params.put("file", new File(picPath));

            ServerHttp.getInstance().uploadImage("https://www.angler.example/api/upload.html", params, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    try {
                        JSONArray arr = result.getJSONArray("img_list");

                        // Only the first response is read for a URL; with three images, firstPic
                        // is set by response one, and responses two and three only advance the
                        // index.
                        if (uploadImgIndex == 0) {
                            firstPic = (String) arr.get(0);
                        }
                        uploadImgIndex++;

                        // With three entries the index goes 1, 2, 3; at 3 the condition holds and
                        // submitAdd runs with firstPic.
                        if (uploadImgIndex >= forumShortImageAdapter.getArrayList().size()) {
                            submitAdd(firstPic);
                        } else {
                            onlyUploadImage();
                        }

                    } catch (JSONException e) {
                        // A response without a readable img_list stops the chain: the dialog is
                        // hidden and no post is sent.
                        e.printStackTrace();
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
                    }

                }

            });
        } else {
            tmpTid = 0;
            submitAdd("");
        }
    }

    private void submitAdd(String picUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "" + user.uid);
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
        params.put("pic", picUrl);
        params.put("tmp_tid", "" + tmpTid);

        // Role is 0 only when select_cus is checked; any other button, or no selection at all
        // (getCheckedRadioButtonId returns -1), gives 1.
        int role = 1;
        if (rgSelectRole.getCheckedRadioButtonId() == R.id.select_cus) {
            role = 0;
        }

        params.put("role", "" + role);

        ServerHttp.getInstance().sendPost("https://www.angler.example/api/store/add.html", params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // The screen is closed only when retisok is 1. Any other value hides the
                    // dialog and shows an error.
                    if (result.getInt("retisok") == 1) {
                        Toast.makeText(getApplicationContext(), "添加成功，请等待审核", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                        onAddSuccess();
                    } else {
                        hideProgressDialog();
                        Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply without a readable retisok only hides the dialog, shows no toast and
                    // leaves the screen open for another attempt.
                    e.printStackTrace();
                    hideProgressDialog();
                }

            }
        });
    }

    /**
     * Closes the screen, discarding the form contents.
     */
    private void onAddSuccess() {
        finish();
    }

    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            // A null result list is ignored.
            if (resultList != null) {
                for (int i = 0; i < resultList.size(); i++) {
                    // Stops adding once the adapter holds five entries; with three entries and
                    // four picked photos, only the first two are added.
                    if (forumShortImageAdapter.getArrayList().size() >= 5) {
                        break;
                    }
                    addImageView(resultList.get(i).getPhotoPath());
                    forumShortImageAdapter.notifyDataSetChanged();
                }


            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Shows the library's own error message.
            Toast.makeText(StoreAddActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void showDiaodianType() {
        Intent intent = new Intent(this, SelectDiaoTypeActivity.class);
        startActivityForResult(intent, 105);
    }

    /**
     * Joins the returned "select" list with single spaces, so ["a","b"] becomes "a b"; an empty
     * list clears the field.
     */
    private void onSelectDiaodianType(Intent data) {
        ArrayList<String> selectList = data.getStringArrayListExtra("select");

        String strSelect = "";
        for (int i = 0; i < selectList.size(); i++) {
            if (i == selectList.size() - 1) {
                strSelect += selectList.get(i);
            } else {
                strSelect += selectList.get(i) + " ";
            }
        }

        etType.setText(strSelect);
    }

    private void showDiaodianPayType() {
        Intent intent = new Intent(this, SelectDiaoPaytypeActivity.class);
        startActivityForResult(intent, 106);
    }

    private void onSelectPayType(Intent data) {
        // The pay type picker returns one string rather than a list, so it is set directly.
        etPaytype.setText(data.getStringExtra("select"));
    }

    private void showSelectFish() {
        Intent intent = new Intent(this, SelectFishActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Same join as the shop type, but with commas: ["a","b","c"] becomes "a,b,c".
     */
    private void onSelectFish(Intent data) {
        ArrayList<String> selectList = data.getStringArrayListExtra("select");

        String strSelect = "";
        for (int i = 0; i < selectList.size(); i++) {
            if (i == selectList.size() - 1) {
                strSelect += selectList.get(i);
            } else {
                strSelect += selectList.get(i) + ",";
            }
        }

        etFish.setText(strSelect);
    }


    /**
     * Reverts the single-image area to its empty state; the grid's image list is left untouched.
     */
    private void resetSelectImg() {
        txtCaptureDesc.setVisibility(View.VISIBLE);
        diaodianImage.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
    }

    /**
     * 选择坐标信息
     */
    private void showSelectPosition() {
        Intent intent = new Intent(this, BaiduMapActivity.class);
        // 302 is used both as the action extra and as the request code, so onActivityResult routes
        // this result to onSelectPosition.
        intent.putExtra("action", 302);
        startActivityForResult(intent, 302);
    }

    /**
     * Copies the map result into the location fields; the "lng" extra is kept in longt, the value
     * onSubmitAdd checks for a chosen location.
     */
    private void onSelectPosition(Intent data) {
        province = data.getStringExtra("province");
        city = data.getStringExtra("city");
        district = data.getStringExtra("district");
        longt = data.getStringExtra("lng");
        lat = data.getStringExtra("lat");

        Log.i("FishViewSelect", "longt " + longt + ", lat " + lat);

        etAddress.setText(data.getStringExtra("address"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves earlier selections in place; every other result code, not only
        // RESULT_OK, is dispatched by request code.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // 101 is fish, 302 position, 105 shop type and 106 pay type; any other request code falls
        // through with no effect.
        switch (requestCode) {
            case 101:
                onSelectFish(data);
                break;
            case 302:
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
