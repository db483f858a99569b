/*
 * STAND-IN for the billing server, which is not part of this program. Run it as
 *   java stubs/BillingServer.java PORT DATACACHEFILE UPLOADFILE [FAVOURITESFILE ...]
 * It answers the data cache from DATACACHEFILE (read at each request), keeps each user's
 * favourites (seeded from the FAVOURITESFILEs, replaced by updates) and answers them, and appends
 * each uploaded activity list to UPLOADFILE and prints it. All texts are java.util.Properties text.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class BillingServer {
	static Map<String, String> favourites = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws Exception
	{
		Path oCacheFile = Path.of(args[1]);
		Path oUploadFile = Path.of(args[2]);
		for(int i=3; i<args.length; i++)
			keepFavourites(Files.readString(Path.of(args[i])));
		HttpServer oServer = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		oServer.createContext("/datacache", exchange -> answer(exchange, Files.readString(oCacheFile)));
		oServer.createContext("/favourites", exchange -> {
			String strUser = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^user=", ""), StandardCharsets.UTF_8);
			answer(exchange, favourites.getOrDefault(strUser, ""));
		});
		oServer.createContext("/updatefavourites", exchange -> {
			keepFavourites(body(exchange));
			answer(exchange, "ok");
		});
		oServer.createContext("/uploadactivity", exchange -> {
			String strList = body(exchange);
			synchronized(BillingServer.class)
			{
				Files.writeString(oUploadFile, strList, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}
			System.out.println("uploaded:\n" + strList);
			answer(exchange, "ok");
		});
		oServer.start();
		System.out.println("billing server stand-in on port " + args[0]);
	}

	static void keepFavourites(String strText)
	{
		try{
			Properties oProperties = new Properties();
			oProperties.load(new StringReader(strText));
			favourites.put(oProperties.getProperty("user", ""), strText);
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

	static String body(HttpExchange exchange) throws java.io.IOException
	{
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void answer(HttpExchange exchange, String strText) throws java.io.IOException
	{
		byte[] oBytes = strText.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, oBytes.length);
		try(OutputStream oOut = exchange.getResponseBody())
		{
			oOut.write(oBytes);
		}
	}
}
