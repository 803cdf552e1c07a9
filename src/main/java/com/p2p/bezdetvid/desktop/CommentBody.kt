/*
 * Serializable payload that carries one comment's text as a single string field.
 */
package com.p2p.bezdetvid.desktop

import kotlinx.serialization.Serializable

@Serializable data class CommentBody(val text: String)
