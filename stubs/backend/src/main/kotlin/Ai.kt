package standin

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respondTextWriter
import kotlinx.coroutines.delay
import kotlinx.serialization.json.*
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The object store behind the presigned URLs: <data>/objects/<userId>/<fileName>. */
object Objects {
    fun dir(uid: String) = File(Settings.data, "objects/" + uid.replace(Regex("[^A-Za-z0-9._-]"), "_"))
    fun file(uid: String, name: String) = File(dir(uid), name.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._ -]"), "_"))
    fun byKey(key: String) = file(key.substringBefore('/'), key.substringAfter('/'))
}

/** Speech to text with Debian's pocketsphinx; sox makes the 16 kHz mono WAV it reads. */
object Transcriber {
    private val pool = Executors.newFixedThreadPool(2)

    private fun set(uid: String, local: Int, vararg p: Pair<String, Any?>) {
        Rpc.recording(uid, local.toString())?.let { updateRow("user_recordings", it, obj(*p)) }
    }

    fun start(uid: String, local: Int, fileName: String, meta: Map<String, String>, full: Boolean = false) {
        set(uid, local, "transcription_status" to "Analysing", "transcription_progress" to 0)
        pool.submit {
            try {
                run(uid, local, fileName, meta, full)
            } catch (e: Exception) {
                println("Transcription of $uid/$fileName failed: ${e.message}")
                set(uid, local, "transcription_status" to "Error", "transcription_progress" to null)
            }
        }
    }

    private fun exec(vararg cmd: String): String {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        if (!p.waitFor(10, TimeUnit.MINUTES) || p.exitValue() != 0) throw IllegalStateException("${cmd[0]} failed: ${out.take(400)}")
        return out
    }

    fun stamp(sec: Double): String {
        val s = sec.toInt(); return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
    }

