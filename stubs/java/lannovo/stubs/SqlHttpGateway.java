/*
 * Stand-in for an SQL-over-HTTP gateway (none can be had): the JDK's HTTP server on a loopback
 * port runs the SQL that DatabaseCommunicationViaHttp posts on a JDBC database and answers in the
 * flat protocol that class reads. A request is the form field "Thomas", whose value is the packets
 * (version, action, SQL), each followed by the separator character 1. The answer is packets in the
 * same framing, a lone character 2 standing for null:
 *   open (O), close (C)            -> version | ERROR, message
 *   select (s)                     -> version, "", columns, rows, cells... | version, database error
 *   insert, update, delete (i u d X) -> version, "", count | version, database error
 * Start: SqlHttpGateway port; the database is the shop's settings' one (shop.jdbc.*), loaded with
 * the shop's data file when it has no tables yet.
 */
package lannovo.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lannovo.server.DatabaseCommunicationViaHttp;
import lannovo.server.DatabaseCommunicationViaJdbc;
import lannovo.shop.ShopAnalyser;
import lannovo.shop.ShopSettings;

public class SqlHttpGateway
{
	private static final char SEPARATOR = DatabaseCommunicationViaHttp.EXTERNAL_COMMUNICATION_SEPARATOR;
	private static final String UNDEF = String.valueOf(DatabaseCommunicationViaHttp.EXTERNAL_COMMUNICATION_UNDEFVALUE);
	private static final String VERSION = DatabaseCommunicationViaHttp.EXTERNAL_COMMUNICATION_VERSION;

	private final String driver, url, user, password;
	private Connection connection;
	private int sessions;

	private SqlHttpGateway(String driver, String url, String user, String password)
	{
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * Serves on 127.0.0.1 at the port (0: a free one); the server tells its address.
	 */
	public static HttpServer start(int port, String driver, String url, String user, String password) throws Exception
	{
		ShopAnalyser.loadData(driver, url, user, password);
		final SqlHttpGateway gateway = new SqlHttpGateway(driver, url, user, password);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> gateway.handle(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		HttpServer server = start(Integer.parseInt(args[0]), ShopSettings.get(ShopSettings.JDBC_DRIVER),
			ShopSettings.get(ShopSettings.JDBC_URL), ShopSettings.get(ShopSettings.JDBC_USER), ShopSettings.get(ShopSettings.JDBC_PASSWORD));
		System.out.println("SQL gateway at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String field = URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.UTF_8);
		List<String> request = new ArrayList<String>();
		for (int start = 0, end; (end = field.indexOf(SEPARATOR, start)) != -1; start = end + 1)
			request.add(field.substring(start, end));

		List<String> answer = new ArrayList<String>();
		try
		{
			answer = answer(request);
		}
		catch (Exception e)
		{
			answer.clear();
			answer.add("ERROR");
			answer.add(String.valueOf(e));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String packet : answer)
			out.write(((packet == null ? UNDEF : packet.replace(SEPARATOR, ' ')) + SEPARATOR).getBytes(StandardCharsets.UTF_8));
		exchange.sendResponseHeaders(200, out.size());
		try (OutputStream os = exchange.getResponseBody())
		{
			out.writeTo(os);
		}
	}

	private synchronized List<String> answer(List<String> request) throws Exception
	{
		if (request.size() < 2 || !VERSION.equals(request.get(0)))   throw new IllegalArgumentException("Bad request: " + request);
		List<String> answer = new ArrayList<String>();
		answer.add(VERSION);
		String action = request.get(1);
		if (action.equals("O"))
		{
			if (sessions++ == 0)   connection = DatabaseCommunicationViaJdbc.createConnection(driver, url, user, password);
			return answer;
		}
		if (action.equals("C"))
		{
			if (sessions == 0)   throw new IllegalStateException("No session to close");
			if (--sessions == 0)   connection.close();
			return answer;
		}
		if (sessions == 0)   throw new IllegalStateException("No session opened");
		try (Statement st = connection.createStatement())
		{
			if (action.equals("s"))
			{
				try (ResultSet rs = st.executeQuery(request.get(2)))
				{
					int columns = rs.getMetaData().getColumnCount();
					List<String> cells = new ArrayList<String>();
					int rows = 0;
					for (; rs.next(); rows++)
						for (int c = 1; c <= columns; c++)   cells.add(rs.getString(c));
					answer.add("");
					answer.add(String.valueOf(columns));
					answer.add(String.valueOf(rows));
					answer.addAll(cells);
				}
			}
			else if ("iudX".contains(action) && action.length() == 1)
			{
				int count = st.executeUpdate(request.get(2));
				answer.add("");
				answer.add(String.valueOf(count));
			}
			else   throw new IllegalArgumentException("Unknown action: " + action);
		}
		catch (SQLException e)
		{
			answer.add(e.getMessage());
		}
		return answer;
	}
}
