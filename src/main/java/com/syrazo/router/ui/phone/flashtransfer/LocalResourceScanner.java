/*
 * Subclasses implement startScan and report results through notifyComplete, which passes the list
 * to the listener set earlier; with no listener set, the result is dropped.
 */
package com.syrazo.router.ui.phone.flashtransfer;

import android.content.Context;

import java.util.List;

public abstract class LocalResourceScanner<T> {

    public static interface OnScanCompleteListener<T> {
        public void complete(List<T> list);
    }

    protected OnScanCompleteListener<T> listener;

    public abstract void startScan(Context context);

    public void notifyComplete(List<T> data) {
        if (listener != null) {
            listener.complete(data);
        }
    }

    public void setOnScanCompleteListener(OnScanCompleteListener<T> listener) {
        this.listener = listener;
    }
}
