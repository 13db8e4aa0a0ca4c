/*
 * Converts settings from an older stored layout into string values written through
 * AppModule.prefWriter. It covers four preference groups: "DrawInfo", "Pref", "TextBox" and
 * "Message". Numeric entries are read with a sentinel default, so keys that are absent are
 * skipped. Some "Pref" entries are moved to new key names, and the numbered URL list is moved to a
 * separate "URL" group. Each group is handled only when AppModule.getPref returns a non-null
 * object for it.
 */
package jp.ne.melriro.mobile;

import android.content.SharedPreferences;

public class Converter {

	public void convertPreferences(){

		SharedPreferences pref = AppModule.getPref("DrawInfo");
		if(pref != null){

			// A stored -1 here cannot be told apart from a missing key, so it is skipped as well.
			int item = pref.getInt("DrawItem", -1);
			if(item != -1){
				AppModule.prefWriter("DrawInfo","DrawItem",Integer.toString(item));
			}
			item = pref.getInt("PenWidth", -1);
			if(item != -1){
				AppModule.prefWriter("DrawInfo","PenWidth",Integer.toString(item));
			}
			item = pref.getInt("EraseWidth", -1);
			if(item != -1){
				AppModule.prefWriter("DrawInfo","EraseWidth",Integer.toString(item));
			}
			// Colour channels use -2 as the "missing" default so that a stored -1 can be handled
			// on its own: it is written as null, while 0 or more is written as its number.
			item = pref.getInt("DRAW_Color_A", -2);
			if(item > -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_A",Integer.toString(item));
			}
			else if(item == -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_A",null);
			}
			item = pref.getInt("DRAW_Color_R", -2);
			if(item > -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_R",Integer.toString(item));
			}
			else if(item == -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_R",null);
			}
			item = pref.getInt("DRAW_Color_G", -2);
			if(item > -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_G",Integer.toString(item));
			}
			else if(item == -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_G",null);
			}
			item = pref.getInt("DRAW_Color_B", -2);
			if(item > -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_B",Integer.toString(item));
			}
			else if(item == -1){
				AppModule.prefWriter("DrawInfo","DRAW_Color_B",null);
			}
		}

		pref = AppModule.getPref("Pref");
		if(pref != null){
			String used = pref.getString("EnterURL", "");
			Logger.i("test","used:"+used);
			// Reads URL_key1, URL_key2, … until the first missing index and writes each one under
			// a zero-based key. For example, URL_key1="a", URL_key2="b" with EnterURL="b" gives
			// "0"="a", "1"="b" and UrlIndex "1".
			for(int i=1;;i++){
				String key = pref.getString("URL_key"+i, null);
				if(key == null){
					break;
				}
				Logger.i("test", "key " + i + ":" + key);
				AppModule.prefWriter("URL",Integer.toString(i-1),key);
				// UrlIndex is written on every match, so the last matching entry is the one
				// written last.
				if(key.equals(used)){
					AppModule.prefWriter("URL","UrlIndex",Integer.toString(i-1));
				}
			}
			int item = pref.getInt("ConnectType", -1);
			if(item != -1){
				AppModule.prefWriter("Pref","ConnectType",Integer.toString(item));
			}
			// Each boolean is copied to a renamed key and defaults to true when absent; for
			// example, the old "camera" value is written as "cameraSide".
			AppModule.prefWriter("Pref","cameraSide",Boolean.toString(pref.getBoolean("camera", true)));
			AppModule.prefWriter("Pref","camera",Boolean.toString(pref.getBoolean("MyVideo", true)));
			AppModule.prefWriter("Pref","video",Boolean.toString(pref.getBoolean("OtherVideo", true)));
			AppModule.prefWriter("Pref","speaker",Boolean.toString(pref.getBoolean("SpeakerOn", true)));
			AppModule.prefWriter("Pref","mic",Boolean.toString(pref.getBoolean("mike", true)));
		}

		pref = AppModule.getPref("TextBox");
		if(pref != null){
			float item = pref.getFloat("TextSize", -1);
			if(item != -1){
				// The cast truncates the fraction, so 28.5 is treated as 28. Sizes not listed in
				// the cases write nothing.
				int fontsize = (int)item;
				switch(fontsize){
					case 20:
						AppModule.prefWriter("TextBox","TextSize",Integer.toString(12));
						break;
					case 28:
						// Only size 28 depends on the device: on a tablet it maps to 12, otherwise
						// to 11.
						if(AppModule.isTablet()){
							AppModule.prefWriter("TextBox","TextSize",Integer.toString(12));
						}
						else{
							AppModule.prefWriter("TextBox","TextSize",Integer.toString(11));						
						}
						break;
					case 40:
						AppModule.prefWriter("TextBox","TextSize",Integer.toString(10));
						break;
					case 47:
						AppModule.prefWriter("TextBox","TextSize",Integer.toString(11));
						break;
					case 72:
						AppModule.prefWriter("TextBox","TextSize",Integer.toString(10));
						break;
				}
			}
		}
		
		pref = AppModule.getPref("Message");
		if(pref != null){
			int item = pref.getInt("TextSize", -1);
			if(item != -1){
				AppModule.prefWriter("Message","TextSize",Integer.toString(item));
			}
		}
	}
}
