package com.p2p.bezdetvid.desktop

import uk.co.caprica.vlcj.factory.discovery.NativeDiscovery

object Vlc {

    /**
     * Discovery runs only on first access, and its true or false result is reused afterwards.
     */
    val available: Boolean by lazy {
        // Any failure while looking for the VLC native libraries counts as "not available".
        runCatching {
            NativeDiscovery().discover()
        }.getOrDefault(false)
    }

}
