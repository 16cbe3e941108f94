/*
 * Callback invoked for each picked media item, told whether multi-select is on, returning a
 * boolean.
 */
package com.altavio.modules.view.common.selector.listener;

import com.altavio.modules.view.common.selector.bean.MediaBean;

public interface OnMediaSelectedListener {

  boolean onSelect(boolean isMultiSelect, MediaBean media);

}
