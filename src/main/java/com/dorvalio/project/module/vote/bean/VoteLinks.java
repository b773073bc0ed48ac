/*
 * Serializable pagination links: a list of number-bar entries plus single strings for first,
 * previous, next and last page and group jumps.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;
import java.util.List;

public class VoteLinks implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<String> numBar;
	public String firstPage;
	public String prePage;
	public String nextPage;
	public String lastPage;
	public String preGroup;
	public String nextGroup;
}
