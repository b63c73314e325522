/*
 * Sends one HTTP POST as multipart/form-data. Each text parameter becomes a part, each file is
 * streamed as a part in 8 KB chunks, and a closing boundary ends the body. The response body, or
 * the error body for status 400 and above, is read as UTF-8 and returned. I/O errors reach the
 * caller, and the connection is disconnected in every case.
 */
package com.beltevan.jiuze.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 方式 POST 文字和文件，返回应答正文
 */
public class UploadImage {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	public String upload(String url, Map<String, String> textparams, Map<String, File> files) throws IOException {
		// A random UUID serves as the boundary, which makes it very unlikely to appear inside file
		// data.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		// The header has to carry the same boundary that separates the parts written below.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (textparams != null) {
				for (Map.Entry<String, String> entry : textparams.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each part is -- and the boundary on one line, then its headers, an empty
					// line, the body and a CRLF.
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					sb.append(LINE_END);
					// A null value is sent as an empty part rather than skipped.
					sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					StringBuilder sb = new StringBuilder();
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
					sb.append("Content-Type: application/octet-stream").append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
					// A missing file throws here, which aborts the whole upload after the earlier
					// parts were already written.
					InputStream is = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = is.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					// The CRLF ends the file body before the next boundary.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The final delimiter has -- on both sides of the boundary, which tells the server
			// that no more parts follow.
			out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// getResponseCode waits for the server's answer. Error statuses are read from
			// getErrorStream because getInputStream throws for them.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				in.close();
			}
			// If no stream is available, an empty string is returned.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

}
