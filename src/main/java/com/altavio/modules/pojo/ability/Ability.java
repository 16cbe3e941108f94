/*
 * Represents one knowledge tree node that a list adapter can show, built by chained setters that
 * each return the same instance. It can be turned into a submit payload (toAbilityPostData) or a
 * draft entry (toAbilityDraft). Its dotted path string links it to its ancestors: setPathIds
 * splits the string into ids, and setPaths then resolves those ids against a SparseArray keyed by
 * node id, so setPathIds must run first. getName and getDescription choose between the local and
 * _en text using LetuUtils.isCurrentLanguageChina.
 */
package com.altavio.modules.pojo.ability;

import android.util.SparseArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.modules.network.param.AbilitySubmit;
import com.altavio.modules.pojo.draftbox.RecordDraft;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ability implements MultiItemEntity, Serializable {

    public static final String TEACHING = "teaching";

    public static final String ROOT = "root";
    public static final String CHARACTER = "character";
    public static final String LAST = "last";

    /**
     * Values of evaluation_type. This class only checks LEVEL, where the ability carries a Level
     * that supplies the proficiency id.
     */
    public static final String SWITCH = "switch";
    public static final String SCOPE = "scope";
    public static final String LEVEL = "level";

    public static final String ABILITY = "ability";

    public int id;
    public String name;
    public String name_en;
    public String description;
    public String description_en;
    public String type;
    public boolean isRoot; // 是否为根节点

    public String evaluation_type; // level, switch, scope
    public int evaluation_min_score;
    public int evaluation_max_score;

    public Level level;
    /**
     * Filled by setPathIds. It must be non-null before setPaths runs.
     */
    public String[] pathIds;
    public String pathName;
    /**
     * Built by setPaths in the same order as pathIds. An id missing from the lookup adds a null
     * entry, because SparseArray.get returns null for absent keys.
     */
    public ArrayList<Ability> paths;
    public boolean markAble;
    public boolean isChecked;
    public boolean enabled;
    public String secondAbilityName;
    public int deleted_by;
    public String deleted_at;
    public String path;
    public int parent;
    public int root_node_id;
    /**
     * toAbilityDraft reads this for level abilities, while toAbilityPostData uses level.score
     * instead.
     */
    public double score;



    public List<Integer> child_ids;

    public List<Integer> record_display_node_levels;

    public int record_marked_node_level;
    public ArrayList<Level> levelList;

    /**
     * Every setter below stores its argument and returns this, so node construction can be
     * chained.
     */
    public Ability setSecondAbilityName(String secondAbilityName) {
        this.secondAbilityName = secondAbilityName;
        return this;
    }

    public Ability setLevel(Level level) {
        this.level = level;
        return this;
    }

    public Ability setPathName(String pathName) {
        this.pathName = pathName;
        return this;
    }

    public Ability setRoot(boolean root) {
        isRoot = root;
        return this;
    }

    public Ability setRootNodeId(int root_node_id) {
        this.root_node_id = root_node_id;
        return this;
    }

    public Ability setEvalutionType(String evaluation_type) {
        this.evaluation_type = evaluation_type;
        return this;
    }

    public Ability setEvalutionMinScore(int evaluation_min) {
        this.evaluation_min_score = evaluation_min;
        return this;
    }

    public Ability setEvalutionMaxScore(int evaluation_max) {
        this.evaluation_max_score = evaluation_max;
        return this;
    }


    public Ability setChecked(boolean checked) {
        isChecked = checked;
        return this;
    }

    public Ability setId(int id) {
        this.id = id;
        return this;
    }

    public Ability setName(String name) {
        this.name = name;
        return this;
    }

    public Ability setNameEn(String name_en) {
        this.name_en = name_en;
        return this;
    }

    public Ability setDescription(String description) {
        this.description = description;
        return this;
    }

    public Ability setDescriptionEn(String description_en) {
        this.description_en = description_en;
        return this;
    }

    public Ability setType(String type) {
        this.type = type;
        return this;
    }

    public Ability setDeletedBy(int deleted_by) {
        this.deleted_by = deleted_by;
        return this;
    }

    public Ability setDeletedAt(String deleted_at) {
        this.deleted_at = deleted_at;
        return this;
    }

    public Ability setPath(String path) {
        this.path = path;
        return this;
    }

    public Ability setParent(int parent) {
        this.parent = parent;
        return this;
    }

    public Ability setChildIds(List<Integer> child_ids) {
        this.child_ids = child_ids;
        return this;
    }

    public Ability setRecordDisplayNodeLevels(List<Integer> displayNodeLevelIds) {
        this.record_display_node_levels = displayNodeLevelIds;
        return this;
    }

    public Ability setRecordMarkedNodeLevel(int markedNodeLevelId) {
        this.record_marked_node_level = markedNodeLevelId;
        return this;
    }

    public Ability setMarkAble(boolean markAble) {
        this.markAble = markAble;
        return this;
    }

    /**
     * Splits a string such as "1.5.12" into {"1","5","12"}; the escape is needed because a bare
     * "." regex matches every character. A null argument throws NullPointerException.
     */
    public Ability setPathIds(String pathIds) {
        this.pathIds = pathIds.split("\\.");
        return this;
    }

    /**
     * score and proficiency_level_id are filled only for LEVEL evaluations, and both come from
     * level, so level must be set first or this throws.
     */
    public AbilitySubmit toAbilityPostData() {
        AbilitySubmit data = new AbilitySubmit();
        data.knowledge_tree_node_id = this.id;
        data.evaluation_type = this.evaluation_type;
        if (LEVEL.equals(this.evaluation_type)) {
            data.score = this.level.score;
            data.proficiency_level_id = this.level.id;
        }
        return data;
    }


    /**
     * Unlike the submit payload, the score comes from this.score. For LEVEL, level must be
     * non-null, and getName requires a non-null name.
     */
    public RecordDraft.SelectKnowledgeAttribute.AbilityDraft toAbilityDraft() {
        RecordDraft.SelectKnowledgeAttribute.AbilityDraft data = new RecordDraft.SelectKnowledgeAttribute.AbilityDraft();
        data.knowledge_tree_node_id = this.id;
        data.evaluation_type = this.evaluation_type;
        if(LEVEL.equals(this.evaluation_type)) {
            data.score = this.score;
            data.proficiency_level_id = this.level.id;
        }
        data.display_node_levels = this.record_display_node_levels;
        data.setName(getName());

        return data;
    }

    /**
     * For a path with more than two segments, such as "3.7.21", returns the name of node 7 from
     * list. Shorter or empty paths give "". A non-numeric segment throws NumberFormatException,
     * and an id missing from list throws NullPointerException.
     */
    public String getSecondAbilityName(SparseArray<Ability> list) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        String[] pathNames = path.split("\\.");
        if (pathNames.length > 2) {
           return list.get(Integer.valueOf(pathNames[1]).intValue()).name;
        }
        return "";
    }

    /**
     * True only for exactly two segments, such as "3.7". An empty path or any other depth gives
     * false.
     */
    public Boolean isScope() {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        String[] pathNames = path.split("\\.");
        if (pathNames.length == 2) {
            return true;
        }
        return false;
    }

    /**
     * Requires pathIds from setPathIds and replaces any previous paths list. A non-numeric id
     * throws NumberFormatException.
     */
    public void setPaths(SparseArray<Ability> list) {
        this.paths = new ArrayList<>();
        for (String id: pathIds) {
            Ability ability = list.get(Integer.parseInt(id));
            this.paths.add(ability);
        }
    }


    public Boolean isMarkAble() {
        return markAble;
    }

    /**
     * An empty name falls back to name_en. Otherwise name wins in the China language, and name_en
     * wins elsewhere unless it is empty: with name "A" and name_en "", "A" is returned in any
     * language. A null name or name_en reaching its check throws.
     */
    public String getName() {
        if (name.isEmpty()) {
            return name_en;
        }
        if (LetuUtils.isCurrentLanguageChina()) {
            return name;
        }
        if (name_en.isEmpty()) {
            return name;
        }
        return name_en;
    }

    /**
     * Same selection as getName, applied to description and description_en.
     */
    public String getDescription() {
        if (description.isEmpty()) {
            return description_en;
        }
        if (LetuUtils.isCurrentLanguageChina()) {
            return description;
        }
        if (description_en.isEmpty()) {
            return description;
        }
        return description_en;
    }

    /**
     * Every Ability reports the same view type, 0.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * A proficiency level. Its id feeds both the payload and the draft, and its score feeds only
     * the payload.
     */
    public static class Level implements MultiItemEntity, Serializable
    {
        public int id;
        public String name;
        public String abbreviation;
        public String color;
        public int score;

        @Override
        public int getItemType() {
            return 0;
        }
    }
}
