package com.syrazo.router.ui.phone.settings.upgrade;

/**
 * APP版本信息
 * 
 */
public class AppVersion {
    /**
     * Key
     */
    public String AppKey;
    /**
     * 名称
     */
    public String AppName;
    /**
     * 版本描述
     */
    public String AppDescription;
    /**
     * 版本号
     */
    public String Version;
    /**
     * 下载链接
     */
    public String Link;

    /**
     * 是否自动更新
     */
    public int IsAutoUpgrade;

    /**
     * 版本说明
     */
    public String VersionDescription;
}
