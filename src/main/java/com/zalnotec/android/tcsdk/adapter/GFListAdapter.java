/*
 * Backs a list of gift packs in two sections: type-1 rows under a "限时礼包" header and type-0 rows
 * under "普通礼包". refreshGFListAdapter stores the list and records the first type-0 position in
 * type_two. getView shows a header only on the row at type_one or type_two whose type matches,
 * then fills the title, description, code line and button by status. A button click reports the
 * row's position and current status to the listener. Resources are found by name through
 * getIdentifier.
 */
package com.zalnotec.android.tcsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.obj.GFListBody;
import com.zalnotec.android.tcsdk.tools.LoggerUtils;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.List;

/**
 * Shows gift packs with section headers. refreshGFListAdapter must be given a non-null list first.
 */
public class GFListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The list is held by reference, so addList appends to the caller's own list.
     */
    private List<GFListBody.DataBean> dataBeanList;

    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        /**
         * tag is the row's status when clicked, so a listener can tell the enabled 领取 button
         * (status 1) from the 复制 button (status 2). The status-0 button is disabled.
         */
        public void OnButtonClick(View v, int position, int tag);
    }

    public GFListAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void refreshGFListAdapter(List<GFListBody.DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
        // The new list's first type-0 row gets the header, whatever the old list had.
        isType_two = true;
        // Example: for types [1,0,1,0] the loop stops at i=1, so type_two is 1. For [1,1] no
        // type-0 row exists, so isType_two stays true and type_two keeps its previous value.
        for (int i = 0; isType_two && i < dataBeanList.size(); i++) {
            if (dataBeanList.get(i).getType() == 0) {
                type_two = i;
                isType_two = false;
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return dataBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * type_one is never changed, so the "限时礼包" header can only show at position 0. type_two is
     * the first type-0 position of the list that refreshGFListAdapter was last given.
     */
    private int type_one = 0;
    private int type_two = 0;
    /**
     * Stays true while no type-0 position has been recorded for the current list. It is cleared by
     * refreshGFListAdapter or getView once one of them sets type_two.
     */
    private boolean isType_two = true;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated and its views are cached in the tag, and a
        // reused convertView takes its ViewHolder back from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(context.getResources().getIdentifier("item_gf_list_view", "layout", CzUtils.getPackageName(context)), null);

            holder.relativeLayout = (RelativeLayout) convertView.findViewById(context.getResources().getIdentifier("item_gf_list_RelativeLayout", "id", CzUtils.getPackageName(context)));
            holder.imageView = (ImageView) convertView.findViewById(context.getResources().getIdentifier("item_gf_list_img", "id", CzUtils.getPackageName(context)));
            holder.type = (TextView) convertView.findViewById(context.getResources().getIdentifier("item_gf_list_type", "id", CzUtils.getPackageName(context)));
            holder.title = (TextView) convertView.findViewById(context.getResources().getIdentifier("item_gf_list_title", "id", CzUtils.getPackageName(context)));
            holder.code = (TextView) convertView.findViewById(context.getResources().getIdentifier("item_gf_list_code", "id", CzUtils.getPackageName(context)));
            holder.desc = (TextView) convertView.findViewById(context.getResources().getIdentifier("item_gf_list_desc", "id", CzUtils.getPackageName(context)));
            holder.button = (Button) convertView.findViewById(context.getResources().getIdentifier("item_gf_list_button", "id", CzUtils.getPackageName(context)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Records the first type-0 position when refreshGFListAdapter found none and addList added one.
        // Example: with types [1,1,0,0], position 0 shows "限时礼包", position 2 shows "普通礼包", and
        // the other rows hide the header.
        if (isType_two && dataBeanList.get(position).getType() == 0) {
            type_two = position;
            isType_two = false;
        }
        // Both position and type are checked. Example: if row 0 has type 0, the 限时礼包 test fails,
        // and since type_two is 0 that row gets 普通礼包 instead.
        if (position == type_one && dataBeanList.get(position).getType() == 1) {
            LoggerUtils.e("type_one", "执行type_one");
            holder.type.setText("限时礼包");
            holder.relativeLayout.setVisibility(View.VISIBLE);
        } else if (position == type_two && dataBeanList.get(position).getType() == 0) {
            holder.type.setText("普通礼包");
            holder.relativeLayout.setVisibility(View.VISIBLE);
        } else {
            // Every other row hides the header explicitly, because a recycled row may have shown
            // one.
            holder.relativeLayout.setVisibility(View.GONE);
        }
        holder.title.setText(dataBeanList.get(position).getTitle());
        holder.desc.setText(dataBeanList.get(position).getDesc());

        // Status 0 cannot be claimed and 1 can be claimed, both showing remaining count and days;
        // 2 shows the code with a copy button.
        switch (dataBeanList.get(position).getStatus()) {
            // Statuses 0 and 1 share the same code line, the surplus count followed by the days
            // until expiry. They differ only in button text, enabled state and drawable. A status
            // outside 0-2 leaves the code line and button as a recycled row had them.
            case 0:
                holder.code.setText("剩余：" + dataBeanList.get(position).getSurplus() + "   " + dataBeanList.get(position).getDays() + "天后过期");
                holder.button.setText("不可领取");
                holder.button.setEnabled(false);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("button_login2", "drawable", CzUtils.getPackageName(context))));
                break;
            case 1:
                holder.code.setText("剩余：" + dataBeanList.get(position).getSurplus() + "   " + dataBeanList.get(position).getDays() + "天后过期");
                holder.button.setText("领取");
                holder.button.setEnabled(true);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("button_gf_list_item_view1", "drawable", CzUtils.getPackageName(context))));
                break;
            case 2:

                holder.code.setText("礼包码：" + dataBeanList.get(position).getCode());
                holder.button.setText("复制");
                holder.button.setEnabled(true);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("button_gf_list_item_view2", "drawable", CzUtils.getPackageName(context))));
                break;
        }

        // The status is read when the click happens, not at bind time, so a change to the bean
        // after binding is what gets reported.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.OnButtonClick(v, position, dataBeanList.get(position).getStatus());
                }
            }
        });
        return convertView;
    }

    /**
     * A null bean adds nothing, but the list is still redrawn. Header positions are not recomputed
     * here.
     */
    public void addList(GFListBody.DataBean dataBean) {
        if (dataBean != null) {
            dataBeanList.add(dataBean);
        }
        notifyDataSetChanged();
    }


    public void setButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }


    private final class ViewHolder {
        ImageView imageView;
        Button button;
        TextView type;
        TextView title;
        TextView desc;
        TextView code;
        RelativeLayout relativeLayout;
    }

}
