/*
 * Serializable article id whose equals and hashCode use art_id only, so indexOf and hash lookups
 * match any instance with the same id.
 */
package com.welnetro.androidbaike.model;

import java.io.Serializable;

/**
 * 文章id，阅读页用它的列表翻上一篇、下一篇；id相同即相等
 */
public class ArticleId implements Serializable {
	private static final long serialVersionUID = 1L;

	private int art_id;

	public int getArt_id() {
		return art_id;
	}

	public void setArt_id(int art_id) {
		this.art_id = art_id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ArticleId && ((ArticleId) o).art_id == art_id;
	}

	@Override
	public int hashCode() {
		return art_id;
	}
}
