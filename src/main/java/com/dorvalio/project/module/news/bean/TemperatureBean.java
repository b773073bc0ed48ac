/*
 * Plain holder for one district's weather. The two temperatures are kept as the strings read from
 * the weather XML, with no conversion to numbers.
 */
package com.dorvalio.project.module.news.bean;

/**
 * 一个区的天气：区名、最高温、最低温和天气情况（天气 XML 的 centername、tem1、tem2、stateDetailed）
 */
public class TemperatureBean {
	private String centername;
	private String tem1;
	private String tem2;
	private String windState;

	/**
	 * District name exactly as it appears in the source.
	 */
	public String getCentername() {
		return centername;
	}

	public void setCentername(String centername) {
		this.centername = centername;
	}

	public String getTem1() {
		return tem1;
	}

	public void setTem1(String tem1) {
		this.tem1 = tem1;
	}

	public String getTem2() {
		return tem2;
	}

	public void setTem2(String tem2) {
		this.tem2 = tem2;
	}

	public String getWindState() {
		return windState;
	}

	public void setWindState(String windState) {
		this.windState = windState;
	}
}
