/*
 * Screen contract for the parent's own page: it receives the profile User and the counts of
 * children, followed children and followed kith.
 */
package com.altavio.modules.view.parent.mine.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.org.User

interface IMineView : IBaseView {

    fun notifyMyProfile(profile: User)
    fun notifyMyChildrenCount(count: Int)
    fun notifyMyFollowedChildrenCount(count: Int)
    fun notifyMyFollowedKithCount(count: Int)
}
