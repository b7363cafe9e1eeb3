/*
 * Holds one series with its descriptive text, episode counts and the subscribed and new-episode
 * flags, as built by Parser from server JSON. Three constructors fill different subsets of fields,
 * and the rest keep Java defaults. getUpdateDescription derives a display label from updatecount
 * and totalcount.
 */
package com.bratenor.zhuiju.activity.follow.bean;

import java.io.Serializable;

/** 描述一个剧集. */
public class PlayBean implements Serializable {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 3926147839268302892L;

	/**
	 * Takes an int id, widened to long; director, introduction and totalcount stay null or 0.
	 */
	public PlayBean(int playid, String name, String alias, String playactor,
			String area, String pic, int updatecount, boolean issubscibe) {
		super();
		this.playid = playid;
		this.name = name;
		this.alias = alias;
		this.playactor = playactor;
		this.area = area;
		this.pic = pic;
		this.updatecount = updatecount;
		this.issubscibe = issubscibe;
	}

	/**
	 * Used by Parser.parserOnLinePlays; newed keeps its false default.
	 */
	public PlayBean(long playid, String name, String alias, String playactor,
			String director, String area, String pic, String introduction,
			int updatecount, boolean issubscibe, int totalcount) {
		super();
		this.playid = playid;
		this.name = name;
		this.alias = alias;
		this.playactor = playactor;
		this.director = director;
		this.area = area;
		this.pic = pic;
		this.introduction = introduction;
		this.updatecount = updatecount;
		this.issubscibe = issubscibe;
		this.totalcount = totalcount;
	}

	/**
	 * Used by Parser.parserLocalPlays; this is the only constructor that takes newed.
	 */
	public PlayBean(long playid, String name, String alias, String playactor,
			String director, String area, String pic, String introduction,
			int updatecount, boolean issubscibe, boolean newed, int totalcount) {
		super();
		this.playid = playid;
		this.name = name;
		this.alias = alias;
		this.playactor = playactor;
		this.director = director;
		this.area = area;
		this.pic = pic;
		this.introduction = introduction;
		this.updatecount = updatecount;
		this.totalcount = totalcount;
		this.issubscibe = issubscibe;
		this.newed = newed;
	}

	/**
	 * Parser.parserLocalPlays sets newed when fewer episodes were watched than exist; setNewed can
	 * change it afterwards.
	 */
	public boolean isNewed() {
		return newed;
	}

	public void setNewed(boolean newed) {
		this.newed = newed;
	}

	/**
	 * Leaves every field at its default: null strings, zero counts and false flags.
	 */
	public PlayBean() {

	}

	/** 剧集id. */
	private long playid;
	/** 剧集标题. */
	private String name;
	/** 副标题. */
	private String alias;
	/** 主演. */
	private String playactor;

	/**
	 * Director name; null when built by the eight-argument constructor.
	 */
	private String director;
	/** 地区. */
	private String area;
	/** 海报. */
	private String pic;
	/** 简介. */
	private String introduction;
	/** 总集数. */
	private int totalcount;
	/** 已更新集数. */
	private int updatecount;
	/** 是否被收藏. */
	private boolean issubscibe;
	/** 是否有新的视频未播放. */
	private boolean newed = false;

	public long getPlayid() {
		return playid;
	}

	public void setPlayid(long playid) {
		this.playid = playid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPlayactor() {
		return playactor;
	}

	public void setPlayactor(String playactor) {
		this.playactor = playactor;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getUpdatecount() {
		return updatecount;
	}

	public void setUpdatecount(int updatecount) {
		this.updatecount = updatecount;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public boolean isIssubscibe() {
		return issubscibe;
	}

	public void setIssubscibe(boolean issubscibe) {
		this.issubscibe = issubscibe;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	@Override
	public String toString() {
		return "PlayBean [playid=" + playid + ", name=" + name + ", alias="
				+ alias + ", playactor=" + playactor + ", director="
				+ director + ", area=" + area + ", pic=" + pic
				+ ", introduction=" + introduction + ", updatecount="
				+ updatecount + ", totalcount=" + totalcount + ", issubscibe="
				+ issubscibe + ", newed=" + newed + "]";
	}
	/**
	 * 获取更新状态描述.
	 * @return 更新状态描述
	 */
	public String getUpdateDescription() {
		// Checks run in order: updatecount 0 gives 待更新 even when totalcount is also 0; otherwise
		// equal counts give the total plus 集全, so 24 of 24 gives 24集全; any other pair gives 更新到第
		// plus updatecount plus 集, so 10 of 24 gives 更新到第10集. An updatecount above totalcount also
		// falls into the last case.
		return getUpdatecount() == 0 ? "待更新"
				: getUpdatecount() == getTotalcount() ? getTotalcount() + "集全"
						: "更新到第" + getUpdatecount() + "集";
	}
}
