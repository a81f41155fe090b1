/*
 * Backs a list of coupons. refreshCpListAdapter sets the list, getView fills each row from it, and
 * a click on a row's button is reported with the row's position to the listener set by
 * setButtonClickListener. Layouts, view ids and drawables are looked up by name at runtime with
 * getIdentifier in the package from CzUtils.getPackageName. getCount, getItem, getView and addList
 * all read dataBeanList, so refreshCpListAdapter must be called with a non-null list before the
 * adapter is used.
 */
package com.zalnotec.android.tcsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.obj.CpListBody;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.List;

public class CpListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The list is held by reference, so addList appends to the caller's own list.
     */
    private List<CpListBody.DataBean> dataBeanList;

    private OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        /**
         * position is the row index in dataBeanList at the time getView bound the button.
         */
        public void OnButtonClick(View v, int position);
    }

    public CpListAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and redraws. An empty list gives zero rows.
     */
    public void refreshCpListAdapter(List<CpListBody.DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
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
        // The id is just the position, so a row's id changes when rows shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder stored
        // as the tag, and a reused convertView takes its ViewHolder back from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(context.getResources().getIdentifier("item_cp_list_view", "layout", CzUtils.getPackageName(context)), null);

            holder.couponAmount = (TextView) convertView.findViewById(context.getResources().getIdentifier("view_cp_list_textView_couponAmount", "id", CzUtils.getPackageName(context)));
            holder.title = (TextView) convertView.findViewById(context.getResources().getIdentifier("view_cp_list_textView_title", "id", CzUtils.getPackageName(context)));
            holder.days = (TextView) convertView.findViewById(context.getResources().getIdentifier("view_cp_list_textView_days", "id", CzUtils.getPackageName(context)));
            holder.endDate = (TextView) convertView.findViewById(context.getResources().getIdentifier("view_cp_list_textView_endDate", "id", CzUtils.getPackageName(context)));
            holder.button = (Button) convertView.findViewById(context.getResources().getIdentifier("view_cp_list_button", "id", CzUtils.getPackageName(context)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.couponAmount.setText(dataBeanList.get(position).getCouponAmount());
        holder.title.setText(dataBeanList.get(position).getTitle());
        holder.days.setText("有效期：" + dataBeanList.get(position).getDays() + "天");
        holder.endDate.setText("过期时间：" + dataBeanList.get(position).getEndDate());
        // Status 0 gives an enabled claim button. Statuses 1 and 2 disable the button and use the
        // second drawable. Any other value leaves the button text, state and background as a
        // recycled row had them.
        switch (dataBeanList.get(position).getStatus()) {
            case 0:
                holder.button.setText("领取");
                holder.button.setEnabled(true);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("ic_cp_list_view_button1", "drawable", CzUtils.getPackageName(context))));
                break;
            case 1:
                holder.button.setText("已领取");
                holder.button.setEnabled(false);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("ic_cp_list_view_button2", "drawable", CzUtils.getPackageName(context))));
                break;
            case 2:
                holder.button.setText("已使用");
                holder.button.setEnabled(false);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("ic_cp_list_view_button2", "drawable", CzUtils.getPackageName(context))));
                break;
        }

        // A new listener is set on every bind, so a recycled button reports the row it now shows.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.OnButtonClick(v, position);
                }
            }
        });
        return convertView;
    }

    /**
     * A null dataBean adds nothing, but the list is still redrawn.
     */
    public void addList(CpListBody.DataBean dataBean) {
        if (dataBean != null) {
            dataBeanList.add(dataBean);
        }
        notifyDataSetChanged();
    }


    /**
     * Passing null stops click reports, and button clicks are then ignored.
     */
    public void setButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }


    private final class ViewHolder {
        TextView couponAmount;
        Button button;
        TextView title;
        TextView days;
        TextView endDate;
    }

}
