// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Body parameters of a POST: text fields, and files (which make it multipart). */
public class RequestParams {

	private final List<String> textNames = new ArrayList<String>();
	private final List<String> textValues = new ArrayList<String>();
	private final List<String> fileNames = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	public void addBodyParameter(String name, String value) {
		textNames.add(name);
		textValues.add(value);
	}

	public void addBodyParameter(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}

	/** Hands the parameters to loopj; fails when an added file does not exist. */
	public com.loopj.android.http.RequestParams toAsyncParams() throws FileNotFoundException {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		for (int i = 0; i < textNames.size(); i++) {
			params.put(textNames.get(i), textValues.get(i));
		}
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			if (file == null || !file.isFile()) {
				throw new FileNotFoundException("no file for " + fileNames.get(i) + ": " + file);
			}
			params.put(fileNames.get(i), file);
		}
		return params;
	}
}
