/*
 * Holds one process-wide set of share fields, filled through chained setters and cleared by
 * release.
 */
package com.altavio.modules.view.common.shared;

import com.altavio.utils.LetuUtils;

/**
 * 用来存放分享内容信息
 */
public class ShareData {
  private static ShareData instance;//单例

  private ShareData() {
  }

  /**
   * Creates the single instance on first call; every later call returns that same object.
   */
  public static ShareData getInstance() {
    if (instance == null) {
      instance = new ShareData();
    }
    return instance;
  }

  /**
   * 获取缩略图url
   */
  public String thumbUrl;
  /**
   * 获取分享标题
   */
  public String title;
  /**
   * 获取分享描述
   */
  public String desc;
  /**
   * 获取分享的url
   */
  public String url;

  /**
   * 微信小程序路径
   */
  public String path;


  public ShareData setUrl(String url) {
    this.url = url;
    // Returns the shared instance, which is this object because only getInstance constructs one,
    // so the setters can be chained.
    return instance;
  }

  public ShareData setDesc(String desc) {
    this.desc = desc;
    return instance;
  }

  public ShareData setThumbUrl(String thumbUrl) {
    this.thumbUrl = thumbUrl;
    return instance;
  }

  public ShareData setTitle(String title) {
    this.title = title;
    return instance;
  }

  public ShareData setPath(String sId) {
    // Builds a query path from the share id and the lowercased build role; for sId 42 it contains
    // sId=42&type=timeline&platform=android&s= followed by that role.
    this.path = String.format("/pages/share/index?sId=%s&type=timeline&platform=android&s=%s", sId, LetuUtils.getCurrentBuildRole().toLowerCase());
    return instance;
  }

  /**
   * 释放存储的数据
   */
  public void release() {
    thumbUrl = "";
    title = "";
    desc = "";
    url = "";
    path = "";
  }


}
