/*
 * One behaviour event with the page it happened on; ext carries the event's own values.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.Map;

public class EventMapData {
	public String page_type;
	public String page_name;
	public String cli_res_type;
	public String source;
	public String block_type;
	public String station_uid;
	public String page_key;
	public String cli_res_name;
	public String cli_res_id;
	public String block_name;
	public String block_id;
	public String block_pos;
	public String cli_res_pos;
	/** A map of the event's own values (any key and value types). */
	public Map ext;
	public java.util.List<ExposeBlock> blocks;

	/** The event as one flat map: the page fields that are set, then ext. */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new java.util.LinkedHashMap<String, Object>();
		put(map, "page_type", page_type);
		put(map, "page_name", page_name);
		put(map, "cli_res_type", cli_res_type);
		put(map, "source", source);
		put(map, "block_type", block_type);
		put(map, "station_uid", station_uid);
		put(map, "page_key", page_key);
		put(map, "cli_res_name", cli_res_name);
		put(map, "cli_res_id", cli_res_id);
		put(map, "block_name", block_name);
		put(map, "block_id", block_id);
		put(map, "block_pos", block_pos);
		put(map, "cli_res_pos", cli_res_pos);
		if (blocks != null) {
			map.put("blocks", com.alibaba.fastjson.JSON.toJSONString(blocks));
		}
		if (ext != null) {
			map.putAll(ext);
		}
		return map;
	}

	private static void put(Map<String, Object> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}
}
