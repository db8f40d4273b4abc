package u8

/** Text helper: the parts of a string between occurrences of a delimiter. */
object w_2 {
    @JvmStatic
    fun Q(text: CharSequence, delimiter: String): List<String> = text.split(delimiter)
}
