/*
 * Renders shipment tracking entries as a vertical timeline, where the row position alone decides
 * colours, connector lines and icon. The first row is drawn dark with no line above it, later rows
 * are grey, and the last row has no line below. The finish flag set through setFinish picks the
 * first row's icon.
 */
package com.brivarel.shop.adapter;

import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.user.UserInfo;

public class OrderLogisticsAdapter extends RecyclerArrayAdapter<UserInfo.LogisticsData> {

    // Whether the shipment has been completed
    private boolean finish = false;

    public OrderLogisticsAdapter(Context context) {
        super(context);
    }

    @Override
    public aie.mobi.view.recyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new aie.mobi.view.recyclerview.adapter.BaseViewHolder<UserInfo.LogisticsData>(parent, R.layout.item_order_logistics) {

            @Override
            public void setData(UserInfo.LogisticsData item) {
                super.setData(item);
                // Position comes from the holder, so the look depends on where the row sits in
                // getAllData, not on the entry's content.
                int position = getAdapterPosition();

                if (position == 0) {
                    holder.setTextColor(R.id.tv_context, Color.parseColor("#272727")).setTextColor(R.id.tv_time, Color.parseColor("#272727")).setTextColor(R.id.tv_des, Color.parseColor("#272727"));
                    getView(R.id.ver_line_one).setVisibility(View.INVISIBLE);

                } else {
                    holder.setTextColor(R.id.tv_context, Color.parseColor("#999999")).setTextColor(R.id.tv_time, Color.parseColor("#999999")).setTextColor(R.id.tv_des, Color.parseColor("#999999"));
                    getView(R.id.ver_line_one).setVisibility(View.VISIBLE);
                }

                // With a single entry, position 0 is also the last. Both connectors are then
                // hidden, and its icon comes from the finish branch, never icon_begin.
                if (position >= getAllData().size() - 1) {
                    getView(R.id.ver_line_two).setVisibility(View.INVISIBLE);
                } else {
                    getView(R.id.ver_line_two).setVisibility(View.VISIBLE);
                }


                ImageView imageView = (ImageView) getView(R.id.iv_icon);
                if (position == 0) {
                    if (!finish) {
                        imageView.setImageResource(R.drawable.icon_hover_tip);
                    } else {
                        imageView.setImageResource(R.mipmap.e_successful);
                    }
                } else {
                    imageView.setImageResource(R.drawable.icon_up);
                    // When there is more than one entry, icon_begin replaces icon_up on the last
                    // row.
                    if (position == getAllData().size() - 1) {
                        imageView.setImageResource(R.drawable.icon_begin);
                    }
                }

                // time1, time2 and msg go into tv_context, tv_time and tv_des, whose colours were
                // set above.
                holder.setText(R.id.tv_context, item.time1)
                    .setText(R.id.tv_time, item.time2)
                    .setText(R.id.tv_des, item.msg);
            }
        };
    }

    /**
     * Read during each bind, so a change shows only on rows bound afterwards, such as after a data
     * refresh.
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
