/*
 * Builds and parses the colon-separated discovery line. The no-argument constructor starts an
 * outgoing message with a fresh packet number and the Android phone type, setters fill in the
 * rest, and getProtocolString serializes it. The string constructor reverses this, decoding each
 * field. The packet counter is static, so all instances share one sequence.
 */
package com.syrazo.router.lantransfer.net;

/**
 * The discovery datagram, one line of colon-separated fields in the manner of IP Messenger:
 * version:packetNo:senderName:senderHost:commandNo:transferPort:phoneType:additionalSection.
 * Names are percent-encoded so a ':' in them cannot shift the fields. This app always sends
 * phone type "Android"; a datagram from a client that leaves out the trailing fields parses
 * with those fields null.
 */
public class IpMessageProtocol {

	public static final String VERSION = "1";
	public static final String PHONE_TYPE = "Android";

	/**
	 * Seeded with the current time in seconds so that numbers differ between runs; nextPacketNo
	 * increments it under the class lock.
	 */
	private static long packetCounter = System.currentTimeMillis() / 1000;

	private String packetNo;
	private String senderName;
	private String senderHost;
	private int commandNo;
	private int transferPort;
	private String phoneType;
	private String additionalSection;

	public IpMessageProtocol() {
		packetNo = String.valueOf(nextPacketNo());
		phoneType = PHONE_TYPE;
	}

	/**
	 * Parses a received datagram. Text that is not a message of this protocol gives command 0,
	 * which no handler acts on.
	 */
	public IpMessageProtocol(String protocolString) {
		// The limit of 8 keeps any colons in the last field inside additionalSection. For example,
		// 1:5:a:b:32:9000:Android:x:y gives additionalSection x:y.
		String[] fields = protocolString.split(":", 8);
		// Field 0, the version, is not read or checked.
		packetNo = field(fields, 1);
		senderName = field(fields, 2);
		senderHost = field(fields, 3);
		// A missing or non-numeric command becomes 0 through number.
		commandNo = number(field(fields, 4));
		transferPort = number(field(fields, 5));
		phoneType = field(fields, 6);
		// Taken raw rather than decoded, matching getProtocolString, which writes it unencoded.
		additionalSection = fields.length > 7 ? fields[7] : null;
	}

	private static synchronized long nextPacketNo() {
		return ++packetCounter;
	}

	private static String field(String[] fields, int index) {
		if (index >= fields.length) {
			return null;
		}
		try {
			// A malformed percent sequence makes decode throw, and then the raw text is kept.
			return java.net.URLDecoder.decode(fields[index], "UTF-8");
		} catch (Exception e) {
			return fields[index];
		}
	}

	private static String encode(String value) {
		if (value == null) {
			// Null becomes an empty field, which parses back as an empty string, not null.
			return "";
		}
		try {
			return java.net.URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	private static int number(String value) {
		try {
			// A null value throws here as well and so gives 0.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getProtocolString() {
		// Names go through encode. For example, a sender name a:b is sent as a%3Ab, so the line
		// still splits into the same eight fields.
		return VERSION + ":" + packetNo + ":" + encode(senderName) + ":" + encode(senderHost) + ":"
				+ commandNo + ":" + transferPort + ":" + encode(phoneType) + ":"
				+ (additionalSection == null ? "" : additionalSection);
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderHost() {
		return senderHost;
	}

	public void setSenderHost(String senderHost) {
		this.senderHost = senderHost;
	}

	public int getCommandNo() {
		return commandNo;
	}

	public void setCommandNo(int commandNo) {
		this.commandNo = commandNo;
	}

	public void setTransferPort(int transferPort) {
		this.transferPort = transferPort;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getAdditionalSection() {
		return additionalSection;
	}
}
