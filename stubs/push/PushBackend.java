// Stand-in for the app's push backend: keeps each device's token and answers with all that it holds.
package push;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PushBackend {

	public static HttpServer start(int port) throws Exception {
		Map<String, String> tokens = new TreeMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/updateDeviceDetail.php", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
			String device = form.get("packageApp") + "/" + form.get("deviceId");
			tokens.put(device, form.get("deviceToken"));
			System.out.println("stored " + device + " " + form.get("deviceToken"));
			byte[] answer = tokens.toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}
}
