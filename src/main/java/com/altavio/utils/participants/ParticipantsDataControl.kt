/*
 * Holds the state of a participant picker as one process-wide singleton: the picking mode set by
 * bind, the lists loaded for display, and two generations of selected students, classes and
 * teachers. The current lists take the user's edits and the last lists hold the committed
 * selection. fixedSelected copies current into last, and cancelSelected copies last back into
 * current. Loading and search read the mode to choose between whole-school and own-class data from
 * OrgCache and ClassCache. Because every caller shares these fields, bind must run before loading
 * for a mode to take effect, and clear resets everything to mode 0 with empty lists.
 */
package com.altavio.utils.participants

import com.altavio.modules.cache.ClassCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.utils.StringUtils

//控制查看协作列表数据
object ParticipantsDataControl {


    const val TEACHER_FEED_SELECT_ALL_PARTICIPANTS = 5//老师选人，选人入口（全校）,多选
    const val TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE = 6    //老师选人，单选（全校）
    const val TEACHER_FEED_SELECT_MINE_PARTICIPANTS = 7               //老师选人，选人入口（我的班级），多选
    const val TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE = 8   //老师选人，单选（我的班级）
    var isShowTagView = false
    var currentSelectType = 0

    var currentSelectMode = 0 //选人形式

    private var studentShowList = ArrayList<User>()
    private var classShowList = ArrayList<OrgClass>()
    private var teacherShowList = ArrayList<User>()
    /**
     * Size of the last full class or student list loaded; searches with non-empty text leave it
     * unchanged.
     */
    var currentDataMaxSize = 0
    var currentSelectStudentList = ArrayList<User>()
    var currentSelectClassList = ArrayList<OrgClass>()
    var currentSelectTeacherList = ArrayList<User>()
    var lastSelectStudentList = ArrayList<User>()
    var lastSelectClassList = ArrayList<OrgClass>()
    var lastSelectTeacherList = ArrayList<User>()

    fun currentSelectType(type: Int) {
        currentSelectType = type
    }

    /**
     * Keeps the given list itself as the committed selection and gives the working selection its
     * own copy, so edits to the working list never reach the caller's list. fixedSelected later
     * replaces the committed reference with a copy.
     */
    fun setSelectedStudent(students: ArrayList<User>) {
        lastSelectStudentList = students
        currentSelectStudentList = ArrayList(lastSelectStudentList)
    }

    fun setSelectedClass(classes: ArrayList<OrgClass>) {
        lastSelectClassList = classes
        currentSelectClassList = ArrayList(lastSelectClassList)
    }

    fun setSelectedTeacher(teachers: ArrayList<User>) {
        lastSelectTeacherList = teachers
        currentSelectTeacherList = ArrayList(lastSelectTeacherList)
    }

    /**
     * The older names: the source is the mode given to bind (1 feed, 2 bulletin, 3 student story,
     * where a tap picks at once and no check box shows), the selected lists are the edits in
     * progress and the show lists the committed selection.
     */
    fun getSource() = currentSelectMode

    fun isShowChecked() = currentSelectMode != 3

    fun getStudentSelectedList() = currentSelectStudentList

    fun getClassSelectedList() = currentSelectClassList

    fun getStudentSelectedShowList() = lastSelectStudentList

    fun getClassSelectedShowList() = lastSelectClassList

    fun setStudentShowList(students: ArrayList<User>) = setSelectedStudent(students)

    fun setClassShowList(classes: ArrayList<OrgClass>) = setSelectedClass(classes)

    /**
     * Commits the edits by copying, so later edits to the working lists do not change the
     * committed ones.
     */
    fun fixedSelected() {
        lastSelectStudentList = ArrayList(currentSelectStudentList)
        lastSelectClassList = ArrayList(currentSelectClassList)
        lastSelectTeacherList = ArrayList(currentSelectTeacherList)
    }

    /**
     * Discards edits by making each working list a fresh copy of the committed one; for example,
     * committed [A] with working [A, B] goes back to [A].
     */
    fun cancelSelected() {
        currentSelectStudentList = ArrayList(lastSelectStudentList)
        currentSelectClassList = ArrayList(lastSelectClassList)
        currentSelectTeacherList = ArrayList(lastSelectTeacherList)
    }


