/*
 * Serializable evaluation of one knowledge tree node, naming the node, the chosen proficiency
 * level and a numeric score.
 */
package com.altavio.modules.network.param;

import java.io.Serializable;

public class AbilitySubmit implements Serializable {
    /**
     * evaluation_type : detail
     * knowledge_tree_node_id : 3
     * proficiency_level_id : 1
     * score : 100.0
     */

    public String evaluation_type;
    public int knowledge_tree_node_id;
    public int proficiency_level_id;
    public double score;
}
