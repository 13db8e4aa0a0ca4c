/*
 * Handles received document-share events by dispatching on their "Type" item. It updates the share
 * state held by InfoAccessor and drives MainActivity: it loads URLs into the web view, switches to
 * screen 104, toggles draw mode and sends replies through sendDocShareData. Incoming URLs are used
 * only when their scheme is http or https. URLs ending with the page-info XML name are parsed with
 * XMLParser, and then individual page images are loaded by page number. Screen switches are posted
 * to the main looper and are skipped if login info no longer reports entered when they run.
 */
package jp.ne.melriro.mobile;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.presentation.controller.InfoAccessor;

public class DocShareAnalyze {

	// Log tag
	private static final String TAG = "DocShareAnalyze";

	protected interface DSAnalyzeEventListener {	
		public void onDSAnalyzeEvent(int eventKind);
	}

	private InfoAccessor m_infoAccessor = null;

	private MainActivity m_act = null;

	public DocShareAnalyze(MainActivity act, InfoAccessor infoAccessor){
		m_act = act;
		m_infoAccessor = infoAccessor;
	}

	private static boolean isWebUrl(String url){
		if(url == null){
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public void analyzeEvent(HashMap<String, String> receiveMsg) {
		EventParseSet eps = new EventParseSet();
		String type = eps.getEventItem("Type", receiveMsg);
		if("WEBESCORT".equals(type) || "WEBESCORT_ACTIVE".equals(type)){
			String urlStr = eps.getEventItem("Url",receiveMsg);
			if(!isWebUrl(urlStr)) {
				return;
			}

			// Setting the page to -1 makes the next WEBESCORT_PAGE_INFO pass its prev == -1 check
			// and load a page.
			if(urlStr.endsWith("xxxxxpage_infoxxxxx.xml")){
				// book type

				m_infoAccessor.getShareInfo().setCurrentPageNum(-1L);
				// The XML is parsed only when the URL differs, ignoring case, from the stored one.
				// A parse failure or a nonzero error number is logged only, and handling
				// continues.
				if(!(urlStr.equalsIgnoreCase(m_infoAccessor.getShareInfo().getURL()))){
					m_infoAccessor.getShareInfo().setDataLST(true, "URL", urlStr);
					XMLParser xml;
					xml = new XMLParser(urlStr, m_infoAccessor);
					if((!xml.parse())||(m_infoAccessor.getShareInfo().getErrNo()!=0)){
						Logger.e(TAG, "Parse err or XML_ErrNo err");
					}
				}
				if ("WEBESCORT_ACTIVE".equals(type)) {
					if(m_act.isDocShareNonDispMode()) {
						// The login check runs when the posted task executes, not when the event
						// arrives, so leaving in between cancels the switch.
						new Handler(Looper.getMainLooper()).post(() -> {
							if(!m_infoAccessor.getLoginInfo().isEnter()){
								return;
							}
							m_act.forciblySwitchScreen(104);
						});
					}
				}
				// The view type is false for the page-info XML form and true for any other URL.
				m_infoAccessor.getShareInfo().setViewType(false);
			}else{
				// non-show type
				m_infoAccessor.getShareInfo().setViewType(true);
				m_infoAccessor.getShareInfo().setViewLoadingComplete(false);
				m_infoAccessor.getShareInfo().setDataLST(true, "URL", urlStr);
				m_infoAccessor.getShareInfo().setWebLoadingIndication(true);
				// The operation right is cleared only when document sharing has not started yet.
				if(m_infoAccessor.getShareInfo().isStartedDocShare() == false){
					m_infoAccessor.getShareInfo().setOperationRightStat(false);
				}
				// Plain WEBESCORT in non-display mode loads the URL directly. WEBESCORT_ACTIVE, or
				// display mode, first switches to screen 104 on the main looper and then loads the
				// URL.
				if("WEBESCORT".equals(type) && m_act.isDocShareNonDispMode()){
					LogFileManager.writeLogFile(2,AppModule.getStrings(R.string.log_ds_recv_web_escort),false);
					m_act.dsWebViewLoadUrl(urlStr);
				}
				else{
					new Handler(Looper.getMainLooper()).post(() -> {
						if(!m_infoAccessor.getLoginInfo().isEnter()){
							return;
						}
						m_act.forciblySwitchScreen(104);
						m_act.dsWebViewLoadUrl(urlStr);
					});
				}
			}
		}
		else if("WEBESCORT_SIZING".equals(type)){
			// When pointer mode is supported, sizing events are ignored.
			if(m_infoAccessor.getShareInfo().isSupportedDocSharePointer()){
				return;
			}

			// If screen 104 is active, draw mode starts on it; otherwise only the flag is set.
			if(m_act.isFragmentActive(104)){
				m_act.dsStartDrawMode();
			}else{
				m_infoAccessor.getShareInfo().setDrawViewMode(true);
			}
		}
		else if("WEBESCORT_USEDEFAULT".equals(type)){
			// This call comes before the URL is read back from the share info for loading.
			m_act.getDocShareDefaultURL();
			m_infoAccessor.getShareInfo().setViewLoadingComplete(false);
			m_act.dsWebViewLoadUrl(m_infoAccessor.getShareInfo().getURL());

			if(m_infoAccessor.getShareInfo().isStartedDocShare()){
				m_act.forciblySwitchScreen(104);
			}
		}
		else if("WEBESCORT_SCROLL".equals(type)){
		}
		else if("WEBESCORT_REQUEST".equals(type)){
			// A replay request. Current state is sent only while this side holds the operation
			// right: the current URL, plus page info for the page-info XML form, or USEDEFAULT if
			// sharing has not started. The drawing state is sent whenever draw mode is on.
			String urlstr = null;
			LogFileManager.writeLogFile(2,AppModule.getStrings(R.string.log_ds_recv_request),false);
			if(m_infoAccessor.getShareInfo().isOperationRight()){
				if(m_infoAccessor.getShareInfo().isStartedDocShare()){
					m_act.sendDocShareData("WEBESCORT");
					urlstr = m_infoAccessor.getShareInfo().getURL();
					if((urlstr != null) && (urlstr.endsWith("xxxxxpage_infoxxxxx.xml"))) {
						m_act.sendDocShareData("WEBESCORT_PAGE_INFO");
					}
				}else{
					m_act.sendDocShareData("WEBESCORT_USEDEFAULT");
				}
			}
			if(m_infoAccessor.getShareInfo().isDrawViewMode()){
				if(m_infoAccessor.getShareInfo().isSupportedDocSharePointer()){
					m_act.sendDocShareData("WEBESCORT_PMODE");
				}
				m_act.sendDocShareData("WEBESCORT_SIZING");
			}
		}
		else if("WEBESCORT_STOP".equals(type)){
			if(m_act.isFragmentActive(104)){
				m_act.dsWebViewStopLoading();
			}
		}
		else if("WEBESCORT_PAGE_INFO".equals(type)){
			String urlStr = eps.getEventItem("Url",receiveMsg);
			if(!isWebUrl(urlStr)) {
				return;
			}
			if(!(urlStr.equalsIgnoreCase(m_infoAccessor.getShareInfo().getURL()))){
				m_infoAccessor.getShareInfo().setDataLST(true, "URL", urlStr);
				XMLParser xml;
				xml = new XMLParser(urlStr, m_infoAccessor);
				if((!xml.parse())||(m_infoAccessor.getShareInfo().getErrNo()!=0)){
					Logger.e(TAG, "Parse err or XML_ErrNo err");
				}
			}

			long prev = m_infoAccessor.getShareInfo().getCurrentPageNum();
			// "Page" is zero-based while the stored page is one-based. For example, Page "3"
			// stores 4, and the image for index 4-1=3 is loaded.
			long next = Long.valueOf(eps.getEventItem("Page",receiveMsg));
			// A page is loaded when this side holds the operation right, when no page is known yet
			// (-1), or when the page differs. For example, prev 4 with Page "3" and no operation
			// right is skipped.
			if(m_infoAccessor.getShareInfo().isOperationRight() || prev == -1L || prev != (next + 1)){
				m_infoAccessor.getShareInfo().setCurrentPageNum(next + 1);
				if(m_act.isDocShareNonDispMode()) {
					LogFileManager.writeLogFile(2,AppModule.getStrings(R.string.log_ds_recv_page_info),false);
					m_act.dsWebViewLoadUrl(m_infoAccessor.getShareInfo().getImageURL(m_infoAccessor.getShareInfo().getCurrentPageNum()-1));
				}
				else{
					new Handler(Looper.getMainLooper()).post(() -> {
						if(!m_infoAccessor.getLoginInfo().isEnter()){
							return;
						}
						m_act.forciblySwitchScreen(104);
						m_act.dsWebViewLoadUrl(m_infoAccessor.getShareInfo().getImageURL(m_infoAccessor.getShareInfo().getCurrentPageNum()-1));
					});
				}
			}
		}
		else if("WEBESCORT_CLEAR".equals(type)){
			if(m_infoAccessor.getShareInfo().isSupportedDocSharePointer()){
				return;
			}
			m_act.dsQuitDrawMode();
		}
		else if("WEBWBRD_DATA".equals(type)){
			// The split is on the comma alone, so any spaces after commas stay in the parts.
			String colorStringArray[] = eps.getEventItem("Color", receiveMsg).split(",");
			String width = eps.getEventItem("Width", receiveMsg);

			HashMap<String,String> lines = eps.getBundlePosInfo(receiveMsg);
			m_act.dsDrawData(lines, colorStringArray, width);
		}
		else if("WEBWBRD_CLEAR".equals(type)){
			// Drawing is cleared only while document sharing has started.
			if(m_infoAccessor.getShareInfo().isStartedDocShare()){
				m_act.dsClearDrawing();
			}
		}
		else if("WEBESCORT_PMODE".equals(type)){
			String paintMode = eps.getEventItem("PaintMode", receiveMsg);
			// Only the exact, case-sensitive "TRUE" turns draw mode on; any other value leaves
			// draw mode if it is on.
			if("TRUE".equals(paintMode)) {
				if(!m_infoAccessor.getShareInfo().isDrawViewMode()) {
					if(m_act.isFragmentActive(104)) {
						m_act.dsStartDrawMode();
					}else{
						m_infoAccessor.getShareInfo().setDrawViewMode(true);
					}
				}
			}
			else{
				if(m_infoAccessor.getShareInfo().isDrawViewMode()) {
					m_act.dsQuitDrawMode();
				}
			}
		}
	}
}
