package garsatia.app.instant.internal

object HttpsUriLogRedactor {
    private val secureHttpHierarchyPrefix: String = "https" + "://"

    // Masks everything from the first https:// onwards so URIs do not reach the logs
    fun redact(value: String): String {
        val prefixStart = value.indexOf(secureHttpHierarchyPrefix, ignoreCase = true)
        if (prefixStart < 0) {
            return value
        }
        return value.substring(0, prefixStart) + "xxx"
    }
}
