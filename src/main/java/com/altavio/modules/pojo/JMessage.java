/*
 * Generic envelope pairing a type string with a data payload whose class the caller picks as T.
 */
package com.altavio.modules.pojo;

public class JMessage<T> {

    /**
     * type : song
     * data : {"cover":{"file_id":"58a031e045572ae646678ec7","width":770,"height":685},"creator":"*","id":"589a0e74635515b2a96e3e43","name":"超级野蛮体A","title":"超级野蛮体ABC","color":["#910001","#FE0000"]}
     */

    public String type;
    public T data;

}
