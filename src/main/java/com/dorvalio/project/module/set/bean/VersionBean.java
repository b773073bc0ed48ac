/*
 * Serializable holder for the server's version string and download address. Both are kept as
 * strings, so any comparison is up to the caller.
 */
package com.dorvalio.project.module.set.bean;

import java.io.Serializable;

/**
 * 服务器上的当前版本：版本号和安装包地址
 */
public class VersionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Version text exactly as the server sent it.
	 */
	private String ver;
	private String url;

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
