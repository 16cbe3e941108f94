/*
 * Builds and shows step-by-step overlay guides for the teacher screens, using the NewbieGuide
 * library. Each open method builds HighlightOptions, made of a RelativeGuide tip layout placed
 * beside a highlighted view plus an optional click listener. It wraps them in one or two
 * GuidePages, builds a Controller, stores it in mController, shows it and returns this. Click
 * handlers log a statistic event, run the caller's callback and remove the overlay; some also
 * finish the host activity or post an EventBus event. close() removes whichever controller was
 * stored last.
 */
package com.altavio.utils.guide

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnLayoutInflatedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.utils.KeyboardUtils
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.event.guide.GuideFinishEvent
import com.altavio.modules.event.guide.GuideTeacherJumpToMessageFragmentEvent
import com.altavio.modules.view.common.selector.activity.MediaImageSelectWithCropActivity
import com.altavio.modules.view.teacher.klass.activity.KlassManageActivity
import com.altavio.utils.DensityUtil
import com.altavio.utils.StringUtils
import com.altavio.utils.statistic.statisticCountEvent
import org.greenrobot.eventbus.EventBus

/**
 * Holds one controller at a time: each open method overwrites mController, so close() and the
 * mController-guarded click handlers only reach the overlay built most recently.
 */
class GuideController {

    /**
     * Null until an open method runs; every highlight click wrapped in mController?.let does
     * nothing while it is still null.
     */
    var mController: Controller? = null

