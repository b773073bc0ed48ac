/*
 * Serializable envelope pairing an id with a page of vote records.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;

public class VoteBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public VoteResultBean result;
}
