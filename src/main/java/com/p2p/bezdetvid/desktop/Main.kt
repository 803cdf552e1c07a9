package com.p2p.bezdetvid.desktop

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

fun main() {
    // Restore the app language before any composable reads a message.
    I18n.select(Session.savedLocale)
    application {
        // Closing this only window exits the application, ending the whole process.
        Window(onCloseRequest = ::exitApplication, title = "BezDetVid") { App() }
    }
}
