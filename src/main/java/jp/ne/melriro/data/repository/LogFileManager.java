package jp.ne.melriro.data.repository;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.ne.melriro.core.LiveOn;
import jp.ne.melriro.mobile.AppModule;
import jp.ne.melriro.mobile.Logger;
import jp.ne.melriro.mobile.R;
import jp.ne.melriro.mobile.ShareParts;
import jp.ne.melriro.presentation.controller.ActivityControllerInterface;

/**
 * Log file manager
 */
public class LogFileManager extends FileManager {
	private static final String TAG = LogFileManager.class.getSimpleName();
	private static final String THREAD_LOG = "log";
	private static final String FILE_NAME_PREFIX = "log_";
	private static final String EXTENSION_TXT = ".txt";

	/**
	 * Stays empty when no external files directory exists, and startRecord then starts nothing.
	 */
	private static String s_logDirPath = "";
	private static HandlerThread s_logFileThread;
	private static Handler s_logFileHandler;
	/**
	 * Defaults that init replaces with stored preferences when they exist.
	 */
	private static boolean s_logEnabled = true;	/* Log enabled */
	private static int s_logFileMax = 10;		/* Log file count max */
	/**
	 * Empty means no active file: writeLogFile drops every message while it is empty.
	 */
	private static String s_logFileName = "";

	/**
	 * Private constructor
	 */
	private LogFileManager() {}

	/**
	 * Init log dir path
	 * @param context - Activity context
	 * @param ac - Activity controller interface
	 */
	public static void init(final Context context, ActivityControllerInterface ac) {
		s_acInterface = ac;

		/* Load shared preferences info */
		if (null != AppModule.prefReader("log", "logEnable")) {
			s_logEnabled = Boolean.parseBoolean(AppModule.prefReader("log", "logEnable"));
		}
		if (null != AppModule.prefReader("log", "logFileCount")) {
			// Only strings that parsed as an int are saved by setLogFileCountMax.
			s_logFileMax = Integer.parseInt(AppModule.prefReader("log", "logFileCount"));
		}

		/* Get external storage app specific files */
		File path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		if (null != path) {
			// The trailing slash is needed because callers append bare file names to this path.
			s_logDirPath = path.getPath() + "/log/";
		}
	}

	/**
	 * Start recording
	 */
	public static void startRecord() {
		if (s_logEnabled && !TextUtils.isEmpty(s_logDirPath)) {
			/* Start thread */
			s_logFileThread = new HandlerThread(THREAD_LOG);
			s_logFileThread.start();
			// Handler on the log thread, so file writes leave the caller's thread and run in
			// posting order.
			s_logFileHandler = new Handler(s_logFileThread.getLooper());

			/* Create log file */
			if (!createLogFile()) {
				/* Error */
				Logger.e(TAG, "Failed to create logFile.");
			}
		}
	}

	/**
	 * Finish recording
	 */
	public static void finishRecord() {
		/* Check log file thread */
		if ((null != s_logFileThread) && s_logFileThread.isAlive()) {
			/* Finish thread */
			final HandlerThread logFileThread = s_logFileThread;
			final Handler logFileHandler = s_logFileHandler;
			logFileHandler.post(() -> {
				// This runs as a posted task, so writes queued before finishRecord still reach the
				// file first. Clearing the name makes later writeLogFile calls drop their
				// messages.
				if (s_logFileThread == logFileThread) {
					s_logFileName = "";
					s_logFileHandler = null;
					s_logFileThread = null;
				}

				// Removes anything queued after this task before the looper quits.
				logFileHandler.removeCallbacksAndMessages(null);

				logFileThread.quitSafely();
			});
		}
	}

	/**
	 * Write data to log file
	 * @param level - Log level (0: error, 1: warn, 2: info, 3: debug)
	 * @param logStr - Log message
	 * @param isLogFileFormat - Flag indicating whether log file format
	 */
	public static void writeLogFile(int level, String logStr, boolean isLogFileFormat) {
		/* Check enable flag */
		if (!s_logEnabled) {
			return;
		}

		/* Check log file thread */
		Handler logFileHandler = s_logFileHandler;
		if ((null != s_logFileThread) && (null != logFileHandler) && !TextUtils.isEmpty(s_logFileName)) {
			/* Check log level: debug logs are not written */
			if (3 == level) {
				/* Ignore */
				return;
			}

			String writeBuffer = "";
			// True means logStr is already formatted. Otherwise the controller formats it, and
			// with no controller the message is dropped.
			if (isLogFileFormat) {
				/* Log file format */
				writeBuffer = logStr;
			} else {
				/* Check activity controller interface */
				if (null == s_acInterface) {
					/* Ignore */
					return;
				}
				writeBuffer = s_acInterface.writeLog(level, logStr);
			}

			/* Console output */
			writeConsole(level, writeBuffer);
			String finalWriteBuffer = writeBuffer;
			logFileHandler.post(() -> {
				// A return of 1 runs both checks, -2 runs only the count check and 0 runs only the
				// size check.
				int ret = writeTextFile(s_logDirPath, s_logFileName, finalWriteBuffer, StandardCharsets.UTF_8, true);
				if (1 == ret || -2 == ret) {
					/* Check log file count */
					checkLogFileCount();
				}
				if (1 == ret || 0 == ret) {
					/* Check log file total size */
					checkLogFileTotalSize();
				}
			});
		}
	}

