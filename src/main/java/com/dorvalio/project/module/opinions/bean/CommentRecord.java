/*
 * Serializable record of one comment in which every field is a public string, including the counts
 * agreeCount and opposeCount, so numeric use needs parsing. CommentResultBean keeps these in its
 * record list, and the class has no methods.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;

public class CommentRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String id;
    public String contentIndexId;
    public String area;
    public String sourceUrl;
    public String agreeCount;
    public String createTime;
    public String opTime;
    public String opAdmin;
    public String nickname;
    public String state;
    public String replyId;
    public String createDatetime;
    public String ip;
    public String content;
    public String title;
    public String onlineDatetime;
    public String replyContent;
    public String opposeCount;
    public String username;

}
