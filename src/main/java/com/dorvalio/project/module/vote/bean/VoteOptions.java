/*
 * Serializable value object for one vote option. Its public string fields are set directly or
 * through setters; count goes straight into a TextView and percent is later parsed as an integer.
 */
package com.dorvalio.project.module.vote.bean;

import java.io.Serializable;

/**
 * 投票的一个选项：内容、票数和百分比（0–100 的整数字符串）
 */
public class VoteOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String content;
	public String count;
	public String percent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}
}
