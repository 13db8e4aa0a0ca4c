/*
 * Downloads an XML document and writes its values into the ShareInfo held by an InfoAccessor.
 * parse starts the download on its own thread and blocks the caller, polling every 100 ms, until
 * that thread ends; it then decodes the bytes as UTF-8 and pull-parses them. Start tags
 * SharFileInfo, DocSharDefaultURL, UserList and CommonParam raise section flags, and later start
 * tags go to the handler of the first raised flag in that order. Parsing stops at the end of a
 * SharFileInfo, DocSharDefaultURL or UserList element, or at the end of the document.
 */
package jp.ne.melriro.mobile;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.ne.melriro.data.entities.ShareInfo;
import jp.ne.melriro.presentation.controller.InfoAccessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ＸＭＬパーサ
 */
public class XMLParser {

	/** データシングルトン */
	private InfoAccessor m_infoAccessor = null;
	/** ＸＭＬファイルURL */
	private String m_xmlFileURL = null;
	/** ユーザ数 */
	private int m_userCount = 0;
	/** 画像設定順 */
	private int m_imgUrlCnt = 0;
	/** ドキュメント共有デフォルトＵＲＬ情報タグフラグ */
	private boolean m_defaultURL = false;
	/** 画像情報タグフラグ */
	private boolean m_shareFileInfo = false;
	/** シネマユーザリストタグフラグ */
	private boolean m_seminarUserList = false;
	/** 共通情報タグフラグ */
	private boolean m_commonInc = false;

	/**
	 * Hand-off buffer: the download thread writes it, and parse reads it after that thread ends
	 * and clears it once decoded.
	 */
	private byte[] m_data = null;

	/**
	 * コンストラクタ
	 * @param url ＸＭＬファイルＵＲＬ
	 * @param infoAccessor インタフェース
	 */
	public XMLParser(final String url, final InfoAccessor infoAccessor) {
		m_xmlFileURL = url;
		m_infoAccessor = infoAccessor;
	}

