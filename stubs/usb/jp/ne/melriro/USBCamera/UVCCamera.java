/*
 * Stand-in for the UVC camera of the outside UVC camera library. It is not the real library and
 * drives no device: it keeps the settings the app makes and, while previewing, makes frames from
 * its own test pattern (moving grey bars) on a worker thread.
 */
package jp.ne.melriro.USBCamera;

import android.graphics.Point;
import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A USB camera opened through a USBMonitor.UsbControlBlock. Frames go to the IFrameCallback as
 * NV21 (width * height * 3 / 2 bytes, position 0, limit equal to capacity).
 */
public class UVCCamera
{
	private static final int MAX_PREVIEW_WIDTH = 1920;
	private static final int MAX_PREVIEW_HEIGHT = 1080;
	/** Supported preview sizes, smallest first. */
	private static final Point[] s_supportedSizes = {
		new Point(320, 240),
		new Point(640, 480),
		new Point(1280, 720),
		new Point(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT),
	};
	/** Number of grey bars across the picture. */
	private static final int BAR_COUNT = 8;

	private USBMonitor.UsbControlBlock m_ctrlBlock = null;
	private volatile int m_previewWidth = 640;
	private volatile int m_previewHeight = 480;
	private volatile double m_fps = 30.0;
	private volatile IFrameCallback m_frameCallback = null;
	private volatile long m_lastCaptureTime = 0;
	private Thread m_previewThread = null;

	public UVCCamera()
	{
	}

	/**
	 * Returns false for a null control block or one whose device could not be opened.
	 */
	public boolean openUsbCamera(USBMonitor.UsbControlBlock ctrlBlock)
	{
		if (ctrlBlock == null || ctrlBlock.getConnection() == null) {
			return false;
		}
		m_ctrlBlock = ctrlBlock;
		return true;
	}

	/**
	 * Stops the preview and forgets the control block. The connection belongs to the USBMonitor
	 * and stays open.
	 */
	public void closeUsbCamera()
	{
		stopUsbCameraPreview();
		m_ctrlBlock = null;
	}

	public void destroyUVCCamera()
	{
		closeUsbCamera();
		m_frameCallback = null;
	}

	/**
	 * Throws IllegalArgumentException for a size not in getUsbCameraSupportedSize().
	 */
	public void setUsbCameraPreviewSize(int width, int height)
	{
		for (Point size : s_supportedSizes) {
			if (size.x == width && size.y == height) {
				synchronized (this) {
					m_previewWidth = width;
					m_previewHeight = height;
				}
				return;
			}
		}
		throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
	}

	public synchronized Point getUsbCameraPreviewSize()
	{
		return new Point(m_previewWidth, m_previewHeight);
	}

	/**
	 * Supported preview sizes in ascending order.
	 */
	public List<Point> getUsbCameraSupportedSize()
	{
		List<Point> sizeList = new ArrayList<>();
		for (Point size : s_supportedSizes) {
			sizeList.add(new Point(size));
		}
		return sizeList;
	}

	/**
	 * Supported sizes within the maximum, smallest first. Every supported size is one the built-in
	 * camera would offer too (multiples of 16 or 1920x1080), and 320x240, the first, is always
	 * offered.
	 */
	public List<Point> getUsbCameraVideoSizeList(int maxWidth, int maxHeight)
	{
		List<Point> returnSizeList = new ArrayList<>();
		for (Point size : getUsbCameraSupportedSize()) {
			if (returnSizeList.isEmpty() || (size.x <= maxWidth && size.y <= maxHeight)) {
				returnSizeList.add(size);
			}
		}
		return returnSizeList;
	}

	public void setUsbCameraFps(double fps)
	{
		m_fps = fps;
	}

	public double getUsbCameraFps()
	{
		return m_fps;
	}

	public boolean isSupportAutoFocus()
	{
		return true;
	}

	/**
	 * The test pattern has nothing to focus: the call has no effect.
	 */
	public void setUsbCameraAutoFocus(boolean autoFocus)
	{
	}

	/**
	 * The test pattern is not drawn into the texture: the call has no effect.
	 */
	public void setPreviewTexture(SurfaceTexture texture)
	{
	}

	/**
	 * Frames are NV21 whatever pixel format is given. Returns false while the camera is not open.
	 */
	public boolean setUsbCameraFrameCallback(IFrameCallback callback, int pixelFormat)
	{
		if (m_ctrlBlock == null) {
			return false;
		}
		m_frameCallback = callback;
		return true;
	}

	/**
	 * Starts the frame worker. Returns false while the camera is not open; true if it already runs.
	 */
	public synchronized boolean startUsbCameraPreview()
	{
		if (m_ctrlBlock == null) {
			return false;
		}
		if (m_previewThread != null) {
			return true;
		}
		m_previewThread = new Thread(this::runPreview, "UVCCamera preview");
		m_previewThread.start();
		return true;
	}

	public void stopUsbCameraPreview()
	{
		Thread thread;
		synchronized (this) {
			thread = m_previewThread;
			m_previewThread = null;
		}
		if (thread == null) {
			return;
		}
		thread.interrupt();
		if (thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public long getLastCaptureTime()
	{
		return m_lastCaptureTime;
	}

	public void setLastCaptureTime(long time)
	{
		m_lastCaptureTime = time;
	}

	/**
	 * Frame worker: at the set fps, fills an NV21 buffer of the set size with grey bars that move
	 * right by a few pixels a frame (neutral chroma) and hands it to the frame callback.
	 */
	private void runPreview()
	{
		ByteBuffer frame = null;
		byte[] row = null;
		int width = 0;
		int height = 0;
		int offset = 0;

		while (!Thread.currentThread().isInterrupted()) {
			long startTime = System.currentTimeMillis();

			synchronized (this) {
				if (m_previewWidth != width || m_previewHeight != height) {
					width = m_previewWidth;
					height = m_previewHeight;
					frame = null;
				}
			}
			if (frame == null) {
				frame = ByteBuffer.allocateDirect(width * height * 3 / 2);
				row = new byte[width];
				// U and V stay neutral grey for the whole frame.
				byte[] chroma = new byte[width * height / 2];
				Arrays.fill(chroma, (byte) 128);
				frame.position(width * height);
				frame.put(chroma);
			}

			int barWidth = Math.max(1, width / BAR_COUNT);
			for (int x = 0; x < width; x++) {
				int bar = ((x + width - offset) / barWidth) % BAR_COUNT;
				row[x] = (byte) (16 + bar * 219 / (BAR_COUNT - 1));
			}
			frame.position(0);
			for (int y = 0; y < height; y++) {
				frame.put(row);
			}
			frame.clear();
			offset = (offset + Math.max(1, width / 160)) % width;

			IFrameCallback callback = m_frameCallback;
			if (callback != null) {
				callback.onFrame(frame);
			}

			// A rate of 0 or below would give no interval; one frame a second is used then.
			double fps = m_fps;
			long interval = fps > 0 ? (long) (1000.0 / fps) : 1000;
			long wait = interval - (System.currentTimeMillis() - startTime);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
}
