/*
 * Shows a product detail page: an image slideshow, the title, the original price struck through,
 * the sell price, monthly sales and the reply count. Below these it shows either the first reply
 * or an empty placeholder, and then the product's web page in a WebView. A bottom popup lets the
 * user pick a model from a grid and a quantity from 1 to 10, then posts an add-to-cart request.
 * The grid adapter reports a picked model by sending a message with what 100 to mHandler, which
 * stores it in selectDetailItem and refreshes the labels. productCollectItem must be set through
 * setProduct, or restored from saved state, before lazyLoadData or the popup runs.
 */
package com.solvara.diaoyu.view.fragment.mall.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.mall.product.ProductDetailActivity;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.product.ProductCollectItem;
import com.solvara.diaoyu.collect.product.ProductDetailCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.FishWebViewClient;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.product.DetailGridAdapter;
import com.solvara.diaoyu.view.item.mall.ReplyItemView;
import com.solvara.diaoyu.view.util.ImageSlideView;
import com.solvara.diaoyu.view.util.ScrollViewContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends BaseFragment {

    private ScrollViewContainer container;
    private LinearLayout bannerView;
    private LinearLayout replyContainer;
    private TextView btnSelectModel;
    private TextView txtTitle;
    private TextView txtOriPrice;
    private TextView txtSellPrice;
    private TextView txtSellDesc;
    private TextView txtReplyNum;
    private TextView txtMore;

    private TextView txtSelectPrice;
    private ImageView picImg;
    private WebView webView;
    private PopupWindow popupWindow;
    private View layoutView;
    private ImageSlideView imageSlideView;

    private User user;
    private ProductCollectItem productCollectItem;
    /**
     * Currently chosen model. sendAddCart reads its detail id, so a model must be chosen before
     * adding to the cart.
     */
    private ProductDetailCollectItem selectDetailItem;
    /**
     * Host activity, cast in onCreateView. It supplies the login check, the more-replies view and
     * the window that is dimmed behind the popup.
     */
    private ProductDetailActivity mActivity;
    private Handler mHandler;

    private String url;
    /**
     * Flipped to true once the page first reports 50 percent progress.
     */
    private boolean isShow = false;
    /**
     * Quantity shown in the popup, held between 1 and 10 by its buttons. Because it is a field, it
     * keeps its value between popup openings.
     */
    private int selectNum = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a ProductDetailActivity, or this cast throws ClassCastException.
        mActivity = (ProductDetailActivity) getActivity();
        layoutView = inflater.inflate(R.layout.fragment_product,null);
        setViewReady();
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
        // Restores the product that onSaveInstanceState wrote under the key product.
        if(savedInstanceState!=null){
            productCollectItem = (ProductCollectItem) savedInstanceState.get("product");
        }

        // Created on the thread running onCreateView, so message 100 from the grid adapter is
        // handled there and can update views directly.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 100:
                        ProductDetailCollectItem item = (ProductDetailCollectItem)msg.obj;
                        selectDetailItem = item;
                        onSelectModel(item);
                        break;
                }
            }
        };

        return layoutView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("product",productCollectItem);
    }

    public void setProduct(ProductCollectItem product){
        productCollectItem = product;
    }

    /**
     * A model set here before lazyLoadData is applied when the page loads, and it is passed to the
     * grid as the preselected entry when the popup opens.
     */
    public void setProductDetail(ProductDetailCollectItem item){
        selectDetailItem = item;
    }

    /**
     * txtSelectPrice and picImg exist only after showSelectDialog has run, so before the first
     * popup only the model label is updated.
     */
    private void onSelectModel(ProductDetailCollectItem detailCollectItem){
        selectDetailItem = detailCollectItem;
        btnSelectModel.setText("已选 "+selectDetailItem.model);
        if(txtSelectPrice!=null){
            txtSelectPrice.setText("¥"+ selectDetailItem.sellPrice);
            Glide.with(mActivity).load(detailCollectItem.pic).into(picImg);
        }
    }

    private void initView(){
        container = (ScrollViewContainer)layoutView.findViewById(R.id.scroll_container);
        bannerView = (LinearLayout)layoutView.findViewById(R.id.video_banner);
        btnSelectModel = (TextView)layoutView.findViewById(R.id.select_model);
        txtTitle = (TextView)layoutView.findViewById(R.id.name);
        txtOriPrice = (TextView)layoutView.findViewById(R.id.ori_price);
        txtSellPrice = (TextView)layoutView.findViewById(R.id.sell_price);
        txtSellDesc = (TextView)layoutView.findViewById(R.id.sell_desc);
        txtReplyNum = (TextView)layoutView.findViewById(R.id.reply_num);
        replyContainer = (LinearLayout)layoutView.findViewById(R.id.reply_container);
        txtMore = (TextView)layoutView.findViewById(R.id.more);
        container = new ScrollViewContainer(this.getContext());
        webView = (WebView) layoutView.findViewById(R.id.webview);

        // ORs the strike-through flag into the existing paint flags, so the other flags on the
        // original price are kept.
        txtOriPrice.getPaint().setFlags(txtOriPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void addEventListeners(){
        btnSelectModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog(false);
            }
        });

        txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreReply();
            }
        });
    }

    /**
     * isConfirm only changes the action button's label, and either way a tap calls sendAddCart for
     * a logged-in user. Each call inflates a new popup and replaces popupWindow, txtSelectPrice
     * and picImg with the new views.
     */
    public void showSelectDialog(boolean isConfirm){
        final View selectView = LayoutInflater.from(getContext()).inflate(R.layout.include_product_model,null);
        // The true argument makes the popup focusable, so it takes key and touch events while
        // shown.
        popupWindow = new PopupWindow(selectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // Dims the activity window to 0.7 alpha. The dismiss listener below sets it back to 1
        // however the popup closes.
        backgroundAlpha(0.7f);

        GridView gdView = (GridView)selectView.findViewById(R.id.gd_model);
        final TextView subBtn = (TextView)selectView.findViewById(R.id.sub_btn);
        final TextView incBtn = (TextView)selectView.findViewById(R.id.inc_btn);
        final TextView txtNum = (TextView)selectView.findViewById(R.id.number);
        final TextView btnCartAdd = (TextView) selectView.findViewById(R.id.cart_add);
        txtSelectPrice = (TextView)selectView.findViewById(R.id.detail_price);
        // Starts from the quantity chosen last time, not from 1.
        txtNum.setText(""+selectNum);

        if (isConfirm){
            btnCartAdd.setText("确认");
        } else {
            btnCartAdd.setText("加入购物车");
        }

        subBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements only above 1. The background then shows whether a further decrease is
                // possible: bg_border_gray above 1, btn_border_gray at 1.
                if(selectNum > 1){
                    selectNum--;
                    txtNum.setText(""+selectNum);
                }

                if(selectNum > 1){
                    subBtn.setBackgroundResource(R.drawable.bg_border_gray);
                } else {
                    subBtn.setBackgroundResource(R.drawable.btn_border_gray);
                }
            }
        });

        incBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: at 9 a tap gives 10 and switches incBtn to btn_border_gray. At 10,
                // further taps leave the count unchanged.
                if(selectNum < 10){
                    selectNum++;
                    txtNum.setText(""+selectNum);
                }

                if(selectNum > 1){
                    subBtn.setBackgroundResource(R.drawable.bg_border_gray);
                } else {
                    subBtn.setBackgroundResource(R.drawable.btn_border_gray);
                }
                if(selectNum < 10){
                    incBtn.setBackgroundResource(R.drawable.bg_border_gray);
                } else {
                    incBtn.setBackgroundResource(R.drawable.btn_border_gray);
                }
            }
        });

        btnCartAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendAddCart is called only when the host activity reports a logged-in user.
                if(mActivity.isLogin()){
                    sendAddCart();
                }
            }
        });

        // The grid shows every model of the product, marks selectDetailItem as selected and
        // reports new picks through mHandler.
        DetailGridAdapter detailGridAdapter = new DetailGridAdapter(productCollectItem.getDetails(),mActivity);
        detailGridAdapter.setHandler(mHandler);
        detailGridAdapter.setSelectDetail(selectDetailItem);
        gdView.setAdapter(detailGridAdapter);

        picImg = (ImageView) selectView.findViewById(R.id.pic);
        // The picture starts as the first model's image, so the product needs at least one detail.
        // onSelectModel replaces it when a model is picked.
        Glide.with(mActivity).load(productCollectItem.getDetails().get(0).pic).into(picImg);

        selectView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // A background drawable is set together with outside touch, so touching outside the popup
        // dismisses it.
        popupWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_half_tran));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Anchored at the bottom centre of the window containing btnSelectModel, with zero
        // offsets.
        popupWindow.showAtLocation(btnSelectModel, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 添加购物车
     */
    private void sendAddCart(){
        // Sends the user's uid, the chosen model's detail id and the quantity.
        ServerHttp.getInstance().sendGet("https://mall.example/api/mall/addCart.html?uid=" + user.uid + "&pd_id="
                + selectDetailItem.detailId + "&num=" + selectNum, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                int code = 0;
                String msg  = "";
                try {
                    code = result.getInt("retisok");
                    msg = result.getString("message");
                    // retisok 0 means the cart add failed: only the server message is shown, and
                    // the popup stays open.
                    if(code == 0){
                        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the item is recorded in the global cart collection and two
                        // broadcasts announce a chosen product and a changed cart. The popup then
                        // closes, which restores the window alpha.
                        CartCollectItem item = new CartCollectItem();
                        item.detailId = selectDetailItem.detailId;
                        item.num = selectNum;
                        Global.data.cartCollect.addCartItem(item);

                        Intent intent = new Intent();
                        intent.setAction("com.diaoyu365.com.select.product");
                        mActivity.sendBroadcast(intent);
                        mActivity.sendBroadcast(new Intent("com.diaoyu365.com.cart.change"));
                        Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    }
                } catch (JSONException e) {
                    // If retisok or message is missing, nothing is shown and the popup stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    protected void lazyLoadData() {
        setLoadAlready();
        imageSlideView = new ImageSlideView(this.getContext());
        imageSlideView.setData(productCollectItem.getPics());
        bannerView.addView(imageSlideView);

        txtTitle.setText(productCollectItem.name);
        txtOriPrice.setText(" "+productCollectItem.oriPrice);
        txtSellPrice.setText(" "+ productCollectItem.sellPrice);
        txtSellDesc.setText("月销 "+productCollectItem.sellCount+" 份");
        txtReplyNum.setText("("+productCollectItem.postNum+")");

        // url is kept in a field because showProductDetail uses it both for the cookie and for
        // loading the page.
        url = UrlUtil.product(productCollectItem.pid);
        showProductDetail();

        // A positive postNum leads to reading the first entry of getReplyList, so the reply list
        // must not be empty in that case.
        if(productCollectItem.postNum > 0){
            showHasReply();
        } else {
            showEmptyReply();
        }

        // Applies a model set through setProductDetail before loading. If the popup has not been
        // opened yet, only the model label changes.
        if(selectDetailItem!=null){
            onSelectModel(selectDetailItem);
        }
    }

    private void showEmptyReply(){
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_reply_empty,null);
        replyContainer.addView(layoutView);
    }
    private void showHasReply(){
        ReplyItemView replyItemView = new ReplyItemView(getActivity());
        replyItemView.setReply(productCollectItem.getReplyList().get(0));
        replyContainer.addView(replyItemView);
    }

    private void showMoreReply(){
        mActivity.showReplayMore();
    }

    private void showProductDetail(){
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the first time progress reaches 50 does this flip isShow, and later
                // progress events change nothing.
                if(newProgress >= 50){
                    if(!isShow){
                        isShow = true;
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts appear as a native dialog with one neutral button that just
                // dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();

                            }
                        }).show();
                // The JS result is cancelled at once and true is returned, so the WebView treats
                // the alert as handled and the script continues without waiting for the dialog.
                result.cancel();
                return true;
            }
        });

        // Automatic image loading is on only from KitKat upward, and older versions do not load
        // images automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true); //支持自动加载图片
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);//设置是否加载图片资源
        }
        // From Lollipop, mixed-content compatibility mode is set and third-party cookies are
        // accepted for this WebView. Older versions only enable cookies globally.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        // 支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(true);

        // FishWebViewClient is initialised with the activity before it is attached.
        FishWebViewClient webViewClient = new FishWebViewClient();
        webViewClient.init(getActivity());
        webView.setWebViewClient(webViewClient);

        // The cookie is written only for a logged-in user, and it is written before loadUrl so it
        // is in place when the page is requested.
        if(Global.curr.getLoggedInUser() != null){
            Util.setCookie(getActivity(),url,"lediao_Pauth",Global.curr.getLoggedInUser().encryptCode);
        }

        webView.loadUrl(url);
        Log.i("FishView","curr load url "+url);
    }
}
