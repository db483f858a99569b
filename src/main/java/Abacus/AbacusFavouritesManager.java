package Abacus;

import Abacus.Http.Client.HttpPost;
import Abacus.Objects.AbacusFavourites;
import cynenex.PopupSettings;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Keeps each user's favourite projects in fav_USER.res in the install path and exchanges them with
 * the billing server. The file is java.util.Properties text: "user", "department", "projects"
 * with the count and "project.N" with each project number.
 */
public class AbacusFavouritesManager {

	private File getFavouritesFile(String user)
	{
		return new File(InstanceManager.getInstance().getInstallPath(), "fav_" + user + ".res");
	}

	private Properties toProperties(AbacusFavourites fav)
	{
		Properties oProperties = new Properties();
		oProperties.setProperty("user", fav.userName);
		oProperties.setProperty("department", fav.Department);
		oProperties.setProperty("projects", String.valueOf(fav.projects.size()));
		for(int i=0; i<fav.projects.size(); i++)
			oProperties.setProperty("project." + i, (String) fav.projects.get(i));
		return oProperties;
	}

	private String toText(Properties oProperties) throws Exception
	{
		StringWriter oWriter = new StringWriter();
		oProperties.store(oWriter, "favourites");
		return oWriter.toString();
	}

	/**
	 * Null when the user has no favourites file or it cannot be read.
	 */
	public AbacusFavourites getUserFavourites(String user)
	{
		try{
			File oFile = getFavouritesFile(user);
			if(!oFile.exists()) return null;
			Properties oProperties = new Properties();
			oProperties.load(new StringReader(Files.readString(oFile.toPath())));
			AbacusFavourites oFav = new AbacusFavourites();
			oFav.userName = oProperties.getProperty("user", user);
			oFav.Department = oProperties.getProperty("department", "");
			int nProjects = Integer.parseInt(oProperties.getProperty("projects", "0"));
			for(int i=0; i<nProjects; i++)
				oFav.projects.add(oProperties.getProperty("project." + i, ""));
			return oFav;
		}catch(Exception eError){
			eError.printStackTrace();
		}
		return null;
	}

	public String getDepartmentForUser(String user)
	{
		AbacusFavourites oFav = getUserFavourites(user);
		if(oFav == null) return "";
		return oFav.Department;
	}

	public void updateUserFavorites(AbacusFavourites fav)
	{
		try{
			Files.writeString(getFavouritesFile(fav.userName).toPath(), toText(toProperties(fav)));
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

	public void updateFavouritesToServer(AbacusFavourites fav, String server, int port, String hostname, String hostip)
	{
		try{
			Properties oProperties = toProperties(fav);
			oProperties.setProperty("hostname", hostname);
			oProperties.setProperty("hostip", hostip);
			new HttpPost(server, port).get("/updatefavourites", toText(oProperties));
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

	/**
	 * The server's answer for the user replaces the local file; nothing is written when no server
	 * is set or the request fails.
	 */
	public void downloadUserFavourites(String user)
	{
		try{
			PopupSettings oSettings = InstanceManager.getInstance().getUIManager().getPopupSettings();
			if("".equals(oSettings.getServerAddress())) return;
			HttpPost oPost = new HttpPost(oSettings.getServerAddress(), oSettings.getServerPort());
			String strFav = oPost.get("/favourites?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8), "");
			Files.writeString(getFavouritesFile(user).toPath(), strFav);
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}
}
