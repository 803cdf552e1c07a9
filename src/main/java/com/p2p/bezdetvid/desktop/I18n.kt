package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

val APP_LOCALES = listOf(
    AppLocale("cs", "Čeština"),
    AppLocale("sk", "Slovenčina"),
    AppLocale("pl", "Polski"),
    AppLocale("de", "Deutsch"),
    AppLocale("en", "English"),
    AppLocale("fr", "Français"),
    AppLocale("it", "Italiano"),
    AppLocale("es", "Español"),
    AppLocale("pt", "Português"),
    AppLocale("hu", "Magyar"),
    AppLocale("nb", "Norsk"),
    AppLocale("da", "Dansk"),
    AppLocale("nl", "Nederlands"),
    AppLocale("sv", "Svenska"),
    AppLocale("fi", "Suomi"),
    AppLocale("et", "Eesti"),
    AppLocale("lv", "Latviešu"),
    AppLocale("lt", "Lietuvių"),
    AppLocale("sl", "Slovenščina"),
    AppLocale("hr", "Hrvatski"),
    AppLocale("ro", "Română"),
    AppLocale("bg", "Български"),
    AppLocale("el", "Ελληνικά"),
    AppLocale("mt", "Malti"),
    AppLocale("ga", "Gaeilge"),
    AppLocale("uk", "Українська")
)

private val PLURAL_FORMS = setOf("zero", "one", "two", "few", "many", "other")

/**
 * A tiny, self-contained i18n runtime. Messages live in resources/messages/<code>.json; nested objects
 * are flattened to dot-notation keys. ICU plural forms are objects with zero/one/two/few/many/other keys —
 * we pick the right arm from the locale's plural rule + a `count` arg.
 *
 * Observable: setting [locale] recomposes any Composable that read it.
 */
object I18n {
    /** Observable current locale — Composables reading this recompose when it changes. */
    var locale by mutableStateOf("cs")
        private set

    private var messages: Map<String, Any> = emptyMap()   // value: String | Map<String,String> (plurals)
    private var fallback: Map<String, Any> = emptyMap()

    /** Load a locale's JSON from resources. Unsupported locales become Czech; Czech also backs missing keys. */
    fun select(wanted: String?) {
        // A null request uses the system language; codes are compared lowercased.
        val code = (wanted ?: Locale.getDefault().language).lowercase()
            .let { if (it == "no" || it == "nn") "nb" else it }   // Norwegian variants map to the nb bundle
            .let { if (APP_LOCALES.any { l -> l.code == it }) it else "cs" }
        // Czech is loaded once and reused as the active bundle when "cs" is selected.
        if (fallback.isEmpty()) fallback = load("cs")
        messages = if (code == "cs") fallback else load(code)
        locale = code
    }

    private fun load(code: String): Map<String, Any> = try {
        // A missing resource throws here and is caught, giving an empty map, so every key then
        // falls back to Czech.
        val text = I18n::class.java.getResourceAsStream("/messages/$code.json")!!
            .bufferedReader().use { it.readText() }
        flatten(Json.parseToJsonElement(text).jsonObject, "")
    } catch (_: Exception) { emptyMap() }

    /**
     * Flatten nested JSON to dot-path keys. A leaf is either a primitive, or a non-empty object whose keys are
     * all ICU plural forms including `other` (then it's stored as a Map<form, pattern> for [t] to resolve).
     */
    private fun flatten(obj: JsonObject, prefix: String): Map<String, Any> {
        val out = HashMap<String, Any>()
        for ((k, v) in obj) {
            when (v) {
                is JsonObject -> {
                    // An object counts as plural arms only if it has "other" and no non-plural
                    // keys. Otherwise it is nested, so its keys get a dot-joined prefix.
                    if (v.isNotEmpty() && v.keys.all { it in PLURAL_FORMS } && v.keys.contains("other")) {
                        // ICU plural arms
                        out[prefix + k] = v.mapValues { (it.value as JsonPrimitive).content }
                    } else {
                        out.putAll(flatten(v, prefix + k + "."))
                    }
                }
                is JsonPrimitive -> out[prefix + k] = v.content
                else -> {}
            }
        }
        return out
    }

    /** CLDR plural category for the active locale + a count. */
    private fun pluralForm(n: Long): String = when (locale) {
        // Slavic / Baltic rules sharing the 1 / 2-4 / rest split
        "cs", "sk" -> when { n == 1L -> "one"; n in 2..4 -> "few"; else -> "other" }
        "uk", "hr", "lt" -> if (n % 10L == 1L && n % 100L != 11L) "one" else if (n % 10L in 2..4 && n % 100L !in 12..14) "few" else "many"
        "pl" -> when { n == 1L -> "one"; n % 10L in 2..4 && n % 100L !in 12..14 -> "few"; else -> "many" }
        else -> if (n == 1L) "one" else "other"
    }

    /**
     * Translate [key], interpolating `{name}` args, and resolving ICU plurals against a `count`
     * arg. Unknown keys return the key itself (visible, never crash).
     */
    fun t(key: String, vararg args: Pair<String, Any?>): String {
        // Lookup tries the active bundle, then Czech, then returns the key itself.
        val raw = messages[key] ?: fallback[key] ?: return key
        val text = if (raw is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val forms = raw as Map<String, String>
            // A missing or non-numeric count counts as 0. For "cs" that picks "other".
            val count = (args.firstOrNull { it.first == "count" }?.second as? Number)?.toLong() ?: 0L
            // For "uk", 21 gives "one", 22 gives "few" and 12 gives "many". A missing arm falls
            // back to "other", then to the key.
            forms[pluralForm(count)] ?: forms["other"] ?: key
        } else raw.toString()
        // Every arg, count included, replaces its placeholder. Placeholders with no matching arg
        // stay as written.
        return args.fold(text) { acc, (k, v) -> acc.replace("{$k}", v.toString()) }
    }

    /** True if a key exists in the active bundle or the Czech fallback. */
    fun has(key: String): Boolean = messages.containsKey(key) || fallback.containsKey(key)
}

/**
 * Vrátí kompozicí-bindovanou hodnotu klíče — změna jazyka mění
 * `I18n.locale` → Compose sám překreslí všechno pod tímto voláním.
 */
@Composable
fun tr(key: String, vararg args: Pair<String, Any?>): String {
    // Reading locale subscribes this composition, so a language change recomposes it.
    @Suppress("UNUSED_VARIABLE") val bind = I18n.locale
    return I18n.t(key, *args)
}

/**
 * `errors.<CODE>` → text; neznámý kód spadne na fallback `errors.generic`.
 */
fun trError(code: String?): String {
    if (code != null && I18n.has("errors.$code")) {
        return I18n.t("errors.$code")
    }
    return I18n.t("errors.generic")
}
