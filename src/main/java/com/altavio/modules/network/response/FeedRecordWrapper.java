/*
 * Response for one feed record, with its geo, its lesson and maps that resolve the record's media,
 * tag, tag node and type ids.
 */
package com.altavio.modules.network.response;

import com.altavio.modules.pojo.Geo;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.pojo.Type;
import com.altavio.modules.pojo.feed.FeedRecord;
import com.altavio.modules.pojo.lesson.response.Lesson;
import com.altavio.modules.pojo.media.MediaExtra;

import java.util.Map;

public class FeedRecordWrapper {
	public FeedRecord record;
	public Geo geo;
	/**
	 * Media are keyed by String ids; the other lookups use Integer keys.
	 */
	public Map<String, MediaExtra> medias;
	public Map<Integer, Tag> tags;
	public Map<Integer, TagNode> tag_nodes;
	public Map<Integer, Type> types;
	public Lesson lesson;
}
