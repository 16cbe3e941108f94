/*
 * Runs the form for adding a child profile: onViewCreated builds the presenter, picks a default
 * relation from the signed-in user's own gender, draws the avatar and banner, and wires validation
 * and pickers for each input. Cropped images come back through onActivityResult and go to the
 * presenter's banner or avatar upload. initAvatar and initBannerImage implement the view interface
 * and replace the held child with the object passed in. Gender and birthday are written into child
 * as soon as they are picked, but name, nickname and English name are copied only by verifyData,
 * so it must succeed before getAddChildParams is used.
 */
package com.altavio.modules.view.parent.mine.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.model.UserModel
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
import com.afollestad.materialdialogs.MaterialDialog
import com.rengwuxian.materialedittext.validation.METValidator

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

import android.app.DatePickerDialog
import android.widget.DatePicker

import kotlinx.android.synthetic.main.mine_child_info_add_layout.*

class MineChildAddFragment : BaseLoadDataSupportFragment(), IMineChildEditView {

    // Assigned in onViewCreated; onActivityResult relies on it, so reaching it before the view
    // exists throws the lateinit access error.
    lateinit var presenter: MineChildEditPresenter
    // The child being built; pickers and verifyData write into it, and initAvatar or
    // initBannerImage may swap it for another object.
    var child: User = User()
    // Defaults to true; only the avatar click sets it to false.
    private var isUploadBanner: Boolean = true
    // Sent with currentRelationName in getAddChildParams; it only ever holds "mother", "father" or
    // "other".
    private var currentRelationType: String = "mother"
    // Read from app resources at construction, then overwritten in onViewCreated from the profile
    // gender.
    private var currentRelationName: String = MainApplication.getInstance().getString(R.string.hint_mother)

    override fun onCreateView(container: View?, bundle: Bundle?) {
    }

    override fun getLayout(): Int {
        return R.layout.mine_child_info_add_layout
    }

    override fun loadData() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = MineChildEditPresenter(this)
        // Same 25:16 shape as getBannerImagePair, so the cropped banner fits the frame shown.
        mineChildEditFlBanner.setRatio(25f / 16f)

        val gender = OrgCache.THIS.getMyProfile().gender
        // Only "male" gives "father"; any other value, null included, falls to "mother".
        when(gender) {
            "male" -> {
                currentRelationType = "father"
                currentRelationName = MainApplication.getInstance().getString(R.string.hint_father)
            }
            else -> {
                currentRelationType = "mother"
                currentRelationName = MainApplication.getInstance().getString(R.string.hint_mother)
            }
        }

        initAvatar(child)
        initBannerImage(child)
        initData(child)

