/*
 * Sets up crash reporting for the app process and turns crash files into uploaded logs. A single
 * lazily created instance does the setup in init: it records package, process and app version in
 * the shared CrashReportParams, starts storage config and pingbacks, loads the report policy from
 * shared preferences, then installs the Java thread, native and ANR handlers. postCrashReport and
 * postNativeCrashReport go through handleCrash, which names the log, picks the right file, reads
 * it, posts it gzipped and then sends a pingback. getTraceFile separately searches for a readable
 * ANR trace file.
 */
package com.iqiyi.game.bingo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.crashreporter.AnrHandler;
import com.iqiyi.game.bingo.crashreporter.CrashReporterUtils;
import com.iqiyi.game.bingo.crashreporter.JavaThreadCrashHandler;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.bingo.logupload.LogUploadControl;
import com.iqiyi.game.bingo.logupload.LogUploadInfo;
import com.iqiyi.game.bingo.pingback.BingoPingBack;
import com.iqiyi.game.bingo.pingback.PingBackController;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Bingo {

	/**
	 * Report policy levels; policy starts at NORMAL_REPORT and is passed to the native handler.
	 */
	public final static int NO_REPORT = 0;

	public final static int REPORT_NO_LOG = 1;

	public final static int MICRODUMP = 2;

	public final static int MINIDUMP = 3;

	public final static int NORMAL_REPORT = 4;

	public final static String SDK_VERSION = "1.5.3.1"; 

	protected static Bingo mInstance;
	protected static Object mObj = new Object();
	/**
	 * These switches are only read in initCrashHandler, and nothing in this class changes them.
	 */
	private static boolean bSupportJavaThreadReport = true; 
	private static boolean bSupportNativeReport = true;
	private static boolean bSupportAnrReport = true;

	protected Bingo() {
	};

	/**
	 * Creates the instance on first use, checking again under mObj so callers racing on the first
	 * call share one instance.
	 */
	public static Bingo getInstance() {
		if (mInstance == null) {
			synchronized (mObj) {
				if (mInstance == null) {
					mInstance = new Bingo();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Returns the first readable regular file among three places, tried in order:
	 * /data/anr/traces.txt, then a per-process file, then the path reported by the
	 * dalvik.vm.stack-trace-file system property; returns null when none qualifies.
	 */
	public File getTraceFile() {

		File file = new File("/data/anr/traces.txt");
		boolean isFile = file.isFile();
		boolean canRead = file.canRead();
		if (isFile && canRead) {
			AppLog.d("getTraceFile ok " + file.getAbsolutePath());
			return file;
		} else {
			AppLog.d("can't find /data/anr/traces.txt" + " isFile:" + isFile + " canRead:" + canRead);
		}

		// Example: process name com.example:remote gives /data/anr/traces_com.example:remote.txt.
		String tracesPath = "/data/anr/traces_" + getReportParams().getProcessName() + ".txt";
		file = new File(tracesPath);
		isFile = file.isFile();
		canRead = file.canRead();
		if (isFile && canRead) {
			AppLog.d("getTraceFile ok " + file.getAbsolutePath());
			return file;
		} else {
			AppLog.d("can't find " + tracesPath + " isFile:" + isFile
					+ " canRead:" + canRead);
		}

		String tracePath = "";
		try {
			// Error output is merged into the read stream, so an error message would be read as
			// the path and then fail the file checks.
			Process process = new ProcessBuilder().command("/system/bin/getprop", "dalvik.vm.stack-trace-file")
					.redirectErrorStream(true).start();

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 100);
				// Only the first line is read; readLine returns null if getprop wrote nothing.
				tracePath = reader.readLine();
				AppLog.i("getprop returned " + tracePath);
			} finally {
				if (reader != null) {
					reader.close();
				}
				// The reader is closed and the process destroyed even when reading throws.
				process.destroy();
			}
		} catch (IOException e) {
			// A failure to start getprop or to close the reader leaves an empty path, which leads
			// to the null return.
			tracePath = "";
		}

		if (tracePath != null && tracePath.length() > 0) {
			AppLog.d("trace file path " + tracePath);
			file = new File(tracePath);
			isFile = file.isFile();
			canRead = file.canRead();
			if (isFile && canRead) {
				AppLog.d("getTraceFile ok " + file.getAbsolutePath());
				return file;
			} else {
				AppLog.d("getTraceFile fail. isFile?" + isFile + " canRead?" + canRead);
			}
		} else {
			AppLog.d("getTraceFile fail");
		}

		return null;
	}

	public CrashReportParams getReportParams() {
		return CrashReportParams.getInstance();
	};

	protected Context mContext = null;
	protected boolean bInit = false;

	/**
	 * Defaults that getCrashPolicy replaces with stored values from the crash_policy preferences
	 * when present.
	 */
	public int policy = Bingo.NORMAL_REPORT; 
	public int max_count = 50; 
	public int log_size = 200; 

	/**
	 * Runs once: a later call returns early if bInit is set or a context was already stored, so a
	 * call after an earlier init stopped part way also does nothing.
	 */
	public void init(Context context) {
		AppLog.fd("initialize version: " + SDK_VERSION);

		AppLog.i("KPI bingo init start");
		if (bInit) {
			AppLog.w("initialized already...");
			return;
		}

		if (mContext != null) {
			AppLog.d("bingo already initialized!");
			return;
		}

		// The application context is kept instead of the caller's, so the long-lived singleton
		// does not hold an activity.
		mContext = context.getApplicationContext();

		getReportParams().setPackageName(mContext.getPackageName());

		String processName = getReportParams().getProcessName();

		// The process name falls back from the stored value to the application's processName, then
		// to the package name.
		if (TextUtils.isEmpty(processName)) {
			processName = mContext.getApplicationInfo().processName;

			if (TextUtils.isEmpty(processName))
				processName = mContext.getPackageName();
		}

		getReportParams().setProcessName(processName);

		AppLog.d("-- package name:" + getReportParams().getPackageName());
		AppLog.d("-- process name:" + getReportParams().getProcessName());

		getReportParams().setAppVersion(CrashReporterUtils.getPackageVersion(mContext));

		StorageConfigMgr.getInstance().init(mContext);

		BingoPingBack.getInstance().addBasicCrashParams(mContext).resendPreviousPingback();

		// Runs after storage config and pingback setup, using the process name resolved above.
		initCrashHandler(mContext, getReportParams().getProcessName());

		AppLog.i("KPI bingo init end");
	}

	/**
	 * Does nothing for a null context, which leaves bInit false.
	 */
	private void initCrashHandler(Context context, String processName) {

		if (context == null) {
			return;
		}

		// Must run before the handlers, since the native and ANR handlers take policy, max_count
		// and log_size.
		getCrashPolicy();

		if (bSupportJavaThreadReport) {
			JavaThreadCrashHandler.getInstance().init(context, processName);
		}

		// Native reporting is also skipped when the report parameters disable it.
		if (bSupportNativeReport && !getReportParams().isNativeReportDisabled()) {
			NativeCrashHandler.getInstance().init(context, processName, policy, max_count, log_size);
		}

		if (bSupportAnrReport) {
			AnrHandler.getInstance().init(context, processName, max_count, log_size);
		}

		bInit = true;

		// Remaining crash files are posted only while Wi-Fi is on.
		if (CrashReporterUtils.isWifiOn(context)) {
			LogUploadControl.postRemainedCrashFiles();
		}
	}

	/**
	 * When called from handleCrash, the shared map already holds the bug type and log name set
	 * there; it is sent using the stored context.
	 */
	protected void sendPingback(Context context, String processName, String bug_type, String crashLogPath) {
		HashMap<String, String> paramMap = getReportParams().getCurParamMap();
		PingBackController.getInstance().crashPingback(mContext, paramMap);
	}
	/**
	 * The bug type is set before the log is built so both the upload and the pingback see it; the
	 * pingback goes out even when constructCrashLog skips the upload.
	 */
	public void handleCrash(Context context, String processName, String bug_type, String origin_file) {
		getReportParams().setBug_type(bug_type);
		constructCrashLog(context, processName, bug_type, origin_file);

		sendPingback(context, processName, bug_type, origin_file);
	}

	/**
	 * Uses the context stored by init, so init must have run first.
	 */
	public void postCrashReport(String processName, String origin_file) {
		handleCrash(mContext, processName, LogUploadControl.BUG_TYPE_JAVA_CRASH, origin_file);
	}

	/**
	 * Same path as postCrashReport, tagged as a native crash.
	 */
	public void postNativeCrashReport(String processName, String origin_file) {
		handleCrash(mContext, processName, LogUploadControl.BUG_TYPE_NATIVE_CRASH, origin_file);
	}

	private long getSystemTimeMillis() {
		return SystemClock.uptimeMillis();
	}

	private long getSystemCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Names the log as the product type, a dot and the current time in milliseconds, and stores
	 * that name in the shared params. Example: product type X at 1000 ms gives X.1000.
	 */
	private PackageInfo getPackageInfo(String packageName, String bug_type) {
		String serialNumber = getReportParams().getProduct_type();

		long timeNow = getSystemCurrentTimeMillis();

		String logName = serialNumber + "." + timeNow;

		getReportParams().setLog_name(logName);

		return new PackageInfo(packageName, logName, bug_type, serialNumber, "uid", "", timeNow + "");
	}

	/**
	 * Always returns null. Skips the upload when no product type is registered; native and ANR
	 * reports upload the given file as is, while any other bug type maps it through
	 * getCrashUpLoadPath and stops if that yields an empty path.
	 */
	protected String constructCrashLog(Context context, String processName, String bug_type, String origin_file) {

		PackageInfo crashPackageInfo = getPackageInfo(processName, bug_type);

		String uploadPath = null;

		if (LogUploadControl.BUG_TYPE_JAVA_CRASH.equals(bug_type)) {
			AppLog.d("handleCrash: " + bug_type + " packgeName:" + crashPackageInfo.getPackageName() + " uid:"
					+ crashPackageInfo.getUid() + " origin file:" + origin_file);
		} else {
			AppLog.d("handleCrash:" + bug_type + " receiver packgeName: " + crashPackageInfo.getPackageName()
					+ " uid= " + crashPackageInfo.getUid());
		}

		if (TextUtils.isEmpty(crashPackageInfo.getProductType())) {
			AppLog.i("handleCrash: do not report log of [" + processName
					+ "], because of no ProductType registered");
			return null;
		}

		if (LogUploadControl.BUG_TYPE_NATIVE_CRASH.equals(bug_type)) {
			uploadPath = origin_file;
		} else if (LogUploadControl.BUG_TYPE_ANR.equals(bug_type)) {
			uploadPath = origin_file;
		} else {
			String JavaCrashUpLoadPath = CrashReporterUtils.getCrashUpLoadPath(origin_file);
			if (TextUtils.isEmpty(JavaCrashUpLoadPath)) {
				AppLog.e("handleCrash: error: JavaCrashUpLoadPath is empty, return");
				return null;
			}
			uploadPath = JavaCrashUpLoadPath;
		}
		uploadLog(context, crashPackageInfo, uploadPath, bug_type);
		return null;
	}

	private void uploadLog(Context context, PackageInfo crashPackageInfo, String uploadPath, String bug_type) {

		AppLog.d("uploadLog: crashFile:" + uploadPath);
		// Millisecond timestamp of the upload, not of the crash.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		String curTime = dateformat1.format(new Date());

		BufferedReader fBr = null;
		try {
			LogUploadInfo crashLogInfo = new LogUploadInfo().setBugType(bug_type).setProductType(getReportParams().getProduct_type())
					.setProductVersion(getReportParams().getAppVersion()).setSN(CrashReporterUtils.getSerialNumber())
					.setSdkVersion(getReportParams().getSdk_ver()).setSdkMVersion(getReportParams().getSdk_mver())
					.setRomVersion(CrashReporterUtils.getOsVersion()).setMacAddress(CrashReporterUtils.getWifiMacAddress(context))
					.setTimeStamp(curTime).setProductName(getReportParams().getPackageName())
					.setProductId(getReportParams().getGame_id()).setLogName(getReportParams().getLog_name());

			// The whole file is read into memory before posting.
			fBr = new BufferedReader(new FileReader(uploadPath));
			StringBuilder infoContent = new StringBuilder();
			String info = "";
			while ((info = fBr.readLine()) != null) {
				// Each line gets a leading newline, so lines a and b become "\na\nb".
				info = "\n" + info;
				infoContent.append(info);
			}
			crashLogInfo.setLogContent(infoContent.toString());
			LogUploadControl.postGzipLog(crashLogInfo, uploadPath, bug_type);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fBr != null)
					fBr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void getCrashPolicy() {
		if (mContext != null) {
			// Mode 4 is Context.MODE_MULTI_PROCESS, so values written by another process are
			// picked up; each missing key keeps the current default.
			SharedPreferences preferences = mContext.getSharedPreferences("crash_policy", 4);
			this.policy = preferences.getInt("reportType", this.policy);
			this.max_count = preferences.getInt("reportLimit", this.max_count);
			this.log_size = preferences.getInt("logSize", this.log_size);
			AppLog.i("getCrashPolicy:type " + this.policy + " limit " + this.max_count + " log_size " + this.log_size);
		}
	}
}
