/*
 * Shows another user's profile header (avatar, nickname, level, counts, location, fishing age and
 * up to three fishing ways) and opens that user's fans or like list when tapped. The constructor
 * inflates the layout and hides the fishing-way labels. setFriend then wires the click handlers,
 * hides the labels again and fills every view from the given User. setActivity must be called
 * before any tap, because the back button finishes that activity and the fans and like buttons ask
 * it whether someone is logged in.
 */
package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserFansActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

/**
 * Implements OnClickListener itself so that btnLike and btnFans share one onClick, which
 * dispatches on the clicked view's id.
 */
public class UserHomeHeader extends FrameLayout implements View.OnClickListener{
    private View layoutView;
	/**
	 * The user whose profile is shown; set by setFriend and read by showUserDetail and by both
	 * intent builders, so it must be set before any of them runs.
	 */
	private User friend;
    private boolean isInit = false;
    private int currPage = 1;
    private boolean isCanClick = true;
    private User user;
    /**
     * Host screen, null until setActivity runs; it is read only inside click handlers, so it must
     * be set before the first tap.
     */
    private BaseActivity activity;

    private ImageView userAvatar;
    private TextView txtNickname;
    private TextView txtLevel;
    private TextView txtPostNum;
    private TextView txtLikeNum;
    private TextView txtFansNum;
    private TextView txtFollowStatus;

    private LinearLayout btnLike;
    private LinearLayout btnFans;
    private LinearLayout btnPriMessage;
    private LinearLayout btnFollowIt;

    private LinearLayout forumContainer;

    private TextView txtLocalProvince;
    private TextView txtLocalCity;
    private TextView txtLocalDistrict;
    private TextView txtFishAge;

    private TextView diaoWay1;
    private TextView diaoWay2;
    private TextView diaoWay3;

    private TextView btnBack;
    
	public UserHomeHeader(Context context) {
		super(context);
        initView();
        reset();
	}
	
	/**
	 * Listeners are attached here rather than in the constructor, so each call registers them
	 * again and the new ones replace the old. reset must come before showUserDetail: if the
	 * previous friend had three fishing ways and this one has one, labels two and three would
	 * otherwise stay visible with old text.
	 */
	public void setFriend(User friend) {
		this.friend=friend;
		addEventListeners();
		reset();
		showUserDetail();
	}

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

	private void initView(){
        // Passing this as the root attaches the inflated layout to this view, so the findViewById
        // calls below search it directly.
        layoutView=LayoutInflater.from(getContext()).inflate(R.layout.include_user_home_header,this);
        userAvatar=(ImageView)findViewById(R.id.user_img_avatar);
        txtNickname=(TextView)findViewById(R.id.user_nickname);
        txtLevel=(TextView)findViewById(R.id.user_level);
        txtPostNum=(TextView)findViewById(R.id.user_post_num);
        txtLikeNum=(TextView)findViewById(R.id.user_like_num);
        txtFansNum=(TextView)findViewById(R.id.user_fans_num);
        txtFollowStatus=(TextView)findViewById(R.id.follow_txt);
		btnLike=(LinearLayout)findViewById(R.id.btn_like);
        btnFans=(LinearLayout)findViewById(R.id.btn_fans);
        btnPriMessage=(LinearLayout) findViewById(R.id.user_message);
        btnFollowIt=(LinearLayout)findViewById(R.id.user_message_follow);
        txtLocalProvince=(TextView)findViewById(R.id.user_local_province);
        txtLocalCity=(TextView)findViewById(R.id.user_local_city);
        txtLocalDistrict=(TextView)findViewById(R.id.user_local_district);
        txtFishAge=(TextView)findViewById(R.id.user_fish_age);
        btnBack=(TextView)findViewById(R.id.btn_back);

        diaoWay1=(TextView)findViewById(R.id.diao_way_1);
        diaoWay2=(TextView)findViewById(R.id.diao_way_2);
        diaoWay3=(TextView)findViewById(R.id.diao_way_3);
	}
	
