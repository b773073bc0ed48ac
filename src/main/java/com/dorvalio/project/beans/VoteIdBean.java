/*
 * One row of the local voteId table: a vote id and the user name stored with it. VoteTable reads
 * and writes these rows.
 */
package com.dorvalio.project.beans;

/**
 * 已投过的票：投票 id 和投票的用户
 */
public class VoteIdBean {
	private String id;
	private String userName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
