/*
 * Shows a full-screen popup menu of posting actions over a given view. init must run first,
 * because show reuses the context and the single layout inflated there. Each show call builds a
 * new PopupWindow and hides its five action buttons. It then reveals them one by one at 100 ms
 * steps, each with an overshoot animation. An action button starts its screen and closes the popup
 * only when the main activity reports a login, while the close button always dismisses it.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.diao.DiaoAddActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteShortActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.activity.store.StoreAddActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.config.Global;

public class ForumWriteView {

  private Context context;
  private View popWindowsView;

  public void init(Context context) {
    this.context = context;
    // Inflated once without a parent. Every later show wraps this same view in a new popup.
    this.popWindowsView = LayoutInflater.from(context).inflate(R.layout.include_thread_add, null);
  }

  /**
   * Uses category 11 from the global category collection as the default for the buttons that
   * forward a category.
   */
  public void show(View currView) {
    ForumCateCollectItem item = Global.data.forumCateCollect.getForumCate(11);
    show(currView, item);
  }

  /**
   * The given item is sent under select_cate by the fish and prop buttons. The faq button looks up
   * category 18 instead, and the diaodian and shop buttons send no extras.
   */
  public void show(View currView, final ForumCateCollectItem item) {
    popWindowsView.findViewById(R.id.thread_add_bg).setAlpha(0.99f);
    TextView fishBtn = (TextView)popWindowsView.findViewById(R.id.pop_fish);
    TextView faqBtn = (TextView)popWindowsView.findViewById(R.id.pop_faq);
    TextView propBtn = (TextView)popWindowsView.findViewById(R.id.pop_prop);
    TextView diaodianBtn = (TextView)popWindowsView.findViewById(R.id.pop_diaodian);
    TextView shopBtn = (TextView)popWindowsView.findViewById(R.id.pop_shop);
    ImageView closeBtn = (ImageView)popWindowsView.findViewById(R.id.thread_close);

    // Both dimensions match the parent, and the last argument makes the window focusable, so it
    // takes input over the view it is shown on.
    final PopupWindow forumPopWindow = new PopupWindow(popWindowsView, FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT, true);
    forumPopWindow.setTouchable(true);
    forumPopWindow.showAtLocation(currView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    // Hidden before the delayed reveals below, so each button appears only when its own animation
    // starts.
    fishBtn.setVisibility(View.GONE);
    faqBtn.setVisibility(View.GONE);
    propBtn.setVisibility(View.GONE);
    diaodianBtn.setVisibility(View.GONE);
    shopBtn.setVisibility(View.GONE);


    fishBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When isLogin returns false, this listener starts nothing and the popup stays open.
        if (Global.curr.mainActivity.isLogin()){
          Bundle bundle = new Bundle();
          bundle.putSerializable("select_cate", item);
          Intent intent = new Intent(context, ForumWriteSwipActivity.class);
          intent.putExtras(bundle);
          context.startActivity(intent);
          forumPopWindow.dismiss();
        }
      }
    });
    faqBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Global.curr.mainActivity.isLogin()){
          ForumCateCollectItem item = Global.data.forumCateCollect.getForumCate(18);
          Bundle bundle = new Bundle();
          bundle.putSerializable("select_cate", item);
          Intent intent = new Intent(context, ForumWriteSwipActivity.class);
          intent.putExtras(bundle);
          context.startActivity(intent);
          forumPopWindow.dismiss();
        }
      }
    });
    propBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Global.curr.mainActivity.isLogin()){
          Bundle bundle = new Bundle();
          bundle.putSerializable("select_cate", item);
          Intent intent = new Intent(context, ForumWriteShortActivity.class);
          intent.putExtras(bundle);
          context.startActivity(intent);
          forumPopWindow.dismiss();
        }
      }
    });
    diaodianBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Global.curr.mainActivity.isLogin()){
          context.startActivity(new Intent(context, DiaoAddActivity.class));
          forumPopWindow.dismiss();
        }
      }
    });
    shopBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Global.curr.mainActivity.isLogin()){
          context.startActivity(new Intent(context, StoreAddActivity.class));
          forumPopWindow.dismiss();
        }
      }
    });
    closeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        forumPopWindow.dismiss();
      }
    });


    // Returning false never consumes a touch, so events pass on to the popup's normal handling.
    forumPopWindow.setTouchInterceptor(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });

    forumPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
      }
    });

    // One interpolator is shared, but each button gets its own Animation instance so the staggered
    // starts do not share one animation's timing.
    OvershootInterpolator eff = new OvershootInterpolator(1.2f);
    final Animation transAniFish = AnimationUtils.loadAnimation(context, R.anim.menushow);
    transAniFish.setInterpolator(eff);
    final Animation transAniFaq = AnimationUtils.loadAnimation(context, R.anim.menushow);
    transAniFaq.setInterpolator(eff);
    final Animation transAniProp = AnimationUtils.loadAnimation(context, R.anim.menushow);
    transAniProp.setInterpolator(eff);
    final Animation transAniDiaodian = AnimationUtils.loadAnimation(context, R.anim.menushow);
    transAniDiaodian.setInterpolator(eff);
    final Animation transAniShop = AnimationUtils.loadAnimation(context, R.anim.menushow);
    transAniShop.setInterpolator(eff);

    // new Handler() binds to the calling thread's Looper, so show must run on a thread that has
    // one, normally the main thread. Delays of 100 through 500 ms make the buttons appear in
    // order.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        fishBtn.setVisibility(View.VISIBLE);
        fishBtn.startAnimation(transAniFish);
      }
    }, 100);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        faqBtn.setVisibility(View.VISIBLE);
        faqBtn.startAnimation(transAniFaq);
      }
    }, 200);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        propBtn.setVisibility(View.VISIBLE);
        propBtn.startAnimation(transAniProp);
      }
    }, 300);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        diaodianBtn.setVisibility(View.VISIBLE);
        diaodianBtn.startAnimation(transAniDiaodian);
      }
    }, 400);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        shopBtn.setVisibility(View.VISIBLE);
        shopBtn.startAnimation(transAniShop);
      }
    }, 500);

  }
}
