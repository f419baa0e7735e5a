/*
 * Holds one page of results with start and next offsets, a total and a more-pages flag, which is
 * read from the JSON key more.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PagingList<T> {
	private List<T> list = null;
	private long start = 0;
	private long next = 0;
	private long total = 0;

	@SerializedName("more")
	private boolean hasMore = false;

	public List<T> getList() {
		return list;
	}

	public long getStart() {
		return start;
	}

	public long getNext() {
		return next;
	}

	public long getTotal() {
		return total;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	@Override
	public String toString() {
		return "PagingList [list=" + list + ", start=" + start + ", next="
				+ next + ", total=" + total + ", hasMore=" + hasMore + "]";
	}

	/**
	 * Returns null on the last page; otherwise, e.g. start 20 and next 40 give PagingParam(40,
	 * 20), the width of the current page.
	 */
	public PagingParam nextPageParam() {
		if (this.hasMore) {
			return new PagingParam(next, next - start);
		} else {
			return null;
		}
	}
}
