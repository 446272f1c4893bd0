package app.auth

class ResourceText(private val context: android.content.Context) {
    /**
     * args fill the resource's format placeholders in order.
     */
    fun getFormattedString(resourceId: Int, vararg args: Any?): String {
        return this.context.resources.getString(resourceId, *args)
    }

    /**
     * getText keeps styling spans, which getString drops.
     */
    fun getTextResource(resourceId: Int): CharSequence {
        return this.context.resources.getText(resourceId)
    }

    /** The text of [resourceId] as MainActivity's dialogs ask for it (= getTextResource). */
    fun getText(resourceId: Int): CharSequence = getTextResource(resourceId)
}
