package com.p2p.bezdetvid.desktop

/**
 * User-Agent for desktop client HTTP requests.
 * Version is read from the VERSION resource file, falling back to the
 * jpackage app version property and then to "dev".
 * Format: BezDetVid-Windows/{version} (https://app.example)
 */
val APP_VERSION: String = run {
    // A VERSION resource whose trimmed text is empty still wins over the jpackage property,
    // because only a null result falls through.
    object {}.javaClass.getResource("/VERSION")?.readBytes()?.toString(Charsets.UTF_8)?.trim()
        ?: System.getProperty("jpackage.app-version")
        ?: "dev"
}

/**
 * The version is interpolated as-is, so "dev" builds report "BezDetVid-Windows/dev".
 */
val USER_AGENT = "BezDetVid-Windows/$APP_VERSION (https://app.example)"
