/*
 * Serializable air quality result. The index is an int, and the grade is a text label.
 */
package com.dorvalio.project.module.news.bean;

import java.io.Serializable;

/**
 * 城市的空气质量：指数 api 和等级 quality（如 "良"）
 */
public class WeatherBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric air quality index taken from the result object.
	 */
	private int api;
	private String quality;

	public int getApi() {
		return api;
	}

	public void setApi(int api) {
		this.api = api;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}
}
