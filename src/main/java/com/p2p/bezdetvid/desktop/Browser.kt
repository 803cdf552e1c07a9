package com.p2p.bezdetvid.desktop

import java.awt.Desktop
import java.net.URI

/** Opens [url] in the system browser; where the platform has no browse action, through xdg-open. */
fun openInBrowser(url: String) {
    val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) desktop.browse(URI(url))
    else ProcessBuilder("xdg-open", url).start()
}
