/*
 * Gathers string constants naming JSON fields for paging, method, params, ids, channel and county,
 * so that each spelling is defined once.
 */
package com.dorvalio.project.utils;

public class JsonKeyUtils {
	public final static String CURRENTPAGE="currentPage";
	public final static String PERPAGECOUNT="perPageCount";
	public final static String PARAMS="params";
	public final static String METHOD="method";
	public final static String ID="id";
	public final static String CONTENTINDEXID="contentIndexId";
	public final static String CHANNEL="channel";
	
	public final static String COUNTY="county";
	
	public final static String PAGING="paging";
}
