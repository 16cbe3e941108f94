/*
 * Turns the ability and knowledge-tree endpoints of one shared AbilityModel client into RxJava
 * Observables of display-ready Ability, Knowledge and bind-node lists. Each method wraps a model
 * call with RxApi.createApi, and most then map the raw AbilityParam, AbilityData or
 * ProficiencyLevel results into Ability objects. The bind-list and recommend methods chain two or
 * three requests with flatMap. Earlier stages fill final local maps and builders that later stages
 * read, so the stages must run in that order. Several lists pass through initShowAbilityList,
 * which marks abilities already selected in AbilityDataControl and keeps either leaf nodes or
 * scope nodes.
 */
package com.altavio.modules.service;

import android.util.SparseArray;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.AbilityModel;
import com.altavio.modules.network.param.AbilityParam;
import com.altavio.modules.network.param.AbilityParamWrapper;
import com.altavio.modules.network.param.AbilitySubmit;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.pojo.ability.AbilityBindNode;
import com.altavio.modules.pojo.ability.Knowledge;
import com.altavio.modules.pojo.ability.response.AbilitySearchResponse;
import com.altavio.modules.pojo.ability.response.AbilityStandardResponse;
import com.altavio.modules.view.teacher.ability.AbilityDataControl;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("All")
public enum AbilityService {
    /**
     * The single constant makes the enum a singleton, so the client field below is built once when
     * the enum initializes and is shared by every method.
     */
    THIS;

    /**
     * One client instance serves all requests of this service.
     */
    AbilityModel mAbilityModel = RetrofitHelper.create("https://api.school-app.example", AbilityModel.class);

    /**
     * 获取能力分类
     *
     * @param schoolId 学校ID
     * @return 能力列表
     */
    public Observable<List<Ability>> getAbilityList(int schoolId) {
        // Requests the "ability" category with the flag true, flattens each result's ability list
        // into one list in response order, then keeps only leaves. There is no observeOn, so the
        // map runs on whatever thread the upstream emits on.
        return RxApi.createApi(mAbilityModel.getAbilityList(schoolId, true, "ability")).map(new Function<AbilityParamWrapper, List<Ability>>() {

            @Override
            public List<Ability> apply(@NonNull AbilityParamWrapper abilityParamWrapper) throws Exception {

                List<Ability> abilities = new ArrayList<Ability>();
                // With no results the list stays empty, and initShowAbilityList then returns a
                // fresh empty list.
                for (AbilityParam param : abilityParamWrapper.results) {
                    abilities.addAll(param.toAbilityList());
                }

                // With leaf_only true, only abilities with null or empty child_ids come back, each
                // marked from the current selection and given its second ability name.
                return initShowAbilityList(abilities, true);
            }
        });
    }

    /**
     * 提交标记的能力点
     *
     * @param recordId       日志ID
     * @param abilitySubmits 能力点数组
     * @return 标记的能力点
     */
    public Observable<List<AbilityBindNode>> postAbilityList(String recordId, List<AbilitySubmit> abilitySubmits) {
        // The map is an identity step: the server's bind-node list is emitted unchanged.
        return RxApi.createApi(mAbilityModel.postAbilityList(recordId, abilitySubmits))
                .map(new Function<List<AbilityBindNode>, List<AbilityBindNode>>() {
                    @Override
                    public List<AbilityBindNode> apply(@NonNull List<AbilityBindNode> abilityNodes) throws Exception {
                        return abilityNodes;
                    }
                });
    }

