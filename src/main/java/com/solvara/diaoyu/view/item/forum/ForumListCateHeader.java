/*
 * Header for a forum category's thread list: the category icon and counts, the pinned threads, and
 * a row of four sort tabs with a sliding underline. The view is built lazily. The constructor only
 * stores the context and the item, and showForumCateDetail inflates the layout, sizes the
 * underline and fills the header from the JSON once, guarded by isInit. The tabs share state with
 * ThreadListActivity: a click writes the activity's currTabIndex and orderBy, repaints the tabs
 * and the underline, then asks the activity to reset and reload its data.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.category.CateFragment;
import com.solvara.diaoyu.view.fragment.category.CateTopViewItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版块顶部tab
 */
public class ForumListCateHeader extends FrameLayout {
    private Context mContext;
    private View layoutView;

    private ThreadListActivity activity;
    private CateFragment tabHotFragment;
    private FragmentAdapter mFragmentAdapter;

    private ForumCateCollectItem forumCateCollectItem;

    /**
     * No views are inflated here; they are created on the first showForumCateDetail call.
     */
    public ForumListCateHeader(Context context, ForumCateCollectItem collectItem){
        super(context);

        this.mContext = context;
        forumCateCollectItem = collectItem;
    }

    public void showForumCateDetail(ThreadListActivity activity, JSONObject object){

        // Later calls are ignored, so another response neither refreshes the header nor adds the
        // pinned threads a second time.
        if(!isInit){
            this.activity = activity;
            // The order matters: initView assigns the views, initTabLineWidth needs activity and
            // mTabLineIv, and the show methods write into those views and the activity.
            initView();
            initTabLineWidth();

            showCateDetail(object);
            showTopForum(object);

            // Set only after both show methods, because each of them does nothing once isInit is
            // true.
            isInit = true;
        }
    }

    private void showCateDetail(JSONObject obj){
        if(!isInit){
            try{

                // Reads the icon, desc, total_num, day_num and title keys of category. A missing
                // key throws JSONException, which is logged; the views set before it keep their
                // values and the rest stay unset.
                JSONObject cate = obj.getJSONObject("category");
                Glide.with(getContext())
                        .load(cate.getString("icon"))
                        .into(forumCateIcon);

                txtForumDesc.setText(cate.getString("desc"));
                txtForumTotalNum.setText(cate.getString("total_num"));
                txtForumPostNum.setText(cate.getString("day_num"));
                activity.setCateTitle(cate.getString("title"));
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * 加载置顶的贴子
     * @param jsonObject
     */
    private void showTopForum(JSONObject jsonObject){
        if(!isInit){
            try{
                // A missing toplist key is logged, and no pinned thread is added.
                JSONArray topForum= jsonObject.getJSONArray("toplist");
                showTopForumList(Parse.parseForum(topForum));
            }catch(JSONException ex){
                ex.printStackTrace();
            }
        }
    }

    private void showTopForumList(ForumCollect forumCollect){

        // One CateTopViewItem per parsed thread is appended to forumTopContainer in list order,
        // and each is attached before show fills it.
        for (ForumCollectItem collectItem : forumCollect.getList()) {
            CateTopViewItem item = new CateTopViewItem(getContext());
            this.forumTopContainer.addView(item);
            item.show(collectItem);
        }
    }

    private void initView(){

        layoutView = LayoutInflater.from(mContext)
                .inflate(R.layout.include_cate_header, this);

        this.forumCateIcon = (ImageView)layoutView.findViewById(R.id.forum_cate_icon);
        this.txtForumDesc = (TextView)layoutView.findViewById(R.id.forum_cate_desc);
        this.txtForumTotalNum = (TextView)layoutView.findViewById(R.id.forum_cate_total_num);
        this.txtForumPostNum = (TextView)layoutView.findViewById(R.id.forum_cate_post_num);
        this.forumTopContainer = (LinearLayout)layoutView.findViewById(R.id.forum_top_container);

        findById();
    }

    /**
     * 查找控件
     */
    private void findById() {
        // findViewById on this FrameLayout searches the children inflated in initView, so these
        // lookups work only after that inflate.
        txtTabHot = (TextView)findViewById(R.id.id_contacts_tv);
        txtTabReply = (TextView)findViewById(R.id.id_chat_tv);
        txtTabNew = (TextView) findViewById(R.id.id_friend_tv);
        txtTabBest = (TextView) findViewById(R.id.id_best_tv);
        mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);


        txtTabReply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab sets a fixed index and sort code: reply 0 and 1, new 1 and 2, hot 2 and
                // 3, best 3 and 4. A click on the tab already selected changes nothing and reloads
                // nothing.
                if (activity.currTabIndex != 0) {
                    activity.currTabIndex = 0;
                    activity.orderBy = 1;
                    setCurrSelect();
                    activity.resetForumCate();
                    activity.loadForumCateData();
                }
            }
        });

