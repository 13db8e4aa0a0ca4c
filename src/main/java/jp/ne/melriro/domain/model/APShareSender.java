package jp.ne.melriro.domain.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import jp.ne.melriro.data.repository.LogFileManager;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;

/**
 * Data sender class for share menu
 */
public class APShareSender implements ImageReader.OnImageAvailableListener {
	private static final String TAG = APShareSender.class.getSimpleName();
	private static final String DISPLAY_NAME = "ScreenCapture";
	private static final String THREAD_CAPTURE = "THREAD_CAPTURE";
	private static final String THREAD_SEND = "THREAD_SEND";

	private APShareCallback m_callback;
	private Intent m_intent;
	private int m_resultCode;
	private MediaProjection m_mediaProjection;
	private MediaProjection.Callback m_mediaCallback;
	private VirtualDisplay m_virtualDisplay;
	private ImageReader m_imageReader;
	private HandlerThread m_captureThread;
	private Handler m_captureHandler;
	private HandlerThread m_sendThread;
	private Handler m_sendHandler;
	private Timer m_timer;
	/**
	 * At most one frame is in flight. Frames that arrive while it is set are dropped.
	 */
	private boolean m_isSend;
	/**
	 * Starts at 0, so shouldSendKeyFrame returns true until a time is set.
	 */
	private long m_lastSendTime;
	private RelativePoint m_relativePoint;

