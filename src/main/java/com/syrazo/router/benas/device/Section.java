/*
 * Holds one volume's name and free space as GetSysInfo.parse builds them; no setters exist, so
 * both stay as constructed.
 */
package com.syrazo.router.benas.device;

import java.io.Serializable;

/**
 * One volume (partition) of the router's USB disk, as the router reports it. Sizes are in KB.
 */
public class Section implements Serializable {
	private static final long serialVersionUID = 1L;

	private String volume;
	/**
	 * Kept in KB as the router reports it, not converted to bytes.
	 */
	private long freeSize;

	public Section(String volume, long freeSize) {
		this.volume = volume;
		this.freeSize = freeSize;
	}

	public String getVolume() {
		return volume;
	}

	public long getFreeSize() {
		return freeSize;
	}
}
