// Stand-in for the operator's web service (ws.php?module=BTWSPublicJson) that utils.WSConnection calls.
package com.gallevan.lorderio.wsstub;

import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Serves a network data file (see network.json) the way the operator's web service does. The app
 * reaches it through the JVM proxy settings, so the request URI is absolute: only its query is read.
 * Every answer is HTTP 200 with a JSON object, a fault being {faultcode, faultstring, detail}.
 *
 * Data file: topoId, operatorId; stops {ref, stopId, name, x, y, cap}; services {ref, mnemo, name,
 * lowFloor, dests, points}, each dest {ref, name, first, last ("HH:mm", past 24:00 allowed),
 * headway (minutes), partEvery (optional), stops (stop refs in order), times (minutes from the first
 * stop)}; disruptions as sent.
 */
public class WSStandIn {

	// Non-ASCII characters are escaped, so the app reads the same text whatever its default charset.
	private static final ObjectMapper MAPPER = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();

	// Departures further away than this are given as timetable times
	private static final int REAL_TIME_MINUTES = 30;

	private final String wsKey;
	private final JsonNode data;
	private final String operatorId;
	private HttpServer server;

	/**
	 * @param wsKey 	- operator key the app holds (Constants.WS_KEY)
	 * @param dataJson 	- network data, e.g. defaultData()
	 */
	public WSStandIn(String wsKey, String dataJson) throws IOException {
		this.wsKey = wsKey;
		this.data = MAPPER.readTree(dataJson);
		this.operatorId = data.path("operatorId").asText();
	}

