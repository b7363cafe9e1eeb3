// Stand-in for the Sardine-Android WebDAV client (de.aflx.sardine): the client itself. Sends
// PROPFIND, GET, PUT, DELETE, MKCOL, MOVE and COPY with the served Apache httpclient, Basic
// authentication sent with each request when an account is given.
package de.aflx.sardine.impl;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;
import de.aflx.sardine.SardineException;

/**
 * Builds one pooled Apache HttpClient per instance, registering only the http scheme, and sends
 * every request through execute. execute adds the Basic header when an account was given. It
 * returns the response when the status is in the accepted list, or is any 2xx when no list is
 * given; otherwise it drains and closes the response and throws SardineException carrying the
 * status code. list parses the multistatus body with a namespace-aware DOM. get returns a stream
 * that closes the response when the stream is closed.
 */
public class SardineImpl implements Sardine {

	private static final String DAV = "DAV:";
	private static final byte[] ALLPROP = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>").getBytes(StandardCharsets.UTF_8);

	private final String authorization;
	private final CloseableHttpClient client;

	public SardineImpl(String username, String password) {
		if (username != null) {
			String pair = username + ":" + (password == null ? "" : password);
			authorization = "Basic " + java.util.Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
		} else {
			authorization = null;
		}
		// Plain HTTP only: the router's WebDAV. No TLS socket factory is built, whose classes
		// clash with the older org.apache.http that Android itself carries.
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connections.setDefaultMaxPerRoute(16);
		connections.setMaxTotal(32);
		client = HttpClients.custom().setConnectionManager(connections).build();
	}

	static class DavMethod extends HttpEntityEnclosingRequestBase {
		private final String method;

		DavMethod(String method, URI uri) {
			this.method = method;
			setURI(uri);
		}

		@Override
		public String getMethod() {
			return method;
		}
	}

	/** Encodes what a URI may not hold (spaces, non-ASCII), leaving escapes already made. */
	static URI toUri(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > 32 && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return URI.create(sb.toString());
	}

	private CloseableHttpResponse execute(HttpRequestBase request, int... accepted) throws IOException {
		if (authorization != null) {
			request.setHeader("Authorization", authorization);
		}
		CloseableHttpResponse response = client.execute(request);
		int code = response.getStatusLine().getStatusCode();
		for (int ok : accepted) {
			if (ok == code) {
				return response;
			}
		}
		try {
			EntityUtils.consumeQuietly(response.getEntity());
		} finally {
			response.close();
		}
		if (accepted.length == 0 && code >= 200 && code < 300) {
			return response;
		}
		throw new SardineException(request.getMethod() + " " + request.getURI(), code);
	}

	private void send(HttpRequestBase request) throws IOException {
		CloseableHttpResponse response = execute(request);
		response.close();
	}

	private HttpEntityEnclosingRequestBase propfind(String url, String depth) {
		DavMethod request = new DavMethod("PROPFIND", toUri(url));
		request.setHeader("Depth", depth);
		ByteArrayEntity body = new ByteArrayEntity(ALLPROP);
		body.setContentType("application/xml; charset=utf-8");
		request.setEntity(body);
		return request;
	}

	@Override
	public List<DavResource> list(String url) throws IOException {
		CloseableHttpResponse response = execute(propfind(url, "1"), HttpStatus.SC_MULTI_STATUS);
		try {
			byte[] xml = EntityUtils.toByteArray(response.getEntity());
			return parse(xml);
		} finally {
			response.close();
		}
	}

	@Override
	public boolean exists(String url) throws IOException {
		CloseableHttpResponse response = execute(propfind(url, "0"), HttpStatus.SC_OK, HttpStatus.SC_MULTI_STATUS, HttpStatus.SC_NOT_FOUND);
		try {
			return response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND;
		} finally {
			EntityUtils.consumeQuietly(response.getEntity());
			response.close();
		}
	}

	@Override
	public InputStream get(String url) throws IOException {
		final CloseableHttpResponse response = execute(new HttpGet(toUri(url)), HttpStatus.SC_OK);
		HttpEntity entity = response.getEntity();
		InputStream in = entity == null ? new ByteArrayInputStream(new byte[0]) : entity.getContent();
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					response.close();
				}
			}
		};
	}

	@Override
	public void put(String url, HttpEntity entity) throws IOException {
		HttpPut request = new HttpPut(toUri(url));
		request.setEntity(entity);
		send(request);
	}

	@Override
	public void delete(String url) throws IOException {
		send(new HttpDelete(toUri(url)));
	}

	@Override
	public void createDirectory(String url) throws IOException {
		send(new DavMethod("MKCOL", toUri(url)));
	}

	@Override
	public void move(String sourceUrl, String destinationUrl) throws IOException {
		DavMethod request = new DavMethod("MOVE", toUri(sourceUrl));
		request.setHeader("Destination", toUri(destinationUrl).toString());
		send(request);
	}

	@Override
	public void copy(String sourceUrl, String destinationUrl) throws IOException {
		DavMethod request = new DavMethod("COPY", toUri(sourceUrl));
		request.setHeader("Destination", toUri(destinationUrl).toString());
		send(request);
	}

	static List<DavResource> parse(byte[] xml) throws IOException {
		List<DavResource> resources = new ArrayList<DavResource>();
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new IOException("Bad PROPFIND answer", e);
		}
		NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
		for (int i = 0; i < responses.getLength(); i++) {
			Element response = (Element) responses.item(i);
			String href = text(response, "href");
			if (href == null) {
				continue;
			}
			URI uri = toUri(href.trim());
			boolean directory = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
			String length = text(response, "getcontentlength");
			Long contentLength = -1L;
			if (length != null && length.trim().length() > 0) {
				contentLength = Long.valueOf(length.trim());
			}
			Date modified = date(text(response, "getlastmodified"));
			Date creation = date(text(response, "creationdate"));
			resources.add(new DavResource(URI.create(uri.getRawPath()), creation, modified, contentLength, directory));
		}
		return resources;
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
		if (nodes.getLength() == 0) {
			return null;
		}
		Node node = nodes.item(0);
		return node.getTextContent();
	}

	private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd'T'HH:mm:ss'Z'",
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" };

	private static Date date(String value) {
		if (value == null) {
			return null;
		}
		for (String pattern : DATE_FORMATS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
				return format.parse(value.trim());
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}
}