    /**
     * Runs three requests in sequence: the record's bind nodes, then the proficiency levels they
     * refer to, then the ability data for their node ids. Only abilities that have a bind node are
     * emitted. The three holders below are created once per call and shared by every subscription
     * to the returned Observable.
     */
    public Observable<List<Ability>> getAbilityBindList(@NonNull String recordId) {
        // Keyed by knowledge_tree_node_id; if two bind nodes share a node id, the later one wins.
        final Map<Integer, AbilityBindNode> abilityBindPreMap = new HashMap<>();
        // Filled in the first stage and read in the second, e.g. nodes 12 and 40 give "12,40".
        final StringBuilder sbAbilityIds = new StringBuilder();
        // Maps proficiency level id to level. It is filled in the second stage and read in the
        // final map.
        final SparseArray<AbilityParam.ProficiencyLevel> saLevelMap = new SparseArray<>();

        // Moves to an io thread so that the first flatMap, and the request it creates, run off the
        // emitting thread.
        return RxApi.createApi(mAbilityModel.getAbilityBindPreList(recordId))
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<AbilityBindNode>, Observable<List<AbilityParam.ProficiencyLevel>>>() {
                    @Override
                    public Observable<List<AbilityParam.ProficiencyLevel>> apply(@NonNull List<AbilityBindNode> abilityBindNodes) throws Exception {

                        // The level ids are needed only for the very next request, so they stay
                        // local to this stage.
                        StringBuilder levelIds = new StringBuilder();
                        Iterator<AbilityBindNode> iterator = abilityBindNodes.iterator();

                        while (iterator.hasNext()) {
                            AbilityBindNode node = iterator.next();
                            abilityBindPreMap.put(node.knowledge_tree_node_id, node);
                            sbAbilityIds.append(node.knowledge_tree_node_id);
                            levelIds.append(node.proficiency_level_id);

                            // A separator is added only when another node follows, so there is no
                            // trailing comma. For example, nodes (12, level 3) and (40, level 5)
                            // give "12,40" and "3,5", while an empty list gives two empty strings.
                            if (iterator.hasNext()) {
                                sbAbilityIds.append(",");
                                levelIds.append(",");
                            }
                        }
                        // The school id is read from UserCache when this stage runs, not when
                        // getAbilityBindList was called.
                        return RxApi.createApi(mAbilityModel.getProficiencyLevels(UserCache.THIS.getCurrentSchoolId(), levelIds.toString()));
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<AbilityParam.ProficiencyLevel>, ObservableSource<List<AbilityParam.AbilityData>>>() {
                    @Override
                    public ObservableSource<List<AbilityParam.AbilityData>> apply(@NonNull List<AbilityParam.ProficiencyLevel> proficiencyLevels) throws Exception {
                        for (AbilityParam.ProficiencyLevel level : proficiencyLevels) {
                            // SparseArray.append is fastest for ascending keys and otherwise
                            // behaves like put, so a repeated level id replaces the earlier entry.
                            saLevelMap.append(level.id, level);
                        }
                        // Uses the node ids collected in the first stage, so this request always
                        // follows the bind-node request.
                        return RxApi.createApi(mAbilityModel.getAbilityBindList(sbAbilityIds.toString()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<AbilityParam.AbilityData>, List<Ability>>() {
                    @Override
                    public List<Ability> apply(@NonNull List<AbilityParam.AbilityData> abilityDatas) throws Exception {

                        List<Ability> showAbilitys = new ArrayList<>();
                        // Holds every returned ability, including those without a bind node, so
                        // that setPaths can resolve ancestors that are not themselves shown.
                        SparseArray<Ability> allAbilityArr = new SparseArray<Ability>();

                        for (AbilityParam.AbilityData data : abilityDatas) {

                            // The ability id is matched against the bind node's
                            // knowledge_tree_node_id.
                            AbilityBindNode bindNode = abilityBindPreMap.get(data.id);

                            // The same data.path value feeds both setPath and setPathIds.
                            Ability ability = new Ability()
                                    .setId(data.id)
                                    .setName(data.name)
                                    .setNameEn(data.name_en)
                                    .setType(data.type)
                                    .setDescription(data.description)
                                    .setDescriptionEn(data.description_en)
                                    .setPath(data.path)
                                    .setPathIds(data.path)
                                    .setParent(data.parent_id).setChildIds(data.child_ids);

                            allAbilityArr.put(ability.id, ability);

                            // Abilities without a bind node are not shown; they only serve as path
                            // lookups in allAbilityArr.
                            if (bindNode != null) {

                                ability.setRecordDisplayNodeLevels(bindNode.display_node_levels);
                                ability.setEvalutionType(bindNode.evaluation_type);

                                // A level is attached only for the "level" evaluation type, looked
                                // up by the bind node's proficiency_level_id in the map filled in
                                // the second stage.
                                if ("level".equals(bindNode.evaluation_type)) {
                                    AbilityParam.ProficiencyLevel level = saLevelMap.get(bindNode.proficiency_level_id);
                                    ability.setLevel(level.toLevel());
                                }

                                showAbilitys.add(ability);
                            }
                        }

                        // Paths are set only after the loop, so an ancestor that appears later in
                        // the response is still found in allAbilityArr.
                        for (Ability ability : showAbilitys) {
                            ability.setPaths(allAbilityArr);
                        }
                        return showAbilitys;
                    }
                });
    }

    /**
     * Same pipeline as the recordId overload, but it starts from a bind-node list the caller
     * already has, which skips the first request. The id joining below runs immediately at call
     * time rather than on subscription.
     */
    public Observable<List<Ability>> getAbilityBindList(@NonNull List<AbilityBindNode> abilityBindPreList) {
        final Map<Integer, AbilityBindNode> abilityBindPreMap = new HashMap<>();
        final StringBuilder sbAbilityIds = new StringBuilder();
        final SparseArray<AbilityParam.ProficiencyLevel> saLevelMap = new SparseArray<>();

        StringBuilder levelIds = new StringBuilder();
        Iterator<AbilityBindNode> iterator = abilityBindPreList.iterator();
        while (iterator.hasNext()) {
            AbilityBindNode node = iterator.next();
            abilityBindPreMap.put(node.knowledge_tree_node_id, node);
            sbAbilityIds.append(node.knowledge_tree_node_id);
            levelIds.append(node.proficiency_level_id);

            // Same comma joining as the other overload: no trailing separator, and an empty input
            // gives empty id strings.
            if (iterator.hasNext()) {
                sbAbilityIds.append(",");
                levelIds.append(",");
            }
        }

        // The proficiency-level request comes first here. The switch to io after it keeps the
        // ability-data request off the emitting thread.
        return RxApi.createApi(mAbilityModel.getProficiencyLevels(UserCache.THIS.getCurrentSchoolId(), levelIds.toString()))
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<AbilityParam.ProficiencyLevel>, ObservableSource<List<AbilityParam.AbilityData>>>() {
                    @Override
                    public ObservableSource<List<AbilityParam.AbilityData>> apply(@NonNull List<AbilityParam.ProficiencyLevel> proficiencyLevels) throws Exception {
                        for (AbilityParam.ProficiencyLevel level : proficiencyLevels) {
                            saLevelMap.append(level.id, level);
                        }
                        return RxApi.createApi(mAbilityModel.getAbilityBindList(sbAbilityIds.toString()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<AbilityParam.AbilityData>, List<Ability>>() {
                    @Override
                    public List<Ability> apply(@NonNull List<AbilityParam.AbilityData> abilityDatas) throws Exception {

                        List<Ability> showAbilitys = new ArrayList<>();
                        SparseArray<Ability> allAbilityArr = new SparseArray<Ability>();

                        for (AbilityParam.AbilityData data : abilityDatas) {

                            // Ability data ids are matched to bind nodes by
                            // knowledge_tree_node_id, as in the other overload.
                            AbilityBindNode bindNode = abilityBindPreMap.get(data.id);

                            Ability ability = new Ability()
                                    .setId(data.id)
                                    .setName(data.name)
                                    .setNameEn(data.name_en)
                                    .setType(data.type)
                                    .setDescription(data.description)
                                    .setDescriptionEn(data.description_en)
                                    .setPath(data.path)
                                    .setPathIds(data.path)
                                    .setParent(data.parent_id).setChildIds(data.child_ids);

                            // Every ability is indexed, shown or not, for path resolution.
                            allAbilityArr.put(ability.id, ability);

                            if (bindNode != null) {

                                ability.setRecordDisplayNodeLevels(bindNode.display_node_levels);
                                ability.setEvalutionType(bindNode.evaluation_type);

                                if ("level".equals(bindNode.evaluation_type)) {
                                    AbilityParam.ProficiencyLevel level = saLevelMap.get(bindNode.proficiency_level_id);
                                    ability.setLevel(level.toLevel());
                                }

                                showAbilitys.add(ability);
                            }
                        }

                        // Runs after the index is complete, for the same reason as in the recordId
                        // overload.
                        for (Ability ability : showAbilitys) {
                            ability.setPaths(allAbilityArr);
                        }
                        return showAbilitys;
                    }
                });
    }

    /**
     * Behaves like postAbilityList, with results delivered on the Android main thread; nothing
     * else is done here.
     */
    public Observable<List<AbilityBindNode>> postAbilityAndUpdateFeed(String recordId, List<AbilitySubmit> abilitySubmits) {
        return postAbilityList(recordId, abilitySubmits).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 推荐分类
     * 按推荐节点的顺序返回对应的能力
     */
    public Observable<List<Ability>> getRecommendList(final int schoolId) {

        // Records the recommended root ids in server order. The final map uses it to order and
        // select the output.
        final ArrayList<Integer> abilityNodeIds = new ArrayList<Integer>();

        return RxApi.createApi(mAbilityModel.getRecommendRootList(schoolId))
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Integer>, Observable<List<AbilityParam>>>() {

                    @Override
                    public Observable<List<AbilityParam>> apply(@NonNull List<Integer> nodeIds) throws Exception {

                        StringBuilder sbNodeIds = new StringBuilder();
                        Iterator<Integer> iterator = nodeIds.iterator();

                        while (iterator.hasNext()) {
                            // Each id goes both into the comma-joined query string and into
                            // abilityNodeIds.
                            int nodeId = iterator.next();
                            sbNodeIds.append(nodeId);
                            abilityNodeIds.add(nodeId);

                            if (iterator.hasNext()) {
                                sbNodeIds.append(",");
                            }
                        }

                        // Requests the recommended abilities for the joined ids, e.g. "7,3,9".
                        return RxApi.createApi(mAbilityModel.getRecommendList(schoolId, sbNodeIds.toString()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<AbilityParam>, List<Ability>>() {

                    @Override
                    public List<Ability> apply(@NonNull List<AbilityParam> abilityParams) throws Exception {

                        List<Ability> abilities = new ArrayList<>();
                        for (AbilityParam param : abilityParams) {
                            // A param whose display_in_behavior is "scope" contributes its scope
                            // nodes; any other param contributes only its leaves.
                            if ("scope".equals(param.display_in_behavior)) {
                                abilities.addAll(initShowAbilityList(param.toAbilityList(), false));
                            } else {
                                abilities.addAll(initShowAbilityList(param.toAbilityList(), true));
                            }
                        }

                        // Indexes the filtered abilities by id; a duplicate id keeps the last one
                        // added.
                        HashMap<Integer, Ability> abilityHashMap = new HashMap<Integer, Ability>();
                        ArrayList<Ability> showAbilities = new ArrayList<Ability>();

                        for (Ability ability : abilities) {
                            abilityHashMap.put(ability.id, ability);
                        }

                        // Output follows the recommended id order and includes only abilities
                        // whose own id is a recommended id. For example, ids [7, 3, 9] with
                        // abilities for 3 and 9 yield [3, 9], and 7 is skipped.
                        for (Integer id : abilityNodeIds) {

                            Ability ability = abilityHashMap.get(id);
                            if (ability == null)
                                continue;
                            showAbilities.add(ability);
                        }

                        return showAbilities;
                    }
                });
    }

    /**
     * 获取知识树分类列表
     * 系统设定的根节点/课程知识树
     */
    public Observable<List<Knowledge>> getKnowledgeRootList(int schoolId) {

        // Fetches root names of the "teaching" type and turns each into a Knowledge that carries
        // only its id and name. The conversion runs on the main thread.
        return RxApi.createApi(mAbilityModel.getKnowledgeRootNameList(schoolId, "teaching"))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<AbilityModel.KnowledgeRootName>, List<Knowledge>>() {
                    @Override
                    public List<Knowledge> apply(@NonNull List<AbilityModel.KnowledgeRootName> rootNames) throws Exception {

                        ArrayList<Knowledge> knowledges = new ArrayList<Knowledge>();
                        for (AbilityModel.KnowledgeRootName rootName : rootNames) {
                            Knowledge knowledge = new Knowledge();
                            knowledge.setId(rootName.id);
                            knowledge.setName(rootName.name);

                            knowledges.add(knowledge);
                        }
                        return knowledges;
                    }
                });
    }

    /**
     * 获取知识树分类下能力列表
     */

    public Observable<List<Ability>> getKnowledgeList(int rootId, int nodeId) {

        // Loads one knowledge-tree node's abilities and applies the same scope-or-leaf choice as
        // getRecommendList, using the param's display_in_behavior.
        return RxApi.createApi(mAbilityModel.getKnowledgeList(rootId, nodeId))
                .map(new Function<AbilityParam, List<Ability>>() {
                    @Override
                    public List<Ability> apply(@NonNull AbilityParam abilityParam) throws Exception {

                        if ("scope".equals(abilityParam.display_in_behavior)) {
                            return initShowAbilityList(abilityParam.toAbilityList(), false);
                        } else
                            return initShowAbilityList(abilityParam.toAbilityList(), true);
                    }
                });
    }


    /**
     * 初始化展示列表
     *
     * @param abilities 能力点
     * @return 需要展示的能力点
     */
    private List<Ability> initShowAbilityList(List<Ability> abilities, boolean leaf_only) {

        // A null or empty input yields a new empty list, so callers never receive null.
        if (abilities == null || abilities.isEmpty())
            return new ArrayList<Ability>();

        // 将所有能力点进行缓存以供快速检索
        SparseArray<Ability> idList = new SparseArray<>();

        // Indexes the input by id for the selection lookup and the second-name lookup; a duplicate
        // id keeps the last ability.
        for (Ability ability : abilities) {
            idList.put(ability.id, ability);
        }

        // 获取已经标记过的能力
        ArrayList<Ability> selectAbilities = AbilityDataControl.INSTANCE.getMCurrentSelectAbilities();

        // Selections whose id is not in this list are skipped. Matching abilities are mutated in
        // place, so the caller's objects carry the checked flag and the selected level.
        if (!selectAbilities.isEmpty()) {

            for (Ability ability : selectAbilities) {
                if (idList.get(ability.id) == null)
                    continue;
                else {
                    idList.get(ability.id).setChecked(true).setLevel(ability.level);
                }
            }
        }

        List<Ability> showList = new ArrayList<>();

        // Leaf mode keeps abilities with null or empty child_ids. For example, A with children [B]
        // and leaf B yields [B]. Second names are resolved through idList only for the kept
        // abilities.
        if (leaf_only) {
            for (Ability ability : abilities) {

                if (ability.child_ids == null || ability.child_ids.isEmpty()) {
                    showList.add(ability);
                }
            }

            for (Ability ability : showList) {
                ability.setSecondAbilityName(ability.getSecondAbilityName(idList));
            }
        } else {
            // Scope mode keeps only abilities for which isScope() is true and clears their second
            // ability name.
            for (Ability ability : abilities) {
                if (ability.isScope()) {

                    ability.setSecondAbilityName("");

                    showList.add(ability);
                }
            }
        }

        return showList;
    }

    /**
     * Emits true when the "character" root list for the current school is non-null and non-empty;
     * the check runs on an io thread.
     */
    public Observable<Boolean> hasCharacter() {
        return RxApi.createApi(mAbilityModel.getKnowledgeRootList(UserCache.THIS.getCurrentSchoolId(), "character"))
                .observeOn(Schedulers.io())
                .map(new Function<List<AbilityParam>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull List<AbilityParam> abilityParams) throws Exception {
                        return abilityParams != null && !abilityParams.isEmpty();
                    }
                });
    }

    public Observable<List<Ability>> getCharacterList() {
        // Mirrors getAbilityList for the "character" category, with the school taken from
        // UserCache. Unlike getAbilityList, it maps on an io thread.
        return RxApi.createApi(mAbilityModel.getAbilityList(UserCache.THIS.getCurrentSchoolId(), true, "character"))
                .observeOn(Schedulers.io())
                .map(new Function<AbilityParamWrapper, List<Ability>>() {

                    @Override
                    public List<Ability> apply(@NonNull AbilityParamWrapper abilityParamWrapper) throws Exception {

                        List<Ability> abilities = new ArrayList<Ability>();
                        for (AbilityParam param : abilityParamWrapper.results) {
                            abilities.addAll(param.toAbilityList());
                        }

                        return initShowAbilityList(abilities, true);
                    }
                });
    }

    /**
     * Passes the standard list for the current school through without mapping.
     */
    public Observable<List<AbilityStandardResponse>> getAbilityStandard() {
        return RxApi.createApi(mAbilityModel.getAbilityStandard(UserCache.THIS.getCurrentSchoolId()));
    }

    /**
     * Returns every ability of the tree unfiltered and without selection marks. Paths are set only
     * on markable abilities, and only after the whole tree is indexed.
     */
    public Observable<List<Ability>> getAbilityTree(int id) {

        return RxApi.createApi(mAbilityModel.getAbilityTree(UserCache.THIS.getCurrentSchoolId(), id))
                .map(new Function<AbilityParam, List<Ability>>() {
                    @Override
                    public List<Ability> apply(@NonNull AbilityParam abilityParam) throws Exception {
                        List<Ability> abilities = abilityParam.toAbilityList();

                        SparseArray<Ability> abilityArray = new SparseArray<Ability>();
                        for (Ability ability : abilities) {
                            abilityArray.put(ability.id, ability);
                        }

                        for (Ability ability : abilities) {
                            if (ability.isMarkAble()) {
                                ability.setPaths(abilityArray);
                            }
                        }
                        return abilities;
                    }
                });
    }

    /**
     * Passes the search response for the key and page through unchanged, scoped to the current
     * school.
     */
    public Observable<AbilitySearchResponse> getSearchKnowledge(@NonNull String key, int page) {
        return RxApi.createApi(mAbilityModel.getSearchKnowledge(UserCache.THIS.getCurrentSchoolId(), key, page));
    }
}
