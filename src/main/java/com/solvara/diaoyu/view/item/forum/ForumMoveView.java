/*
 * Builds the body of a dialog for moving a forum thread, collecting a target category and a reason
 * string for a caller to read back. The constructor inflates the layout and wires the four preset
 * reason views. It then builds one tappable cell per usable category into a grid, with a fixed
 * trash category added last. setForumItem preselects the thread's current category, and
 * getMoveCate and getReason return the chosen id and reason. The category list and its text-view
 * list are filled in the same order, so an index into one points at the matching entry in the
 * other.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.config.Global;

import java.util.ArrayList;

public class ForumMoveView extends FrameLayout implements View.OnClickListener{

    private Context mContext;

    private View layoutView;

    private TextView selectForumCate;

    private PopupWindow popupWindow;

    private TextView reason1;

    private TextView reason2;

    private TextView reason3;

    private TextView reason4;

    private TextView reasonOther;

    /**
     * Reason returned when the user neither taps a preset nor types one; tapping a preset replaces
     * it, and typed text in the other-reason field replaces it again in getReason.
     */
    private String strReason="恶意灌水";

    private GridLayout categoryContainer;

    /**
     * Set to true while the popup is shown and back to false when it is dismissed.
     */
    private boolean isDisplay=false;

    private ArrayList<TextView> cateTextviewList;

    private ArrayList<ForumCateCollectItem> cateCollectList;

    /**
     * Category id to move to, returned as text by getMoveCate; it stays 0 until setForumItem or a
     * cell tap sets it.
     */
    private int selectCate=0;

    private ForumCollectItem forumCollectItem;

    public ForumMoveView(Context context) {
        super(context);
        mContext=context;
        // initView must run first, because addEventListeners and the grid loop below use the views
        // it looks up.
        initView();
        addEventListeners();
        Log.i("FishViewLog","init forum move view");
        cateTextviewList=new ArrayList<TextView>();
        cateCollectList=new ArrayList<ForumCateCollectItem>();
        //遍历出有用的cate  不超过4个字的cate
        ArrayList<ForumCateCollectItem> tmpCateCollectList=Global.data.forumCateCollect.getList();
        // Only categories whose titles are at most four characters are kept, so a five-character
        // title never gets a cell.
        for(int i=0;i<tmpCateCollectList.size();i++){
            if(tmpCateCollectList.get(i).title.length()<=4){
                cateCollectList.add(tmpCateCollectList.get(i));
            }
        }

        //顺手加上一个垃圾回收
        ForumCateCollectItem trashCateItem=new ForumCateCollectItem();
        trashCateItem.cateId=63;
        trashCateItem.title="垃圾回收";
        // Appended after the filtered categories, so the trash cell is always the grid's last; its
        // title is four characters and passes the length check below.
        cateCollectList.add(trashCateItem);

        for(int i=0; i<cateCollectList.size(); i++){
            View tmpViewItem= LayoutInflater.from(getContext()).inflate(R.layout.include_thread_category_down_item,null);
            TextView tmpTextView=(TextView)tmpViewItem.findViewById(R.id.title);
            tmpTextView.setText(cateCollectList.get(i).title);
            // Every entry already passed the same check, so each category gets a cell and
            // cateTextviewList stays index-aligned with cateCollectList.
            if(cateCollectList.get(i).title.length()<=4){//避免自定义的长度显示

                cateTextviewList.add(tmpTextView);

                // Final copies for the listener, so each cell keeps its own title and id.
                final String title=cateCollectList.get(i).title;
                final int cateId=cateCollectList.get(i).cateId;

                tmpTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the highlight on every cell first so only the tapped one stays
                        // selected, then mirrors its title into the header and records its id.
                        resetSelectCate();
                        seleteTextView((TextView)v);
                        selectForumCate.setText(title);
                        selectCate=cateId;
                    }
                });
                categoryContainer.addView(tmpViewItem);
            }
        }
    }

        private void resetSelectCate(){
            for(int i=0; i<cateTextviewList.size(); i++){
                resetEliteSelect(cateTextviewList.get(i));
            }
        }

    /**
     * Records the thread and highlights the cell whose id equals its current category. If no cell
     * matches, none is highlighted, but selectCate still holds the thread's id. The lookup relies
     * on the two lists sharing indices.
     */
    public void setForumItem(ForumCollectItem _forumCollectItem){
        forumCollectItem=_forumCollectItem;
        selectCate=forumCollectItem.cateId;
        for(int i=0; i<cateCollectList.size(); i++){
            if(cateCollectList.get(i).cateId==selectCate){
                seleteTextView(cateTextviewList.get(i));
                break;
            }
        }
    }

    public String getReason(){
        // Typed text in the other-reason field wins over a tapped preset and is stored into
        // strReason, so it is still returned by later calls even after the field is cleared.
        if(!reasonOther.getText().toString().equals("")){
            strReason=reasonOther.getText().toString();
        }
        return strReason;
    }


    public String getMoveCate(){
        // Formats the id as decimal text, so 63 becomes "63".
        return ""+selectCate;
    }

    private void initView(){
        layoutView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_forum_move,this);
        selectForumCate=(TextView)findViewById(R.id.select_category);
        reason1=(TextView)layoutView.findViewById(R.id.txt_del_reason1);
        reason2=(TextView)layoutView.findViewById(R.id.txt_del_reason2);
        reason3=(TextView)layoutView.findViewById(R.id.txt_del_reason3);
        reason4=(TextView)layoutView.findViewById(R.id.txt_del_reason4);
        reasonOther=(TextView)layoutView.findViewById(R.id.txt_del_reason_other);
        categoryContainer=(GridLayout)layoutView.findViewById(R.id.cate_container);
    }

    private void addEventListeners(){
        selectForumCate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        reason1.setOnClickListener(this);
        reason2.setOnClickListener(this);
        reason3.setOnClickListener(this);
        reason4.setOnClickListener(this);
    }

    private void showSelectForumCategory(){
        View view=LayoutInflater.from(getContext()).inflate(R.layout.include_thread_category_down,null);
        // The popup is the header's width plus 60 pixels wide, its height wraps its content, and
        // the true argument makes it focusable.
        popupWindow=new PopupWindow(view,selectForumCate.getWidth()+60, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        ArrayList<ForumCateCollectItem> cateList= Global.data.forumCateCollect.getList();
        // Lists every category from the global collection without the length filter, adding the
        // cells to the same grid the constructor fills.
        for(int i=0; i<cateList.size(); i++){
            View tmpViewItem= LayoutInflater.from(getContext()).inflate(R.layout.include_thread_category_down_item,null);
            TextView tmpTextView=(TextView)tmpViewItem.findViewById(R.id.title);
            tmpTextView.setText(cateList.get(i).title);

            final String title=cateList.get(i).title;
            final int cateId=cateList.get(i).cateId;

            tmpTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectForumCate.setText(title);
                    selectCate=cateId;
                    popupWindow.dismiss();
                }
            });
            categoryContainer.addView(tmpViewItem);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        isDisplay=true;
        // isDisplay goes back to false however the popup closes, whether by a cell tap or an
        // outside touch.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isDisplay=false;
            }
        });
        popupWindow.showAsDropDown(selectForumCate,0,2);
    }

    @Override
    public void onClick(View v) {
        // The first three cases fall through to the fourth, so a tap on any preset reason reaches
        // selectElite; other ids are ignored.
        switch (v.getId()){
            case R.id.txt_del_reason1:

            case R.id.txt_del_reason2:

            case R.id.txt_del_reason3:

            case R.id.txt_del_reason4:
                selectElite((TextView)v);
                break;
            default:break;
        }
    }

    /**
     * Unstyles all four presets, then takes the tapped view's text as the reason and highlights
     * it, so only one preset looks selected.
     */
    private void selectElite(TextView txt) {
        resetEliteSelect(reason1);
        resetEliteSelect(reason2);
        resetEliteSelect(reason3);
        resetEliteSelect(reason4);
        strReason=txt.getText().toString();
        txt.setBackgroundResource(R.drawable.bg_blue_select);
        txt.setTextColor(this.mContext.getResources().getColor(R.color.white));
    }

    private void resetEliteSelect(TextView txt){
        txt.setBackgroundResource(R.drawable.bg_blue_select_no);
        txt.setTextColor(this.mContext.getResources().getColor(R.color.text_color));
    }

    private void seleteTextView(TextView txt){
        txt.setBackgroundResource(R.drawable.bg_blue_select);
        txt.setTextColor(this.mContext.getResources().getColor(R.color.white));
    }
}
