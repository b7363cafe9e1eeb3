/*
 * Sends one status line to the hotspot owner on its own thread and then closes the socket without
 * reading any reply. The local address is taken from the connected socket, so it is the one on the
 * interface that reaches the owner.
 */
package com.syrazo.router.lantransfer.hottranslate;

import android.util.Log;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells the hotspot owner that this phone came online (1100) or went offline (1200): one line
 * "code:ip:name" to its TCP port 52300, where ip is this phone's address on that connection.
 */
public class SendDataThread extends Thread {

	public static final int PORT = 52300;
	private static final int CONNECT_TIMEOUT = 2000;

	private final String host;
	private final int code;
	private final String name;

	public SendDataThread(String host, int code, String name) {
		this.host = host;
		this.code = code;
		this.name = name;
	}

	@Override
	public void run() {
		Socket socket = new Socket();
		try {
			// Waits at most 2 seconds to connect; any failure is only logged.
			socket.connect(new InetSocketAddress(host, PORT), CONNECT_TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// For example, code 1100 sends 1100, a colon, the local IP, a colon, the name and a
			// newline.
			out.write(code + ":" + socket.getLocalAddress().getHostAddress() + ":" + name + "\n");
			out.flush();
		} catch (Exception e) {
			Log.i(SendDataThread.class.getSimpleName(), "no hotspot owner at " + host + ": " + e);
		} finally {
			try {
				// Closing in finally frees the socket whether or not the send worked; errors while
				// closing are ignored.
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