    private fun run(uid: String, local: Int, fileName: String, meta: Map<String, String>, full: Boolean) {
        val src = Objects.file(uid, fileName)
        val wav = File.createTempFile("standin-", ".wav")
        try {
            exec("sox", src.path, "-r", "16000", "-c", "1", "-b", "16", wav.path)
            val total = exec("soxi", "-D", wav.path).trim().toDouble()
            val cap = Settings.freeFileCapSeconds.toDouble()
            val partial = !full && !Rpc.subscribed(uid) && total > cap
            if (partial) { val cut = File(wav.path + ".cut.wav"); exec("sox", wav.path, cut.path, "trim", "0", cap.toString()); cut.renameTo(wav) }
            val length = if (partial) cap else total
            set(uid, local, "transcription_status" to "Transcribing", "transcription_progress" to 5)
            val p = ProcessBuilder("stdbuf", "-oL", "pocketsphinx_continuous", "-infile", wav.path, "-time", "yes", "-logfn", "/dev/null").redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val segments = mutableListOf<JsonObject>(); val words = mutableListOf<String>(); var start = -1.0; var lastEnd = 0.0
            val hypotheses = mutableListOf<String>()
            // pocketsphinx prints its words mostly at the end, so progress is estimated from the time spent (about 0.6 s per audio second).
            val begun = System.currentTimeMillis()
            val ticker = Thread {
                try {
                    while (p.isAlive) {
                        Thread.sleep(3000)
                        set(uid, local, "transcription_progress" to (5 + 90 * (System.currentTimeMillis() - begun) / 1000.0 / (0.6 * length + 1)).toInt().coerceAtMost(95))
                    }
                } catch (_: InterruptedException) {}
            }.apply { isDaemon = true; start() }
            fun flush() {
                // Every segment is credited to Speaker 1, since pocketsphinx does not tell
                // speakers apart.
                if (words.isNotEmpty()) segments += obj("text" to words.joinToString(" ").replaceFirstChar { it.uppercase() } + ".",
                    "speaker" to "Speaker 1", "start_formatted" to stamp(start))
                words.clear(); start = -1.0
            }
            p.inputStream.bufferedReader().forEachLine { line ->
                val f = line.trim().split(Regex("\\s+"))
                val t0 = f.getOrNull(1)?.toDoubleOrNull(); val t1 = f.getOrNull(2)?.toDoubleOrNull()
                if (f.size >= 3 && t0 != null && t1 != null) {
                    val w = f[0].replace(Regex("\\(\\d+\\)$"), "")
                    when {
                        w == "<s>" || (words.isNotEmpty() && t0 - lastEnd > 1.5) || words.size >= 30 -> { flush(); if (w != "<s>" && !w.startsWith("<") && !w.startsWith("[")) { start = t0; words += w } }
                        w == "</s>" -> flush()
                        w == "<sil>" && t1 - t0 >= 0.4 && words.size >= 8 -> flush()
                        w.startsWith("<") || w.startsWith("[") -> {}
                        else -> { if (start < 0) start = t0; words += w }
                    }
                    lastEnd = t1
                } else if (line.isNotBlank()) hypotheses += line.trim()
            }
            flush(); ticker.interrupt(); ticker.join()
            if (segments.isEmpty()) hypotheses.forEach { segments += obj("text" to it.replaceFirstChar { c -> c.uppercase() } + ".", "speaker" to "Speaker 1", "start_formatted" to stamp(0.0)) }
            if (!p.waitFor(1, TimeUnit.MINUTES) || p.exitValue() != 0) throw IllegalStateException("pocketsphinx_continuous exited with ${p.exitValue()}")
            val rec = Rpc.recording(uid, local.toString())
            // The server writes the note's summary with its transcript; the client only reads it.
            val summary = obj("user_id" to uid, "local_recording_id" to local, "insight_type" to "summary",
                "content" to TextGen.insight("Summarise the note.", JsonArray(segments).toString()))
            synchronized(Db) {
                Db.rows("recording_insights").find { it.str("user_id") == uid && it.str("local_recording_id") == local.toString() &&
                    it.str("insight_type") == "summary" && it.str("target_language") == null }
                    ?.let { updateRow("recording_insights", it, summary) } ?: insertRow("recording_insights", summary, uid)
            }
            set(uid, local, "transcript" to JsonArray(segments).toString(), "transcription_status" to "Completed", "transcription_progress" to 100,
                "transcribed_seconds" to if (partial) length.toInt() else null, "partial_reason" to if (partial) "free_file_cap" else null,
                "duration" to (rec?.long("duration")?.takeIf { it > 0 } ?: total.toLong()))
            println("Transcribed $uid/$fileName: ${segments.size} segments, ${length.toInt()} s${if (partial) " (partial)" else ""}")
            if (meta["auto-delete"] == "true") { src.delete(); set(uid, local, "audio_deleted_at" to now()) }
        } finally {
            wav.delete()
        }
    }
}

/** The stand-in for the LLM: extractive summaries and answers built from the text it is sent. */
object TextGen {
    private val stop = ("a an the and or but if of to in on at for with by from as is are was were be been being it its this that these " +
        "those i you he she we they me him her us them my your our their what which who whom when where why how do does did not no so " +
        "can could would should will just than then there here about into over also too very up out all any some have has had").split(' ').toSet()

    fun words(s: String) = Regex("[\\p{L}\\p{N}']+").findAll(s.lowercase()).map { it.value }.filter { it !in stop && it.length > 1 }.toList()

    fun sentences(text: String): List<String> =
        text.split(Regex("(?<=[.!?])\\s+|\\n+")).map { it.trim().trim('-', '*', ' ').replace(Regex("^[\\p{L}\\d ]{1,24}:\\s+"), "") }
            .filter { words(it).size >= 2 }

    /** The readable text of a transcript as stored (JSON segments, HTML or plain). */
    fun plain(s: String?): String {
        if (s.isNullOrBlank()) return ""
        val t = s.trim()
        val i = t.indexOf("[{"); val k = t.lastIndexOf(']')
        if (i >= 0 && k > i) runCatching {
            return json.parseToJsonElement(t.substring(i, k + 1)).jsonArray.joinToString("\n") { (it as? JsonObject)?.str("text") ?: "" }
        }
        return t.replace(Regex("<br\\s*/?>|</p>|</li>|</h\\d>"), "\n").replace(Regex("<[^>]+>"), "").replace(Regex("&(#\\d+|[A-Za-z]+);")) { m ->
            val e = m.groupValues[1]
            if (e.startsWith("#")) e.drop(1).toInt().toChar().toString() else entities[e] ?: m.value
        }
    }

