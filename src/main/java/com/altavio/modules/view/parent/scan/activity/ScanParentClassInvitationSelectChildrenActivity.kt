/*
 * Lets a parent choose which of their guardian children to send through a scanned class
 * invitation, then submits that choice. The launch helper puts the invitation code, invitation and
 * class into the intent, and onCreateView reads them back and builds a multi-select children
 * fragment. Pressing submit first asks SchoolService whether any selected child's name already
 * exists in the class. With no match the invitation is sent at once; otherwise a dialog lets the
 * parent continue or go back. selectedChildrenIds is the shared selection that preselects the
 * fragment and is sent to CodeService.
 */
package com.altavio.modules.view.parent.scan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.ScanClassInvitationSuccessEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.response.ClassExistNameResponseItem
import com.altavio.modules.network.rx.ResponseFunction
import com.altavio.modules.pojo.code.response.CodeClassInvitationResponse
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.CodeService
import com.altavio.modules.service.SchoolService
import com.altavio.modules.view.parent.user.fragment.ChildrenChooseMultiFragment
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class ScanParentClassInvitationSelectChildrenActivity : BaseHeadActivity() {

    private lateinit var code: String
    private lateinit var classInvitation: CodeClassInvitationResponse.CodeClassInvitation
    private lateinit var orgClass: OrgClass
    /**
     * Seeded by the add-child event and by auto-selecting a lone child, and replaced by the
     * fragment's selection on submit.
     */
    private var selectedChildrenIds = ArrayList<Int>()
    private lateinit var childrenList: List<User>
    private lateinit var fragment: ChildrenChooseMultiFragment

    /**
     * When a child is added elsewhere, its id is preselected and the fragment is rebuilt so the
     * new child shows as checked. An id already present causes no rebuild.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddChildrenSuccess(msg: EventMessage<User>) {
        if ("mine.children.add.success" == msg.action && msg.data != null) {

            val addChild = msg.data
            if (!selectedChildrenIds.contains(addChild.id)) {
                selectedChildrenIds.add(addChild.id)
                initFragment()
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Must run before the check below, which reads the fields that initData fills.
        initData()

        if (!StringUtils.isEmpty(code) && null != classInvitation && null != orgClass) {
            initFragment()
            findViewById<TextView>(R.id.btnSubmit).setOnClickListener({
                checkClassExistNames()
            })
        } else {
            // Without usable launch data the screen cannot submit anything, so it shows a toast
            // and closes.
            showToast(getString(R.string.hint_get_data_failure))
            finish()
        }
    }

    private fun initData() {
        code = intent.getStringExtra("code")
        classInvitation = intent.getSerializableExtra("invitation")
                as CodeClassInvitationResponse.CodeClassInvitation
        orgClass = intent.getSerializableExtra("org_class") as OrgClass
    }

    private fun checkClassExistNames() {

        // Drops rapid repeat taps so only one name check and submission starts.
        if (LetuUtils.isFastClick()) {
            return
        }

        val toSubmitChidlrens = fragment.getSelectedUsers()
        // The copy made here is also the list that submitInvitation later sends.
        selectedChildrenIds = ArrayList(toSubmitChidlrens)

        if (selectedChildrenIds.size <= 0) {
            showToast(getString(R.string.scan_parent_class_invitation_select_children_submit_please_select_child))
            return
        }

        // Names go into a set, so children with the same name are queried once. For example,
        // children Ana, Ana and Ben produce {Ana, Ben}.
        val names = HashSet<String>()
        // Names are looked up in OrgCache by id rather than taken from the fragment.
        val children = OrgCache.THIS.getUserCacheByIdList(selectedChildrenIds)
        for (i in children.indices) {
            names.add(children[i].name)
        }

        // The query runs on the io scheduler and its result is delivered on the main thread.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        SchoolService.THIS
                .getClassExistNames(classInvitation.class_id, names.toTypedArray())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .map(ResponseFunction<HashMap<String, ClassExistNameResponseItem>>())
                .subscribe(object : DataCallback<HashMap<String, ClassExistNameResponseItem>>() {

                    // The loading dialog stays open into submitInvitation when there is no
                    // conflict. It is closed on failure or before the conflict dialog appears.
                    override fun onSubscribe(disposable: Disposable) {
                        super.onSubscribe(disposable)
                        showLoadingDialog(getString(R.string.scan_parent_class_invitation_select_children_submit_loading))
                    }

                    override fun successful(t: HashMap<String, ClassExistNameResponseItem>?,
                                            response: Response<*>?) {
                        // A null or empty map means no name clashes, so the invitation is
                        // submitted directly.
                        if (null == t) {
                            submitInvitation()
                            return
                        }

                        if (t.size == 0) {
                            submitInvitation()
                            return
                        }

                        val existName = ArrayList<String>()
                        val existedChildren = ArrayList<User>()
                        val keys = t.keys

                        // An entry counts only if it is flagged as existing and has at least one
                        // user, and only that first user is used. For example, {"Ana": exist,
                        // users [A1, A2]; "Ben": not exist} gives existName [A1.name].
                        for (key in keys) {
                            val value = t[key]
                            if (null != value) {
                                if (value.is_exist && !value.users.isEmpty()) {
                                    existName.add(value.users[0].name)
                                    existedChildren.add(value.users[0])
                                }
                            }
                        }

                        if (existName.isEmpty()) {
                            submitInvitation()
                            return
                        }

                        dismissDialog()
                        // The dialog shows the avatar of the first clashing child and lists every
                        // clashing name.
                        showExistNameDialog(existedChildren[0], existName)
                    }

                    override fun failed(message: String?, call: Call<HashMap<String, ClassExistNameResponseItem>>?) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    private fun initFragment() {

        // Reads the cache on every rebuild so a newly added child is included.
        childrenList = UserRelationsCache.THIS.myGuardianChildren
        // All children go into a single group keyed by an empty string.
        val classifiedChildren = hashMapOf("" to childrenList)

        // A parent with exactly one child gets that child preselected.
        if (childrenList.size == 1 && !selectedChildrenIds.contains(childrenList[0].id)) {
            selectedChildrenIds.add(childrenList[0].id)
        }

        fragment = ChildrenChooseMultiFragment.getInstance(classifiedChildren, selectedChildrenIds, true)

        // The add-child button leads to the event that onAddChildrenSuccess handles.
        fragment.isShowAddChildBtn(true)

        // Clears views left by an earlier fragment before the rebuilt one replaces it in the same
        // container.
        findViewById<FrameLayout>(com.melsadex.santu.R.id.content).removeAllViews()

        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved.
        supportFragmentManager.beginTransaction()
                .replace(com.melsadex.santu.R.id.content, fragment)
                .commitAllowingStateLoss()
    }

    override fun getHeadTitle(): Int {
        return R.string.scan_parent_class_invitation_select_children_title
    }

    override fun getLayout(): Int {
        return R.layout.scan_parent_class_invitation_select_children_layout
    }

    private fun showExistNameDialog(user: User, existName: ArrayList<String>) {

        val view = LayoutInflater.from(this).inflate(
                R.layout.scan_parent_class_invitation_select_children_exist_name_layout, null)
        val text = view.findViewById<TextView>(com.melsadex.santu.R.id.hintText)
        val avatar = view.findViewById<ImageView>(R.id.userAvatar)
        val btnGoon = view.findViewById<TextView>(R.id.btnGoon)
        val btnOK = view.findViewById<TextView>(R.id.btnOK)

        val builder = AlertDialog.Builder(this, R.style.EtuAlertDialog).setView(view)
        // The dialog cannot be cancelled, so only its two buttons close it.
        builder.setCancelable(false)
        val dialog = builder.create()

        user.displayUserAvatar(avatar)
        val textString = getString(R.string.scan_parent_class_invitation_select_children_exist_name_hint)
        // The clashing names are joined with spaces, wrapped in bold coloured HTML and inserted
        // into the string resource. For example, [Ana, Ben] inserts " <b><font ...>Ana
        // Ben</font></b> ", which Html.fromHtml renders.
        val show = String.format(textString, " <b><font color='#de000000'>" + StringUtils.join(existName.toTypedArray(), " ") + "</font></b> ")

        text.text = Html.fromHtml(show)

        // Continue reopens the loading dialog and submits the same selection despite the clash.
        btnGoon.setOnClickListener({
            dialog.dismiss()
            showLoadingDialog(getString(R.string.scan_parent_class_invitation_select_children_submit_loading))
            submitInvitation()
        })

        // OK only closes the dialog, so the parent can change the selection and submit again.
        btnOK.setOnClickListener({
            dialog.dismiss()
        })

        dialog.show()
    }

    private fun submitInvitation() {
        // Sends the invitation code together with the current selectedChildrenIds. Each outcome
        // closes the loading dialog left open by the caller.
        CodeService.parentAcceptClassInvitation(code, 6, selectedChildrenIds)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallbackWithError<Any, Error>() {
                    override fun successful(t: Any?, response: Response<*>?) {
                        dismissDialog()
                        showToast(getString(R.string.scan_parent_class_invitation_success))
                        // Tells other subscribers that the invitation was accepted before this
                        // screen closes.
                        EventBus.getDefault().post(ScanClassInvitationSuccessEvent())
                        finish()
                    }

                    override fun failed(message: String?, call: Call<Any>?) {
                        dismissDialog()
                        showToast(message)
                    }

                    // Shows the server's error detail, which can be absent when the error is null.
                    override fun error(code: Int, error: com.altavio.modules.network.error.Error<Error>?) {
                        dismissDialog()
                        showToast(error?.detail)
                    }
                })
    }

    companion object {
        /**
         * The extra keys used here must match the ones initData reads.
         */
        fun openScanParentClassInvivationSelectChildrenActivity(
                context: Context,
                code: String,
                classInvitation: CodeClassInvitationResponse.CodeClassInvitation,
                klass: OrgClass) {

            val intent = Intent(context, ScanParentClassInvitationSelectChildrenActivity::class.java)
            intent.putExtra("code", code)
            // Casting to Serializable selects the Serializable overload of putExtra, which
            // initData's getSerializableExtra reads back.
            intent.putExtra("invitation", classInvitation as Serializable)
            intent.putExtra("org_class", klass as Serializable)
            context.startActivity(intent)
        }
    }
}
