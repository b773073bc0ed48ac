/*
 * Serializable paging links: six single string links plus numBar as a list of strings. CommentPage
 * holds one as links.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;
import java.util.List;

public class CommentLinks implements Serializable {
	private static final long serialVersionUID = 1L;
	
    public String firstPage;
    public String lastPage;
    public String prePage;
    public String nextPage;
    public String preGroup;
    public String nextGroup;
    public List<String> numBar;
}