    /**
     * Empties the lists in place rather than replacing them. Any list still held here, such as one
     * returned by getStudentSelectedList or one passed to setSelectedStudent, setSelectedClass or
     * setSelectedTeacher, is emptied for its other holders as well.
     */
    fun clear() {
        if (currentSelectMode != 0) {
            currentSelectMode = 0
        }
        isShowTagView = false
        studentShowList.clear()
        classShowList.clear()
        teacherShowList.clear()
        currentSelectStudentList.clear()
        currentSelectClassList.clear()
        currentSelectTeacherList.clear()
        lastSelectTeacherList.clear()
        lastSelectStudentList.clear()
        lastSelectClassList.clear()
        currentDataMaxSize = 0
        currentSelectType = 0
    }


    fun bind(sourceType: Int) {
        currentSelectMode = sourceType
    }

    fun showTagView(show: Boolean) {
        isShowTagView = show
    }

    /**
     * Modes 5 and 6 load every school class and modes 7 and 8 only joined classes; any other mode
     * keeps whatever classShowList already holds.
     */
    fun getClassList(): List<OrgClass> {
        when (currentSelectMode) {
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS, TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE -> {
                // The cast requires the cache to return an ArrayList; any other List type throws
                // ClassCastException here.
                classShowList = OrgCache.THIS.getSchoolClassesWithStudents() as ArrayList<OrgClass>
            }
            TEACHER_FEED_SELECT_MINE_PARTICIPANTS, TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE -> {
                classShowList = OrgCache.THIS.getMyJoinedClassesWithStudents() as ArrayList<OrgClass>
            }
        }
        currentDataMaxSize = classShowList.size
        // Returns a copy, so callers cannot alter the stored list.
        return classShowList.toList()
    }

    fun getStudentList(): List<User> {
        when (currentSelectMode) {
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS, TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE -> {
                studentShowList = OrgCache.THIS.getSchoolStudentsOrder() as ArrayList<User>
            }
            TEACHER_FEED_SELECT_MINE_PARTICIPANTS, TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE -> {
                studentShowList = OrgCache.THIS.getMyClassStudents() as ArrayList<User>
            }
        }
        currentDataMaxSize = studentShowList.size
        return studentShowList.toList()
    }

    fun getTeacherList(): List<User> {
        return teacherShowList.toList()
    }

    /**
     * Empty text goes through getClassList, which also resets currentDataMaxSize; non-empty text
     * searches by mode. For example, mode 8 with "a" asks ClassCache for joined classes matching
     * "a".
     */
    fun searchClass(text: String): List<OrgClass> {
        if (StringUtils.isEmpty(text)) {
            return getClassList()
        }
        when (currentSelectMode) {
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS, TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE -> {
                classShowList = OrgCache.THIS.getClassByTextSearchWithStudents(text) as ArrayList<OrgClass>
            }
            TEACHER_FEED_SELECT_MINE_PARTICIPANTS, TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE -> {
                classShowList = ClassCache.getMyJoinedClassesByTextSearchWithStudents(text) as ArrayList<OrgClass>
            }
        }
        // Unlike getClassList, this returns the stored list itself, not a copy.
        return classShowList
    }

    fun searchStudent(text: String): List<User> {
        if (StringUtils.isEmpty(text)) {
            return getStudentList()
        }
        when (currentSelectMode) {
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS, TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE -> {
                studentShowList = OrgCache.THIS.getStudentByTextOrder(text) as ArrayList<User>
            }
            TEACHER_FEED_SELECT_MINE_PARTICIPANTS, TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE -> {
                studentShowList = ClassCache.getMyClassStudentsByTextOrder(text) as ArrayList<User>
            }
        }
        return studentShowList
    }

    fun searchTeacher(text: String): List<User> {
        return teacherShowList
    }


    fun hasSelectStudents(): Boolean {
        return currentSelectStudentList.isNotEmpty()
    }

    fun hasSelectClasses(): Boolean {
        return currentSelectClassList.isNotEmpty()
    }

    fun hasSelectTeachers(): Boolean {
        return currentSelectTeacherList.isNotEmpty()
    }

    /**
     * Only modes 5 and 7 allow several picks; the single variants and every other mode, including
     * 0 after clear, pick one.
     */
    fun isMultiple(): Boolean {
        return when (currentSelectMode) {
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS, TEACHER_FEED_SELECT_MINE_PARTICIPANTS -> true
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE, TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE -> false
            else -> false
        }
    }

    /**
     * True for the four teacher modes 5 to 8 and false otherwise, so modes 1 to 3 and 0 hide the
     * class name.
     */
    fun isShowStudentClassName(): Boolean {
        return when (currentSelectMode) {
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS,
            TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE,
            TEACHER_FEED_SELECT_MINE_PARTICIPANTS,
            TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE -> true
            else -> false
        }
    }

}
