/*
 * Serializable value with an int id, an int num and a string xinqi; TestAdapter shows num and
 * xinqi in each row.
 */
package com.dorvalio.project.module.photo.bean;

import java.io.Serializable;

public class Bean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id ;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets all three fields at once; there is no no-argument constructor.
	 */
	public Bean(int id,int num, String xinqi) {
		super();
		this.id = id;
		this.num = num;
		this.xinqi = xinqi;
	}
	
	private int num;
	
	private String xinqi;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getXinqi() {
		return xinqi;
	}

	public void setXinqi(String xinqi) {
		this.xinqi = xinqi;
	}
	
	
}
