/*
 * Pushes dictionaries to the remote DMP service through MainServiceProxy and to the in-process
 * DictManager, and reports which dictionary names failed on each side. A remote update copies each
 * dictionary file into the dmp_dict folder under the app's files directory and wraps it in a
 * FileProvider URI. It grants the com.oplus.dmp package access only around the service call, then
 * merges the failure lists from the returned Bundle. Plain-text sets are first written to sorted
 * .ramdict files with an MD5 digest and turned into DictConfig objects. File work is serialized on
 * the static UPDATE_DICT_LOCK; local updates are handed to DictManager and processed only when its
 * checkInit returns true.
 */
package com.oplus.dmp.sdk.common.dict;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.oplus.dmp.sdk.GlobalContext;
import com.oplus.dmp.sdk.analyzer.local.dict.manager.DictManager;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.common.utils.ExceptionUtil;
import com.oplus.dmp.sdk.connector.MainServiceProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import util.LogBooleanHelper;

/**
 * 词典管理装饰器类
 */
public class DmpSdkDictManager {
    private static final String TAG = DmpSdkDictManager.class.getSimpleName();

    /**
     * Subfolder of getFilesDir() where dictionary files are gathered before FileProvider URIs are
     * made for them; several methods rebuild the same path from it.
     */
    public static final String DICT_PROVIDER_PATH = "dmp_dict";

    /**
     * Static, so all instances share it: synchronized instance methods lock only their own object,
     * while this lock serializes copying and writing into the shared folder. Java monitors are
     * reentrant, so moveDictFileToProviderPath can take it again while updateRemoteDict holds it.
     */
    public static final Object UPDATE_DICT_LOCK = new Object();

    /**
     * Mapping function for computeIfAbsent; it ignores the key and returns a fresh raw HashSet.
     */
    private static HashSet createHashSet(String e) {
        return new HashSet();
    }

    private final MainServiceProxy mService;

    /**
     * Overwritten by the constructor; -1 marks the remote service as unusable in updateRemoteDict
     * and cleanRemoteDict.
     */
    private int mApiVersion = -1;

    public DmpSdkDictManager(MainServiceProxy service, int apiVersion) {
        mService = service;
        mApiVersion = apiVersion;
    }

    /**
     * 清理词典装饰文件夹，当前不删除文件
     */
    private void cleanDictProviderFolder() {
        // Only logs while holding the lock; a path and File are built but nothing is deleted, so
        // the .ramdict files stay for later calls.
        synchronized (UPDATE_DICT_LOCK) {
            String mDictProviderFolderPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() + File.separator + DICT_PROVIDER_PATH;
            File file = new File(mDictProviderFolderPath);
            Logger.d(TAG, "DmpSdkDictManager cleanDictProviderFolder don't delete file");
        }
    }

    /**
     * 构建失败更新的词典集
     *
     * @param dmpSdkServiceInfo 词典更新结果
     * @return 失败更新的词典集
     */
    private List<String> getFailedUpdateRemoteDict(Bundle dmpSdkServiceInfo) {
        // A null Bundle returns null, which updateRemoteDict treats as every input name failing; a
        // Bundle with neither key gives an empty list, meaning no remote failure.
        if (dmpSdkServiceInfo == null) {
            return null;
        }
        List<String> failureDictInfoList = new ArrayList<>();
        // Names the service could not update and names it could not copy are joined into one list,
        // with duplicates kept.
        ArrayList<String> failedUpdateDicts = dmpSdkServiceInfo.getStringArrayList("failedUpdateDicts");
        if (failedUpdateDicts != null) {
            failureDictInfoList.addAll(failedUpdateDicts);
        }
        ArrayList<String> failedCopyDicts = dmpSdkServiceInfo.getStringArrayList("failedCopyDicts");
        if (failedCopyDicts != null) {
            failureDictInfoList.addAll(failedCopyDicts);
        }
        return failureDictInfoList;
    }

