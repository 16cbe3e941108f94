/*
 * Edits a child's profile from OrgCache: name, nickname, English name, gender, birthday, avatar
 * and banner. onCreateView loads the user by the intent's child_id, snapshots the picker-backed
 * fields, fills the views and wires the listeners. Dialogs and the image cropper write gender,
 * birthday and uploads straight into child, while the three text fields are copied in only when
 * the save menu item passes validation and hands child to MineChildEditPresenter.updateUserInfo.
 * The presenter answers through initBannerImage, initAvatar and finishPage. Back and toolbar
 * navigation both go through confirmExitPage, which asks for confirmation only when hasChanged
 * finds an edit.
 */
package com.altavio.modules.view.parent.mine.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.selector.activity.MediaImageSelectWithCropActivity
import com.altavio.modules.view.parent.mine.presenter.MineChildEditPresenter
import com.altavio.modules.view.parent.mine.ui.IMineChildEditView
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils
import com.altavio.utils.dialog.EtuDialog
import com.rengwuxian.materialedittext.validation.METValidator

import kotlinx.android.synthetic.main.mine_child_info_edit_layout.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

class MineChildEditActivity : BaseHeadActivity(), IMineChildEditView {

    lateinit var presenter: MineChildEditPresenter
    /**
     * Assigned in onCreateView before any listener can fire; initBannerImage and initAvatar
     * replace it with whatever user they are given, so later saves and change checks use that
     * user.
     */
    lateinit var child: User
    /**
     * Both pickers share request code MEDIA_CROP_IMAGE, so this flag alone decides whether the returned image
     * goes to the banner or the avatar upload.
     */
    var isUploadBanner: Boolean = true
    /**
     * Avatar, banner, gender and birthday as the page opened: edits write them into child, which is
     * the cached user itself.
     */
    private var opened: List<String?> = listOf()

    override fun getLayout() = R.layout.mine_child_info_edit_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        presenter = MineChildEditPresenter(this)

        // A missing extra yields 0, which is then looked up like any other id.
        val child_id = intent.getIntExtra("child_id", 0)
        child = OrgCache.THIS.getUserCacheById(child_id)
        // Taken right after loading and before any listener exists, so it holds the values as they
        // were when the page opened.
        opened = listOf(child.avatar_id, child.banner, child.gender, child.birthday)

        initBannerImage(child)
        initAvatar(child)
        initData(child)

        // 1.5625 is 25/16, the inverse of the 16/25 factor bannerImagePair uses for the crop
        // height.
        mineChildEditFlBanner.setRatio(1.5625f)
        // The floating label stays pinned only while the field has focus; the same pattern follows
        // for the other two text fields.
        mineChildEditEtName.onFocusChangeListener = View.OnFocusChangeListener { view, b -> mineChildEditEtName.isFloatingLabelAlwaysShown = b }
        mineChildEditEtNickName.onFocusChangeListener = View.OnFocusChangeListener { view, b -> mineChildEditEtNickName.isFloatingLabelAlwaysShown = b }
        mineChildEditEtEnglishName.onFocusChangeListener = View.OnFocusChangeListener { view, b -> mineChildEditEtEnglishName.isFloatingLabelAlwaysShown = b }
        // Validating after every edit shows the error as the user types instead of only on save.
        mineChildEditEtEnglishName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                mineChildEditEtEnglishName.validate()
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        mineChildEditEtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                mineChildEditEtName.validate()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        mineChildEditIvBanner.setOnClickListener({
            isUploadBanner = true
            // The crop size follows the screen width, so the chosen image is cut to the banner's
            // proportions.
            startActivityForResult(MediaImageSelectWithCropActivity.createIntent(this, bannerImagePair.first!!, bannerImagePair.second!!), C.RequestCode.MEDIA_CROP_IMAGE, null)
        })

