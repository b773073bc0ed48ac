/*
 * Serializable paging state for a vote list. Counts, the current page and the offset are all kept
 * as strings, beside link settings and the nested VoteLinkStyle and VoteLinks objects for the
 * pagination controls.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;
import java.util.List;

public class VotePage implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<String> numBar;
	public String firstPage;
	public String prePage;
	public String nextPage;
	public String lastPage;
	public String perPageCount;
	public String preGroup;
	public String nextGroup;
	public String totalPage;
	public String num;
	public String defaultUrl;
	public String linkhead;
	public boolean linkrewrite;
	public String currentPage;
	public String totalCount;
	public String offset;
	public VoteLinkStyle linkStyle;
	public VoteLinks links;
}
