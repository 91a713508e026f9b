/*
 * Generic holder for the server's JSON envelope, parsed through GsonUtils with a TypeToken such as
 * ResponseBean<ProvinceBean>; there are only getters, so the fields come from deserialization.
 */
package com.talnotra.liwuyue.network;

import java.util.List;

/**
 * 接口返回的统一结构：{"status":"1","describe":"..","obj":{..},"objlist":[..],"objcount":"N"}，
 * status为"1"表示成功。
 */
public class ResponseBean<T> {

	private String status; // 状态
	private String describe; // 描述
	private T obj; // 单个对象
	private List<T> objlist; // 对象列表
	/**
	 * Kept as a string, as in the JSON.
	 */
	private String objcount; // 总数

	public String getStatus() {
		return status;
	}

	public String getDescribe() {
		return describe;
	}

	public T getObj() {
		return obj;
	}

	public List<T> getObjlist() {
		return objlist;
	}

	public String getObjcount() {
		return objcount;
	}

	@Override
	public String toString() {
		return "ResponseBean [status=" + status + ", describe=" + describe + ", obj=" + obj + ", objlist=" + objlist
				+ ", objcount=" + objcount + "]";
	}
}
