package com.solvevan.pinche.entity;

/**
 * Update info. Every field is text, including the version number and the force-update flag.
 */
public class Version {
    public String version; // 版本号
    public String versionname; // 版本名称
    public String versionremark; // 版本说明
    public String publisheruser; // 发布人员
    public String downloadurl; // 下载地址
    public String isforceupdate; // 是否强制更新
}