    /** The named HTML entities of ASCII punctuation, as the app's note editor writes them. */
    private val entities = ("nbsp= excl=! quot=\" num=# dollar=$ percnt=% amp=& apos=' lpar=( rpar=) ast=* plus=+ comma=, period=. " +
        "sol=/ colon=: semi=; lt=< equals== gt=> quest=? commat=@ lsqb=[ bsol=\\ rsqb=] Hat=^ lowbar=_ grave=` lcub={ verbar=| rcub=}")
        .split(' ').associate { it.substringBefore('=') to it.substringAfter('=').ifEmpty { " " } }

    fun summary(text: String, n: Int = 5): List<String> {
        val ss = sentences(text)
        val freq = ss.flatMap(::words).groupingBy { it }.eachCount()
        return ss.withIndex().sortedByDescending { (_, s) -> words(s).sumOf { freq[it] ?: 0 } / Math.pow(words(s).size.toDouble(), 0.5) }
            .take(n).sortedBy { it.index }.map { it.value }
    }

    /** The sentences that share most words with the question, best first, with their scores. */
    fun <T> best(question: String, corpus: List<Pair<T, String>>, n: Int = 3): List<Pair<T, String>> {
        val q = words(question).toSet()
        return corpus.map { it to words(it.second).toSet().intersect(q).size }.filter { it.second > 0 }
            .sortedByDescending { it.second }.take(n).map { it.first }
    }

    fun insight(system: String, transcript: String): String {
        val text = plain(transcript)
        if (sentences(text).isEmpty()) return "There is not enough text in this note to work with yet."
        val sys = system.lowercase()
        if ("translat" in sys) return sentences(text).joinToString("\n")
        val picked = if ("action" in sys || "task" in sys || "to-do" in sys) {
            sentences(text).filter { Regex("\\b(will|need|needs|should|must|let's|going to|follow up|todo|send|schedule|call)\\b").containsMatchIn(it.lowercase()) }
                .ifEmpty { summary(text, 3) }.take(8)
        } else summary(text)
        return picked.joinToString("\n") { "- $it" }
    }

    fun chatAnswer(messages: List<JsonObject>, userNotes: String?): String {
        val question = messages.lastOrNull { it.str("role") == "user" }?.str("content") ?: ""
        val corpus = (messages.dropLast(1).map { plain(it.str("content")) } + listOfNotNull(userNotes)).flatMap(::sentences)
        val hits = best(question, corpus.map { Unit to it }, 3).map { it.second }
        return if (hits.isEmpty()) "I could not find anything about that in this note."
        else "From the note:\n\n" + hits.joinToString("\n") { "- $it" }
    }

    /**
     * A rough count of one token per four characters, never below 1, not a tokenizer's count.
     */
    fun tokens(s: String) = maxOf(1, s.length / 4)
}

/** Daily message quotas, kept per user and day; a note's chat counts under "ask", the one quota the app reads for both. */
object Quota {
    fun get(uid: String, kind: String, spend: Int = 0): JsonObject = synchronized(Db) {
        val day = LocalDate.now(ZoneOffset.UTC).toString(); val rows = Db.rows("quota_usage")
        val old = rows.find { it.str("user_id") == uid && it.str("kind") == kind && it.str("day") == day }
        val used = (old?.long("used") ?: 0) + spend
        if (spend != 0) { old?.let { rows.remove(it) }; rows.add(obj("user_id" to uid, "kind" to kind, "day" to day, "used" to used)); Db.touch() }
        val pro = Rpc.subscribed(uid); val limit = if (pro) 200 else 20
        obj("used" to used, "limit" to limit, "remaining" to maxOf(0, limit - used), "plan" to if (pro) "pro" else "free",
            "resetsAt" to LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toString())
    }
}

