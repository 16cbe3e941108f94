/*
 * Keeps classes both in an in-memory SparseArray keyed by class id and in ActiveAndroid tables,
 * and answers lookups and searches against the database. addClasses and updateClasses build a
 * lowercase pinyin search key for each name, then put each class in the map and save it, all
 * inside one transaction. deleteClasses removes the database rows and the map entries.
 * getClassById reads the map first, and the search methods join OrgClass with ClassUser by role
 * and type before passing the results to SortUtils.sortByPinyin.
 */
package com.altavio.modules.cache

import android.util.SparseArray
import com.activeandroid.ActiveAndroid
import com.activeandroid.Model
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.github.stuxuhai.jpinyin.ChineseHelper
import com.github.stuxuhai.jpinyin.PinyinException
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.utils.DBUtils
import com.altavio.utils.SortUtils
import com.altavio.utils.StringUtils
import com.orhanobut.logger.Logger
import java.util.Arrays

object ClassCache {

    /**
     * Filled only by addClasses and updateClasses and cleared by a truncating update, so classes
     * that reach the database any other way are found by getClassById only through its database
     * fallback.
     */
    private val mClassesMap: SparseArray<OrgClass> = SparseArray<OrgClass>()

    /**
     * An empty collection returns before a transaction opens. endTransaction runs in finally, so
     * an exception thrown before setTransactionSuccessful rolls back every save in the batch.
     */
    fun addClasses(classes: Collection<OrgClass>) {
        if (classes.isEmpty()) {
            return
        }
        ActiveAndroid.beginTransaction()
        try {
            for (oc in classes) {
                if (StringUtils.isNotEmpty(oc.name)) {
                    try {
                        // Chinese characters become toneless pinyin, others are kept as they are
                        val sb = StringBuilder()
                        // Walks the name one character at a time, so mixed names keep their
                        // non-Chinese parts: for example, "Class 3B" has no Chinese characters and
                        // becomes "class 3b".
                        for (i in 0..oc.name!!.length - 1) {
                            val c = oc.name!![i]
                            if (ChineseHelper.isChinese(c)) {
                                sb.append(PinyinHelper.convertToPinyinString(c.toString(), "", PinyinFormat.WITHOUT_TONE))
                            } else {
                                sb.append(c)
                            }
                        }
                        oc.name_pinyin = sb.toString().toLowerCase()
                    } catch (e: PinyinException) {
                        Logger.e(e.localizedMessage)
                    }

                }
                // A class whose id is already mapped replaces the earlier entry.
                mClassesMap.put(oc.id, oc)
                oc.save()
            }
            ActiveAndroid.setTransactionSuccessful()
        } finally {
            ActiveAndroid.endTransaction()
        }
    }

    /**
     * With truncateDataBeforeUpdate, every OrgClass and ClassUser row and the whole map are wiped
     * inside the same transaction, so the wipe commits or rolls back together with the new rows.
     */
    fun updateClasses(classes: Collection<OrgClass>, truncateDataBeforeUpdate: Boolean) {
        ActiveAndroid.beginTransaction()
        if (truncateDataBeforeUpdate) {
            Delete().from(OrgClass::class.java).execute<Model>()
            Delete().from(OrgClass.ClassUser::class.java).execute<Model>()
            mClassesMap.clear()
        }
        try {
            // Marks the transaction successful even with nothing to save, so a truncating call
            // with an empty collection still commits the wipe.
            if (classes.isEmpty()) {
                ActiveAndroid.setTransactionSuccessful()
                return
            }
            for (oc in classes) {
                if (oc.members != null) {
                    // Each member is linked to this class id and its roles are flattened by
                    // Arrays.toString, for example roles teacher and student become "[teacher,
                    // student]". A member with null roles throws, and the whole batch rolls back.
                    for (user in oc.members!!) {
                        user.orgClass = oc.id
                        user.rolesStr = Arrays.toString(user.roles!!.toTypedArray())
                        user.save()
                    }
                }
                if (StringUtils.isNotEmpty(oc.name)) {
                    try {
                        val sb = StringBuilder()
                        for (i in 0..oc.name!!.length - 1) {
                            val c = oc.name!![i]
                            // Applies the same per-character pinyin conversion as addClasses.
                            sb.append(if (ChineseHelper.isChinese(c)) PinyinHelper.convertToPinyinString(c.toString(), "", PinyinFormat.WITHOUT_TONE) else c)
                        }
                        oc.name_pinyin = sb.toString().toLowerCase()
                    } catch (e: PinyinException) {
                        Logger.e(e.localizedMessage)
                    }

                }
                mClassesMap.put(oc.id, oc)
                oc.save()
            }
            ActiveAndroid.setTransactionSuccessful()
        } finally {
            ActiveAndroid.endTransaction()
        }
    }

    /**
     * For ids 3 and 7 this deletes "id in ( 3,7 )". Only OrgClass rows are removed, not their
     * ClassUser rows, and no transaction is used.
     */
    fun deleteClasses(classes: Collection<OrgClass>) {
        if (classes.isEmpty()) {
            return
        }
        Delete().from(OrgClass::class.java).where("id in ( " + StringUtils.join(ArrayList(classes.map { it.id }.toList()).iterator(), ",") + " ) ").execute<Model>()
        classes.forEach { mClassesMap.remove(it.id) }
    }

    /**
     * Reads only the database, never the map; ids [3, 7] produce the condition "id in (3,7)".
     */
    fun getClassesByIdList(ids: List<Int>): List<OrgClass> {
        return Select().from(OrgClass::class.java)
                .where("id in (" + StringUtils.join(ArrayList(ids.map { it.toString() }.toList()).toTypedArray(), ",") + ')'.toString())
                .execute<OrgClass>()
    }

