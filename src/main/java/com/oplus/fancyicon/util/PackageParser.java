/*
 * Rewrites the Intents of queued IntentCommands on a background thread, using redirect rules read
 * from a packages XML file under the system theme folder. Callers queue commands with
 * addIntentCommand and then call startParse, which starts the thread only when something is
 * queued. The run method loads the rules into a process-wide static list on first use and applies
 * them while holding that list's lock. Each rule becomes a PackageAttributes holding an old and
 * new action and component. The queued commands are dropped once the run ends.
 */
package com.oplus.fancyicon.util;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.fancyicon.command.IntentCommand;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PackageParser extends Thread {
    private static final String LOG_TAG = "PackageParser";
    private static final String PACKAGE_XML_PATH = "system/media/theme/default/packages.xml";
    /**
     * Rule cache shared by every instance. It is filled once and skipped by later runs while
     * non-empty, and locking on it in run keeps another parser from reading it mid-fill.
     */
    private static Vector<PackageAttributes> sPackageAttributes = new Vector<>();
    /**
     * Commands waiting for rewriting. The worker thread reads this list, so commands must be added
     * before startParse.
     */
    private ArrayList<IntentCommand> mIntentCommands = new ArrayList<>();

    public void addIntentCommand(IntentCommand ic) {
        this.mIntentCommands.add(ic);
    }

    @Override
    public void run() {
        FileInputStream fis = null;
        int i;
        try {
            synchronized (sPackageAttributes) {
            // A non-empty cache means the file was already parsed, so fis stays null and no stream
            // is closed below. If the file held no package elements, the cache stays empty and
            // each run parses it again.
            if (sPackageAttributes.size() > 0) {
                fis = null;
            } else {
                fis = new FileInputStream(PACKAGE_XML_PATH);
                // A missing file, a read failure or malformed XML lands in the handlers below,
                // which log the error and drop the queued commands unchanged.
                Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fis).getDocumentElement();
                if (element != null) {
                    NodeList childNodes = element.getElementsByTagName("package");
                    // getElementsByTagName returns every package element under the root in
                    // document order, and that order is the matching order used later.
                    for (i = 0; i < childNodes.getLength(); i++) {
                        sPackageAttributes.add(new PackageAttributes((Element) childNodes.item(i)));
                    }
                }
            }
            Iterator it1;
            if (sPackageAttributes.size() > 0) {
                Vector vector = sPackageAttributes;
                String action;
                PackageAttributes packageAttributes;
                // For each intent, the first rule in file order that matches wins. Each rule is
                // tested on the action before the component, and a break ends the search.
                for (IntentCommand intentCommand : this.mIntentCommands) {
                    Intent intent = intentCommand.getIntent();
                    if (intent != null) {
                        action = intent.getAction();
                        ComponentName componentName = intent.getComponent();
                        it1 = vector.iterator();
                        while (it1.hasNext()) {
                            packageAttributes = (PackageAttributes) it1.next();
                            // Action match with an empty newAction turns the intent into a
                            // launcher start. For example, an intent whose action equals oldAction
                            // ends with action MAIN, category LAUNCHER and the rule's newName
                            // component. Otherwise only the action is replaced.
                            if (!TextUtils.isEmpty(action) && action.equals(packageAttributes.mOldAction)) {
                                if (TextUtils.isEmpty(packageAttributes.mNewAction)) {
                                    intent.setAction("android.intent.action.MAIN");
                                    intent.addCategory("android.intent.category.LAUNCHER");
                                    intent.setComponent(packageAttributes.mNewComponentName);
                                    break;
                                }
                                intent.setAction(packageAttributes.mNewAction);
                                break;
                            } else if (componentName != null && packageAttributes.mOldComponentName != null && componentName.compareTo(packageAttributes.mOldComponentName) == 0) {
                                if (TextUtils.isEmpty(packageAttributes.mNewAction)) {
                                    intent.setComponent(packageAttributes.mNewComponentName);
                                    break;
                                }
                                intent.setAction(packageAttributes.mNewAction);
                                intent.removeCategory("android.intent.category.LAUNCHER");
                                intent.setComponent(null);
                                break;
                            }
                        }
                    }
                }
                // fis is non-null only when this run opened the file; on the cached path the
                // commands are cleared directly.
                if (fis != null) {
                    try {
                        fis.close();
                        this.mIntentCommands.clear();
                    } catch (IOException e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("IOException ");
                        stringBuilder.append(e);
                        Log.e(LOG_TAG, stringBuilder.toString());
                    }
                } else {
                    this.mIntentCommands.clear();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                    this.mIntentCommands.clear();
                } catch (IOException e2) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("IOException ");
                    stringBuilder2.append(e2);
                    Log.e(LOG_TAG, stringBuilder2.toString());
                }
            } else {
                this.mIntentCommands.clear();
            }
            }
        } catch (ParserConfigurationException e3) {
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("ParserConfigurationException ");
            stringBuilder3.append(e3);
            Log.e(LOG_TAG, stringBuilder3.toString());
            if (fis != null) {
                try {
                    fis.close();
                    this.mIntentCommands.clear();
                } catch (IOException e4) {
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("IOException ");
                    stringBuilder4.append(e4);
                    Log.e(LOG_TAG, stringBuilder4.toString());
                }
            } else {
                this.mIntentCommands.clear();
            }
        } catch (SAXException e5) {
            StringBuilder stringBuilder5 = new StringBuilder();
            stringBuilder5.append("SAXException ");
            stringBuilder5.append(e5);
            Log.e(LOG_TAG, stringBuilder5.toString());
            if (fis != null) {
                try {
                    fis.close();
                    this.mIntentCommands.clear();
                } catch (IOException e6) {
                    StringBuilder stringBuilder6 = new StringBuilder();
                    stringBuilder6.append("IOException ");
                    stringBuilder6.append(e6);
                    Log.e(LOG_TAG, stringBuilder6.toString());
                }
            } else {
                this.mIntentCommands.clear();
            }
        } catch (IOException e7) {
            StringBuilder stringBuilder7 = new StringBuilder();
            stringBuilder7.append("IOException ");
            stringBuilder7.append(e7);
            Log.e(LOG_TAG, stringBuilder7.toString());
            if (fis != null) {
                try {
                    fis.close();
                    this.mIntentCommands.clear();
                } catch (IOException e8) {
                    StringBuilder stringBuilder8 = new StringBuilder();
                    stringBuilder8.append("IOException ");
                    stringBuilder8.append(e8);
                    Log.e(LOG_TAG, stringBuilder8.toString());
                }
            } else {
                this.mIntentCommands.clear();
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                    this.mIntentCommands.clear();
                } catch (IOException e9) {
                    StringBuilder stringBuilder9 = new StringBuilder();
                    stringBuilder9.append("IOException ");
                    stringBuilder9.append(e9);
                    Log.e(LOG_TAG, stringBuilder9.toString());
                }
            } else {
                this.mIntentCommands.clear();
            }
            throw th;
        }
    }

    /**
     * An empty queue never starts the thread or touches the file. Because this calls Thread.start,
     * a second call on the same instance throws IllegalThreadStateException.
     */
    public void startParse() {
        if (this.mIntentCommands.size() > 0) {
            Log.d(LOG_TAG, "startParse now");
            start();
        }
    }

    /**
     * One redirect rule taken from a package element. The oldName and newName attributes are
     * flattened component strings parsed with ComponentName.unflattenFromString, and an empty
     * attribute leaves its field null.
     */
    public static class PackageAttributes {
        private static final String ATTR_NEWACTION = "newAction";
        private static final String ATTR_NEWNAME = "newName";
        private static final String ATTR_OLDACTION = "oldAction";
        private static final String ATTR_OLDNAME = "oldName";
        public String mNewAction;
        public ComponentName mNewComponentName;
        public String mOldAction;
        public ComponentName mOldComponentName;

        public PackageAttributes(Element element) {
            String oldName = element.getAttribute(ATTR_OLDNAME);
            String newName = element.getAttribute(ATTR_NEWNAME);
            if (!TextUtils.isEmpty(oldName)) {
                this.mOldComponentName = ComponentName.unflattenFromString(oldName);
            }
            if (!TextUtils.isEmpty(newName)) {
                this.mNewComponentName = ComponentName.unflattenFromString(newName);
            }
            // DOM getAttribute gives an empty string for an absent attribute, which is why run
            // tests these with TextUtils.isEmpty rather than against null.
            this.mOldAction = element.getAttribute(ATTR_OLDACTION);
            this.mNewAction = element.getAttribute(ATTR_NEWACTION);
        }
    }
}
