/*
 * Manages the fishing-details section of a forum post editor inside an existing layout: eight
 * EditTexts, each keyed by a label string, plus a panel that can be expanded or collapsed.
 * getAttrTag turns the non-empty fields into a JSON object mapping each label to its text.
 * setAttrTag reads such an object back and fills the matching fields, so the two form a round
 * trip. The constructor needs layoutView to contain every id it looks up. Status 0 keeps the extra
 * panel hidden and 1 shows it.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvara.diaoyu.R;

import java.util.HashMap;
import java.util.Iterator;

public class ForumFishingCaptureAttr implements View.OnClickListener {
    private Context context;
    private View layoutView;

    private LinearLayout llSelectBait, llSelectFish, llSelectFunc, llSelectPole;

    private int status;

    private View layoutMore;
    private View btnShow, btnHide;

    private View etBait, etFish, etFunc, etPole;

    /**
     * Label-to-field map filled in initView; its keys are the same eight strings that
     * setAttrTagOne switches on, which is what lets setAttrTag read back getAttrTag's output.
     */
    private HashMap<String, EditText> listEdit;

    public ForumFishingCaptureAttr(Context ctx, View layoutView) {
        this.status = 0;

        this.context = ctx;
        this.layoutView = layoutView;

        listEdit = new HashMap<String, EditText>();

        initView();
        addEventListeners();

        // Starts collapsed, with the show button visible.
        status = 0;
        refreshStatus();

    }

    public String getAttrTag() {
        HashMap<String, String> htData = getAttrDic();

        // If no field has text, the result is an empty string rather than "{}"; for example, with
        // only the time and bait fields filled, the result is a JSON object with just those two
        // keys.
        if (htData.size() < 1) {
            return "";
        } else {
            String tag = new Gson().toJson(htData);

            if (tag == null) {
                return "";
            } else {
                return tag;
            }
        }
    }

    public void setAttrTag(String strAttrTag) {
        // Gson returns null for a null or empty input string, and the check below turns that into
        // no change.
        HashMap<String, String> hashMap = new Gson().fromJson(strAttrTag, new TypeToken<HashMap<String, String>>() {
        }.getType());

        if (hashMap != null) {
            Iterator<String> itr = hashMap.keySet().iterator();

            while (itr.hasNext()) {
                String name = itr.next();
                String value = hashMap.get(name);

                // Empty values are skipped, so they never clear a field that already holds text.
                if (value.length() > 0) {
                    setAttrTagOne(name, value);
                }
            }
        }
    }

    /**
     * A key outside the eight labels leaves etAttr null and is ignored.
     */
    public void setAttrTagOne(String key, String value) {
        EditText etAttr = null;
        switch (key) {
            case "时间":
                etAttr = getAttr(R.id.fishing_attr_time);
                break;
            case "钓点":
                etAttr = getAttr(R.id.fishing_attr_location);
                break;
            case "饵料":
                etAttr = getAttr(R.id.fishing_attr_bait);
                break;
            case "鱼种":
                etAttr = getAttr(R.id.fishing_attr_fish);
                break;
            case "钓法":
                etAttr = getAttr(R.id.fishing_attr_func);
                break;
            case "线组":
                etAttr = getAttr(R.id.fishing_attr_line);
                break;
            case "钓杆长度":
                etAttr = getAttr(R.id.fishing_attr_length);
                break;
            case "品牌":
                etAttr = getAttr(R.id.fishing_attr_brand);
                break;
        }


        if (etAttr != null) {
            etAttr.setText(value);
        }
    }

    public String getTimeTag() {
        EditText editText = getAttr(R.id.fishing_attr_time);
        String time = editText.getText().toString();

        if (time == null) {
            time = "";
        }

        return time;
    }

    /**
     * Builds the map for getAttrTag from listEdit, keeping only fields with text; because it is a
     * HashMap, the key order in the JSON is not fixed.
     */
    private HashMap<String, String> getAttrDic() {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        Iterator<String> itr = listEdit.keySet().iterator();

        while (itr.hasNext()) {
            String name = itr.next();
            EditText etItem = listEdit.get(name);

            if (etItem.getText().length() > 0) {
                hashMap.put(name, etItem.getText().toString());
            }
        }

        return hashMap;
    }

    private void initView() {
        llSelectBait = (LinearLayout) layoutView.findViewById(R.id.ll_select_bait);
        llSelectFish = (LinearLayout) layoutView.findViewById(R.id.ll_select_fish);
        llSelectFunc = (LinearLayout) layoutView.findViewById(R.id.ll_select_func);
        llSelectPole = (LinearLayout) layoutView.findViewById(R.id.ll_select_pole);

        layoutMore = layoutView.findViewById(R.id.forum_fishing_attr_pannel);
        btnShow = layoutView.findViewById(R.id.forum_fishing_attr_show);
        btnHide = layoutView.findViewById(R.id.forum_fishing_attr_hide);

        listEdit.put("时间", getAttr(R.id.fishing_attr_time));
        listEdit.put("钓点", getAttr(R.id.fishing_attr_location));
        listEdit.put("饵料", getAttr(R.id.fishing_attr_bait));
        listEdit.put("鱼种", getAttr(R.id.fishing_attr_fish));
        listEdit.put("钓法", getAttr(R.id.fishing_attr_func));
        listEdit.put("线组", getAttr(R.id.fishing_attr_line));
        listEdit.put("钓杆长度", getAttr(R.id.fishing_attr_length));
        listEdit.put("品牌", getAttr(R.id.fishing_attr_brand));


        etBait = layoutView.findViewById(R.id.fishing_attr_bait);
        etFish = layoutView.findViewById(R.id.fishing_attr_fish);
        etFunc = layoutView.findViewById(R.id.fishing_attr_func);
        etPole = layoutView.findViewById(R.id.fishing_attr_length);
    }

    /**
     * Casts the found view to EditText, so each id passed in must name an EditText in layoutView.
     */
    private EditText getAttr(int layoutId) {
        return (EditText) layoutView.findViewById(layoutId);
    }

    private void setAttr(int layoutId, String value) {
        EditText etAttr = (EditText) layoutView.findViewById(layoutId);

        etAttr.setText(value);
    }

    /**
     * Only layoutMore and btnShow change here; btnHide's visibility is left to the layout.
     */
    private void refreshStatus() {
        if (status == 0) {
            layoutMore.setVisibility(View.GONE);
            btnShow.setVisibility(View.VISIBLE);
        } else {
            layoutMore.setVisibility(View.VISIBLE);
            btnShow.setVisibility(View.GONE);
        }
    }

    private void addEventListeners() {
        btnShow.setOnClickListener(this);
        btnHide.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.i("FishViewClick", "is click it");

        // Show and hide set status and repaint; no other view is registered with this listener, so
        // no other view reaches here.
        switch (view.getId()) {
            case R.id.forum_fishing_attr_show:
                status = 1;
                refreshStatus();
                break;
            case R.id.forum_fishing_attr_hide:
                status = 0;
                refreshStatus();
                break;
        }
    }
}
