/*
 * Binds followed children to rows with a name, a description, an avatar and a cancel-follow view.
 * MineFollowedItemFunction is an RxJava Function that turns a User list into these display items
 * and computes name and description up front, so convert only copies them into views.
 */
package com.altavio.modules.view.parent.mine.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.User
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.StringUtils

import io.reactivex.functions.Function

class MineFollowedChildrenAdapter(val followedItems: ArrayList<MineFollowedChildrenAdapter.MineFollowedItem>)
    : BaseQuickAdapter<MineFollowedChildrenAdapter.MineFollowedItem, BaseViewHolder>(R.layout.mine_followed_children_item_layout, followedItems) {

    override fun convert(helper: BaseViewHolder, item: MineFollowedItem) {
        // Clicks on the cancel view go to the adapter's item-child click listener, which is set
        // outside this class.
        helper.addOnClickListener(R.id.mineFollowedChildrenTvCancelFollowed)
        helper.setText(R.id.mineFollowedChildrenTvName, item.name)
        helper.setText(R.id.mineFollowedChildrenTvBirthday, item.description)
        item.user.displayUserAvatar(helper.getView<ImageView>(R.id.mineFollowedChildrenIvAvatar))
    }


    /**
     * name and description stay empty unless MineFollowedItemFunction fills them.
     */
    class MineFollowedItem(val user: User) {
        var name = ""
        var description = ""

        class MineFollowedItemFunction : Function<ArrayList<User>, ArrayList<MineFollowedItem>> {
            override fun apply(users: ArrayList<User>): ArrayList<MineFollowedItem> {
                val items = ArrayList<MineFollowedItem>()
                for (user in users) {
                    val item = MineFollowedItem(user)
                    // For the name "Ann" and the nickname "Bee" this gives "Ann(Bee)"; with an
                    // empty nickname it gives "Ann".
                    val followedName =
                            if (StringUtils.isNotEmpty(user.nickname)) {
                                user.name + "(" + user.nickname + ")"
                            } else {
                                user.name
                            }
                    item.name = followedName
                    val birthday = if (user.is_born) {
                        DateTimeUtils.getAge(user.birthday)
                    } else {
                        MainApplication.getInstance().getString(R.string.unborn)
                    }
                    // Looks up the child's creator by created_by; the result is null when that
                    // user is not cached.
                    val relationUser = OrgCache.THIS.getUserCacheById(user.created_by)
                    // Reads as the age or unborn text, a full-width comma, then the creator's
                    // cached name followed by 的孩子; only the age or unborn text if not cached.
                    item.description = if (relationUser != null) birthday + "，" + relationUser.name + "的孩子" else birthday
                    items.add(item)
                }
                return items
            }
        }
    }
}
