/*
 * Backs a list of stored User entries, showing each username. A tap on a row's icon view is
 * reported with the row's position to the OnChangeClickListener. refreshHistoryUserListAdapter
 * sets the list that every other method reads, and addList appends to that same list. The layout
 * and view ids are looked up by name with getIdentifier.
 */
package com.zalnotec.android.tcsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotec.android.SQLite.User;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.List;

/**
 * Lists stored users, each with a delete icon. refreshHistoryUserListAdapter must be given a non-null
 * list first.
 */
public class HistoryUserListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<User> dataBeanList;

    private HistoryUserListAdapter.OnChangeClickListener onChangeClickListener;

    public interface OnChangeClickListener {
        /**
         * position indexes the list last given to refreshHistoryUserListAdapter. Only a tap on the
         * icon reaches this, not a tap on the name.
         */
        public void OnChangeClick(View v, int position);
    }

    public HistoryUserListAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void refreshHistoryUserListAdapter(List<User> dataBeanList) {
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
        // Rows are recycled. A new row is inflated and its two views are cached in the tag, and a
        // reused convertView takes them back from the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(context.getResources().getIdentifier("item_popwind_userlist_view", "layout", CzUtils.getPackageName(context)), null);

            holder.imageView = (ImageView) convertView.findViewById(context.getResources().getIdentifier("item_userlist_del", "id", CzUtils.getPackageName(context)));
            holder.textView = (TextView) convertView.findViewById(context.getResources().getIdentifier("item_userlist_name", "id", CzUtils.getPackageName(context)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the username is shown, and no other User field is read here.
        holder.textView.setText(dataBeanList.get(position).getUsername());
        // The listener is replaced on every bind, so a recycled icon reports the row it now shows.
        // With no listener set, taps do nothing.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChangeClickListener != null) {
                    onChangeClickListener.OnChangeClick(v, position);
                }
            }
        });
        return convertView;
    }

    public void addList(User user) {
        // A null user adds nothing, but the list is still redrawn.
        if (user != null) {
            dataBeanList.add(user);
        }
        notifyDataSetChanged();
    }


    /**
     * Passing null stops icon tap reports.
     */
    public void setOnChangeClickListener(OnChangeClickListener onChangeClickListener) {
        this.onChangeClickListener = onChangeClickListener;
    }


    private final class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

}
