/*
 * Collects wallpaper image paths, display-order name lists and version codes from several device
 * root directories, and merges them into one result map. The public getWallpaperResource calls
 * getAllDirectoryWallpaperResource, which reads the company directory first. Unless the company
 * config says to load only that directory, it then reads the oplus-custom and product directories.
 * Each source is listed by traversWallpaperFile and configured by parseWallpaperXml, and
 * getAllDirMap reorders the merged paths with sortList. getAllDirectoryWallpaperVersionCode sums
 * per-directory version codes through getWallpaperVersionCode without listing images. The static
 * flag sIsReadProductCustomizeWallpaper is shared between calls: once the company directory
 * supplies paths and names, later parses skip region and operator name arrays.
 */
package com.oplus.wallpaper.sdk;

import android.content.Context;
import android.os.OplusBaseEnvironment;
import android.os.OplusPropertyList;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class WallpaperFileUtils {
    /**
     * Map key under which parseWallpaperXml stores the text of the only_load_curr_dir_wallpaper
     * tag as a one-element list; only the exact text "true" is acted on.
     */
    private static final String KEY_ONLY_LOAD_CURR_DIR_WALLPAPER = "key_only_load_curr_dir_wallpaper";
    /**
     * Shared across all calls: it starts true and is set to false in
     * getAllDirectoryWallpaperResource once the company directory yields both paths and names.
     * Nothing in this class sets it back, so from then on parseWallpaperXml ignores region and
     * operator name arrays.
     */
    private static boolean sIsReadProductCustomizeWallpaper = true;
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_REGION = "key_wallpaper_file_name_array_region";
    private static final String KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR = "key_wallpaper_file_name_array_operator";
    private static final String TAG = "FileUtils";
    /**
     * Subfolder appended to the company and product roots (and tried under the other roots in
     * getWallpaperVersionCode) that holds the common image folder and wallpaper_info.xml.
     */
    private static final String WALLPAPER_FILE_DIR = "/decouping_wallpaper";
    /**
     * Subfolder appended to the oplus-custom root; its images sit in the common child and its XML
     * sits directly inside it.
     */
    private static final String CUSTOM_WALLPAPER_FILE_DIR = "/media/wallpaper/customize";
    private static final String WALLPAPER_XML_FILE = "wallpaper_info.xml";
    protected static final String KEY_WALLPAPER_FILE_PATH = "key_wallpaper_file_path";
    protected static final String KEY_WALLPAPER_FILE_NAME_ARRAY = "key_wallpaper_file_name_array";
    /**
     * Name of the image folder under each wallpaper folder; also used as a path segment for the
     * company XML fallback.
     */
    private static final String WALLPAPER_IMG_FILE = "common";
    private static final String TAG_ITEM = "item";
    private static final String TAG_VERSION_CODE = "versionCode";
    private static final String TAG_ONLY_LOAD_CURR_DIR_WALLPAPER = "only_load_curr_dir_wallpaper";
    private static final String TAG_WALLPAPER_FILE_NAME_ARRAY = "wallpaper_file_name_array";
    /**
     * Result-map key whose list holds the version code text; in the merged map it holds the single
     * summed value.
     */
    protected static final String KEY_VERSION_CODE = "version_code";
    private static final String TAG_DEFAULT_LOCK_WALLPAPER_NAME = "default_lock_wallpaper_name";

    public WallpaperFileUtils() {}

    /**
     * Build the resource map of all directories
     */
    private static HashMap<String, List<String>> getAllDirMap(List<String> allFileNameList, List<String> allFilePathList, List<String> allDirectoryVersionCodeList,
                                                              int allDirectoryVersionCode) {
        // If either list is empty there is nothing to match names against paths, so callers get
        // null rather than an empty map.
        if (allFileNameList.size() == 0 || allFilePathList.size() == 0) {
            LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource wallpaper allFileNameList or allFilePathList null");
            return null;
        }
        // Paths come back in the order of the name list, dropping names without a matching file.
        // The name list itself is stored unchanged below, so it can be longer than the path list.
        List<String> sortPathList = sortList(allFilePathList, allFileNameList);
        if (sortPathList.size() == 0) {
            LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource sort sortPathList null");
            return null;
        }
        HashMap<String, List<String>> allDiretoryResourceMap = new HashMap<>();
        allDiretoryResourceMap.put(KEY_WALLPAPER_FILE_PATH, sortPathList);
        allDiretoryResourceMap.put(KEY_WALLPAPER_FILE_NAME_ARRAY, allFileNameList);
        // The list holds just the summed code as text, e.g. company 3 plus product 2 gives ["5"].
        // The caller creates the list fresh for each call, so it has one element.
        allDirectoryVersionCodeList.add(String.valueOf(allDirectoryVersionCode));
        LogUtils.debugE(TAG, "getAllDirectoryWallpaperResource allDirectoryVersionCode = " + allDirectoryVersionCode);
        allDiretoryResourceMap.put(KEY_VERSION_CODE, allDirectoryVersionCodeList);
        return allDiretoryResourceMap;
    }

    /**
     * get AllDirectoryWallpaperResource
     */
    private static HashMap<String, List<String>> getAllDirectoryWallpaperResource(int width, int height) {
        // Only the company lookup uses width and height. It picks a folder such as
        // /common/res_2400x1080 for height 2400 and width 1080, and falls back to /common.
        HashMap<String, List<String>> companyMap = getWallpaperResource(OplusBaseEnvironment.getMyCompanyDirectory(), width, height);
        HashMap<String, List<String>> carrierMap = null;
        HashMap<String, List<String>> regionMap = null;
        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource companyMap = " + companyMap + " carrierMap = " + carrierMap + " regionMap = " + regionMap);

        List<String> allFilePathList = new ArrayList<>();
        List<String> allFileNameList = new ArrayList<>();
        List<String> allDirectoryVersionCodeList = new ArrayList<>();
        int baseVersionCode = 0;
        boolean onlyLoadCurrentDirectoryWallpaper = false;
        // A null company map (root or decouping folder missing) leaves all lists empty and the
        // version at zero, so the other directories decide the result alone.
        if (companyMap != null) {
            List<String> onlyLoadCompay = companyMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            // The flag counts only if the first element is exactly "true". Any other text, or no
            // tag at all, lets the oplus-custom and product directories be merged in too.
            onlyLoadCurrentDirectoryWallpaper = onlyLoadCompay != null && onlyLoadCompay.size() > 0
                    && TextUtils.equals(onlyLoadCompay.get(0), "true");
            List<String> companyFilePathList = companyMap.get(KEY_WALLPAPER_FILE_PATH);
            List<String> companyFileNameList = companyMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
            // Company entries are added only when both the paths and a name array exist. A folder
            // with images but no name array contributes nothing here and leaves the shared flag
            // untouched.
            if (companyFilePathList != null && companyFileNameList != null) {
                allFilePathList.addAll(companyFilePathList);
                allFileNameList.addAll(companyFileNameList);
                // The shared flag is cleared before the oplus-custom and product XML are parsed,
                // so those parses ignore region and operator arrays and product falls back to its
                // generic name array.
                sIsReadProductCustomizeWallpaper = false;
            }
            List<String> companyVersionCodeList = companyMap.get(KEY_VERSION_CODE);
            // Integer.parseInt throws NumberFormatException on non-numeric text; it is not caught
            // here and reaches the caller.
            if (companyVersionCodeList != null && companyVersionCodeList.size() > 0)
                baseVersionCode += Integer.parseInt(companyVersionCodeList.get(0));
        }

        LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCompanyWallpaper = " + onlyLoadCurrentDirectoryWallpaper);
        if (onlyLoadCurrentDirectoryWallpaper) {
            // Only the company paths and names go through sorting, and the version sum is the
            // company code alone.
            return getAllDirMap(allFileNameList, allFilePathList, allDirectoryVersionCodeList, baseVersionCode);
        } else {
            LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCompanyWallpaper = false, allDirectoryVersionCode = " + baseVersionCode);

            LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource sIsReadProductCustomizeWallpaper = " + sIsReadProductCustomizeWallpaper);
            LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource onlyLoadCompanyWallpaper = false, allDirectoryVersionCode = " + baseVersionCode);
            HashMap<String, List<String>> oplusCustomMap = new HashMap<>();
            List<String> oplusCustomFilePathList = new ArrayList<>();
            // In oplus-custom, images come from customize/common and the XML from
            // customize/wallpaper_info.xml, a different layout from the company and product
            // folders.
            File myOplusCustomDir = OplusBaseEnvironment.getOplusCustomDirectory();
            if (myOplusCustomDir != null && myOplusCustomDir.exists()) {
                File oplusCustomfile = new File(myOplusCustomDir.getAbsolutePath() + CUSTOM_WALLPAPER_FILE_DIR);
                // A missing customize folder leaves oplusCustomMap empty, so the lookups below
                // return null and nothing from oplus-custom is merged.
                if (oplusCustomfile.exists()) {
                    // read wallpaper file from oplus-custom
                    traversWallpaperFile(new File(oplusCustomfile.getAbsolutePath(), WALLPAPER_IMG_FILE), oplusCustomFilePathList);
                    oplusCustomMap.put(KEY_WALLPAPER_FILE_PATH, oplusCustomFilePathList);
                    // read oplus config file from oplus-custom
                    File customFile = new File(oplusCustomfile.getAbsolutePath(), WALLPAPER_XML_FILE);
                    parseWallpaperXml(customFile, oplusCustomMap);
                }

                List<String> oplusCustomFileArray = oplusCustomMap.get(KEY_WALLPAPER_FILE_PATH);
                List<String> oplusCustomNameArray = oplusCustomMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
                // Only the generic name array is merged from oplus-custom; any region or operator
                // arrays parsed from its XML are not read here.
                if (oplusCustomFileArray != null && oplusCustomNameArray != null) {
                    allFilePathList.addAll(oplusCustomFileArray);
                    allFileNameList.addAll(oplusCustomNameArray);
                }

                // The version code is added whenever the XML gave one, even if no images or names
                // were merged.
                List<String> oplusCustomVersionCode = oplusCustomMap.get(KEY_VERSION_CODE);
                if (oplusCustomVersionCode != null && oplusCustomVersionCode.size() > 0)
                    baseVersionCode += Integer.parseInt(oplusCustomVersionCode.get(0));
            }

            // Product is read last, so its paths follow the company and oplus-custom ones. In
            // sortList, a product file whose base name repeats an earlier one replaces it.
            HashMap<String, List<String>> productMap = new HashMap<>();
            List<String> productFileList = new ArrayList<>();
            File myProductDir = OplusBaseEnvironment.getMyProductDirectory();
            if (myProductDir != null && myProductDir.exists()) {
                File productfile = new File(myProductDir.getAbsolutePath() + WALLPAPER_FILE_DIR);
                if (productfile.exists()) {
                    // read wallpaper file from product
                    traversWallpaperFile(new File(productfile.getAbsolutePath(), WALLPAPER_IMG_FILE), productFileList);
                    productMap.put(KEY_WALLPAPER_FILE_PATH, productFileList);
                    // read config file from product
                    File productXmLFile = new File(productfile.getAbsolutePath(), WALLPAPER_XML_FILE);
                    parseWallpaperXml(productXmLFile, productMap);
                }
            }
            // Product names and version count only when at least one image file was listed; an XML
            // without images adds nothing.
            if (productFileList.size() > 0) {
                allFilePathList.addAll(productFileList);
                List<String> productFileNameList = productMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY);
                List<String> productNameArrayRegion = productMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
                List<String> productNameArrayOperator = productMap.get(KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
                // Name list priority is the operator-specific array, then the region-specific
                // array, then the generic one. For example, when the operator array is present,
                // the region and generic arrays are ignored even if the XML has them.
                if (productNameArrayOperator != null) {
                    allFileNameList.addAll(productNameArrayOperator);
                } else {
                    if (productNameArrayRegion != null) {
                        allFileNameList.addAll(productNameArrayRegion);
                    } else {
                        if (productFileNameList != null) {
                            allFileNameList.addAll(productFileNameList);
                        }
                    }
                }
                List<String> productVersionCode = productMap.get(KEY_VERSION_CODE);
                if (productVersionCode != null && productVersionCode.size() > 0)
                    baseVersionCode += Integer.parseInt(productVersionCode.get(0));
            }

            LogUtils.debugD(TAG, "getAllDirectoryWallpaperResource allFileNameList size:" + allFileNameList.size() + ", allFilePathList size:"
                    + allFilePathList.size() + ", allDirectoryVersionCode = " + baseVersionCode);
            // Returns null when the merged names or paths are empty, or when no name matches a
            // path.
            return getAllDirMap(allFileNameList, allFilePathList, allDirectoryVersionCodeList, baseVersionCode);
        }
    }

    /**
     * Get all wallpaper versionCode
     */
    public static int getAllDirectoryWallpaperVersionCode() {
        // Unlike getAllDirectoryWallpaperResource, this also reads the operator and country roots
        // and lists no images, so it only needs each directory's XML.
        int allDirectoryVersionCode = 0;

        // 1.get myCompanyDirectory versionCode
        HashMap<String, String> companyVersionCodeMap = getWallpaperVersionCode(OplusBaseEnvironment.getMyCompanyDirectory());
        // A null map means that directory has no root, folder or XML, and it adds nothing.
        if (companyVersionCodeMap != null) {
            String wallpaperVersionCode = companyVersionCodeMap.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(wallpaperVersionCode))
                allDirectoryVersionCode += Integer.parseInt(wallpaperVersionCode);
            String wallpaperOnlyLoadCurrentDirectory = companyVersionCodeMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            // An exact "true" flag stops the walk after this directory's code has been added. For
            // example, company 3 without the flag and operator 2 with it returns 5 without reading
            // country, custom or product.
            if (wallpaperOnlyLoadCurrentDirectory != null && TextUtils.equals("true", companyVersionCodeMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER)))
                return allDirectoryVersionCode;
        }

        // 2.get myOperatorDirectory versionCode
        HashMap<String, String> operatorVersionCodeMap = getWallpaperVersionCode(OplusBaseEnvironment.getMyOperatorDirectory());
        if (operatorVersionCodeMap != null) {
            String wallpaperVersionCode = operatorVersionCodeMap.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(wallpaperVersionCode))
                allDirectoryVersionCode += Integer.parseInt(wallpaperVersionCode);
            String wallpaperOnlyLoadCurrentDirectory = operatorVersionCodeMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if (wallpaperOnlyLoadCurrentDirectory != null && TextUtils.equals("true", operatorVersionCodeMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER)))
                return allDirectoryVersionCode;
        }

        // 3.get myCountryDirectory versionCode
        HashMap<String, String> carrierVersionCodeMap = getWallpaperVersionCode(OplusBaseEnvironment.getMyCountryDirectory());
        if (carrierVersionCodeMap != null) {
            String wallpaperVersionCode = carrierVersionCodeMap.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(wallpaperVersionCode))
                allDirectoryVersionCode += Integer.parseInt(wallpaperVersionCode);
            String wallpaperOnlyLoadCurrentDirectory = carrierVersionCodeMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
            if (wallpaperOnlyLoadCurrentDirectory != null && TextUtils.equals("true", carrierVersionCodeMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER)))
                return allDirectoryVersionCode;
        }

        // 4.get oplusCustom versionCode
        HashMap<String, String> oplusCustomVersionCodeMap = getWallpaperVersionCode(OplusBaseEnvironment.getOplusCustomDirectory());
        // The oplus-custom and product directories have no early return; their codes are added
        // whenever their XML gives one.
        if (oplusCustomVersionCodeMap != null) {
            String wallpaperVersionCode = oplusCustomVersionCodeMap.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(wallpaperVersionCode))
                allDirectoryVersionCode += Integer.parseInt(wallpaperVersionCode);
        }

        // 5.get product versionCode
        HashMap<String, String> productVersionCodeMap = getWallpaperVersionCode(OplusBaseEnvironment.getMyProductDirectory());
        if (productVersionCodeMap != null) {
            String wallpaperVersionCode = productVersionCodeMap.get(KEY_VERSION_CODE);
            if (!TextUtils.isEmpty(wallpaperVersionCode))
                allDirectoryVersionCode += Integer.parseInt(wallpaperVersionCode);
        }
        // Any directory's non-numeric version text makes parseInt throw NumberFormatException,
        // which propagates out of this method.
        return allDirectoryVersionCode;
    }

    private static String getOperatorName() {
        // Objects.toString yields "" when the property constant is null. getTagWithSuffix turns
        // that into an empty tag, which matches no element.
        String operator = Objects.toString(OplusPropertyList.OPLUS_OPERATOR, "");
        return operator;
    }

    private static String getRegionMark() {
        // Same null-to-empty conversion as getOperatorName, applied to the region mark.
        String regionMark = Objects.toString(OplusPropertyList.OPLUS_REGIONMARK, "");
        return regionMark;
    }

    /* regionMark or operator to TAG. like this:<wallpaper_file_name_array_opcn> */
    private static String getTagWithSuffix(String value) {
        // An empty tag name never equals a parser START_TAG name, so a blank region or operator
        // value disables those branches in parseWallpaperXml.
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Whitespace is trimmed and the value lowercased, e.g. " CN" becomes
        // wallpaper_file_name_array_cn.
        String wallpaperArrayName = TAG_WALLPAPER_FILE_NAME_ARRAY + "_" + value.trim().toLowerCase();
        LogUtils.debugD(TAG, "getTagWithSuffix wallpaperArrayName= " + wallpaperArrayName);
        return wallpaperArrayName;
    }

    /**
     * Get wallpaper resource
     */
    public static HashMap<String, List<String>> getWallpaperResource(Context context, int width, int height) {
        // Each call reads the directories and XML files again; the result may be null when the
        // sources together supply no matching images and names.
        HashMap<String, List<String>> allDirectoryWallpaperResourceMap = getAllDirectoryWallpaperResource(width, height);
        return allDirectoryWallpaperResourceMap;
    }

    /**
     * Get wallpaper resource of one root directory
     *
     * @param wallpaperRootDirectory
     */
    private static HashMap<String, List<String>> getWallpaperResource(File wallpaperRootDirectory, int width, int height) {
        // Null signals a missing root or wallpaper folder, which the caller treats as no company
        // data.
        if (wallpaperRootDirectory == null || !wallpaperRootDirectory.exists()) {
            LogUtils.debugE(TAG, "getWallpaperResource. wallpaperDecoupingDirFile = " + wallpaperRootDirectory);
            return null;
        }
        File wallpaperDecoupingDir = new File(wallpaperRootDirectory.getAbsolutePath() + WALLPAPER_FILE_DIR);
        if (!wallpaperDecoupingDir.exists()) {
            LogUtils.debugE(TAG, "getWallpaperResource wallpaperDecoupingDir is not exist ");
            return null;
        }
        HashMap<String, List<String>> decouplingConfigWallpaperInfo = new HashMap<String, List<String>>();
        // 1.Get wallpaper file from decoupling-wallpaper
        List<String> wallpaperImgFileArray = new ArrayList<>();
        // Height comes first in the folder name, e.g. width 1080 and height 2400 give
        // /common/res_2400x1080; when that folder is absent the generic common folder is used.
        String wallpaperImgFieDirStr = "/common/res_" + height + "x" + width;
        LogUtils.debugD(TAG, "getWallpaperResource. screenHeight = " + height + " screenWidth =" + width + " wallpaperImgFieDirStr =" + wallpaperImgFieDirStr);
        File wallpaperImgFieDir = new File(wallpaperDecoupingDir.getAbsolutePath() + wallpaperImgFieDirStr);
        if (!wallpaperImgFieDir.exists()){
            wallpaperImgFieDir = new File(wallpaperDecoupingDir.getAbsolutePath() + "/" + WALLPAPER_IMG_FILE);
        }
        LogUtils.debugD(TAG, "getWallpaperResource. wallpaperImgFieDir path = " + wallpaperImgFieDir.getAbsolutePath() + " wallpaperImgFieDirStr exist" + wallpaperImgFieDir.exists());
        if (wallpaperImgFieDir.exists()) {
            traversWallpaperFile(wallpaperImgFieDir, wallpaperImgFileArray);
        } else {
            // Returning before the XML is parsed means a folder without images yields an empty
            // map, so its only-load flag and version code never reach
            // getAllDirectoryWallpaperResource.
            return decouplingConfigWallpaperInfo;
        }
        LogUtils.debugD(TAG, "getWallpaperResource. wallpaperImgFieDir = " + wallpaperImgFileArray.size());
        decouplingConfigWallpaperInfo.put(KEY_WALLPAPER_FILE_PATH, wallpaperImgFileArray);
        // 2.Get wallpaper config xml from decoupling-wallpaper to parse wallpaper-name-array and versionCode
        File fileXml = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_XML_FILE);
        // Only the company root may keep its XML inside the common folder.
        if (!fileXml.exists() && wallpaperRootDirectory.equals(OplusBaseEnvironment.getMyCompanyDirectory())) {
            fileXml = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_IMG_FILE + "/" + WALLPAPER_XML_FILE);
        }
        // A missing XML is only logged, leaving just the path list in the map.
        parseWallpaperXml(fileXml, decouplingConfigWallpaperInfo);
        return decouplingConfigWallpaperInfo;
    }

    private static void parseWallpaperXml(File fileXml, HashMap<String, List<String>> decouplingConfigWallpaperInfo) {
        // Results are written into the caller's map. A later tag of the same kind replaces an
        // earlier entry, and a parse error keeps whatever was stored before it.
        if (fileXml != null && fileXml.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(fileXml);
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(stream, "utf-8");
                int type = xmlPullParser.getEventType();
                String regionMark = getRegionMark();
                String operator = getOperatorName();
                LogUtils.debugD(TAG, "parseWallpaperXml. regionMark = " + regionMark + " , operator = " + operator);
                // The suffixed tag names are computed once per file from the device properties.
                // One XML can therefore carry arrays for several regions and operators, and only
                // the matching ones are read.
                String wallpaperArrayRegion = getTagWithSuffix(regionMark);
                String wallpaperArrayOperator = getTagWithSuffix(operator);
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        String tagName = xmlPullParser.getName();
                        if (TAG_DEFAULT_LOCK_WALLPAPER_NAME.equals(tagName)) {
                            // nextText consumes the element's text so the loop continues after its
                            // end tag; the value is only logged and not stored.
                            Log.i(TAG, "name: " + tagName + ",text: " + xmlPullParser.nextText());
                        } else if (TAG_ONLY_LOAD_CURR_DIR_WALLPAPER.equals(tagName)) {
                            List<String> onlyLoadCurrDirWallpaper = new ArrayList<String>();
                            // nextText leaves the parser on the end tag, so the next() call at the
                            // bottom of the loop moves past the element.
                            onlyLoadCurrDirWallpaper.add(xmlPullParser.nextText());
                            decouplingConfigWallpaperInfo.put(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER, onlyLoadCurrDirWallpaper);
                        } else if (TAG_VERSION_CODE.equals(tagName)) {
                            List<String> wallpaperVersionCode = new ArrayList<String>();
                            wallpaperVersionCode.add(xmlPullParser.nextText());
                            decouplingConfigWallpaperInfo.put(KEY_VERSION_CODE, wallpaperVersionCode);
                        } else if (TAG_WALLPAPER_FILE_NAME_ARRAY.equals(tagName)) {
                            parseWallpaperXmlArray(decouplingConfigWallpaperInfo, xmlPullParser, TAG_WALLPAPER_FILE_NAME_ARRAY, KEY_WALLPAPER_FILE_NAME_ARRAY);
                        } else if (wallpaperArrayRegion.equals(tagName) && sIsReadProductCustomizeWallpaper) {
                            Log.i(TAG, "name: " + tagName + ",wallpaperArrayRegion: " + wallpaperArrayRegion);
                            parseWallpaperXmlArray(decouplingConfigWallpaperInfo, xmlPullParser, wallpaperArrayRegion, KEY_WALLPAPER_FILE_NAME_ARRAY_REGION);
                        } else if (wallpaperArrayOperator.equals(tagName) && sIsReadProductCustomizeWallpaper) {
                            Log.i(TAG, "name: " + tagName + ",wallpaperArrayOperator: " + wallpaperArrayOperator);
                            parseWallpaperXmlArray(decouplingConfigWallpaperInfo, xmlPullParser, wallpaperArrayOperator, KEY_WALLPAPER_FILE_NAME_ARRAY_OPERATOR);
                        }
                    }
                    type = xmlPullParser.next();
                }
            } catch (Exception e) {
                // Any parse or I/O failure is logged and not rethrown, so callers see only the
                // entries stored before the failure.
                LogUtils.debugE(TAG, "getWallpaperFileArray e = " + e);
            } finally {
                // Closing in finally releases the stream on both success and failure; a close
                // error is ignored.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e1) {

                }
            }
        } else {
            LogUtils.debugE(TAG, "parseWallpaperXml wallpaper xml file not exist!!");
        }
    }

    private static void parseWallpaperXmlArray(HashMap<String, List<String>> decouplingConfigWallpaperInfo, XmlPullParser xmlPullParser, String tagName, String keyName)
            throws XmlPullParserException, IOException {
        // Called with the parser on the array's start tag, it collects the text of each item
        // child, e.g. <item>sea</item><item>sky</item> gives ["sea","sky"].
        List<String> list = new ArrayList<String>();
        while (true) {
            int type = xmlPullParser.next();
            String childTag = xmlPullParser.getName();
            if (type == XmlPullParser.START_TAG && TAG_ITEM.equals(childTag)) {
                // nextText leaves the parser on the item's end tag, so the following next() moves
                // to the next sibling rather than returning that end tag.
                list.add(xmlPullParser.nextText());
            }
            // The loop ends at the first END_TAG it meets, normally the array's own closing tag,
            // or at any event with the same name as the array.
            if (type == XmlPullParser.END_TAG || tagName.equals(childTag)) {
                break;
            }
        }
        // An empty array stores nothing. A key set by an earlier tag of the same name survives,
        // and the product name fallback can still pick another array.
        if (list.size() > 0) {
            decouplingConfigWallpaperInfo.put(keyName, list);
        } else {
            LogUtils.debugW(TAG, "parseWallpaperXmlArray list.size = 0.");
        }
    }

    /**
     * Order the file paths by the given file names
     */
    private static List<String> sortList(List<String> filePathList, List<String> fileNameList) {
        List<String> filePathList1 = new ArrayList<>();
        // Keys are base names between the last slash and the last dot, e.g. /x/common/sea.jpg maps
        // sea to that path; paths lacking a slash or a dot are skipped.
        HashMap<String, String> wallpaperMap = new HashMap<String, String>(50);
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            if (!TextUtils.isEmpty(filePath)) {
                if (filePath.lastIndexOf("/") != -1 && filePath.lastIndexOf(".") != -1) {
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    // A repeated base name keeps the later path, so in merge order product
                    // replaces oplus-custom, which replaces company.
                    wallpaperMap.put(fileName, filePath);
                }
            }
        }
        // Output follows fileNameList order. For example, names [sky, sea, moon] with files
        // sea.jpg and sky.png give [.../sky.png, .../sea.jpg]; moon has no file and is dropped.
        // Duplicate names produce duplicate paths.
        for (int i = 0; i < fileNameList.size(); i++) {
            String fileName = fileNameList.get(i);
            String filePath = wallpaperMap.get(fileName);
            if (!TextUtils.isEmpty(filePath))
                filePathList1.add(filePath);
            else
                LogUtils.debugD(TAG, "sortList filePath is null");
        }
        return filePathList1;
    }

    private static void traversWallpaperFile(File target, List<String> fileList) {
        // A missing target is only logged; the caller's list stays as it was.
        if (target == null || !target.exists()) {
            LogUtils.debugE(TAG, "traversWallpaperFile target not exist");
            return;
        }
        // listFiles returns null when the target is not a directory or cannot be read. Only direct
        // children are listed, in no set order, and subfolders are included.
        File[] array = target.listFiles();
        if (array == null) {
            LogUtils.debugE(TAG, "traversWallpaperFile target is empty");
            return;
        }
        for (File file : array) {
            // The match is case-sensitive and applies to any part of the name: sea_thumb.jpg and
            // preview.png are skipped, but Preview.png is not.
            if (!file.getName().contains("preview") && !file.getName().contains("thumb")) {
                fileList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Get wallpaper versionCode
     *
     * @param wallpaperRootDirectory
     * @return versionCodeResource
     */
    private static HashMap<String, String> getWallpaperVersionCode(File wallpaperRootDirectory) {
        // Null means this directory adds nothing to the version sum.
        if (wallpaperRootDirectory == null || !wallpaperRootDirectory.exists()) {
            return null;
        }
        File wallpaperDecoupingDir = new File(wallpaperRootDirectory.getAbsolutePath() + WALLPAPER_FILE_DIR);
        // The oplus-custom root is let through without a decouping folder because its XML can be
        // found under media/wallpaper/customize instead.
        if (!wallpaperDecoupingDir.exists() && !wallpaperRootDirectory.equals(OplusBaseEnvironment.getOplusCustomDirectory())) {
            return null;
        }
        // Locate the wallpaper config xml
        File fileXml = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_XML_FILE);
        // This company fallback is resolved against the decouping folder, like the one in
        // getWallpaperResource.
        if (!fileXml.exists() && wallpaperRootDirectory.equals(OplusBaseEnvironment.getMyCompanyDirectory())) {
            fileXml = new File(wallpaperDecoupingDir.getAbsolutePath(), WALLPAPER_IMG_FILE + "/" + WALLPAPER_XML_FILE);
        }
        // The oplus-custom fallback is checked even when the decouping folder does not exist.
        if (!fileXml.exists() && wallpaperRootDirectory.equals(OplusBaseEnvironment.getOplusCustomDirectory())) {
            // Builds root/media/wallpaper/customize/wallpaper_info.xml, the same location that
            // getAllDirectoryWallpaperResource parses for oplus-custom.
            fileXml = new File(wallpaperRootDirectory.getAbsolutePath(), CUSTOM_WALLPAPER_FILE_DIR + "/" + WALLPAPER_XML_FILE);
        }
        if (!fileXml.exists()) {
            return null;
        }
        HashMap<String, String> decouplingConfigWallpaperInfo = new HashMap<>();
        HashMap<String, List<String>> fileResourceMap = new HashMap<>();
        // Parsing goes into a throwaway list map; only the first element of the flag list and the
        // version list is copied into the string map.
        parseWallpaperXml(fileXml, fileResourceMap);
        List<String> onlyLoadCurrDirectoryWallpaper = fileResourceMap.get(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER);
        if (onlyLoadCurrDirectoryWallpaper != null && onlyLoadCurrDirectoryWallpaper.size() > 0) {
            decouplingConfigWallpaperInfo.put(KEY_ONLY_LOAD_CURR_DIR_WALLPAPER, onlyLoadCurrDirectoryWallpaper.get(0));
            LogUtils.debugD(TAG, "getWallpaperVersionCode wallpaperRootDirectory = " + wallpaperRootDirectory + "wallpaperVersionCode " + onlyLoadCurrDirectoryWallpaper.get(0));
        }
        List<String> wallpaperVersionCode = fileResourceMap.get(KEY_VERSION_CODE);
        if (wallpaperVersionCode != null && wallpaperVersionCode.size() > 0) {
            decouplingConfigWallpaperInfo.put(KEY_VERSION_CODE, wallpaperVersionCode.get(0));
        }
        // An XML with neither tag yields an empty map, which the caller treats as a zero code and
        // no flag.
        return decouplingConfigWallpaperInfo;
    }
}
