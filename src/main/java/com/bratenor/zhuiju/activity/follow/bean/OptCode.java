package com.bratenor.zhuiju.activity.follow.bean;

/**
 *  接口操作码，代表操作的方法.
 * 
 */
public interface OptCode {

	/** 请求正常. */
	String RESULET_OK = "000000";
	/** 访问剧集分类集合. */
	int PLAY_CLASSIFY = 100001;

	/** 访问剧集基本信息. */
	int PLAY_INFO = 100002;

	/** 访问剧集视频名称列表集合. */
	int PLAY_LIST = 100003;
	/**
	 * 视频下载访问.
	 */
	int DOWNLOAD = 100004;

	/** 收藏剧集访问. */
	int SUBSCRIBE = 100005;

	/** 删除已收藏的剧集访问. */
	int DELETE = 100006;
	
	/**
	 * 最新版本
	 */
	int LATEST_SOFT_VERSION = 100070;
	
	/**
	 * 意见反馈
	 */
	int USER_FEEDBACK = 100080;
	/**
	 * 搜索.
	 */
	int SEARCH = 100090;
	/** 热点剧集访问. */
	int HOT = 100010;
}
