/*
 * Shows two record lists, transfers and inbox, and lets a segmented radio group switch between
 * them, while running the shared selection bar and delete footer for whichever list is on screen.
 * onCreate builds both fragments keyed by radio button id, shows the one initially checked, and
 * registers a receiver for LanHttpService send and receive progress broadcasts. The receiver
 * passes each progress update to every added fragment. Fragments call back through the
 * IChoiceActionBar methods to show the selection nav or footer and to report checked counts. The
 * activity forwards cancel, delete, select and check-all clicks to the current fragment. The
 * receiver registered in onCreate is released in onDestroy, so the two calls must stay paired.
 */
package com.syrazo.router.lantransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrazo.router.R;
import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.lantransfer.pager.InboxLanRecordFragment;
import com.syrazo.router.lantransfer.pager.LanRecordFragment;
import com.syrazo.router.lantransfer.pager.TransportLanRecordFragment;
import com.syrazo.router.lantransfer.service.LanFileInfo;
import com.syrazo.router.lantransfer.service.LanHttpService;

import java.util.HashMap;
import java.util.Map;

public class LanTransferRecordActivity extends RouterActivity implements LanRecordFragment.IChoiceActionBar,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ToggleButton toggleCheckAll;
    private TextView txtCheckCount;
    private Button btnCheckCancel;
    private View checkNavLayout;
    private ViewGroup footerSelectionLayout;
    private RadioGroup grdoSegmented;
    private Button btnDelete;
    /**
     * Reset to -1 when selection starts and compared with each reported checked count; -1 never
     * equals a count, so until it holds a real total the check-all toggle is never checked
     * automatically.
     */
    public static int checkAllCount = -1;

    /**
     * Keyed by the rbtnTransfer and rbtnInbox ids, so only those two radio ids resolve to a
     * fragment; both live for the whole activity.
     */
    private Map<Integer, LanRecordFragment> fragmentMap = new HashMap<Integer, LanRecordFragment>();
    /**
     * Null until the first showFragment call; showFragment uses it to skip a repeat selection and
     * to know which fragment to cancel and hide.
     */
    private LanRecordFragment currmentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.router_lantransfer_record);

        // title actionbar
        checkNavLayout = this.findViewById(R.id.checkNavLayout);
        btnCheckCancel = (Button) this.findViewById(R.id.btnCheckCancel);
        txtCheckCount = (TextView) this.findViewById(R.id.txtCheckCount);
        toggleCheckAll = (ToggleButton) this.findViewById(R.id.toggleCheckAll);
        footerSelectionLayout = (ViewGroup) this.findViewById(R.id.footerSelectionLayout);

        btnDelete = (Button) this.findViewById(R.id.btnDelete);
        btnCheckCancel.setOnClickListener(this);
        toggleCheckAll.setOnClickListener(this);
        this.findViewById(R.id.ibtnBack).setOnClickListener(this);
        this.findViewById(R.id.txtSelect).setOnClickListener(this);

        btnDelete.setOnClickListener(this);

        // Both fragments are created once here, so switching tabs later reuses the same instances
        // and their state.
        fragmentMap.put(R.id.rbtnTransfer, newLanRecordFragment(this, TransportLanRecordFragment.class));
        fragmentMap.put(R.id.rbtnInbox, newLanRecordFragment(this, InboxLanRecordFragment.class));

        grdoSegmented = (RadioGroup) this.findViewById(R.id.grdoSegmented);
        grdoSegmented.setOnCheckedChangeListener(this);

        // currmentFragment is still null, so this first call only adds the fragment, without
        // cancelling a selection or hiding anything.
        showFragment(fragmentMap.get(grdoSegmented.getCheckedRadioButtonId()));
        IntentFilter filter = new IntentFilter();
        filter.addAction(LanHttpService.ACTION_SEND_PROGRESS);
        filter.addAction(LanHttpService.ACTION_RECV_PROGRESS);
        registerReceiver(transferReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the receiver may only be unregistered once it
        // has been registered.
        unregisterReceiver(transferReceiver);
    }

    //不做保存: onCreate adds the fragments anew, so none are to be restored on top of them
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Fragment.instantiate builds the class by name through its no-argument constructor; the cast
     * requires cls to be a LanRecordFragment subclass.
     */
    private LanRecordFragment newLanRecordFragment(Context context, Class<?> cls) {
        return (LanRecordFragment) Fragment.instantiate(context, cls.getName());
    }

    /**
     * Fragments not yet added are skipped, so a list that has never been shown receives no
     * progress updates.
     */
    private void notifyUpdateProgress(String action, long id, int state, long complete) {
        for (LanRecordFragment frm : fragmentMap.values()) {
            if (frm.isAdded()) {
                frm.notifyUpdateProgress(action, id, complete, state);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtnBack:
            // Starts LanTransferActivity rather than finishing this one.
            Intent intent = new Intent(this, LanTransferActivity.class);
            startActivity(intent);
            break;
        // Leaves choice mode: hides the nav and footer and unchecks the toggle. A transport
        // fragment is cleared and then has choice mode turned off on its adapter; any other
        // fragment is told through onCheckCancelClick first. showFragment also runs this branch
        // through performClick whenever the tab changes.
        case R.id.btnCheckCancel:
            showSelectionNav(false);
            showSelectionFooter(false);
            toggleCheckAll.setChecked(false);
            if (currmentFragment instanceof TransportLanRecordFragment) {
                currmentFragment.onCheckAllChanged(v, false);
                ((TransportLanRecordFragment) currmentFragment).getRecordFragmentAdapter().setChoiceMode(false);
            } else {
                currmentFragment.onCheckCancelClick(v);
                currmentFragment.onCheckAllChanged(v, false);
            }
            break;
        case R.id.btnDelete:
            currmentFragment.onDeleteClick(v);
            toggleCheckAll.setChecked(false);
            break;
        case R.id.txtSelect:
            showSelectionNav(true);
            // Cleared before the fragment enters selection, so a total kept from an earlier
            // selection cannot check the toggle.
            checkAllCount = -1;
            currmentFragment.onSelecteClick(v);
            break;
        case R.id.toggleCheckAll:
            // The ToggleButton has already flipped by the time onClick runs, so isChecked gives
            // the new state.
            currmentFragment.onCheckAllChanged(v, toggleCheckAll.isChecked());
            break;
        default:
            break;
        }
    }

    @Override
    public void showSelectionNav(boolean shouldBeVisible) {
        // Visibility changes only when it differs from the request; hiding the nav also resets the
        // count text.
        boolean isVisible = checkNavLayout.getVisibility() == View.VISIBLE;

        if (shouldBeVisible) {
            if (!isVisible) {
                checkNavLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (isVisible) {
                checkNavLayout.setVisibility(View.GONE);
                txtCheckCount.setText("\u5df2\u9009\u62e90\u9879");
            }
        }

    }

    @Override
    public void setItemCheckedCount(int checkedCount, LanFileInfo info) {
        Log.i("TAGTest", "checkedCount: " + checkedCount);
        txtCheckCount.setText("\u5df2\u9009\u62e9" + checkedCount + "\u9879");

        boolean isShow = checkedCount > 0;
        showSelectionFooter(isShow);

        if (!isShow) {
            showSelectionFooter(false);
        }

        if (checkNavLayout.getVisibility() == View.VISIBLE) {
            if (checkedCount == 0) {
                toggleCheckAll.setChecked(false);
            } else if (checkedCount == checkAllCount) {
                Log.i("Record", "number: " + checkedCount);
                toggleCheckAll.setChecked(true);
            }
        }
    }

    @Override
    public void showSelectionFooter(boolean shouldBeVisible) {
        // The visibility check keeps repeated calls from replaying the appear or disappear
        // animation.
        boolean isVisible = footerSelectionLayout.getVisibility() == View.VISIBLE;

        if (shouldBeVisible) {
            if (!isVisible) {
                footerSelectionLayout.setVisibility(View.VISIBLE);
                footerSelectionLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_appear));
            }
        } else {
            if (isVisible) {
                footerSelectionLayout.setVisibility(View.GONE);
                footerSelectionLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.footer_disappear));
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showFragment(fragmentMap.get(checkedId));
    }

    /**
     * Returns at once when the chosen fragment is already current. Otherwise it cancels any
     * selection on the old fragment, hides it in its own transaction, and then adds the new
     * fragment the first time or shows it afterwards. Hidden fragments stay attached, so their
     * lists and progress updates continue.
     */
    private void showFragment(LanRecordFragment mFragment) {
        if (mFragment.equals(currmentFragment)) {
            return;
        }
        if (currmentFragment != null) {
            btnCheckCancel.performClick();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(currmentFragment);
            ft.commit();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!mFragment.isAdded()) {
            ft.add(R.id.frmContent, mFragment).commit();
        } else {
            ft.show(mFragment).commit();
        }

        currmentFragment = mFragment;
    }

    private BroadcastReceiver transferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Missing extras fall back to -1 for the id and status and 0 for the byte count.
            long id = intent.getLongExtra(LanHttpService.EXTRA_TRANSFER_ID, -1);
            int status = intent.getIntExtra(LanHttpService.EXTRA_TRANSFER_STATUS, -1);
            long complete = intent.getLongExtra(LanHttpService.EXTRA_CURRENT_BYTES, 0);
            notifyUpdateProgress(action, id, status, complete);
        }
    };

}
