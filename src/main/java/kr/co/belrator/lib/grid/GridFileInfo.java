/*
 * Holds the description of one file to fetch over the grid, together with the latest state
 * reported for it. Fields come either from plain JSON (setJson) or from a base64 payload whose
 * data entry may pass through an AES-256 key step (setParseEncodeJson). makeGridJson serializes
 * them back, and getServerURI builds the HTTP address with credentials. Replies reporting server
 * and peer counts, speeds and sizes are parsed into the shared mGridState. A local file name is
 * only accepted when it resolves inside the app's external caches directory.
 */
package kr.co.belrator.lib.grid;

import android.annotation.SuppressLint;
import android.content.Context;

import app.player.grid.MultiValueMap;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GridFileInfo implements Serializable {
	private static final String TAG = "GridFileInfo";

	/**
	 * App-specific external caches directory, fixed at construction; it is the base for both
	 * setLocalFilename and isWithinCacheDir.
	 */
	private final File mCacheDir;

	private String Site = "";
	private String ServerIP = "";
	private String ServerFilename = "";
	private String FileIndex = "";
	private String FileHash = "";
	private long FileSize = 0L;

	private String LocalFilename = "";

	private String UserID = "";
	private String UserPassword = "";
	private String UserParams = "";

	private String CaptionURL = "";
	private String CaptionFilename = "";

	private String Title = "";

	private long PlayStartTime = 0L;

	private String MobileURL = "";
	private int Version = 0;
	private Boolean IsForceUpdate = false;

	public boolean Is_Preview = false;

	/**
	 * Shared target of parseStartDown and parseDownInfo; each call overwrites only the fields it
	 * reads.
	 */
	public DownloadState mGridState = new DownloadState();

	public GridFileInfo(Context context) {
		mCacheDir = context.getApplicationContext().getExternalFilesDir("caches");
		LogUtils.i(TAG, "post::" + mCacheDir);
	}

	
	public String getCaptionFilename() {
		return CaptionFilename;
	}


	public String getCaptionURL() {
		return CaptionURL;
	}


	public String getFileHash() {
		return FileHash;
	}


	public String getFileIndex() {
		return FileIndex;
	}


	public long getFileSize() {
		return FileSize;
	}


	public Boolean getForceUpdate() {
		return IsForceUpdate;
	}

	public Boolean getIs_Preview() {
		return Is_Preview;
	}


	public String getLocalFilename() {
		return LocalFilename;
	}

	public String getMobileURL() {
		return MobileURL;
	}


	public long getPlayStartTime() {
		return PlayStartTime;
	}


	public String getServerFilename() {
		return ServerFilename;
	}


	public String getServerIP() {
		return ServerIP;
	}


	public String getServerURI() {
		String iUri = String.format("http://%s:%s@%s/%s?%s", UserID, UserPassword, ServerIP, ServerFilename, UserParams);
		// password masked in the log
		LogUtils.i(TAG, "server uri", String.format("http://%s:%s@%s/%s?%s", UserID, "****", ServerIP, ServerFilename, UserParams));
		return iUri;
	}


	/** The JSON for the log, with the password masked as in getServerURI. */
	public static String maskPassword(String json) {
		// Group 1 keeps the key, colon and opening quote; the string body is consumed as escaped
		// pairs or plain characters up to the closing quote, which stays. For example,
		// {"user_pwd":"a\"b"} becomes {"user_pwd":"****"}, and every occurrence is masked.
		return json.replaceAll("(\"user_pwd\"\\s*:\\s*\")(\\\\.|[^\"\\\\])*", "$1****");
	}


	public String getSite() {
		return Site;
	}


	public String getTitle() {
		return Title;
	}


	public String getUserID() {
		return UserID;
	}


	public String getUserParams() {
		return UserParams;
	}


	public String getUserPassword() {
		return UserPassword;
	}


	public int getVersion() {
		return Version;
	}


	/**
	 * Writes twelve keys, including the password unmasked; title, mobile URL and version are not
	 * written.
	 */
	public String makeGridJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("site", getSite());
			jsonObject.put("hash", getFileHash());
			jsonObject.put("index", getFileIndex());
			jsonObject.put("filesize", getFileSize());
			jsonObject.put("server", getServerIP());
			jsonObject.put("serverfilename", getServerFilename());
			jsonObject.put("localfilename", getLocalFilename());
			jsonObject.put("user_name", getUserID());
			jsonObject.put("user_pwd", getUserPassword());
			jsonObject.put("user_params", getUserParams());
			jsonObject.put("track", getCaptionURL());
			jsonObject.put("tracklocalfilename", getCaptionFilename());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Produces the same keys in the same order as makeGridJson.
	 */
	public String makeGridJsonToStreaming() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("site", getSite());
			jsonObject.put("hash", getFileHash());
			jsonObject.put("index", getFileIndex());
			jsonObject.put("filesize", getFileSize());
			jsonObject.put("server", getServerIP());
			jsonObject.put("serverfilename", getServerFilename());
			jsonObject.put("localfilename", getLocalFilename());
			jsonObject.put("user_name", getUserID());
			jsonObject.put("user_pwd", getUserPassword());
			jsonObject.put("user_params", getUserParams());
			jsonObject.put("track", getCaptionURL());
			jsonObject.put("tracklocalfilename", getCaptionFilename());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}


	/**
	 * Fields are written in reading order. A missing or mistyped key throws at that point, leaving
	 * earlier fields updated and later ones holding the previous report's values; the exception is
	 * printed, not rethrown.
	 */
	public void parseDownInfo(String retsDownInfo){
		try {
			JSONObject jObj = new JSONObject(retsDownInfo);

			mGridState.state = jObj.getInt("state");
			switch (mGridState.state) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;
			}

			// value not stored
			jObj.getLong("current_file_size");
			mGridState.speed = jObj.getInt("speed");
			// value not stored
			jObj.getInt("remain_time");
			mGridState.serverCount = jObj.getInt("server_count");
			mGridState.serverSpeed = jObj.getInt("server_speed");
			mGridState.serverReceiveSize = jObj.getLong("server_receive_size");

			mGridState.peerCount = jObj.getInt("peer_count");
			mGridState.peerSpeed = jObj.getInt("peer_speed");
			mGridState.peerReceiveSize = jObj.getLong("peer_receive_size");

			mGridState.currentPlayPosition = jObj.getLong("current_play_position");
			mGridState.currentRevPosition = jObj.getLong("current_rev_position");

			mGridState.getHash = jObj.getBoolean("gethash");
			mGridState.getPeers = jObj.getBoolean("getpeers");
			mGridState.getCrc = jObj.getBoolean("getcrc");

			mGridState.getPlCount = jObj.getInt("getplcount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns -100 for an empty reply and -99 when parsing fails; otherwise it returns the err
	 * value, so {"err":-2} gives -2. url and subtitle change only when present, so the previous
	 * values survive otherwise.
	 */
	public int parseStartDown(String retsStartDown){
		if(retsStartDown.isEmpty())
		{
			return -100;
		}

		try {
			JSONObject jObj = new JSONObject(retsStartDown);
			mGridState.errorCode = jObj.getInt("err");
			switch (mGridState.errorCode) {
				case 0:
					break;
				case -1:
					break;
				case -2:
					break;
				case -3:
					break;
				case -4:
					break;
				case -5:
					break;
				case -6:
					break;
			}

			if(jObj.has("url"))
			{
				mGridState.url = jObj.getString("url");
			}

			if(jObj.has("subtitle"))
			{
				mGridState.subtitle = jObj.getString("subtitle");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Also reached when err was read but a later field failed, in which case the stored
			// err is replaced by -99.
			mGridState.errorCode = -99;
		}

		return mGridState.errorCode;
	}

	
	public void setCaptionFilename(String aCaptionFilename) {
		CaptionFilename = aCaptionFilename;
	}


	public void setCaptionURL(String aCaptionURL) {
		CaptionURL = aCaptionURL;
	}


	public void setFileHash(String aFileHash) {
		FileHash = aFileHash;
	}


	public void setFileIndex(String aFileIndex) {
		FileIndex = aFileIndex;
	}


	public void setFileSize(long aFileSize) {
		FileSize = aFileSize;
	}


	public void setForceUpdate(Boolean aForceUpdate) {
		IsForceUpdate = aForceUpdate;
	}

	public void setIs_Preview(Boolean Is_Preview) {
		this.Is_Preview = Is_Preview;
	}


	/**
	 * Every key is required, title included; localfilename and mobile_url are not read. Setters
	 * run one by one, so a missing key returns false with the earlier fields already changed.
	 */
	public boolean setJson(String jsonString) {
		LogUtils.i(TAG, "setJson", maskPassword(jsonString));
		try {

			JSONObject json = new JSONObject(jsonString);
			setSite(json.getString("site"));
			setFileIndex(json.getString("index"));
			setServerIP(json.getString("server"));
			setServerFilename(json.getString("serverfilename"));
			setFileHash(json.getString("hash"));
			setFileSize(json.getLong("filesize"));

			setUserID(json.getString("user_name"));
			setUserPassword(json.getString("user_pwd"));
			setUserParams(json.getString("user_params"));

			setCaptionURL(json.getString("track"));
			setCaptionFilename(json.getString("tracklocalfilename"));

			setTitle(json.getString("title"));
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;

	}


	public void setLocalFilename(String aLocalFilename) {
		// A rejected name only logs, and the previous LocalFilename is kept.
		if (!isWithinCacheDir(aLocalFilename)) {
			LogUtils.e(TAG, "setLocalFilename outside cache dir", aLocalFilename);
			return;
		}
		// The name is appended as given, not in its canonical form.
		LocalFilename = mCacheDir + File.separator + aLocalFilename;
	}

	/**
	 * Canonical paths resolve ".." and links. For example, sub/a.mp4 maps to base/sub/a.mp4 and
	 * passes, while ../x resolves outside and fails. Adding the separator stops a sibling such as
	 * base2 from matching base; an IOException counts as outside.
	 */
	private boolean isWithinCacheDir(String aName) {
		if (aName == null) {
			return true;
		}
		try {
			String base = new File(String.valueOf(mCacheDir)).getCanonicalPath();
			String target = new File(base, aName).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}


	public void setMobileURL(String aMobileURL) {
		MobileURL = aMobileURL;
	}


	/** 암호화 json 처리 */
	public boolean setParseEncodeJson(String jsonString, String aes256key) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// These decode steps sit outside the try, so their exceptions reach the caller, whereas
		// field errors below return false.
		String dec = PlayerUtils.base64Decode(jsonString);
		LogUtils.i("setParseEncodeJson 1", maskPassword(dec));

		// The decoded JSON's data entry is taken; a non-empty key replaces it with the result of
		// cloneBoxForAes256Key, and an empty key keeps it as decoded.
		MultiValueMap tmpbox = (MultiValueMap)(PlayerUtils.jsonToBoxUsingJackson(dec)).get("data");
		LogUtils.i("setParseEncodeJson 2", maskPassword(dec));

		if(!aes256key.isEmpty()) {
			tmpbox = PlayerUtils.cloneBoxForAes256Key(tmpbox, aes256key);
		}

		LogUtils.i(TAG, "setParseEncodeJson 3", maskPassword(new JSONObject(tmpbox).toString()));

		try {
			// Optional fields overwrite only when non-empty, so earlier values and the empty
			// defaults survive. filesize and version go through parseLong and parseInt;
			// non-numeric text throws, is caught below and returns false with earlier fields
			// already set.
			setSite(tmpbox.getString("site"));
			setFileIndex(tmpbox.getString("index"));
			setServerIP(tmpbox.getString("server"));
			setServerFilename(tmpbox.getString("serverfilename"));
			setFileHash(tmpbox.getString("hash"));
			setFileSize(Long.parseLong(tmpbox.getString("filesize")));

			if(!tmpbox.getString("user_name").isEmpty())
				setUserID(tmpbox.getString("user_name"));

			if(!tmpbox.getString("user_pwd").isEmpty())
				setUserPassword(tmpbox.getString("user_pwd"));

			if(!tmpbox.getString("user_params").isEmpty())
				setUserParams(tmpbox.getString("user_params"));

			if(!tmpbox.getString("track").isEmpty())
				setCaptionURL(tmpbox.getString("track"));

			if(!tmpbox.getString("tracklocalfilename").isEmpty())
				setCaptionFilename(tmpbox.getString("tracklocalfilename"));

			setTitle(tmpbox.getString("title"));
			
			// The cache-dir check applies here, and a rejected name does not fail the parse.
			setLocalFilename(tmpbox.getString("localfilename"));

			if(!tmpbox.getString("mobile_url").isEmpty())
				setMobileURL(tmpbox.getString("mobile_url"));

			//Preview
			if (!(tmpbox.getString("preview").isEmpty())) {
				// This logs the value from before the update.
				LogUtils.i("setParseEncodeJson preview =", getIs_Preview().toString());
				// parseBoolean is true only for "true" in any case; any other non-empty text sets
				// false.
				setIs_Preview(Boolean.parseBoolean(tmpbox.getString("preview")));
			}
			if(!tmpbox.getString("version").isEmpty())
				setVersion(Integer.parseInt(tmpbox.getString("version")));
			if(!tmpbox.getString("isupdate").isEmpty())
				setForceUpdate(Boolean.parseBoolean(tmpbox.getString("isupdate")));

			if(!getMobileURL().isEmpty()) {
				LogUtils.i("setParseEncodeJson MobileURL 0=", MobileURL);

				LogUtils.i("setParseEncodeJson MobileURL 1=", MobileURL);
				// URL-decode, then strip backslashes
				MobileURL = URLDecoder.decode(MobileURL);
				// Decoding runs first, so an encoded backslash is stripped too. For example,
				// a%20b\/c becomes a b\/c and then a b/c; a plus sign decodes to a space.
				MobileURL = MobileURL.replace("\\", "");
				LogUtils.i("setParseEncodeJson MobileURL 2=", MobileURL);
				LogUtils.i("setParseEncodeJson MobileURL 3=", URLEncoder.encode(MobileURL));
			}
		} catch(Exception e) {
			LogUtils.e("setParseEncodeJson error", e.getMessage());
			return false;
		}
		// Success logs the toString summary and returns true.
		LogUtils.i("setParseEncodeJson server =", this.toString());
		return true;
	}


	public void setPlayStartTime(long aPlayStartTime) {
		PlayStartTime = aPlayStartTime;
	}


	public void setServerFilename(String aServerFilename) {
		ServerFilename = aServerFilename;
	}


	public void setServerIP(String aServerIP) {
		ServerIP = aServerIP;
	}


	public void setSite(String aSite) {
		Site = aSite;
	}


	public void setTitle(String aTitle) {
		Title = aTitle;
	}


	public void setUserID(String aUserID) {
		UserID = aUserID;
	}


	public void setUserParams(String aUserParams) {
		UserParams = aUserParams;
	}


	public void setUserPassword(String aUserPassword) {
		UserPassword = aUserPassword;
	}

	public void setVersion(int aVersion) {
		Version = aVersion;
	}


	@Override
	@SuppressLint("DefaultLocale")
	public String toString() {
        // For example, site s, server srv, hash h and size 100 give "s, srv, h_100".
        return String.format("%s, %s, %s_%d", getSite(), getServerIP(), getFileHash(), getFileSize());
	}


	/**
	 * parseStartDown fills errorCode, url and subtitle, and parseDownInfo fills the rest.
	 */
	public static class DownloadState implements Serializable {
		public int errorCode;
		public int state;
        public String url = "";
		public String subtitle = "";
		public int speed;

		public int serverCount;
		public int serverSpeed;
		public long serverReceiveSize;
		public int peerCount;
		public int peerSpeed;
		public long peerReceiveSize;

		public long currentPlayPosition;
		public long currentRevPosition;

		public boolean getHash;
		public boolean getPeers;
		public boolean getCrc;

		public int getPlCount;

		@Override
		@SuppressLint("DefaultLocale")
		public String toString() {

			// "000" stands for no bytes received yet; it also keeps the division below from
			// running with a zero total.
			if(peerReceiveSize+serverReceiveSize <= 0)
				return "000";

			int peerPercent = 0;
			long totalReceiveSize = peerReceiveSize+serverReceiveSize;
			try {
				// Integer percentage: peer 300 and server 700 give 30000/1000 = 30.
				peerPercent = (int) ((100L*peerReceiveSize)/totalReceiveSize);

				// The unit is 1024*256 = 262144 bytes. Positions 524288 and 1310720 give 2 and 5,
				// and the printed difference is 3.
				long play_pos_unit = currentPlayPosition/(1024*256);
				long rec_pos_unit = currentRevPosition/(1024*256);

				// Order: state, peer percent, total speed; server count(size units)speed; peer
				// count(size units)speed; then on a new line (play, received)difference, the three
				// flags and getPlCount.
				return String.format("%d,%d,%d s:%d(%d)%d, p:%d(%d)%d, \n(%d, %d)%d, h:%b,p:%b,c:%b,%d"
						, state
						, peerPercent
						, speed      // 전체속도
						, serverCount
						, serverReceiveSize / (1024 * 256)    // size
						, serverSpeed  // speed
						, peerCount      // client cout
						, peerReceiveSize / (1024 * 256)      //size
						, peerSpeed      // speed
						, play_pos_unit
						, rec_pos_unit
						, rec_pos_unit-play_pos_unit
						, getHash
						, getPeers
						, getCrc
						, getPlCount
				);
			}catch (Exception e) {
				// A formatting failure is logged and yields an empty string.
				LogUtils.e("GridFileInfo 1", e.getMessage());
				return "";
			}
		}
	}
}