	/**
	 * Read log file data
	 * @param fileName - File name
	 * @return Data that was read from file
	 */
	public static String readLogFileData(String fileName) {
		// fileName has no extension, as in the names from getLogFileList.
		return readTextFileData(s_logDirPath + fileName + EXTENSION_TXT, StandardCharsets.UTF_8);
	}

	/**
	 * Delete log file
	 * @param fileName - File name
	 * @return true -> Succeeded, false -> fault
	 */
	public static boolean deleteLogFile(String fileName) {
		return deleteFile(s_logDirPath + fileName + EXTENSION_TXT);
	}

	/**
	 * Get log file list
	 * @param isSort - Sort descending order for file names
	 * @return Log file list
	 */
	public static ArrayList<Map<String, String>> getLogFileList(boolean isSort) {
		/* Log files exist check */
		FilenameFilter filter = (dir, name) -> name.matches(FILE_NAME_PREFIX + "[0-9]{8}_[0-9]{6}\\.(txt)");
		// Matches only names like log_12345678_123456.txt. A null listing is returned as null and
		// every caller checks for it.
		File[] files = getFileList(s_logDirPath, filter);
		if (null == files) {
			return null;
		}

		/* Check sort */
		if (isSort) {
			/* Sort descending order */
			Arrays.sort(files, Collections.reverseOrder());
		}

		// Each map holds one entry: the file name without ".txt" mapped to its size in kilobytes.
		ArrayList<Map<String, String>> logFiles = new ArrayList<>();
		/* Store log file info */
		for (File file : files) {
			Map<String, String> logFile = new HashMap<>();
			String fileName = file.getName();
			String name = fileName.substring(0, fileName.lastIndexOf("."));
			/* Unit conversion from bytes to kilobytes */
			double fileSizeInKiloBytes = file.length() / 1024.0;
			// Rounds up to two decimals: 1500 bytes is 1.46484375 KB, shown as "1.47".
			logFile.put(name, new BigDecimal(fileSizeInKiloBytes).setScale(2, BigDecimal.ROUND_UP).toString());
			logFiles.add(logFile);
		}
		return logFiles;
	}

	/**
	 * Get log file path list
	 * @param logFileList - Log file list
	 * @return Log file path list
	 */
	public static ArrayList<Uri> getLogFilePathList(ArrayList<String> logFileList) {
		ArrayList<Uri> filePaths = new ArrayList<>();

		/* Log file list loop */
		for (String fileNames : logFileList) {
			// Names arrive without extension; ".txt" is appended here.
			filePaths.add(AppModule.createUri(s_logDirPath + fileNames + EXTENSION_TXT));
		}

		return filePaths;
	}

	/**
	 * Set log enable flag
	 * @param logEnabled - Log enable flag
	 */
	public static void setLogEnable(boolean logEnabled) {
		// Only changes what writeLogFile accepts; the log thread is neither started nor stopped.
		s_logEnabled = logEnabled;
		/* Save shared preferences info */
		AppModule.prefWriter("log", "logEnable", String.valueOf(logEnabled));
	}

	/**
	 * Get log enable flag
	 * @return Log enable flag
	 */
	public static boolean isLogEnable() {
		return s_logEnabled;
	}

	/**
	 * Set log file count max
	 * @param logFileCountMax - Log file count(String)
	 */
	public static void setLogFileCountMax(String logFileCountMax) {
		/* Format check */
		int temp;
		try {
			// Non-numeric input leaves both the limit and the stored preference unchanged.
			temp = Integer.parseInt(logFileCountMax);
		} catch (NumberFormatException nfe) {
			/* Ignore */
			return;
		}

		/* Check change */
		if (s_logFileMax != temp) {
			// The preference is written only when the parsed value differs, and the original
			// string is stored.
			s_logFileMax = temp;
			/* Save shared preferences info */
			AppModule.prefWriter("log", "logFileCount", logFileCountMax);
		}
	}

