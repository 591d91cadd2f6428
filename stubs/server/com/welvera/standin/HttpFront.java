// Stand-in for the house server and the remote portal (the box that commands the devices): not the
// real thing. Test-side code only; it is the portal's HTTP side for the WEB connector, and the
// cameras' HTTP streams.
package com.welvera.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP on 127.0.0.1:
 * <ul>
 * <li>{@code POST /api/{operation}} with the request JSON, answered by the {@link Dispatcher}
 * (header {@code Authorization: Bearer token});</li>
 * <li>{@code GET /camera/{id}/mjpeg}: a multipart/x-mixed-replace MJPEG stream of frames drawn
 * on the fly, {@code GET /camera/{id}/still}: one JPEG, {@code GET /archive/{id}}: an archive
 * JPEG. A camera with a login wants {@code Authorization: Basic}.</li>
 * </ul>
 */
final class HttpFront {

	private static final String BOUNDARY = "standinframe";
	/** Frames per second of the MJPEG streams. */
	private static final int FPS = 5;
	/** A stream ends by itself after this long (the app opens a new one when it wants). */
	private static final long MAX_STREAM_MS = 10 * 60 * 1000L;

	private final Dispatcher dispatcher;
	private final House house;
	private HttpServer server;
	private ExecutorService executor;
	private volatile boolean running;

	HttpFront(Dispatcher dispatcher, House house) {
		this.dispatcher = dispatcher;
		this.house = house;
	}

	void start(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 50);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "standin-http");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/api/", this::api);
		server.createContext("/camera/", this::camera);
		server.createContext("/archive/", this::archive);
		running = true;
		server.start();
	}

	void stop() {
		running = false;
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private void api(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String operation = exchange.getRequestURI().getPath().substring("/api/".length());
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String answer = dispatcher.handle(Dispatcher.Transport.WEB, operation, body,
					exchange.getRequestHeaders().getFirst("Authorization"));
			send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void camera(HttpExchange exchange) throws IOException {
		try {
			String[] parts = exchange.getRequestURI().getPath().split("/");
			// "", "camera", id, kind
			if (parts.length != 4) {
				send(exchange, 404, "text/plain", "no such camera".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String cameraId = parts[2];
			JSONObject camera;
			synchronized (house) {
				camera = house.cameras.get(cameraId);
			}
			if (camera == null || !house.online) {
				send(exchange, 404, "text/plain", "no such camera".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!authorized(camera, exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + cameraId + "\"");
				send(exchange, 401, "text/plain", "login required".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if ("still".equals(parts[3])) {
				send(exchange, 200, "image/jpeg", frame(cameraId));
			} else if ("mjpeg".equals(parts[3])) {
				stream(exchange, cameraId);
			} else {
				send(exchange, 404, "text/plain", "unknown stream".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private void archive(HttpExchange exchange) throws IOException {
		try {
			String archiveId = exchange.getRequestURI().getPath().substring("/archive/".length());
			byte[] image;
			synchronized (house) {
				image = house.archiveImage(archiveId);
			}
			if (image == null) {
				send(exchange, 404, "text/plain", "no such archive".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "image/jpeg", image);
			}
		} finally {
			exchange.close();
		}
	}

	private byte[] frame(String cameraId) {
		synchronized (house) {
			return house.snapshot(cameraId);
		}
	}

	private static boolean authorized(JSONObject camera, String header) {
		if (camera.isNull("login") || camera.optString("login", "").isEmpty()) {
			return true;
		}
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		String expected = camera.optString("login") + ":" + (camera.isNull("password") ? "" : camera.optString("password", ""));
		try {
			String given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			return expected.equals(given);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Sends frames until the client goes away, the server stops or the stream time is over. */
	private void stream(HttpExchange exchange, String cameraId) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		long end = System.currentTimeMillis() + MAX_STREAM_MS;
		try {
			while (running && System.currentTimeMillis() < end && house.online) {
				byte[] jpeg = frame(cameraId);
				if (jpeg == null) {
					break;
				}
				String head = "--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.US_ASCII));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(1000 / FPS);
			}
		} catch (IOException e) {
			// the viewer closed the stream
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// already closed by the viewer
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
