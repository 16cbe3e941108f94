package com.altavio.views;

/**
 * 参照模式.
 * <p>
 * 基于宽度计算高度或基于高度计算宽度.
 */
public enum RatioDatumMode {

  /**
   * 以宽度为基准计算高度.
   */
  DATUM_WIDTH,

  /**
   * 以高度为基准计算宽度.
   */
  DATUM_HEIGHT

}
