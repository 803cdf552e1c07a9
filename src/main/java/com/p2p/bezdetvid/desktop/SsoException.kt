package com.p2p.bezdetvid.desktop

/** Ошибка SSO-потока: [code] — код ошибки, он же сообщение исключения. */
class SsoException(val code: String) : Exception(code)
