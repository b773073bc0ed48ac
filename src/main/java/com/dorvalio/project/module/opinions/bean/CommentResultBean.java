/*
 * Serializable pairing of one CommentPage with an ArrayList of the CommentRecord entries for that
 * page.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentResultBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public CommentPage page;
	public ArrayList<CommentRecord> record;
}
