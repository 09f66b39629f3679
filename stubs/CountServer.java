/*
 * 替身：代替本库上报下载次数的统计服务器（Common.CONUT_ITEM_URL）。
 * GET /count?downapp=A&fromapp=C 把渠道 C 的应用 A 的次数加一，并以文本返回新的次数。
 * 运行：java stubs/CountServer.java [端口，默认 8080]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountServer
{
	private final HttpServer server;
	private final Map<List<String>, Integer> counts = new ConcurrentHashMap<>();

	/**
	 * 在给定端口上启动，0 为任一空闲端口
	 */
	public CountServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/count", this::count);
		server.start();
	}

	private void count(HttpExchange exchange) throws IOException
	{
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String app = params.get("downapp"), channel = params.get("fromapp");
		int status = 400;
		String body = "downapp and fromapp are required";
		if (app != null && channel != null)
		{
			status = 200;
			body = counts.merge(List.of(app, channel), 1, Integer::sum) + "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	/**
	 * @return 渠道 channel 的应用 app 已收到的次数
	 */
	public int count(String app, String channel)
	{
		return counts.getOrDefault(List.of(app, channel), 0);
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		CountServer server = new CountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("CountServer listening on http://localhost:" + server.port() + "/count");
	}
}
