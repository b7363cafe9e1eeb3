/*
 * Checks the hotspot state by reflection and lists the hotspot's clients by parsing the kernel ARP
 * table on a new thread. Each entry is probed, and the list goes to a FinishScanListener on that
 * same background thread, so callers must switch threads themselves before touching the UI.
 */
package com.syrazo.router.lantransfer.hottranslate;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * This phone's Wi-Fi hotspot: whether it is on (through WifiManager's hidden isWifiApEnabled) and
 * which clients it has, read from the ARP table.
 */
public class WifiApManager {

	private static final String ARP_TABLE = "/proc/net/arp";
	private static final int REACHABLE_TIMEOUT = 300;

	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiApEnabled() {
		try {
			// The method is hidden, so it is called through reflection; any failure, including the
			// method being absent, reads as off.
			return (Boolean) mWifiManager.getClass().getMethod("isWifiApEnabled").invoke(mWifiManager);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Reads the clients on a background thread and hands them to the listener there. Each entry
	 * is probed for reachability; with onlyReachables the unreachable ones are left out.
	 */
	public void getClientList(final boolean onlyReachables, final FinishScanListener finishListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(ARP_TABLE));
					// The first line holds the column titles and is skipped.
					String line = br.readLine(); // column titles
					while ((line = br.readLine()) != null) {
						// Columns are separated by runs of spaces.
						String[] splitted = line.trim().split(" +");
						// IP address, HW type, Flags, HW address, Mask, Device
						if (splitted.length < 6 || !splitted[3].matches("..:..:..:..:..:..")
								|| "00:00:00:00:00:00".equals(splitted[3])) {
							// Skips rows with too few columns, a hardware address not in six
							// colon-separated pairs, or the all-zero address of an incomplete
							// entry.
							continue;
						}
						// Each probe can block for up to 300 ms, so the scan time grows with the
						// number of entries.
						boolean reachable = InetAddress.getByName(splitted[0]).isReachable(REACHABLE_TIMEOUT);
						if (!onlyReachables || reachable) {
							result.add(new ClientScanResult(splitted[0], reachable));
						}
					}
				} catch (Exception e) {
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (Exception e) {
						}
					}
				}
				// Called even when reading fails, with whatever was collected up to that point,
				// possibly an empty list.
				finishListener.onFinishScan(result);
			}
		}).start();
	}
}
