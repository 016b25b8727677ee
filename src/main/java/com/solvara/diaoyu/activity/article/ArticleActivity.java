/*
 * News screen with five tabs, each a fragment in a ViewPager. The order in which initView adds the
 * fragments fixes indexes 0 to 4, and onClick, onPageSelected and onPageScrolled all use those
 * indexes. An underline image one fifth of the screen wide slides under the tabs as the pager
 * scrolls. A single GET in loadArticleData fills the four ArtCommonFragment tabs by list key.
 */
package com.solvara.diaoyu.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.SearchActivity;
import com.solvara.diaoyu.cusinterface.ViewCreateInterface;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.article.ArtCommonFragment;
import com.solvara.diaoyu.view.fragment.article.ArtSpeFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	//装配适配器
	private FragmentAdapter pageAdapter;
	
	/**
	 * Underline under the selected tab, moved by changing its leftMargin.
	 */
	private ImageView mTabLineIv;
	private TextView btnArtNew, btnArtSimple, btnArtSkill, btnArtVideo, btnArtBait, txtTitle, btnBack;
	
	private ArtCommonFragment newArticle, skillArticle, vedioArticle, baitArticle;
	private ArtSpeFragment simArticle;
	private ArrayList<Fragment> listFragment;
	/**
	 * currentIndex is the last settled page, set in onPageSelected. screenWidth is in pixels and
	 * set in initTabLineWidth.
	 */
	private int currentIndex, screenWidth;
	
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		Log.i("FishView", "article is doing");
		// Created before initView, which adds the fragments to it.
		listFragment = new ArrayList<Fragment>();
		
		initView();
		addEventListeners();
		loadArticleData();
		
		txtTitle.setText("资讯");
	}
	
	private void initView() {
		btnArtNew = (TextView) this.findViewById(R.id.art_tab_new);
		btnArtSimple = (TextView) this.findViewById(R.id.art_tab_sim);
		btnArtSkill = (TextView) this.findViewById(R.id.art_tab_skill);
		btnArtVideo = (TextView) this.findViewById(R.id.art_tab_vedio);
		btnArtBait = (TextView) this.findViewById(R.id.art_tab_bait);
		txtTitle = (TextView) findViewById(R.id.header_title);
		mTabLineIv = (ImageView) findViewById(R.id.tab_line_img);
		btnBack = (TextView) findViewById(R.id.btn_back);
		
		// Index 0. Then come simArticle at 1, skillArticle at 2, vedioArticle at 3 and baitArticle
		// at 4, matching the tab ids in onClick.
		newArticle = new ArtCommonFragment();
		listFragment.add(newArticle);
		newArticle.setCallBack(new ViewCreateInterface() {
			
			@Override
			public void onCreateFinish() {
			}
		});
		
		simArticle = new ArtSpeFragment();
		listFragment.add(simArticle);
		
		skillArticle = new ArtCommonFragment();
		listFragment.add(skillArticle);
		skillArticle.setCallBack(new ViewCreateInterface() {
			
			@Override
			public void onCreateFinish() {
			}
		});
		
		vedioArticle = new ArtCommonFragment();
		listFragment.add(vedioArticle);
		vedioArticle.setCallBack(new ViewCreateInterface() {
			
			@Override
			public void onCreateFinish() {
			}
		});
		
		baitArticle = new ArtCommonFragment();
		listFragment.add(baitArticle);
		baitArticle.setCallBack(new ViewCreateInterface() {
			
			@Override
			public void onCreateFinish() {
			}
		});
		
		viewPager = (ViewPager) findViewById(R.id.art_page_nav);
		pageAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment);
		
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(0);
		
		// Runs after the views are bound, because it resizes mTabLineIv.
		initTabLineWidth();
	}
	
	private void addEventListeners() {
		btnArtNew.setOnClickListener(this);
		btnArtSimple.setOnClickListener(this);
		btnArtSkill.setOnClickListener(this);
		btnArtVideo.setOnClickListener(this);
		btnArtBait.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		findViewById(R.id.header_search).setVisibility(View.VISIBLE);
		findViewById(R.id.header_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra("search_cate", "文章");
				startActivity(intent);
			}
		});
	}
	
	public void onClick(View v){
		switch(v.getId()){
		// Tab taps only switch the pager. Color and underline then follow from the page listener
		// callbacks.
		case R.id.btn_back:
			finish();
			break;
		case R.id.art_tab_new:
			viewPager.setCurrentItem(0);
			break;
		case R.id.art_tab_sim:
			viewPager.setCurrentItem(1);
			break;
		case R.id.art_tab_skill:
			viewPager.setCurrentItem(2);
			break;
		case R.id.art_tab_vedio:
			viewPager.setCurrentItem(3);
			break;
		case R.id.art_tab_bait:
			viewPager.setCurrentItem(4);
			break;
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		
		Log.i("offset:","posigion "+position+", offset "+positionOffset);
		
		// Each tab is screenWidth/5 wide. With a width of 1080, a tab is 216; from page 0 to 1 at
		// an offset of 0.5, the margin is 0.5*216 + 0 = 108.
		if (currentIndex == 0 && position == 0)// 0->1
		{
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		} else if (currentIndex == 1 && position == 0) // 1->0
		{
			// When scrolling back, position is the lower page. From 1 to 0 at an offset of 0.25,
			// the margin is -(0.75)*216 + 216 = 54.
			lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		} else if (currentIndex == 1 && position == 1) // 1->2
		{
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		} else if (currentIndex == 2 && position == 1) // 2->1
		{
			lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		} else if (currentIndex == 2 && position == 2) {
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		} else if (currentIndex == 3 && position == 2) {
			lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		} else if (currentIndex == 3 && position ==3) {
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		} else if (currentIndex == 4 && position ==3) {
			lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 5) + currentIndex * (screenWidth / 5));
		}

		// The margin is computed as a double and truncated to int. The currentIndex term uses
		// integer division, so a width of 1081 still gives steps of 216.
		mTabLineIv.setLayoutParams(lp);
	}

	public void onPageSelected(int position) {
		// Every tab is set back to the normal color first, so only the new page's tab stays
		// highlighted.
		resetTextView();
		switch (position) {
		case 0:
			btnArtNew.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		case 1:
			btnArtSimple.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		case 2:
			btnArtSkill.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		case 3:
			btnArtVideo.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		case 4:
			btnArtBait.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		}
		// Updated last, so later onPageScrolled calls measure from the newly settled page.
		currentIndex = position;
	}
	
	public void onPageScrollStateChanged(int state) {

	}
	
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// Matches one tab's share of the width. The height is 2 pixels, not density-scaled.
		lp.width = screenWidth / 5;
		lp.height = 2;
		mTabLineIv.setLayoutParams(lp);
	}
	
	private void resetTextView() {
		btnArtNew.setTextColor(getResources().getColor(R.color.text_color));
		btnArtSimple.setTextColor(getResources().getColor(R.color.text_color));
		btnArtSkill.setTextColor(getResources().getColor(R.color.text_color));
		btnArtVideo.setTextColor(getResources().getColor(R.color.text_color));
		btnArtBait.setTextColor(getResources().getColor(R.color.text_color));
	}

	/**
	 * 加载资讯数据
	 * 并显示到各资讯分类中
	 */
	private void loadArticleData() {
		// Loads the first page. Each key, such as list230, is passed both to the parser and to the
		// fragment's show. Only the four ArtCommonFragment tabs are filled from this response;
		// errors have no handler.
		ServerHttp.getInstance().sendGet("https://www.anglerhub.example/api/article.html?pagenum=1", new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
				newArticle.show(Parse.parseArticle(result, "list230"), "list230");
				skillArticle.show(Parse.parseArticle(result, "list233"), "list233");
				vedioArticle.show(Parse.parseArticle(result, "list244"), "list244");
				baitArticle.show(Parse.parseArticle(result, "list245"), "list245");
			}
		});
	}

}
