package com.altavio.modules.view.common.discovery.bean;

/**
 * Row data for the article list and the detail screen; Article implements it.
 */
public interface IArticleItem {
    /** 返回 article id */
    int getArticleId();

    /** 返回文章的图片 */
    String getCoverPicture();

    /** 返回标题 */
    String getTitle();

    /** 返回小标题 */
    String getSubTitle();
}
