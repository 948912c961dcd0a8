// Stand-in for the sync server, which can't be had here: a small working replacement that serves the
// uploadEvents, updateProfile and syncChanges paths that TorneRiaApi names, in-process on 127.0.0.1 on
// a free port, for the sessions that SignInStandIn issued. It keeps events, a profile with its revision
// and a change log per account, and serves a config whose versions a test can set.
package com.torneria.stubs

import com.torneria.app.data.ANDROID_ENGINE_VERSION
import com.torneria.app.data.ANDROID_EXERCISE_LIBRARY_VERSION
import java.net.InetAddress
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class SyncStandIn(private val signIn: SignInStandIn, private val pageSize: Int = 50) : AutoCloseable {
    class Account {
        /** Accepted events by clientEventId, in the order taken; they make up the history. */
        val events = LinkedHashMap<String, JsonObject>()
        val lastSequenceByDevice = HashMap<String, Long>()
        val mutationIds = HashSet<String>()
        var profile = JsonObject(emptyMap())
        var revision = 0L
        val changes = ArrayList<JsonObject>()
        val cursor: String get() = "${changes.size}"
        val history: JsonArray get() = JsonArray(events.values.toList())
        val stateHash: String
            get() = MessageDigest.getInstance("SHA-256").digest(history.toString().toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private val accounts = HashMap<String, Account>()
    /** The cursor that each syncChanges request asked for, in order. */
    val cursorsAsked = ArrayList<String?>()
    private var engineVersion = ANDROID_ENGINE_VERSION
    private var exerciseLibraryVersion = ANDROID_EXERCISE_LIBRARY_VERSION
    private var configRevision = 1L

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@SyncStandIn) {
                val accountId = request.getHeader("X-Adaptive-Account-Id")
                if (!signIn.accepts(accountId, request.getHeader("Authorization")?.removePrefix("Bearer "))) {
                    return MockResponse().setResponseCode(401)
                }
                val account = account(accountId!!)
                val url = request.requestUrl!!
                val segments = url.pathSegments
                val body = { Json.parseToJsonElement(request.body.readUtf8()).jsonObject }
                val answer = when {
                    request.method == "POST" && segments.size == 4 && segments[0] == "sync" && segments[3] == "events" -> upload(account, body())
                    request.method == "PUT" && url.encodedPath == "/sync/profile" -> updateProfile(account, body())
                    request.method == "GET" && url.encodedPath == "/sync/changes" -> changes(account, url)
                    else -> return MockResponse().setResponseCode(404)
                }
                MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString())
            }
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    val url: String get() = "http://127.0.0.1:${server.port}/"

    @Synchronized fun account(accountId: String): Account = accounts.getOrPut(accountId) { Account() }

    /** Serves a new config, e.g. one newer than the app. */
    @Synchronized fun serveVersions(engine: String, exerciseLibrary: String) {
        engineVersion = engine
        exerciseLibraryVersion = exerciseLibrary
        configRevision++
    }

    override fun close() = server.shutdown()

    private fun upload(account: Account, batch: JsonObject): JsonObject {
        val deviceId = batch["deviceId"]!!.jsonPrimitive.content
        val acknowledgements = batch["events"]!!.jsonArray.map { element ->
            val event = element.jsonObject
            val id = event["clientEventId"]!!.jsonPrimitive.content
            val sequence = event["clientSequence"]!!.jsonPrimitive.long
            val last = account.lastSequenceByDevice[deviceId] ?: 0
            val status = when {
                id in account.events -> "duplicate"
                sequence <= last -> "rejected"
                else -> {
                    account.events[id] = event
                    account.lastSequenceByDevice[deviceId] = sequence
                    account.changes += buildJsonObject { put("kind", "event"); put("event", event) }
                    "accepted"
                }
            }
            buildJsonObject {
                put("clientEventId", id)
                put("clientSequence", sequence)
                put("status", status)
                put("serverCursor", account.cursor)
                if (status == "rejected") {
                    put("error", "sequence_not_increasing")
                    put("expectedMinimumSequence", last + 1)
                }
            }
        }
        return buildJsonObject { put("acknowledgements", JsonArray(acknowledgements)); put("serverCursor", account.cursor) }
    }

    private fun updateProfile(account: Account, mutation: JsonObject): JsonObject {
        val id = mutation["clientMutationId"]!!.jsonPrimitive.content
        val confirmed = mutation["confirmOverwrite"]?.jsonPrimitive?.boolean == true
        val status = when {
            id in account.mutationIds -> "duplicate"
            mutation["baseRevision"]!!.jsonPrimitive.long == account.revision || confirmed -> {
                account.mutationIds += id
                account.profile = mutation["profile"]!!.jsonObject
                account.revision++
                account.changes += buildJsonObject { put("kind", "profile"); put("profile", account.profile) }
                "accepted"
            }
            else -> "conflict"
        }
        return buildJsonObject {
            put("status", status)
            put("revision", account.revision)
            put("serverCursor", account.cursor)
            put("profile", account.profile)
        }
    }

    private fun changes(account: Account, url: HttpUrl): JsonObject {
        cursorsAsked += url.queryParameter("after")
        val from = url.queryParameter("after")?.toInt() ?: 0
        val page = account.changes.drop(from).take(pageSize)
        val next = from + page.size
        val compatible = url.queryParameter("engineVersion") == engineVersion &&
            url.queryParameter("exerciseLibraryVersion") == exerciseLibraryVersion
        return buildJsonObject {
            put("version", 1)
            put("changes", JsonArray(page))
            put("nextCursor", "$next")
            put("serverCursor", account.cursor)
            put("hasMore", next < account.changes.size)
            putJsonObject("snapshot") {
                putJsonObject("config") {
                    put("engineVersion", engineVersion)
                    put("exerciseLibraryVersion", exerciseLibraryVersion)
                    put("revision", configRevision)
                }
                putJsonObject("compatibility") { put("status", if (compatible) "compatible" else "update_required") }
                put("profile", account.profile)
                put("profileRevision", account.revision)
                put("history", account.history)
                put("stateHash", account.stateHash)
            }
            put("referenceTime", url.queryParameter("referenceTime"))
        }
    }
}
