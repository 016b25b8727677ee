/*
 * A row in an order's shipping timeline. Construction inflates the express item layout into this
 * frame and finds the title, time, bottom separator and the container for the stage marker.
 * setData adds a StageView marker styled for the row's position in the list and fills in the
 * step's title and time.
 */
package com.solvara.diaoyu.view.item.mall.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.order.OrderExpressDescCollectItem;
import com.solvara.diaoyu.view.util.StageView;

public class OrderExpressItemView extends FrameLayout {

    private OrderExpressDescCollectItem expressDescCollectItem;

    private StageView stageView;
    private LinearLayout stageContainer;
    private TextView txtTitle;
    private View bottomLine;

    private TextView txtTime;

    private View layoutView;

    public OrderExpressItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * Each call appends a new StageView to the container. START and END pass through, and END also
     * hides the bottom separator so the line stops at the last step. Any other value, including
     * null, is drawn as MIDDLE.
     */
    public void setData(OrderExpressDescCollectItem item, StageView.StageViewType position){
        this.expressDescCollectItem = item;
        stageView = new StageView(getContext());
        this.stageContainer.addView(stageView);
        if(position == StageView.StageViewType.START){
            stageView.setType(StageView.StageViewType.START);
        } else if(position == StageView.StageViewType.END){
            stageView.setType(StageView.StageViewType.END);
            // INVISIBLE keeps the space the line took, unlike GONE, so the layout does not shift.
            bottomLine.setVisibility(INVISIBLE);
        } else{
            stageView.setType(StageView.StageViewType.MIDDLE);
        }
        this.txtTitle.setText(item.title);
        this.txtTime.setText(item.time);
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_express_item_view, this);
        stageContainer = (LinearLayout) layoutView.findViewById(R.id.stage_container);
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtTime = (TextView) layoutView.findViewById(R.id.time);
        bottomLine = layoutView.findViewById(R.id.bottom_line);
    }
}
