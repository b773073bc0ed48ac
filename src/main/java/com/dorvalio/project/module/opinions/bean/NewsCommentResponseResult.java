/*
 * Serializable holder of a string id and a NewsBean result. Unlike the other beans here, its
 * fields are private and reached only through plain getters and setters.
 */
package com.dorvalio.project.module.opinions.bean;

import com.dorvalio.project.module.news.bean.NewsBean;

import java.io.Serializable;

public class NewsCommentResponseResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	
	private NewsBean result;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public NewsBean getResult() {
		return result;
	}

	public void setResult(NewsBean result) {
		this.result = result;
	}

	

}