	/**
	 * Get log file count max
	 * @return Log file count max
	 */
	public static String getLogFileCountMax() {
		return String.valueOf(s_logFileMax);
	}

	/**
	 * Get log file count
	 * @return Log file count
	 */
	public static int getLogFileCount() {
		/* Log file count */
		ArrayList<Map<String, String>> logFileList = getLogFileList(false);
		int count = 0;
		// 0 when the directory cannot be listed.
		if (null != logFileList) {
			count = logFileList.size();
		}

		return count;
	}

	/**
	 * Get log file total size
	 * @return Total size (String)(megabyte)
	 */
	public static String getLogFileTotalSize() {
		/* Log files exist check */
		FilenameFilter filter = (dir, name) -> name.matches(FILE_NAME_PREFIX + "[0-9]{8}_[0-9]{6}\\.(txt)");
		double fileTotalSize = getFileTotalSize(s_logDirPath, filter);
		/* Unit conversion from bytes to megabyte */
		double fileTotalSizeInMegaBytes = fileTotalSize / Math.pow(1024, 2);

		// Rounds up: 11010048 bytes is exactly 10.5 MB, giving "10.50". A sum just over 10 MB
		// already reads "10.01".
		return new BigDecimal(fileTotalSizeInMegaBytes).setScale(2, BigDecimal.ROUND_UP).toString();
	}

	/**
	 * Create log file
	 * @return true -> Succeeded, false -> fault
	 */
	private static boolean createLogFile() {
		// The name must match the getLogFileList pattern, or this file is skipped by listing and
		// cleanup.
		String fileName = FILE_NAME_PREFIX + ShareParts.getDateTime("_", "", "") + EXTENSION_TXT;
		if (createFile(s_logDirPath, fileName)) {
			// Set before the writes below, because writeLogFile drops messages while the name is
			// empty.
			s_logFileName = fileName;

			/* Check log file count */
			checkLogFileCount();

			/* Device model, Android version, App version */
			writeLogFile(2, String.format(AppModule.getStrings(R.string.log_device_app_info),
					Build.MODEL, Build.VERSION.RELEASE, "3.8.0"), false);

			/* System on Chip */
			if (LiveOn.isSupportSdk(Build.VERSION_CODES.S)) {
				// Build.SOC_MANUFACTURER and Build.SOC_MODEL exist only from Android S.
				writeLogFile(2, AppModule.getStrings(R.string.log_device_cpu_info,
						Build.SOC_MANUFACTURER, Build.SOC_MODEL), false);
			}

			return true;
		}

		return false;
	}

	/**
	 * Check log file count
	 */
	private static void checkLogFileCount() {
		/* Delete old log file */
		ArrayList<Map<String, String>> logFileList = getLogFileList(true);
		if (null != logFileList) {
			// The list is sorted by descending name, so indexes count down from the end of the
			// list. The directory is recounted on every pass. With a limit of 10 and 12 files, the
			// entries at indexes 11 and 10 are deleted.
			int cnt = getLogFileCount();
			while (s_logFileMax < getLogFileCount()) {
				// The break ends the loop once the list is used up, even if deletions did not
				// lower the count.
				if (0 < cnt--) {
					for (String key : logFileList.get(cnt).keySet()) {
						deleteFile(s_logDirPath + key + EXTENSION_TXT);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Check log file total size
	 */
	private static void checkLogFileTotalSize() {
		/* Delete old log file */
		ArrayList<Map<String, String>> logFileList = getLogFileList(true);
		if (null != logFileList) {
			int cnt = getLogFileCount();
			// The limit is 10 MB, compared against the rounded-up string from getLogFileTotalSize.
			final float totalFileSizeMax = 10;
			while (totalFileSizeMax < Float.parseFloat(getLogFileTotalSize())) {
				if (0 < cnt--) {
					for (String key : logFileList.get(cnt).keySet()) {
						deleteFile(s_logDirPath + key + EXTENSION_TXT);
					}
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Write data to console
	 * @param level - Log level
	 * @param logStr - Log message
	 */
	private static void writeConsole(int level, String logStr) {
		/* Console output */
		switch (level) {
			// Other levels print nothing here but still reach the file.
			case 0:
				Logger.e(logStr);
				break;
			case 1:
				Logger.w(logStr);
				break;
			case 2:
				Logger.i(logStr);
				break;
			case 3:
				Logger.d(logStr);
				break;
			default:
				break;
		}
	}
}
