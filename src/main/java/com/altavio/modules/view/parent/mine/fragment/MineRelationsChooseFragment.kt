/*
 * Shows a three-column grid of relation names between a child and a parent and reports the user's
 * pick through a listener as a display name plus a type key. The name and key lists are filled in
 * onCreateView, and onViewCreated reads the combined ALL_NAMES and ALL_TYPES lists to build the
 * adapter. Those lists are parallel, matched by index. The last grid cell opens an input dialog,
 * so the user can enter a custom name that is reported with the key "others".
 */
package com.altavio.modules.view.parent.mine.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.view.parent.mine.adapter.MineRelationChooseAdapter
import com.altavio.utils.dialog.EtuDialog
import kotlinx.android.synthetic.main.common_recycler_view.view.*

/**
 * @描述 儿童和家长之间的关系选择
 *
 */
class MineRelationsChooseFragment : BaseSupportFragment() {
    // Each names list pairs index by index with its types list. Each pair ends with the
    // custom-name entry and the "others" key.
    lateinit var RELATION_NAMES: ArrayList<String>
    lateinit var RELATION_TYPES: ArrayList<String>
    lateinit var GUARDIAN_NAMES: ArrayList<String>
    lateinit var GUARDIAN_TYPES: ArrayList<String>
    lateinit var ALL_NAMES: ArrayList<String>
    lateinit var ALL_TYPES: ArrayList<String>

    // Set from the "is_guardian" argument in onCreateView, with false when no arguments exist.
    var isGuardian = false
    private var onRelationChoosedListener: OnRelationChoosedListener? = null
    // With no listener set, picks and dialog entries are dropped.
    fun setOnRelationChoosedListener(listener: OnRelationChoosedListener) { onRelationChoosedListener = listener }

    companion object {
        /**
         * Keeps the flag in the fragment arguments rather than a field, because Android restores
         * arguments when it recreates a fragment.
         */
        fun getInstance(isGuardian: Boolean): MineRelationsChooseFragment {
            val fragment = MineRelationsChooseFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_guardian", isGuardian)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.common_recycler_view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These lateinit lists must already be filled by onCreateView. Reading them earlier throws
        // UninitializedPropertyAccessException.
        val names = ALL_NAMES
        val types = ALL_TYPES
        (requireView().recyclerView.parent as ViewGroup).setBackgroundColor(Color.parseColor("#e0e0e0"))
        requireView().recyclerView.setBackgroundColor(Color.parseColor("#e0e0e0"))
        // Three columns lay the ten entries out in four rows, and the last row holds only the
        // custom-name cell.
        requireView().recyclerView.layoutManager = GridLayoutManager(activity, 3)

        val adapter = MineRelationChooseAdapter(names)
        adapter.bindToRecyclerView(requireView().recyclerView)
        adapter.setOnItemClickListener { _, _, position ->
            // The last item lets the user type a custom relation name
            if (position == names.size - 1) {
                activity?.let {
                    var builder = EtuDialog.Builder(it)
                    builder.title(R.string.relation_type_edit_name)
                    builder.inputHint(getString(R.string.hint_input_relationship))
                    // Caps a custom relation name at 24 characters.
                    builder.inputMaxLength(24)
                    builder.positiveText(R.string.done)
                    builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                        override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                            // The text is trimmed before it is reported, so "  Coach " arrives as
                            // "Coach", always paired with "others".
                            val name = (contentView.findViewById<View>(R.id.etu_alert_et_input) as EditText).text.trim().toString()
                            onRelationChoosedListener?.onRelationChoosed(name, "others")
                            dialog.dismiss()
                        }

                    })
                    builder.negativeText(R.string.cancel)
                    builder.show()
                }
            } else {
                val name = adapter.getItem(position).toString()
                // The key comes from the same index as the shown name, so position 4 yields the
                // fifth name with "mgf".
                val type = types[position]

                onRelationChoosedListener?.onRelationChoosed(name, type)
            }
        }
    }

    override fun onCreateView(container: View, bundle: Bundle?) {
        val arguments = arguments
        isGuardian = arguments?.getBoolean("is_guardian") ?: false
        RELATION_NAMES = arrayListOf(
                getString(R.string.relation_type_granpa),
                getString(R.string.relation_type_granma),
                getString(R.string.relation_type_grampa),
                getString(R.string.relation_type_gramma),
                getString(R.string.relation_type_uncle),
                getString(R.string.relation_type_aunt),
                getString(R.string.relation_type_teacher),
                getString(R.string.relation_type_edit_name)
        )

        RELATION_TYPES = arrayListOf("grandfather", "grandmother", "mgf", "mgm", "uncle", "aunt", "teacher", "others")

        GUARDIAN_NAMES = arrayListOf(
                getString(R.string.relation_type_father),
                getString(R.string.relation_type_mother),
                getString(R.string.relation_type_edit_name)
        )
        GUARDIAN_TYPES = arrayListOf("father", "mother", "others")

        ALL_NAMES = arrayListOf(
                getString(R.string.relation_type_father),
                getString(R.string.relation_type_mother),
                getString(R.string.relation_type_granpa),
                getString(R.string.relation_type_granma),
                getString(R.string.relation_type_grampa),
                getString(R.string.relation_type_gramma),
                getString(R.string.relation_type_uncle),
                getString(R.string.relation_type_aunt),
                getString(R.string.relation_type_teacher),
                getString(R.string.relation_type_edit_name)
        )
        // Must stay the same length and order as ALL_NAMES, ten each. Otherwise a tap pairs a name
        // with the wrong key, or the last-item check shifts.
        ALL_TYPES = arrayListOf("father", "mother", "grandfather", "grandmother", "mgf", "mgm", "uncle", "aunt", "teacher", "others")
    }

    // The first argument is the shown or typed name, and the second is the key from the types list
    // or "others".
    interface OnRelationChoosedListener {
        fun onRelationChoosed(relationName: String, relationType: String)
    }
}
