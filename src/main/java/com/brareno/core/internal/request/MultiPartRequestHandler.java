package com.brareno.core.internal.request;

import com.brareno.core.exception.PPException;
import com.brareno.core.internal.request.dto.ApiAuthType;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Sends the parameters as multipart/form-data; the "image" parameter names a file that is sent as a file part.
 */
public class MultiPartRequestHandler extends BasicRequestHandler {
	private static final String BOUNDARY = "----PPBoundary" + System.currentTimeMillis();
	private static final String CRLF = "\r\n";
	private final String charset;

	public MultiPartRequestHandler(String charset, String method, ApiAuthType authType) {
		super(method, authType);
		this.charset = charset;
	}

	@Override
	public String sendAndRecv(HttpURLConnection conn, Map<String, Object> param) throws Throwable {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			out.write(("--" + BOUNDARY + CRLF).getBytes(charset));
			if ("image".equals(entry.getKey())) {
				File file = new File(String.valueOf(entry.getValue()));
				out.write(("Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName() + "\"" + CRLF
						+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(charset));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF
						+ entry.getValue()).getBytes(charset));
			}
			out.write(CRLF.getBytes(charset));
		}
		out.write(("--" + BOUNDARY + "--" + CRLF).getBytes(charset));
		out.flush();

		if (conn.getResponseCode() >= 400) {
			throw new PPException("http bad request! response code: " + conn.getResponseCode());
		}
		return readStreamToString(conn.getInputStream());
	}
}
