/*
 * Holds the boolean result of a feedback submission.
 */
package com.dorvalio.project.module.set.bean;

/** 意见反馈的应答 {"id":"1","result":true|false} */
public class FanKuiResultBean {
	private boolean result;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
