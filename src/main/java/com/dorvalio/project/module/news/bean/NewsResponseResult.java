package com.dorvalio.project.module.news.bean;

import java.io.Serializable;

/**
 * Top-level JSON reply of getContentList, for every channel. The news, video, photo and opinion
 * screens, the home screen and the background download parse it with fastjson and read
 * result.record from it.
 */
public class NewsResponseResult implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String id;
	private NewsResultBean result;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public NewsResultBean getResult() {
		return result;
	}
	public void setResult(NewsResultBean result) {
		this.result = result;
	}
	

}
