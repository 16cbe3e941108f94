/*
 * Serializable node binding holding the evaluation type, score, proficiency level id and display
 * levels.
 */
package com.altavio.modules.pojo.ability;

import java.io.Serializable;
import java.util.List;

public class AbilityBindNode implements Serializable{

    public String evaluation_type;
    public int knowledge_tree_node_id;
    public int id;
    public double score;
    public int proficiency_level_id;

    public List<Integer> display_node_levels;
}
