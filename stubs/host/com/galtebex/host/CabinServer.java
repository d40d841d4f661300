/*
 * Stand-in for the cabin server (the aircraft's connection manager that the venue library,
 * com.galtebex.venueapplibrary, links to). The real one commands other machines and is not
 * rebuilt; this one listens on loopback only and answers the library's protocol: one TCP
 * connection per client, one JSON object per line, each with a "type".
 *   client -> server: hello {client}, cmd {cmd: {appHdr: {cmd: GET|SUBSCRIBE|SET}, appData: [..]}},
 *                     nowPlaying {nowPlaying: {appStatus, data}}, share {request}
 *   server -> client: welcome {clientInfo, customization, mediaShareAllowed, devices: {results}},
 *                     status|error {appHdr, appData}, message {msgId, value}, system {msgId, value},
 *                     settings {clientInfo?, customization?}, mediaShare {allowed},
 *                     playerCommand {devId, devInst, requestContext, request: {operator, param}, enableExit}
 * It keeps the device control values it is told (SET, or set() by a run), sends their status to
 * the subscribers, and lets a run push remote messages, settings, the ticker position and the
 * welcome logo. A share request is kept and forwarded to the other clients as a "jump" message.
 * Optionally serves a folder over HTTP on loopback as the content server (HEAD and GET).
 * Manual run: java com.galtebex.host.CabinServer [port] [contentDir], then commands on stdin
 * (set DEV INST CTL VALUE | message ID VALUE | system ID VALUE | settings KEY VALUE | share true|false).
 */
