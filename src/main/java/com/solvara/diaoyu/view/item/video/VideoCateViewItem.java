/*
 * Renders one category section of the video index: a title, a grid of that category's videos, a
 * change button, a more button and, only for category ids 1 and 2, a live entry. The constructor
 * inflates the layout and wires listeners. setData must run before any tap, because every handler
 * reads videoCateListItem. setData builds a VideoGridAdapter over the item's list; changeVideo
 * fetches a replacement list from the server, and refreshVideoList copies it into that adapter's
 * list in place.
 */
package com.solvara.diaoyu.view.item.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.local.VideoActivity;
import com.solvara.diaoyu.activity.video.VideoCateListActivity;
import com.solvara.diaoyu.collect.video.VideoCateListItem;
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.video.VideoGridAdapter;
import com.solvara.diaoyu.view.util.FishGridView;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoCateViewItem extends FrameLayout implements View.OnClickListener {
	private View layoutView;
	private TextView txtLive;
    private TextView txtTitle;
	private FishGridView gdVidelList;
	
	private VideoCateListItem videoCateListItem;

    private VideoGridAdapter videoGridAdapter;
    private View btntMore;
    private View btnChange;
	
	public VideoCateViewItem(Context context) {
		super(context);
		initView();
		addEventListeners();
	}

	/**
	 * Every call creates a new adapter, so videos swapped in by an earlier changeVideo are
	 * replaced by the item's own list.
	 */
	public void setData(VideoCateListItem videoCateListItem) {
		this.videoCateListItem=videoCateListItem;
        checkShowLive();
		showVideoList();
        txtTitle.setText(videoCateListItem.cateItem.title);
	}
	
	private void initView() {
		layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_video_index_cate,this);
		txtTitle = (TextView) layoutView.findViewById(R.id.video_cate_title);
        txtLive = (TextView) layoutView.findViewById(R.id.video_live);
		gdVidelList=(FishGridView)layoutView.findViewById(R.id.video_grid);
        btnChange=layoutView.findViewById(R.id.video_change);
        btntMore=layoutView.findViewById(R.id.video_more);
	}
	private void addEventListeners(){
		txtLive.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        btntMore.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        // All three ids are registered in addEventListeners, and each one maps to exactly one
        // action.
        switch (v.getId()){
            case R.id.video_live:showVideoLive();break;
            case R.id.video_change:changeVideo();break;
            case R.id.video_more:loadMore();break;
        }
    }

    private void showVideoLive(){
        // Only ids 1 and 2 launch VideoActivity, each with its own type extra. For any other id
        // nothing happens, and checkShowLive hides the live label for those ids anyway.
        if(videoCateListItem.cateItem.id==2 || videoCateListItem.cateItem.id==1) {
            Intent intent = new Intent(getContext(), VideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (videoCateListItem.cateItem.id == 2) {
                intent.putExtra("type", "sihai");
            }
            if (videoCateListItem.cateItem.id == 1) {
                intent.putExtra("type", "kuaile");
            }
            getContext().startActivity(intent);
        }
    }

    private void changeVideo(){
        // The current category id is sent as the type query parameter of the change-list endpoint.
        String Url = "https://www.angler.example/api/video/changeList.html?type="+videoCateListItem.cateItem.id;
        // The response is parsed with Parse.parseVideoList. This relies on videoGridAdapter
        // already existing, so setData must have run.
        ServerHttp.getInstance().sendGet(Url,new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ArrayList<VideoCollectItem> arrList=Parse.parseVideoList(result);
                refreshVideoList(arrList);
            }
        });
    }
    private void loadMore(){
        Intent intent=new Intent(getContext(), VideoCateListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cateid",videoCateListItem.cateItem.id);
        intent.putExtra("flag", "");
        getContext().startActivity(intent);
    }

    /**
     * The ids tested here must match those in showVideoLive; otherwise the live label would show
     * but do nothing when tapped.
     */
    private void checkShowLive(){
        if(videoCateListItem.cateItem.id==1 || videoCateListItem.cateItem.id==2){
            txtLive.setVisibility(View.VISIBLE);
        }else{
            txtLive.setVisibility(View.GONE);
        }
    }
	
	private void showVideoList(){
        videoGridAdapter=new VideoGridAdapter(getContext(),videoCateListItem.arrayList());
		gdVidelList.setAdapter(videoGridAdapter);
	}

    private void refreshVideoList(ArrayList<VideoCollectItem> arrList){
        // Empties the adapter's own list, refills it item by item and notifies once. An empty
        // response therefore leaves the grid empty.
        videoGridAdapter.getArrayList().clear();
        for(int i=0;i<arrList.size();i++){
            videoGridAdapter.getArrayList().add(arrList.get(i));
        }
        videoGridAdapter.notifyDataSetChanged();
    }
}
