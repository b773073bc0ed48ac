/*
 * Holds the id and the result object of an air quality reply, so one parse can carry both.
 */
package com.dorvalio.project.module.news.bean;

import java.io.Serializable;

/**
 * getAqi 的应答：{"id":..,"result":{"api":..,"quality":..}}
 */
public class WeatherResultBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Null when the reply carries no result object.
	 */
	private WeatherBean result;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public WeatherBean getResult() {
		return result;
	}

	public void setResult(WeatherBean result) {
		this.result = result;
	}
}