package com.galtebex.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CabinServer implements AutoCloseable {
	/** Port of the content server, as the app builds content URLs. */
	public static final int CONTENT_PORT = 54000;

	private final Gson _gson = new Gson();
	private final ServerSocket _server;
	private final List<Client> _clients = new CopyOnWriteArrayList<>();
	/** Control values: "devId/devInst" -> controlId -> value. */
	private final Map<String, Map<String, String>> _devices = new ConcurrentHashMap<>();
	private final JsonObject _clientInfo = new JsonObject();
	private final Map<String, String> _customization = new ConcurrentHashMap<>();
	private volatile boolean _shareAllowed = true;
	private volatile JsonObject _lastShare;
	private HttpServer _content;

	/** One linked client: its writer, hello, subscriptions and last now-playing report. */
	private class Client {
		final Socket socket;
		final PrintWriter out;
		final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
		volatile JsonObject hello;
		volatile JsonObject nowPlaying;

		Client(Socket s) throws IOException {
			socket = s;
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		synchronized void send(JsonObject msg) {
			out.println(_gson.toJson(msg));
		}
	}

	/** Listens on 127.0.0.1:port (0 = any free port); known devices: flight data 514, briefing 535, welcome 536. */
	public CabinServer(int port) throws IOException {
		_server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		for (String dev : new String[] { "514/1", "535/1", "536/1" }) {
			_devices.put(dev, new TreeMap<>());
		}
		_clientInfo.addProperty("language", "en");
		_clientInfo.addProperty("clockFormat", "TWENTY_FOUR_HOUR");
		_clientInfo.addProperty("systemOfUnits", "METRIC");
		_clientInfo.addProperty("venueDeviceType", "DEU_LAM");
		_clientInfo.addProperty("configVersion", "1");
		_clientInfo.addProperty("requiredVersionCode", 0);
		Thread t = new Thread(this::accept, "CabinServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	/** Serves the folder on 127.0.0.1:CONTENT_PORT. */
	public void serveContent(File dir) throws IOException {
		_content = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), CONTENT_PORT), 0);
		_content.createContext("/", ex -> {
			File f = new File(dir, ex.getRequestURI().getPath());
			boolean found = f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(f.toPath()) : new byte[0];
			boolean head = ex.getRequestMethod().equals("HEAD");
			ex.sendResponseHeaders(found ? 200 : 404, head || !found ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				if (!head) {
					out.write(body);
				}
			}
		});
		_content.start();
	}

	private void accept() {
		while (!_server.isClosed()) {
			try {
				Socket s = _server.accept();
				Client c = new Client(s);
				Thread t = new Thread(() -> serve(s, c), "CabinServer-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s, Client c) {
		try (Socket socket = s; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				handle(c, JsonParser.parseString(line).getAsJsonObject());
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("CabinServer: client closed: " + e);
		} finally {
			_clients.remove(c);
		}
	}

	private void handle(Client c, JsonObject msg) {
		switch (msg.get("type").getAsString()) {
		case "hello":
			// a link over the cabin network is not instant: the welcome comes after its round trip
			try {
				Thread.sleep(Integer.getInteger("venue.server.latency", 300));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			c.hello = msg.getAsJsonObject("client");
			JsonObject welcome = settings("welcome", true);
			welcome.addProperty("mediaShareAllowed", _shareAllowed);
			JsonArray results = new JsonArray();
			for (String dev : _devices.keySet()) {
				JsonObject d = new JsonObject();
				d.addProperty("devId", dev.split("/")[0]);
				d.addProperty("devInst", dev.split("/")[1]);
				results.add(d);
			}
			JsonObject devices = new JsonObject();
			devices.add("results", results);
			welcome.add("devices", devices);
			c.send(welcome);
			_clients.add(c);
			break;
		case "cmd":
			JsonObject cmd = msg.getAsJsonObject("cmd");
			String op = cmd.getAsJsonObject("appHdr").get("cmd").getAsString();
			for (JsonElement e : cmd.getAsJsonArray("appData")) {
				JsonObject d = e.getAsJsonObject();
				String dev = d.get("devId").getAsString() + "/" + d.get("devInst").getAsString();
				if (op.equals("SET")) {
					store(dev, d.get("controlId").getAsString(), d.get("value").getAsString(), c);
				} else {
					if (op.equals("SUBSCRIBE")) {
						c.subscriptions.add(dev);
						c.send(status("SUBSCRIBE", dev));
					}
					c.send(status("GET", dev));
				}
			}
			break;
		case "nowPlaying":
			c.nowPlaying = msg.getAsJsonObject("nowPlaying");
			break;
		case "share":
			_lastShare = msg.getAsJsonObject("request");
			for (Client other : _clients) {
				if (other != c) {
					other.send(message("message", "jump", _lastShare.get("mediaId").getAsString()));
				}
			}
			break;
		default:
			System.out.println("CabinServer: unknown message " + msg);
		}
	}

	private JsonObject status(String cmd, String dev) {
		JsonObject msg = new JsonObject();
		msg.addProperty("type", "status");
		JsonObject hdr = new JsonObject();
		hdr.addProperty("cmd", cmd);
		msg.add("appHdr", hdr);
		JsonArray data = new JsonArray();
		String[] id = dev.split("/");
		for (Map.Entry<String, String> v : _devices.computeIfAbsent(dev, k -> new TreeMap<>()).entrySet()) {
			JsonObject d = new JsonObject();
			d.addProperty("devId", id[0]);
			d.addProperty("devInst", id[1]);
			d.addProperty("controlId", v.getKey());
			d.addProperty("value", v.getValue());
			data.add(d);
		}
		msg.add("appData", data);
		return msg;
	}

	private void store(String dev, String controlId, String value, Client from) {
		_devices.computeIfAbsent(dev, k -> new TreeMap<>()).put(controlId, value);
		for (Client c : _clients) {
			if (c != from && c.subscriptions.contains(dev)) {
				c.send(status("GET", dev));
			}
		}
	}

	private JsonObject settings(String type, boolean withCustomization) {
		JsonObject msg = new JsonObject();
		msg.addProperty("type", type);
		msg.add("clientInfo", _clientInfo.deepCopy());
		if (withCustomization) {
			msg.add("customization", _gson.toJsonTree(_customization));
		}
		return msg;
	}

	private static JsonObject message(String type, String msgId, String value) {
		JsonObject msg = new JsonObject();
		msg.addProperty("type", type);
		msg.addProperty("msgId", msgId);
		msg.addProperty("value", value);
		return msg;
	}

	private void broadcast(JsonObject msg) {
		for (Client c : _clients) {
			c.send(msg);
		}
	}

	// ---- what a run (the cabin crew, the avionics feed) does ----

	/** Sets a device control (e.g. 514/1 ctl 1 = time to destination) and tells its subscribers. */
	public void set(String devId, String devInst, String controlId, String value) {
		store(devId + "/" + devInst, controlId, value, null);
	}

	/** The control value last set by anyone, null when never set. */
	public String get(String devId, String devInst, String controlId) {
		Map<String, String> dev = _devices.get(devId + "/" + devInst);
		return dev == null ? null : dev.get(controlId);
	}

	/** Remote control of the apps: play, exit, next, prev, jump (value = media id). */
	public void sendMessage(String msgId, String value) {
		broadcast(message("message", msgId, value));
	}

	/** System messages (e.g. airshow_ticker_position, selected_logo_file). */
	public void sendSystem(String msgId, String value) {
		broadcast(message("system", msgId, value));
	}

	public void setTickerPosition(String topOrBottom) {
		sendSystem("airshow_ticker_position", topOrBottom);
	}

	/** The welcome logo: a path on the content server. */
	public void setWelcomeLogo(String path) {
		sendSystem("selected_logo_file", path);
	}

	/** Changes one client setting (language, clockFormat, systemOfUnits, venueDeviceType, configVersion, requiredVersionCode) and pushes the settings. */
	public void setSetting(String key, String value) {
		if (key.equals("requiredVersionCode")) {
			_clientInfo.addProperty(key, Integer.parseInt(value));
		} else {
			_clientInfo.addProperty(key, value);
		}
		broadcast(settings("settings", false));
	}

	/** Sets a customization parameter (e.g. "13" = startup mode) for the next settings push or welcome. */
	public void setCustomization(String id, String value) {
		_customization.put(id, value);
		broadcast(settings("settings", true));
	}

	public void setMediaShareAllowed(boolean allowed) {
		_shareAllowed = allowed;
		JsonObject msg = new JsonObject();
		msg.addProperty("type", "mediaShare");
		msg.addProperty("allowed", allowed);
		broadcast(msg);
	}

	/** Asks the apps to play/stop/pause/resume briefing (535) or welcome (536) media. */
	public void sendPlayerCommand(String devId, String devInst, String requestContext, String operator, String... params) {
		sendPlayerCommand(devId, devInst, requestContext, false, operator, params);
	}

	/** As above, with the flag that lets the user leave the player. */
	public void sendPlayerCommand(String devId, String devInst, String requestContext, boolean enableExit, String operator, String... params) {
		JsonObject msg = new JsonObject();
		msg.addProperty("type", "playerCommand");
		msg.addProperty("devId", devId);
		msg.addProperty("devInst", devInst);
		msg.addProperty("requestContext", requestContext);
		msg.addProperty("enableExit", enableExit);
		JsonObject request = new JsonObject();
		request.addProperty("operator", operator);
		request.add("param", _gson.toJsonTree(params));
		msg.add("request", request);
		broadcast(msg);
	}

	/** Linked clients' hellos. */
	public List<JsonObject> getClients() {
		List<JsonObject> hellos = new ArrayList<>();
		for (Client c : _clients) {
			hellos.add(c.hello);
		}
		return hellos;
	}

	/** The now-playing report of the client with that id, null when none. */
	public JsonObject getNowPlaying(int clientId) {
		for (Client c : _clients) {
			if (c.hello != null && c.hello.get("clientId").getAsInt() == clientId) {
				return c.nowPlaying;
			}
		}
		return null;
	}

	public JsonObject getLastShare() {
		return _lastShare;
	}

	@Override
	public void close() throws IOException {
		_server.close();
		for (Client c : _clients) {
			c.socket.close();
		}
		if (_content != null) {
			_content.stop(0);
		}
	}

	/** Plays one command line (set DEV INST CTL VALUE | message ID VALUE | system ID VALUE | settings KEY VALUE | share true|false) and tells what it did. */
	public String command(String line) {
		String[] w = line.trim().split("\\s+", 5);
		switch (w[0]) {
		case "set": set(w[1], w[2], w[3], w.length > 4 ? w[4] : ""); break;
		case "message": sendMessage(w[1], w.length > 2 ? w[2] : ""); break;
		case "system": sendSystem(w[1], w.length > 2 ? w[2] : ""); break;
		case "settings": setSetting(w[1], w[2]); break;
		case "share": setMediaShareAllowed(Boolean.parseBoolean(w[1])); break;
		default: return "?";
		}
		return "cabin " + line.trim();
	}

	public static void main(String[] args) throws IOException {
		CabinServer server = new CabinServer(args.length > 0 ? Integer.parseInt(args[0]) : 54001);
		if (args.length > 1) {
			server.serveContent(new File(args[1]));
		}
		System.out.println("CabinServer on 127.0.0.1:" + server.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			System.out.println(server.command(line));
		}
		server.close();
	}
}
