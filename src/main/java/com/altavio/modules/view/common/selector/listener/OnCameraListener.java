/*
 * Callback pair for a camera entry: handling its click and supplying its text.
 */
package com.altavio.modules.view.common.selector.listener;

public interface OnCameraListener {

  void onCameraClick();
  String cameraText();
}
