/*
 * Holds a locale code and name as a data class with value equality.
 */
package com.p2p.bezdetvid.desktop

data class AppLocale(val code: String, val name: String)
