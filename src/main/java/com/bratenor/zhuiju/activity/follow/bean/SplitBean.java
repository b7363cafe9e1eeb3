package com.bratenor.zhuiju.activity.follow.bean;

import java.io.Serializable;

/** One part of an online video: its duration and its address. */
public class SplitBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String duration;
	private String realurl;

	public SplitBean(String duration, String realurl) {
		this.duration = duration;
		this.realurl = realurl;
	}

	public String getDuration() {
		return duration;
	}

	public String getRealurl() {
		return realurl;
	}

	@Override
	public String toString() {
		return "SplitBean [duration=" + duration + ", realurl=" + realurl + "]";
	}
}
