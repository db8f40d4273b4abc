/*
 * Collects JaCoCo coverage for the host app and publishes it to shared Downloads. initService
 * registers the broadcast receiver, and if a system "coverage" binder exists it registers a
 * callback with it under a random code kept per package in a SQLite table. Both the callback and
 * the receiver end in clearCoverageInfo for a reset, or in saveDeviceConfig plus collectEcFile for
 * a dump. Dumps are written under the app's files/Documents folder and then copied through
 * MediaStore into Download/AppCoverageEc. The static mContext set in initService is used by the
 * callback, so initService must run before any dump arrives through the binder.
 */
package com.oplus.autotest.coverageLib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.android.server.test.ICoverageServiceCallBack;
import com.oplus.autotest.coverageLib.utils.CoverageConfigUtils;
import com.oplus.autotest.coverageLib.utils.CoverageServiceInfo;
import com.oplus.autotest.coverageLib.utils.Repos;
import com.oplus.autotest.coverageLib.utils.ServiceSQLiteHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CoverageService {

    public static String TAG = "CoverageService";
    /**
     * getJacocoAgentClass tries the agent class names in the order it lists them, and the first
     * one that loads wins.
     */
    public static final String JACOCO_0_8_3_VERSION = "org.jacoco.agent.rt.internal_1f1cc91.Agent";
    public static final String JACOCO_DEFAULT_0_7_9_VERSION = "org.jacoco.agent.rt.internal_8ff85ea.Agent";
    public static final String JACOCO_ALTERNATIVE_0_7_9_VERSION = "org.jacoco.agent.rt.internal_8ff85ea.Agent";
    private static Context mContext;
    public static final String I_COVERAGE_SERVICE_CALL_BACK = "com.android.server.test.ICoverageServiceCallBack";
    /**
     * With Environment.DIRECTORY_DOWNLOADS this gives "Download/AppCoverageEc/", which is used as
     * the MediaStore RELATIVE_PATH for copies.
     */
    public static final String DOWNLOAD_PATH = String.format("%s/%s/", Environment.DIRECTORY_DOWNLOADS, "AppCoverageEc");
    /**
     * Holds the last MediaStore Uri obtained for a copy; it is reused when a later lookup returns
     * null.
     */
    public static Uri mDownLoadUri = null;

    public static void initService(Context context) {
        CoverageBroadcast coverage = new CoverageBroadcast();
        coverage.init(context);
        IBinder getService;
        try {
            getService = ServiceManager.getService("coverage");
            mContext = context;
            // TAG is static, so every call appends another "@package" suffix to it.
            TAG += "@" + mContext.getPackageName();
            if (getService != null) {
                Log.d(TAG, "getService = " + getService);
                // The random code identifies this registration to the service; dealService stores
                // it per package and derives the transaction codes from it.
                int num = getCode();
                Log.d(TAG, "resultCode = " + num);
                coverageCallBack callBack = new coverageCallBack();

                dealService(mContext, num, mContext.getPackageName(), getService, callBack);
            } else {
                Log.d(TAG, "FWK 覆盖率服务不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps one code per package in the SQLite table. On the first run it inserts the new code and
     * registers. Otherwise, for each stored row, it unregisters with the old code, overwrites the
     * row with the new code and registers again.
     */
    private static void dealService(Context mContext, int num, String packageName, IBinder getService, coverageCallBack callBack) throws RemoteException {
        ServiceSQLiteHelper serviceSQLiteHelper = new ServiceSQLiteHelper(mContext);
        List<CoverageServiceInfo> queryDataList = serviceSQLiteHelper.queryData(packageName);
        List<CoverageServiceInfo> queryDataDBList = serviceSQLiteHelper.queryData(packageName);
        if (queryDataDBList.isEmpty()) {
            serviceSQLiteHelper.insertDB(num, packageName);
            regService(mContext, getService, num, callBack);
        } else {
            Log.d(TAG, "dealService queryDataList = " + queryDataDBList);
            for (CoverageServiceInfo coverageServiceInfo : queryDataList) {
                Log.d(TAG, "dealService lisValue = " + coverageServiceInfo.getUid());

                unRegService(mContext, getService, coverageServiceInfo.getUid(), callBack);
                serviceSQLiteHelper.updateDB(coverageServiceInfo.getUid(), packageName, num);
                regService(mContext, getService, num, callBack);
            }
        }

    }

    /**
     * Builds a six-digit decimal number. The leading digit comes from nextInt(9), which gives 0 to
     * 8, with 0 bumped to 1; five more digits from 0 to 8 follow, so the result lies between
     * 100000 and 888888. For example, draws 0, 3, 0, 7, 2, 5 give "130725" and so 130725.
     */
    private static int getCode() {

        Random random = new Random();
        int resultCode = 0;

        StringBuilder stringBuilder = new StringBuilder();
        int randomLead = random.nextInt(9);
        if (randomLead == 0) {
            stringBuilder.append(randomLead + 1);
        } else {
            stringBuilder.append(randomLead);
        }
        for (int i = 0; i < 5; i++) {
            int randomTailNumber = random.nextInt(9);
            stringBuilder.append(randomTailNumber);
        }
        Log.d(TAG, "getCode:" + stringBuilder.toString());
        resultCode = Integer.parseInt(stringBuilder.toString());
        return resultCode;
    }


    private static void regService(Context mContext, IBinder getService, int resultCode, coverageCallBack callBack) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(I_COVERAGE_SERVICE_CALL_BACK);
        data.writeStrongBinder(callBack.asBinder());
        Log.d(TAG, mContext.getPackageName() + "regService code = " + resultCode);
        // Appending "90" to the decimal code forms the transaction code, so 130725 becomes
        // 13072590; the largest code, 888888, gives 88888890, which still fits in an int.
        int code = Integer.parseInt(resultCode + "90");
        Log.d(TAG, mContext.getPackageName() + "regCode = " + code);

        getService.transact(code, data, reply, 0);
        // readException rethrows any exception the service wrote into the reply, so a failed
        // registration reaches dealService and initService as an exception.
        reply.readException();
    }


    private static void unRegService(Context mContext, IBinder getService, int resultCode, coverageCallBack callBack) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        reply.writeString(mContext.getPackageName());

        data.writeInterfaceToken(I_COVERAGE_SERVICE_CALL_BACK);
        data.writeStrongBinder(callBack.asBinder());
        Log.d(TAG, mContext.getPackageName() + " Code = " + resultCode);
        // Unregistering uses the same scheme with "91", so a stored code of 130725 becomes
        // 13072591.
        int code = Integer.parseInt(resultCode + "91");
        Log.d(TAG, mContext.getPackageName() + " unRegCode = " + code);

        getService.transact(code, data, reply, 0);
        reply.readException();
    }

    /**
     * Binder stub handed to the coverage service, which calls back to reset or dump this process's
     * coverage; both calls return at once after starting a thread.
     */
    public static class coverageCallBack extends ICoverageServiceCallBack.Stub {
        private coverageCallBack() {
        }

        public void callToReset(String caseId) throws RemoteException {
            Log.d(TAG, "callToReset caseId = " + caseId);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The reset waits three seconds before clearing, and an interrupt during
                        // the wait skips the reset.
                        Thread.sleep(3000);
                        Log.d(TAG, "callToReset caseId = " + caseId);
                        clearCoverageInfo();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @RequiresApi(api = 30)
        public void callToDump(String caseId) throws RemoteException {
            Log.d(TAG, "callToDump caseId = " + caseId);
            new Thread(() -> {
                // Uses the static mContext set by initService, because the callback holds no
                // context of its own.
                saveDeviceConfig(mContext);
                collectEcFile(mContext, caseId);
            }).start();
        }
    }

    // 获取jacoco
    private static Class getJacocoAgentClass() {
        // Tries each agent class name in order and returns the first that loads, or null when none
        // of them is on the classpath. After a success the next iteration returns at once; a
        // success on the last name returns after the loop. Names that fail to load only log a
        // stack trace.
        boolean isSuccess = false;
        String[] jacoco = {JACOCO_DEFAULT_0_7_9_VERSION, JACOCO_ALTERNATIVE_0_7_9_VERSION, JACOCO_0_8_3_VERSION};
        Class agentClass = null;
        for (String jacocoClassName : Arrays.asList(jacoco)) {
            if (!isSuccess) {
                try {
                    agentClass = Class.forName(jacocoClassName);
                    isSuccess = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                return agentClass;
            }

        }
        return agentClass;
    }

    /**
     * 清除jacoco覆盖率数据
     */
    public static void clearCoverageInfo() {
        // If no agent class loads, agentClass is null and the reflective call below throws; the
        // catch then logs the clear as failed.
        Class agentClass = getJacocoAgentClass();
        try {
            Object agent = agentClass.getMethod("getInstance").invoke(null);
            // Calling reset() on the JaCoCo agent clears the execution data collected so far in
            // this process.
            Method getExecutionData = agent.getClass().getMethod("reset");
            getExecutionData.invoke(agent);
            Log.d(TAG, "clearEcInfo: success");
        } catch (Exception e) {
            Log.e(TAG, "clearEcInfo fail: " + e.getMessage());
        }
    }

    /**
     * Reads the agent's execution data through reflection and builds an .ec file name from the
     * time, case id, package and repo. It appends the bytes to that file in the app's Documents
     * folder and then copies the file to Download/AppCoverageEc.
     */
    @RequiresApi(api = 30)
    public static void collectEcFile(Context mContext, String caseId) {
        String fileName = null;
        byte[] result = new byte[0];
        File file = null;
        String packageName;
        String packageName_;
        Class agentClass = getJacocoAgentClass();
        Log.d(TAG, "agentClass = " + agentClass);
        if (null != agentClass) {
            try {
                Object agent = agentClass.getMethod("getInstance").invoke(null);
                Method getExecutionData = agent.getClass().getMethod("getExecutionData", boolean.class);
                // Passing false asks the agent for its data without resetting it, so repeated
                // dumps keep accumulating coverage until a clear.
                result = (byte[]) getExecutionData.invoke(agent, false);
                if (result == null) {
                    Log.e(TAG, "result is empty!");
                    return;
                } else {
                    Log.d(TAG, "EcFile length = " + result.length);
                }

                packageName = mContext.getPackageName();
                // Dots become underscores, so "com.example.app" gives "com_example_app".
                packageName_ = packageName.replaceAll("\\.", "_");
                Log.d(TAG, " packageName = " + packageName_);

                String repo = Repos.getRepo(packageName);
                if (caseId == null || caseId.isEmpty()) {
                    Log.d(TAG, "caseId is null");
                    // Without a case id the name is "<millis>@<package_>@<repo>.ec", with each "/"
                    // in the repo turned into "&". For repo "group/app" that gives
                    // "<millis>@com_example_app@group&app.ec". A repo equal to a single space
                    // drops the repo part.
                    if (!" ".equals(repo)) {
                        String srcName = System.currentTimeMillis() + "@" + packageName_;
                        String destName = "@" + repo.replaceAll("/", "&");
                        fileName = srcName + destName + ".ec";
                    } else {
                        String srcName = System.currentTimeMillis() + "@" + packageName_;
                        fileName = srcName + ".ec";
                    }
                } else {
                    Log.d(TAG, "caseId = " + caseId);
                    String srcName = "@" + packageName_;
                    // A case id that contains spaces is wrapped in single quotes, so "smoke test"
                    // yields "<millis>@'smoke test'@com_example_app@group&app.ec". A null repo
                    // drops the final part.
                    if (caseId.contains(" ")) {
                        caseId = "\'" + caseId + "\'";
                    }
                    if (repo != null) {
                        String destName = "@" + repo.replaceAll("/", "&");
                        fileName = System.currentTimeMillis() + "@" + caseId + srcName + destName + ".ec";
                    } else {
                        fileName = System.currentTimeMillis() + "@" + caseId + srcName + ".ec";
                    }
                }
                String filePath = getSdcardPath(mContext) + "/" + fileName;
                // The case id comes from a broadcast extra or the binder callback, so it can hold
                // path separators. The canonical path must stay under the Documents folder; a case
                // id like "x/../../y" resolves outside it, and the dump is dropped.
                if (!isInsideFolder(getSdcardPath(mContext), filePath)) {
                    Log.e(TAG, "generateEcFile invalid fileName = " + fileName);
                    return;
                }

                Log.d(TAG, "generateEcFile = " + filePath);
                createParentDir(filePath);
                file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The stream opens in append mode, so if a file with the same name already exists,
                // the new bytes follow the old ones.
                FileOutputStream outStream = new FileOutputStream(file.getPath(), true);
                outStream.write(result);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                Log.e(TAG, "generateEcFile = " + e.getMessage());
            }
            // The copy runs after the try block, so it is attempted even when writing failed. It
            // is skipped only when the agent class is missing or the data was null.
            copyFromSpecificToDownload(mContext, getSdcardPath(mContext), DOWNLOAD_PATH, fileName);
        } else {
            Log.e(TAG, "getAgentClass is null");
        }
    }

    /**
     * Publishes one file from the app folder into shared storage. It skips the file if it already
     * appears under /sdcard/Download/AppCoverageEc; otherwise it finds or creates the MediaStore
     * entry and streams the source into it in 1024-byte chunks. Any error, including a missing
     * source file, is only logged.
     */
    @RequiresApi(api = 30)
    private static void copyFromSpecificToDownload(@NonNull Context context, String sourceFolderPath, String relativePath, String fileName) {

        File sourceFolder = new File(sourceFolderPath);

        String relativePathName = "/sdcard/Download/AppCoverageEc/" + fileName;
        File file = new File(relativePathName);
        if (file.exists()) {
            Log.d(TAG, "目录文件存在，不拷贝: " + relativePathName);
            return;
        }

        Log.d(TAG, "from : " + fileName + " ---> to : " + relativePathName);
        ContentResolver resolver = context.getContentResolver();
        Uri itemUri = getUriFromMediaStore(context, fileName, relativePath);
        if (itemUri == null) {
            // When lookup and insert both yield null, the Uri remembered from an earlier copy is
            // used instead.
            itemUri = mDownLoadUri;
        } else {
            mDownLoadUri = itemUri;
        }

        try {
            // 操作文件
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(itemUri, "rw");
            FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            File mFile = new File(sourceFolderPath, fileName);
            InputStream inputStream = new FileInputStream(mFile);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);
            }
            Log.d(TAG, "copy finished. info:" + sourceFolder + " to " + relativePath);
            fileOutputStream.close();
            inputStream.close();
        } catch (Throwable e) {
            Log.d(TAG, "store error: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Overwrites or appends the text as UTF-8, depending on isAppend, and creates missing parent
     * folders first; IO errors are logged and not rethrown.
     */
    private static void writeFile(String fileName, String text, boolean isAppend) {
        createParentDir(fileName);
        try (FileOutputStream outfile = new FileOutputStream(fileName, isAppend);
             OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outfile, "UTF-8")) {
            outputStreamWriter.write(text);
            outputStreamWriter.flush();
            outputStreamWriter.close();
            outfile.close();
        } catch (IOException e) {
            Log.d(TAG, "Save text error,IOException occurred:" + e.getMessage());
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. Appending
     * the separator stops a sibling such as "Documents2" from matching the base "Documents", and
     * the base folder itself does not count as inside.
     */
    private static boolean isInsideFolder(String basePath, String path) throws IOException {
        String base = new File(basePath).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Creates all missing ancestor folders. A path with no parent, or with an existing parent, is
     * left as it is, and a mkdirs failure is ignored.
     */
    public static void createParentDir(String path) {
        File file = new File(path);
        File parent_dir = file.getParentFile();
        if (parent_dir != null && !parent_dir.exists()) {
            parent_dir.mkdirs();
        }
    }

    /**
     * 保存设备信息
     *
     * @param context 上下文
     */
    @RequiresApi(api = 30)
    public static void saveDeviceConfig(Context context) {
        // The config goes to a fixed name that writeFile overwrites, so only the latest device
        // values are kept locally. The copy to Downloads is skipped once a file with that name
        // already exists there.
        String fileName = getSdcardPath(context) + "/" + "CoverageConfig.json";
        boolean exists = new File(fileName).exists();
        Log.d(TAG, "saveDeviceConfig is fileName =" + fileName + "  isExists=" + exists);
        String deviceInfo = String.format(
                "{\n" +
                        "\t\"config\": {\n" +
                        "\t\t\"colorOSVersion\": \"%s\",\n" +
                        "\t\t\"hardware\": \"%s\",\n" +
                        "\t\t\"otaVersion\": \"%s\",\n" +
                        "\t\t\"projectCode\": \"%s\",\n" +
                        "\t\t\"sn\": \"%s\"\n" +
                        "\t}\n" +
                        "}",
                CoverageConfigUtils.OS_VERSION,
                CoverageConfigUtils.HARDWARE,
                CoverageConfigUtils.OTA_VERSION,
                CoverageConfigUtils.PROJECT_CODE,
                CoverageConfigUtils.SN);
        writeFile(fileName, deviceInfo, false);
        copyFromSpecificToDownload(context, getSdcardPath(context), DOWNLOAD_PATH, new File(fileName).getName());
    }

    /**
     * 获取存储目录路径
     *
     * @return {@link String}
     */
    private static String getSdcardPath(Context mContext) {
        // The folder is Documents inside the app's internal files directory, created on first use;
        // every local dump and config file lives here.
        File file = new File(mContext.getFilesDir(), Environment.DIRECTORY_DOCUMENTS);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private static Uri getUriFromMediaStore(Context context, String fileName, String subFolder) {

        Uri fileUri = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        // selectName and selectDir are built only for logging; the query itself uses the bound
        // arguments below.
        String selectName = String.format("%s='%s'", MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        Log.d(TAG, "selectName = " + selectName);
        String selectDir = String.format("%s='%s'", MediaStore.MediaColumns.RELATIVE_PATH, subFolder);
        Log.d(TAG, "selectDir = " + selectDir);
        // 使用参数绑定，避免文件名中的引号破坏查询语句
        String selection = String.format("%s=? AND %s=?", MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.RELATIVE_PATH);
        String[] selectionArgs = {String.valueOf(fileName), String.valueOf(subFolder)};
        try {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), null, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                if (!TextUtils.isEmpty(id)) {
                    Log.d(TAG, "id is not empty");
                    // The row's Uri is the external Files collection Uri with the _ID appended as
                    // a path segment.
                    return MediaStore.Files.getContentUri("external").buildUpon().appendPath(id).build();
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "query error: " + e);
        }
        // 如果不存在，新建
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "text/*");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, subFolder);
        try {
            fileUri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        } catch (Throwable e) {
            Log.d(TAG, "insert error: " + e);
        }
        return fileUri;
    }
}
