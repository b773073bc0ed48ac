/*
 * Serializable envelope pairing an id with a VoteVoteBean message-and-code result.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;

public class VoteVBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public VoteVoteBean result;
}
