/*
 * Fills its parent with an empty-state panel made of a background image and a hint text, both
 * bound by ButterKnife from an inflated layout. The showEmpty overloads make the panel visible and
 * set the text, the image or both. hide makes the whole panel gone. The style setters reach into
 * the bound views directly.
 */
package com.altavio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;

public class CommonEmptyView extends FrameLayout {

  @BindView(com.melsadex.santu.R.id.container)
  RelativeLayout mContainer;
  @BindView(R.id.common_hint_text)
  TextView mHintTextView;
  @BindView(R.id.background)
  ImageView mBackground;

  public CommonEmptyView(Context context) {
    super(context);
    init();
  }

  public CommonEmptyView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CommonEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // Inflated without a parent and then added, so its root gets this frame's default layout
    // params rather than its own XML layout attributes.
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_empty_layout, null);
    addView(rootView);
    // Looks up the annotated fields inside rootView; they stay null until this runs.
    ButterKnife.bind(this, rootView);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // Params applied later, such as by XML inflation or addView with params, replace these.
    setLayoutParams(params);
  }

  /**
   * Leaves the background image as it was.
   */
  public void showEmpty(String hintText) {
    setVisibility(VISIBLE);
    mHintTextView.setVisibility(VISIBLE);
    mHintTextView.setText(hintText);
  }

  public void showEmpty(int resId){
    setVisibility(VISIBLE);
    // Hides the hint text. The showEmpty calls that take text make it visible again.
    mHintTextView.setVisibility(GONE);
    mBackground.setImageResource(resId);
  }

  public void showEmpty(String hintText,int resId){
    setVisibility(VISIBLE);
    mHintTextView.setVisibility(VISIBLE);
    mHintTextView.setText(hintText);
    mBackground.setImageResource(resId);
  }

  /**
   * Takes a CharSequence so styled text keeps its spans.
   */
  public void showEmpty(CharSequence c,int resId){
    setVisibility(VISIBLE);
    mHintTextView.setVisibility(VISIBLE);
    mHintTextView.setText(c);
    mBackground.setImageResource(resId);
  }

  public void hide() {
    setVisibility(GONE);
  }

  /**
   * None of the showEmpty methods makes the image visible again; setting a new resource leaves it
   * gone.
   */
  public void hideBackground(){
    mBackground.setVisibility(GONE);
  }

  /**
   * Colours the inner container rather than this frame.
   */
  @Override
  public void setBackgroundColor(int color) {
    mContainer.setBackgroundColor(color);
  }

  public void setTextSize(float size) {
    mHintTextView.setTextSize(size);
  }

  public void setTextColor(int color) {
    mHintTextView.setTextColor(color);
  }

  public TextView getTextView() {
    return mHintTextView;
  }

  public void setTextMarginTop(int margin) {
    // Requires the hint's layout params to be MarginLayoutParams, or the cast throws
    // ClassCastException; the margin is in px.
    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mHintTextView.getLayoutParams();
    p.topMargin = margin;
    mHintTextView.setLayoutParams(p);
  }
}