    /**
     * 开始教师端首页打开的引导
     */
    fun openTeacherMainGuide(fragment: Fragment, highLightView: View, jumpToActivity: () -> Unit): GuideController {
        // Page 0 is a full-screen layout with skip and next buttons. Because
        // setEverywhereCancelable(false) is set, those two buttons are the only handlers this page
        // wires up for leaving it.
        val firstPage = GuidePage.newInstance()
                .setLayoutRes(R.layout.teacher_main_activity_guide_1_layout, R.id.nextView)
                .setEverywhereCancelable(false)
                .setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        // The skip button clears the GuideCache teacher-guide flag before removing
                        // the overlay; the Done button in openTeacherMessageFragmentGuide clears
                        // the same flag.
                        val skipView = view!!.findViewById<TextView>(com.melsadex.santu.R.id.cancelView)
                        skipView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                fragment.statisticCountEvent("skip_click")
                                GuideCache.updateIsOpenTeacherAppGuide(false)
                                controller!!.remove()
                            }
                        })
                        val nextView = view.findViewById<TextView>(R.id.nextView)
                        nextView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                fragment.statisticCountEvent("guideNext_click")
                                // Index 1 refers to secondPage, the second page added to the
                                // builder below, so this moves from the intro layout to the
                                // highlighted view.
                                controller!!.showPage(1)
                            }
                        })
                    }
                })

        // Options for the second page: the tip layout sits below the highlight, and offsetMargin
        // moves its arrow toward the highlight's horizontal position.
        val firstOptions = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_content_common_layout, Gravity.BOTTOM) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        // rectF bounds the highlighted view inside viewGroup; its horizontal
                        // centre, compared with the window width, picks the arrow side.
                        val rectF = highLight.getRectF(viewGroup)
                        val imageView = view?.findViewById<ImageView>(R.id.guideRight)
                        val layoutParams = imageView?.layoutParams as LinearLayout.LayoutParams

                        val centerX = (rectF.left + rectF.right) / 2
                        // If the fragment is detached or has no window, rootWidth is null, and
                        // neither the arrow nor margin.leftMargin is changed.
                        val rootWidth = fragment.activity?.window?.decorView?.width
                        if (rootWidth != null) {
                            // The arrow faces the side of the screen the highlight sits on. For
                            // example, with rootWidth 1080 and a highlight spanning 800..960,
                            // centerX is 880 and 880 / 1080 ≈ 0.81. The arrow is then
                            // right-aligned with rightMargin 280, ending at the highlight's left edge.
                            if (centerX / rootWidth > 0.5) {
                                imageView?.setImageResource(R.mipmap.icon_guide_right)
                                layoutParams.gravity = Gravity.END
                                layoutParams.rightMargin = (rootWidth - rectF.left).toInt()
                            } else {
                                // Left-side example: a highlight spanning 100..260 on a 1080-pixel
                                // screen gives centerX 180 and a ratio of about 0.17. The arrow is
                                // start-aligned with leftMargin 260, beginning at the highlight's
                                // right edge.
                                imageView?.setImageResource(R.mipmap.icon_guide_teacher_apps_fragment_left_arrow)
                                layoutParams.gravity = Gravity.START
                                layoutParams.leftMargin = rectF.right.toInt()
                            }

                            imageView?.layoutParams = layoutParams

                            // The tip's left margin is zeroed so that the arrow margins computed
                            // above count from the left edge of the overlay.
                            margin?.leftMargin = 0
                        }

                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        view?.findViewById<TextView>(R.id.guideContent)?.text = fragment.activity?.getString(R.string.guide_enter_my_class)
                    }
                })
                .setOnClickListener(object : View.OnClickListener {
                    // Tapping the highlighted view runs the caller's jump and then removes the
                    // overlay; nothing happens if no controller has been stored.
                    override fun onClick(view: View?) {
                        mController?.let {
                            fragment.statisticCountEvent("myclass_click")
                            jumpToActivity()
                            it.remove()
                        }
                    }
                })
                .build()

        // The second page draws the caller's view as a circle and can only be reached through the
        // next button on page 0.
        val secondPage = GuidePage.newInstance().addHighLightWithOptions(highLightView, HighLight.Shape.CIRCLE, firstOptions)
                .setEverywhereCancelable(false)

        // Built from the fragment with no anchor, unlike the activity-based guides below, which
        // anchor to the window's decor view.
        val builder = NewbieGuide.with(fragment)
                .setLabel("guide_teacher_main")
                .alwaysShow(true)
                .addGuidePage(firstPage)
                .addGuidePage(secondPage)

        // Stored before show() so that highlight clicks reading mController find this controller.
        mController = builder.build()
        mController?.show()
        return this
    }

    /**
     * 开启我的班级引导
     */
    fun openMyClassesGuide(activity: Activity, highLightView: View, hasClass: Boolean, jumpToActivity: () -> Unit): GuideController {
        // hasClass picks the prompt text, the arrow image and alignment, the highlight shape, and
        // whether the tip is pushed down beside the highlight.
        val options = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_content_common_layout, Gravity.BOTTOM) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        val rectF = highLight.getRectF(viewGroup)
                        val imageView = view?.findViewById<ImageView>(R.id.guideRight)
                        val layoutParams = imageView?.layoutParams as LinearLayout.LayoutParams

                        if (hasClass) {
                            margin?.leftMargin = 0
                        } else {
                            // With no class, the arrow's right margin is the highlight width plus
                            // the guide padding. The tip's top margin is the highlight's vertical
                            // centre. Example: a highlight 120 wide at top 40 with height 120, and
                            // padding 10, gives rightMargin 130 and topMargin 100.
                            layoutParams.rightMargin = rectF.width().toInt() + padding
                            imageView?.layoutParams = layoutParams

                            margin?.leftMargin = 0
                            margin?.topMargin = (rectF.top + rectF.height() / 2).toInt()
                        }
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        val tv = view?.findViewById<TextView>(R.id.guideContent)
                        val iv = view?.findViewById<ImageView>(R.id.guideRight)
                        if (hasClass) {
                            tv?.text = activity.getString(R.string.guide_enter_class_info)
                            // New LinearLayout params are copied from the current ones so that a
                            // gravity can be set; with a class, the arrow is centred under the
                            // text.
                            val layoutParams = LinearLayout.LayoutParams(iv?.layoutParams)
                            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                            iv?.layoutParams = layoutParams
                        } else {
                            tv?.text = activity.getString(R.string.guide_add_new_class)
                            iv?.setImageResource(R.mipmap.icon_class_manage_guide_right)
                            // Width and height are set on the existing params before they are
                            // copied, so the 52dp size carries into the new params along with END
                            // gravity.
                            iv?.layoutParams?.width = DensityUtil.dip2px(activity, 52f)
                            iv?.layoutParams?.height = DensityUtil.dip2px(activity, 52f)
                            val layoutParams = LinearLayout.LayoutParams(iv?.layoutParams)
                            layoutParams.gravity = Gravity.END
                            iv?.layoutParams = layoutParams
                        }
                    }
                })
                .setOnClickListener(object : View.OnClickListener {
                    // After the caller's jump, the overlay is removed and this activity is
                    // finished, so the user leaves the class list screen.
                    override fun onClick(view: View?) {
                        mController?.let {
                            jumpToActivity()
                            it.remove()
                            activity.finish()
                        }

                    }
                })
                .build()

        // With a class, the highlight is a rounded rectangle shaped by the 4dp and 6dp values
        // converted to pixels; otherwise it is a plain circle.
        val page = if (hasClass) {
            GuidePage.newInstance().addHighLightWithOptions(
                    highLightView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 6f), options)
                    .setEverywhereCancelable(false)
        } else {
            GuidePage.newInstance().addHighLightWithOptions(highLightView, HighLight.Shape.CIRCLE, options)
                    .setEverywhereCancelable(false)
        }

        // Anchored to the activity's decor view, so the overlay is laid over the whole window
        // rather than a fragment.
        val builder = NewbieGuide.with(activity)
                .setLabel("guide_teacher_my_classes")
                .alwaysShow(true)
                .anchor(activity.window.decorView)
                .addGuidePage(page)

        mController = builder.build()
        mController?.show()
        return this
    }

    /**
     * 开启创建班级的引导页
     */
    fun openCreateClassGuide(activity: KlassManageActivity, classAvatarView: View,
                             classNameLayoutView: View, doneView: View,
                             classNameView: EditText, jumpToActivity: () -> Unit): GuideController {
        // The avatar highlight has no tip, only a click that hides the keyboard and starts a crop
        // picker for a 100dp by 100dp image. The picker returns its result to the activity under
        // C.RequestCode.MEDIA_CROP_IMAGE while the overlay stays up.
        val selectAvatarOptions = HighlightOptions.Builder()
                .setOnClickListener {
                    mController?.let {
                        KeyboardUtils.hideSoftInput(activity)
                        val mediaImageSelectWithCropIntent = MediaImageSelectWithCropActivity.createIntent(activity,
                                DensityUtil.dip2px(activity, 100f),
                                DensityUtil.dip2px(activity, 100f))
                        activity.startActivityForResult(mediaImageSelectWithCropIntent, C.RequestCode.MEDIA_CROP_IMAGE, null)
                    }
                }
                .build()

        val classNameOptions = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_content_common_layout, Gravity.BOTTOM) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        val rectF = highLight.getRectF(viewGroup)
                        val imageView = view?.findViewById<ImageView>(R.id.guideRight)
                        val layoutParams = imageView?.layoutParams as LinearLayout.LayoutParams
                        // The arrow starts at the name field's left edge; for example, a field at
                        // left 48 gives leftMargin 48, with the tip's own left margin zeroed.
                        layoutParams.leftMargin = rectF.left.toInt()
                        imageView?.layoutParams = layoutParams

                        margin?.leftMargin = 0
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        view?.findViewById<TextView>(R.id.guideContent)?.text = activity.getString(R.string.guide_input_class_name)
                        val imageView = view?.findViewById<ImageView>(R.id.guideRight)
                        // Copied params get leftMargin 0 and CENTER_HORIZONTAL, centring the arrow
                        // under the input prompt.
                        val layoutParams = LinearLayout.LayoutParams(imageView?.layoutParams)
                        layoutParams.leftMargin = 0
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                        imageView?.layoutParams = layoutParams
                    }
                })
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        mController?.let {
                            // Tapping the highlighted name area only opens the keyboard on
                            // classNameView; the overlay stays so that the name can be typed.
                            KeyboardUtils.showSoftInput(activity, classNameView)
                        }
                    }
                })
                .build()

        val okOptions = HighlightOptions.Builder()
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The done highlight always logs and runs the caller's callback. It
                        // removes the overlay only when the trimmed class name is non-empty, so a
                        // name of only spaces leaves the guide showing.
                        activity.statisticCountEvent("classnameComplete_click")
                        jumpToActivity()
                        val className = classNameView.text.toString()
                        if (StringUtils.isNotEmpty(className.trim())) {
                            mController?.let {
                                it.remove()
                            }
                        }

                    }
                })
                .build()

        // All three highlights share one page and are shown together. The name field is a rounded
        // rectangle shaped by the 4dp and 8dp values; the avatar and done views are circles.
        val firstPage = GuidePage.newInstance()
                .addHighLightWithOptions(classNameLayoutView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 8f), classNameOptions)
                .addHighLightWithOptions(classAvatarView, HighLight.Shape.CIRCLE, selectAvatarOptions)
                .addHighLightWithOptions(doneView, HighLight.Shape.CIRCLE, okOptions)
                .setEverywhereCancelable(false)

        val builder = NewbieGuide.with(activity)
                .setLabel("guide_teacher_create_class")
                .alwaysShow(true)
                .anchor(activity.window.decorView)
                .addGuidePage(firstPage)

        mController = builder.build()
        mController?.show()
        return this
    }

    /**
     * 展示班级信息页面的引导
     */
    fun openClassInfoGuide(activity: Activity, highLightView: View, showChooseFragment: () -> Unit): GuideController {
        // The invite tip sits below the highlight with an end-aligned arrow.
        val options = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_content_common_layout, Gravity.BOTTOM) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        val rectF = highLight.getRectF(viewGroup)
                        val imageView = view?.findViewById<ImageView>(R.id.guideRight)
                        val layoutParams = imageView?.layoutParams as LinearLayout.LayoutParams
                        layoutParams.gravity = Gravity.END
                        // The right margin is the highlight's left edge plus padding, and the tip
                        // is pushed down to the highlight's vertical centre. Example: left 900,
                        // padding 10, top 200, height 80 gives rightMargin 910 and topMargin 240.
                        layoutParams.rightMargin = rectF.left.toInt() + padding
                        imageView?.layoutParams = layoutParams
                        margin?.leftMargin = 0
                        margin?.topMargin = (rectF.top + rectF.height() / 2).toInt()
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        val tv = view?.findViewById<TextView>(R.id.guideContent)
                        val iv = view?.findViewById<ImageView>(R.id.guideRight)
                        tv?.text = activity.getString(R.string.guide_invite_class)
                        iv?.setImageResource(R.mipmap.icon_class_info_guide_right)
                        // The arrow is resized to 32 by 56 dp before the params are copied, so
                        // that size carries over with END gravity.
                        iv?.layoutParams?.width = DensityUtil.dip2px(activity, 32f)
                        iv?.layoutParams?.height = DensityUtil.dip2px(activity, 56f)
                        val layoutParams = LinearLayout.LayoutParams(iv?.layoutParams)
                        layoutParams.gravity = Gravity.END
                        iv?.layoutParams = layoutParams
                    }
                })
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Logs the tap, shows the caller's chooser and removes the overlay; unlike
                        // the class-list guide, the activity is not finished.
                        mController?.let {
                            activity.statisticCountEvent("inviteStudents_click")
                            showChooseFragment()
                            it.remove()
                        }
                    }
                })
                .build()

        val page = GuidePage.newInstance()
                .addHighLightWithOptions(
                        highLightView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 1f), options)
                .setEverywhereCancelable(false)

        val builder = NewbieGuide.with(activity)
                .setLabel("guide_teacher_class_info")
                .alwaysShow(true)
                .anchor(activity.window.decorView)
                .addGuidePage(page)

        mController = builder.build()
        mController?.show()
        return this
    }

    /**
     * 打开邀请课程页面的引导
     */
    fun openInviteDialogFragmentGuide(fragment: Fragment, highLightView: View, jumpToActivity: () -> Unit): GuideController {
        // The tip uses its own layout placed above the highlight, and offsetMargin only zeroes its
        // left margin.
        val options = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_teacher_invite_fragment_layout, Gravity.TOP) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        margin?.leftMargin = 0
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        view?.findViewById<TextView>(R.id.guideContent)?.text = fragment.activity?.getString(R.string.guide_click_here)
                    }
                })
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // After the jump, the overlay is removed and the host activity is
                        // finished, if the fragment is still attached to one.
                        mController?.let {
                            fragment.statisticCountEvent("QRcodeInvite_click")
                            jumpToActivity()
                            it.remove()
                            fragment.activity?.finish()
                        }
                    }
                })
                .build()

        val page = GuidePage.newInstance().addHighLightWithOptions(
                highLightView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(fragment.activity, 4f), DensityUtil.dip2px(fragment.activity, 1f), options)
                .setEverywhereCancelable(false)

        // Built from the fragment with no anchor, like the main guide.
        val builder = NewbieGuide.with(fragment)
                .setLabel("guide_teacher_invite_dialog_fragment")
                .alwaysShow(true)
                .addGuidePage(page)

        mController = builder.build()
        mController?.show()
        return this
    }

    /**
     * 打开二维码邀请
     */
    fun openInviteQRGuide(activity: Activity, highLightView: View): GuideController {
        // Both option sets target the same view: this one puts a text tip above it, and
        // nextOptions puts a button below it, so one page shows both.
        val options = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_invite_qr_layout, Gravity.TOP) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        margin?.leftMargin = 0
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        view?.findViewById<TextView>(R.id.guideContent)?.text = activity.getString(R.string.hint_class_invited_for_qr_code)
                    }
                })
                .build()

        val nextOptions = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_button_layout, Gravity.BOTTOM) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        margin?.leftMargin = 0
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        val nextView = view?.findViewById<TextView>(R.id.nextView)
                        nextView?.text = activity.getString(R.string.next_step)
                        nextView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // Next posts GuideTeacherJumpToMessageFragmentEvent on the default
                                // EventBus. It then removes this overlay through the controller
                                // passed to the callback and finishes the activity.
                                activity.statisticCountEvent("QRcodeNext_click")
                                EventBus.getDefault().post(GuideTeacherJumpToMessageFragmentEvent())
                                controller?.let {
                                    it.remove()
                                }
                                activity.finish()
                            }
                        })

                    }
                })
                .build()

        // The single page is built inline with two highlights on highLightView, each shaped by the
        // 8dp and 1dp values, one per option set.
        val builder = NewbieGuide.with(activity)
                .setLabel("guide_teacher_invite_qr_page")
                .alwaysShow(true)
                .anchor(activity.window.decorView)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(highLightView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(activity, 8f), DensityUtil.dip2px(activity, 1f), options)
                        .addHighLightWithOptions(highLightView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(activity, 8f), DensityUtil.dip2px(activity, 1f), nextOptions)
                        .setEverywhereCancelable(false)
                )

        mController = builder.build()
        mController?.show()
        return this
    }

    /**
     * 关闭引导
     */
    fun close() {
        // Does nothing if no guide has been opened; otherwise it removes only the overlay stored
        // last in mController.
        mController?.let {
            it.remove()
        }
    }

    /**
     * 开启教师消息页面的引导
     */
    fun openTeacherMessageFragmentGuide(fragment: Fragment, highLightView: View): GuideController {
        // The message-screen guide pairs a text tip above the highlight with a Done button below
        // it on a single page.
        val options = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_teacher_message_fragment_layout, Gravity.TOP) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        margin?.leftMargin = 0
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        view?.findViewById<TextView>(R.id.guideContent)?.text = fragment.activity?.getString(R.string.guide_system_message)
                    }
                })
                .build()
        val doneOptions = HighlightOptions.Builder()
                .setRelativeGuide(object : RelativeGuide(R.layout.guide_button_layout, Gravity.BOTTOM) {
                    override fun offsetMargin(margin: MarginInfo?, viewGroup: ViewGroup?, view: View?) {
                        margin?.leftMargin = 0
                    }

                    override fun onLayoutInflated(view: View?, controller: Controller?) {
                        val nextView = view?.findViewById<TextView>(R.id.nextView)
                        nextView?.text = fragment.activity?.getString(R.string.done)
                        nextView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // Done clears the GuideCache teacher-guide flag, the same one the
                                // main guide's skip clears. It then posts GuideFinishEvent and
                                // removes the overlay through the controller passed to the
                                // callback.
                                fragment.statisticCountEvent("guideComplete_clic")
                                GuideCache.updateIsOpenTeacherAppGuide(false)
                                EventBus.getDefault().post(GuideFinishEvent())
                                controller?.let {
                                    it.remove()
                                }
                            }
                        })
                    }
                })
                .build()

        // Built from the fragment with no anchor; both highlights cover the same view, shaped by
        // the 4dp and 1dp values.
        val builder = NewbieGuide.with(fragment)
                .setLabel("guide_teacher_message_fragment")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLightWithOptions(
                                highLightView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(fragment.activity, 4f), DensityUtil.dip2px(fragment.activity, 1f), options)
                        .addHighLightWithOptions(highLightView, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dip2px(fragment.activity, 4f), DensityUtil.dip2px(fragment.activity, 1f), doneOptions)
                        .setEverywhereCancelable(false)
                )

        mController = builder.build()
        mController?.show()
        return this
    }
}
