package garsatia.app.groupcard.plugin.classloader

import dalvik.system.DexClassLoader

/** Loads the group card plugin's classes from its apk, after the host's (parent first). */
class CardGroupClassLoader(
    dexPath: String,
    optimizedDirectory: String?,
    librarySearchPath: String?,
    parent: ClassLoader
) : DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent)
