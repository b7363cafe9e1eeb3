/*
 * Wraps one xUtils DbUtils handle on the database record_db and offers lookups and saves for
 * PlayRecordBean and DownloadRecordBean rows. Every method catches DbException, prints its stack
 * trace and returns normally, so callers never see a database failure. After a failure, single
 * lookups return null, list lookups return an empty list, and saves give no sign of it.
 */
package com.bratenor.zhuiju.activity.follow.bean.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class RecordDbUtil {


	private DbUtils dbUtils;

	/**
	 * The handle is opened once here, and the context is used for nothing else.
	 */
	public RecordDbUtil(Context context) {
		// 本地数据库使用到工具库 xutil
		dbUtils = DbUtils.create(context, "record_db");
	}

	
	
	// ######################### 播放数据  ##############################
	/**
	 * 返回单个bean
	 * playid:要查询的专辑id
	 * videoid:要查询的视频id
	 * */
	public PlayRecordBean findPlayRecodeBean(long playid,long videoid) {
		// The lookup matches on the playid and videoid columns rather than on the packed id. It
		// returns null both when no row matches and when the query throws.
		PlayRecordBean result = null;
		try {
			result = dbUtils.findFirst(Selector.from(PlayRecordBean.class)
					.where("playid", "=", playid)
					.and("videoid", "=", videoid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}



	/**
	 * 返回某张专辑的所有数据
	 * playid:要查询的专辑id
	 * */
	public List<PlayRecordBean> findAllPlayRecodeBean(long playid) {
		List<PlayRecordBean> result = null;
		try {
			result = dbUtils.findAll(Selector.from(PlayRecordBean.class)
					.where("playid", "=", playid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A null from findAll or from the caught exception becomes an empty list, so callers can
		// always iterate the result.
		if (result == null) {
			result = new ArrayList<PlayRecordBean>();
		}
		return result;
	}

	/**
	 * 新增或更新播放数据
	 * */
	public void savePlayRecode(PlayRecordBean bean) {
		try {
			// saveOrUpdate decides by the bean's id: an existing row with that id is updated,
			// otherwise a new row is inserted.
			dbUtils.saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 新增或更新播放数据
	 * */
	public void saveAllPlayRecode(List<PlayRecordBean> beans) {
		try {
			// The whole list goes in one call, and a DbException is only printed, so the caller
			// gets no signal that the list was not saved.
			dbUtils.saveOrUpdateAll(beans);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	

	// #########################   下载数据  ##############################
	/**
	 * 返回下载单个bean
	 * playid:要查询的专辑id
	 * videoid:要查询的视频id
	 * */
	public DownloadRecordBean findDownloadRecordBean(long playid,long videoid) {
		DownloadRecordBean result = null;
		try {
			result = dbUtils.findFirst(Selector.from(DownloadRecordBean.class)
					.where("playid", "=", playid)
					.and("videoid", "=", videoid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据专辑id返回下载所有数据
	 * playid:要查询的专辑id
	 * */
	public List<DownloadRecordBean> findAllDownloadRecordBean(long playid) {
		List<DownloadRecordBean> result = null;
		try {
			result = dbUtils.findAll(Selector.from(DownloadRecordBean.class)
					.where("playid", "=", playid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (result == null) {
			result = new ArrayList<DownloadRecordBean>();
		}
		return result;
	}

	/**
	 * 新增或更新下载数据
	 * */
	public void saveDownloadRecord(DownloadRecordBean bean) {
		try {
			dbUtils.saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 新增或更新下载数据
	 * */
	public void saveAllDownloadRecord(List<DownloadRecordBean> beans) {
		try {
			dbUtils.saveOrUpdateAll(beans);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
}
