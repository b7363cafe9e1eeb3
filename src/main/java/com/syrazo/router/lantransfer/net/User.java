/*
 * Holds the user name, IP, host name and phone type of one network device. Equality and hashCode
 * rest on the IP alone, so a set or map of User keeps one entry per IP, however the other fields
 * differ.
 */
package com.syrazo.router.lantransfer.net;

/**
 * A device found on the network. Two users are the same device when their IPs match.
 */
public class User {

	private String userName;
	private String ip;
	private String hostName;
	private String phoneType;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof User)) {
			return false;
		}
		String other = ((User) o).ip;
		// Two users whose IPs are both null are equal, and hashCode gives 0 for both, so the two
		// methods stay consistent.
		return ip == null ? other == null : ip.equals(other);
	}

	@Override
	public int hashCode() {
		return ip == null ? 0 : ip.hashCode();
	}
}