        mineChildEditEtName.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, isFocused: Boolean) {
                // The floating label shows only while the field has focus.
                mineChildEditEtName.isFloatingLabelAlwaysShown = isFocused
            }
        }

        mineChildEditEtNickName.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, isFocused: Boolean) {
                mineChildEditEtNickName.isFloatingLabelAlwaysShown = isFocused
            }
        }

        mineChildEditEtEnglishName.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, isFocused: Boolean) {
                mineChildEditEtEnglishName.isFloatingLabelAlwaysShown = isFocused
            }
        }

        // Birthday and gender open pickers instead of taking typed text, so their labels stay
        // hidden.
        mineChildEditEtBirthday.isFloatingLabelAlwaysShown = false
        mineChildEditEtGender.isFloatingLabelAlwaysShown = false

        mineChildEditEtEnglishName.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Validating on every edit shows the letters-only error as the user types.
                mineChildEditEtEnglishName.validate()
            }
        })

        mineChildEditEtName.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Re-checks the required-name rule on each edit.
                mineChildEditEtName.validate()
            }
        })

        mineChildEditIvBanner.setOnClickListener  {
            isUploadBanner = true
            val intent = MediaImageSelectWithCropActivity.createIntent(activity, getBannerImagePair().first, getBannerImagePair().second)
            // Banner and avatar pickers share request code MEDIA_CROP_IMAGE, so isUploadBanner must be set
            // before launching; onActivityResult reads it to choose which upload to run.
            startActivityForResult(intent, C.RequestCode.MEDIA_CROP_IMAGE, null)
        }

        mineChildEditIvAvatar.setOnClickListener {
            isUploadBanner = false
            // The avatar is cropped to a fixed 270 by 270 square, unlike the screen-sized banner.
            val intent = MediaImageSelectWithCropActivity.createIntent(activity, 270, 270)
            startActivityForResult(intent, C.RequestCode.MEDIA_CROP_IMAGE, null)
        }
    }

    /**
     * 获取背景图片的宽高
     * 宽度为屏幕宽度，高度按25:16的比例得到
     */
    private fun getBannerImagePair(): Pair<Int, Int> {
        val metrics = DensityUtil.getScreenMetrics(activity)
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 16 / 25 = 691, the .2 cut off.
        val height = metrics.widthPixels * 16 / 25
        val width = metrics.widthPixels

        return Pair(width, height)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == C.RequestCode.MEDIA_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            // A null data Intent leaves path null.
            val path = data?.getStringExtra("result_file_path")
            // The upload runs only for a non-empty path to an existing file; a cancelled crop or
            // other request code falls straight through to super.
            if (StringUtils.isNotEmpty(path) && File(path!!).exists()) {
                if (isUploadBanner) {
                    presenter.uploadBanner(child, path)
                } else {
                    presenter.uploadAvatar(child, path)
                }
            }
        }

        // Called for every result so results meant for other handlers still pass on.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Checks run in order name, English name, birthday, gender, and stop at the first failure.
    // Only the two typed fields take focus, since birthday and gender are not focusable. Nickname
    // and relation are not checked here.
    fun verifyData(): Boolean {
        if (! mineChildEditEtName.validate()) {
            mineChildEditEtName.requestFocus()
            return false
        }

        if (! mineChildEditEtEnglishName.validate()) {
            mineChildEditEtEnglishName.requestFocus()
            return false
        }

        if (! mineChildEditEtBirthday.validate()) {
            return false
        }

        if (! mineChildEditEtGender.validate()) {
            return false
        }

        // Text is trimmed before storing; a blank nickname is stored as an empty string.
        this.child.name = mineChildEditEtName.text.toString().trim()
        this.child.nickname = mineChildEditEtNickName.text.toString().trim()
        this.child.english_name = mineChildEditEtEnglishName.text.toString().trim()

        return true
    }

    fun getAddChildParams(): UserModel.AddUserParams {
        // Pairs the chosen relation with child; verifyData must have returned true first, or the
        // typed names are missing from child.
        return UserModel.AddUserParams.UserAddFunction(currentRelationType, currentRelationName).apply(child)
    }

    override fun initBannerImage(child: User) {
        // Later writes go to this object, so gender or birthday set on the previous child are kept
        // only if the passed object carries them.
        this.child = child

        // With a banner the change hint is hidden and the image loads from its URL; without one
        // the default background shows with the hint.
        if (StringUtils.isNotEmpty(child.banner)) {
            mineChildEditIvChangeBanner.visibility = View.GONE
            GlideHelper.displayWithUrl(activity, UrlUtils.getUrl(child.banner), mineChildEditIvBanner)
        } else {
            mineChildEditIvChangeBanner.visibility = View.VISIBLE
            mineChildEditIvBanner.setImageResource(R.mipmap.bg_parent_index_head)
        }
    }

    override fun initAvatar(child: User) {
        this.child = child
        // With no avatar_id the default image comes from LetuUtils using child, which is why
        // gender picks call this again.
        if (StringUtils.isEmpty(child.avatar_id)) {
            mineChildEditIvAvatar.setImageResource(LetuUtils.getDefaultChildAvatar(child))
        } else {
            this.child.displayUserAvatar(mineChildEditIvAvatar)
        }
    }

    override fun initData(child: User) {
        mineChildEditEtName.addValidator(object : METValidator(getString(R.string.hint_reqired_child_name)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                // Name is required: whitespace-only text fails after trim.
                return StringUtils.isEmpty(text.toString().trim()).not()
            }
        })

        mineChildEditEtEnglishName.setText(child.english_name)
        mineChildEditEtEnglishName.addValidator(object : METValidator(getString(R.string.hint_require_english)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                // English name is optional: blank passes, otherwise only ASCII letters, so "Tom"
                // passes but "Tom Li" fails on the space.
                return StringUtils.isEmpty(text.toString().trim()) || Pattern.matches("[a-zA-Z]+", text.trim())
            }
        })

        // The field shows these labels, while child.gender gets the plain "male" or "female".
        val male = "\uD83D\uDC66 " + getString(R.string.gender_male)
        val female = "\uD83D\uDC67 " + getString(R.string.gender_female)
        mineChildEditEtGender.addValidator(object : METValidator(getString(R.string.hint_required_gender)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                return StringUtils.isEmpty(text.toString().trim()).not()
            }
        })
        // Not focusable, so tapping opens the list instead of the keyboard.
        mineChildEditEtGender.setFocusable(false)
        mineChildEditEtGender.setOnClickListener {
            val activity = activity
            // With the fragment detached, activity is null and the tap does nothing.
            if (activity != null ) {
                val dialog = MaterialDialog.Builder(activity)
                dialog.items(male, female)
                dialog.itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, view: View, which: Int, text: CharSequence) {
                        // which follows the order given to items: 0 is male, 1 is female.
                        when(which) {
                            0 -> {
                                mineChildEditEtGender.setText(male)
                                this@MineChildAddFragment.child.gender = "male"
                                // Re-drawn so the default avatar can follow the newly set gender.
                                initAvatar(child)
                            }
                            1 -> {
                                mineChildEditEtGender.setText(female)
                                this@MineChildAddFragment.child.gender = "female"
                                initAvatar(child)
                            }
                        }
                    }
                })
                dialog.show()
            }
        }

        //关系信息
        mineChildEditEtRelation.setText(currentRelationName)
        // Relation must be non-blank; it starts filled with currentRelationName.
        mineChildEditEtRelation.addValidator(object : METValidator(getString(R.string.hint_required_gender)) {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                return StringUtils.isEmpty(text.toString().trim()).not()
            }
        })
        mineChildEditEtRelation.setFocusable(false)
        mineChildEditEtRelation.setOnClickListener {
            val activity = activity
            if (activity != null ) {
                val dialog = MaterialDialog.Builder(activity)
                dialog.items(
                        getString(R.string.hint_mother),
                        getString(R.string.hint_father),

                        getString(R.string.hint_paternal_grandfather),
                        getString(R.string.hint_paternal_grandmother),

                        getString(R.string.hint_maternal_grandfather),
                        getString(R.string.hint_maternal_grandmother),

                        getString(R.string.hint_uncle),
                        getString(R.string.hint_aunt),

                        getString(R.string.hint_relation_name_teacher))
                dialog.itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, view: View, which: Int, text: CharSequence) {
                        mineChildEditEtRelation.setText(text)
                        // The name shown is the tapped label, while the type depends only on
                        // position.
                        currentRelationName = text.toString()

                        // Index 0 is mother, 1 is father, and every later entry (grandparents,
                        // uncle, aunt, teacher) maps to "other", so the items list must keep this
                        // order.
                        when(which) {
                            0 -> {
                                currentRelationType = "mother"
                            }
                            1 -> {
                                currentRelationType = "father"
                            }
                            else -> {
                                currentRelationType = "other"
                            }
                        }
                    }
                })
                dialog.show()
            }
        }

        mineChildEditEtBirthday.setFocusable(false)
        mineChildEditEtBirthday.setOnClickListener {
            // Seeded with today, so the picker opens on the current date and onDateSet writes into
            // this same Calendar.
            val c = Calendar.getInstance()
            val dialog = DatePickerDialog(activity, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    c.set(Calendar.YEAR, year)
                    // The picker's month is zero-based like Calendar.MONTH, so it is set directly;
                    // the "MM" pattern then prints it one-based.
                    c.set(Calendar.MONTH, month)
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val date = sdf.format(c.time)
                    mineChildEditEtBirthday.setText(date)
                    this@MineChildAddFragment.child.birthday = date
                }
            },  c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))

            // Caps the picker at now so a future birthday cannot be chosen.
            dialog.datePicker.setMaxDate(Date().time)

            dialog.show()
        }
        mineChildEditEtBirthday.addValidator(object : METValidator("请填写出生日期") {
            override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                // Unlike the other validators this one does not trim, but the field is only ever
                // filled by the date picker.
                return StringUtils.isEmpty(text.toString()).not()
            }
        })
    }

    override fun finishPage() {
        // Does nothing when the fragment is no longer attached.
        activity?.finish()
    }

    // True if an image was set or any of the three typed names is non-blank; birthday, gender and
    // relation do not count.
    private fun hasChanged(): Boolean {
        return StringUtils.isNotEmpty(child.banner) ||
                StringUtils.isNotEmpty(child.avatar_id) ||
                StringUtils.isNotEmpty(mineChildEditEtName.text.toString().trim()) ||
                StringUtils.isNotEmpty(mineChildEditEtNickName.text.toString().trim()) ||
                StringUtils.isNotEmpty(mineChildEditEtEnglishName.text.toString().trim())
    }

    private fun confirmExitPage() {
        // With nothing entered the page closes without asking.
        if (!hasChanged()) {
            finishPage()
            return
        }

        val activity = activity
        if (activity != null) {
            val dialog = EtuDialog.Builder(activity)
            dialog.title(R.string.hint_friendly)
            dialog.content(R.string.confirm_exit)
            dialog.positiveText(R.string.confirm)
            dialog.negativeText(R.string.cancel)

            // Confirming dismisses the dialog and then closes the page; cancelling only dismisses
            // it and the form stays.
            dialog.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                    finishPage()
                }
            })

            dialog.onNegative(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
    }

}
