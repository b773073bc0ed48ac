/*
 * Serializable pair of public string fields, id and result, with no logic.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;

public class CommentCommitBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
    public String id;
    public String result;
}
