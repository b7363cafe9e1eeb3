/*
 * Turns the router's system-info JSON reply into one snapshot. parse checks that the reply is a
 * successful answer, copies the flat fields, prefixes the WebDAV path with the router URL and
 * collects each volume's name and free size. The convenience getters read only the first volume,
 * falling back to an empty string or zero when the router reports none. parse is the only code
 * here that fills the fields; the implicit constructor leaves them unset with an empty volume
 * list.
 */
package com.syrazo.router.benas.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The router's configuration, as answered to cgi-bin/dev.cgi?actName=system&reqName=getSysInfo:
 * {"actName":"system","result":true,"values":{"ssid":..,"webdavPath":"/webdav","webdavUser":..,
 * "webdavPassword":..,"diskMount":true,"sections":[{"volume":"sda1","totalSize":KB,"freeSize":KB}]}}.
 * The WebDAV URLs are built on the router address the request went to.
 */
public class GetSysInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String ssid;
	private String webdavRootUrl;
	private String webdavUsername;
	private String webdavPassword;
	private boolean diskMount;
	/**
	 * Starts empty so the first-volume getters can test isEmpty without a null check; only parse
	 * adds to it.
	 */
	private List<Section> sectionList = new ArrayList<Section>();

	/**
	 * Reads the reply; throws IllegalArgumentException when it is no successful answer.
	 */
	public static GetSysInfo parse(String reply, String routerUrl) {
		JSONObject json;
		try {
			// fastjson reports malformed text with a RuntimeException, which is rewrapped so
			// callers catch one exception type for both bad and refused replies.
			json = JSON.parseObject(reply);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("not a router reply: " + reply, e);
		}
		// The null test covers replies that parse to nothing; a missing result field reads as
		// false and so counts as a refusal.
		if (json == null || !json.getBooleanValue("result") || json.getJSONObject("values") == null) {
			throw new IllegalArgumentException("router refused: " + reply);
		}
		JSONObject values = json.getJSONObject("values");
		GetSysInfo info = new GetSysInfo();
		info.ssid = values.getString("ssid");
		// Plain concatenation: a router URL without a closing slash plus a path of /webdav gives
		// the router URL followed by /webdav.
		info.webdavRootUrl = routerUrl + values.getString("webdavPath");
		info.webdavUsername = values.getString("webdavUser");
		info.webdavPassword = values.getString("webdavPassword");
		info.diskMount = values.getBooleanValue("diskMount");
		JSONArray sections = values.getJSONArray("sections");
		// A missing sections array leaves the volume list empty rather than failing the parse.
		for (int i = 0; sections != null && i < sections.size(); i++) {
			JSONObject s = sections.getJSONObject(i);
			// Only the volume name and free size are kept; a missing freeSize reads as 0.
			info.sectionList.add(new Section(s.getString("volume"), s.getLongValue("freeSize")));
		}
		return info;
	}

	public String getSsid() {
		return ssid;
	}

	/** The WebDAV root, without a closing slash, e.g. http://192.168.168.1/webdav */
	public String getWebdavRootUrl() {
		return webdavRootUrl;
	}

	/** The first volume's folder with a closing slash, e.g. http://192.168.168.1/webdav/sda1/; "" with no volume. */
	public String getWebdavSectionFirstUrl() {
		if (sectionList.isEmpty()) {
			return "";
		}
		// For example, a root of <root> and a first volume sda1 give <root>/sda1/.
		return webdavRootUrl + "/" + sectionList.get(0).getVolume() + "/";
	}

	public String getWebdavUsername() {
		return webdavUsername;
	}

	public String getWebdavPassword() {
		return webdavPassword;
	}

	public boolean isDiskMount() {
		return diskMount;
	}

	public List<Section> getSectionList() {
		return sectionList;
	}

	/** Free space of the first volume in KB, 0 with none. */
	public long getFirstSectionFreeSize() {
		return sectionList.isEmpty() ? 0 : sectionList.get(0).getFreeSize();
	}
}
