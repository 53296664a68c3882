/*
 * Stand-in for the walking-directions web service that CalculoRuta queries, which is out of reach
 * here: a small HTTP server on 127.0.0.1 answering /maps/api/directions/json?origin=LAT,LNG
 * &destination=LAT,LNG with a route computed from those two points. The route is one leg: first
 * along the meridian to the destination's latitude, then a turn to the right or left along the
 * parallel to it. Distances are on a sphere, times at a walking pace of 5 km/h. A query that it
 * cannot read gets status INVALID_REQUEST and no routes.
 * Point the app at it with -Dguia.directions.base=http://127.0.0.1:PORT; `main` starts it on the
 * port given (default 8089).
 */
package directions;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirectionsStandIn {

	static final double METERS_PER_DEGREE = 6371000 * Math.PI / 180;
	static final double WALK_METERS_PER_MINUTE = 5000 / 60.0;

	/** Starts the server on 127.0.0.1; port 0 takes a free one (see getAddress()). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/maps/api/directions/json", DirectionsStandIn::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Directions stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	static void answer(HttpExchange exchange) throws IOException {
		byte[] body = new Gson().toJson(route(exchange.getRequestURI().getRawQuery()))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The service's answer for a query string, as maps and lists that Gson writes as JSON. */
	static Map<String, Object> route(String query) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		Map<String, String> params = new HashMap<String, String>();
		double[] from;
		double[] to;
		try {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			from = point(params.get("origin"));
			to = point(params.get("destination"));
		} catch (Exception e) {
			answer.put("status", "INVALID_REQUEST");
			answer.put("routes", Collections.emptyList());
			return answer;
		}

		// Along the meridian to the destination's latitude, then along the parallel.
		double north = (to[0] - from[0]) * METERS_PER_DEGREE;
		double east = (to[1] - from[1]) * METERS_PER_DEGREE * Math.cos(Math.toRadians(to[0]));
		List<Object> steps = new ArrayList<Object>();
		String heading = north >= 0 ? "norte" : "sur";
		steps.add(step(Math.abs(north), "Continúa recto hacia el <b>" + heading + "</b>"));
		if (east != 0) {
			// Heading north, east is to the right; heading south, it is to the left.
			boolean right = (east > 0) == (north >= 0);
			steps.add(step(Math.abs(east), "Gira a la <b>" + (right ? "derecha" : "izquierda")
					+ "</b> hacia el <b>" + (east > 0 ? "este" : "oeste") + "</b>"));
		}

		Map<String, Object> leg = new LinkedHashMap<String, Object>();
		// Here both addresses are the coordinates written to six decimals, whereas the real
		// service gives street addresses.
		leg.put("start_address", address(from));
		leg.put("end_address", address(to));
		double total = Math.abs(north) + Math.abs(east);
		leg.put("distance", measure(total, distance(total)));
		leg.put("duration", measure(minutes(total) * 60, duration(total)));
		leg.put("steps", steps);
		answer.put("status", "OK");
		// Each route here holds only legs, and each leg only addresses, totals and steps; routes
		// from the real service also carry a summary, bounds and an overview polyline.
		answer.put("routes", Collections.singletonList(
				Collections.singletonMap("legs", Collections.singletonList(leg))));
		return answer;
	}

	static double[] point(String latLng) {
		String[] parts = latLng.split(",");
		double lat = Double.parseDouble(parts[0].trim());
		double lng = Double.parseDouble(parts[parts.length - 1].trim());
		if (parts.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
			throw new IllegalArgumentException(latLng);
		}
		return new double[] { lat, lng };
	}

	/**
	 * Each step carries only distance, duration and instructions, whereas steps from the real
	 * service also give start and end locations and a polyline.
	 */
	static Map<String, Object> step(double meters, String instructions) {
		Map<String, Object> step = new LinkedHashMap<String, Object>();
		step.put("distance", measure(meters, distance(meters)));
		step.put("duration", measure(minutes(meters) * 60, duration(meters)));
		step.put("html_instructions", instructions);
		return step;
	}

	static Map<String, Object> measure(double value, String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("value", Math.round(value));
		m.put("text", text);
		return m;
	}

	static String address(double[] p) {
		return String.format(Locale.ROOT, "%.6f,%.6f", p[0], p[1]);
	}

	static String distance(double meters) {
		return meters < 1000 ? Math.round(meters) + " m"
				: String.format(new Locale("es", "ES"), "%.1f km", meters / 1000);
	}

	static long minutes(double meters) {
		return Math.max(1, Math.round(meters / WALK_METERS_PER_MINUTE));
	}

	static String duration(double meters) {
		return minutes(meters) + " min";
	}
}
