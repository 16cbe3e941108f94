/*
 * An account form fragment that writes the user's edits into the shared AccountDataControl state.
 * Its arguments are read in onCreateView: is_new_user decides whether the cached profile prefills
 * the form, and show_gender decides whether the gender row appears. Name edits, the gender picked
 * in a dialog and the cropped avatar path from onActivityResult each update AccountDataControl
 * separately. The fragment never saves anything itself.
 */
package com.altavio.modules.view.common.account.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.view.common.account.AccountDataControl
import com.altavio.modules.view.common.selector.activity.MediaImageSelectWithCropActivity
import com.altavio.utils.GlideHelper
import java.io.File

/**
 * Edits my avatar, name and gender into AccountDataControl; the hosting screen saves them. A new
 * account starts empty, otherwise the form shows my profile. The gender row shows only with
 * showGender.
 */
class AccountFragment : BaseSupportFragment() {

    private lateinit var mAvatarImage: ImageView
    private lateinit var mGenderText: TextView

    override fun getLayout(): Int = R.layout.account_fragment_layout

    override fun onCreateView(view: View, savedInstanceState: Bundle?) {
        // A missing argument counts as an existing account.
        val isNewUser = arguments?.getBoolean("is_new_user") ?: false
        mAvatarImage = view.findViewById(R.id.accountIvAvatar)
        mGenderText = view.findViewById(R.id.accountTvGender)
        val nameEdit = view.findViewById<EditText>(R.id.accountEtName)
        // The `!= false` test also treats null arguments as true. A fragment built without
        // getInstance therefore still shows the gender row.
        view.findViewById<View>(R.id.accountGenderLayout).visibility =
                if (arguments?.getBoolean("show_gender", true) != false) View.VISIBLE else View.GONE

        val profile = OrgCache.THIS.getMyProfile()
        // For a new user, or when no profile is cached, the form stays blank.
        if (!isNewUser && profile != null) {
            profile.displayUserAvatar(mAvatarImage)
            // The text is set before the watcher is attached, so the prefilled name is not copied
            // into AccountDataControl.newName. Only real edits set it.
            nameEdit.setText(profile.name)
            showGender(profile.gender)
        }
        nameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Stores the trimmed name on every edit; a null Editable becomes an empty string.
                AccountDataControl.newName = s?.toString()?.trim() ?: ""
            }
        })
        view.findViewById<View>(R.id.accountAvatarLayout).setOnClickListener {
            // The result comes back through onActivityResult under the same request code.
            startActivityForResult(MediaImageSelectWithCropActivity.createIntent(requireActivity(), 1, 1), C.RequestCode.MEDIA_CROP_IMAGE)
        }
        view.findViewById<View>(R.id.accountGenderLayout).setOnClickListener {
            // The array order matches the dialog labels, so `which` indexes both. For example,
            // picking the second label (which = 1) stores "female".
            val genders = arrayOf("male", "female")
            AlertDialog.Builder(requireContext())
                    .setItems(arrayOf(getString(R.string.male), getString(R.string.female))) { dialog, which ->
                        AccountDataControl.newGender = genders[which]
                        showGender(genders[which])
                        dialog.dismiss()
                    }.show()
        }
    }

    /**
     * Any other value, including null, leaves the gender text empty.
     */
    private fun showGender(gender: String?) {
        mGenderText.text = when (gender) {
            "male" -> getString(R.string.male)
            "female" -> getString(R.string.female)
            else -> ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The path is read before any checks; a null Intent gives a null path.
        val path = data?.getStringExtra("result_file_path")
        // The avatar changes only when the request code matches, the result is OK and the crop
        // screen returned a path.
        if (requestCode == C.RequestCode.MEDIA_CROP_IMAGE && resultCode == Activity.RESULT_OK && path != null) {
            AccountDataControl.avatarFilePath = path
            // The file path is turned into a file: URI string for loading. The safe call skips
            // loading when display returns null.
            GlideHelper.display(requireContext(), File(path).toURI().toString())?.into(mAvatarImage)
        }
    }

    companion object {
        /**
         * Stores both flags in the arguments, which onCreateView reads back.
         */
        fun getInstance(isNewUser: Boolean, showGender: Boolean): AccountFragment {
            val fragment = AccountFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("is_new_user", isNewUser)
                putBoolean("show_gender", showGender)
            }
            return fragment
        }
    }
}
