/*
 * Shows a non-cancelable dialog that lists coupons passed in by the caller, using a layout and
 * theme found by name. onCreate finds the views, builds and fills the adapter, and then wires the
 * events. The close control only dismisses the dialog. The adapter's per-row button reports its
 * position to an optional listener and leaves the dialog open.
 */
package com.zalnotec.android.tcsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalnotec.android.tcsdk.adapter.MineCpListAdapter;
import com.zalnotec.android.tcsdk.obj.PTPrepareBody;
import com.zalnotec.android.tcsdk.utils.CzUtils;

import java.util.ArrayList;
import java.util.List;

public class MineCPListDialog extends Dialog {


    private List<PTPrepareBody.DataBean.CouponBean> list = new ArrayList<>();
    private MineCpListAdapter mineCpListAdapter;
    private Context mctx;
    private ListView listView;
    private RelativeLayout colse;
    private onUseCPOnClickListener onUseCPOnClickListener;

    /**
     * The given list reference replaces the empty default and is handed to the adapter in
     * initData.
     */
    public MineCPListDialog(@NonNull Context context, List<PTPrepareBody.DataBean.CouponBean> list) {
        super(context, context.getResources().getIdentifier("dialog", "style", CzUtils.getPackageName(context)));
        this.mctx = context;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        setContentView(mctx.getResources().getIdentifier("dailog_mine_cp_list", "layout", CzUtils.getPackageName(mctx)));

        // The order matters: initData needs listView from initView, and initEvent needs the
        // adapter that initData creates. Swapping them would dereference a null field.
        initView();
        initData();
        initEvent();
    }

    private void initData() {
        mineCpListAdapter = new MineCpListAdapter(mctx);
        listView.setAdapter(mineCpListAdapter);
        mineCpListAdapter.refreshMineCpListAdapter(list);
    }

    private void initView() {
        colse = (RelativeLayout) findViewById(mctx.getResources().getIdentifier("dailog_mine_cp_list_colse", "id", CzUtils.getPackageName(mctx)));
        listView = (ListView) findViewById(mctx.getResources().getIdentifier("dailog_mine_cp_list_listView", "id", CzUtils.getPackageName(mctx)));
    }

    private void initEvent() {
        // Closing does not notify any listener; it only dismisses the dialog.
        colse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineCPListDialog.this.dismiss();
            }
        });
        // The row position is forwarded unchanged, and the dialog is not dismissed here, so the
        // listener decides whether to close it.
        mineCpListAdapter.setButtonClickListener(new MineCpListAdapter.OnButtonClickListener() {
            @Override
            public void OnButtonClick(View v, int position) {
                if (onUseCPOnClickListener != null) {
                    onUseCPOnClickListener.onUseCPClick(position);
                }
            }
        });
    }


    /**
     * 监听接口回调
     */
    public interface onUseCPOnClickListener {
        void onUseCPClick(int position);
    }

    public void setOnUseCPOnClickListener(onUseCPOnClickListener onUseCPOnClickListener) {
        this.onUseCPOnClickListener = onUseCPOnClickListener;

    }
}
