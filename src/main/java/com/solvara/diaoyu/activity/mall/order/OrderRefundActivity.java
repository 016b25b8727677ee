/*
 * Lets the user ask for a refund on one order. It reads the order from the launching intent or
 * saved state, then reloads the order from the server to list its items and total. It collects a
 * reason text and up to five picked photos. On submit it walks the adapter's image list one entry
 * at a time through onlyUploadImage, whose success callback advances arrIndex and calls
 * startUploadImage again; commitOrderRefund runs only once every entry has uploaded. On a nonzero
 * result the order's status is set to 13, an order-change broadcast goes out within the app's
 * package, and the screen closes.
 */
package com.solvara.diaoyu.activity.mall.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.MultipartRequestParams;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ForumShortImageAdapter;
import com.solvara.diaoyu.view.item.mall.order.OrderCartItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRefundActivity extends com.solvara.diaoyu.BaseActivity implements View.OnClickListener {

    private TextView btnSubmit;
    private TextView txtTotalCash;
    private LinearLayout orderContainer;
    private EditText etTag;
    private GridView imageListContainer;

    private boolean isSubmit = false;
    /**
     * Position in the adapter's image list of the next entry to upload; it is reset to 0 on each
     * submit and grows by one after each successful upload.
     */
    private int arrIndex = 0;
    /**
     * Cap on the size of the adapter's image list, checked before opening the gallery and again
     * before adding each picked photo.
     */
    private int maxImgNum = 5;
    private OrderCollectItem orderCollectItem;
    private ForumShortImageAdapter forumShortImageAdapter;
    private ArrayList<String> listImage;
    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_order_refund);
        setTitle("申请退款");
        // This user's uid goes into the order query, the upload form and the refund request.
        user = Global.curr.getUser(true);
        listImage = new ArrayList<>();

        // A fresh launch takes the order from the intent's "order" extra; a re-created activity
        // takes it from the state saved under the same key by onSaveInstanceState.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            orderCollectItem = (OrderCollectItem)bundle.get("order");
        } else {
            orderCollectItem = (OrderCollectItem) savedInstanceState.get("order");
        }

        // Views must be bound before loadOrderData, because its callback writes into txtTotalCash
        // and orderContainer.
        initView();
        addEventListeners();
        loadOrderData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the order lets initializationView restore it after re-creation without reading
        // the intent again.
        outState.putSerializable("order", orderCollectItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putSerializable("order", orderCollectItem);
    }

    private void initView() {
        btnSubmit = (TextView)findViewById(R.id.sub_btn);
        orderContainer = (LinearLayout)findViewById(R.id.container);
        txtTotalCash = (TextView)findViewById(R.id.total_cash);
        etTag = (EditText)findViewById(R.id.refund_tag);
        imageListContainer = (GridView)findViewById(R.id.forum_image_list);
        forumShortImageAdapter = new ForumShortImageAdapter(this, listImage, this);
        // Adds the literal "imageadd" entry to the list given to the adapter before the grid is
        // bound.
        listImage.add("imageadd");
        imageListContainer.setAdapter(forumShortImageAdapter);
    }

    private void addEventListeners() {
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Only sub_btn is wired in addEventListeners; this activity is also passed to
     * ForumShortImageAdapter as its third argument, which is how btn_forum_image_add clicks can
     * arrive here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_btn:
                commitRefund();
                break;
            case R.id.btn_forum_image_add:
                showImageGallery();
                break;
        }
    }

    private void commitRefund() {
        // A reason shorter than 10 characters is rejected with a toast and nothing is sent; for
        // example, 9 characters stops here and 10 starts the uploads.
        if(etTag.getText().length() < 10) {
            Toast.makeText(getApplicationContext(), "退货原因至少10个字", Toast.LENGTH_SHORT).show();
        }else {
            // Starting again at index 0 means a repeated submit uploads every entry from the
            // beginning.
            arrIndex = 0;
            showProgressDialog();
            startUploadImage();
        }
    }

    private void startUploadImage() {
        // When arrIndex reaches the list size, every entry has uploaded and the refund request is
        // sent; an empty list goes straight to it.
        if (arrIndex >= forumShortImageAdapter.getArrayList().size()) {
            commitOrderRefund();
        } else {
            String picStr = forumShortImageAdapter.getArrayList().get(arrIndex);
            onlyUploadImage(picStr);
        }
    }

    private void commitOrderRefund() {
        // The reason is passed through Uri.encode so spaces and non-ASCII text survive in the
        // query string; uid and order id are appended as they are.
        String reqUrl = "https://www.angler-shop.example/api/mall/applyRefund.html?uid="+user.uid+"&order_id="+orderCollectItem.orderId+"&reason="+Uri.encode(etTag.getText().toString());
        ServerHttp.getInstance().sendGet(reqUrl, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);

                hideProgressDialog();

                try {
                    int code = result.getInt("retisok");
                    String message = result.getString("message");
                    // A retisok of 0 shows the server message and keeps the screen open; any other
                    // value shows the message, sets the local order's status to 13, broadcasts and
                    // closes.
                    if (code == 0) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        // The status must change before dispatchOrderChange, because the broadcast
                        // carries this same object.
                        orderCollectItem.status = 13;
                        dispatchOrderChange();
                        finish();
                    }
                } catch (JSONException exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    /**
     * Called after a multi-pick; photos are added in order until the list reaches maxImgNum, and
     * the rest are dropped. For example, with 3 entries and 4 photos picked, 2 are added and the
     * loop breaks.
     */
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if(resultList!=null){
                for(int i=0; i<resultList.size(); i++) {
                    if (forumShortImageAdapter.getArrayList().size() < maxImgNum) {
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
            Toast.makeText(OrderRefundActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void showImageGallery() {
        Log.i("FishViewLoad", "num "+forumShortImageAdapter.getArrayList().size());
        if(forumShortImageAdapter.getArrayList().size() >= maxImgNum){
            Toast.makeText(this, "图片最多只允许5张", Toast.LENGTH_SHORT).show();
        }else {
            // 12 is the request code passed to GalleryFinal, and maxImgNum is the pick limit.
            GalleryFinal.openGalleryMuti(12, maxImgNum, mOnHanlderResultCallback);
        }
    }

    private void addImageView(String imagePath) {
        forumShortImageAdapter.addImage(imagePath);
    }

    private void loadOrderData() {
        String reqUrl = "https://www.angler-shop.example/api/mall/order.html?uid="+user.uid+"&order_id="+orderCollectItem.orderId;
        ServerHttp.getInstance().sendGet(reqUrl, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // The parsed order replaces the one from the intent, so the upload, the refund
                    // request and the broadcast all use the server's copy.
                    orderCollectItem = Parse.parseOrderItem(result.getJSONObject("order"));
                    initRefundView();
                } catch (JSONException exp) {
                    exp.printStackTrace();
                }
            }
        });
    }

    private void initRefundView() {
        txtTotalCash.setText("¥ "+orderCollectItem.totalCash);

        // Appends one OrderCartItemView per detail entry, casting each entry to CartCollectItem.
        for (int i=0; i<orderCollectItem.getDetailList().size(); i++) {
            OrderCartItemView orderItemView = new OrderCartItemView(getApplicationContext());
            orderItemView.setCartItem((CartCollectItem) (orderCollectItem.getDetailList().get(i)));
            orderContainer.addView(orderItemView);
        }
    }

    /**
     * Uploads one image as a multipart form tied to this user and order, with the path opened as a
     * File.
     */
    private void onlyUploadImage(final String picPath) {
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("uid", ""+user.uid);
        params.put("id", ""+orderCollectItem.orderId);
        params.put("resize", "2");
        params.put("file", new File(picPath));
        params.put("type", "51");
        String reqUrl = "https://www.angler-shop.example/api/upload.html";
        ServerHttp.getInstance().uploadImage(reqUrl, params, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                try {
                    JSONArray arr = result.getJSONArray("img_list");
                    // An empty img_list stops the chain: the dialog is hidden, a toast is shown,
                    // and the refund request is not sent.
                    if(arr.length() < 1) {
                        hideProgressDialog();
                        isSubmit = false;
                        Toast.makeText(getApplicationContext(), "图片上传失败，请检查相应图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // The next upload starts from inside this callback, so uploads run
                        // strictly one after another.
                        arrIndex += 1;
                        startUploadImage();
                    }
                } catch (JSONException exp) {
                    exp.printStackTrace();
                    hideProgressDialog();
                    isSubmit = false;
                    Toast.makeText(getApplicationContext(), "图片上传失败，请检查相应图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void dispatchOrderChange() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", orderCollectItem);
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent("com.diaoyu365.com.order.change");
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
