/*
 * Holds a count and a list of ability roots, and turns the enabled ones into root Ability objects.
 * Each AbilityRoot keeps the whole record, but toAbilityList copies only its id, name, type,
 * root_node_id and description, and marks every result as a root.
 */
package com.altavio.modules.network.param;

import com.altavio.modules.pojo.ability.Ability;

import java.util.ArrayList;
import java.util.List;

public class AbilityRootParam {


    /**
     * count : 1
     * results : [{"created_at":"2019-11-12T13:36:39.088+08:00","created_by":1,"deleted_at":null,"deleted_by":0,"description":"222","enabled":true,"evaluation_max_level":4,"evaluation_min_level":4,"evaluation_type":"gradation","id":1,"name":"培养方案","root_node_id":1,"school_id":1,"type":"abilities"}]
     */

    public int count;
    public List<AbilityRoot> results;

    /**
     * Returns a new empty list for null or empty results. Disabled roots are skipped: given two
     * results where only the first is enabled, the list holds one entry, and the kept entries stay
     * in the order of results.
     */
    public List<Ability> toAbilityList() {
        List<Ability> abilities = new ArrayList<>();
        if (results == null || results.isEmpty()) {
            return abilities;
        }
        for (AbilityRoot result : results) {
            if (!result.enabled) {
                continue;
            }
            abilities.add(new Ability().setId(result.id)
                    .setName(result.name)
                    .setType(result.type)
                    .setRootNodeId(result.root_node_id)
                    .setDescription(result.description)
                    .setRoot(true)
            );
        }
        return abilities;
    }


    /**
     * One root record; its evaluation settings and audit fields are carried here but not copied
     * into Ability.
     */
    public static class AbilityRoot {


        /**
         * created_at : 2019-11-12T13:36:39.088+08:00
         * created_by : 1
         * deleted_at : null
         * deleted_by : 0
         * description : 222
         * enabled : true
         * evaluation_max_level : 4
         * evaluation_min_level : 4
         * evaluation_type : gradation
         * id : 1
         * name : 培养方案
         * root_node_id : 1
         * school_id : 1
         * type : abilities
         */

        public String created_at;
        public int created_by;
        public String deleted_at;
        public int deleted_by;
        public String description;
        /**
         * The only field toAbilityList tests; false keeps this root out of the result.
         */
        public boolean enabled;
        public int evaluation_max_level;
        public int evaluation_min_level;
        public String evaluation_type;
        public int id;
        public String name;
        public int root_node_id;
        public int school_id;
        public String type;
    }
}
