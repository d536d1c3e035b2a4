/*
 * Adds spacing around RecyclerView items laid out by a LinearLayoutManager, with the sides chosen
 * by orientation and one extra side given only to the last item.
 */
package com.brivarel.shop.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recycleview item 添加分隔符
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;

    public MarginDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any layout manager that is not a LinearLayoutManager or a subclass fails this cast.
        LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        // Horizontal: every item gets topBottom above and leftRight on both sides, and the last
        // item also gets topBottom below.
        if(lm.getOrientation()==LinearLayoutManager.HORIZONTAL){
            if(parent.getChildAdapterPosition(view)==lm.getItemCount()-1){
                outRect.bottom = topBottom;
            }
            outRect.top = topBottom;
            outRect.right = outRect.left = leftRight;
        }else {
            // Vertical: every item gets topBottom above and below and leftRight on the left, and
            // only the last item also gets leftRight on the right.
            if(parent.getChildAdapterPosition(view)==lm.getItemCount()-1){
                outRect.right = leftRight;
            }
            outRect.top = outRect.bottom = topBottom;
            outRect.left = leftRight;
        }

    }
}
