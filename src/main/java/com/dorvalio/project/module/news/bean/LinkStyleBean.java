/*
 * Serializable holder of eight strings, one for each part of a pager: first and last page,
 * previous and next page, previous and next group, and the two number bars. It has no logic; each
 * field is read and written only through its own getter and setter.
 */
package com.dorvalio.project.module.news.bean;

import java.io.Serializable;

public class LinkStyleBean implements Serializable{

	/**
	 * Kept fixed at 1 so that copies already serialized can still be read while the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String firstPage;// 首页
	private String totalPage;//尾页
	private String prePage;// 上一页
	private String nextPage;//下一页
	private String preGroup;// 上一组
	private String nextGroup;//下一组
	private String numBar;//除首页的中间页
	private String numBarMain;//首页
	
	public String getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(String firstPage) {
		this.firstPage = firstPage;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	public String getPrePage() {
		return prePage;
	}

	public void setPrePage(String prePage) {
		this.prePage = prePage;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public String getPreGroup() {
		return preGroup;
	}

	public void setPreGroup(String preGroup) {
		this.preGroup = preGroup;
	}

	public String getNextGroup() {
		return nextGroup;
	}

	public void setNextGroup(String nextGroup) {
		this.nextGroup = nextGroup;
	}

	public String getNumBar() {
		return numBar;
	}

	public void setNumBar(String numBar) {
		this.numBar = numBar;
	}

	public String getNumBarMain() {
		return numBarMain;
	}

	public void setNumBarMain(String numBarMain) {
		this.numBarMain = numBarMain;
	}
	
}