	/**
	 * XMLファイル解析
	 */
	public boolean parse() {
		boolean endTag;				// タグエンドフラグ
		XmlPullParser xmlPullparser;// XMLパーサ
		// Image URL numbering restarts at url0 on each parse.
		m_imgUrlCnt = 0;
		xmlPullparser = Xml.newPullParser();

		try {
			final Thread httpThread = new Thread(() -> {
				HttpClient doc = new HttpClient();
				m_data = doc.getByteArray(m_xmlFileURL);
			});
			httpThread.start();

			// The calling thread waits here until the download finishes. An interrupt is logged
			// and the wait continues.
			while (httpThread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					Logger.e("XMLParser", "parse: " + e.getMessage());
				}
			}
			// A failed download leaves the buffer null, and parse returns false without touching
			// ShareInfo.
			if (m_data == null) {
				return false;
			} else {
				String xmlStr = new String(m_data,"UTF-8");
				xmlPullparser.setInput(new StringReader(xmlStr));
				m_data = null;
			}

			int content = xmlPullparser.getEventType();
			endTag = false;
			while (content != XmlPullParser.END_DOCUMENT && !endTag) {
				switch (content){
				case XmlPullParser.START_DOCUMENT:
					// Creates ShareInfo when absent so the section handlers can write to it
					// without null checks.
					if (m_infoAccessor.getShareInfo() == null) {
						m_infoAccessor.setShareInfo(new ShareInfo());
					}
					break;
					
				case XmlPullParser.START_TAG:
					String tag = xmlPullparser.getName();
					if (tag.equalsIgnoreCase("SharFileInfo")) {
						m_shareFileInfo = true;
					} else if (tag.equalsIgnoreCase("DocSharDefaultURL")) {
						m_defaultURL = true;
					} else if (tag.equalsIgnoreCase("UserList")) {
						m_seminarUserList = true;
					} else if (tag.equalsIgnoreCase("CommonParam")) {
						m_commonInc = true;
					} else if (m_shareFileInfo) {
						shareFileInfoDataSet(tag, xmlPullparser);
					} else if (m_defaultURL) {
						defaultURLDataSet(tag, xmlPullparser);
					} else if (m_seminarUserList) {
						seminarUserListDataSet(tag, xmlPullparser);
					} else if (m_commonInc) {
						commonIncDataSet(tag, xmlPullparser);
					}
					break;
				case XmlPullParser.END_TAG:
					tag = xmlPullparser.getName();
					if (tag.equalsIgnoreCase("UserList")) {
						// When the user list closes, the number of user tags seen is stored as
						// UserCnt.
						m_infoAccessor.getShareInfo().setSeminarUserInfo("UserCnt", String.valueOf(m_userCount));
					}
					if (tag.equalsIgnoreCase("SharFileInfo") 
							|| tag.equalsIgnoreCase("DocSharDefaultURL")
							|| tag.equalsIgnoreCase("UserList")) {
						// CommonParam is not in this list, so its end tag does not stop the loop.
						endTag = true;
					}
					break;
				}
				// Handlers call nextText, which leaves the parser on the element's end tag. next
				// then moves past it, so that end tag never reaches the switch.
				content = xmlPullparser.next();
			}

		} catch (NumberFormatException | XmlPullParserException | IOException e) {
			Logger.e(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 画像情報タグデータ設定
	 * @param tag
	 * @param xmlPullparser
	 */

	private void shareFileInfoDataSet(final String tag, XmlPullParser xmlPullparser) {
		try {
			if (tag.equalsIgnoreCase("url")) {
				// Successive url tags get the keys url0, url1, url2 in document order.
				final String key = "url" + m_imgUrlCnt;
				m_infoAccessor.getShareInfo().setDataLST(false, key, xmlPullparser.nextText());
				m_imgUrlCnt++;
			} else if (!tag.equalsIgnoreCase("pagelist")){
				m_infoAccessor.getShareInfo().setDataLST(false, tag, xmlPullparser.nextText());
			}
		} catch (NumberFormatException | XmlPullParserException | IOException e) {
			Logger.e(e.getMessage());
		}
	}
	
	
	/**
	 * デフォルトＵＲＬタグデータ設定
	 * @param tag
	 * @param xmlPullparser
	 */
	private void defaultURLDataSet(final String tag, XmlPullParser xmlPullparser) {
		try {
			if (tag.equalsIgnoreCase("ErrorNo")) {
				// A non-numeric ErrorNo throws NumberFormatException, which is logged and leaves
				// the error number unset.
				m_infoAccessor.getShareInfo().setDocShareDefaultURLErrNo(Integer.parseInt(xmlPullparser.nextText()));
			} else if (tag.equalsIgnoreCase("DefaultDocShareURL")) {
				m_infoAccessor.getShareInfo().setDocShareDefaultURL(xmlPullparser.nextText());
			} else {
				m_infoAccessor.getShareInfo().setDataLST(false, tag, xmlPullparser.nextText());
			}
		} catch (NumberFormatException | XmlPullParserException | IOException e) {
			Logger.e(e.getMessage());
		}
	}

	
	/**
	 * シネマユーザリストタグデータ設定
	 * @param tag
	 * @param xmlPullparser
	 */
	private void seminarUserListDataSet(final String tag, XmlPullParser xmlPullparser) {
		try {
			if (tag.equalsIgnoreCase("main") || tag.equalsIgnoreCase("id")
					|| tag.equalsIgnoreCase("name") || tag.equalsIgnoreCase("usertype")) {
				// Fields belong to the most recent user tag. A name inside the second user gives
				// the key user1_name, and a field before any user tag gets the prefix user-1_.
				final String key = "user" + (m_userCount - 1) + "_" + tag;
				m_infoAccessor.getShareInfo().setSeminarUserInfo(key, xmlPullparser.nextText());
			} else if (tag.equalsIgnoreCase("user")){
				// The user tag itself has no text to read; it only advances the counter.
				m_userCount++;
			} else {
				m_infoAccessor.getShareInfo().setSeminarUserInfo(tag, xmlPullparser.nextText());
			}
		} catch (NumberFormatException | XmlPullParserException | IOException e) {
			Logger.e(e.getMessage());
		}
	}
		
	/**
	 * 共通情報タグデータ設定
	 * @param tag
	 * @param xmlPullparser XMLパーサ
	 */
	private void commonIncDataSet(final String tag, XmlPullParser xmlPullparser) {
		try {
		 	if ("ROOMINFO".equalsIgnoreCase(tag)) {
				setRoomInfo(xmlPullparser.nextText());
		 	} else {
				m_infoAccessor.getShareInfo().setCommonIncInfo(tag, xmlPullparser.nextText());
		 	}
		} catch (NumberFormatException | XmlPullParserException | IOException e) {
			Logger.e(e.getMessage());
		}
	}
	
	/**
	 * JSON形式でルーム情報設定
	 * @param roomInfo  roomInfSrcデータ
	 */
	private void setRoomInfo(final String roomInfo) {
		try {
			String roomInfoJson = null;
			// The value is URL-encoded JSON: an array of objects that each hold key and val
			// strings.
			roomInfoJson = URLDecoder.decode(roomInfo, "UTF8");
			
			JSONArray jsonArray = new JSONArray(roomInfoJson);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String key = jsonObject.getString("key");
				String val = jsonObject.getString("val");
				m_infoAccessor.getShareInfo().setRoomInfo(key, val);
			}
		} catch (JSONException | UnsupportedEncodingException e) {
			// A malformed entry throws out of the loop, so entries before it stay stored and the
			// rest are dropped.
			Logger.e(e.getMessage());
		}
	
	}
}