    /**
     * Mutates dictInfo: its folder path ends up pointing at the provider folder, so later steps
     * and DictManager read the copy. The folder path must be non-null.
     */
    private void moveDictFileToProviderPath(DictConfig dictInfo) throws IOException {
        String dictFileFolderPath = dictInfo.getDictFileFolderPath();
        // Trims one trailing separator so the equality test below still matches, e.g.
        // ".../files/dmp_dict/" counts as the provider folder and is not copied onto itself.
        if (dictFileFolderPath.endsWith(File.separator)) {
            dictFileFolderPath = dictFileFolderPath.substring(0, dictFileFolderPath.length() - File.separator.length());
            dictInfo.setDictFileFolderPath(dictFileFolderPath);
        }
        String mDictProviderFolderPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() + File.separator + DICT_PROVIDER_PATH;
        if (mDictProviderFolderPath.equals(dictFileFolderPath)) {
            return;
        }
        synchronized (UPDATE_DICT_LOCK) {
            File file = new File(mDictProviderFolderPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // REPLACE_EXISTING overwrites a same-named file from an earlier update; a missing
            // source or failed copy throws IOException, which leaves updateRemoteDict before the
            // service is called.
            Files.copy(Paths.get(dictInfo.getDictFileFolderPath(), dictInfo.getDictFileName()), Paths.get(mDictProviderFolderPath, dictInfo.getDictFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        dictInfo.setDictFileFolderPath(mDictProviderFolderPath);
    }

    /**
     * 清除DMP词典内容
     *
     * @param dictNames 词典名称集合
     */
    public void cleanRemoteDict(List<String> dictNames) {
        // Convenience overload that always asks for persistence.
        cleanRemoteDict(dictNames, true);
    }

    /**
     * 更新词典文件
     *
     * @param dictName     词典名称
     * @param dictContents 词典内容（明文）
     * @throws IOException
     */
    public Pair<List<String>, List<String>> updateDict(List<String> dictName, List<HashSet<String>> dictContents) throws IOException {
        return updateDict(dictName, dictContents, true);
    }

    /**
     * 批量更新本地词典
     *
     * @param dictConfigList 词典配置类集合
     * @return 词典更新失败的词典名
     */
    public synchronized List<String> updateLocalDict(List<DictConfig> dictConfigList) {
        // DictManager receives every config, but the list is filled only when checkInit is true;
        // otherwise it comes back empty although nothing was processed.
        List<String> failedDictNameList = new ArrayList<>();
        DictManager.getInstance().setUpdateNerDict(dictConfigList);
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(failedDictNameList);
        }
        return failedDictNameList;
    }

    /**
     * 批量更新DMP词典
     *
     * @param dictConfigList 词典配置类集合
     * @return 词典更新失败的词典名
     */
    public List<String> updateRemoteDict(List<DictConfig> dictConfigList) throws IOException {
        return updateRemoteDict(dictConfigList, true);
    }

    /**
     * 清除DMP词典内容
     *
     * @param dictNames 词典名称集合
     */
    public void cleanRemoteDict(List<String> dictNames, boolean isNeedPersistent) {
        // Unlike updateRemoteDict, which reports failures in its return value, an unavailable
        // service here throws IllegalStateException.
        if (mService == null || mApiVersion <= -1) {
            throw new IllegalStateException("can not update dmp dict while remote service not available");
        }
        mService.clearDmpDict(dictNames, isNeedPersistent);
    }


    /**
     * 更新词典文件名字和内容
     *
     * @param dictConfigList 词典配置类集合
     * @return 词典更新失败的词典名
     * @throws IOException IO异常
     */
    public Pair<List<String>, List<String>> updateDict(List<DictConfig> dictConfigList) throws IOException {
        return updateDict(dictConfigList, true);
    }

    /**
     * 更新指定词典
     *
     * @param dictConfigList 词典配置类集合
     * @param isNeedPersistent   是否需要持久化
     * @return 词典更新失败的词典名
     * @throws IOException IO异常
     */
    public synchronized List<String> updateRemoteDict(List<DictConfig> dictConfigList, boolean isNeedPersistent) throws IOException {
        // No service or an unset API version: every requested name is returned as failed and no
        // file is touched.
        if (mService == null || mApiVersion == -1) {
            return dictConfigList.stream().map(DictConfig::getDictName).collect(Collectors.toList());
        }
        List<Uri> uris = new ArrayList<>();
        List<DictConfig> dicts = new ArrayList<>();
        List<String> failedDicts = new ArrayList<>();
        synchronized (UPDATE_DICT_LOCK) {
            for (DictConfig dictConfig : dictConfigList) {
                moveDictFileToProviderPath(dictConfig);
                // After moveDictFileToProviderPath the folder path points at the provider folder,
                // so this checks the copy.
                String mFullFilePath = dictConfig.getDictFileFolderPath() + File.separator + dictConfig.getDictFileName();
                File file = new File(mFullFilePath);
                // A missing or non-regular file fails only this dictionary; the rest are still
                // sent.
                if (!file.exists() || !file.isFile()) {
                    Logger.i(TAG, "updateDict wrong: not exist dictionary or provide wrong file" + ",name = [" + dictConfig.getDictName() + "]");
                    failedDicts.add(dictConfig.getDictName());
                    continue;
                }
                Context appContext = GlobalContext.getContext();
                // GlobalContext builds the authority from this suffix; FileProvider.getUriForFile
                // throws IllegalArgumentException if the file lies outside that provider's
                // configured roots.
                String authority = GlobalContext.getPackageConst(".custom.DictProvider");
                Uri contentUri = FileProvider.getUriForFile(appContext, authority, file);
                // read and write uri permission
                appContext.grantUriPermission("com.oplus.dmp", contentUri, 3);
                // uris and dicts hold one entry per file that passed the check, at the same index,
                // and are passed to the service together.
                uris.add(contentUri);
                dicts.add(dictConfig);
            }

            // Called even when every file failed the check, in which case both lists are empty.
            Bundle info = mService.updateAnalyzerDictionary(dicts, uris, isNeedPersistent);

            // Grants are revoked as soon as the call returns, so the service's access covers only
            // this update.
            for (Uri uri : uris) {
                GlobalContext.getContext().revokeUriPermission("com.oplus.dmp", uri, 3);
            }

            List<String> failureDictInfoList = getFailedUpdateRemoteDict(info);
            // When the service returned a Bundle, its failures are appended to the file-check
            // failures.
            if (failureDictInfoList != null) {
                failedDicts.addAll(failureDictInfoList);
                return failedDicts;
            }
            // A null Bundle counts as total failure: all input names are returned, including those
            // already put in failedDicts.
            return dictConfigList.stream().map(DictConfig::getDictName).collect(Collectors.toList());
        }
    }

    /**
     * 批量更新本地+DMP词典
     *
     * @param dictConfigList 词典配置类集合
     * @return 词典更新失败的词典名
     */
    public synchronized Pair<List<String>, List<String>> updateDict(List<DictConfig> dictConfigList, boolean isNeedPersistent) throws IOException {
        // The remote step runs first and, when the service is available, rewrites each config's
        // folder path to the provider folder, so DictManager below sees those paths.
        List<String> remoteFailedDictNameList = updateRemoteDict(dictConfigList, isNeedPersistent);
        List<String> localFailedDictNameList = new ArrayList<>();
        DictManager.getInstance().setUpdateNerDict(dictConfigList);
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(localFailedDictNameList);
        }
        return new Pair<>(remoteFailedDictNameList, localFailedDictNameList);
    }

    /**
     * 将词典写入文件并生成DictConfig
     *
     * @param dictNames    词典名称集合
     * @param dictContents 词典内容
     * @return DictConfig dict config
     */
    private HashMap<String, DictConfig> putDictsToProviderPath(List<String> dictNames, List<HashSet<String>> dictContents) {
        // Null or different-sized lists give null instead of a map.
        if (dictNames == null || dictContents == null || dictNames.size() != dictContents.size()) {
            Logger.e(TAG, "dictName or dictContents has error");
            return null;
        }
        String mDictProviderFolderPath = GlobalContext.getContext().getFilesDir().getAbsolutePath() + File.separator + DICT_PROVIDER_PATH;
        File folder = new File(mDictProviderFolderPath);
        // A regular file sitting at the folder path is deleted so that mkdirs can create the
        // directory.
        if (folder.isFile()) {
            folder.delete();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        int dictSize = dictNames.size();
        HashMap<String, DictConfig> result = new HashMap<>();
        HashMap<String, HashSet<String>> dicts = new HashMap<>();
        // Pairs are merged by name and null names or sets are skipped, e.g. names [a, b, a] with
        // sets [{x}, {y}, {z}] give a={x, z} and b={y}.
        for (int i = 0; i < dictSize; i++) {
            String dictName = dictNames.get(i);
            HashSet<String> dictContent = dictContents.get(i);
            if (dictName == null || dictContent == null) {
                continue;
            }
            dicts.computeIfAbsent(dictName, DmpSdkDictManager::createHashSet).addAll(dictContent);
        }
        for (Map.Entry<String, HashSet<String>> mapElement : dicts.entrySet()) {
            String dictName = mapElement.getKey();
            // Sorting makes the file content, and so its MD5, depend only on the set and not on
            // HashSet order; a={z, x} is written as x, then z.
            List<String> dictContent = mapElement.getValue().stream().sorted().collect(Collectors.toList());
            synchronized (UPDATE_DICT_LOCK) {
                // One file per distinct name, the name plus .ramdict, overwritten on every update.
                String fileName = dictName + ".ramdict";
                File tempFile = new File(mDictProviderFolderPath + File.separator + fileName);
                try {
                    if (!tempFile.exists()) {
                        tempFile.createNewFile();
                    }
                    LogBooleanHelper.writeLines(tempFile, dictContent);
                } catch (IOException e) {
                    Logger.w(TAG, "write dict to provider dict folder path failed! message = " + e.getMessage());
                    // A write failure skips this name, so it is missing from the result and
                    // updateDict reports it as a remote failure.
                    continue;
                }
                try (FileInputStream fileInputStream = new FileInputStream(tempFile)) {
                    // The file's MD5 as hex text, stored as the config's digest.
                    String digest = new String(Hex.encodeHex(DigestUtils.md5(fileInputStream)));
                    // The folder is exactly the provider folder, so moveDictFileToProviderPath
                    // later sees the file already in place and skips the copy.
                    DictConfig dictInfo = new DictConfig.Builder()
                            .setDictName(dictName)
                            .setDictType(DictConfig.DictType.PLAINTEXT_HASH_SET)
                            .setElemType(DictConfig.ElemType.STRING)
                            .setMd5(digest)
                            .setDictFileName(fileName)
                            .setDictFileFolderPath(mDictProviderFolderPath)
                            .build();
                    result.put(dictName, dictInfo);
                } catch (IOException e) {
                    // An MD5 failure likewise leaves this name out of the result.
                    Logger.w(TAG, "calculate md5 for dict file failed, message = " + e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 更新词典文件
     *
     * @param dictName     词典名称
     * @param dictContents 词典内容（明文）
     * @throws IOException
     */
    public synchronized Pair<List<String>, List<String>> updateDict(List<String> dictName, List<HashSet<String>> dictContents, boolean isNeedPersistent) throws IOException {
        ExceptionUtil.assertEqual(dictName, dictContents, "dictNames and dictContents length is not equal");
        List<String> remoteFailedDictNameList = new ArrayList<>();

        HashMap<String, DictConfig> dictConfigList = putDictsToProviderPath(dictName, dictContents);
        // Any requested name with no config, e.g. after a failed write, is reported as a remote
        // failure up front.
        for (String dict : dictName) {
            if (!dictConfigList.containsKey(dict)) {
                remoteFailedDictNameList.add(dict);
            }
        }
        // Only the dictionaries that were written go to updateRemoteDict; its failures are
        // appended.
        remoteFailedDictNameList.addAll(updateRemoteDict(new ArrayList<>(dictConfigList.values()), isNeedPersistent));

        // Runs after the remote call, but only logs.
        cleanDictProviderFolder();

        // Inverted index from each entry to the dictionary names containing it: names [city, poi]
        // with sets [{Paris}, {Paris, Louvre}] give Paris mapped to [city, poi] and Louvre to
        // [poi]; a name repeated in the input is listed once per set that holds the entry.
        HashMap<String, List<String>> dmpDict = new HashMap<>();
        for (int i = 0; i < dictName.size(); i++) {
            String dictNameStr = dictName.get(i);
            HashSet<String> dictContentList = dictContents.get(i);
            for (String content : dictContentList) {
                if (!dmpDict.containsKey(content)) {
                    dmpDict.put(content, new ArrayList<>());
                }
                dmpDict.get(content).add(dictNameStr);
            }
        }
        List<String> localFailedDictNameList = new ArrayList<>();
        // The local side receives this index, not DictConfig objects; it is processed only when
        // checkInit is true, otherwise the local failure list stays empty.
        DictManager.getInstance().setNerDynamicDict(dmpDict);
        if (DictManager.getInstance().checkInit()) {
            DictManager.getInstance().dealWithNonTimeNerDict(localFailedDictNameList);
        }
        return new Pair<>(remoteFailedDictNameList, localFailedDictNameList);
    }
}
