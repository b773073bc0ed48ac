/*
 * Serializable value object for one vote, holding the question, mode, time fields, total and
 * option list. Every field except options is a string, so callers parse numbers and times
 * themselves.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个投票：mode 为 "0" 单选、"1" 多选；options 是各选项及其票数（从数据库读出的为 null）
 */
public class VoteRecord implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already serialized records readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String question;
	public String mode;
	public String safe;
	public String lifetime;
	public String startTime;
	public String endTime;
	public String createTime;
	public String total;
	public String startDatetime;
	public String endDatetime;
	public String createDatetime;
	/**
	 * Serializing a record also serializes this list, so VoteOptions must stay Serializable. The
	 * list may be null, and getOptions returns it as is.
	 */
	public List<VoteOptions> options;

	public String getId() {
		return id;
	}

	public List<VoteOptions> getOptions() {
		return options;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setSafe(String safe) {
		this.safe = safe;
	}

	public void setLifetime(String lifetime) {
		this.lifetime = lifetime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setStartDatetime(String startDatetime) {
		this.startDatetime = startDatetime;
	}

	public void setEndDatetime(String endDatetime) {
		this.endDatetime = endDatetime;
	}

	public void setCreateDatetime(String createDatetime) {
		this.createDatetime = createDatetime;
	}
}
