/*
 * Wraps one JSON object from the server, copying its code and message into fields. Each element of
 * an items array becomes a nested ResTO, built recursively by the same constructor.
 */
package com.dorrevik.to;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回的数据对象: code 与 message 之外保留原始字段 (data), 列表中的每一项也是一个 ResTO.
 */
public class ResTO {

	/**
	 * 结果码, 0 及以下表示成功.
	 */
	public int code;
	/**
	 * 错误信息, 成功时为 null.
	 */
	public String message;
	/**
	 * 原始字段.
	 */
	public final JSONObject data;

	private final List<ResTO> items = new ArrayList<ResTO>();

	public ResTO(JSONObject data) {
		this.data = data;
		code = data.optInt("code");
		// A missing message and a JSON null message both give null, not the text "null".
		message = data.isNull("message") ? null : data.optString("message");
		JSONArray array = data.optJSONArray("items");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				items.add(new ResTO(array.optJSONObject(i)));
			}
		}
	}

	public List<ResTO> getItems() {
		return items;
	}
}
