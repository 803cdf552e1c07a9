/*
 * Serializable result that holds an optional comment status string.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

/**
 * A missing status field decodes as "visible", while an explicit null stays null.
 */
@Serializable data class CommentResult(val status: String? = "visible")
