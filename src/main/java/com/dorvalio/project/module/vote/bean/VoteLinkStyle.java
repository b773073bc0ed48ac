/*
 * Serializable set of string values, one for each pagination control: the number bar, first,
 * previous, next and last page, and group links.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;

public class VoteLinkStyle implements Serializable{

	private static final long serialVersionUID = 1L;

	public String numBar;
	public String firstPage;
	public String prePage;
	public String nextPage;
	public String lastPage;
	public String preGroup;
	public String nextGroup;
	public String numBarMain;
}
