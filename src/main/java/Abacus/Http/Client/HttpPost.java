package Abacus.Http.Client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts text to http://host:port + path and returns the answer's body. Every request to the
 * billing server and to the local listener goes through it; a failure throws.
 */
public class HttpPost {
	String host;
	int port;

	public HttpPost(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public String get(String path, String data) throws IOException
	{
		HttpURLConnection oConnection = (HttpURLConnection) new URL("http", host, port, path).openConnection();
		oConnection.setRequestMethod("POST");
		oConnection.setDoOutput(true);
		try(OutputStream oOut = oConnection.getOutputStream())
		{
			oOut.write(data.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an error status
		try(InputStream oIn = oConnection.getInputStream())
		{
			return new String(oIn.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
