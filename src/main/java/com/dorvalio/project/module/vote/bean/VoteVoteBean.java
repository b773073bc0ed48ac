/*
 * Serializable reply holding a message string and a code string.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;

public class VoteVoteBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String message;
	public String code;
}
