/*
 * Serializable pair of public string fields, id and result, with no methods.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;

public class CommentCountBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public String id;
    public String result;
}
