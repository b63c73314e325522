/*
 * Stand-in for the photo selector library's com.photoselector.model.PhotoModel (not served):
 * one picked image, handed back by PhotoSelectorActivity in the "photos" list; the app reads
 * getOriginalPath() (PostCommentActivity).
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	/** The image file's path. */
	public String getOriginalPath() {
		return originalPath;
	}
}
