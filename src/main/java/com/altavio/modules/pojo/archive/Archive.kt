/*
 * Flattens student users, a staff record and an archive payload into one list of Archive rows,
 * where title rows carry a label and the rows after them carry its values. Each nested class is an
 * RxJava Function, so it can be passed to a map step and builds a new ArrayList on every apply
 * call. Labels are read from string resources through MainApplication.getInstance(), so the
 * application instance must exist before apply runs. List order is the only link between a label
 * and its values.
 */
package com.altavio.modules.pojo.archive

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.modules.pojo.archive.response.ArchiveResponse
import com.altavio.modules.pojo.archive.response.StaffInfoResponse
import com.altavio.modules.pojo.org.User

import io.reactivex.functions.Function

/**
 * One display row; isTitle alone tells a label from a value.
 */
class Archive {
    var content = ""
    var isTitle = false

    /**
     * A null content becomes an empty string, so every row holds non-null text.
     */
    constructor(content: String?, isTitle: Boolean) {
        this.content = content ?: ""
        this.isTitle = isTitle
    }

    /**
     * Emits seven label/value pairs for each user, then three pairs for each contact; e.g. two
     * users with one contact each give 2 × (14 + 6) = 40 rows.
     */
    class StudentFunction : Function<List<User>, ArrayList<Archive>> {
        override fun apply(users: List<User>): ArrayList<Archive> {
            val result = ArrayList<Archive>()

            // An empty user list returns an empty result.
            for (userInfo in users) {
                result.add(Archive(MainApplication.getInstance().getString(R.string.hint_account_name), true))
                result.add(Archive(userInfo.name, false))

                result.add(Archive(MainApplication.getInstance().getString(R.string.hint_english_name), true))
                result.add(Archive(userInfo.english_name, false))

                result.add(Archive(MainApplication.getInstance().getString(R.string.hint_nick_name), true))
                result.add(Archive(userInfo.nickname, false))

                result.add(Archive(MainApplication.getInstance().getString(R.string.hint_gender), true))
                result.add(Archive(userInfo.getGender(), false))

                result.add(Archive(MainApplication.getInstance().getString(R.string.hint_birthday), true))
                result.add(Archive(userInfo.birthday, false))

                result.add(Archive(MainApplication.getInstance().getString(R.string.hint_height), true))
                result.add(Archive(userInfo.height, false))

                result.add(Archive(MainApplication.getInstance().getString(R.string.hint_weight), true))
                result.add(Archive(userInfo.weight, false))

                val contacts = userInfo.contacts
                // A null contacts list is treated as empty, so that user gets only its 14 base
                // rows and no guardian rows.
                for (contact in contacts ?: emptyList()) {
                    result.add(Archive(MainApplication.getInstance().getString(R.string.hint_guardian), true))
                    result.add(Archive(contact.name, false))

                    result.add(Archive(MainApplication.getInstance().getString(R.string.hint_relation_for_child), true))
                    result.add(Archive(contact.relation_name, false))

                    result.add(Archive(MainApplication.getInstance().getString(R.string.hint_telephone), true))
                    result.add(Archive(contact.telephone, false))
                }
            }
            return result
        }
    }

    /**
     * Always emits the same six label/value pairs, 12 rows, for the single staff record.
     */
    class TeacherFunction : Function<StaffInfoResponse, ArrayList<Archive>> {
        override fun apply(staffInfo: StaffInfoResponse): ArrayList<Archive> {
            val result = ArrayList<Archive>()

            result.add(Archive(MainApplication.getInstance().getString(R.string.hint_account_name), true))
            result.add(Archive(staffInfo.name, false))

            result.add(Archive(MainApplication.getInstance().getString(R.string.hint_nick_name), true))
            result.add(Archive(staffInfo.nickname, false))

            result.add(Archive(MainApplication.getInstance().getString(R.string.hint_gender), true))
            // gender() swaps the codes male and female for localized strings before display.
            result.add(Archive(staffInfo.gender(), false))

            result.add(Archive(MainApplication.getInstance().getString(R.string.hint_telephone), true))
            result.add(Archive(staffInfo.telephone, false))

            result.add(Archive(MainApplication.getInstance().getString(R.string.hint_taught_subjects), true))
            result.add(Archive(staffInfo.subjectsText, false))

            result.add(Archive(MainApplication.getInstance().getString(R.string.hint_role_authorization), true))
            result.add(Archive(staffInfo.rolesText, false))

            return result
        }
    }

    /**
     * Each archive adds one title row with its localized text, followed by one value row for each
     * of its responses; e.g. an archive with three responses gives 4 rows, and an archive with
     * none gives just its title.
     */
    class ArchiveFunction : Function<ArchiveResponse, ArrayList<Archive>> {
        override fun apply(t: ArchiveResponse): ArrayList<Archive> {
            var result = ArrayList<Archive>()

            for (archive in t.archives) {
                result.add(Archive(archive.dataWithLanguage, true))

                for (response in archive.responses) {
                    // When a response has no scale, its own text is the value; otherwise the
                    // scale's text replaces it.
                    if (response.scale == null) {
                        result.add(Archive(response.dataWithLanguage, false))
                        continue
                    }

                    // scale is a mutable property of another object, so the null check above
                    // cannot smart-cast it, and !! is needed here.
                    val scale = response.scale!!
                    result.add(Archive(scale.dataWithLanguage, false))
                }
            }

            return result
        }
    }
}
