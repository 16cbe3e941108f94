/*
 * Mirrors the snake_case fields of one ability tree record and flattens it into Ability objects.
 * It holds the tree settings, the nodes in tree, and the school's proficiency levels.
 * toAbilityList first turns each ProficiencyLevel into an Ability.Level. It then builds one
 * non-root Ability per AbilityData node: per-node text and links come from the node, while
 * root_node_id, type and evaluation_type come from this object. Nodes whose ids are in
 * record_marked_node_ids become markable and receive the level list.
 */
package com.altavio.modules.network.param;

import com.altavio.modules.pojo.ability.Ability;

import java.util.ArrayList;
import java.util.List;

public class AbilityParam {


    /**
     * can_marked : true
     * can_update_evaluation : true
     * copied_id : 0
     * course_display_node_levels : [1]
     * course_marked_node_level : 1
     * created_at : 2020-01-05T17:32:00.771+08:00
     * created_by : 1
     * deleted_at : null
     * deleted_by : 0
     * description : Arrays.asList(test)
     * description_en :
     * display_in_behavior : no
     * enabled : true
     * evaluation_max_level : 3
     * evaluation_min_level : 1
     * evaluation_type : detail
     * knowledge_id : 0
     * name : test
     * name_en : dd
     * proficiency_levels : []
     * recommended : no
     * record_display_node_levels : [2,3]
     * record_marked_node_ids : [2,3,4,5]
     * record_marked_node_level : 0
     * root_node_id : 1
     * school_id : 1
     * source :
     * subject_id : 0
     * subject_ids : []
     * tree : null
     * type : abilities
     */
    public Boolean can_marked;
    public Boolean can_update_evaluation;
    public int copied_id;
    public int course_marked_node_level;
    public String created_at;
    public int created_by;
    public String deleted_at;
    public int deleted_by;
    public String description;
    public String description_en;
    public String display_in_behavior;
    public boolean enabled;
    public int evaluation_max_level;
    public int evaluation_min_level;
    public String evaluation_type; //评价方式: detail 详细, gradation 等级, score 数字, grade 优秀合格
    public int knowledge_id;
    public String name;

    public String name_en;
    public String recommended;
    public List<Integer> record_marked_node_ids;
    public int record_marked_node_level;
    public int root_node_id;
    public int school_id;
    public String source;
    public int subject_id;
    public List<Integer> subject_ids;
    public List<AbilityData> tree;
    public String type;
    public List<Integer> record_display_node_levels;
    public List<Integer> course_display_node_levels;
    public List<ProficiencyLevel> proficiency_levels;

    /**
     * Results follow the order of tree.
     */
    public List<Ability> toAbilityList() {

        List<Ability> abilityList = new ArrayList<>();
        // Returns a new empty list before proficiency_levels or record_marked_node_ids are read,
        // so neither is needed when tree is null or empty.
        if (tree == null || tree.isEmpty()) {
            return abilityList;
        }
        // Built once and assigned by reference to every markable ability, so all of them share
        // this single list instance.
        ArrayList<Ability.Level> levelList = new ArrayList<>();
        // Iterated without a null check, so proficiency_levels must be present whenever tree has
        // entries.
        for (ProficiencyLevel proficiencyLevel : proficiency_levels) {
            levelList.add(proficiencyLevel.toLevel());
        }

        for (AbilityData abilityData : tree) {
            // The raw path string feeds both setPath and setPathIds. Every tree node is built with
            // setRoot(false), while AbilityRootParam builds root entries with setRoot(true).
            Ability ability = new Ability().setId(abilityData.id)
                    .setRootNodeId(root_node_id)
                    .setName(abilityData.name)
                    .setNameEn(abilityData.name_en)
                    .setDescription(abilityData.description)
                    .setDescriptionEn(abilityData.description_en)
                    .setType(type)
                    .setPath(abilityData.path)
                    .setPathIds(abilityData.path)
                    .setParent(abilityData.parent_id)
                    .setChildIds(abilityData.child_ids)
                    .setEvalutionType(evaluation_type)
                    .setRoot(false);
            // Boxes ability.id and tests membership. With the list [2,3,4,5], an id of 2 makes the
            // ability markable with levels, while an id of 1 leaves it unmarked with no levels.
            if (record_marked_node_ids.contains(ability.id)) {
                ability.setMarkAble(true);
                ability.levelList = levelList;
            }
            abilityList.add(ability);
        }
        return abilityList;
    }

    /**
     * One proficiency grade; toLevel copies every field except school_knowledge_id into a new
     * Ability.Level.
     */
    public static class ProficiencyLevel {
        /**
         * abbreviation : E
         * color : #00679b
         * id : 1
         * name : 优秀
         * school_knowledge_id : 1
         * score : 100
         */

        public String abbreviation;
        public String color;
        public int id;
        public String name;
        public int school_knowledge_id;
        public int score;

        public Ability.Level toLevel() {
            Ability.Level level = new Ability.Level();
            level.abbreviation = abbreviation;
            level.color = color;
            level.id = id;
            level.name = name;
            level.score = score;
            return level;
        }
    }

    /**
     * One flat entry of the tree list; toAbilityList copies its id, texts, path, parent_id and
     * child_ids into an Ability.
     */
    public static class AbilityData {
        /**
         * child_ids : []
         * deleted : true
         * description : Arrays.asList(test)s
         * description_en : test
         * id : 2
         * name : Arrays.asList(test)
         * name_en : test
         * parent_id : 0
         * path : 2
         * type : abilities
         */

        public List<Integer> child_ids;
        public boolean deleted;
        public String description;
        public String description_en;
        public int id;
        public String name;
        public String name_en;
        public int parent_id;
        public String path;
        public String type;
    }
}
