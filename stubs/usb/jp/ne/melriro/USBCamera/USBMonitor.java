/*
 * Stand-in for the USB monitor of the outside UVC camera library. It is not the real library:
 * it watches attach, detach and permission broadcasts through Android's UsbManager and opens
 * devices with UsbManager.openDevice, and holds no camera driver.
 */
package jp.ne.melriro.USBCamera;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches USB devices and their permission. The listener callbacks run on this monitor's own
 * worker thread, not on the main thread.
 */
public class USBMonitor
{
	private static final String ACTION_USB_PERMISSION = "jp.ne.melriro.USBCamera.USB_PERMISSION";

	private final Context m_context;
	private final UsbManager m_usbManager;
	private final HandlerThread m_asyncThread;
	private final Handler m_asyncHandler;
	/**
	 * Opened devices by device id. A device stays open until it is detached or destroy is called.
	 */
	private final Map<Integer, UsbControlBlock> m_ctrlBlocks = new HashMap<>();
	private OnDeviceConnectListener m_listener = null;
	private PendingIntent m_permissionIntent = null;
	private boolean m_isRegistered = false;

	/**
	 * Callbacks for USB device events.
	 */
	public interface OnDeviceConnectListener
	{
		/**
		 * A USB device was attached.
		 */
		void onAttachUsbDevice(UsbDevice device);

		/**
		 * A USB device was detached. If it was open, onDisconnectUsbDevice was called before.
		 */
		void onDetachUsbDevice(UsbDevice device);

		/**
		 * Permission was granted and the device was opened. The control block's connection is
		 * null when opening failed.
		 */
		void onConnectUsbDevice(UsbDevice device, UsbControlBlock ctrlBlock);

		/**
		 * An open device was detached and its connection closed.
		 */
		void onDisconnectUsbDevice(UsbDevice device);

		/**
		 * Permission was refused.
		 */
		void onCancelUsbDevice(UsbDevice device);
	}

	/**
	 * An opened USB device: the device and its connection. UVCCamera.openUsbCamera takes it.
	 */
	public static final class UsbControlBlock
	{
		private final UsbDevice m_device;
		private final UsbDeviceConnection m_connection;

		UsbControlBlock(UsbDevice device, UsbDeviceConnection connection)
		{
			m_device = device;
			m_connection = connection;
		}

		UsbDeviceConnection getConnection()
		{
			return m_connection;
		}

		void close()
		{
			if (m_connection != null) {
				m_connection.close();
			}
		}
	}

	private final BroadcastReceiver m_usbReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				m_asyncHandler.post(() -> m_listener.onAttachUsbDevice(device));
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				m_asyncHandler.post(() -> processDetach(device));
			} else if (ACTION_USB_PERMISSION.equals(action)) {
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
					processConnect(device);
				} else {
					m_asyncHandler.post(() -> m_listener.onCancelUsbDevice(device));
				}
			}
		}
	};

	public USBMonitor(Context context)
	{
		m_context = context;
		m_usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		m_asyncThread = new HandlerThread("USBMonitor");
		m_asyncThread.start();
		m_asyncHandler = new Handler(m_asyncThread.getLooper());
	}

	public void setOnDeviceConnectListener(OnDeviceConnectListener listener)
	{
		m_listener = listener;
	}

	/**
	 * Starts listening for attach, detach and permission broadcasts.
	 */
	public void register()
	{
		if (m_isRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		m_context.registerReceiver(m_usbReceiver, filter);
		m_isRegistered = true;
	}

	/**
	 * Stops listening. Opened devices stay open.
	 */
	public void unregister()
	{
		if (!m_isRegistered) {
			return;
		}
		m_context.unregisterReceiver(m_usbReceiver);
		m_isRegistered = false;
	}

	/**
	 * The attached USB devices; an empty list when there are none.
	 */
	public List<UsbDevice> getDeviceList()
	{
		return new ArrayList<>(m_usbManager.getDeviceList().values());
	}

	public boolean hasPermission(UsbDevice device)
	{
		return m_usbManager.hasPermission(device);
	}

	/**
	 * With permission already granted the device is opened and onConnectUsbDevice follows at once.
	 * Otherwise the system asks the user; the answer arrives as ACTION_USB_PERMISSION.
	 */
	public void requestPermission(UsbDevice device)
	{
		if (m_usbManager.hasPermission(device)) {
			processConnect(device);
			return;
		}
		if (m_permissionIntent == null) {
			Intent intent = new Intent(ACTION_USB_PERMISSION);
			intent.setPackage(m_context.getPackageName());
			// The system adds the device and the result as extras, so the intent must be mutable.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
			m_permissionIntent = PendingIntent.getBroadcast(m_context, 0, intent, flags);
		}
		m_usbManager.requestPermission(device, m_permissionIntent);
	}

	/**
	 * Unregisters, closes every opened device and stops the worker thread.
	 */
	public void destroy()
	{
		unregister();
		synchronized (m_ctrlBlocks) {
			for (UsbControlBlock ctrlBlock : m_ctrlBlocks.values()) {
				ctrlBlock.close();
			}
			m_ctrlBlocks.clear();
		}
		m_asyncThread.quitSafely();
	}

	/**
	 * Opens the device on the worker thread and reports it. A device that is already open keeps
	 * its control block.
	 */
	private void processConnect(final UsbDevice device)
	{
		m_asyncHandler.post(() -> {
			UsbControlBlock ctrlBlock;
			synchronized (m_ctrlBlocks) {
				ctrlBlock = m_ctrlBlocks.get(device.getDeviceId());
				if (ctrlBlock == null) {
					ctrlBlock = new UsbControlBlock(device, m_usbManager.openDevice(device));
					if (ctrlBlock.getConnection() != null) {
						m_ctrlBlocks.put(device.getDeviceId(), ctrlBlock);
					}
				}
			}
			m_listener.onConnectUsbDevice(device, ctrlBlock);
		});
	}

	/**
	 * Runs on the worker thread. An open device is closed and reported as disconnected before the
	 * detach itself is reported.
	 */
	private void processDetach(UsbDevice device)
	{
		UsbControlBlock ctrlBlock = null;
		if (device != null) {
			synchronized (m_ctrlBlocks) {
				ctrlBlock = m_ctrlBlocks.remove(device.getDeviceId());
			}
		}
		if (ctrlBlock != null) {
			ctrlBlock.close();
			m_listener.onDisconnectUsbDevice(device);
		}
		m_listener.onDetachUsbDevice(device);
	}
}
