package com.brareno.core.model;

import com.brareno.core.internal.util.Util;

import java.util.Map;

/**
 * A page of a list request: from start, size items.
 */
public class PagingParam {
	public final long start;
	public final long size;

	public PagingParam(long start, long size) {
		this.start = start;
		this.size = size;
	}

	public Map<String, Object> toMap() {
		return Util.newMap("start", start, "size", size);
	}
}
