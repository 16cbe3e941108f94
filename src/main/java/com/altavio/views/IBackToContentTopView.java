/*
 * Contract with a single no-argument method, onBackToContentTop.
 */
package com.altavio.views;

public interface IBackToContentTopView {
    void onBackToContentTop();
}
