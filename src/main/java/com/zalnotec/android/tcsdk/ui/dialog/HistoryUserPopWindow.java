/*
 * Shows a popup list of previously saved accounts, loaded from the local user database when the
 * popup is built. Tapping a row passes that account's username and password to an optional
 * listener and closes the popup. The adapter's change callback deletes a row from both the
 * in-memory list and the database. The constructor inflates the layout, fills the list, and then
 * sizes the window from the number of saved users.
 */
package com.zalnotec.android.tcsdk.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalnotec.android.SQLite.SQLUserManager;
import com.zalnotec.android.SQLite.User;
import com.zalnotec.android.tcsdk.adapter.HistoryUserListAdapter;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryUserPopWindow extends PopupWindow {

    private View view;
    private Context context;

    private ListView listView;
    private HistoryUserListAdapter historyUserListAdapter;

    private List<User> list = new ArrayList<User>();

    private OnListItemClickListener onListItemClickListener;

    public HistoryUserPopWindow(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(context.getResources().getIdentifier("popwindow_userlist",
                "layout", CzUtils.getPackageName(context)), null);
        initView();
        initPopWindow();

    }

    private void initView() {
        listView = view.findViewById(context.getResources().getIdentifier("pop_userlist", "id", CzUtils.getPackageName(context)));
        historyUserListAdapter = new HistoryUserListAdapter(context);

        // This query result replaces the empty initial list, and every click handler below indexes
        // into this same list by adapter position.
        list = new SQLUserManager(context).queryUsers();
        historyUserListAdapter.refreshHistoryUserListAdapter(list);
        listView.setAdapter(historyUserListAdapter);
        historyUserListAdapter.setOnChangeClickListener(new HistoryUserListAdapter.OnChangeClickListener() {
            @Override
            public void OnChangeClick(View v, int position) {
                // The entry is removed from the list by position, and its username is used to
                // delete the stored row. For example, with [a, b, c] and position 1, b is deleted
                // from the database and the list becomes [a, c].
                new SQLUserManager(context).removeUser(list.remove(position).getUsername());
                historyUserListAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap with no listener set does nothing, and the popup stays open.
                if (onListItemClickListener != null) {
                    onListItemClickListener.OnClick(list.get(position).getUsername(), list.get(position).getPassword());
                    dismiss();
                }
            }
        });

    }

    private void initPopWindow() {
        this.setContentView(view);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // With no saved users, dismiss is called at once. Four or more users cap the height at 160
        // dp so the list scrolls, and one to three users keep the height the window already has.
        if (list.size() == 0) {
            this.dismiss();
        } else if (list.size() >= 4) {
            this.setHeight(CzUtils.dip2px(context, 160));
        }
        this.setWidth(CzUtils.dip2px(context, 250));
        // With a null background, the inflated layout supplies the popup's whole look.
        this.setBackgroundDrawable(null);
    }

    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    public interface OnListItemClickListener {

        public void OnClick(String account, String password);
    }
}
