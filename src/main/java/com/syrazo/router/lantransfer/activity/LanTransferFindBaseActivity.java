/*
 * Gives each subclass one hook for network messages. onCreate creates the shared static
 * NetThreadHelper and registers a listener that forwards every received Message to the abstract
 * processMessage. onDestroy removes that listener before the superclass teardown.
 */
package com.syrazo.router.lantransfer.activity;

import android.os.Bundle;
import android.os.Message;

import com.syrazo.router.application.RouterActivity;
import com.syrazo.router.lantransfer.net.NetThreadHelper;
import com.syrazo.router.lantransfer.net.ReceiveMsgListener;

public abstract class LanTransferFindBaseActivity extends RouterActivity {

    ReceiveMsgListener mReceiveMsgListener = new ReceiveMsgListener() {
        
        @Override
        public void receive(Message msg) {
            processMessage(msg);
        }
    };
    /**
     * Static, so every instance of every subclass shares one helper, and each onCreate or other
     * assignment replaces it.
     */
    protected static NetThreadHelper netThreadHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netThreadHelper = NetThreadHelper.newInstance(this);
        netThreadHelper.addReceiveMsgListener(mReceiveMsgListener);
    }
    
    @Override
    protected void onDestroy() {
        netThreadHelper.removeReceiveMsgListener(mReceiveMsgListener);
        super.onDestroy();
    }
    public abstract void processMessage(Message msg);
}
