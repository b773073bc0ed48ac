/*
 * Serializable record of one news item in which every field is a public string. These include
 * date, the media fields video, videoMp4 and audio, and paired fields such as title and titleText.
 * It has no methods, so any conversion happens in callers.
 */
package com.dorvalio.project.module.opinions.bean;

import java.io.Serializable;

public class NewsCommentResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
    public String contentIndexId;
    public String images;
    public String video;
    public String source;
    public String date;
    public String image;
    public String editor;
    public String author;
    public String link;
    public String description;
    public String keyword;
    public String descriptionText;
    public String videoMp4;
    public String journalist;
    public String audio;
    public String titleText;
    public String contentText;
    public String content;
    public String title;
    public String nodeId;
    public String videoTitle;

}
