package textutil

/** app.format.removeNonAlphanumeric under the name AppSettings imports. */
fun removeNonAlphanumeric(input: String?): String? = app.format.removeNonAlphanumeric(input)
