/*
 * Shows a clear control on an EditText while it holds text and empties the field when that control
 * is used. The one-argument init draws the control as a right-side compound drawable and clears on
 * a tap near the right edge; the two-argument init shows and hides a separate TextView instead.
 * The text watcher picks the mode by whether tvCloseBtn was set and keeps isShowClose in step with
 * the text, and the touch listener reads that flag.
 */
package com.solvara.diaoyu.pressenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvara.diaoyu.R;

/**
 * editTextPrsener,用于输入内容之后出现删除按钮可删除内容
 */
public class EditTextPrsener extends BasePresenter {
    /**
     * Shadows the inherited mContext; both hold the same context.
     */
    private Context mContext;
    private EditText editText;
    private boolean isShowClose = false;
    private Drawable rDrawable = null;
    private TextView tvCloseBtn = null;
    public EditTextPrsener(Context context) {
        super(context);
        mContext  = context;
    }

    public void init(EditText editText) {
        this.editText = editText;
        rDrawable = mContext.getResources().getDrawable(R.drawable.icon_close);
        // setCompoundDrawables draws with the drawable's existing bounds, so without these bounds
        // the icon would not show.
        rDrawable.setBounds(0, 0, rDrawable.getMinimumWidth(), rDrawable.getMinimumHeight());
        addEventListeners();
    }

    public void init(EditText etText, TextView closeBtn) {
        this.editText = etText;
        this.tvCloseBtn = closeBtn;
        rDrawable = mContext.getResources().getDrawable(R.drawable.icon_close);
        rDrawable.setBounds(0, 0, rDrawable.getMinimumWidth(), rDrawable.getMinimumHeight());
        addEventListeners();

        // Starts hidden whatever the field holds; visibility only updates on the next text change.
        tvCloseBtn.setVisibility(View.GONE);
        tvCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides the button again.
                editText.setText("");
            }
        });
    }


    private void addEventListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (tvCloseBtn != null) {
                    setCloseButton();
                }else {
                    setEditTextDrable();
                }

            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowClose == true) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        int randX = (int) event.getX();
                        // The hit zone is the rightmost three icon widths; e.g. a 600 px field
                        // with a 40 px icon clears on release at x above 480.
                        if (randX > editText.getWidth() - rDrawable.getBounds().width() * 3) {
                            editText.setText("");
                            // The event then reaches the EditText as a cancel rather than a
                            // release.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                }
                // Returning false lets the EditText keep its own touch handling.
                return false;
            }

        });
    }

    /**
     * 设置删除按钮
     */
    private void setEditTextDrable() {
        if (editText.getText().toString().length() == 0 ) {
            isShowClose = false;
            editText.setCompoundDrawables(null, null, null, null);

        } else {
            isShowClose = true;
            editText.setCompoundDrawables(null, null, rDrawable, null);
        }
    }

    /**
     * 设置删除按钮显示隐藏
     */
    private void setCloseButton() {
        if (editText.getText().toString().length() == 0 ) {
            isShowClose = false;
            tvCloseBtn.setVisibility(View.GONE);

        } else {
            isShowClose = true;
            tvCloseBtn.setVisibility(View.VISIBLE);
        }
    }
}
