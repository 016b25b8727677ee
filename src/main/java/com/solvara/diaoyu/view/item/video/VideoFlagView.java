/*
 * Shows a grid of selectable flag labels for video search, backed by a FlagAdapter that receives
 * the flags, the current SearchCollectItem and a Handler. All three constructors only inflate the
 * layout. setData stores the inputs and builds the adapter, and refreshStatus later pushes a new
 * selection into it. refreshStatus needs setData to have run first, because flagAdapter is null
 * until then.
 */
package com.solvara.diaoyu.view.item.video;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.video.SearchCollectItem;
import com.solvara.diaoyu.view.adapter.search.FlagAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class VideoFlagView extends FrameLayout{
    private View layoutView;
    private GridView gvFlag;
    private FlagAdapter flagAdapter;

    private String arrFlags[];
    private SearchCollectItem searchCollectItem;
    private Handler mHandler;

    public VideoFlagView(Context context) {
        super(context);
        initView();
    }

    public VideoFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoFlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The Handler is only stored and passed to FlagAdapter in showFlag; this view never posts to
     * it itself.
     */
    public void setData(String arrayList[],SearchCollectItem item,Handler handler){
        this.arrFlags=arrayList;
        this.searchCollectItem=item;
        this.mHandler=handler;
        showFlag();
    }
    /**
     * refreshSelectFlag updates the adapter's selection, and notifyDataSetChanged makes the grid
     * redraw with it.
     */
    public void refreshStatus(SearchCollectItem item){
        searchCollectItem=item;
        flagAdapter.refreshSelectFlag(item);
        flagAdapter.notifyDataSetChanged();
    }
    private void initView(){
        layoutView= LayoutInflater.from(getContext()).inflate(R.layout.include_video_flag,this);
        gvFlag=(GridView)layoutView.findViewById(R.id.search_flag);
    }
    /**
     * Copies the array into an ArrayList in the same order, so an empty array gives an empty grid.
     */
    private void showFlag(){
        ArrayList<String> flagArr=new ArrayList<>();
        for(int i=0;i<arrFlags.length;i++){
            flagArr.add(arrFlags[i]);
        }
        flagAdapter=new FlagAdapter(getContext(), flagArr,searchCollectItem,mHandler);
        gvFlag.setAdapter(flagAdapter);

    }
    /**
     * Wraps each flag in its own table under the key flag, so {"a","b"} becomes
     * [{flag=a},{flag=b}].
     */
    private ArrayList<Hashtable<String,String>> getFlag(){
        ArrayList<Hashtable<String,String>> params=new ArrayList<Hashtable<String, String>>();
        for(int i = 0;i<arrFlags.length;i++){
            Hashtable<String,String> htPara=new Hashtable<String, String>();
            htPara.put("flag",arrFlags[i]);
            params.add(htPara);
        }
        return params;
    }
}
