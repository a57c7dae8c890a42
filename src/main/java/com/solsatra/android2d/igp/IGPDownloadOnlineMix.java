/*
 * Fetches the online IGP mix and the images it lists, and keeps both in the app's store directory.
 * run() first calls downloadIGPMix, which saves the server's XML to IGPMixTemp.xml.
 * checkForDownloadIGPData then loads oldProfiles and currentProfiles from the stored mix files,
 * and downloadIGPData fetches their images through DownLoadImageToFile when a referenced file is
 * missing. downloadIGPData reads those two static lists, so checkForDownloadIGPData must run
 * first. ReadIGPGameProfile and loadOfflineFeed build IGP.gameItems from a JSON feed bundled as a
 * raw resource instead.
 */
package com.solsatra.android2d.igp;

import com.solsatra.android.GloftLBPH.UtilsWrapper;
import app.igp.ui.GameInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGPDownloadOnlineMix implements Runnable
{
	/**
	 * True while downloadIGPData runs; run() skips the image download when it is already set.
	 */
	public static boolean dataDownloading = false;
	/**
	 * True while downloadIGPMix runs, and cleared at its end whether or not the request succeeded.
	 */
	public static boolean mixDownloading = false;
	/**
	 * Profiles of the newest stored mix, set by checkForDownloadIGPData and read by
	 * downloadIGPData.
	 */
	public static ArrayList<GameInfo> currentProfiles;
	/**
	 * Profiles from IGPOldMix.xml; downloadIGPData fetches their images when an image of the
	 * current mix fails to download.
	 */
	public static ArrayList<GameInfo> oldProfiles;
	/**
	 * Language code that downloadIGPMix sends when IGP.languageIndex does not index
	 * IGP.languageCodes; if it is null, the request keeps EN.
	 */
	public static String fallbackLanguage = null;
	
	/**
	 * Constructing an instance clears both download flags, whatever another thread is doing.
	 */
	public IGPDownloadOnlineMix()
	{
		dataDownloading = false;
		mixDownloading = false;
	}
	
	/**
	 * Returns true only when the mode-0 profiles match the embedded default lists: their count
	 * must equal the combined length of html5Games, promoGames and freemiumGames, and each one's
	 * name must occur in one of those lists.
	 */
	public static boolean Compare2DefaultIGPMix(ArrayList<GameInfo> profiles)
	{
		if (profiles == null)
		{
			return false;
		}
		else if (IGP.promoGames == null && IGP.freemiumGames == null)
		{
			return false;
		}
		else
		{
			int totalGames = 0;
			
			if(IGP.html5Games != null)
				totalGames += IGP.html5Games.length;
			
			if(IGP.promoGames != null)
				totalGames += IGP.promoGames.length;
					
			if(IGP.freemiumGames != null)
				totalGames += IGP.freemiumGames.length;
			
			int count = 0;
			
			for(int i = 0; i < profiles.size(); i++)
			{
				GameInfo gi = profiles.get(i);
				
				if(gi != null && gi.mode == 0)
					count++;
			}
			
			if(count == totalGames)
			{
				for(int i = 0; i < profiles.size(); i++)
				{
					GameInfo gi = profiles.get(i);
					
					if(gi != null && gi.mode == 0)
					{
						int j;
						
						for(j = 0; IGP.promoGames != null && j < IGP.promoGames.length; j++)
						{
							if(gi.name.equals(IGP.promoGames[j]) == true)
								break;
						}
						
						int k;
						
						for(k = 0; IGP.freemiumGames != null && k < IGP.freemiumGames.length; k++)
						{
							if(gi.name.equals(IGP.freemiumGames[k]) == true)
								break;
						}
						
						// A search that misses leaves its index at the list's length, so the sum
						// reaches count only when the name is in none of the three lists. With 2
						// promo, 1 freemium and 0 html5 names, a missing name gives 2 + 1 + 0 = 3,
						// equal to count, while a name at promo index 0 gives 0 + 1 + 0 = 1.
						j += k;
						
						for(k = 0; IGP.html5Games != null && k < IGP.html5Games.length; k++)
						{
							if(gi.name.equals(IGP.html5Games[k]) == true)
								break;
						}
						
						j += k;						
						
						if(j >= count)
						{
							return false;
						}					
					}				
				}
				
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Builds GameInfo entries from a JSON object whose games array lists premium and freemium
	 * entries. A null profile gives an empty list, and any exception ends parsing and returns the
	 * entries built so far.
	 */
	public static ArrayList<GameInfo> ReadIGPGameProfile(String igp_profile)
	{
		ArrayList<GameInfo> ret = new ArrayList<GameInfo>();

		if (igp_profile == null) return ret;

		try
		{
			JSONArray arr = (new JSONObject(igp_profile)).getJSONArray("games");

			int promoCount = 0;
			int freemiumCount = 0;
			
			// Replaced with a fresh, empty table on every call, before any entry is read.
			IGP.gameLocaleTexts = new String[IGP.gameSlotCount][IGP.languageCodes.length];
			
			for (int i = 0; i < arr.length(); i++)
			{
				GameInfo gi = new GameInfo();
				JSONObject obj = arr.getJSONObject(i);
				gi.developer = obj.getString("id");						
				gi.platform = obj.getString("name");
				
				if(obj.getString("type").equals("premium"))
				{
					gi.gameType = 1;
					// Premium and freemium entries are numbered separately in feed order. For
					// premium, freemium, premium extra is "1", "1" and "2". promoGames and
					// freemiumGames must hold at least that many names, otherwise parsing stops at
					// that entry. index is the game's place in the embedded data (html5, promo,
					// then freemium games), where its images and name string are.
					int fakeIndex = promoCount++;
					gi.extra = (fakeIndex + 1) + "";
					gi.index = IGP.html5Count + fakeIndex;
					gi.name = IGP.promoGames[fakeIndex];
					IGP.parseSplash(fakeIndex, IGP.promoGames[fakeIndex], 7, "IGP-PROMOS", IGP.urlTemplate, 1, gi);					
				}
				else
				{
					gi.gameType = 0;
					int fakeIndex = freemiumCount++;				
					gi.extra = (fakeIndex + 1) + "";
					gi.index = IGP.html5Count + IGP.promoCount + fakeIndex;
					gi.name = IGP.freemiumGames[fakeIndex];
					IGP.parseSplash(fakeIndex, IGP.freemiumGames[fakeIndex], 7, "IGP-FREEMIUM", IGP.urlTemplate, 0, gi);					
				}			
				
				// The feed uses its own keys for three language codes. The mapped code,
				// lower-cased, selects the per-language text, and wap_keypoints is used when that
				// key is missing or empty; with language BZ, the key br is tried first.
				String lang = IGP.languageCodes[IGP.languageIndex];
				
				if(lang.equalsIgnoreCase("BZ"))
					lang = "BR";
				
				if(lang.equalsIgnoreCase("SP_LATAM"))
					lang = "LATAM";
				
				if(lang.equalsIgnoreCase("ID"))
					lang = "INDO";
				
				String text = "wap_keypoints";
				
				if(obj.has(lang.toLowerCase()) == true && obj.getString(lang.toLowerCase()).equals("") == false)
					text = lang.toLowerCase();
					
				gi.thumbnailUrl = obj.getString(text);
				gi.packageName = obj.getString("expiry_date");				
				
				ret.add(gi);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}	
	
	/**
	 * Returns true when images must be downloaded: when no stored mix has a profile, or when a
	 * profile's subtitle, summary or category image file is missing. A gameType 2 entry needs no
	 * category file.
	 */
	public static boolean checkForDownloadIGPData()
	{
		oldProfiles = ConvertIGPMix2ProfileArray("IGPOldMix.xml");
		currentProfiles = ConvertIGPMix2ProfileArray("IGPMixTemp.xml");
		
		// IGPMixTemp.xml takes precedence; IGPNewMix.xml is read only when the temporary mix
		// yields no profile.
		if(currentProfiles.size() == 0)
			currentProfiles = ConvertIGPMix2ProfileArray("IGPNewMix.xml");
		
		if (currentProfiles != null && currentProfiles.size() > 0)
		{
			for (int i = 0; i < currentProfiles.size(); i++)
			{
				GameInfo gameItem = currentProfiles.get(i);
				
				boolean thumbnailFile = (gameItem.gameType == 2) ? true : IGPUtils.IsFileExisted(gameItem.category);
				if (!IGPUtils.IsFileExisted(gameItem.subtitle) || !IGPUtils.IsFileExisted(gameItem.summary) || !thumbnailFile)
				{
					return true;
				}
			}
			
			return false;
		}
		return true;
	}	

	/**
	 * Downloads the images of currentProfiles in order and stops at the first failure, then
	 * fetches the old mix's images in the same way. DownLoadImageToFile skips files that already
	 * exist, so only missing images are requested. An exception ends the work, and
	 * IGP.saveStateIGP runs in every case.
	 */
	public static void downloadIGPData()
	{
		dataDownloading = true;

		try
		{
			// The calling thread keeps the background priority after this method returns.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			ArrayList<String> imgUrls = new ArrayList<String>();
			for (int i = 0; i < currentProfiles.size(); i++)
			{
				imgUrls.add(currentProfiles.get(i).subtitle);
				imgUrls.add(currentProfiles.get(i).summary);
				imgUrls.add(currentProfiles.get(i).shortcutUrl);
				
				// HTML5 entries (gameType 2) have no category image.
				if(currentProfiles.get(i).gameType != 2)
					imgUrls.add(currentProfiles.get(i).category);
			}
			
			ArrayList<String> verifyImgUrls = new ArrayList<String>();
			
			for (int i = 0; i < oldProfiles.size(); i++)
			{
				verifyImgUrls.add(oldProfiles.get(i).subtitle);
				verifyImgUrls.add(oldProfiles.get(i).summary);
				verifyImgUrls.add(oldProfiles.get(i).shortcutUrl);
				
				if(oldProfiles.get(i).gameType != 2)
					verifyImgUrls.add(oldProfiles.get(i).category);
			}
			
			int count = imgUrls.size();
			int i;
			
			for(i = 0; i < count; i++)
			{
				if(DownLoadImageToFile(imgUrls.get(i), false) == false)
					break;
			}
			
			// a download failed: fetch the images of the old mix instead
			if(i < count)
			{
				int oldCount = verifyImgUrls.size();
				
				for(int k = 0; k < oldCount; k++)
				{
					if(DownLoadImageToFile(verifyImgUrls.get(k), false) == false)
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dataDownloading = false;
		}
		
		IGP.saveStateIGP();
		
		dataDownloading = false;
	}

	public static ArrayList<GameInfo> ConvertIGPMix2ProfileArray(String p_szFilePath)
	{
		ArrayList<GameInfo> ret = ParseIGPMix(ReadIGPMix(p_szFilePath)); 
		return ret;
	}

	/**
	 * Saves the URL's last path segment in the igpCode folder under the store path. With isCover
	 * false, an existing file counts as success and no request is made; with isCover true, the
	 * file is deleted and fetched again. Returns false on an empty body or any exception and
	 * removes the written file. It is synchronized on the class, so only one download runs at a
	 * time.
	 */
	public static synchronized boolean DownLoadImageToFile(String url, boolean isCover)
	{
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		InputStream inputStream = null;
		FileOutputStream fout = null;
		
		// A logo URL is named after the four characters before its
		// /default/wap/android/logo/logo.png path, so .../abcd/default/wap/android/logo/logo.png
		// is saved as abcd_logo.png. This runs before the try, so a logo.png URL without that path
		// throws to the caller.
		if(url.substring(url.lastIndexOf("/") + 1).equals("logo.png"))
		{
			String dp = url.substring(url.lastIndexOf("/default/wap/android/logo/logo.png") - 4, url.lastIndexOf("/default/wap/android/logo/logo.png"));
			fileName = dp + "_logo.png";
		}
		
		try
		{
			File filesCheck = new File(IGPUtils.GetStorePath()+"/"+IGP.igpCode+"/"+fileName);
			if(filesCheck.exists() == true)
			{
				if(isCover == false)
					return true;
				
				filesCheck.delete();				
			}
			URL Url = new URL(url);
			URLConnection con = Url.openConnection();
			con.setRequestProperty("Connection", "keep-alive");
			inputStream = con.getInputStream();
			fout = new FileOutputStream(IGPUtils.GetStorePath()+"/"+IGP.igpCode+"/"+fileName);
			BufferedInputStream in = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[1024*16];
			long size = 0;
			int l;
			// the final -1 of the stream is added to the size as well
			do
			{
				l = in.read(buffer, 0, buffer.length);
				size += l;
				if(l>0)fout.write(buffer, 0, l);
			}
			while(l >= 0);
			fout.flush();
			fout.close();
			
			// Size ends at -1 for an empty body and at 0 for a one-byte body. Both files are
			// removed and count as a failed download.
			if(size <= 0)
			{
				filesCheck = new File(IGPUtils.GetStorePath()+"/"+IGP.igpCode+"/"+fileName);
				
				if(filesCheck.exists() == true)
					filesCheck.delete();
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Only a file that was opened for writing is closed and removed.
			if(fout != null)
			{
				try { fout.close(); } catch (Exception ex) { }
				new File(IGPUtils.GetStorePath()+"/"+IGP.igpCode+"/"+fileName).delete();
			}
			return false;
		}
		finally
		{
			if(inputStream != null)
			{
				try { inputStream.close(); } catch (Exception ex) { }
			}
		}
		return true;
	}

	public static ArrayList<GameInfo> ParseIGPMix(String szData)
	{
		ArrayList<GameInfo> res = IGPXmlParser.ReadIGPMix(szData);
		return res;
	}

	/**
	 * Returns the stored file's text decoded as UTF-8, or null when the file does not exist or
	 * reading fails. The whole file is read in one call sized by available().
	 */
	public static String ReadIGPMix(String p_szFilePath)
	{
		String ret = null;
		try
		{
			File file = new File(IGPUtils.GetStorePath()+"/"+p_szFilePath);
			if(file.exists() == false)
			{
				return null;
			}
			FileInputStream in = new FileInputStream(file);
			int len = in.available();
			byte[] temp = new byte[len];
			in.read(temp,0,len);
			ret = new String(temp,"UTF-8");
			in.close();
		}
		catch(Exception e) { }
		return ret;
	}
	
	/**
	 * Reads a raw resource looked up by name in the current activity's package, so
	 * IGPLoading.currentActivity must be set. Returns null on any failure.
	 */
	public static String ReadIGPMixFromRaw(String id)
	{
		String ret = null;
		try
		{
			int resId = 0;
			InputStream in = null;
			resId = IGPLoading.currentActivity.getResources().getIdentifier(id, "raw", IGPLoading.currentActivity.getPackageName());
			in = IGPLoading.currentActivity.getResources().openRawResource(resId);
			int len = in.available();
			byte[] temp = new byte[len];
			in.read(temp,0,len);
			ret = new String(temp, "UTF-8");
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}	
	
	/**
	 * Replaces the file under the store path. A null content leaves an existing file untouched,
	 * and failures are ignored.
	 */
	public static void SaveIGPMix(String p_szFilePath, String content)
	{
		if(content == null) return;
		try
		{
			File file = new File(IGPUtils.GetStorePath()+"/"+p_szFilePath);
			if(file.exists())
			{
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			int len = content.getBytes("UTF-8").length;

			out.write(content.getBytes(),0,len);
			out.flush();
			out.close();
		}
		catch(Exception e) { }
	}

	/**
	 * Requests the mix for IGP.igpCode and IGP.XHDPI over HTTPS, with 10-second connect and read
	 * timeouts, and stores the body in IGPMixTemp.xml. A failure before the body is read,
	 * including a status other than 200, leaves content empty and skips the save.
	 */
	public static void downloadIGPMix()
	{
		mixDownloading = true;
		String content = "";
		try
		{
            String surl = (new StringBuilder(UtilsWrapper.getAppProperty("IGP-MIX-URL"))).append(IGP.igpCode).append("/").append(IGP.XHDPI).toString();

			URL url = new URL(surl);
			HttpsURLConnection con_down = (HttpsURLConnection)url.openConnection();

			con_down.setRequestMethod("GET");
			con_down.setConnectTimeout(10000);
			con_down.setReadTimeout(10000);
			con_down.setDoInput(true);
			con_down.setUseCaches(false);
			con_down.setRequestProperty("Charset", "UTF-8");
			con_down.setRequestProperty("Content-Type", "application/xml");
			// The system http.agent value is read once and kept in IGP.userAgent for later
			// requests.
			if(IGP.userAgent == null || IGP.userAgent.isEmpty()) IGP.userAgent = System.getProperty("http.agent").trim();
			con_down.setRequestProperty("User-Agent", IGP.userAgent);
			String lang = "EN";
			try
			{
				lang = IGP.languageCodes[IGP.languageIndex];
			}
			catch(Exception e)
			{
				if(fallbackLanguage != null)    lang = fallbackLanguage;
			}
			if(lang.equals("BZ"))   lang = "BR";
			con_down.setRequestProperty("Accept-Language", lang.toLowerCase());
			con_down.setRequestProperty("Accept", "application/vnd.solsatra.digp-v1.1.0+xml");
			int responseCode = con_down.getResponseCode();
			if(responseCode != 200)
			{
				throw new Exception();
			}
			content = IGPUtils.convertStreamToString(con_down.getInputStream());
			SaveIGPMix("IGPMixTemp.xml", content);
		}
		catch(Exception e)
		{
			mixDownloading = false;
		}

		ArrayList<GameInfo> check = ParseIGPMix(content);
		
		// no game could be parsed: move the temporary mix to the new-mix file
		if(check.size() == 0)
		{
			IGPUtils.RenameFile("IGPMixTemp.xml", "IGPNewMix.xml");
		}
		
		mixDownloading = false;
	}

	public static String[] getWelcomeDisplayIGPMix(String novalue)
	{
		String[] ret = IGPXmlParser.ReadWelcomeDisplayInIGPMix(novalue);

		return ret;
	}
	
	/**
	 * Fills IGP.gameItems from the raw resource data_igp; when that resource cannot be read, the
	 * list is empty.
	 */
	public static void loadOfflineFeed()
	{
		String data = ReadIGPMixFromRaw("data_igp");
		IGP.gameItems = ReadIGPGameProfile(data);
	}
	
	@Override
	public void run()
	{
		// The mix is fetched before the stored files are checked, so the images are looked up for
		// a freshly saved IGPMixTemp.xml.
		downloadIGPMix();
		if(checkForDownloadIGPData() == true && dataDownloading == false)
			downloadIGPData();
	}
}
