package com.p2p.bezdetvid.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

data class AppLocale(
    val tag: String,
    /** Název jazyka v daném jazyce. */
    val nativeName: String
)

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

/** CLDR kategorie plurálu, které se objevují jako přípony klíčů. */
private val PLURAL_FORMS = setOf("zero", "one", "two", "few", "many", "other")

/**
 * Malý runtime nad JSON překlady (compose resources). Aktuální jazyk je
 * Compose state → při změně se automaticky překreslí UI.
 */
internal object I18n {
    var locale by mutableStateOf("cs")
        private set

    private val data = mutableMapOf<String, List<Pair<String, String>>>()
    private val cache = mutableMapOf<String, Map<String, String>>()

    /** Vrátí plochý seznam (klíč → hodnota) v pořadí souboru. */
    private fun table(tag: String): List<Pair<String, String>> =
        data.getOrPut(tag) {
            // A missing locale file is cached as an empty table, so every lookup for that tag
            // falls through to "cs" and is never retried.
            val json = Thread.currentThread().contextClassLoader
                .getResourceAsStream("files/locales/$tag.json")
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                ?: return@getOrPut emptyList()
            // The file must be one flat JSON object of string to string; nested objects or
            // non-string values make decoding throw.
            Json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), json)
                .entries.map { it.key to it.value }
        }

    private fun dict(tag: String): Map<String, String> =
        cache.getOrPut(tag) { table(tag).toMap() }

    fun use(tag: String) {
        val supported = APP_LOCALES.any { it.tag == tag }
        // Any tag not in APP_LOCALES, including a differently cased one, switches to "cs".
        locale = if (supported) tag else "cs"
    }

    fun has(key: String): Boolean =
        key in dict(locale) || key in dict("cs")

    fun t(key: String, vararg args: Pair<String, Any?>): String {
        // Lookup order is current locale, then "cs", then the key itself.
        val raw = dict(locale)[key] ?: dict("cs")[key] ?: return key
        var out = raw
        // Placeholders are replaced in argument order and null becomes empty, so ("name" to "Ann")
        // turns "Hi {name}" into "Hi Ann".
        for ((k, v) in args) out = out.replace("{$k}", v?.toString() ?: "")
        return out
    }

    /**
     * Plurál podle CLDR kategorií: překlad má pro každou formu vlastní klíč
     * (`key_one`, `key_few`, …). Zbytek běží stejně jako [t].
     */
    fun translatePlural(baseKey: String, count: Int, vararg args: Pair<String, Any?>): String {
        val form = PluralRules.quantityOf(locale, count)
        // For example, baseKey "files" with form FEW gives "files_few".
        val key = "${baseKey}_${form.name.lowercase()}"
        // Chybí-li v překladu daná forma, použije se `_other`.
        val locDict = dict(locale)
        // If "_other" is missing too, t returns that key text unchanged.
        val key2 = if (key in locDict || key in dict("cs")) key else "${baseKey}_other"
        // "count" is added last, so a caller's own "count" argument is substituted first.
        return t(key2, *args + ("count" to count))
    }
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
