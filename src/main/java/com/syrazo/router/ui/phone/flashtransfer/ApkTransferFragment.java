/*
 * Shows the APK entries reported by LocalApkScanner in a sticky-header list and lets the user pick
 * some to send. onCreateView inflates and wires the views and sets init; onResume registers a
 * broadcast receiver and rescans, showing a loading tip only on the first resume after the view is
 * created. Scan results are copied into data on the UI thread and handed to the adapter.
 * Selection-count changes and long clicks open the bottom menu with the current count, and the
 * transfer start and cancel hooks send the adapter's selected items and reset the adapter.
 */
package com.syrazo.router.ui.phone.flashtransfer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.studio.os.LogCat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrazo.router.R;
import com.syrazo.router.core.filemanager.ApkResourceInfo;
import com.syrazo.router.core.filemanager.ResourceInfo;
import com.syrazo.router.ui.phone.resource.OnSelectedCountChangeListener;
import com.zalvotor.listheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class ApkTransferFragment extends FlashTransferContentFragment implements OnSelectedCountChangeListener,AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private View contentView;
    private FlashTransferListAdapter adapter;
    private StickyListHeadersListView listView;
    private TextView tipView;
    /**
     * Set when the view is created and cleared by the next onResume, so only that first resume
     * shows the loading tip; later resumes rescan silently.
     */
    private boolean init;
    /**
     * One list backs both the adapter and item clicks; it is created on the first scan result and
     * refilled in place after that.
     */
    private List<ResourceInfo> data;
    private MeidaChangedReceiver receiver;

    public ApkTransferFragment() {
        setTitle("应用");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.flash_transfer_content_stickylist, container, false);
        init = true;
        findView();
        initView();
        return contentView;
    }

    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so broadcasts are handled only
        // while the fragment is resumed.
        registReceiver();
        if (init) {
            init = false;
            scanLocalApk(true);
        } else {
            scanLocalApk(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    private void registReceiver() {
        // A broadcast with this action starts a silent rescan through MeidaChangedReceiver.
        IntentFilter in = new IntentFilter("ft_complete_recv_apk");
        receiver = new MeidaChangedReceiver();
        this.getActivity().registerReceiver(receiver, in);
    }

    private void unregisterReceiver() {
        this.getActivity().unregisterReceiver(receiver);
    }

    private void findView() {
        listView = (StickyListHeadersListView) contentView.findViewById(R.id.lst);
        listView.setAreHeadersSticky(false);
        tipView = (TextView) contentView.findViewById(R.id.txtTip);
    }

    private void initView() {
        adapter = new FlashTransferListAdapter(getActivity());
        adapter.setFileTypeString(R.string.flashtransfer_count_apk);
        listView.setAdapter(adapter);
        adapter.setOnSelectedCountChangeListener(this);
        adapter.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * With showLoading, the list is hidden behind the tip text until results arrive; without it,
     * the old list stays visible and is replaced in place.
     */
    private void scanLocalApk(final boolean showLoading) {
        LogCat.d("===scanLocalApk===");
        if (showLoading) {
            listView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            tipView.setText("应用加载中...");
        }
        // Each call makes a new scanner; the listener is set before startScan so a result reported
        // during startScan still reaches it.
        LocalApkScanner scanner = new LocalApkScanner();
        scanner.setOnScanCompleteListener(new LocalResourceScanner.OnScanCompleteListener<ApkResourceInfo>() {

            @Override
            public void complete(final List<ApkResourceInfo> mlist) {
                // The scanner may report from another thread, so view and list updates are posted
                // to the UI thread; a fragment detached meanwhile has no activity and drops them.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only a scan that hid the list shows it again, matching the earlier step.
                        if (showLoading) {
                            listView.setVisibility(View.VISIBLE);
                            tipView.setVisibility(View.GONE);
                        }
                        if (data == null) {
                            data = new ArrayList<ResourceInfo>();
                        }

                        // Clearing first means each scan replaces the previous results instead of
                        // appending; a null or empty result leaves an empty list.
                        data.clear();
                        if (mlist != null && !mlist.isEmpty()) {
                            for (ApkResourceInfo info : mlist) {
                                data.add(info);
                            }
                        }

                        refreshListView();
                    }
                });
            }
        });
        scanner.startScan(getActivity());
    }

    private void refreshListView() {
        // The adapter gets the same list object that onItemClick reads, so positions in both stay
        // in step.
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private class MeidaChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            scanLocalApk(false);
        }
    }

    @Override
    protected void startTransferSelectedResource() {
        // Sends the adapter's current selection, then resets the adapter.
        sendResource(adapter.getSelectedData());
        adapter.reset();
    }

    @Override
    protected void cancelTransferSelectedResource() {
        // Cancel can arrive before onCreateView has built the adapter, so a null adapter is
        // skipped.
        if (adapter != null){
            adapter.reset();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the bottom menu sized by the current selection and returns true to consume the
        // long click.
        showBottomMenu(adapter.getSelectedData().size());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes straight into data, and the whole list is passed with the clicked
        // item.
        ResourceInfo.doOpenFile(getActivity(), data.get(position), data);
    }

    @Override
    public void selectedCount(int count) {
        // Called by the adapter whenever its selection count changes, keeping the bottom menu in
        // step.
        showBottomMenu(count);
    }
}