	/**
	 * @return the network data on the class path (/network.json)
	 */
	public static String defaultData() throws IOException {
		try (InputStream in = WSStandIn.class.getResourceAsStream("/network.json")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Starts the server on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it.
	 */
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.clearProperty("http.nonProxyHosts");
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		byte[] body = MAPPER.writeValueAsBytes(answer(params));
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// A known length sets Content-Length, which the app uses for its progress.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private ObjectNode answer(Map<String, String> params) {
		if (!isValidKey(params.get("key"))) {
			return fault("INVALID_APP_KEY", "Invalid application key", "key");
		}
		String function = String.valueOf(params.get("function"));
		ObjectNode rep = MAPPER.createObjectNode();
		switch (function) {
		case "getTopoId":
			rep.put("topoId", data.path("topoId").asText());
			rep.put("operatorId", operatorId);
			return rep;
		case "getServices":
			ArrayNode services = rep.putArray("services");
			for (JsonNode service : data.path("services")) {
				ObjectNode s = services.addObject();
				s.put("ref", service.path("ref").asText());
				s.put("operatorId", operatorId);
				s.put("mnemo", service.path("mnemo").asText());
				s.put("name", service.path("name").asText());
				ArrayNode dests = s.putArray("dests");
				for (JsonNode dest : service.path("dests")) {
					dests.add(dest.path("ref").asText());
				}
			}
			return rep;
		case "getDests":
			ArrayNode dests = rep.putArray("dests");
			for (JsonNode service : data.path("services")) {
				int direction = 1;
				for (JsonNode dest : service.path("dests")) {
					ObjectNode d = dests.addObject();
					d.put("ref", dest.path("ref").asText());
					d.put("operatorId", operatorId);
					d.put("name", dest.path("name").asText());
					d.put("service", service.path("ref").asText());
					d.put("direction", String.valueOf(direction++));
				}
			}
			return rep;
		case "getBusStops":
			ArrayNode stops = rep.putArray("busStops");
			for (JsonNode stop : data.path("stops")) {
				ObjectNode s = stops.addObject();
				s.setAll((ObjectNode) stop);
				s.put("operatorId", operatorId);
				ArrayNode stopServices = s.putArray("services");
				ArrayNode stopDests = s.putArray("dests");
				// A stop belongs to the services and dests that depart from it.
				for (JsonNode service : data.path("services")) {
					boolean served = false;
					for (JsonNode dest : service.path("dests")) {
						if (stopIndex(dest, stop.path("ref").asText()) >= 0) {
							stopDests.add(dest.path("ref").asText());
							served = true;
						}
					}
					if (served) {
						stopServices.add(service.path("ref").asText());
					}
				}
			}
			return rep;
		case "getServicePoints":
			for (JsonNode service : data.path("services")) {
				if (service.path("ref").asText().equals(params.get("ref"))) {
					rep.set("servicePoints", service.path("points"));
					return rep;
				}
			}
			return fault("INVALID_PARAMETER", "Invalid parameter", "ref");
		case "getDisruptions":
			rep.set("disruptions", data.path("disruptions"));
			return rep;
		case "getBusTimes":
			return busTimes(params.get("stopId"), params.get("nb"));
		default:
			return fault("INVALID_PARAMETER", "Invalid parameter", "function");
		}
	}

	/**
	 * One entry per service departing from the stop, with its next nb departures from now.
	 */
	private ObjectNode busTimes(String stopId, String nbText) {
		JsonNode stop = null;
		for (JsonNode cur : data.path("stops")) {
			if (cur.path("stopId").asText().equals(stopId)) {
				stop = cur;
			}
		}
		if (stop == null) {
			return fault("INVALID_PARAMETER", "Invalid parameter", "stopId");
		}
		if (nbText == null || !nbText.matches("\\d+")) {
			return fault("INVALID_PARAMETER", "Invalid parameter", "nb");
		}
		int nb = Integer.parseInt(nbText);
		String stopRef = stop.path("ref").asText();
		LocalTime time = LocalTime.now();
		int now = time.getHour() * 60 + time.getMinute();

		ObjectNode rep = MAPPER.createObjectNode();
		ArrayNode busTimes = rep.putArray("busTimes");
		for (JsonNode service : data.path("services")) {
			String serviceRef = service.path("ref").asText();
			boolean diverted = hasDisruption(2, 3, serviceRef);
			List<ObjectNode> departures = new ArrayList<ObjectNode>();
			for (JsonNode dest : service.path("dests")) {
				int index = stopIndex(dest, stopRef);
				if (index < 0) {
					continue;
				}
				int first = minutes(dest.path("first").asText());
				int last = minutes(dest.path("last").asText());
				int headway = dest.path("headway").asInt();
				int partEvery = dest.path("partEvery").asInt();
				int offset = dest.path("times").get(index).asInt();
				// Yesterday's journeys running past midnight, today's and tomorrow's, in minutes
				// from today's midnight.
				for (int day = -1; day <= 1; day++) {
					for (int k = 0; first + k * headway <= last; k++) {
						int at = day * 1440 + first + k * headway + offset;
						if (at < now) {
							continue;
						}
						int minutes = at - now;
						String reliability = diverted ? "V" : minutes > REAL_TIME_MINUTES ? "T" : service.path("lowFloor").asBoolean() ? "H" : "R";
						ObjectNode t = MAPPER.createObjectNode();
						t.put("refDest", dest.path("ref").asText());
						t.put("nameDest", dest.path("name").asText());
						t.put("day", at >= 1440 ? 1 : 0);
						t.put("time", String.format("%02d:%02d", at % 1440 / 60, at % 60));
						t.put("minutes", minutes);
						t.put("reliability", reliability);
						t.put("type", (partEvery > 0 && k % partEvery == partEvery - 1) ? "P" : "N");
						t.put("terminus", index == 0 ? "1" : "0");
						t.put("journeyId", dest.path("ref").asText() + "_" + k);
						t.put("busId", reliability.equals("T") ? "" : String.valueOf(100 + k % 30));
						departures.add(t);
					}
				}
			}
			departures.sort(Comparator.comparingInt(t -> t.get("minutes").asInt()));
			departures = departures.subList(0, Math.min(nb, departures.size()));
			if (departures.isEmpty()) {
				continue;
			}
			ObjectNode b = busTimes.addObject();
			b.put("operatorId", operatorId);
			b.put("stopId", stopId);
			b.put("stopName", stop.path("name").asText());
			b.put("refService", serviceRef);
			b.put("mnemoService", service.path("mnemo").asText());
			b.put("nameService", service.path("name").asText());
			b.putArray("timeDatas").addAll(departures);
			b.put("globalDisruption", hasDisruption(1, 0, null));
			b.put("serviceDisruption", hasDisruption(2, 0, serviceRef));
			b.put("busStopDisruption", hasDisruption(3, 0, stopRef));
			b.put("serviceDiversion", diverted);
		}
		return rep;
	}

	/**
	 * @return whether a disruption of this type (and level, unless 0) targets the ref (any for type 1)
	 */
	private boolean hasDisruption(int type, int level, String targetRef) {
		for (JsonNode dis : data.path("disruptions")) {
			if (dis.path("type").asInt() == type && (level == 0 || dis.path("level").asInt() == level)) {
				if (targetRef == null) {
					return true;
				}
				for (JsonNode target : dis.path("targets")) {
					if (target.asText().equals(targetRef)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return index of the stop in the dest's route, or -1 when absent or its last stop (no departure)
	 */
	private static int stopIndex(JsonNode dest, String stopRef) {
		JsonNode stops = dest.path("stops");
		for (int i = 0; i < stops.size() - 1; i++) {
			if (stops.get(i).asText().equals(stopRef)) {
				return i;
			}
		}
		return -1;
	}

	// "HH:mm" to minutes from midnight; "24:40" gives 1480
	private static int minutes(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
	}

	private static ObjectNode fault(String code, String text, String detail) {
		ObjectNode rep = MAPPER.createObjectNode();
		rep.put("faultcode", code);
		rep.put("faultstring", text);
		rep.put("detail", detail);
		return rep;
	}

	/**
	 * As WSConnection.getEncodedKey builds it: MD5 hex of the key and the GMT hour. The previous
	 * hour is accepted too, for a request made just before the hour changes.
	 */
	private boolean isValidKey(String key) {
		long now = System.currentTimeMillis();
		return key != null && (key.equals(encodedKey(now)) || key.equals(encodedKey(now - 3600000L)));
	}

	private String encodedKey(long time) {
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHH");
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return HexFormat.of().formatHex(digest.digest((wsKey + dateFormatter.format(new Date(time))).getBytes()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
