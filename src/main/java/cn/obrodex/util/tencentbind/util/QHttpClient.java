/*
 * Implements RequestAPI with HttpURLConnection. GET puts the encoded parameters in the query
 * string, postContent sends them as a form body, and postFile builds a multipart body by hand.
 * withToken copies the caller's list and appends the OAuth parameters. read picks the success or
 * error stream by status, decodes it as UTF-8 and disconnects. Nothing is kept between calls.
 */
package cn.obrodex.util.tencentbind.util;

import cn.obrodex.util.tencentbind.OAuth;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * RequestAPI over the platform's HttpURLConnection. The OAuth object's credentials, when one is
 * given, go with the other parameters. Each call returns the reply's body, even for an error
 * status.
 */
public class QHttpClient implements RequestAPI {

	/**
	 * Used for every multipart body; the closing line adds two dashes after it.
	 */
	private static final String BOUNDARY = "QHttpClientBoundary";

	@Override
	public String getResource(String url, List<NameValuePair> str, OAuth oauth)
			throws Exception {
		// The question mark is added even when there are no parameters, leaving a URL that ends in
		// it.
		return read((HttpURLConnection) new URL(url + "?" + encode(withToken(str, oauth)))
				.openConnection());
	}

	@Override
	public String postContent(String url, List<NameValuePair> list, OAuth oauth)
			throws Exception {
		HttpURLConnection conn = post(url, "application/x-www-form-urlencoded");
		// The body is written first; the request completes when read asks for the response code.
		conn.getOutputStream().write(encode(withToken(list, oauth)).getBytes("UTF-8"));
		return read(conn);
	}

	/** A multipart post; each file pair names the part and gives the file's path. */
	@Override
	public String postFile(String url, List<NameValuePair> contentList,
			List<NameValuePair> fileList, OAuth oauth) throws Exception {
		HttpURLConnection conn = post(url, "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		// Text parts come first, including the token parameters, then file parts, then the closing
		// boundary. Each part is the boundary line, a Content-Disposition header, a blank line,
		// the value and CRLF.
		for (NameValuePair pair : withToken(contentList, oauth)) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ pair.getName() + "\"\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (NameValuePair pair : fileList) {
			// File.getName keeps only the last path segment, so a path ending in share123.png is
			// sent with filename share123.png.
			File file = new File(pair.getValue());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ pair.getName() + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The whole file is read into memory. A missing file throws here, before any response
			// is read.
			out.write(Files.readAllBytes(file.toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return read(conn);
	}

	/** Every request closes its own connection once its reply is read. */
	@Override
	public void shutdownConnection() {
	}

	/** URL-encoded name=value pairs joined by &. */
	public static String encode(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : list) {
			// A separator is added only once the builder has content. For example, the pairs (a,1)
			// and (b,x y) give a=1&b=x+y, because URLEncoder encodes a space as +.
			sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), UTF_8))
					.append('=').append(URLEncoder.encode(pair.getValue(), UTF_8));
		}
		return sb.toString();
	}

	private static List<NameValuePair> withToken(List<NameValuePair> list, OAuth oauth) {
		// Copying leaves the caller's list unchanged, so it can be reused without picking up token
		// pairs.
		List<NameValuePair> all = new ArrayList<NameValuePair>(list);
		if (oauth != null) {
			all.addAll(oauth.getTokenParams());
		}
		return all;
	}

	private static HttpURLConnection post(String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Statuses of 400 and above read the error stream, so callers get an error body as an
		// ordinary string and must inspect it themselves.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		String reply = new String(in.readAllBytes(), "UTF-8");
		// Each connection is disconnected here after its reply is read, which is why
		// shutdownConnection has nothing to do.
		conn.disconnect();
		return reply;
	}
}
