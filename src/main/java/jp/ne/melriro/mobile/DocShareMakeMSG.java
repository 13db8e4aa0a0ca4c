/*
 * Builds the outgoing text for a document-share event type from the current ShareInfo and the
 * "Key" item of a received message. Each message is made of "Name: value" lines joined by CRLF and
 * ends with blank lines. An unknown type returns "error", and WEBESCORT_SCROLL returns null.
 */
package jp.ne.melriro.mobile;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

import jp.ne.melriro.data.entities.ShareInfo;

public class DocShareMakeMSG {
	
	protected String makeSendMSG(String key, ShareInfo sharedInfo, HashMap<String,String> receiveMSG){
		String retval = null;
		String secondDateItem = null;
		EventParseSet eps = new EventParseSet();
		// The received Key is read once and echoed back by several message types.
		secondDateItem = eps.getEventItem("Key", receiveMSG);
		
		if(key.equals("WEBESCORT")){
			retval = "Type: "+key+"\r\n"+"Key: "+secondDateItem+"\r\n"+"Url: "+sharedInfo.getURL()+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBESCORT_SIZING")){
			retval = "Type: "+key+"\r\n"+"Key: "+secondDateItem+"\r\n"+"Size: -1, -1"+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBESCORT_USEDEFAULT")){
			retval = "Type: "+key+"\r\n"+"Key: "+secondDateItem+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBESCORT_SCROLL")){
			// NOP
		}else if(key.equals("WEBESCORT_REQUEST")){
			retval = "Type: "+key+"\r\n"+"Key: "+secondDateItem+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBESCORT_STOP")){
			retval = "Type: "+key+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBESCORT_ACTIVE")){
			retval = "Type: "+key+"\r\n"+"Key: "+secondDateItem+"\r\n"+"Url: "+sharedInfo.getURL()+"\r\n"+"\r\n"+"\r\n";			
		}else if(key.equals("WEBESCORT_PAGE_INFO")){
			// Page is sent as the stored page minus one, which undoes the +1 in DocShareAnalyze.
			// For example, a stored 4 is sent as "Page: 3".
			retval = "Type: "+key+"\r\n"+"Url: "+sharedInfo.getURL()+"\r\n"+"Page: "+String.valueOf(sharedInfo.getCurrentPageNum()-1)+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBESCORT_CLEAR")){
			retval = "Type: "+key+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBESCORT_PMODE")){
			String paintMode;
			if(sharedInfo.isDrawViewMode()) {
				paintMode = "TRUE";
			}
			else{
				paintMode = "FALSE";
			}
			// PointerMode is always sent as FALSE, while PaintMode follows the draw-view mode.
			retval = "Type: "+key+"\r\n"+"PointerMode: "+"FALSE"+"\r\n"+"PaintMode: "+ paintMode+"\r\n"+"\r\n"+"\r\n";
		}else if(key.equals("WEBWBRD_DATA")){
			String drawData = null;
			String penWidth = "";
			String colorStr = "";
			
			// A true draw type sends the pen width and the R,G,B values from the pen colour map.
			// Otherwise the erase width is sent with a fixed colour.
			if(sharedInfo.getDrawType()){
				penWidth = String.valueOf(sharedInfo.getPenWidth());
				HashMap<String, Integer> colorValue = sharedInfo.getPenColor();
				colorStr = colorValue.get("R") + "," + colorValue.get("G") + "," + colorValue.get("B");
			}else{
				penWidth = String.valueOf(sharedInfo.getEraseWidth());
				colorStr = "250, 250, 250";
			}
				
			ArrayList<Point> lineData = sharedInfo.getDrawPoint();
			// One "Pos: x, y" line is added per point, in list order. For example, points (10,20)
			// and (30,40) give "Pos: 10, 20\r\nPos: 30, 40\r\n".
			for(int i = 0; i < lineData.size() ; i++){
				if(drawData == null){
					drawData = "Pos: "+lineData.get(i).x+", "+lineData.get(i).y+"\r\n";
				}else{
					drawData = drawData + ("Pos: "+lineData.get(i).x+", "+lineData.get(i).y+"\r\n");
				}
			}
			retval = "Type: "+key+"\r\n"+
					 "Scroll: -1, -1"+"\r\n"+
					 "Style: 0"+"\r\n"+
					 "Width: "+penWidth+"\r\n"+
					 "Color: "+colorStr+"\r\n"+
					 drawData+"\r\n"+
					 "\r\n";
		}else if(key.equals("WEBWBRD_CLEAR")){
			retval = "Type: "+key+"\r\n"+"\r\n"+"\r\n";
		}else{
			retval = "error";
		}
		return retval;
	}
}
