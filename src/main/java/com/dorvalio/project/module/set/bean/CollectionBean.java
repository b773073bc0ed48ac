/*
 * Marker subclass for saved items. It reuses every NewsBean field.
 */
package com.dorvalio.project.module.set.bean;

import com.dorvalio.project.module.news.bean.NewsBean;

/**
 * 收藏的一条新闻，字段与 NewsBean 相同
 */
public class CollectionBean extends NewsBean {
	/**
	 * Declared separately so the subclass keeps its own serialization version.
	 */
	private static final long serialVersionUID = 1L;
}
