package com.p2p.bezdetvid.desktop

import uk.co.caprica.vlcj.factory.discovery.provider.DiscoveryDirectoryProvider

/**
 * Points vlcj's native library discovery at the bundled VLC directory,
 * when one is present.
 */
class BundledVlcDirectoryProvider : DiscoveryDirectoryProvider {
    /**
     * Set above the default providers so the bundled directory is tried first.
     */
    override fun priority(): Int = 100   // high priority
    /**
     * bundledVlcDir() is evaluated on every call, so support can change between calls.
     */
    override fun supported(): Boolean = bundledVlcDir() != null
    /**
     * Yields an empty array when no bundled directory exists.
     */
    override fun directories(): Array<out String> =
        listOfNotNull(bundledVlcDir()?.absolutePath).toTypedArray()
}
