/*
 * Pairs a string id with a VersionBean result in one serializable object; serializing it also
 * writes result, so a non-null result must itself be serializable.
 */
package com.dorvalio.project.module.set.bean;

import java.io.Serializable;

/**
 * 版本检测类
 */
public class VersionResultBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String id;
	private VersionBean result;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public VersionBean getResult() {
		return result;
	}
	public void setResult(VersionBean result) {
		this.result = result;
	}

	
}
