/*
 * Shows search results across six tabs, each backed by a BaseFragment whose show(String) receives
 * the text of the search field. The keyword and category arrive as intent extras. A non-empty
 * keyword opens the first tab. Otherwise the tab whose title equals the category is opened.
 * currPosition holds the current page index and decides which fragment receives a new query. It is
 * updated by tab selection, page scrolling and the initial setup.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.search.ArticleFragment;
import com.solvara.diaoyu.view.fragment.search.DiaoFragment;
import com.solvara.diaoyu.view.fragment.search.DiaoYouFragment;
import com.solvara.diaoyu.view.fragment.search.StoreFragment;
import com.solvara.diaoyu.view.fragment.search.ThreadFragment;
import com.solvara.diaoyu.view.fragment.search.VideoFragment;

import java.util.ArrayList;

public class SearchListActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<String> mTitleList;
    private ArrayList<Fragment> listFragment;
    private FragmentAdapter pageAdapter;
    private TextView cancelBtn;
    private EditText etSearch;

    /**
     * Both are defaulted to "" when the extras are missing, so the equals calls in
     * initSearchDetail cannot hit null.
     */
    private String searchStr = "", searchCate = "";
    private int currPosition = 0;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        initView();
        Intent intent = getIntent();
        searchStr = intent.getStringExtra("search");
        if (searchStr == null) {
            searchStr = "";
        }
        searchCate = intent.getStringExtra("search_cate");
        if (!searchStr.equals("")) {
            etSearch.setText(searchStr);
        }
        if (searchCate == null) {
            searchCate = "";
        }
        // Order matters. Titles must exist before the adapter is built from them. initSearchDetail
        // reads both lists and the search field text, so it comes after they are ready.
        showTabTitle();
        showViewList();
        addEventListeners();
        initSearchDetail();
        hideKeyword();
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        etSearch = (EditText) findViewById(R.id.search_text);
        cancelBtn = (TextView) findViewById(R.id.search_button);
    }

    /**
     * A non-empty keyword always picks tab 0. Otherwise the category is matched against tab
     * titles. Example: empty keyword and category "钓点" gives index 3. An unmatched category leaves
     * currPosition at 0.
     */
    private void initSearchDetail() {
        if (!searchStr.equals("")) {
            currPosition = 0;
        } else if (!searchCate.equals("")) {
            for (int i = 0; i < mTitleList.size(); i++) {
                if (mTitleList.get(i).equals(searchCate)) {
                    currPosition = i;
                    break;
                }
            }
        }
        initLoadData();
    }

    private void addEventListeners() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
                boolean retValue = false;
                // Returning true consumes the search action after the query has been sent.
                if (actionID == EditorInfo.IME_ACTION_SEARCH ||
                        event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search();
                    retValue = true;
                }
                return retValue;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int textSum = editable.toString().length();
                if (textSum > 0) {
                    showClear();
                } else {
                    hideClear();
                }
            }
        });
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand clear icon empties the field
                    boolean isClean = false;
                    if (etSearch.getCompoundDrawables()[2] != null) {
                        isClean = (motionEvent.getX() > (etSearch.getWidth() - etSearch.getTotalPaddingRight()))
                                && (motionEvent.getX() < (etSearch.getWidth() - etSearch.getPaddingRight()));
                    }
                    if (isClean) {
                        etSearch.setText("");
                        hideClear();
                    }
                }
                return false;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearch();
            }
        });
    }

    /**
     * This local shadows the field of the same name, so the field keeps its launch value. Only the
     * fragment at currPosition is given the query now. The others receive the field text when they
     * become current.
     */
    private void search() {
        String searchStr = etSearch.getText().toString();
        if (searchStr.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
        } else {
            BaseFragment fragment=(BaseFragment)listFragment.get(currPosition);
            fragment.show(etSearch.getText().toString());
        }
    }

    /**
     * Title order must match the fragment order in showViewList. The adapter pairs the two lists
     * by index, and initSearchDetail turns a category title into a page index.
     */
    private void showTabTitle() {
        mTitleList = new ArrayList<>();
        mTitleList.add("贴子");
        mTitleList.add("视频");
        mTitleList.add("钓友");
        mTitleList.add("钓点");
        mTitleList.add("渔具店");
        mTitleList.add("文章");
        mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private void showViewList() {
        listFragment = new ArrayList<>();
        listFragment.add(new ThreadFragment());
        listFragment.add(new VideoFragment());
        listFragment.add(new DiaoYouFragment());
        listFragment.add(new DiaoFragment());
        listFragment.add(new StoreFragment());
        listFragment.add(new ArticleFragment());

        pageAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment, mTitleList);
        mViewPager.setAdapter(pageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // A limit of 5 pages on each side keeps all six fragments alive at once.
        mViewPager.setOffscreenPageLimit(5);
        mTabLayout.setOnTabSelectedListener(this);
    }

    /**
     * Moves the pager to the chosen page and immediately sends the current field text to that
     * fragment.
     */
    private void initLoadData() {
        mViewPager.setCurrentItem(currPosition);
        BaseFragment fragment = (BaseFragment) listFragment.get(currPosition);
        fragment.show(etSearch.getText().toString());
    }

    private void closeSearch() {
        finish();
    }

    private void hideClear() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_search2);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        etSearch.setCompoundDrawables(drawableLeft, null, null, null);
    }

    private void showClear() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_search2);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        Drawable drawableClean = getResources().getDrawable(R.drawable.icon_close);
        drawableClean.setBounds(0, 0, drawableClean.getMinimumWidth(), drawableClean.getMinimumHeight());
        etSearch.setCompoundDrawables(drawableLeft, null, drawableClean, null);
    }

    /**
     * This callback fires repeatedly during a swipe, and position is the page at the left edge of
     * the view. As a result, currPosition follows that page and show can run many times per swipe.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currPosition = position;
        BaseFragment fragment = (BaseFragment) listFragment.get(position);
        fragment.show(etSearch.getText().toString());
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sets currPosition and moves the pager, then queries the fragment for the chosen tab. The
     * pager move can also trigger onPageScrolled, which calls show again.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        currPosition = tab.getPosition();
        mViewPager.setCurrentItem(currPosition);
        BaseFragment fragment = (BaseFragment) listFragment.get(tab.getPosition());
        fragment.show(etSearch.getText().toString());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
