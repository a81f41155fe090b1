/*
 * Shows a list of accounts. Each row has a nickname field, a tappable area whose label toggles
 * nickname editing, and a switch link that is disabled for the row marked default. The data list
 * stays null until refreshUserSubListAdapter supplies one, so that call must precede any ListView
 * query of the adapter. Edit mode lives only in each row's views: the toggle label's text decides
 * whether a tap starts or confirms an edit. Confirmed nicknames and switch taps go, with the row
 * position, to two optional listeners.
 */
package com.zalnotec.android.tcsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnotec.android.tcsdk.obj.UserSubListBody;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.List;

public class UserSubListAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater mInflater;
    private OnEditSureClickListener onEditSureClickListener;
    private OnChangeClickListener onChangeClickListener;
    /**
     * getCount, getItem and addList all dereference this without a check, so calling any of them
     * before the first refresh throws NullPointerException.
     */
    private List<UserSubListBody.DataBean> dataBeanList;

    public UserSubListAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refreshUserSubListAdapter(List<UserSubListBody.DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(context.getResources()
                    .getIdentifier("item_sub_list_view", "layout", CzUtils.getPackageName(context)), null);
            holder.editText = (EditText) convertView
                    .findViewById(context.getResources().getIdentifier("item_sub_list_edittext",
                            "id", CzUtils.getPackageName(context)));
            holder.relativeLayout = (RelativeLayout) convertView
                    .findViewById(context.getResources().getIdentifier("item_sub_list_RelativeLayout",
                            "id", CzUtils.getPackageName(context)));
            holder.imageView = (ImageView) convertView
                    .findViewById(context.getResources().getIdentifier("item_sub_list_imageView",
                            "id", CzUtils.getPackageName(context)));
            holder.textView = (TextView) convertView
                    .findViewById(context.getResources().getIdentifier("item_sub_list_textView",
                            "id", CzUtils.getPackageName(context)));
            holder.change = (TextView) convertView.findViewById(context.getResources()
                    .getIdentifier("item_sub_list_change", "id", CzUtils.getPackageName(context)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.editText.setText(dataBeanList.get(i).getNickname());
        // A recycled row may still be in edit mode for another account; each bind starts unedited.
        holder.textView.setText("修改");
        holder.imageView.setVisibility(View.VISIBLE);
        holder.editText.setEnabled(false);
        // is_default equal to 1 marks the account in use. Its switch link gets other text and
        // color and is disabled, so it cannot be clicked through to the change listener.
        if (dataBeanList.get(i).getIs_default() == 1) {
            holder.change.setText("当前登录账号");
            holder.change.setTextColor(0xFF666666);
            holder.change.setEnabled(false);
        } else {
            holder.change.setText("切换到此账号");
            holder.change.setTextColor(0xFF00ACB2);
            holder.change.setEnabled(true);
        }
        holder.change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChangeClickListener != null) {
                    onChangeClickListener.OnChangeClick(v, i);
                }
            }
        });
        // The handler reads the row's views at click time, so the text on textView is the only
        // record of whether this row is editing.
        final ViewHolder finalViewHolder = holder;
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap: the label becomes 确认, the icon hides and the field is enabled and
                // cleared, so the new nickname is typed from scratch.
                if (finalViewHolder.textView.getText().toString().equals("修改")) {
                    finalViewHolder.textView.setText("确认");
                    finalViewHolder.imageView.setVisibility(View.INVISIBLE);
                    finalViewHolder.editText.setEnabled(true);
                    finalViewHolder.editText.setText("");
                } else if (finalViewHolder.textView.getText().toString().equals("确认")) {
                    // Every space is removed, not only the ends, both for this check and for the
                    // value sent out. For input " a b " the listener receives "ab". Input of only
                    // spaces shows the toast and leaves the row in edit mode.
                    if (finalViewHolder.editText.getText().toString().replace(" ", "").equals("")) {
                        Toast.makeText(context, "昵称不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        finalViewHolder.textView.setText("修改");
                        finalViewHolder.imageView.setVisibility(View.VISIBLE);
                        finalViewHolder.editText.setEnabled(false);
                        // The row leaves edit mode before the listener runs, and the adapter's
                        // data is not changed here. The next bind therefore shows the stored
                        // nickname again unless the listener updates the list and refreshes.
                        if (onEditSureClickListener != null) {
                            onEditSureClickListener.OnEditSureClick(v, i, finalViewHolder.editText.getText()
                                    .toString().replace(" ", ""));
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Appends to the list last passed to refreshUserSubListAdapter, the caller's own object; a
     * null entry is skipped but the view is still notified.
     */
    public void addList(UserSubListBody.DataBean dataBean) {
        if (dataBean != null) {
            this.dataBeanList.add(dataBean);
        }
        notifyDataSetChanged();
    }

    private final class ViewHolder {
        EditText editText;
        RelativeLayout relativeLayout;
        ImageView imageView;
        TextView textView;
        TextView change;
    }

    public interface OnEditSureClickListener {
        public void OnEditSureClick(View v, int position, String editText);
    }

    public void setOnEditSureClickListener(OnEditSureClickListener onEditSureClickListener) {
        this.onEditSureClickListener = onEditSureClickListener;
    }

    public interface OnChangeClickListener {
        public void OnChangeClick(View v, int position);
    }

    public void setOnChangeClickListener(OnChangeClickListener onChangeClickListener) {
        this.onChangeClickListener = onChangeClickListener;
    }
}
