package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

/** A CMS page's text in one language; either field may be absent. */
@Serializable
data class PageText(val title: String? = null, val content: String? = null)
