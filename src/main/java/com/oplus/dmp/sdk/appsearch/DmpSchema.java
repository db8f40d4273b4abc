/*
 * Describes one schema of a donated database: its app white- and blacklists, plus a lazily
 * resolved link to the search index that backs it. The index is found through SearchManager by the
 * resource name databaseName_schemaType. The IndexProxy and IndexConfig are fetched on first use
 * and cached, and a failed fetch is retried on the next call. setSchema pushes a config set
 * beforehand to the index, optionally clearing the index first.
 */
package com.oplus.dmp.sdk.appsearch;

import com.oplus.dmp.sdk.SearchManager;
import com.oplus.dmp.sdk.client.SearchClient;
import com.oplus.dmp.sdk.common.log.Logger;
import com.oplus.dmp.sdk.index.IndexProxy;
import com.oplus.dmp.sdk.index.config.IndexConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DmpSchema {
    public static final String TAG = "DmpSchema";
    private String mSchemaType;  // SchemaType
    private List<String> mWhiteListApps = new ArrayList<>();  // Schema - 白名单应用
    private List<String> mBlackListApps = new ArrayList<>();  // Schema - 黑名单应用
    private IndexProxy mIndexProxy;
    private IndexConfig mIndexConfig;
    private String mDatabaseName;

    public DmpSchema(String databaseName, String schemaType) {
        mDatabaseName = databaseName;
        mSchemaType = schemaType;
    }

    private String getResourceName() {
        // For database "db" and schema type "note" this gives "db_note", the name under which
        // SearchManager must have a client.
        return mDatabaseName + "_" + mSchemaType;
    }

    public void addBlackListApp(String blackListApp) {
        mBlackListApps.add(blackListApp);
    }

    public void addWhiteListApp(String whiteListApp) {
        mWhiteListApps.add(whiteListApp);
    }

    public List<String> getBlackListApps() {
        return mBlackListApps;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public IndexConfig getIndexConfig() {
        // A null result is not cached, so every call keeps asking the proxy until one is
        // available.
        if (mIndexConfig == null) {
            Logger.i(TAG, "getIndexConfig resource = " + getResourceName());
            if (getIndexProxy() == null) {
                Logger.e(TAG, "IndexProxy is null");
                return null;
            }
            // Only runs when getIndexProxy returned non-null; the check just above returns null in
            // that case instead.
            mIndexConfig = getIndexProxy().getConfig();
        }
        return mIndexConfig;
    }

    public IndexProxy getIndexProxy() {
        if (mIndexProxy == null) {
            Logger.i(TAG, "getIndexProxy resource = " + getResourceName());
            // When no client is registered, null is returned and mIndexProxy stays unset, so a
            // later call can still succeed.
            SearchClient client = SearchManager.getInstance().getClient(getResourceName());
            if (client == null) {
                Logger.e(TAG, "get Client is null");
                return null;
            }
            mIndexProxy = client.getIndexProxy();
        }
        return mIndexProxy;
    }

    public String getSchemaType() {
        return mSchemaType;
    }

    /**
     * 获取当前schema索引配置的版本
     *
     * @return 索引配置版本，索引配置不可用时返回0
     */
    public int getVersion() {
        // Returns 0 when no config can be obtained; because the first call caches the config, the
        // second getIndexConfig call returns the same object.
        if (getIndexConfig() == null) {
            return 0;
        }
        return getIndexConfig().getVersion();
    }

    public List<String> getWhiteListApps() {
        return mWhiteListApps;
    }

    public boolean isAppAllowed(String appName) {
        // The blacklist beats the whitelist. With an empty whitelist and blacklist ["a"], app "b"
        // is allowed and app "a" is refused.
        return isAppInWhiteList(appName) && !isAppInBlackList(appName);
    }

    public boolean isAppInBlackList(String appName) {
        if (mBlackListApps.isEmpty()) {
            return false;
        }
        for (String app : mBlackListApps) {
            if (app.equals(appName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAppInWhiteList(String appName) {
        // An empty whitelist means no restriction, so every app passes this check.
        if (mWhiteListApps.isEmpty()) {
            return true;
        }
        for (String app : mWhiteListApps) {
            if (app.equals(appName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isIndexProxyAvailable() {
        return getIndexProxy() != null;
    }

    public void setIndexConfig(IndexConfig indexConfig) {
        mIndexConfig = indexConfig;
    }

    public void setIndexProxy(IndexProxy indexProxy) {
        mIndexProxy = indexProxy;
    }

    public boolean setSchema(boolean forceOverride) {
        // Reads the field directly, so a config must already be set through setIndexConfig or an
        // earlier getIndexConfig call; this method never fetches one.
        if (mIndexConfig == null || getIndexProxy() == null) {
            Logger.e(TAG, "set schema failed, indexConfig or indexProxy is null");
            return false;
        }
        if (forceOverride) {
            Logger.w(TAG, "set schema force override, version = " + mIndexConfig.getVersion());
            // The index is cleared before the new config is set, so a forced override drops the
            // existing index contents first.
            getIndexProxy().clear();
        }
        return getIndexProxy().setConfig(mIndexConfig);
    }

    public void addBlackListApp(String... blackListApps) {
        this.mBlackListApps.addAll(Arrays.asList(blackListApps));
    }

    public void addWhiteListApp(String... whiteListApps) {
        this.mWhiteListApps.addAll(Arrays.asList(whiteListApps));
    }
}
