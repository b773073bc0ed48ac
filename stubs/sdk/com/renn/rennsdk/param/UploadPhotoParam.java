// Stand-in for the Renren SDK: the parameters of a photo upload.
package com.renn.rennsdk.param;

import java.io.File;

public class UploadPhotoParam {
	public File file;
	public String description;

	public void setFile(File file) {
		this.file = file;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
