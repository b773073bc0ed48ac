/*
 * Serializable data holder for one news item, shared by several channels. Every field is a string
 * stored exactly as received; no parsing or checks happen here, so a date stays text until a
 * caller converts it. Pictures of a gallery item sit in the images list.
 */
package com.dorvalio.project.module.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条新闻（列表、轮播、视频、评论和图片频道共用），date 为 unix 秒的字符串
 */
public class NewsBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or passed objects readable as long as the fields stay
	 * compatible. CollectionBean inherits every field and declares its own.
	 */
	private static final long serialVersionUID = 1L;

	private String contentIndexId;
	private String title;
	private String titleText;
	private String editor;
	private String journalist;
	private String author;
	private String source;
	private String description;
	private String descriptionText;
	private String content;
	private String contentText;
	private String image;
	private String video;
	private String videoTitle;
	private String videoMp4;
	private String audio;
	private String link;
	private String date;
	private String keyword;
	/**
	 * Public while also having a getter and setter, so code may read it either way.
	 */
	public String nodeId;
	private String id;
	/**
	 * Stays null until setImages is called. The getter returns this same list, so changes made
	 * through it affect the bean.
	 */
	private ArrayList<NewImagesBean> images;

	public String getContentIndexId() {
		return contentIndexId;
	}

	public void setContentIndexId(String contentIndexId) {
		this.contentIndexId = contentIndexId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleText() {
		return titleText;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public String getJournalist() {
		return journalist;
	}

	public void setJournalist(String journalist) {
		this.journalist = journalist;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionText() {
		return descriptionText;
	}

	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoMp4() {
		return videoMp4;
	}

	public void setVideoMp4(String videoMp4) {
		this.videoMp4 = videoMp4;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Callers must handle null for items without pictures.
	 */
	public ArrayList<NewImagesBean> getImages() {
		return images;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setImages(ArrayList<NewImagesBean> images) {
		this.images = images;
	}

}
