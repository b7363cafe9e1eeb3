/*
 * Callback that receives the list of ClientScanResult entries once a scan has finished.
 */
package com.syrazo.router.lantransfer.hottranslate;

import java.util.ArrayList;

public interface FinishScanListener {
    public void onFinishScan(ArrayList<ClientScanResult> scanResult);
}
