/*
 * Retrofit service for the knowledge tree. It searches nodes, loads full trees, subtrees, root
 * names and recommendations for a school, and reads or writes the knowledge nodes bound to a
 * record. Each call returns an RxJava Observable of a Retrofit Response, so a non-2xx status
 * arrives as a Response and is not thrown as an error. Callers must check the status and body
 * themselves.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.AbilityParam;
import com.altavio.modules.network.param.AbilityParamWrapper;
import com.altavio.modules.network.param.AbilitySubmit;
import com.altavio.modules.pojo.ability.AbilityBindNode;
import com.altavio.modules.pojo.ability.response.AbilitySearchResponse;
import com.altavio.modules.pojo.ability.response.AbilityStandardResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AbilityModel {

    /**
     * Keyword search over a school's nodes; page selects which page of matches comes back.
     */
    @GET("/knowledge/v1/schools/{school_id}/nodes/")
    Observable<Response<AbilitySearchResponse>> getSearchKnowledge(@Path("school_id") int school_id,
                                                                   @Query("name") String keyword
            , @Query("page") int page);

    /**
     * enabled and type are sent as query filters; Retrofit leaves a null type out of the URL.
     */
    @GET("/knowledge/v1/schools/{school_id}/full/")
    Observable<Response<AbilityParamWrapper>> getAbilityList(@Path("school_id") int schoolId, @Query("enabled") boolean enabled, @Query("type") String type);

    /**
     * Fetches one knowledge entry; both the school id and the knowledge id fill path segments.
     */
    @GET("/knowledge/v1/schools/{school_id}/knowledge/{knowledge_id}/")
    Observable<Response<AbilityParam>> getAbilityTree(@Path("school_id") int schoolId, @Path("knowledge_id") int knowledge_id);

    /**
     * Same path as getAbilityTree with an in_behavior suffix, and it also returns a single
     * AbilityParam.
     */
    @GET("/knowledge/v1/schools/{school_id}/knowledge/{knowledge_id}/in_behavior/")
    Observable<Response<AbilityParam>> getKnowledgeList(@Path("school_id") int schoolId, @Path("knowledge_id") int knowledge_id);

    /**
     * node_ids is sent as one pre-joined string, not as a list, so the caller builds it before the
     * call.
     */
    @GET("/knowledge/v1/tree/node/ancestor/")
    Observable<Response<List<AbilityParam.AbilityData>>> getAbilityBindList(@Query("node_ids") String nodeIds);

    /**
     * PUT with the whole submit list as the request body. The record id here is a String path
     * segment, unlike the int ids used elsewhere in this interface.
     */
    @PUT("/remembrall/v1/records/{record_id}/knowledges/")
    Observable<Response<List<AbilityBindNode>>> postAbilityList(@Path("record_id") String record, @Body List<AbilitySubmit> submits);

    /**
     * Reads from the same record path that postAbilityList writes to.
     */
    @GET("/remembrall/v1/records/{record_id}/knowledges/")
    Observable<Response<List<AbilityBindNode>>> getAbilityBindPreList(@Path("record_id") String record);

    /**
     * Returns only integer ids, not node objects.
     */
    @GET("/remembrall/v1/records/recommend-knowledges/")
    Observable<Response<List<Integer>>> getRecommendRootList(@Query("school_id") int schoolId);

    @GET("/knowledge/v1/schools/{school_id}/recommend/")
    Observable<Response<List<AbilityParam>>> getRecommendList(@Path("school_id") int schoolId, @Query("knowledge_node_ids") String knowledge_node_ids);

    //层级路径节点名称
    @GET("/knowledge/v1/schools/{school_id}/knowledge/names/")
    Observable<Response<List<AbilityStandardResponse>>> getAbilityStandard(@Path("school_id") int schoolId);

    //知识树根节点名称
    @GET("/knowledge/v1/schools/{school_id}/lite/main/")
    Observable<Response<List<KnowledgeRootName>>> getKnowledgeRootNameList(@Path("school_id") int schoolId, @Query("type") String type);

    //知识树根节点列表
    @GET("/knowledge/v1/schools/")
    Observable<Response<List<AbilityParam>>> getKnowledgeRootList(@Query("school_id") int schoolId, @Query("type") String type);

    /**
     * ids is a single pre-joined string of knowledge ids, and the result is a flat list of levels.
     */
    @GET("/knowledge/v1/schools/{school_id}/knowledge/proficiency-levels/")
    Observable<Response<List<AbilityParam.ProficiencyLevel>>> getProficiencyLevels(@Path("school_id") int schoolId, @Query("ids") String knowledge_ids);

    /**
     * Minimal id and name pair returned by getKnowledgeRootNameList.
     */
    class KnowledgeRootName {
        public int id;
        public String name;
    }

    /**
     * Holder for a single knowledge tree node id.
     */
    class AbilityNodeId {
        public int knowledge_tree_node_id;
    }
}
