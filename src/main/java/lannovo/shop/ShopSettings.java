/*
 * The shop's settings: the entries of shop.properties on the class path, each overridden by a
 * system property of the same name, so a run can point at another database or server.
 */
package lannovo.shop;

import java.io.InputStream;
import java.util.Properties;

import lannovo.util.FatalException;

public class ShopSettings
{
	public static final String JDBC_DRIVER   = "shop.jdbc.driver";
	public static final String JDBC_URL      = "shop.jdbc.url";
	public static final String JDBC_USER     = "shop.jdbc.user";
	public static final String JDBC_PASSWORD = "shop.jdbc.password";
	public static final String SQL_SYNTAX    = "shop.sql.syntax";
	public static final String SQL_DATA      = "shop.sql.data";
	public static final String LOG           = "shop.log";
	public static final String SERVER_URL    = "shop.server.url";
	public static final String CLIENT_NAME   = "shop.client.name";
	public static final String USER_NAME     = "shop.user.name";
	public static final String USER_PASSWORD = "shop.user.password";
	public static final String COMMAND_BROWSER = "shop.command.browser";
	public static final String COMMAND_EMAIL   = "shop.command.email";
	public static final String COMMAND_PHONE   = "shop.command.phone";

	private static Properties properties;

	/**
	 * The system property wins; an entry missing from both gives null.
	 */
	public static synchronized String get(String key) throws FatalException
	{
		if (properties == null)
		{
			Properties loaded = new Properties();
			try (InputStream in = ShopSettings.class.getResourceAsStream("/shop.properties"))
			{
				if (in == null)   throw FatalException.createFromAnonymous("shop.properties is missing from the class path");
				loaded.load(in);
			}
			catch (java.io.IOException e)
			{
				throw FatalException.createFromAnonymous("Cannot read shop.properties", e);
			}
			properties = loaded;
		}
		return System.getProperty(key, properties.getProperty(key));
	}
}
