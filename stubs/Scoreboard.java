// Stand-in for the online scoreboard that the options menu uploads to, which can't be had here.
// It keeps the scores it is sent, per table, in memory, and answers each with the place, from 1,
// that the score takes among the scores of its table. Start it with `java stubs/Scoreboard.java
// PORT`; the game reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT on its JVM.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {

	public static void main(String[] args) throws Exception {
		Map<String, List<Integer>> tables = new HashMap<>();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("scoreboard listening on " + args[0]);
		while (true) {
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				// The request line names /?table=T&score=N, or the whole URL when it comes as to a
				// proxy.
				String target = in.readLine().split(" ")[1];
				while (!in.readLine().isEmpty()) {
				}
				Map<String, String> query = new HashMap<>();
				for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
				String status = "200 OK";
				String body;
				try {
					String table = query.get("table");
					int score = Integer.parseInt(query.get("score"));
					List<Integer> scores = tables.computeIfAbsent(table, k -> new ArrayList<>());
					int place = 1;
					for (int s : scores) {
						if (s >= score) {
							place++;
						}
					}
					scores.add(score);
					body = String.valueOf(place);
					System.out.println(table + " " + score + " place " + place);
				} catch (NumberFormatException e) {
					status = "400 Bad Request";
					body = "table and score wanted";
				}
				byte[] bytes = (body + "\n").getBytes("UTF-8");
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + bytes.length
						+ "\r\n\r\n").getBytes("UTF-8"));
				out.write(bytes);
				out.flush();
			}
		}
	}
}