        // 新帖
        txtTabNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.currTabIndex != 1) {
                    activity.currTabIndex = 1;
                    activity.orderBy = 2;
                    setCurrSelect();

                    activity.resetForumCate();
                    activity.loadForumCateData();
                }
            }
        });

        // 最热
        txtTabHot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.currTabIndex != 2) {
                    activity.currTabIndex = 2;
                    activity.orderBy = 3;
                    setCurrSelect();

                    activity.resetForumCate();
                    activity.loadForumCateData();
                }
            }
        });

        // 精华
        txtTabBest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.currTabIndex != 3) {
                    activity.currTabIndex = 3;
                    activity.orderBy = 4;
                    setCurrSelect();

                    activity.resetForumCate();
                    activity.loadForumCateData();
                }
            }
        });

    }

    /**
     * 切换选中状态
     */
    private void setCurrSelect() {

        resetTextView();

        // Reads the activity's currTabIndex, not this class's own field; an index outside 0 to 3
        // leaves every tab in the normal color.
        switch (activity.currTabIndex) {
            case 0:
                txtTabReply.setTextColor(getResources().getColor(
                        R.color.text_select_color));
                break;
            case 1:
                txtTabNew.setTextColor(getResources().getColor(
                        R.color.text_select_color));
                break;
            case 2:
                txtTabHot.setTextColor(getResources().getColor(
                        R.color.text_select_color));
                break;
            case 3:
                txtTabBest.setTextColor(getResources().getColor(
                        R.color.text_select_color));
                break;
            default:
                break;
        }

        // The cast needs the underline's parent to be a LinearLayout; any other parent type throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        // Each tab is a quarter of the screen, so the underline moves in whole quarters: with
        // screenWidth 1080 and index 2 the margin is 270 * 2 = 540. The division comes first and
        // truncates, e.g. 1081 / 4 = 270.
        lp.leftMargin = screenWidth / 4 * activity.currTabIndex;

        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * 初始化下划线的宽度
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(dpMetrics);
        // setCurrSelect computes the underline margin from this value, which is 0 until this line
        // runs.
        screenWidth = dpMetrics.widthPixels;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
                .getLayoutParams();
        // The underline spans one quarter of the display width, matching the four tabs, and is 2
        // pixels high.
        lp.width = screenWidth / 4;
        lp.height = 2;

        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * 重置颜色
     */
    private void resetTextView() {
        Log.i("FishView", "reset text view");
        // All four tabs return to the normal color, so only the tab that setCurrSelect then colors
        // stands out.
        txtTabReply.setTextColor(getResources().getColor(R.color.text_color));
        txtTabNew.setTextColor(getResources().getColor(R.color.text_color));
        txtTabHot.setTextColor(getResources().getColor(R.color.text_color));
        txtTabBest.setTextColor(getResources().getColor(R.color.text_color));

    }

    private ImageView forumCateIcon;
    private TextView txtForumDesc;
    private TextView txtForumTotalNum;
    private TextView txtForumPostNum;
    private LinearLayout forumTopContainer;

    private TextView txtTabHot,txtTabReply,txtTabNew,txtTabBest;
    private ImageView mTabLineIv;
    private ViewPager mPageVp;

    /********
     * 屏幕宽度，用于计算下划线位置
     ******/
    private int screenWidth = 0;

    private int currTabIndex = 0;// 当前的tab
    private int currentIndex;

    private boolean isInit = false;

    // Fragment列表
    private List<Fragment> tabFragmentList = new ArrayList<>();
}