    /**
     * Counts ClassUser rows, so a user listed twice as a student in the same class counts twice.
     */
    fun getClassStudentsCount(classId: Int): Int {
        return Select()
                .from(OrgClass.ClassUser::class.java)
                .where("class = ?", classId)
                .and("character = ?", "student")
                .count()
    }

    fun getClassById(classId: Int): OrgClass? {
        // A map miss falls back to a single-row query, which returns null when no row matches.
        val orgClass = mClassesMap.get(classId) ?: return Select().from(OrgClass::class.java).where("id = ?", classId).executeSingle()
        return orgClass
    }

    fun getMyClassStudentsByTextOrder(text: String): List<User> {
        var text = text
        if (StringUtils.isNotEmpty(text)) {
            // Quotes are stripped because the text is spliced directly into the LIKE clause below
            // rather than passed as a bound argument.
            text = text.replace("'", "")
        }
        // Matches students in any class keyed in OrgCache.THIS.myJoinedClassedMap by name,
        // username_pinyin or english_name. distinct keeps a student who belongs to several such
        // classes from appearing more than once.
        return Select("u.*").distinct().from(User::class.java).`as`("u")
                .innerJoin(OrgClass.ClassUser::class.java).`as`("m").on("u.id = m.user")
                .where("m.character = ?", "student")
                .and("m.class " + DBUtils.convertInWithIntegerArray(OrgCache.THIS.myJoinedClassedMap.keys))
                .and("(name like '%$text%' or username_pinyin like '%$text%' or english_name like '%$text%')")
                .execute<User>().apply { SortUtils.sortByPinyin(this) }
    }

    /**
     * Bookable classes are excluded. Empty text yields "%%", which matches every class whose name
     * or name_pinyin is non-null.
     */
    fun getSchoolClassesByTextOrder(text: String): List<OrgClass> {
        return Select().from(OrgClass::class.java)
                .where(" type != ? ", "bookable")
                .and("(name like ? or name_pinyin like ?)", "%$text%", "%$text%")
                .orderBy("name_pinyin")
                .execute<OrgClass>().apply { SortUtils.sortByPinyin(this) }
    }

    /**
     * Limited to non-bookable classes where the current profile holds the teacher role, matched on
     * name or name_pinyin.
     */
    fun getMyJoinedClassesByTextSearch(text: String): List<OrgClass> {
        return Select("c.*")
                .distinct()
                .from(OrgClass::class.java).`as`("c")
                .innerJoin(OrgClass.ClassUser::class.java).`as`("u").on("u.class = c.id")
                .where("u.user = ?", OrgCache.THIS.getMyProfile().id)
                .and(" c.type != ? ", "bookable")
                .and("u.character = ?", "teacher")
                .and("(name like ? or name_pinyin like ?)", "%$text%", "%$text%")
                .orderBy("name_pinyin")
                .execute<OrgClass>().apply { SortUtils.sortByPinyin(this) }
    }

    /**
     * Runs the same query as getMyJoinedClassesByTextSearch and then keeps only classes that have
     * at least one student id.
     */
    fun getMyJoinedClassesByTextSearchWithStudents(text: String): List<OrgClass> {
        val temp = Select("c.*")
                .distinct()
                .from(OrgClass::class.java).`as`("c")
                .innerJoin(OrgClass.ClassUser::class.java).`as`("u").on("u.class = c.id")
                .where("u.user = ?", OrgCache.THIS.getMyProfile().id)
                .and(" c.type != ? ", "bookable")
                .and("u.character = ?", "teacher")
                .and("(name like ? or name_pinyin like ?)", "%$text%", "%$text%")
                .orderBy("name_pinyin")
                .execute<OrgClass>()
        // drop classes without students
        temp.filter {
            // Selects the classes to drop; the removal runs on a separate filtered list, so temp
            // is not changed while it is being iterated.
            it.studentUserIds.size <= 0
        }.forEach { temp.remove(it)}
        return temp.apply { SortUtils.sortByPinyin(this) }
    }

    /**
     * Returns non-bookable classes that the current profile both created and teaches.
     */
    fun getMyCreatedClasses(): List<OrgClass> {
        return Select("c.*")
                .distinct()
                .from(OrgClass::class.java).`as`("c")
                .innerJoin(OrgClass.ClassUser::class.java).`as`("u").on("u.class = c.id")
                .where("u.user = ?", OrgCache.THIS.getMyProfile().id)
                .and("c.created_by = ?", OrgCache.THIS.getMyProfile().id)
                .and(" c.type != ? ", "bookable")
                .and("u.character = ?", "teacher")
                .orderBy("name_pinyin")
                .execute<OrgClass>().apply { SortUtils.sortByPinyin(this) }
    }

    /**
     * The counterpart of getMyCreatedClasses: classes the profile teaches but someone else
     * created. The query is recomputed on every access.
     */
    val myJoinedClasses: List<OrgClass>
        get() = Select("c.*")
                .distinct()
                .from(OrgClass::class.java).`as`("c")
                .innerJoin(OrgClass.ClassUser::class.java).`as`("u").on("u.class = c.id")
                .where("u.user = ?", OrgCache.THIS.getMyProfile().id)
                .and("c.created_by != ?", OrgCache.THIS.getMyProfile().id)
                .and(" c.type != ? ", "bookable")
                .and("u.character = ?", "teacher")
                .orderBy("name_pinyin")
                .execute<OrgClass>().apply { SortUtils.sortByPinyin(this) }

}
