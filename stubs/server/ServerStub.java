/*
 * 服务器替身(stand-in)：手机令牌的服务器(CommonData.BASE_URL)在这里拿不到，这个小服务器只在本机
 * 127.0.0.1 上以 HTTPS 监听，代替它回答应用的请求(JVM的jdk.net.hosts.file把server.example指到本机)。
 * 证书取自JVM的javax.net.ssl.keyStore设置(构建时keytool生成的target/server.p12)。
 *   flag=getTime         回答 {"serverTime":"yyyy-MM-dd HH:mm:ss"}，取自替身自己的时钟：本机时间加上设定的秒数
 *   flag=getTokenVersion 回答 {"version":设定的版本,"downloadUrl":"https://<Host>/mobiletoken.apk"}
 *   /mobiletoken.apk     回答设定的apk文件的字节
 * 单独运行：java stubs/server/ServerStub.java [端口 9000] [时钟偏移秒数 0] [版本 1.0] [apk文件]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLContext;

public class ServerStub {

	public static HttpServer start(int port, final long offsetSeconds, final String version, final byte[] apk)
			throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String params = exchange.getRequestURI().getRawQuery() + "&" + readAll(exchange.getRequestBody());
				byte[] body;
				if (exchange.getRequestURI().getPath().equals("/mobiletoken.apk")) {
					body = apk;
				} else if (params.matches("(.*&)?flag=getTime(&.*)?")) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String time = format.format(new Date(System.currentTimeMillis() + offsetSeconds * 1000));
					body = ("{\"serverTime\":\"" + time + "\"}").getBytes("UTF-8");
				} else if (params.matches("(.*&)?flag=getTokenVersion(&.*)?")) {
					String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/mobiletoken.apk";
					body = ("{\"version\":" + version + ",\"downloadUrl\":\"" + url + "\"}").getBytes("UTF-8");
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		return bytes.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		long offsetSeconds = args.length > 1 ? Long.parseLong(args[1]) : 0;
		String version = args.length > 2 ? args[2] : "1.0";
		byte[] apk = args.length > 3 ? Files.readAllBytes(Paths.get(args[3])) : new byte[0];
		start(port, offsetSeconds, version, apk);
		System.out.println("服务器替身在 127.0.0.1:" + port + " 上运行");
	}
}
