/*
 * Holds the list of NewsBean records carried under result in a getContentList reply, for fastjson
 * to fill in.
 */
package com.dorvalio.project.module.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsResultBean implements Serializable {


	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Public as well as wrapped in a getter and setter, so callers read it directly as
	 * result.record.
	 */
	public ArrayList<NewsBean> record;


	public ArrayList<NewsBean> getRecord() {
		return record;
	}


	public void setRecord(ArrayList<NewsBean> record) {
		this.record = record;
	}

	
}
