/*
 * Base class for transfer-record fragments. On attach it stores the host activity as an
 * IChoiceActionBar, which subclasses reach through getChoiceActionBar, and it declares the
 * abstract handlers for the select-all, delete, cancel and select actions. Its static helpers turn
 * a LanFileInfo's mCompletedStatus into a status string and a matching color. For a pending
 * record, both helpers read the "isFindDev" preference to choose between a waiting state and a
 * failure state.
 */
package com.syrazo.router.lantransfer.pager;

import android.app.Activity;
import android.graphics.Color;
import android.izy.preference.PreferencesUtils;
import android.support.v4.app.BaseFragment;
import android.view.View;

import com.syrazo.router.lantransfer.service.LanFileInfo;

/**
 * 传输记录
 */
public abstract class LanRecordFragment extends BaseFragment {

    private IChoiceActionBar activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements IChoiceActionBar,
        // so every host must implement it.
        this.activity = (IChoiceActionBar) activity;
    }

    /**
     * 获取选择操作栏
     */
    public IChoiceActionBar getChoiceActionBar() {
        // Returns null until onAttach has run.
        return activity;
    }

    /**
     * 全选状态改变
     */
    public abstract void onCheckAllChanged(View checkbox, boolean isChecked);

    public abstract void onDeleteClick(View delete);

    public abstract void onCheckCancelClick(View cancel);

    public abstract void onSelecteClick(View choice);

    /**
     * 选择框 控制
     */
    public interface IChoiceActionBar {

        void showSelectionFooter(boolean isShow);

        void showSelectionNav(boolean isShow);

        void setItemCheckedCount(int checkedItemCount, LanFileInfo allItemCount);

    }

    /**
     * Does nothing by default; subclasses may override it to react to progress updates.
     */
    public void notifyUpdateProgress(String action, long infoId, long currentBytes, int status) {

    }

    public static String getProgressText(LanFileInfo info) {
        switch (info.mCompletedStatus) {
            case LanFileInfo.STATUS_RUNNING:
                int progress = info.getProgress();
                // Caps the displayed value at 100, so a progress of 105 shows "正在传输100%".
                progress = progress >= 100 ? 100 : progress;
                return "正在传输" + progress + "%";
            case LanFileInfo.STATUS_CANCELED:
                return "已暂停";
            case LanFileInfo.STATUS_SUCCESS:
                return info.getLastModificationString();
            case LanFileInfo.STATUS_PENDING:
                // If the preference is missing it counts as false, so a pending record shows
                // "发送失败" or "接收失败" depending on its direction.
                boolean resultBoolean = PreferencesUtils.getBoolean("isFindDev", false);
                return resultBoolean ? "等待中" : info.isSend() ? "发送失败" : "接收失败";
        }
        // Any status not listed above is shown as a failure, worded by direction.
        return info.isSend() ? "发送失败" : "接收失败";
    }

    public static int getProgressTextColor(LanFileInfo info) {
        switch (info.mCompletedStatus) {
            case LanFileInfo.STATUS_RUNNING:
                return Color.parseColor("#30A3EE");
            case LanFileInfo.STATUS_CANCELED:
            case LanFileInfo.STATUS_SUCCESS:
                return Color.parseColor("#888888");
            case LanFileInfo.STATUS_PENDING:
                boolean resultBoolean = PreferencesUtils.getBoolean("isFindDev", false);
                // Uses the same preference test as the pending text, so a waiting record is blue
                // and a failed one is red.
                return resultBoolean ? Color.parseColor("#30A3EE") : Color.RED;
        }
        return Color.RED;
    }

}
