/*
 * Runs the search entry screen. It shows six fixed hot keywords in a grid, plus the keywords saved
 * in the FishStock store "search_info" under "search_histroy". Text submitted from the keyboard is
 * added to that history and opens SearchListActivity with "search" and "search_cate" extras.
 * Tapping a hot keyword reaches this activity as a Handler message with what 1000 and opens the
 * same screen, without touching history. The category received in the launching intent is passed
 * through unchanged on both paths and to each history item view.
 */
package com.solvara.diaoyu.activity.user;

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
import com.solvara.diaoyu.util.FishStock;
import com.solvara.diaoyu.view.adapter.search.HotKeyAdapter;
import com.solvara.diaoyu.view.item.search.SearchHistoryItemView;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    private GridView hotSearchGv;
    private HotKeyAdapter hotKeyAdapter;
    private Handler mHandler;
    private TextView cancelBtn;
    private EditText etSearch;
    private LinearLayout historyContainer;
    private TextView btnClearHistory;

    /**
     * Never null after initializationView; a missing "search_cate" extra becomes "".
     */
    private String strCate = "";

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_home_search);

        strCate = getIntent().getStringExtra("search_cate");

        if (strCate == null) {
            strCate = "";
        }
        // This Handler is given to HotKeyAdapter, so it must exist before showDetail builds the
        // adapter; its messages are routed to onHandlerSelectKey.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onHandlerSelectKey(msg);
            }
        };
        initView();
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

    /**
     * The stored JSON is parsed into a raw ArrayList, whose elements Gson reads as Strings. The
     * list is then drawn by showSearchHistroy.
     */
    @SuppressWarnings("unchecked")
    private void checkInitSearchHistory() {
        String searchStr = FishStock.getInstance(this.getApplicationContext(), "search_info").getString("search_histroy");
        if (searchStr != "") {
            ArrayList<String> historyArr = new Gson().fromJson(searchStr, ArrayList.class);
            showSearchHistroy(historyArr);
        }
    }

    /**
     * Adds the keyword only while the stored list holds fewer than 5 entries and the keyword is
     * not already present. Example: with [a,b] and "a" nothing changes; with [a,b,c,d,e] and "f"
     * nothing changes either. A new keyword is appended at the end, and each change rewrites the
     * whole list.
     */
    @SuppressWarnings("unchecked")
    private void saveSearchHistory(String keyword) {
        String searchStr = FishStock.getInstance(this.getApplicationContext(), "search_info").getString("search_histroy");
        boolean isSaved = false;
        if (searchStr != "") {
            ArrayList<String> historyArr = new Gson().fromJson(searchStr, ArrayList.class);
            if (historyArr.size() < 5) {
                for (int i = 0; i < historyArr.size(); i++) {
                    if (historyArr.get(i).equals(keyword)) {
                        isSaved = true;
                        break;
                    }
                }
                if (!isSaved) {
                    historyArr.add(keyword);
                    FishStock.getInstance(this.getApplicationContext(), "search_info").set("search_histroy", historyArr);
                }
            }
        } else {
            ArrayList<String> historyArr = new ArrayList<>();
            historyArr.add(keyword);
            FishStock.getInstance(this.getApplicationContext(), "search_info").set("search_histroy", historyArr);
        }
    }

    /**
     * Stores an empty list rather than deleting the key, and removes the displayed history rows in
     * the same step.
     */
    private void clearSearchHistory() {
        ArrayList<String> historyArr = new ArrayList<>();
        FishStock.getInstance(this.getApplicationContext(), "search_info").set("search_histroy", historyArr);
        historyContainer.removeAllViews();
    }

    private void addEventListeners() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
                // A null event is allowed here, because IME action callbacks can arrive without a
                // KeyEvent. Returning false leaves the editor's default handling in place.
                if (actionID == EditorInfo.IME_ACTION_SEARCH ||
                        event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    search();
                }
                return false;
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
                // The close icon is shown exactly when the field has at least one character.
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
                    // Index 2 of the compound drawables is the right-hand one. The hit band lies
                    // between the start of the right padding and the inner padding edge. Example:
                    // width 600, total right padding 80 and plain right padding 20 give 520 < x <
                    // 580.
                    if (etSearch.getCompoundDrawables()[2] != null) {
                        isClean = (motionEvent.getX() > (etSearch.getWidth() - etSearch.getTotalPaddingRight()))
                                && (motionEvent.getX() < (etSearch.getWidth() - etSearch.getPaddingRight()));
                    }
                    if (isClean) {
                        etSearch.setText("");
                        hideClear();
                    }
                }
                // Returning false lets the normal touch handling, such as focus and cursor
                // placement, still run.
                return false;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearch();
            }
        });
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchHistory();
            }
        });
    }

    private void closeSearch() {
        finish();
    }

    /**
     * A non-empty query is saved to history before the results screen starts.
     */
    private void search() {
        String searchStr = etSearch.getText().toString();
        if (searchStr.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入要搜索的内容", Toast.LENGTH_SHORT).show();
        } else {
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

    /**
     * The keywords are fixed here; the adapter receives mHandler so that selecting a keyword can
     * post back to this activity.
     */
    private void showHotSearchKey() {
        ArrayList<String> hostKeys = new ArrayList<>();
        hostKeys.add("钓鲫鱼");
        hostKeys.add("饵料");
        hostKeys.add("钓鲤鱼");
        hostKeys.add("鱼杆");
        hostKeys.add("钓线");
        hostKeys.add("鱼漂");
        hotKeyAdapter = new HotKeyAdapter(getApplicationContext(), hostKeys, mHandler);
        hotSearchGv.setAdapter(hotKeyAdapter);
    }

    private void showSearchHistroy(ArrayList<String> histroys) {
        // Walks the list from its end, so the most recently appended keyword appears at the top.
        for (int i = histroys.size() - 1; i >= 0; i--) {
            SearchHistoryItemView historyItemView = new SearchHistoryItemView(getApplicationContext());
            historyItemView.show(histroys.get(i), strCate);
            historyContainer.addView(historyItemView);
        }
    }

    /**
     * setCompoundDrawables uses each drawable's existing bounds, so the bounds are set to the
     * minimum size first. Leaving the right slot null is what removes the clear icon.
     */
    private void hideClear() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_search2);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        etSearch.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Puts the search icon on the left and the close icon on the right. The touch listener detects
     * the close icon through the right slot.
     */
    private void showClear() {
        Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_search2);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        Drawable drawableClean = getResources().getDrawable(R.drawable.icon_close);
        drawableClean.setBounds(0, 0, drawableClean.getMinimumWidth(), drawableClean.getMinimumHeight());
        etSearch.setCompoundDrawables(drawableLeft, null, drawableClean, null);
    }

    /**
     * Only what 1000 is handled, and obj must hold the keyword String. Unlike search(), this path
     * does not save the keyword to history.
     */
    private void onHandlerSelectKey(Message message) {
        if (message.what == 1000) {
            String keyword = (String) message.obj;
            Intent intent = new Intent(getApplicationContext(), SearchListActivity.class);
            intent.putExtra("search", keyword);
            intent.putExtra("search_cate", strCate);
            startActivity(intent);
        }
    }
}
