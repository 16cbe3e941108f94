/*
 * Renders one row per User in a child-switching list: an avatar, a name, a dot badge, a selected
 * mark and a ring around the avatar. Callers fill the two id sets and the current id through
 * chained setters. getView then reads that state on each bind to decide what each row shows. Every
 * branch in getView sets both states of each view it touches, so a recycled row carries nothing
 * over from the previous user.
 */
package com.altavio.modules.view.common.index.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.StringUtils;
import com.altavio.views.ViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChildrenSwitchAdapter extends BaseArrayAdapter<User> {

  /**
   * Ids of the children whose row shows the dot badge. The set belongs to the adapter and is only
   * refilled by its setter.
   */
  Set<Integer> mShowRedPointChildIdSet;

  /**
   * Ids of the children whose avatar gets the coloured ring instead of the plain one.
   */
  Set<Integer> mShowBlueCircleChildIdSet;

  /**
   * Id of the selected child. It stays 0 until setCurrentChildId runs, so a user whose id is 0
   * would show as selected.
   */
  int mCurrentChildId;

  public ChildrenSwitchAdapter(Context context, List<User> objects) {
    super(context, objects);
    mShowRedPointChildIdSet = new HashSet<>();
    mShowBlueCircleChildIdSet = new HashSet<>();
  }

  /**
   * Replaces the set's contents rather than its reference, so the adapter keeps its own copy of
   * the ids. The argument must not be null, because addAll would throw. Returns this for chaining,
   * and rows change only on their next getView.
   */
  public ChildrenSwitchAdapter setShowRedPointChildIdSet(Set<Integer> set) {
    mShowRedPointChildIdSet.clear();
    mShowRedPointChildIdSet.addAll(set);
    return this;
  }

  public ChildrenSwitchAdapter setShowBlueCircleChildIdSet(Set<Integer> set) {
    mShowBlueCircleChildIdSet.clear();
    mShowBlueCircleChildIdSet.addAll(set);
    return this;
  }

  public ChildrenSwitchAdapter setCurrentChildId(int id) {
    mCurrentChildId = id;
    return this;
  }

  @NonNull
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflates only when no recycled row is given. A reused row still holds the previous user's
    // state, which the branches below overwrite.
    if (convertView == null) {
      convertView = getInflater().inflate(R.layout.children_switch_item, null);
    }
    User user = getItem(position);
    ImageView childAvatar = ViewHolder.get(convertView,R.id.child_avatar);
    ImageView badgeTextView = ViewHolder.get(convertView,R.id.red_badge);
    ImageView ivSelected = ViewHolder.get(convertView,R.id.iv_choosed);
    TextView childName = ViewHolder.get(convertView,R.id.child_name);
    user.displayUserAvatar(childAvatar);
    if(mShowRedPointChildIdSet!=null && mShowRedPointChildIdSet.contains(user.id)){
      badgeTextView.setVisibility(View.VISIBLE);
      GradientDrawable dot = new GradientDrawable();
      dot.setShape(GradientDrawable.OVAL);
      dot.setColor(Color.parseColor("#ff6735"));
      badgeTextView.setBackground(dot);
    }else{
      badgeTextView.setVisibility(View.GONE);
    }

    //显示当前选中的孩子
    if(mCurrentChildId==user.id){
      ivSelected.setVisibility(View.VISIBLE);
      childName.setTextColor(ContextCompat.getColor(getContext(),R.color.baseColor));
    }else{
      ivSelected.setVisibility(View.GONE);
      childName.setTextColor(Color.parseColor("#666666"));
    }
    // 用圆框标出指定的孩子
    GradientDrawable dot = new GradientDrawable();
    dot.setShape(GradientDrawable.OVAL);
    dot.setColor(Color.parseColor("#ffffff"));
    if(mShowBlueCircleChildIdSet!=null && mShowBlueCircleChildIdSet.contains(user.id))
    {
      dot.setStroke(DensityUtil.dip2px(getContext(),2),Color.parseColor("#53a833"));
    }
    else {
      dot.setStroke(DensityUtil.dip2px(getContext(),2),Color.parseColor("#ffffff"));
    }
    childAvatar.setBackground(dot);

    // 拼接孩子的名称
    if(StringUtils.isNotEmpty(user.nickname) && StringUtils.isNotEmpty(user.name)){
      childName.setText(String.format(getContext().getString(R.string.children_name_with_nickname),user.name,user.nickname));
    }else if(StringUtils.isNotEmpty(user.name)){
      childName.setText(user.name);
    }else if(StringUtils.isNotEmpty(user.nickname)){
      childName.setText(user.nickname);
    }else{
      childName.setText("");
    }
    return convertView;
  }


}
