package com.p2p.bezdetvid.desktop

/** Error code: the server's `detail`, or `generic` / `network`. */
class ApiException(val code: String) : Exception(code)
