/*
 * An avatar group tile that inflates a layout of four avatar slots and a "more" label, then fills
 * them from a list of users in bindUsers(). The views are looked up once in setMultiView() from
 * the constructor, so the lateinit fields are set before any bindUsers() call. Which slots and
 * whether the label are shown depends only on the list size.
 */
package com.altavio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.altavio.R
import com.altavio.modules.pojo.org.User

import java.util.ArrayList

class SquareMultiAvatarView(context: Context, attrs: AttributeSet?) : SquareFrameLayout(context, attrs) {
    private lateinit var avatarView1: SquareImageView
    private lateinit var avatarView2: SquareImageView
    private lateinit var avatarView3: SquareImageView
    private lateinit var avatarView4: SquareImageView
    private lateinit var avatarViewMore: TextView

    init {
        ratio = 1f
        setBackgroundResource(R.drawable.shape_bg_light_gray_stroke_green_6_radius)

        // 设置multi view
        setMultiView()
    }

    private fun setMultiView() {
        // The layout is inflated without a parent and then added, so this frame's default params
        // replace the root's XML layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.view_square_multi_avatar_layout, null, false)
        avatarView1 = view.findViewById(R.id.viewMultiAvatarIvAvatar1)
        avatarView2 = view.findViewById(R.id.viewMultiAvatarIvAvatar2)
        avatarView3 = view.findViewById(R.id.viewMultiAvatarIvAvatar3)
        avatarView4 = view.findViewById(R.id.viewMultiAvatarIvAvatar4)
        avatarViewMore = view.findViewById(R.id.viewMultiAvatarTvMore)

        avatarView1.ratio = 1f
        avatarView2.ratio = 1f
        avatarView3.ratio = 1f
        avatarView4.ratio = 1f
        addView(view)
    }

    /**
     * Exactly 2, 3 or 4 users fill that many slots. Any other size uses the last branch, which
     * reads the first three users, so it needs at least three entries.
     */
    fun bindUsers(users: ArrayList<User>) {
        when (users.size) {
            2 -> {
                avatarView1.visibility = View.VISIBLE
                avatarView2.visibility = View.VISIBLE
                // INVISIBLE hides unused slots but keeps their space in the layout.
                avatarView3.visibility = View.INVISIBLE
                avatarView4.visibility = View.INVISIBLE
                avatarViewMore.visibility = View.GONE

                users[0].displayUserAvatar(avatarView1)
                users[1].displayUserAvatar(avatarView2)
            }
            3 -> {
                avatarView1.visibility = View.VISIBLE
                avatarView2.visibility = View.VISIBLE
                avatarView3.visibility = View.VISIBLE
                avatarView4.visibility = View.INVISIBLE
                avatarViewMore.visibility = View.GONE

                users[0].displayUserAvatar(avatarView1)
                users[1].displayUserAvatar(avatarView2)
                users[2].displayUserAvatar(avatarView3)
            }
            4 -> {
                avatarView1.visibility = View.VISIBLE
                avatarView2.visibility = View.VISIBLE
                avatarView3.visibility = View.VISIBLE
                avatarView4.visibility = View.VISIBLE
                avatarViewMore.visibility = View.GONE

                users[0].displayUserAvatar(avatarView1)
                users[1].displayUserAvatar(avatarView2)
                users[2].displayUserAvatar(avatarView3)
                users[3].displayUserAvatar(avatarView4)
            }
            else -> {
                avatarView1.visibility = View.VISIBLE
                avatarView2.visibility = View.VISIBLE
                avatarView3.visibility = View.VISIBLE
                // The slot uses GONE rather than INVISIBLE, so the fourth slot takes no space
                // while the label is shown.
                avatarView4.visibility = View.GONE
                avatarViewMore.visibility = View.VISIBLE

                users[0].displayUserAvatar(avatarView1)
                users[1].displayUserAvatar(avatarView2)
                users[2].displayUserAvatar(avatarView3)
                avatarViewMore.text = "+" + (users.size - 3)
            }
        }
    }
}
