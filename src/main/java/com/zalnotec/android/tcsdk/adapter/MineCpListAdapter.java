/*
 * Binds a list of coupon records to ListView rows, each showing amount, title, end time and a
 * button whose label, enabled flag and background follow the coupon's status. The list starts
 * empty or is the caller's list. refreshMineCpListAdapter replaces it and addList grows it, and
 * both notify the view to redraw. Layout, view ids and drawables are looked up by name at run time
 * under the package name CzUtils returns. Button taps go, with the row position, to one optional
 * listener.
 */
package com.zalnotec.android.tcsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnotec.android.tcsdk.obj.PTPrepareBody;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.ArrayList;
import java.util.List;

public class MineCpListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Starts empty so getCount returns 0 before data arrives. The two-argument constructor and
     * refreshMineCpListAdapter assign the caller's list by reference, so later addList calls write
     * into that same list object.
     */
    private List<PTPrepareBody.DataBean.CouponBean> couponBeanList = new ArrayList<>();

    public MineCpListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public MineCpListAdapter(Context context, List<PTPrepareBody.DataBean.CouponBean> couponBeanList) {
        this.couponBeanList = couponBeanList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and redraws; the argument must not be null, because getCount calls
     * size() on it directly.
     */
    public void refreshMineCpListAdapter(List<PTPrepareBody.DataBean.CouponBean> couponBeanList) {
        this.couponBeanList = couponBeanList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return couponBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // getIdentifier resolves by name against the host package, so the layout and these ids
            // must exist under exactly these names there. Inflating with a null parent means the
            // row root's XML layout parameters are not applied against the ListView.
            convertView = mInflater.inflate(context.getResources()
                    .getIdentifier("item_mine_cp_list_view", "layout", CzUtils.getPackageName(context)), null);
            holder.couponAmount = (TextView) convertView
                    .findViewById(context.getResources().getIdentifier("view_mine_cp_list_textView_couponAmount",
                            "id", CzUtils.getPackageName(context)));
            holder.title = (TextView) convertView
                    .findViewById(context.getResources().getIdentifier("view_mine_cp_list_textView_title",
                            "id", CzUtils.getPackageName(context)));
            holder.endDate = (TextView) convertView
                    .findViewById(context.getResources().getIdentifier("view_mine_cp_list_textView_endDate",
                            "id", CzUtils.getPackageName(context)));
            holder.button = (Button) convertView.findViewById(context.getResources()
                    .getIdentifier("view_mine_cp_list_button", "id", CzUtils.getPackageName(context)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.couponAmount.setText(couponBeanList.get(position).getAmount());
        holder.title.setText(couponBeanList.get(position).getTitle());
        holder.endDate.setText(couponBeanList.get(position).getEndTime());
        // Status 0 gives a disabled button with the second background and status 1 an enabled one
        // with the first. Any other value changes nothing, so a recycled row keeps the button
        // state of whatever coupon it last showed.
        switch (couponBeanList.get(position).getStatus()) {
            case 0:
                holder.button.setText("不可用");
                holder.button.setEnabled(false);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources()
                        .getIdentifier("ic_cp_list_view_button2", "drawable", CzUtils.getPackageName(context))));
                break;
            case 1:
                holder.button.setText("使用");
                holder.button.setEnabled(true);
                holder.button.setBackgroundDrawable(context.getResources().getDrawable(context.getResources()
                        .getIdentifier("ic_cp_list_view_button1", "drawable", CzUtils.getPackageName(context))));
                break;
        }
        // A new handler is set on each bind so a recycled row reports its current position. The
        // listener field is read at click time, so a listener set after binding still receives
        // taps, and a null one drops them.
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
     * A null coupon is skipped but the view is still notified; the coupon lands in whichever list
     * the adapter currently holds.
     */
    public void addList(PTPrepareBody.DataBean.CouponBean couponBean) {
        if (couponBean != null) {
            this.couponBeanList.add(couponBean);
        }
        notifyDataSetChanged();
    }

    private final class ViewHolder {
        TextView couponAmount;
        TextView title;
        TextView endDate;
        TextView days;
        Button button;
    }

    public void setButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        public void OnButtonClick(View c, int position);
    }
}
