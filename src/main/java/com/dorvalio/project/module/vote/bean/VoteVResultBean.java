/*
 * Serializable envelope that VoteResultActivity parses from JSON; its result holds one VoteRecord.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;

public class VoteVResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public VoteRecord result;
}
