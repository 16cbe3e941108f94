/*
 * Shows one conversation's members in a three-column grid, split into a parents section and a
 * teachers section. onCreateView reads ids and flags from the intent and calls initMembers.
 * initMembers sorts members by role and resolves their users from OrgCache, or from UserService
 * for uncached ids, before initAdapter builds the list. Picking people through an add entry adds
 * them to the conversation and reloads, and quitting posts an EventBus message and closes the
 * screen.
 */
package com.altavio.modules.view.common.letter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.ConversationMember;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.letter.adapter.ConversationMemberAdapter;
import com.altavio.modules.view.common.letter.adapter.ConversationMemberAdapter.MemberHandlerBean;
import com.altavio.utils.LetuUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationMemberActivity extends BaseHeadActivity {
    @BindView(R.id.conversation_member_rv_list)
    RecyclerView mRecyclerView;

    ConversationMemberAdapter mMemberAdapter;
    @BindView(R.id.conversation_member_tv_quit)
    TextView mQuitText;

    int mConversationId;
    int mClassId;
    int mChildId;
    boolean mWithAddKith;
    boolean mWithAddTeacher;

    /**
     * Handed to ConversationMemberAdapter in initAdapter. Entries are only added or overwritten,
     * never removed, so a reload keeps users resolved earlier.
     */
    Map<Integer, User> mUserMap = new HashMap<>();
    /**
     * teachers and teacherIdList grow together. The id list serves as the duplicate check and as
     * the "selected_user" extra for TeacherSelectorActivity.
     */
    List<ConversationMember> teachers = new ArrayList<>();
    ArrayList<Integer> teacherIdList = new ArrayList<>();
    /**
     * kiths and kithIdList pair the same way for role "parent", and kithIdList is what
     * KithSelectActivity receives.
     */
    List<ConversationMember> kiths = new ArrayList<>();
    ArrayList<Integer> kithIdList = new ArrayList<>();

    /**
     * Each extra uses the key onCreateView reads; there, missing ints default to 0 and flags to
     * false.
     */
    public static Intent getConversationMemberActivityIntent(Context context, int conversationId, int classId, int childId, boolean withAddKith, boolean WithAddTeacher) {
        return new Intent(context, ConversationMemberActivity.class).putExtra("conversation_id", conversationId)
                .putExtra("with_add_kith", withAddKith)
                .putExtra("class_id", classId)
                .putExtra("with_add_teacher", WithAddTeacher)
                .putExtra("child_id", childId);
    }

    @Override
    public int getHeadTitle() {
        return R.string.conversation_member_members;
    }

    @Override
    public int getLayout() {
        return R.layout.letter_conversation_members_layout;
    }


    @OnClick(R.id.conversation_member_tv_quit)
    public void quitConversation() {
        // isFastClick turns away a repeat tap before any loading dialog or request starts.
        if (LetuUtils.isFastClick()) return;
        showLoadingDialog();
        LetterService.THIS.quitConversation(mConversationId, OrgCache.THIS.getMyProfile().id, UserCache.THIS.getCurrentRole().toLowerCase()).subscribe(new DataCallback<ResponseBody>() {
            @Override
            public void successful(ResponseBody data, Response response) {
                dismissDialog();
                showToast(getString(R.string.hint_conversation_quit_success));
                // The event is posted before finish so listeners learn of the quit even though
                // this screen closes right after.
                EventBus.getDefault().post(new EventMessage<String>("conversation.quit.success"));
                finish();
            }

            @Override
            public void failed(String message, Call<ResponseBody> call) {
                dismissDialog();
                showToast(message);
            }
        });
    }

    private void initMembers() {
        // Subscribes on an io thread; the callback below sorts members and decides whether a user
        // fetch is needed before the list is built.
        LetterService.THIS.getConversationMembersById(mConversationId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<ConversationMember>>() {
                    @Override
                    public void accept(List<ConversationMember> conversationMembers) throws Exception {
                        List<Integer> unCachedUserIds = new ArrayList<>();
                        for (ConversationMember member : conversationMembers) {
                            if (member != null) {
                                // Members found in OrgCache go straight into mUserMap; the rest
                                // are collected so that one request can fetch them all.
                                User cache = OrgCache.THIS.getUserCacheById(member.user_id);
                                if (cache != null) {
                                    mUserMap.put(cache.id, cache);
                                } else {
                                    unCachedUserIds.add(member.user_id);
                                }

                                // Only the roles "teacher" and "parent" are listed; any other role
                                // still gets its user resolved but appears in no section. The id
                                // check drops duplicates, so a rerun after an add keeps earlier
                                // entries and appends new ones. Example: members A(teacher),
                                // B(parent), A(teacher) yield teachers [A] and kiths [B].
                                if ("teacher".equals(member.role) && !teacherIdList.contains(member.user_id)) {
                                    teachers.add(member);
                                    teacherIdList.add(member.user_id);
                                } else if ("parent".equals(member.role) && !kithIdList.contains(member.user_id)) {
                                    kiths.add(member);
                                    kithIdList.add(member.user_id);
                                }
                            }
                        }
                        // The adapter is built only once every user is looked up, either right
                        // away or after getUserUnCached succeeds.
                        if (!unCachedUserIds.isEmpty()) {
                            getUserUnCached(unCachedUserIds);
                        } else {
                            initAdapter();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed load leaves the list as it is.
                    }
                });
    }

    private void getUserUnCached(final List<Integer> users) {
        showUILoading();
        // The HashSet removes repeated ids before the request.
        UserService.THIS.getUsersByIds(new HashSet<>(users)).subscribe(new DataCallback<List<User>>() {
            @Override
            public void successful(List<User> data, Response response) {
                // Users the server returns are merged into mUserMap; any id it leaves out stays
                // unresolved, and the adapter is built anyway.
                for (User user : data) {
                    mUserMap.put(user.id, user);
                }
                dismissUIShow();
                initAdapter();
            }

            @Override
            public void failed(String message, Call<List<User>> call) {
                dismissUIShow();
                // Retry reruns the same request with the same id list; initAdapter is not reached
                // until a call succeeds.
                showErrorUIShow(message, getString(R.string.hint_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getUserUnCached(users);
                    }
                });
            }
        });
    }

    private void initAdapter() {
        List<SectionEntity> data = new ArrayList<>();
        // The list runs: parents header, each parent, optional add-parent entry, teachers header,
        // each teacher, optional add-teacher entry. With two parents, one teacher and both add
        // entries allowed, that gives seven items.
        data.add(new SectionEntity(true, getString(R.string.conversation_member_child_parent)) {
        });
        for (ConversationMember kith : kiths) {
            data.add(new SectionEntity(kith) {
            });
        }
        // type 1: add-kith entry, type 2: add-teacher entry
        if (mWithAddKith && UserRelationsCache.THIS.isChildGuardian(mChildId)) {
            data.add(new SectionEntity(new MemberHandlerBean(MemberHandlerBean.MEMBER_HANDLER_TYPE_PARENT)) {
            });
        }
        data.add(new SectionEntity(true, getString(R.string.conversation_member_child_teacher)) {
        });
        for (ConversationMember teacher : teachers) {
            data.add(new SectionEntity(teacher) {
            });
        }
        // The add-teacher entry depends only on the intent flag.
        if (mWithAddTeacher) {
            data.add(new SectionEntity(new MemberHandlerBean(MemberHandlerBean.MEMBER_HANDLER_TYPE_TEACHER)) {
            });
        }

        mMemberAdapter = new ConversationMemberAdapter(R.layout.letter_conversation_members_item_layout,
                R.layout.conversation_member_item_header_layout,
                data,
                mUserMap);

        // A fresh adapter is bound on each run, so a reload replaces the previous list instead of
        // adding to it.
        mMemberAdapter.bindToRecyclerView(mRecyclerView);

        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (LetuUtils.isFastClick()) return;
                // Headers and member items do nothing here; only MemberHandlerBean entries start a
                // selector.
                SectionEntity sectionEntity = (SectionEntity) adapter.getData().get(position);
                if (sectionEntity.t instanceof MemberHandlerBean) {
                    MemberHandlerBean handlerBean = (MemberHandlerBean) sectionEntity.t;
                    if (handlerBean.type == MemberHandlerBean.MEMBER_HANDLER_TYPE_PARENT) {
                        Intent intent = new Intent(ConversationMemberActivity.this, KithSelectActivity.class);
                        intent.putExtra("child_id", mChildId);
                        // The current kith ids travel as "selected_user", and the pick returns to
                        // onActivityResult under this request code.
                        intent.putExtra("selected_user", kithIdList);
                        startActivityForResult(intent, C.RequestCode.CONVERSATION_MEMBER_ADD_PARENT);

                    } else if (handlerBean.type == MemberHandlerBean.MEMBER_HANDLER_TYPE_TEACHER) {
                        Intent intent = new Intent(ConversationMemberActivity.this, TeacherSelectorActivity.class);
                        intent.putExtra("selected_user", teacherIdList);
                        startActivityForResult(intent, C.RequestCode.CONVERSATION_MEMBER_ADD_TEACHER);
                    }
                }
            }
        });
        // Quit visibility is decided here, after kiths is filled, because the parent check looks
        // up the current user in it.
        initQuitConversation();
    }


    private void initQuitConversation() {
        // For a parent, quit shows only when the current user is a listed kith who is not a
        // guardian; if that user is absent from kiths, the view keeps its current visibility.
        if (UserCache.THIS.currentRoleIsParent()) {
            int myId = OrgCache.THIS.getMyProfile().id;
            for (ConversationMember kith : kiths) {
                if (kith.user_id == myId) {
                    mQuitText.setVisibility(kith.is_guardian ? View.GONE : View.VISIBLE);
                    break;
                }
            }
        } else if (UserCache.THIS.currentRoleIsTeacher()) {
            // For a teacher, quit is hidden when OrgCache.isInClass(mClassId) is true and shown
            // otherwise; for other roles the visibility is left unchanged.
            mQuitText.setVisibility(OrgCache.THIS.isInClass(mClassId) ?
                    View.GONE : View.VISIBLE);
        }
    }


    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // The RecyclerView is handed to initUIShow before initMembers can reach showUILoading or
        // showErrorUIShow.
        initUIShow(mRecyclerView);
        mConversationId = getIntent().getIntExtra("conversation_id", 0);
        mWithAddKith = getIntent().getBooleanExtra("with_add_kith", false);
        mWithAddTeacher = getIntent().getBooleanExtra("with_add_teacher", false);
        mClassId = getIntent().getIntExtra("class_id", 0);
        mChildId = getIntent().getIntExtra("child_id", 0);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        getToolbar().setTitle(R.string.conversation_member_members);
        // Loading starts only after the ids and flags above are read, since initMembers and
        // initAdapter depend on them.
        initMembers();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Both selectors return their picks the same way, so the two request codes share
                // one path.
                case C.RequestCode.CONVERSATION_MEMBER_ADD_PARENT:
                case C.RequestCode.CONVERSATION_MEMBER_ADD_TEACHER:
                    if (data != null) {
                        // Picked ids arrive under "selected_result" and are added with the current
                        // build role in lower case.
                        ArrayList<Integer> result = data.getIntegerArrayListExtra("selected_result");
                        LetterService.THIS.addMembersAndGetConversation(mConversationId, result, LetuUtils.getCurrentBuildRole().toLowerCase())
                                .subscribe(new DataCallback<ConversationDetail>() {
                                    @Override
                                    public void successful(ConversationDetail data, Response response) {
                                        // A successful add reloads the members; the failure
                                        // callback leaves the list unchanged.
                                        initMembers();
                                    }

                                    @Override
                                    public void failed(String message, Call<ConversationDetail> call) {

                                    }

                                });
                    }

                    break;
            }
        }
    }
}
