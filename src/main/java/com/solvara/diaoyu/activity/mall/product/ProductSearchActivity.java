/*
 * Search entry screen for mall products. Typed text, submitted from the keyboard's search action
 * or Enter, is saved into a short history and sent to SearchListActivity together with strCate.
 * Hot keywords are a fixed list shown through HotKeyAdapter, which is given mHandler. A message
 * with what 1000 carries the chosen keyword and opens ProductListActivity with {name: keyword} as
 * its query. History is kept as a JSON list of strings in FishStock under
 * "search_info"/"search_histroy", read at start and shown newest first. A clear icon appears at
 * the right of the input whenever it holds text.
 */
package com.solvara.diaoyu.activity.mall.product;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.SearchListActivity;
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.view.adapter.search.HotKeyAdapter;
import com.solvara.diaoyu.view.item.search.SearchHistoryItemView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductSearchActivity extends BaseActivity {
    private GridView hotSearchGv;// 热门搜索GridView
    private EditText etSearch;// 输入搜索文字
    /**
     * Created before addEventListeners and showDetail so the hot key adapter receives a handler
     * that already exists.
     */
    private Handler mHandler;
    private TextView cancelBtn;// 取消按钮
    private LinearLayout historyContainer;
    /**
     * Category sent as "search_cate" with each search and passed to each history item view.
     */
    private String strCate = "";
    private TextView btnClearHistory;


    private HotKeyAdapter hotKeyAdapter;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        initView();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onHandlerSelectKey(msg);
            }
        };
        addEventListeners();
        showDetail();
        checkInitSearchHistory();
    }


    private void initView() {
        hotSearchGv = (GridView) findViewById(R.id.search_host_key);
        etSearch = (EditText) findViewById(R.id.search_text);
        cancelBtn = (TextView) findViewById(R.id.search_button);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        historyContainer = (LinearLayout) findViewById(R.id.search_history);
        btnClearHistory = (TextView) findViewById(R.id.clear_history);
    }

    private void checkInitSearchHistory() {
        String searchStr = FishStock.getInstance(getApplicationContext(), "search_info").getString("search_histroy");
        if (searchStr != "") {
            // The stored JSON array is read back into an ArrayList and handed to the view builder.
            ArrayList<String> historyArr = new Gson().fromJson(searchStr, ArrayList.class);
            showSearchHistroy(historyArr);
        }
    }

    private void saveSearchHistory(String str) {
        String searchStr = FishStock.getInstance(getApplicationContext(), "search_info").getString("search_histroy");
        // A term is added only when fewer than five are stored and it is not already present; with
        // five saved, a sixth new term is not stored, and a repeated term leaves the list
        // unchanged.
        if (searchStr != "") {
            ArrayList<String> historyArr = new Gson().fromJson(searchStr, ArrayList.class);
            if (historyArr.size() < 5) {
                for (int i = 0; i < historyArr.size(); i++) {
                    if (historyArr.get(i).equals(str)) {
                        return;
                    }
                }
                historyArr.add(str);
                // The whole list is written back, replacing the stored value.
                FishStock.getInstance(getApplicationContext(), "search_info").set("search_histroy", historyArr);
            }
        } else {
            // With nothing stored yet, a new list holding just this term is saved.
            ArrayList<String> historyArr = new ArrayList<>();
            historyArr.add(str);
            FishStock.getInstance(getApplicationContext(), "search_info").set("search_histroy", historyArr);
        }
    }

    private void clearSearchHistory() {
        ArrayList<String> historyArr = new ArrayList<>();
        // An empty list is stored in place of the old one, and the history views already on screen
        // are removed at once.
        FishStock.getInstance(getApplicationContext(), "search_info").set("search_histroy", historyArr);
        historyContainer.removeAllViews();
    }

    private void addEventListeners() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs on the search IME action or on an Enter key event; returning false leaves
                // the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int textSum = s.toString().length();
                // The clear icon follows the text: shown while any text is present and removed
                // when the field becomes empty.
                if (textSum > 0) {
                    showClear();
                } else {
                    hideClear();
                }
            }
        });
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is ACTION_UP and index 2 of the compound drawables is the right-hand
                // one, so this reacts only to a lift while the clear icon is shown.
                if (event.getAction() == 1 && etSearch.getCompoundDrawables()[2] != null) {
                    // Tap landed on the clear icon at the right edge
                    boolean touchable = event.getX() > etSearch.getWidth() - etSearch.getTotalPaddingRight() && (event.getX() < (etSearch.getWidth() - etSearch.getPaddingRight()));
                    // For a field 600 px wide with paddingRight 20 and totalPaddingRight 80, taps
                    // with x between 520 and 580 clear the text.
                    if (touchable) {
                        etSearch.setText("");
                        hideClear();
                    }
                }
                // Returning false lets the field still handle the touch normally, such as placing
                // the cursor.
                return false;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
    }

    // 关闭搜索页面
    private void closeSearch() {
        finish();
    }

    private void search() {
        String searchStr = etSearch.getText().toString();
        // Only an exactly empty string is rejected; text made only of spaces still goes to the
        // search.
        if (searchStr.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
        } else {
            // The term is saved before the results screen opens; history views are built only at
            // creation, so it shows the next time this screen is created.
            saveSearchHistory(searchStr);
            Intent intent = new Intent(getApplicationContext(), SearchListActivity.class);
            intent.putExtra("search", searchStr);
            intent.putExtra("search_cate", strCate);
            startActivity(intent);
        }
    }

    private void showDetail() {
        showHotSearchKey();
    }

    private void showHotSearchKey() {
        ArrayList<String> hostKeys = new ArrayList<String>();
        hostKeys.add("鱼竿");
        hostKeys.add("浮漂");
        hostKeys.add("鱼线");
        hostKeys.add("饵料");
        hostKeys.add("钓箱");
        hostKeys.add("钓伞");
        hotKeyAdapter = new HotKeyAdapter(getApplicationContext(), hostKeys, mHandler);
        hotSearchGv.setAdapter(hotKeyAdapter);
    }

    private void showSearchHistroy(ArrayList<String> histroys) {
        // Iterates from the end so the most recently saved term is shown at the top.
        for (int i = histroys.size() - 1; i >= 0; i--) {
            SearchHistoryItemView historyItemView = new SearchHistoryItemView(getApplicationContext());
            historyItemView.show(histroys.get(i), strCate);
            historyContainer.addView(historyItemView);
        }
    }

    private void hideClear() {
        Drawable searchIcon = getResources().getDrawable(R.drawable.icon_search2);
        // setCompoundDrawables needs explicit bounds, so each drawable is sized to its minimum
        // width and height first.
        searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
        etSearch.setCompoundDrawables(searchIcon, null, null, null);
    }

    private void showClear() {
        Drawable searchIcon = getResources().getDrawable(R.drawable.icon_search2);
        searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
        Drawable clearIcon = getResources().getDrawable(R.drawable.icon_close);
        clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(), clearIcon.getMinimumHeight());
        // The slots are left, top, right and bottom; the clear icon goes in the right slot that
        // the touch listener checks.
        etSearch.setCompoundDrawables(searchIcon, null, clearIcon, null);
    }


    private void onHandlerSelectKey(Message message) {
        // Only what 1000 is handled, and obj must then hold the keyword string.
        if (message.what == 1000) {
            String str = (String) message.obj;
            HashMap<String, String> para = new HashMap<>();
            para.put("name", str);
            Bundle bundle = new Bundle();
            bundle.putSerializable("para", para);
            bundle.putString("title", "产品搜索");

            Intent intent = new Intent(getApplicationContext(), ProductListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
