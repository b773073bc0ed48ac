/*
 * Serializable record of one picture in a gallery item: its ids, URL and caption. NewsBean keeps a
 * list of these so a whole news item, pictures included, can be serialized together.
 */
package com.dorvalio.project.module.news.bean;

import java.io.Serializable;

/** 组图中的一张：地址和说明 */
public class NewImagesBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized objects readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String contentIndexId;
	private String id;
	private String url;
	private String title;

	public String getContentIndexId() {
		return contentIndexId;
	}

	public void setContentIndexId(String contentIndexId) {
		this.contentIndexId = contentIndexId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