        mineChildEditIvAvatar.setOnClickListener {
            isUploadBanner = false
            // Avatars are cropped to a fixed 270 by 270 square whatever the screen size.
            startActivityForResult(MediaImageSelectWithCropActivity.createIntent(this, 270, 270), C.RequestCode.MEDIA_CROP_IMAGE, null)
        }
    }

    private val bannerImagePair: Pair<Int, Int>
        get() {
            val widthPixels = DensityUtil.getScreenMetrics(this).widthPixels
            // Integer arithmetic: a 1080 pixel wide screen gives 1080 * 16 / 25 = 17280 / 25 =
            // 691, the fraction being dropped.
            return Pair(widthPixels, widthPixels * 16 / 25)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and other request codes fall straight through to super without
        // uploading.
        if (requestCode == C.RequestCode.MEDIA_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            val path = data?.getStringExtra("result_file_path")
            // Only an existing, non-empty file path is uploaded; isUploadBanner, set by whichever
            // view was tapped, picks the target.
            if (StringUtils.isNotEmpty(path) && File(path!!).exists())
                if (isUploadBanner) {
                    presenter.uploadBanner(child, path)
                } else {
                    presenter.uploadAvatar(child, path)
                }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(getString(R.string.hint_save))
                .setOnMenuItemClickListener {
                    // Checks run in order English name, name, gender, and the first failure stops
                    // the save; the text fields get focus so the error is visible.
                    if (!mineChildEditEtEnglishName.validate()) {
                        mineChildEditEtEnglishName.requestFocus()
                        return@setOnMenuItemClickListener false
                    }

                    if (!mineChildEditEtName.validate()) {
                        mineChildEditEtName.requestFocus()
                        return@setOnMenuItemClickListener false
                    }

                    // The gender field is not focusable, so a failure here just returns and relies
                    // on the validator's error text.
                    if (!mineChildEditEtGender.validate()) {
                        return@setOnMenuItemClickListener false
                    }

                    // Trimmed text is written into child only after all validators pass, so a
                    // failed save leaves these fields untouched.
                    child.name = mineChildEditEtName.text.toString().trim()
                    child.nickname = mineChildEditEtNickName.text.toString().trim()
                    child.english_name = mineChildEditEtEnglishName.text.toString().trim()

                    presenter.updateUserInfo(child)
                    // Returning true marks the click handled; the failure paths above return
                    // false.
                    true
                }
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        return super.onCreateOptionsMenu(menu)
    }


    override fun getHeadTitle() = R.string.title_edit_child_info

    override fun initBannerImage(p_child: User) {
        child = p_child
        // An empty banner shows the bundled default image and reveals the change-banner hint; a
        // set banner hides the hint and loads the URL.
        if (StringUtils.isNotEmpty(child.banner)) {
            mineChildEditIvChangeBanner.visibility = View.GONE
            GlideHelper.displayWithUrl(this, UrlUtils.getUrl(child.banner), mineChildEditIvBanner)
        } else {
            mineChildEditIvChangeBanner.visibility = View.VISIBLE
            mineChildEditIvBanner.setImageResource(R.mipmap.bg_parent_index_head)
        }
    }

    override fun initAvatar(p_child: User) {
        this.child = p_child
        // Without an avatar id a default image chosen from child is shown, which is why gender
        // changes call this again.
        if (StringUtils.isEmpty(p_child.avatar_id)) {
            mineChildEditIvAvatar.setImageResource(LetuUtils.getDefaultChildAvatar(child))
        } else {
            child.displayUserAvatar(mineChildEditIvAvatar)
        }
    }

    override fun initData(child: User) {
        mineChildEditEtName.setText(child.name)
        mineChildEditEtName.addValidator(object : METValidator(getString(R.string.hint_reqired_child_name)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                // Whitespace-only input counts as empty, so a name of "   " fails.
                return !StringUtils.isEmpty(text.toString().trim())
            }
        })

        mineChildEditEtNickName.setText(child.nickname)

        mineChildEditEtEnglishName.setText(child.english_name)
        mineChildEditEtEnglishName.addValidator(object : METValidator(getString(R.string.hint_require_english)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                // An empty English name is allowed; otherwise only letters pass, so "Tom" is valid
                // but "Tom Lee" fails on the inner space.
                return StringUtils.isEmpty(text.toString().trim()) || Pattern.matches("[a-zA-Z]+", text.trim())
            }
        })


        val boy = "\uD83D\uDC66 " + getString(R.string.gender_male)
        val girl = "\uD83D\uDC67 " + getString(R.string.gender_female)

        // Any stored value other than "male" or "female" leaves the field blank, and the gender
        // validator then blocks saving until one is picked.
        var gender = when (child.gender) {
            "male" -> boy
            "female" -> girl
            else -> ""
        }

        mineChildEditEtGender.setText(gender)
        mineChildEditEtGender.addValidator(object : METValidator(getString(R.string.hint_required_gender)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                return !StringUtils.isEmpty(text.toString().trim())
            }
        })
        // Not focusable, so a tap runs the click listener and opens the choice dialog instead of a
        // keyboard.
        mineChildEditEtGender.isFocusable = false
        mineChildEditEtGender.setOnClickListener {
            val builder = MaterialDialog.Builder(this@MineChildEditActivity)
            builder.items(boy, girl)
            builder.itemsCallback { dialog, view, i, text ->
                when (i) {
                    0 -> {
                        mineChildEditEtGender.setText(boy)
                        this@MineChildEditActivity.child.gender = "male"
                        // Redraws the avatar so a default avatar follows the new gender.
                        initAvatar(child)
                    }
                    1 -> {
                        mineChildEditEtGender.setText(girl)
                        this@MineChildEditActivity.child.gender = "female"
                        initAvatar(child)
                    }
                }
            }
            builder.show()
        }

        mineChildEditEtBirthday.setText(if (child.birthday != null) child.birthday else child.birthday)
        mineChildEditEtBirthday.isFocusable = false
        mineChildEditEtBirthday.setOnClickListener {
            // The picker opens on today's date rather than the stored birthday.
            val c = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog(this@MineChildEditActivity, DatePickerDialog.OnDateSetListener { view, year, month, day_of_month ->
                c.set(Calendar.YEAR, year)
                c.set(Calendar.MONTH, month)
                // month arrives zero-based as Calendar expects, so index 0 is stored as January
                // and formatted as "01".
                c.set(Calendar.DAY_OF_MONTH, day_of_month)

                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val birthday = sdf.format(c.time)
                mineChildEditEtBirthday.setText(birthday)
                this@MineChildEditActivity.child.birthday = birthday

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            // maxDate set to now stops a birthday in the future from being picked.
            datePickerDialog.datePicker.maxDate = Date().time
            datePickerDialog.show()
        }
    }

    override fun finishPage() {
        finish()
    }

    override fun onBackPressed() {
        confirmExitPage()
    }

    /**
     * Returns true at the first difference found; equal lists and equal trimmed texts mean nothing
     * has changed.
     */
    private fun hasChanged(): Boolean {
        // The text fields are compared with the cached user, the rest with their values on opening.
        val p_child = OrgCache.THIS.getUserCacheById(child.id)
        // List equality compares element by element, so changing any one of avatar, banner, gender
        // or birthday counts.
        if (opened != listOf(child.avatar_id, child.banner, child.gender, child.birthday)) {
            return true
        }

        // Field text is trimmed before comparing, so adding only leading or trailing spaces is not
        // a change.
        if (p_child.name != mineChildEditEtName.text.toString().trim()) {
            return true
        }

        if (p_child.nickname != mineChildEditEtNickName.text.toString().trim()) {
            return true
        }

        if (p_child.english_name != mineChildEditEtEnglishName.text.toString().trim()) {
            return true
        }

        return false
    }

    private fun confirmExitPage() {
        // With nothing changed the page closes at once, without a dialog.
        if (!hasChanged()) {
            finishPage()
            return
        }

        EtuDialog.Builder(this)
                .title(R.string.hint_friendly)
                .content(R.string.confirm_exit)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive { dialog, button, contentView ->
                    dialog.dismiss()
                    finishPage()
                }
                .onNegative { dialog, button, contentView ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * The toolbar's navigation button gets the same exit check as the back key.
     */
    override fun getNavigationClick() = View.OnClickListener { confirmExitPage() }

}
