/*
 * Holds one donated database, made up of its donating app, its name, an app whitelist and a list
 * of schemas keyed by schema type. Schemas are added once per type and looked up by type. The
 * reported version is the highest of the stored value and every schema's index-config version.
 * Getters return the live lists, so callers that change them change this object.
 */
package com.oplus.dmp.sdk.appsearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DmpDatabase {
    public static final String TAG = "DmpDatabase";
    private String mDatabaseName; // 数据库服务名, databaseName
    private String mDonateApp;  // 捐赠App
    private List<String> mWhiteListApps = new ArrayList<>();  // 捐赠给XX应用白名单
    private List<DmpSchema> mSchemas = new ArrayList<>();  // Schema
    /**
     * Starts at 1 and is raised by getVersion, so it acts as a floor and not as a fixed value.
     */
    private int mVersion = 1;

    public DmpDatabase(String donateApp, String databaseName) {
        mDonateApp = donateApp;
        mDatabaseName = databaseName;
    }

    public void addSchema(DmpSchema schema) {
        // 先确认schema是否已存在，依据schemaType
        for (DmpSchema sc : mSchemas) {
            if (sc.getSchemaType().equals(schema.getSchemaType())) {
                return;
            }
        }

        mSchemas.add(schema);
    }

    public void addWhiteListApp(String whiteListApp) {
        mWhiteListApps.add(whiteListApp);
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public String getDonateApp() {
        return mDonateApp;
    }

    public DmpSchema getSchema(String schemaType) {
        for (DmpSchema schema : mSchemas) {
            if (schema.getSchemaType().equals(schemaType)) {
                return schema;
            }
        }
        return null;
    }

    /**
     * 返回Schemas的列表
     *
     * @return Schemas的列表
     */
    public List<DmpSchema> getSchemas() {
        // Returns the internal list itself, so a caller adding to it skips the duplicate check in
        // addSchema.
        return mSchemas;
    }

    /**
     * Raises the stored field, never lowers it: with mVersion 1 and schema versions 2 and 3 it
     * becomes 3 and stays 3. After setVersion(5) those same schemas still give 5. Each schema's
     * getVersion may fetch its index config on first use.
     */
    public int getVersion() {
        for (DmpSchema schema : mSchemas) {
            if (schema.getVersion() > mVersion) {
                mVersion = schema.getVersion();
            }
        }
        return mVersion;
    }

    public List<String> getWhiteListApps() {
        return mWhiteListApps;
    }

    public boolean isAppInWhiteList(String callerPkg) {
        return mWhiteListApps.contains(callerPkg);
    }

    public void setDatabaseName(String databaseName) {
        mDatabaseName = databaseName;
    }

    public void setDonateApp(String donateApp) {
        mDonateApp = donateApp;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    @Override
    public String toString() {
        return "DmpDatabase{" +
                ", mDatabaseName='" + mDatabaseName + '\'' +
                ", mDonateApp='" + mDonateApp + '\'' +
                ", mSchemas=" + mSchemas +
                '}';
    }

    /**
     * Unlike addSchema, neither whitelist overload filters duplicates, so the same app can appear
     * twice.
     */
    public void addWhiteListApp(String... whiteListApps) {
        Collections.addAll(this.mWhiteListApps, whiteListApps);
    }
}