suspend fun ApplicationCall.sse(frames: List<Pair<String, JsonElement>>) =
    respondTextWriter(ContentType.Text.EventStream, HttpStatusCode.OK) {
        for ((event, data) in frames) {
            write("event: $event\ndata: $data\n\n"); flush()
            if (event == "delta") delay(15)
        }
    }

fun deltas(text: String): List<Pair<String, JsonElement>> =
    Regex("\\S+\\s*|\\s+").findAll(text).map { it.value }.chunked(3).map { "delta" to obj("delta" to it.joinToString("")) }.toList()

/** chat-proxy: body {model, messages, stream, purpose?, tz?, user_notes?}. */
suspend fun chatProxy(call: ApplicationCall, uid: String, b: JsonObject) {
    val messages = b["messages"]?.jsonArray?.map { it.jsonObject } ?: emptyList()
    // The app asking for a conversation's title: its first question, cut to five words, outside the quota.
    val last = messages.lastOrNull { it.str("role") == "user" }?.str("content") ?: ""
    if ("title" in last.lowercase() && "conversation" in last.lowercase()) {
        val title = (messages.firstOrNull { it.str("role") == "user" }?.str("content") ?: "Chat").split(Regex("\\s+")).take(5).joinToString(" ")
        return call.reply(obj("content" to title, "model" to (b.str("model") ?: "standin-extractive"), "usage" to obj("promptTokens" to 1, "completionTokens" to 1, "totalTokens" to 2)))
    }
    val chat = b.str("purpose") == "note_chat" || messages.count { it.str("role") == "user" } > 1 || messages.any { it.str("role") == "assistant" }
    if (chat) {
        val q = Quota.get(uid, "ask")
        if (q.long("remaining")!! <= 0) {
            val code = if (q.str("plan") == "pro") "daily_limit_pro" else "daily_limit_free"
            return call.reply(obj("error" to code, "message" to "Daily message limit reached", "quota" to q), 429)
        }
    }
    val system = messages.filter { it.str("role") == "system" }.joinToString("\n") { it.str("content") ?: "" }
    val answer = if (chat) TextGen.chatAnswer(messages, b.str("user_notes"))
        else TextGen.insight(system, messages.lastOrNull { it.str("role") == "user" }?.str("content") ?: "")
    val quota = if (chat) Quota.get(uid, "ask", 1) else Quota.get(uid, "ask")
    val prompt = messages.sumOf { TextGen.tokens(it.str("content") ?: "") }; val completion = TextGen.tokens(answer)
    val usage = obj("promptTokens" to prompt, "completionTokens" to completion, "totalTokens" to prompt + completion)
    if (b.str("stream") == "true") call.sse(deltas(answer) + ("done" to obj("usage" to usage, "quota" to quota)))
    else call.reply(obj("content" to answer, "model" to (b.str("model") ?: "standin-extractive"), "usage" to usage))
}

private fun inRange(range: String?, dateTime: String?): Boolean {
    val r = (range ?: "").lowercase()
    val days = when { "today" in r -> 0L; "7" in r || "week" in r -> 7L; "30" in r || "month" in r -> 30L; else -> return true }
    val t = dateTime?.let { runCatching { LocalDateTime.parse(it.take(19)) }.getOrNull() } ?: return false
    return !t.toLocalDate().isBefore(LocalDate.now().minusDays(days))
}