	private void addEventListeners(){
        btnLike.setOnClickListener(this);
        btnFans.setOnClickListener(this);
        // The anonymous listener reads the activity field when clicked, not when registered, so a
        // later setActivity still takes effect.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
	}
    /**
     * Hides all three fishing-way labels. showUserDetail turns on only as many as the friend has,
     * so this is the only place stale labels are cleared.
     */
    private void reset(){
        diaoWay1.setVisibility(View.GONE);
        diaoWay2.setVisibility(View.GONE);
        diaoWay3.setVisibility(View.GONE);
    }
	@Override
	public void onClick(View v) {
		// Only btn_like and btn_fans are registered with this listener; any other id falls through
		// and does nothing.
		switch(v.getId()){
            case R.id.btn_like:showUserLike();break;
            case R.id.btn_fans:showUserFans();break;
		}
	}
    private void showUserDetail(){
        // Glide loads the avatar asynchronously as a bitmap and crops it with GlideCircleTransform
        // before setting it into userAvatar.
        Glide.with(getContext()).load(friend.avatar).asBitmap().transform(new GlideCircleTransform(getContext())).into(userAvatar);
        txtNickname.setText(friend.nickname);
        txtLevel.setText("LV. "+friend.level);
        // Concatenating with an empty string makes setText receive a string, whatever type the
        // count fields have.
        txtFansNum.setText(""+friend.fansNum);
        txtLikeNum.setText(""+friend.likeNum);
        txtPostNum.setText(""+friend.postNum);
        txtLocalProvince.setText(friend.localProvince);
        txtLocalCity.setText(friend.localCity);
        txtLocalDistrict.setText(friend.localDistrice);

        // fishing age may already carry the year unit
        txtFishAge.setVisibility(VISIBLE);
        // A value of "3年" already has the unit and gets only 钓龄 appended, "3" gets 年钓龄, and an
        // empty string hides the view.
        if(friend.fishingAge.indexOf("年")>=0){
            txtFishAge.setText(friend.fishingAge+"钓龄");
        }else if(friend.fishingAge.length()>0){
            txtFishAge.setText(friend.fishingAge+"年钓龄");
        }else{
            txtFishAge.setVisibility(GONE);
        }
        // fishing ways are space separated, at most three are shown
        String diaoWayStr=friend.fishingWay;
        if(diaoWayStr!=null && !diaoWayStr.equals("")) {
            // Splits on single spaces, so "a b c d" shows a, b and c and drops d. Two spaces in a
            // row yield an empty token that still uses up a label slot.
            String diaoWay[] = diaoWayStr.split(" ");
            for(int i=0;i<diaoWay.length;i++){
                if(i==0){
                    diaoWay1.setVisibility(View.VISIBLE);
                    diaoWay1.setText(diaoWay[i]);
                }else if(i==1){
                    diaoWay2.setVisibility(View.VISIBLE);
                    diaoWay2.setText(diaoWay[i]);
                }else if(i==2){
                    diaoWay3.setVisibility(View.VISIBLE);
                    diaoWay3.setText(diaoWay[i]);
                }
            }
        }
    }
	private void showUserFans(){
        // When no one is logged in the tap does nothing. FLAG_ACTIVITY_NEW_TASK is set because the
        // view's Context need not be an Activity.
        if(activity.isLogin()){
            Intent intent=new Intent(getContext(), UserFansActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", "fans");
            intent.putExtra("title", "他的钓友");
            // The uid is sent as a string extra, and both counts are passed as they are.
            intent.putExtra("curr_uid",friend.uid + "");
            intent.putExtra("fans_num",friend.fansNum);
            intent.putExtra("like_num", friend.likeNum);
            getContext().startActivity(intent);
        }
	}
    /**
     * Builds the same intent as showUserFans; only the type extra differs.
     */
    private void showUserLike(){
        if(activity.isLogin()) {
            Intent intent = new Intent(getContext(), UserFansActivity.class);
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", "like");
            intent.putExtra("title", "他的钓友");
            intent.putExtra("curr_uid", friend.uid + "");
            intent.putExtra("fans_num",friend.fansNum);
            intent.putExtra("like_num", friend.likeNum);
            getContext().startActivity(intent);
        }
    }
}