	/**
	 * Get create screen capture intent
	 * @return Screen capture intent
	 */
	public Intent createScreenCaptureIntent() {
		MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)AppModule.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		return mediaProjectionManager.createScreenCaptureIntent();
	}

	/**
	 * Set capture permission result
	 * @param resultCode - Result code
	 * @param intent - Intent data
	 */
	public void setCapturePermissionResult(int resultCode, Intent intent) {
		m_resultCode = resultCode;
		// Must hold the result of createScreenCaptureIntent before startCapture is called.
		m_intent = intent;
	}

	/**
	 * Start capture
	 */
	public void startCapture() {
		/* Allocate capture thread and send thread */
		initAPShareThread();

		/* MediaProjection of MediaProjectionManager */
		MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)AppModule.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		m_mediaProjection = mediaProjectionManager.getMediaProjection(m_resultCode, m_intent);

		/* MediaProjection callback */
		m_mediaCallback = new MediaProjection.Callback() {
			@Override
			public void onStop() {
				m_mediaProjection.unregisterCallback(m_mediaCallback);

				LogFileManager.writeLogFile(2, AppModule.getStrings(R.string.log_screen_capture_stop), false);

				if (null != m_callback) {
					// Notified before destroy(), which clears m_callback.
					m_callback.onStopScreenCapture();
				}

				if (null != m_virtualDisplay) {
					m_virtualDisplay.release();
				}
				if (null != m_imageReader) {
					m_imageReader.setOnImageAvailableListener(null, null);
					m_imageReader.close();
				}

				quitAPShareThread();

				destroy();
			}
		};

		// Projection callbacks arrive on the capture thread.
		m_mediaProjection.registerCallback(m_mediaCallback, m_captureHandler);

		/* Relative position of stop button with respect to the screen */
		m_relativePoint = new RelativePoint(0, 1);

		/* Create ImageReader to receive screen */
		final int max_size = 5;
		// 1888x992 must match the virtual display and the resolution in calculateCaptureArea. Up
		// to 5 images can be held at once.
		m_imageReader = ImageReader.newInstance(1888, 992, PixelFormat.RGBA_8888, max_size);
		m_imageReader.setOnImageAvailableListener(this, m_captureHandler);

		/* Create VirtualDisplay to receive capture data */
		m_virtualDisplay = m_mediaProjection.createVirtualDisplay(DISPLAY_NAME,
				1888, 992,
				AppModule.getContext().getResources().getDisplayMetrics().densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				m_imageReader.getSurface(),
				null, null);
	}

	/**
	 * Set last sent key frame time
	 */
	public void setLastSendKeyFrameTime() {
		m_lastSendTime = System.currentTimeMillis();
	}

	/**
	 * Should to send key frame
	 * @return true -> Should to send, false ->  should not to send
	 */
	public boolean shouldSendKeyFrame() {
		final long interval = 10;
		// Whole seconds by integer division: 9999 ms gives 9 (false) and 10999 ms gives 10 (true).
		long delta = (System.currentTimeMillis() - m_lastSendTime) / 1000;

		return delta >= interval;
	}

	/**
	 * Calculate capture area
	 * @return Rectangle
	 */
	public Rect calculateCaptureArea() {
		/* Display size */
		Point display = AppModule.getDisplaySize();

		/* Aspect ratio of display */
		float displayRatio = (float)display.x / display.y;
		// Equals 1888 / 992.
		float aspectRatio = 1.9032258f;
		Rect captureArea;
		Rect resolution = new Rect(0, 0, 1888, 992);

		if (displayRatio < aspectRatio) {
			// A narrower display occupies a centred column. For 1080x2400, w = 992*1080/2400 =
			// 446, so the column spans x 721 to 1167.
			int w = (int)((resolution.height() * (float)display.x) / display.y);
			captureArea = new Rect(resolution.right / 2 - w / 2, 0, resolution.right / 2 + w / 2, resolution.bottom);
		} else {
			// A wider display occupies a centred band. For 2400x1080, h = 849, so the band spans y
			// 72 to 920, and halving drops one row.
			int h = (int)((resolution.width() * (float)display.y) / display.x);
			captureArea = new Rect(0, resolution.bottom / 2 - h / 2, resolution.right, resolution.bottom / 2 + h / 2);
		}

		return captureArea;
	}

	/**
	 * Analyze the event of the button
	 * @param view - View of the button
	 * @param event - Event of the button
	 */
	public void analyzeBtnEvent(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:

				/* Button rectangle */
				float left = event.getRawX() - AppModule.getContext().getResources().getDimension(R.dimen.icon_size_l) / 2;
				float top = event.getRawY() - AppModule.getContext().getResources().getDimension(R.dimen.icon_size_l) / 2;

				/* Display size */
				Point display = AppModule.getDisplaySize();

				/* Calculate the relative position of the button with respect to the screen */
				float displayRelativeX = left / display.x;
				// Kept as a ratio so calculateBtnPoint can place the button after the display size
				// changes. It falls outside 0..1 when the button is dragged past an edge.
				float displayRelativeY = top / display.y;

				/* Update the relative position with respect to the screen */
				m_relativePoint.set(displayRelativeX, displayRelativeY);

				/* Notice: Notify of movement of button */
				m_callback.onMoveAPShareStopBtn((int) left, (int) top);

				break;
			default:
				break;
		}
	}

	/**
	 * Calculate button position
	 */
	public void calculateBtnPoint() {
		Point display = AppModule.getDisplaySize();
		// Converts the ratios back to pixels: 0.5 on a 1080-wide display gives 540.
		m_callback.onMoveAPShareStopBtn((int)(display.x * m_relativePoint.m_relativeX), (int)(display.y * m_relativePoint.m_relativeY));
	}

	/**
	 * Stop capture
	 */
	public void stopCapture() {
		// Runs on the capture thread, in order with onImageAvailable. The listener is removed
		// before the reader closes.
		m_captureHandler.post(() -> {
			/* Release VirtualDisplay */
			m_virtualDisplay.release();

			/* MediaProjection stop -> Stop screen capture */
			m_mediaProjection.stop();
			/* Callback release */
			m_imageReader.setOnImageAvailableListener(null, null);
			/* Release ImageReader */
			m_imageReader.close();
		});
	}

	/**
	 * Start timer
	 */
	public void startTimer() {
		/* Wait for start of communication */
		m_timer = new Timer();
		// 45 s timeout, run on the Timer thread. destroy() clears every field afterwards.
		final long wait = 45000;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (null != m_callback) {
					m_callback.onTimeOutAPShareReq();
				}

				destroy();
			}
		};
		m_timer.schedule(timerTask, wait);
	}

	/**
	 * Cancel timer
	 */
	public void cancelTimer() {
		if (null != m_timer) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	/**
	 * Called when image is available
	 * @param imageReader - ImageReader
	 */
	@Override
	public void onImageAvailable(ImageReader imageReader) {
		/* Get and convert image data */
		Image image = imageReader.acquireLatestImage();
		// acquireLatestImage discards older queued images and returns null when none is ready.
		if (null == image) {
			return;
		}
		/* Skip while the previous frame is still being sent */
		if (m_isSend) {
			/* Release image */
			image.close();

			return;
		} else {
			m_isSend = true;
		}

		// Copied because the plane buffer is no longer valid once the image is closed.
		ByteBuffer planeBuffer = cloneByteBuffer(image.getPlanes()[0].getBuffer());
		short x = (short)image.getWidth();
		short y = (short)image.getHeight();
		int pixelStride = image.getPlanes()[0].getPixelStride();
		int rowStride = image.getPlanes()[0].getRowStride();
		// Row padding in pixels. With rowStride 7680 and pixelStride 4 on a 1888-wide frame, the
		// padding is (7680-7552)/4 = 32.
		int rowPadding = (rowStride - pixelStride * x) / pixelStride;

		/* Release image */
		image.close();

		/* Send image */
		if (null != m_sendHandler) {
			m_sendHandler.post(() -> {
				// Bitmap widened by the padding so each padded row lines up, then cropped to the
				// frame size.
				Bitmap bitmap = Bitmap.createBitmap(x + rowPadding, y, Bitmap.Config.ARGB_8888);
				bitmap.copyPixelsFromBuffer(planeBuffer);
				planeBuffer.clear();
				Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y);
				bitmap.recycle();
				ByteBuffer pixelBuffer = ByteBuffer.allocate(croppedBitmap.getByteCount());
				croppedBitmap.copyPixelsToBuffer(pixelBuffer);
				// Full frame at offset 0,0 with 4 bytes per pixel: 1888*992*4 = 7491584 bytes.
				m_callback.onAPShareData((short)0, (short)0, x, y, pixelBuffer.array().length, pixelBuffer.array());
				pixelBuffer.clear();
				croppedBitmap.recycle();

				m_isSend = false;
			});
		}
	}

	/**
	 * Constructor
	 * @param callback - Share menu callback
	 */
	public APShareSender(APShareCallback callback) {
		/* Set callback */
		m_callback = callback;
	}

	/**
	 * Allocate thread
	 */
	private void initAPShareThread() {
		/* Capture handler */
		m_captureThread = new HandlerThread(THREAD_CAPTURE);
		m_captureThread.start();
		m_captureHandler = new Handler(m_captureThread.getLooper());

		/* Send handler */
		m_sendThread = new HandlerThread(THREAD_SEND);
		m_sendThread.start();
		m_sendHandler = new Handler(m_sendThread.getLooper());
	}

	/**
	 * Dispose thread
	 */
	private void quitAPShareThread() {
		/* Capture handler */
		m_captureHandler.removeCallbacks(null);
		// quitSafely runs messages already due. join waits until each thread has ended; the capture
		// thread is not joined from itself (onStop runs on it).
		m_captureHandler.getLooper().quitSafely();
		try {
			if (Thread.currentThread() != m_captureThread) {
				m_captureThread.join();
			}
		} catch (InterruptedException e) {
			Logger.e(TAG, e.getMessage());
		}

		/* Send handler */
		m_sendHandler.removeCallbacks(null);
		m_sendHandler.getLooper().quitSafely();
		try {
			m_sendThread.join();
		} catch (InterruptedException e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Clone byte buffer
	 * @param buffer - Source byte buffer
	 * @return Cloned byte buffer
	 */
	private ByteBuffer cloneByteBuffer(ByteBuffer buffer) {
		ByteBuffer ret = ByteBuffer.allocate(buffer.capacity());
		// Rewinds before copying so the copy takes the whole buffer, and after so the source
		// position is reset. flip makes the copy readable from 0.
		buffer.rewind();
		ret.put(buffer);
		buffer.rewind();
		ret.flip();

		return ret;
	}

	/**
	 * Destroy member
	 */
	private void destroy() {
		// Only drops references. Capture resources are released in stopCapture and onStop.
		m_intent = null;
		m_mediaProjection = null;
		m_mediaCallback = null;
		m_virtualDisplay = null;
		m_imageReader = null;
		m_captureThread = null;
		m_captureHandler = null;
		m_sendThread = null;
		m_sendHandler = null;
		m_timer = null;
		m_relativePoint = null;
		m_callback = null;
	}

	/**
	 * Relative point class
	 */
	private static class RelativePoint {
		private float m_relativeX;
		private float m_relativeY;

		/**
		 * Constructor
		 * @param x - X position, ratio
		 * @param y - Y position, ratio
		 */
		private RelativePoint(float x, float y) {
			m_relativeX = x;
			m_relativeY = y;
		}

		/**
		 * Set x and y
		 * @param x - X position, ratio
		 * @param y - Y position, ratio
		 */
		private void set(float x, float y) {
			m_relativeX = x;
			m_relativeY = y;
		}
	}

	/**
	 * Callback interface for AP share
	 */
	public interface APShareCallback {
		void onStopScreenCapture();
		void onAPShareData(short x, short y, short width, short height, int dataLength, byte[] data);
		void onMoveAPShareStopBtn(int x, int y);
		void onTimeOutAPShareReq();
	}
}