/** ask-anything: the `quota` and `ask` actions, persisting ask_threads and ask_messages. */
suspend fun askAnything(call: ApplicationCall, uid: String, b: JsonObject) {
    if (b.str("action") == "quota") return call.reply(obj("quota" to Quota.get(uid, "ask")))
    val question = b.str("question")?.trim() ?: ""
    fun fail(status: Int, code: String, msg: String) = HttpError(status, obj("error" to code, "message" to msg, "quota" to Quota.get(uid, "ask"), "limit" to null))
    if (question.isEmpty()) throw fail(400, "invalid_request", "The question is empty")
    if (question.length > 2000) throw fail(400, "question_too_long", "The question is too long")
    val quota0 = Quota.get(uid, "ask")
    if (quota0.long("remaining")!! <= 0) throw fail(429, if (quota0.str("plan") == "pro") "daily_limit_pro" else "daily_limit_free", "Daily Ask limit reached")
    val scope = b["scope"] as? JsonObject ?: obj("range" to "ALL_TIME", "folderIds" to emptyList<Long>())
    val threadId = b.str("threadId") ?: uuid(); val messageId = b.str("messageId") ?: uuid()
    val prior = synchronized(Db) { Db.rows("ask_messages").find { it.str("user_id") == uid && it.str("reply_to") == messageId } }
    // A folder scope keeps the notes filed in one of its folders.
    val folders = (scope["folderIds"] as? JsonArray)?.mapNotNull { it.jsonPrimitive.longOrNull }.orEmpty()
    val notes = synchronized(Db) {
        val filed = Db.rows("recording_labels").filter { it.str("user_id") == uid && it.long("local_label_id") in folders }.map { it.long("local_recording_id") }
        Db.rows("user_recordings").filter { it.str("user_id") == uid && inRange(scope.str("range"), it.str("date_time")) &&
            (folders.isEmpty() || it.long("local_recording_id") in filed) }.toList()
    }
    if (notes.isEmpty() && prior == null) throw fail(400, "scope_empty", "There are no notes in this range")
    val corpus = notes.flatMap { n ->
        // A written note's text comes in both transcript and text_content: read one.
        val text = TextGen.plain(n.str("transcript")).ifBlank { TextGen.plain(n.str("text_content")) } + "\n" + (n.str("user_notes") ?: "")
        TextGen.sentences(text).map { n to it }
    }
    val hits = TextGen.best(question, corpus, 4)
    val cited = hits.map { it.first }.distinctBy { it.str("local_recording_id") }
    val sources = cited.mapIndexed { i, n -> obj("n" to i + 1, "localRecordingId" to n.long("local_recording_id"),
        "title" to (n.str("display_name") ?: n.str("file_name") ?: "Note"), "dateTime" to n.str("date_time"), "durationSec" to n.long("duration")) }
    val answer = prior?.str("content") ?: if (hits.isEmpty()) "None of your notes in this range mention that."
        else "Here is what your notes say:\n\n" + hits.joinToString("\n") { (n, s) -> "- $s [${cited.indexOf(n) + 1}]" }
    val quota = if (prior == null) Quota.get(uid, "ask", 1) else quota0
    val assistantId = prior?.str("id") ?: uuid()
    // truncated is always false and skippedProcessing always 0 here, because every note in scope
    // is read in full.
    val meta = obj("threadId" to threadId, "userMessageId" to messageId, "assistantMessageId" to assistantId, "replayed" to (prior != null),
        "scope" to scope, "notesInScope" to notes.size, "notesRead" to notes.size, "truncated" to false, "skippedProcessing" to 0, "quota" to quota)
    if (prior == null) synchronized(Db) {
        val t = now()
        val thread = Db.rows("ask_threads").find { it.str("id") == threadId && it.str("user_id") == uid }
        if (thread == null) insertRow("ask_threads", obj("id" to threadId, "title" to question.take(80), "scope" to scope, "origin" to (b.str("origin") ?: "home"),
            "origin_folder_id" to b["originFolderId"], "created_at" to t, "updated_at" to t), uid)
        else updateRow("ask_threads", thread, obj("updated_at" to t))
        val m = obj("notesRead" to notes.size, "notesInScope" to notes.size, "truncated" to false, "range" to scope["range"], "folderIds" to scope["folderIds"], "scope" to scope)
        insertRow("ask_messages", obj("id" to messageId, "thread_id" to threadId, "role" to "user", "content" to question, "sources" to emptyList<Any>(),
            "meta" to m, "reply_to" to null, "created_at" to t), uid)
        insertRow("ask_messages", obj("id" to assistantId, "thread_id" to threadId, "role" to "assistant", "content" to answer, "sources" to sources,
            "meta" to m, "reply_to" to messageId, "created_at" to now()), uid)
    }
    call.sse(listOf("meta" to meta, "sources" to obj("sources" to (prior?.get("sources") ?: JsonArray(sources)))) + deltas(answer) + ("done" to obj("quota" to quota)))
}
