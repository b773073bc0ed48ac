// Stand-in for the Renren SDK: the parameters of a new feed entry.
package com.renn.rennsdk.param;

public class PutFeedParam {
	public String title, message, description, actionName, actionTargetUrl, subtitle, imageUrl,
			targetUrl;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setActionTargetUrl(String actionTargetUrl) {
		this.actionTargetUrl = actionTargetUrl;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}
