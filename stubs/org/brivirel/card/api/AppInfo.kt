// Stand-in for the quick app card engine's record of an installed quick app.
package org.brivirel.card.api

class AppInfo(val packageName: String, val versionCode: Int, val versionName: String?)
