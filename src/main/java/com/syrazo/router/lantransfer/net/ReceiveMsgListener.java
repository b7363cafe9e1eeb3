/*
 * Callback that receives one Android Message each time a message arrives.
 */
package com.syrazo.router.lantransfer.net;

import android.os.Message;

public interface ReceiveMsgListener {
	void receive(Message message);
}
