/*
 * Runs log uploads, report uploads and upload-need checks on one dedicated HandlerThread. Callers
 * post ReportBody, UploadBody, UploadCheckBody or UploadCheckForCdnBody objects, and UploadHandler
 * dispatches each one by type, either to the flush, zip and send path or to a check path. Sends go
 * through IHttpDelegate when one is set and through INxHttpClient otherwise. A failure reschedules
 * the same body with a growing delay until a shared counter reaches 3, and then an error code is
 * sent to the server. The check path downloads a gzipped SQLite config and picks the newest row
 * that matches this device and package and is not in the saved trace id list.
 */
package com.oplus.log.uploader;

import dto.LogConfigDto;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.oplus.log.HLog;
import com.oplus.log.ISimpleLog;
import com.oplus.log.Settings;
import com.oplus.log.UrlProvider;
import com.oplus.log.ErrorLogHelper;
import com.oplus.log.appender.ILogAppender;
import com.oplus.log.config.DynConfigManager;
import com.oplus.log.core.LoganModel;
import com.oplus.log.core.bean.NxResponseBean;
import com.oplus.log.core.bean.TimerCheckParam;
import com.oplus.log.log.SimpleLog;
import com.oplus.log.nx.http.INxHttpClient;
import com.oplus.log.nx.http.NxFile;
import com.oplus.log.nx.http.NxRequest;
import com.oplus.log.nx.http.NxResponse;
import com.oplus.log.nx.obus.StatisticsHelper;
import com.oplus.log.util.AESUtils;
import com.oplus.log.util.AppUtil;
import com.oplus.log.util.BaseInfoUtil;
import com.oplus.log.util.DBUtil;
import com.oplus.log.util.DateUtil;
import com.oplus.log.util.GzipUtils;
import com.oplus.log.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadManager {
    private static final String TAG = "NearX-HLog_UploadManager";

    /**
     * Never null after the one-argument constructor, which substitutes a default Settings; the
     * other two constructors leave it null when given null.
     */
    private Settings mSettings;

    /**
     * Retry counter shared by the upload and report paths. Each failure increments it before
     * scheduling a retry, and both a success and running out of retries reset it to 0, so failures
     * of different bodies count together.
     */
    private int mCount = 0;

    /**
     * Bound to mUploadThread's looper, so every posted body and every retry is handled one message
     * at a time on that thread.
     */
    private UploadHandler mHandler;

    private UploaderListener mUploaderListener;

    private ReportUploaderListener mReportUploaderListener;

    private static final String UPLOAD_TAG = "HLog_upload_log_info";
    private static final String REPORT_TAG = "HLog_report_log_info";
    /**
     * Appended to UrlProvider.getHost() and followed by the business name to form the config
     * download URL, e.g. host + /usertrace/log/cdn/config/ + business.
     */
    private static final String CDN_CHECK_CONFIG = "/usertrace/log/cdn/config/";

    /**
     * Created first in every constructor, so quitThread can always reach it; it is started only
     * when initThread runs.
     */
    public HandlerThread mUploadThread;
   /**
     * 存储 zip 文件路径
     */
    private  String zipLogPath =  null;

    /**
     * Client for the default send path; only the two constructors that take a SimpleLog read it
     * from settings.
     */
    private INxHttpClient mNxHttpClient;
    /**
     * Supplies the zip file limit and receives the chosen config row. The three-argument
     * constructor replaces this default instance with its own argument.
     */
    private DynConfigManager mDynConfigManager = new DynConfigManager();
    /**
     * Appender flushed before zipping; it is set only through setIAppender.
     */
    private ILogAppender mAppender;
    private ISimpleLog mLog;
    private SimpleLog mSimpleLog;

    /**
     * When non-null, upload sends, report sends and upload error codes take the ...Old branches
     * through this delegate instead of mNxHttpClient. doUploadChecker works only through it, while
     * reportErrorCode and the config download always use mNxHttpClient.
     */
    private IHttpDelegate mIHttpDelegate;

    /**
     * Null is ignored, so once a delegate is set it cannot be cleared here and the delegate
     * branches stay in use.
     */
    public void setHttpDelegate(IHttpDelegate httpDelegate) {
        if (null != httpDelegate)
            this.mIHttpDelegate = httpDelegate;
    }

    public UploadManager(Settings logConfig) {
        // The thread is named after the runtime class of this instance.
        this.mUploadThread = new HandlerThread(UploadManager.this.getClass().getName());
        this.mSettings = (logConfig == null) ? (new Settings()) : logConfig;
        // A single zip path is reused by every upload and report, e.g. an upload path /a/b gives
        // /a/b/.zip; each success and each failure deletes it.
        zipLogPath = mSettings.getUploadPath() + File.separator + ".zip";
        // This constructor never sets mNxHttpClient, mLog or mSimpleLog, so only a delegate taken
        // from settings can carry sends.
        if(null != mSettings.getHttpDelegate()){
            this.mIHttpDelegate = mSettings.getHttpDelegate();
        }
        initThread();
    }

    public UploadManager(Settings settings,  SimpleLog simpleLog) {
        this.mUploadThread = new HandlerThread(UploadManager.this.getClass().getName());
        // On null settings it logs and returns before initThread, so the thread is not started and
        // mHandler stays null.
        if (null == settings) {
            Log.e(TAG, "init UploadManager fail, logConfig is null");
            return;
        }
        this.mSettings = settings;
        zipLogPath = mSettings.getUploadPath() + File.separator + ".zip";
        // mSimpleLog and mLog refer to the same object. The delegate branches log through mLog,
        // and the URL builders receive one or the other.
        mNxHttpClient  = mSettings.getNxHttpClient();
        mSimpleLog = simpleLog;
        mIHttpDelegate = mSettings.getHttpDelegate();
        mLog  = simpleLog;
        initThread();
    }
    /**
     * Same as the two-argument constructor, except that the caller's DynConfigManager replaces the
     * default one for the zip limit and for storing chosen configs.
     */
    public UploadManager(Settings settings, DynConfigManager dynConfigManager,  SimpleLog simpleLog) {
        this.mUploadThread = new HandlerThread(UploadManager.this.getClass().getName());
        if (null == settings) {
            Log.e(TAG, "init UploadManager fail, logConfig is null");
            return;
        }
        this.mSettings = settings;
        zipLogPath = mSettings.getUploadPath() + File.separator + ".zip";
        mNxHttpClient  = mSettings.getNxHttpClient();
        mDynConfigManager = dynConfigManager;
        mSimpleLog = simpleLog;
        mIHttpDelegate = mSettings.getHttpDelegate();
        mLog  = simpleLog;
        initThread();
    }

    /**
     * Getters and setters for the two outcome listeners; either listener may stay null, and every
     * call site checks for that before calling it.
     */
    public ReportUploaderListener getReporterListener() {
        return mReportUploaderListener;
    }

    public UploaderListener getUploaderListener() {
        return mUploaderListener;
    }

    /**
     * A null appender is ignored and the previous one is kept.
     */
    public void setIAppender(ILogAppender appender) {
        if (null != appender)
            mAppender = appender;
    }

    public void setReporterListener(ReportUploaderListener reporterListener) {
        mReportUploaderListener = reporterListener;
    }

    public void setUploaderListener(UploaderListener listener) {
        mUploaderListener = listener;
    }

    /**
     * quitSafely lets messages that are already due run but drops delayed ones, so retries that
     * are still pending are discarded.
     */
    public void quitThread() {
        if (mUploadThread != null) {
            mUploadThread.quitSafely();
        }
    }

    /**
     * getLooper blocks until the started thread has created its looper, which lets the handler be
     * built right after start. A HandlerThread can be started only once, so this must run once per
     * instance.
     */
    private void initThread() {
        mUploadThread.start();
        this.mHandler = new UploadHandler(mUploadThread.getLooper());
    }

    /**
     * 上报数据,结构体定义参考ReportBody
     *
     * @param reportBody 上报数据
     * @param delay 延迟时间(ms)
     */
    public void sendMessageForReport(ReportBody reportBody, int delay) {
        // The body travels in msg.obj, and handleMessage routes it to reportUploadFile by its
        // type. Retries repost the same ReportBody through this method.
        Message message = Message.obtain();
        message.obj = reportBody;
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Reports a final report failure to the server. It builds a report URL with an empty file
     * name, errorCode where doReportUpload puts the file count and errMsg where it puts an empty
     * string, sends it with no file through mNxHttpClient and ignores the response.
     */
    private void reportErrorCode(ReportBody reportBody, int errorCode, String errMsg) {
        if (mNxHttpClient == null) {
            HLog.e(REPORT_TAG, "upload code error : HttpDelegate is null");
            return;
        }
        if (reportBody == null) {
            HLog.e(REPORT_TAG, "upload code error : UploadBody is null");
            return;
        }
        try {
            // Uses the configured trace package when it is non-empty and otherwise this app's
            // package name; every URL builder below repeats this rule.
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ? AppUtil.getPackageName(AppUtil.getAppContext()) : mSettings.getTracePkg();
            String reportCode = UrlProvider.makeReportUrl(reportBody.business,
                    reportBody.specificId,
                    "",
                    errorCode, errMsg,
                    reportBody.subType,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg, reportBody.MDPName,
                    reportBody.reportReason, reportBody.endTime,
                    zipLogPath, reportBody.MDPValue, mSimpleLog);
            HLog.d(TAG, "reportUpload Error Code: " + reportCode);
            NxRequest request = new NxRequest();
            request.setUrl(reportCode);
            mNxHttpClient.sendRequest(request);
        } catch (Exception e) {
            HLog.e(REPORT_TAG, "upload code error:" + e);
        }
    }

    private void reportUploadFile(ReportBody reportBody) {
        //仅wifi上传压缩文件
        if (reportBody.useWifi && !BaseInfoUtil.isWifiStatusConnect()) {
            // A Wi-Fi refusal is final. It sends code -121 and notifies the listener without
            // calling reportUploadFailed, so there is no retry and mCount is left untouched.
            HLog.w(REPORT_TAG, "upload task need wifi connect");
            reportErrorCode(reportBody, -121,
                    "upload task need wifi connect");
            if (mReportUploaderListener != null) {
                mReportUploaderListener.onReporterFailed("upload task need wifi connect", reportBody);
            }
        } else {
            try {
                // flush 完成后再打包上报
                if (null != mAppender) {
                    // Zipping happens inside onComplete, after the appender's flush finishes, so
                    // logs written before this call are in the files. When mAppender is null,
                    // nothing is flushed, zipped or sent and no listener is called.
                    mAppender.flush(new LoganModel.OnActionCompleteListener() {
                        @Override
                        public void onComplete() {
                            // Also asks the registered flush callback to flush all processes, then
                            // waits 500 ms before zipping.
                            Settings.IFlushCallback flushCallback = HLog.getFlushCallback();
                            if (null != flushCallback){
                                flushCallback.flushAllProcess();
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            // Zips the logs between startTime and endTime for specificId into
                            // zipLogPath, up to the configured maximum number of files. onZipError
                            // goes into the retry logic, and onZipOk sends the file together with
                            // its file count.
                            FileZipper.makeUploadFiles(reportBody.startTime, reportBody.endTime,
                                    mSettings, zipLogPath, reportBody.specificId, mDynConfigManager.getZipMaxFile(),
                                    new FileZipper.OnZipFileListener() {
                                        @Override
                                        public void onZipError(int errorCode, String msg) {
                                            reportUploadFailed(reportBody, errorCode, msg);

                                        }

                                        @Override
                                        public void onZipOk(int count, File zipFile) {
                                            doReportUpload(reportBody, count, zipFile);
                                        }
                                    });
                        }
                    });
                }
            } catch (Exception e) {
                // An exception while starting the flush is handled like a send failure and retried
                // with code -1.
                reportUploadFailed(reportBody, -1, e.toString());
            }

        }
    }

    /**
     * Resets the shared retry counter, removes the zip and passes the response to the report
     * listener; the wrapper comes from either send path.
     */
    private void reportUploadSuccess(ResponseWrapper response) {
        mCount = 0;
        FileZipper.deleteZipFile(zipLogPath);
        if (mReportUploaderListener != null) {
            mReportUploaderListener.onReporterSuccess(response);
        }
    }

    private void reportUploadFailed(ReportBody reportBody, int code, String msg) {
        // The zip is deleted on every failure, so each retry runs the flush and zip again over the
        // original time range.
        FileZipper.deleteZipFile(zipLogPath);
        //重试3次
        if (mCount >= 3) {
            HLog.w(REPORT_TAG, "report upload failed");
            mCount = 0;

            if (mReportUploaderListener != null) {
                mReportUploaderListener.onReporterFailed("run out of retry:" + msg, reportBody);
            }
            // The final failure is recorded in statistics as false, and the error code is sent to
            // the server.
            StatisticsHelper.getInstances().pushLogFiles(reportBody.business, reportBody.specificId, false);
            reportErrorCode(reportBody, code, msg);
        } else {
            TimerCheckParam timerCheckParam = mSettings.getTimerCheckParam();
            if (timerCheckParam != null && timerCheckParam.isEnableDelayRetry()) {
                // With delayed retry enabled, the delay is the configured seconds times the
                // attempt number, e.g. 5 s gives 5000, 10000 and then 15000 ms. The product is an
                // int because sendMessageForReport takes an int delay.
                int delay = (int) (timerCheckParam.getDelayRetrySecond() * 1000L) * (++mCount);
                sendMessageForReport(reportBody, delay);
            } else {
                // Default spacing of 2000 ms per attempt number, as traced above.
                sendMessageForReport(reportBody, 2000 * (++mCount));
            }
        }
    }

    /**
     * 检查是否需要上报，返回判定结果和取消上报的原因
     */
    public void sendMessageForUploadChecker(String business, String uuid, UploadCheckerListener uploadCheckerListener) {
        // The uuid is stored in the subType field and comes back as the uuid argument of
        // doUploadChecker.
        UploadCheckBody uploadCheckBody = new UploadCheckBody(business, uuid);
        uploadCheckBody.setUploadCheckerListener(uploadCheckerListener);
        Message message = Message.obtain();
        message.obj = uploadCheckBody;
        // Posted at the front of the queue, so a check runs before bodies already waiting, though
        // not before the message being handled now.
        mHandler.sendMessageAtFrontOfQueue(message);
    }

    public void sendMessageForUploadCheckerForCdn(String business, UploadCheckerForCdnListener uploadCheckerListener) {
        Message message = Message.obtain();
        UploadCheckForCdnBody uploadCheckBody = new UploadCheckForCdnBody(business);
        uploadCheckBody.setUploadCheckerForCdnListener(uploadCheckerListener);
        message.obj = uploadCheckBody;
        // Also posted at the front; the app context is looked up only when the handler runs the
        // check.
        mHandler.sendMessageAtFrontOfQueue(message);
    }

    private void doUploadChecker(String business, String uuid, UploadCheckerListener uploadCheckerListener) {
        // Without a delegate it logs through mLog and returns, so the listener gets no callback at
        // all.
        if (mIHttpDelegate == null) {
            mLog.e(UPLOAD_TAG, "check upload failed : HttpDelegate is null");
            return;
        }
        try {
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ?
                    AppUtil.getPackageName(AppUtil.getAppContext()) :
                    mSettings.getTracePkg();
            // The check URL carries the business, the uuid, both device id providers and the trace
            // package; its exact format belongs to UrlProvider.
            String uploadCheckCode = UrlProvider.makeCheckUploadUrl(
                    business,
                    uuid,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg);

            Log.d("NearX-HLog", "doUploadChecker: " + uploadCheckCode);

            // 检查是否需要上报
            LogConfigDto checkConfigDto = mIHttpDelegate.checkUpload(uploadCheckCode);
            // The answer is "no upload" for a null DTO or one with both device ids empty.
            // Otherwise the DTO goes to onNeedUpload, and an exception becomes onDontNeedUpload
            // with the exception text as the reason.
            if (checkConfigDto == null || (TextUtils.isEmpty(checkConfigDto.primaryDeviceId) && TextUtils.isEmpty(checkConfigDto.secondaryDeviceId))) {
                // 防止判断过程中发生回调空指针
                if (uploadCheckerListener != null) {
                    uploadCheckerListener.onDontNeedUpload("userTraceConfigDto or device id is empty");
                }
            } else {
                // 防止判断过程中发生回调空指针
                if (uploadCheckerListener != null) {
                    Log.w(UPLOAD_TAG, "need upload log");
                    uploadCheckerListener.onNeedUpload(checkConfigDto);
                }
            }
        } catch (Exception ee) {
            // 防止判断过程中发生回调空指针
            if (uploadCheckerListener != null) {
                uploadCheckerListener.onDontNeedUpload(ee.toString());
            }
        }
    }

    /**
     * Keeps the saved trace id list from growing without end. The list is cleared when the stored
     * yyyyMM mark is more than 2 behind the current one, and the very first call only stores the
     * mark.
     */
    private void clearOldSPTraceIds() {
        int lastClearTraceDate = SPUtil.getInstance().getInt("clearTraceDate", 0);
        if (lastClearTraceDate == 0) {
            SPUtil.getInstance().put("clearTraceDate", Integer.parseInt(DateUtil.format(new Date(), "yyyyMM")));
        }

        if (lastClearTraceDate != 0) {
            long currentYYYYMM = Long.parseLong(DateUtil.format(new Date(), "yyyyMM"));
            // yyyyMM is compared as a plain number. Within one year the list is cleared after more
            // than two months, e.g. mark yyyy01 and current yyyy04 differ by 3. A year change
            // raises the number by at least 89, e.g. yyyy12 to the next yyyy01, and so always
            // clears.
            if (currentYYYYMM > lastClearTraceDate + 2) {
                SPUtil.getInstance().put("clearTraceDate", Long.parseLong(DateUtil.format(new Date(), "yyyyMM")));
                SPUtil.getInstance().put("traceIds", "");
            }
        }
    }

    private void doUploadCheckerForCdn(String business, UploadCheckerForCdnListener uploadCheckerForCdnListener, Context context) {
        // Without mNxHttpClient it logs and returns, and the listener is not called.
        if (mNxHttpClient == null) {
            HLog.e(UPLOAD_TAG, "check upload failed : HttpDelegate is null");
            return;
        }

        try {
            // Runs before checkCdnConfigDto so that an expired list is already empty when saved
            // ids are compared.
            clearOldSPTraceIds();

            NxRequest request = new NxRequest();
            String uploadCheckCode = UrlProvider.getHost() + CDN_CHECK_CONFIG + business;

            request.setUrl(uploadCheckCode);
            NxFile nxFile = new NxFile();
            // Android's data directory is normally /data, so this is typically
            // /data/data/<package>/databases, the same place parserCDNConfig writes usetrace.db.
            nxFile.setPath("/data" + Environment.getDataDirectory().getAbsolutePath()
                    + "/" + context.getPackageName() + "/" + "databases");

            nxFile.setFileName("cdn.gz");
            request.setNxFile(nxFile);
            NxResponse response = mNxHttpClient.downloadRequest(request);

            // For a non-200 response parserCDNConfig returns null, checkCdnConfigDto then returns
            // null, and the listener gets onDontNeedUpload.
            List<LogConfigDto> configDtos = parserCDNConfig(context, response);
            HLog.d(TAG, "doUploadCheckerForCdn: " + uploadCheckCode + " code : " + response.getCode());
            HLog.d(TAG, "doUploadCheckerForCdn cdnConfigDto : " + configDtos);

            LogConfigDto cdnConfigDto = checkCdnConfigDto(configDtos);

            // Any 200 download marks the config check as done, even when no row matches this
            // device.
            if (mDynConfigManager != null) {
                if (response.getCode() == 200) {
                    mDynConfigManager.setCheckConfig(true);
                }
            }


            // Statistics record a miss as failed with an empty id and a match as successful with
            // the row's data1 value.
            if (cdnConfigDto == null) {
                StatisticsHelper.getInstances().pullHLogConfig(business, "", false);
                // 防止判断过程中发生回调空指针
                if (uploadCheckerForCdnListener != null) {
                    uploadCheckerForCdnListener.onDontNeedUpload("userTraceConfigDto or device id is empty");
                }
            } else {
                if (mDynConfigManager != null) {
                    // The chosen row becomes the dynamic config before the listener hears about
                    // it.
                    mDynConfigManager.setConfigDto(cdnConfigDto);
                }
                StatisticsHelper.getInstances().pullHLogConfig(business, cdnConfigDto.data1 + "", true);
                // 防止判断过程中发生回调空指针
                if (uploadCheckerForCdnListener != null) {
                    HLog.i(UPLOAD_TAG, "need upload log");
                    uploadCheckerForCdnListener.onNeedUpload(cdnConfigDto);
                }
            }
        } catch (Exception ee) {
            // 防止判断过程中发生回调空指针
            if (uploadCheckerForCdnListener != null) {
                uploadCheckerForCdnListener.onDontNeedUpload(ee.toString());
            }
        }
    }

    /**
     * Turns the downloaded gzip into a SQLite file and reads it. The result is null for a non-200
     * response, an empty list when the response has no file, and otherwise one LogConfigDto per
     * row of usertrace_config.
     */
    private List<LogConfigDto> parserCDNConfig(Context context, NxResponse response) {
        if (response.getCode() != 200) {
            return null;
        }
        ArrayList<LogConfigDto> configDtos = new ArrayList<>();
        File uncompressedFile = response.getFile();
        if (uncompressedFile != null) {
            byte[] fileBytes = GzipUtils.File2byte(uncompressedFile);
            Cursor cursor = null;
            try {
                // The bytes are ungzipped and written as usetrace.db in the app's databases
                // directory, where loadLocalConfig later finds them; the rows are then read
                // through DBUtil.
                fileBytes = GzipUtils.ungzip(fileBytes);
                GzipUtils.getFileByBytes(fileBytes, "/data"
                        + Environment.getDataDirectory().getAbsolutePath() + "/"
                        + context.getPackageName() + "/" + "databases", "usetrace.db");
                cursor = DBUtil.getInstance(context).rawQuery("select * from usertrace_config", null);
                if (cursor.moveToFirst()) {
                    do {
                        LogConfigDto configDto = new LogConfigDto();
                        // Each column is copied only when it exists, so a database that lacks some
                        // dataN columns leaves those fields at their LogConfigDto defaults; the
                        // same rule holds in all three readers below.
                        int data1Index = cursor.getColumnIndex("data1");
                        if (data1Index != -1) {
                            configDto.data1 = cursor.getLong(data1Index);
                        }
                        int data2Index = cursor.getColumnIndex("data2");
                        if (data2Index != -1) {
                            configDto.data2 = cursor.getString(data2Index);
                        }
                        int data3Index = cursor.getColumnIndex("data3");
                        if (data3Index != -1) {
                            configDto.data3 = cursor.getInt(data3Index);
                        }
                        int data4Index = cursor.getColumnIndex("data4");
                        if (data4Index != -1) {
                            configDto.data4 = cursor.getString(data4Index);
                        }
                        int data5Index = cursor.getColumnIndex("data5");
                        if (data5Index != -1) {
                            configDto.data5 = cursor.getLong(data5Index);
                        }
                        int data6Index = cursor.getColumnIndex("data6");
                        if (data6Index != -1) {
                            configDto.data6 = cursor.getLong(data6Index);
                        }
                        int data7Index = cursor.getColumnIndex("data7");
                        if (data7Index != -1) {
                            configDto.data7 = cursor.getInt(data7Index);
                        }
                        int data8Index = cursor.getColumnIndex("data8");
                        if (data8Index != -1) {
                            configDto.data8 = cursor.getInt(data8Index);
                        }
                        int data9Index = cursor.getColumnIndex("data9");
                        if (data9Index != -1) {
                            configDto.data9 = cursor.getInt(data9Index);
                        }
                        int data10Index = cursor.getColumnIndex("data10");
                        if (data10Index != -1) {
                            configDto.data10 = cursor.getInt(data10Index);
                        }
                        int data11Index = cursor.getColumnIndex("data11");
                        if (data11Index != -1) {
                            configDto.data11 = cursor.getInt(data11Index);
                        }
                        int data12Index = cursor.getColumnIndex("data12");
                        if (data12Index != -1) {
                            configDto.data12 = cursor.getInt(data12Index);
                        }
                        int data13Index = cursor.getColumnIndex("data13");
                        if (data13Index != -1) {
                            configDto.data13 = cursor.getInt(data13Index);
                        }

                        configDtos.add(configDto);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                // Failures are rethrown unchecked, and doUploadCheckerForCdn's catch turns them
                // into onDontNeedUpload.
                throw new RuntimeException(e);
            } finally {
                // Both the cursor and the database are closed in every case, including after an
                // exception.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                DBUtil.closeDatabase();
            }
        }
        return configDtos;
    }

    /**
     * Picks one row from a config list. Null or empty input returns null; otherwise the result is
     * the matching row with the highest data1, or null when none qualifies.
     */
    private LogConfigDto checkCdnConfigDto(List<LogConfigDto> logConfigDtos) {
        LogConfigDto lastUploadData = null;
        if (logConfigDtos == null || logConfigDtos.size() == 0) {
            return lastUploadData;
        }
        long maxId = -1;
        String pkg = "";
        if (TextUtils.isEmpty(mSettings.getTracePkg())) {
            pkg = AppUtil.getPackageName(AppUtil.getAppContext());
        } else {
            pkg = mSettings.getTracePkg();
        }
        try {
            // The four device ids are encrypted with null read as empty. A row matches when its
            // data2 contains the encrypted form of any one of imei, duid, guid or ouid.
            String imei = AESUtils.encryptByKey(UrlProvider.AES_KEY_ARRAYS, mSettings.getImeiProvider().getImei() == null ? "" : mSettings.getImeiProvider().getImei());
            String duid = AESUtils.encryptByKey(UrlProvider.AES_KEY_ARRAYS, mSettings.getOpenIdProvider().getDuid() == null ? "" : mSettings.getOpenIdProvider().getDuid());
            String guid = AESUtils.encryptByKey(UrlProvider.AES_KEY_ARRAYS, mSettings.getOpenIdProvider().getGuid() == null ? "" : mSettings.getOpenIdProvider().getGuid());
            String ouid = AESUtils.encryptByKey(UrlProvider.AES_KEY_ARRAYS, mSettings.getOpenIdProvider().getOuid() == null ? "" : mSettings.getOpenIdProvider().getOuid());
            for (LogConfigDto obj : logConfigDtos) {
                if (!obj.data2.contains(imei) && !obj.data2.contains(duid) && !obj.data2.contains(guid) && !obj.data2.contains(ouid)) {
                    Log.e(TAG, "obj.getEncryClientId() : " + obj.data2);
                } else {
                    // && binds tighter than ||. A row is skipped when data4 is non-empty and
                    // either data7 is 1 and data4 differs from pkg, or data7 is not 1 and pkg does
                    // not contain data4. Example: pkg a.b.c with data4 a.b passes only when data7
                    // is not 1, and an empty data4 matches any package.
                    if (obj.data7 == 1 && !TextUtils.isEmpty(obj.data4) && !TextUtils.equals(obj.data4, pkg) ||
                            (obj.data7 != 1 && !TextUtils.isEmpty(obj.data4) && !pkg.contains(obj.data4))) {
                        continue;
                    }
                    // Rows whose data1 is already in the saved list are skipped, so a trace that
                    // has been uploaded is not chosen again.
                    if (checkHistoryTraceId(obj.data1)) {
                        HLog.d(TAG, obj.data1 + " has been uploaded");
                        continue;
                    }

                    // Keeps the largest data1, e.g. rows 5 and 9 both match and 9 is saved as
                    // uploaded, so row 5 is returned.
                    if (obj.data1 > maxId) {
                        lastUploadData = obj;
                        maxId = obj.data1;
                    }
                }
            }

            HLog.d(TAG, "lastest ID:" + maxId);
            return lastUploadData;
        } catch (Exception e) {
            HLog.w("HLog", "getLastestConfig error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Looks for the id in the comma-joined list that savaTraceIds writes. The list starts with a
     * comma, so ",12,34" splits into "", "12" and "34" and 34 is found. Strings must be equal
     * exactly, so 120 does not match 12.
     */
    private boolean checkHistoryTraceId(long traceId) {
        String traceIds = SPUtil.getInstance().getString("traceIds", "");
        if (TextUtils.isEmpty(traceIds)) {
            return false;
        }

        HLog.d(TAG, "The uploaded traceIds : " + traceIds);

        String[] traceIdArrays = traceIds.split(",");
        if (traceIdArrays == null || traceIdArrays.length == 0) {
            return false;
        }

        for (int i = 0; i < traceIdArrays.length; i++) {
            if (TextUtils.equals(traceIdArrays[i], String.valueOf(traceId))) {
                return true;
            }
        }
        return false;
    }

    private void doReportUpload(ReportBody reportBody, int count, File zipFile) {
        //设置了 HttpDelegate 时使用旧的上报方式
        if (mIHttpDelegate != null) {
            // A set delegate takes precedence, and the whole send with its result handling moves
            // to doReportUploadOld.
            doReportUploadOld(reportBody, count, zipFile);
            return;
        }
        //设置错误信息
        String errorMessage = "";
        // The checks run in order and each one overwrites the message, so the last failing check,
        // a null file, decides the text. These failures do not retry, and the error is logged only
        // when a listener is set.
        if (mNxHttpClient == null) {
            errorMessage = "report upload fail : HttpDelegate is null";
        }
        if (reportBody == null) {
            errorMessage = "report upload fail : reportBody is null";

        }
        if (zipFile == null) {
            errorMessage = "report upload fail : file is null";

        }
        //文件没有/参数没有上报当前错误
        if (!TextUtils.isEmpty(errorMessage)) {
            //上报失败回调
            if (mReportUploaderListener != null) {
                HLog.e(REPORT_TAG, errorMessage);
                mReportUploaderListener.onReporterFailed(errorMessage, reportBody);
            }
            return;
        }

        // The URL carries the zip file name and the count from FileZipper, along with the same
        // identity fields as the error-code URL.
        try {
            //获取包名
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ? AppUtil.getPackageName(AppUtil.getAppContext()) : mSettings.getTracePkg();
            //组装请求上报的url，
            String reportUrl = UrlProvider.makeReportUrl(reportBody.business,
                    reportBody.specificId,
                    zipFile.getName(),
                    count,
                    "", reportBody.subType,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg, reportBody.MDPName,
                    reportBody.reportReason, reportBody.endTime,
                    zipLogPath,
                    reportBody.MDPValue, mSimpleLog
            );
            HLog.d("doReportUpload Code: " + reportUrl);
            NxRequest request = new NxRequest();
            request.setUrl(reportUrl);
            request.setFile(zipFile);
            //执行上报请求
            NxResponse response = mNxHttpClient.sendRequest(request);
            if (response != null) {
                // Only HTTP 200 counts as success, and the response body is not parsed, unlike in
                // doUpload; a success also pushes a true statistic.
                if (response.getCode() == 200) {
                    //上报成功
                    reportUploadSuccess(new ResponseWrapper(response.getCode(), response.getMessage()));
                    //请求成功
                    StatisticsHelper.getInstances().pushLogFiles(reportBody.business, reportBody.specificId, true);
                } else {
                    //上报失败
                    reportUploadFailed(reportBody, -110,
                            "report upload error:response code is " + response.getCode() + ", msg is " + response.getMessage());
                }
            } else {
                // A null response and a non-200 code both go into the retry logic with -110, and
                // exceptions go there with -111.
                reportUploadFailed(reportBody, -110,
                        "report upload error:response is null");
            }
        } catch (Exception ee) {
            reportUploadFailed(reportBody, -111, ee.toString());
            ErrorLogHelper.logError(ee, new StringBuilder("report upload network exception:"), REPORT_TAG);
        }
    }

    /**
     * Delegate variant of doReportUpload. It uses the same checks and URL, but the file goes
     * through IHttpDelegate.uploadFile, success means status code 200 in the ResponseWrapper, and
     * no statistic is pushed on success.
     */
    private void doReportUploadOld(ReportBody reportBody, int count, File file) {
        //设置错误信息
        String errorMessage = "";
        if (mIHttpDelegate == null) {
            errorMessage = "report upload fail : HttpDelegate is null";
        }
        if (reportBody == null) {
            errorMessage = "report upload fail : reportBody is null";

        }
        if (file == null) {
            errorMessage = "report upload fail : file is null";

        }
        //文件没有/参数没有上报当前错误
        if (!TextUtils.isEmpty(errorMessage)) {
            // Unlike doReportUpload, this logs the error even when no listener is set.
            mLog.e(REPORT_TAG, errorMessage);
            //上报失败回调
            if (mReportUploaderListener != null)
                mReportUploaderListener.onReporterFailed(errorMessage, reportBody);
            return;
        }

        try {
            //获取包名
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ? AppUtil.getPackageName(AppUtil.getAppContext()) : mSettings.getTracePkg();
            //组装请求上报的url，
            String reportUrl = UrlProvider.makeReportUrl(reportBody.business,
                    reportBody.specificId,
                    file.getName(),
                    count,
                    "", reportBody.subType,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg, reportBody.MDPName,
                    reportBody.reportReason, reportBody.endTime,
                    zipLogPath,
                    reportBody.MDPValue, mLog
            );
            mLog.d("NearX-HLog", "doReportUpload Code: " + reportUrl);
            //执行上报请求
            ResponseWrapper response = mIHttpDelegate.uploadFile(reportUrl, file);
            // Only status code 200 counts as success; any other code and a null wrapper both retry
            // with -110.
            if (response != null) {
                if (response.getStatusCode() == 200) {
                    //上报成功
                    reportUploadSuccess(response);
                } else {
                    //上报失败
                    reportUploadFailed(reportBody, -110,
                            "report upload error:response code is " + response.getStatusCode() + ", msg is " + response.getMessage());
                }
            } else {
                reportUploadFailed(reportBody, -110,
                        "report upload error:response is null");
            }
        } catch (IOException ee) {
            // IOException and other exceptions are caught apart only to log different text; both
            // retry with -111.
            reportUploadFailed(reportBody, -111, ee.toString());
            mLog.e(REPORT_TAG, "report upload network io exception:" + ee.toString());
        } catch (Exception ee) {
            reportUploadFailed(reportBody, -111, ee.toString());
            mLog.e(REPORT_TAG, "report upload network exception:" + ee.toString());
        }
    }

    /**
     * Applies a config from a local gzip file. It returns quietly unless the path is non-empty,
     * contains .gz and points to an existing file.
     */
    public void effortConfig(final String uploadMessage) {
        String path = uploadMessage;
        if (TextUtils.isEmpty(path)) {
            return;
        } else if (!path.contains(".gz")) {
            return;
        }
        File uncompressedFile = new File(path);
        Cursor cursor = null;
        if (!uncompressedFile.exists()) {
            return;
        }
        byte[] fileBytes = GzipUtils.File2byte(uncompressedFile);
        try {
            // The file is written as ccusetrace.db, a different name from the downloaded
            // usetrace.db, and then usertrace_config is queried through DBUtil.
            fileBytes = GzipUtils.ungzip(fileBytes);
            GzipUtils.getFileByBytes(fileBytes, "/data"
                    + Environment.getDataDirectory().getAbsolutePath() + "/"
                    + AppUtil.getAppContext().getPackageName() + "/" + "databases", "ccusetrace.db");
            cursor = DBUtil.getInstance(AppUtil.getAppContext()).rawQuery("select * from usertrace_config", null);
            // One DTO is reused for every row, so each present column ends up holding the last
            // row's value. Unlike the download check, no device, package or history filter is
            // applied here.
            LogConfigDto configDto = new LogConfigDto();
            if (cursor.moveToFirst()) {
                do {
                    int data1Index = cursor.getColumnIndex("data1");
                    if (data1Index != -1) {
                        configDto.data1 = cursor.getLong(data1Index);
                    }
                    int data2Index = cursor.getColumnIndex("data2");
                    if (data2Index != -1) {
                        configDto.data2 = cursor.getString(data2Index);
                    }
                    int data3Index = cursor.getColumnIndex("data3");
                    if (data3Index != -1) {
                        configDto.data3 = cursor.getInt(data3Index);
                    }
                    int data4Index = cursor.getColumnIndex("data4");
                    if (data4Index != -1) {
                        configDto.data4 = cursor.getString(data4Index);
                    }
                    int data5Index = cursor.getColumnIndex("data5");
                    if (data5Index != -1) {
                        configDto.data5 = cursor.getLong(data5Index);
                    }
                    int data6Index = cursor.getColumnIndex("data6");
                    if (data6Index != -1) {
                        configDto.data6 = cursor.getLong(data6Index);
                    }
                    int data7Index = cursor.getColumnIndex("data7");
                    if (data7Index != -1) {
                        configDto.data7 = cursor.getInt(data7Index);
                    }
                    int data8Index = cursor.getColumnIndex("data8");
                    if (data8Index != -1) {
                        configDto.data8 = cursor.getInt(data8Index);
                    }
                    int data9Index = cursor.getColumnIndex("data9");
                    if (data9Index != -1) {
                        configDto.data9 = cursor.getInt(data9Index);
                    }
                    int data10Index = cursor.getColumnIndex("data10");
                    if (data10Index != -1) {
                        configDto.data10 = cursor.getInt(data10Index);
                    }
                    int data11Index = cursor.getColumnIndex("data11");
                    if (data11Index != -1) {
                        configDto.data11 = cursor.getInt(data11Index);
                    }
                    int data12Index = cursor.getColumnIndex("data12");
                    if (data12Index != -1) {
                        configDto.data12 = cursor.getInt(data12Index);
                    }
                    int data13Index = cursor.getColumnIndex("data13");
                    if (data13Index != -1) {
                        configDto.data13 = cursor.getInt(data13Index);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            HLog.d("NearX-HLog", "config from cloud config configDto info : " + configDto.toString());
            if (mDynConfigManager != null) {
                mDynConfigManager.setConfigDto(configDto);
            }
            // Reports the applied config's data1 and data2 as a successful event.
            StatisticsHelper.getInstances().reportCCEvent(configDto.data1 + "", configDto.data2, true);
        } catch (Exception e) {
            // Exceptions reach the caller as RuntimeException after the finally block has closed
            // the database.
            throw new RuntimeException(e);
        } finally {
            DBUtil.closeDatabase();
        }
    }

    /**
     * Restores the dynamic config from the usetrace.db left by an earlier download, using the same
     * row choice as the download check. If the file is missing, it only closes the database and
     * returns.
     */
    public void loadLocalConfig() {
        Cursor cursor = null;
        File file = new File("/data"
                + Environment.getDataDirectory().getAbsolutePath() + "/"
                + AppUtil.getAppContext().getPackageName() + "/" + "databases", "usetrace.db");
        if (!file.exists()) {
            DBUtil.closeDatabase();
            return;
        }
        try {
            cursor = DBUtil.getInstance(AppUtil
                    .getAppContext()).rawQuery("select * from usertrace_config", null);
            // An empty table leaves the current config unchanged.
            if (cursor.getCount() > 0) {
                List<LogConfigDto> configDtos = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        LogConfigDto configDto = new LogConfigDto();
                        int data1Index = cursor.getColumnIndex("data1");
                        if (data1Index != -1) {
                            configDto.data1 = cursor.getLong(data1Index);
                        }
                        int data2Index = cursor.getColumnIndex("data2");
                        if (data2Index != -1) {
                            configDto.data2 = cursor.getString(data2Index);
                        }
                        int data3Index = cursor.getColumnIndex("data3");
                        if (data3Index != -1) {
                            configDto.data3 = cursor.getInt(data3Index);
                        }
                        int data4Index = cursor.getColumnIndex("data4");
                        if (data4Index != -1) {
                            configDto.data4 = cursor.getString(data4Index);
                        }
                        int data5Index = cursor.getColumnIndex("data5");
                        if (data5Index != -1) {
                            configDto.data5 = cursor.getLong(data5Index);
                        }
                        int data6Index = cursor.getColumnIndex("data6");
                        if (data6Index != -1) {
                            configDto.data6 = cursor.getLong(data6Index);
                        }
                        int data7Index = cursor.getColumnIndex("data7");
                        if (data7Index != -1) {
                            configDto.data7 = cursor.getInt(data7Index);

                        }
                        int data8Index = cursor.getColumnIndex("data8");
                        if (data8Index != -1) {
                            configDto.data8 = cursor.getInt(data8Index);
                        }
                        int data9Index = cursor.getColumnIndex("data9");
                        if (data9Index != -1) {
                            configDto.data9 = cursor.getInt(data9Index);
                        }
                        int data10Index = cursor.getColumnIndex("data10");
                        if (data10Index != -1) {
                            configDto.data10 = cursor.getInt(data10Index);
                        }
                        int data11Index = cursor.getColumnIndex("data11");
                        if (data11Index != -1) {
                            configDto.data11 = cursor.getInt(data11Index);
                        }
                        int data12Index = cursor.getColumnIndex("data12");
                        if (data12Index != -1) {
                            configDto.data12 = cursor.getInt(data12Index);
                        }
                        int data13Index = cursor.getColumnIndex("data13");
                        if (data13Index != -1) {
                            configDto.data13 = cursor.getInt(data13Index);
                        }
                        configDtos.add(configDto);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                // When no row qualifies the result is null, so toString throws, the catch logs "no
                // config", and setConfigDto is not called.
                LogConfigDto configDto = checkCdnConfigDto(configDtos);
                HLog.d("NearX-HLog", "config from cloud config configDto info : " + configDto.toString());
                if (mDynConfigManager != null) {
                    mDynConfigManager.setConfigDto(configDto);
                }
            }
        } catch (Exception ex) {
            HLog.d("NearX-HLog", "no config");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            DBUtil.closeDatabase();
        }
    }

    /**
     * Parameters of one report request. startTime and endTime bound the zipped logs, useWifi makes
     * a send without Wi-Fi fail with -121, and specificId selects the logs and goes into the URL.
     * The same instance is reposted on every retry.
     */
    public static class ReportBody {

        public String business;
        public long startTime;
        public long endTime;
        public boolean useWifi;
        public String specificId;      //各业务标识id
        public String subType;
        public String MDPName;
        public String MDPValue;
        public String reportReason; //上报原因

        public ReportBody(String business_,
                          long startTime_,
                          long endTime_,
                          boolean useWifi_,
                          String specificId_,
                          String subType_,
                          String MDPName,
                          String reportReason_,
                          String MDPValue_) {
            business = business_;
            startTime = startTime_;
            endTime = endTime_;
            useWifi = useWifi_;
            specificId = specificId_;
            subType = subType_;
            this.MDPName = MDPName;
            reportReason = reportReason_;
            MDPValue = MDPValue_;
        }
    }

    /**
     * Parameters of one log upload. traceId must parse as a long because handleMessage checks it
     * with Long.parseLong, and it is saved after a server status of 2000.
     */
    public static class UploadBody {

        public String business;
        public long startTime;
        public long endTime;
        public boolean useWifi;
        public String traceId;
        public String subType;

        public UploadBody(String business_,
                          long startTime_,
                          long endTime_,
                          boolean useWifi_,
                          String traceId,
                          String subType_) {
            business = business_;
            startTime = startTime_;
            endTime = endTime_;
            useWifi = useWifi_;
            this.traceId = traceId;
            subType = subType_;
        }
    }

    /**
     * Runs posted bodies on the upload thread one message at a time and ignores a null msg.obj or
     * any other type.
     */
    public class UploadHandler extends Handler {

        public Settings settings;

        /**
         * The settings field is set only by this constructor; UploadManager builds its handler
         * with the one-argument form.
         */
        public UploadHandler(Looper looper, Settings settings) {
            super(looper);
            this.settings = settings;
        }

        public UploadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Object message = msg.obj;
            if (message == null)
                return;
            if (message instanceof UploadBody) {
                UploadBody uploadBody = (UploadBody) message;
                // Bodies whose trace id SPUtil already records as uploaded are dropped, and this
                // check is repeated on every retry. A non-numeric traceId makes Long.parseLong
                // throw on the handler thread.
                if (SPUtil.getInstance().hasBeenUpload(Long.parseLong(uploadBody.traceId)))
                    return;
                uploadFile(uploadBody);
            } else if (message instanceof ReportBody) {
                ReportBody reportBody = (ReportBody) message;
                reportUploadFile(reportBody);
            } else if (message instanceof UploadCheckBody) {
                UploadCheckBody uploadCheckBody = (UploadCheckBody) message;
                // The uuid posted by sendMessageForUploadChecker arrives here in subType.
                doUploadChecker(uploadCheckBody.business, uploadCheckBody.subType, uploadCheckBody.uploadCheckerListener);
            } else if (message instanceof UploadCheckForCdnBody) {
                UploadCheckForCdnBody cdnBody = (UploadCheckForCdnBody) message;
                // The CDN check runs against the application context that AppUtil provides.
                doUploadCheckerForCdn(cdnBody.business, cdnBody.uploadCheckerForCdnListener, AppUtil.getAppContext());
            }
        }
    }

    /**
     * Payload for the config download check. It is a non-static inner class, so each instance
     * keeps a reference to its UploadManager.
     */
    public class UploadCheckForCdnBody {
        public String business;
        public UploadCheckerForCdnListener uploadCheckerForCdnListener;

        public UploadCheckForCdnBody(String business) {
            this.business = business;

        }

        public void setUploadCheckerForCdnListener(UploadCheckerForCdnListener uploadCheckerForCdnListener) {
            this.uploadCheckerForCdnListener = uploadCheckerForCdnListener;
        }
    }

    /**
     * 检查是否需要上报Body类
     */
    public class UploadCheckBody {
        public String business;
        public String subType;
        public UploadCheckerListener uploadCheckerListener;

        public UploadCheckBody(String business, String subType) {
            this.business = business;
            this.subType = subType;
        }

        public void setUploadCheckerListener(UploadCheckerListener uploadCheckerListener) {
            this.uploadCheckerListener = uploadCheckerListener;
        }
    }

    /**
     * Report outcome callbacks. onReporterFailed fires for a Wi-Fi refusal, a parameter error or
     * exhausted retries, and onReporterSuccess fires after an HTTP 200.
     */
    public interface ReportUploaderListener {
        void onReporterFailed(String msg, ReportBody reportBody);

        void onReporterSuccess(ResponseWrapper response);
    }

    /**
     * Result of the delegate check; onNeedUpload gets a DTO with at least one non-empty device id.
     */
    public interface UploadCheckerListener {
        void onNeedUpload(LogConfigDto userTraceConfigDto);

        void onDontNeedUpload(String reason);
    }
    /**
     * Result of the config download check; onNeedUpload gets the row chosen by checkCdnConfigDto.
     */
    public interface UploadCheckerForCdnListener {
        void onNeedUpload(LogConfigDto logConfigDto);

        void onDontNeedUpload(String reason);
    }

    /**
     * Upload outcome callbacks; a failure carries only a text message.
     */
    public interface UploaderListener {

        void onUploaderSuccess();

        void onUploaderFailed(String msg);
    }

    /**
     * 上传log 到服务器
     */
    private void uploadFile(UploadBody uploadBody) {
        //仅wifi上传压缩文件
        if (uploadBody.useWifi && !BaseInfoUtil.isWifiStatusConnect()) {
            // Same Wi-Fi rule as for reports: the code -121 goes out through uploadErrorCode, and
            // the upload fails without a retry.
            Log.w(UPLOAD_TAG, "upload task need wifi connect");
            uploadErrorCode(uploadBody, -121,
                    "upload task need wifi connect");
            if (mUploaderListener != null)
                mUploaderListener.onUploaderFailed("upload task need wifi connect");
        } else {
            try {
                // flush 数据
                if (null != mAppender) {
                    // flushSync does not use a callback. Unlike reportUploadFile, zipping goes on
                    // even when no appender is set.
                    mAppender.flushSync();
                }
                Settings.IFlushCallback flushCallback = HLog.getFlushCallback();
                if (null != flushCallback){
                    flushCallback.flushAllProcess();
                }

                // Gives other processes 500 ms to finish writing after the flush request; the wait
                // blocks the upload thread.
                Thread.sleep(500);
                // Zips the logs for traceId in the time range. onZipError goes into the retry
                // logic and onZipOk sends the file.
                FileZipper.makeUploadFiles(uploadBody.startTime, uploadBody.endTime, mSettings, zipLogPath, uploadBody.traceId, mDynConfigManager.getZipMaxFile(), new FileZipper.OnZipFileListener() {
                    @Override
                    public void onZipError(int errorCode, String msg) {
                        uploadFailed(uploadBody, errorCode, msg);
                    }

                    @Override
                    public void onZipOk(int count, File zipFile) {
                        doUpload(uploadBody, count, zipFile);
                    }
                });
            } catch (Exception e) {
                // An InterruptedException from the sleep also lands here and is retried with -1.
                uploadFailed(uploadBody, -1, e.toString());
            }

        }
    }

    /**
     * 上传压缩文件
     */
    private void doUpload(UploadBody uploadBody, int count, File zipFile) {
        //设置了 HttpDelegate 时使用旧的上报方式
        if (mIHttpDelegate != null) {
            // A set delegate takes precedence, and the whole send with its result handling moves
            // to doUploadOld.
            doUploadOld(uploadBody, count, zipFile);
            return;
        }

        //设置错误信息
        String errorMessage = "";
        // Same overwrite order as in doReportUpload: a null file decides the message, and none of
        // these failures retries.
        if (mNxHttpClient == null) {
            errorMessage = "upload fail : HttpDelegate is null";

        }
        if (uploadBody == null) {
            errorMessage = "upload fail : uploadBody is null";

        }
        if (zipFile == null) {
            errorMessage = "upload fail : file is null";

        }
        //文件没有/参数没有上报当前错误
        if (!TextUtils.isEmpty(errorMessage)) {
            HLog.e(UPLOAD_TAG, errorMessage);
            if (null != mUploaderListener)
                mUploaderListener.onUploaderFailed(errorMessage);
            return;
        }
        try {

            //获取包名
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ? AppUtil.getPackageName(AppUtil.getAppContext()) : mSettings.getTracePkg();

            // The upload URL has the same shape as the error-code URL in uploadErrorCode, but
            // carries the zip file name and the file count instead of an error.
            String uploadCode = UrlProvider.makeUploadUrl(
                    uploadBody.business,
                    uploadBody.traceId,
                    zipFile.getName(),
                    count,
                    "",
                    uploadBody.subType,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg);

            HLog.d("doUpload Code: " + uploadCode);

            HLog.d("HLog", "start uploading");
            NxRequest request = new NxRequest();
            request.setUrl(uploadCode);
            request.setFile(zipFile);
            //执行请求
            NxResponse response = mNxHttpClient.sendRequest(request);
            // HTTP 200 is only the first gate; the JSON body is then parsed with fastjson, and its
            // status decides the outcome.
            if (response != null) {
                if (response.getCode() == 200) {
                    //请求成功，按服务端状态处理
                    NxResponseBean responseBean = JSON.parseObject(response.getMessage(), NxResponseBean.class);
                    switch (responseBean.getStatus()) {
                        // Status 2000 saves the trace id so that later checks skip it, then
                        // signals success and pushes a true statistic.
                        case 2000:
                            savaTraceIds(uploadBody.traceId);
                            uploadSuccess();
                            StatisticsHelper.getInstances().autoPushLogFiles(uploadBody.business, uploadBody.traceId, true);
                            HLog.i(UPLOAD_TAG, responseBean.getMsg());
                            break;
                        // These statuses go into the retry logic with the server status as the
                        // error code.
                        case 2001:
                        case 2002:
                        case 2004:
                        case 2005:
                            uploadFailed(uploadBody, responseBean.getStatus(), responseBean.getMsg());
                            HLog.e(UPLOAD_TAG, "Upload failed:" + responseBean.getMsg());
                            break;
                        // Status 2003 and unknown statuses only log. There is no retry and no
                        // listener call, the zip is kept, and mCount is unchanged.
                        case 2003:
                            HLog.e(UPLOAD_TAG, "Upload failed:" + responseBean.getMsg());
                            break;
                        default:
                            break;
                    }
                } else {
                    //上报失败
                    uploadFailed(uploadBody, -110, "upload error:response code is " + response.getCode() + ", msg is " + response.getMessage());
                    HLog.e(UPLOAD_TAG, "Upload failed:" + "upload error:response code is " + response.getCode() + ", msg is " + response.getMessage());
                }
            } else {
                // A null response and a non-200 code retry with -110, and exceptions with -111.
                uploadFailed(uploadBody, -110, "upload error:response is null");
                HLog.e(UPLOAD_TAG, "Upload failed:" + "upload error:response is null");
            }
        } catch (Exception ee) {
            uploadFailed(uploadBody, -111, ee.toString());
            ErrorLogHelper.logError(ee, new StringBuilder("upload network exception:"), UPLOAD_TAG);
        }
    }

    /**
     * Delegate variant of doUpload. Success is HTTP status 200 alone, so the trace id is not saved
     * and no statistic is pushed.
     */
    private void doUploadOld(UploadBody uploadBody, int count, File file) {
        //设置错误信息
        String errorMessage = "";
        if (mIHttpDelegate == null) {
            errorMessage = "upload fail : HttpDelegate is null";

        }
        if (uploadBody == null) {
            errorMessage = "upload fail : uploadBody is null";

        }
        if (file == null) {
            errorMessage = "upload fail : file is null";

        }
        //文件没有/参数没有上报当前错误
        if (!TextUtils.isEmpty(errorMessage)) {
            // Parameter errors are logged through mLog and end the upload without a retry.
            mLog.e(UPLOAD_TAG, errorMessage);
            if (null != mUploaderListener)
                mUploaderListener.onUploaderFailed(errorMessage);
            return;
        }
        try {

            //获取包名
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ? AppUtil.getPackageName(AppUtil.getAppContext()) : mSettings.getTracePkg();

            String uploadCode = UrlProvider.makeUploadUrl(uploadBody.business,
                    uploadBody.traceId,
                    file.getName(),
                    count,
                    "", uploadBody.subType,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg
            );

            mLog.d("NearX-HLog", "doUpload Code: " + uploadCode);

            // Any exception from the delegate goes into the retry logic with -111.
            ResponseWrapper response = mIHttpDelegate.uploadFile(uploadCode, file);
            if (response != null) {
                if (response.getStatusCode() == 200) {
                    //上报成功
                    uploadSuccess();
                } else {
                    //上报失败
                    uploadFailed(uploadBody, -110, "upload error:response code is " + response.getStatusCode() + ", msg is " + response.getMessage());
                }
            } else {
                uploadFailed(uploadBody, -110, "upload error:response is null");
            }
        } catch (IOException ee) {
            uploadFailed(uploadBody, -111, ee.toString());
            mLog.e(UPLOAD_TAG, "upload network io exception:" + ee.toString());
        } catch (Exception ee) {
            uploadFailed(uploadBody, -111, ee.toString());
            mLog.e(UPLOAD_TAG, "upload network exception:" + ee.toString());
        }
    }

    /**
     * Resets the shared retry counter, removes the zip and tells the upload listener.
     */
    private void uploadSuccess() {
        mCount = 0;
        FileZipper.deleteZipFile(zipLogPath);
        if (mUploaderListener != null) {
            mUploaderListener.onUploaderSuccess();
        }
    }

    /**
     * 上传失败
     */
    private void uploadFailed(UploadBody uploadBody, int errorCode, String msg) {
        // Same rule as reportUploadFailed. By default the delays are 2000, 4000 and 6000 ms, then
        // the fourth failure gives up, notifies the listener and sends the error code. The delay
        // here is computed in long.
        FileZipper.deleteZipFile(zipLogPath);
        //重试3次
        if (mCount >= 3) {
            HLog.w(UPLOAD_TAG, "upload failed");
            mCount = 0;
            if (mUploaderListener != null) {
                mUploaderListener.onUploaderFailed("run out of retry:" + msg);
            }
            uploadErrorCode(uploadBody, errorCode, msg);
        } else {
            TimerCheckParam timerCheckParam = mSettings.getTimerCheckParam();
            if (timerCheckParam != null && timerCheckParam.isEnableDelayRetry()) {
                // Delay is the configured retry seconds times 1000 times the attempt number, e.g.
                // 3 s gives 3000, 6000 and then 9000 ms.
                sendMessageForUpload(uploadBody, timerCheckParam.getDelayRetrySecond() * 1000L * (++mCount));
            } else {
                sendMessageForUpload(uploadBody, (++mCount) * 2000L);
            }
        }
    }

    /**
     * Public entry point for uploads, with the delay in milliseconds; when the message runs, the
     * body is checked against uploaded trace ids.
     */
    public void sendMessageForUpload(UploadBody uploadBody, long delay) {
        Message message = Message.obtain();
        message.obj = uploadBody;
        mHandler.sendMessageDelayed(message, delay);
    }


    /**
     * Sends a final upload failure to the server as an upload URL with an empty file name,
     * errorCode where the file count normally goes and errMsg. A set delegate sends it through
     * uploadErrorCodeOld; otherwise a file-less NxRequest is sent and its response ignored.
     */
    private void uploadErrorCode(UploadBody uploadBody, int errorCode, String errMsg) {
        //设置了 HttpDelegate 时使用旧的上报方式
        if (mIHttpDelegate != null) {
            uploadErrorCodeOld(uploadBody, errorCode, errMsg);
            return;
        }

        if (mNxHttpClient == null) {
            HLog.e(UPLOAD_TAG, "upload code error : HttpDelegate is null");
            return;
        }
        if (uploadBody == null) {
            Log.e(UPLOAD_TAG, "upload code error : UploadBody is null");
            return;
        }
        try {
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ? AppUtil.getPackageName(AppUtil.getAppContext()) : mSettings.getTracePkg();
            String uploadCode = UrlProvider.makeUploadUrl(
                    uploadBody.business,
                    uploadBody.traceId,
                    "",
                    errorCode,
                    errMsg,
                    uploadBody.subType,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg
            );
            Log.d("NearX-Log", "upload Error Code: " + uploadCode);
            NxRequest request = new NxRequest();
            request.setUrl(uploadCode);
            //执行请求
            mNxHttpClient.sendRequest(request);
        } catch (Exception e) {
            ErrorLogHelper.logError(e, new StringBuilder("upload code error:"), UPLOAD_TAG);
        }
    }

    /**
     * Delegate variant; it hands the URL to IHttpDelegate.uploadCode and only logs any exception.
     */
    private void uploadErrorCodeOld(UploadBody uploadBody, int errorCode, String errMsg) {
        if (mIHttpDelegate == null) {
            mLog.e(UPLOAD_TAG, "upload code error : HttpDelegate is null");
            return;
        }
        if (uploadBody == null) {
            mLog.e(UPLOAD_TAG, "upload code error : UploadBody is null");
            return;
        }
        try {
            String tracePkg = TextUtils.isEmpty(mSettings.getTracePkg()) ? AppUtil.getPackageName(AppUtil.getAppContext()) : mSettings.getTracePkg();
            String uploadCode = UrlProvider.makeUploadUrl(uploadBody.business,
                    uploadBody.traceId,
                    "",
                    errorCode,
                    errMsg,
                    uploadBody.subType,
                    mSettings.getImeiProvider(),
                    mSettings.getOpenIdProvider(),
                    tracePkg
            );
            mLog.d("NearX-HLog", "upload Error Code: " + uploadCode);
            mIHttpDelegate.uploadCode(uploadCode);
        } catch (Exception e) {
            mLog.e(UPLOAD_TAG, "upload code error:" + e.toString());
        }
    }

    /**
     * Appends "," plus the id to the saved list, e.g. "" becomes ",7" and then ",7,9". Duplicates
     * are not checked, and the list shrinks only when clearOldSPTraceIds resets it.
     */
    private void savaTraceIds(String traceId) {
        HLog.d("HLog" + "savaTraceIds:" + traceId);
        String traceIds = SPUtil.getInstance().getString("traceIds", "");
        SPUtil.getInstance().put("traceIds", traceIds + "," + traceId);
    }

}
