/*
 * Stand-in for the USB vendor table of the outside UVC camera library. It is not the real
 * library: it knows only a handful of well-known vendors of USB cameras.
 */
package jp.ne.melriro.USBCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a USB vendor id to the vendor's name.
 */
public class USBVendorId
{
	private static final Map<Integer, String> s_vendors = new HashMap<>();

	static
	{
		s_vendors.put(0x041e, "Creative Technology, Ltd");
		s_vendors.put(0x045e, "Microsoft Corp.");
		s_vendors.put(0x046d, "Logitech, Inc.");
		s_vendors.put(0x04f2, "Chicony Electronics Co., Ltd");
		s_vendors.put(0x054c, "Sony Corp.");
		s_vendors.put(0x056e, "Elecom Co., Ltd");
		s_vendors.put(0x05a9, "OmniVision Technologies, Inc.");
		s_vendors.put(0x05ac, "Apple, Inc.");
		s_vendors.put(0x0ac8, "Z-Star Microelectronics Corp.");
		s_vendors.put(0x0bda, "Realtek Semiconductor Corp.");
		s_vendors.put(0x0c45, "Microdia");
	}

	/**
	 * Returns the vendor's name, or "" for a vendor id not in the table.
	 */
	public static String vendorName(int vendorId)
	{
		String name = s_vendors.get(vendorId);
		return name != null ? name : "";
	}
}
