package Abacus;

import Abacus.Datacache.DataCache;
import Abacus.Datacache.DataCacheManager;
import Abacus.Objects.ActivityList;
import cynenex.UIManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The one instance that holds the UIManager, the favourites manager and the data cache manager,
 * and runs the local listener that receives activity lists and notices on the application port.
 */
public class InstanceManager {
	private static InstanceManager instance = null;
	private UIManager uiManager = new UIManager();
	private AbacusFavouritesManager favManager = new AbacusFavouritesManager();
	private DataCacheManager dataCacheManager = new DataCacheManager(uiManager);
	private int activityMethod = 0;

	public static synchronized InstanceManager getInstance()
	{
		if(instance == null)
			instance = new InstanceManager();
		return instance;
	}

	public UIManager getUIManager()
	{
		return uiManager;
	}

	public AbacusFavouritesManager getFavManager()
	{
		return favManager;
	}

	public DataCacheManager getDataCacheManager()
	{
		return dataCacheManager;
	}

	public String getCurrentUser()
	{
		return System.getProperty("user.name");
	}

	public String getAppVersion()
	{
		return uiManager.getPopupSettings().getAppVersion();
	}

	public String getInstallPath()
	{
		return uiManager.getPopupSettings().getInstallPath();
	}

	public String getHostName()
	{
		return uiManager.getPopupSettings().getHostName();
	}

	public String getHostIPAddress()
	{
		try{
			return InetAddress.getLocalHost().getHostAddress();
		}catch(Exception eError){
			eError.printStackTrace();
		}
		return "";
	}

	public void setActivityMethod(int nMethod)
	{
		activityMethod = nMethod;
	}

	public void downloadUserFavorites()
	{
		favManager.downloadUserFavourites(getCurrentUser());
	}

	/**
	 * Hands both keys to the UIManager, loads the cache from disk when none is loaded yet and
	 * downloads a newer version. Null when there is no cache.
	 */
	public DataCache getDatacache(String userDeptKey, String aplKey, int version)
	{
		uiManager.OnDataCacheRequest(userDeptKey, aplKey);
		if(dataCacheManager.getDataCache() == null)
			dataCacheManager.loadCache();
		DataCache oCache = dataCacheManager.getDataCache();
		if(oCache == null || version > oCache.version)
		{
			if(dataCacheManager.downloadDataCache(uiManager.getPopupSettings().getUserDeptRefKey(), version))
				dataCacheManager.loadCache();
		}
		return dataCacheManager.getDataCache();
	}

	/**
	 * Starts the local listener on the application port: /newactivity takes an activity list,
	 * /datacache?userdeptkey=K&aplkey=A&version=V a cache request and /changenotify?type=restart
	 * reloads the cache and favourites from the server now in the settings.
	 */
	public void startListener()
	{
		try{
			HttpServer oServer = HttpServer.create(new InetSocketAddress(uiManager.getPopupSettings().getApplicationPort()), 0);
			oServer.createContext("/", this::handleRequest);
			oServer.start();
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

	private void handleRequest(HttpExchange exchange)
	{
		try{
			String strPath = exchange.getRequestURI().getPath();
			HashMap<String, String> oQuery = new HashMap<String, String>();
			String strQuery = exchange.getRequestURI().getRawQuery();
			if(strQuery != null)
			{
				for(String strPair : strQuery.split("&"))
				{
					String[] oPair = strPair.split("=", 2);
					oQuery.put(oPair[0], oPair.length > 1 ? URLDecoder.decode(oPair[1], StandardCharsets.UTF_8) : "");
				}
			}
			int nStatus = 200;
			if("/newactivity".equals(strPath))
			{
				String strBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				uiManager.OnNewActivity(ActivityList.fromText(strBody));
			}
			else if("/datacache".equals(strPath))
			{
				getDatacache(oQuery.getOrDefault("userdeptkey", ""), oQuery.getOrDefault("aplkey", ""), Integer.parseInt(oQuery.getOrDefault("version", "0")));
			}
			else if("/changenotify".equals(strPath) && "restart".equals(oQuery.get("type")))
			{
				if(dataCacheManager.downloadDataCache(uiManager.getPopupSettings().getUserDeptRefKey(), 0))
					dataCacheManager.loadCache();
				downloadUserFavorites();
			}
			else
				nStatus = 404;
			byte[] oAnswer = (nStatus == 200 ? "ok" : "not found").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(nStatus, oAnswer.length);
			try(OutputStream oOut = exchange.getResponseBody())
			{
				oOut.write(oAnswer);
			}
		}catch(Exception eError){
			eError.printStackTrace();
			exchange.close();
		}
	}
}
