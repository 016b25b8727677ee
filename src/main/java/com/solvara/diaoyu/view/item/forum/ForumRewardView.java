/*
 * Shows a reward panel for a forum post: the recipient's avatar and name above a grid of coin
 * amounts, with a commit button that sends the reward to the server. setData supplies the ids and
 * recipient; the request uses the tid and pid set there, which are 0 otherwise. The chosen amount
 * flows from the adapter's select callback into coin. When the server reports success, the
 * logged-in user's coin count is reduced locally and the caller's callback fires.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.cusinterface.OnSelectListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.view.adapter.ForumRewardAdapter;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumRewardView extends FrameLayout {


    private View layoutView;

    private GridView rewardList;

    private ForumRewardAdapter forumRewardAdapter;

    private ImageView userAvatar;

    private TextView txtNickname;

    private Button btnCommit;

    private int tid=0;

    /**
     * Amount sent if the user taps commit without choosing from the grid.
     */
    private int coin=2;

    private int pid = 0;

    private String nickname;

    private String avatar;

    /**
     * Guards against a double submit: it is set on tap and cleared when the request succeeds or
     * fails.
     */
    private boolean isSend=false;

    private ArrayList<Integer> arrayList=new ArrayList<>();

    private OnCallBackListener onCallBackListener;


    public ForumRewardView(Context context) {
        super(context);
        initView();
        addEventListeners();
        initData();
    }

    public View getLayoutView(){
        return layoutView;
    }

    public void setData(String  _tid,String _nickname,String _avatar,String pid){
        // Both ids are parsed as integers, so a non-numeric string throws NumberFormatException
        // here.
        tid = Integer.parseInt(_tid);
        nickname=_nickname;
        avatar=_avatar;
        this.pid = Integer.parseInt(pid);
        Log.i("FishView" ,"avatar "+_avatar);
        showReward();
    }

    public void setCallBack(OnCallBackListener _callBackListener){
        onCallBackListener=_callBackListener;
    }

    private void initView(){
        layoutView=LayoutInflater.from(getContext()).inflate(R.layout.include_forum_reward,this);
        rewardList=(GridView)layoutView.findViewById(R.id.forum_reward_list);
        userAvatar=(ImageView)layoutView.findViewById(R.id.user_img_avatar);
        txtNickname=(TextView)layoutView.findViewById(R.id.user_nickname);
        btnCommit=(Button)layoutView.findViewById(R.id.btn_commit);
    }

    private void addEventListeners(){
        btnCommit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSend){
                    isSend=true;
                    sendForumReward();
                }
            }
        });
    }

    /**
     * The six coin amounts offered in the grid, in display order.
     */
    private void initData(){
        arrayList.add(new Integer(1));
        arrayList.add(new Integer(2));
        arrayList.add(new Integer(4));
        arrayList.add(new Integer(6));
        arrayList.add(new Integer(8));
        arrayList.add(new Integer(10));
    }

    private void showReward(){
        Glide.with(getContext()).load(avatar).asBitmap().transform(new GlideCircleTransform(getContext())).into(userAvatar);
        txtNickname.setText(nickname);
        // A new adapter is built on each showReward call, and each selection in it overwrites
        // coin.
        forumRewardAdapter=new ForumRewardAdapter(getContext(), arrayList, new OnSelectListener() {
            @Override
            public void select(Object obj) {
                coin=(Integer)obj;
            }
        });
        rewardList.setAdapter(forumRewardAdapter);
    }


    private void sendForumReward(){
        // Sends uid, tid, coin and pid as query parameters; the uid is read from the logged-in
        // user at send time.
        ServerHttp.getInstance().sendGet("https://www.app.example/api/auction/reward.html"+"?uid="+Global.curr.getLoggedInUser().uid+"&tid="+tid+"&coin="+coin+"&pid="+pid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // Cleared before parsing, so a JSONException still re-enables the button.
                    isSend = false;
                    int code=result.getInt("retisok");
                    String msg=result.getString("msg");
                    // A retisok of 0 only shows the server message; any other value is treated as
                    // success.
                    if(code==0){
                        Toast.makeText(Global.curr.mainActivity.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                    }else{
                        int intCoin=coin;
                        // Deducts locally from the stored coin string, so a balance of "10" with
                        // coin 4 becomes "6"; a non-numeric balance would throw
                        // NumberFormatException.
                        int oldCoin=Integer.parseInt(Global.curr.getLoggedInUser().coin);
                        Global.curr.getLoggedInUser().coin=""+(oldCoin-intCoin);
                        Toast.makeText(Global.curr.mainActivity.getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
                        // setCallBack must have been called by now, because the listener is
                        // invoked without a null check.
                        onCallBackListener.callBack();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(VolleyError volleyError) {
                // Only the guard is reset; nothing is shown to the user on a network error.
                isSend = false;
            }
        });
    }
}
