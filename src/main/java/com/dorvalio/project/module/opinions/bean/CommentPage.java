/*
 * Serializable paging state for a comment list. Counts and page numbers are kept as strings, so
 * callers must parse them before any arithmetic. It nests a CommentLinkStyle and a CommentLinks,
 * and CommentResultBean holds one as page.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;
import java.util.List;

public class CommentPage implements Serializable {
	private static final long serialVersionUID = 1L;
	
    public String linkhead;
    public boolean linkrewrite;
    public String totalPage;
    public String currentPage;
    public String lastPage;
    public String firstPage;
    public String prePage;
    public String nextPage;
    public String preGroup;
    public String nextGroup;
    public List<String> numBar;
    public String totalCount;
    public String perPageCount;
    public String defaultUrl;
    public CommentLinkStyle linkStyle;
    public String offset;
    public String num;
    public CommentLinks links;
}
