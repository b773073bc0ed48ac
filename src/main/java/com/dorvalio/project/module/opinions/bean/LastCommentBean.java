/*
 * Serializable holder of an int id and a CommentResultBean result.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;

public class LastCommentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public CommentResultBean result;
}
