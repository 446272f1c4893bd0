package app.util

/**
 * An image's address at the image service, from the URL the code names: when the setting
 * prirotor.api.base points the app's backend elsewhere (the backend stand-in), its images are
 * served there too, under the same path below api/v2.1/.
 */
internal fun imageUrl(url: String): String =
    System.getProperty("prirotor.api.base")?.let { base -> base + url.substringAfter("/api/v2.1/") } ?: url
