/*
 * Downloads a response body into a temporary file and returns that file. Only HTTP 200 is
 * accepted. A file name taken from Content-Disposition or from the URL is logged along with the
 * content headers. The body is copied in 4 KiB chunks to a new file in Cache.getTmpDir(), and the
 * file is marked for deletion when the JVM exits.
 */
package com.brareno.core.internal.request;

import com.brareno.core.exception.PPException;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class FileGetRequestHandler implements PPHandler<File> {
	private static final int BUFFER_SIZE = 4 * 1024;

	@Override
	public File sendAndRecv(HttpURLConnection conn, Map<String, Object> param) throws Throwable {
		int responseCode = conn.getResponseCode();

		if (responseCode != HttpURLConnection.HTTP_OK) {
			PPLog.d("pplus_network", "No file to download. Server replied HTTP code: " + responseCode);
			throw new PPException("No file to download. Server replied HTTP code: " + conn.getResponseCode());
		}
		String disposition = conn.getHeaderField("Content-Disposition");
		String contentType = conn.getContentType();
		int contentLength = conn.getContentLength();

		String fileName = "";

		if (disposition != null) {
			// extracts file name from header field
			int index = disposition.indexOf("filename=");
			if (index > 0) {
				// Expects a quoted value at the end: for filename="a.pdf", index+10 skips the
				// 9-character key and the opening quote, and length-1 drops the closing quote,
				// giving a.pdf.
				fileName = disposition.substring(index + 10, disposition.length() - 1);
			}
		} else {
			// extracts file name from URL
			String fileUrl = conn.getURL().toString();
			// Takes the text after the last slash, so .../files/b.png gives b.png.
			fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
		}

		PPLog.d("pplus_network", "FileGet Content-Type = " + contentType);
		PPLog.d("pplus_network", "FileGet Content-Disposition = " + disposition);
		PPLog.d("pplus_network", "FileGet Content-Length = " + contentLength);
		PPLog.d("pplus_network", "FileGet fileName = " + fileName);

		// opens input stream from the HTTP connection
		InputStream inputStream = conn.getInputStream();

		// 임시 파일을 만들어 저장한다.
		File outputFile = File.createTempFile("pp_url_tmp", "tmp", Cache.getTmpDir());
		PPLog.d("pplus_network", "FileGetRequestHandler::sendAndRecv temp filePath:" + outputFile.getPath());

		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(outputFile);

			int bytesRead = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.close();
			inputStream.close();

			PPLog.d("pplus_network", "FileGet File downloaded");
		} catch (Exception e) {
			Util.closeQuietly(outputStream);
			Util.closeQuietly(inputStream);
			outputFile.delete();
			throw e;
		}
		
		// 임시 파일은 프로세스 종료 시 삭제된다.
		outputFile.deleteOnExit();
		
		return outputFile;
	}

}
