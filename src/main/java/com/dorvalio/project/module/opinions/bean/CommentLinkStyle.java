/*
 * Serializable set of eight public string fields, one per paging link plus the number bar.
 * CommentPage holds one as linkStyle.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;

public class CommentLinkStyle implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String firstPage;
	public String lastPage;
	public String prePage;
	public String nextPage;
	public String preGroup;
	public String nextGroup;
	public String numBar;
	public String numBarMain;
}
