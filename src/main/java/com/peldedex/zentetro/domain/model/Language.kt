/*
 * Lists the selectable languages and maps a code back to its entry. Each entry pairs a name
 * written in the language's own script with a short lowercase code. AUTO_DETECT is declared first
 * and is also the fallback for any code that no entry carries.
 */
package com.peldedex.zentetro.domain.model

/**
 * displayName is what users see, written in the language itself rather than in English; code is
 * the only field fromCode compares against.
 */
enum class Language(val displayName: String, val code: String) {
    AUTO_DETECT("Auto detect", ""),
    ENGLISH("English", "en"),
    AFRIKAANS("Afrikaans", "af"),
    ARABIC("العربية", "ar"),
    ARMENIAN("Հայերեն", "hy"),
    AZERBAIJANI("Azərbaycan dili", "az"),
    BELARUSIAN("Беларуская", "be"),
    BOSNIAN("Bosanski", "bs"),
    BULGARIAN("Български", "bg"),
    CATALAN("Català", "ca"),
    CHINESE("中文", "zh"),
    CROATIAN("Hrvatski", "hr"),
    CZECH("Čeština", "cs"),
    DANISH("Dansk", "da"),
    DUTCH("Nederlands", "nl"),
    ESTONIAN("Eesti", "et"),
    FINNISH("Suomi", "fi"),
    FRENCH("Français", "fr"),
    GALICIAN("Galego", "gl"),
    GERMAN("Deutsch", "de"),
    GREEK("Ελληνικά", "el"),
    HEBREW("עברית", "he"),
    HINDI("हिन्दी", "hi"),
    HUNGARIAN("Magyar", "hu"),
    ICELANDIC("Íslenska", "is"),
    INDONESIAN("Bahasa Indonesia", "id"),
    ITALIAN("Italiano", "it"),
    JAPANESE("日本語", "ja"),
    KANNADA("ಕನ್ನಡ", "kn"),
    KAZAKH("Қазақ тілі", "kk"),
    KOREAN("한국어", "ko"),
    LATVIAN("Latviešu", "lv"),
    LITHUANIAN("Lietuvių", "lt"),
    MACEDONIAN("Македонски", "mk"),
    MALAY("Bahasa Melayu", "ms"),
    MARATHI("मराठी", "mr"),
    MAORI("Māori", "mi"),
    NEPALI("नेपाली", "ne"),
    NORWEGIAN("Norsk", "no"),
    PERSIAN("فارسی", "fa"),
    POLISH("Polski", "pl"),
    PORTUGUESE("Português", "pt"),
    ROMANIAN("Română", "ro"),
    RUSSIAN("Русский", "ru"),
    SERBIAN("Српски", "sr"),
    SLOVAK("Slovenčina", "sk"),
    SLOVENIAN("Slovenščina", "sl"),
    SPANISH("Español", "es"),
    SWAHILI("Kiswahili", "sw"),
    SWEDISH("Svenska", "sv"),
    TAGALOG("Tagalog", "tl"),
    TAMIL("தமிழ்", "ta"),
    THAI("ไทย", "th"),
    TURKISH("Türkçe", "tr"),
    UKRAINIAN("Українська", "uk"),
    URDU("اردو", "ur"),
    VIETNAMESE("Tiếng Việt", "vi"),
    WELSH("Cymraeg", "cy");

    companion object {
        /**
         * Scans entries in declaration order and returns the first whose code matches the input
         * exactly and case-sensitively. So "EN" or an unknown code yields AUTO_DETECT, never null
         * or an exception.
         */
        fun fromCode(code: String): Language =
            entries.find { it.code == code } ?: AUTO_DETECT
    }
}
