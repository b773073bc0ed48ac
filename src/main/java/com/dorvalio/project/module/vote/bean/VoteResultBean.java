/*
 * Serializable page of vote records: the paging data plus the records on it.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;
import java.util.List;

public class VoteResultBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public VotePage page;
	
	public List<VoteRecord> record;
}
