package com.altavio.views;

/**
 * 依照比例自动测量尺寸.
 */
public interface RatioMeasureDelegate {

  /**
   * 设置宽度或高度相对于高度或宽度的比例.
   * <pre>
   *   widthRatio 或者 heightRatio 如果都为 0，则比例无效.
   *   <li>如果参照模式为基于宽度计算高度
   *     <ol>widthRatio 如果 > 0，则视为相对于宽度的比例值；否则为实际宽度尺寸</ol>
   *     <ol>heightRatio 表示相对于宽度的高度比例</ol>
   *   </li>
   *   <li>如果参照模式为基于高度计算宽度
   *     <ol>heightRatio 如果 > 0，则视为相对于高度的比例值；否则为实际高度尺寸</ol>
   *     <ol>widthRatio 表示相对于高度的宽度比例</ol>
   *   </li>
   * </pre>
   *
   * @param mode        参考依据模式
   * @param widthRatio  宽度比例
   * @param heightRatio 高度比例
   */
  void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio);

  /**
   * Receives the width and height to report as the measured size once the ratio has been applied.
   */
  void setDelegateMeasuredDimension(int measuredWidth, int measuredHeight);
}
