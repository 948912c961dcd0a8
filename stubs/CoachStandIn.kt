// Stand-in for the coach API server, which can't be had here: a small working replacement that serves
// the generateWorkout, logSet and logDecision paths that TorneRiaApi names, in-process on 127.0.0.1 on a
// free port. It builds each workout from the request (goal, duration, trainingDays, trainingSetting,
// availableEquipment, name) out of a small exercise table, and keeps the set and decision events it is
// sent by clientEventId.
package com.torneria.stubs

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class CoachStandIn : AutoCloseable {
    private class Exercise(val id: String, val name: String, val muscleGroup: String, val equipment: String, val load: Double)
    private data class Dose(val sets: Int, val reps: Int, val rest: Int, val factor: Double)

    private val table = listOf(
        Exercise("back-squat", "Back squat", "quads", "barbell", 60.0),
        Exercise("goblet-squat", "Goblet squat", "quads", "dumbbell", 16.0),
        Exercise("leg-press", "Leg press", "quads", "machine_stack", 80.0),
        Exercise("bench-press", "Barbell bench press", "chest", "barbell", 40.0),
        Exercise("dumbbell-bench-press", "Dumbbell bench press", "chest", "dumbbell", 14.0),
        Exercise("push-up", "Push-up", "chest", "bodyweight", 0.0),
        Exercise("seated-cable-row", "Seated cable row", "back", "cable_station", 35.0),
        Exercise("one-arm-row", "One-arm dumbbell row", "back", "dumbbell", 18.0),
        Exercise("romanian-deadlift", "Romanian deadlift", "hamstrings", "barbell", 50.0),
        Exercise("glute-bridge", "Glute bridge", "glutes", "bodyweight", 0.0),
        Exercise("shoulder-press", "Dumbbell shoulder press", "shoulders", "dumbbell", 10.0),
        Exercise("plank", "Plank", "core", "bodyweight", 0.0),
    )
    // Machines and cable stations are only at a commercial gym.
    private val gymOnly = setOf("machine_stack", "cable_station")

    /** Every generateWorkout request body, in the order received. */
    val workoutRequests = CopyOnWriteArrayList<JsonObject>()

    /** The set and decision events it was sent, by clientEventId. */
    val events = ConcurrentHashMap<String, JsonObject>()

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = runCatching { Json.parseToJsonElement(request.body.readUtf8()).jsonObject }.getOrNull()
                    ?: return MockResponse().setResponseCode(400)
                return when ("${request.method} ${request.path}") {
                    "POST /workouts/generate" -> json(workout(body.also { workoutRequests += it }))
                    "POST /events/sets", "POST /events/decisions" -> json(logEvent(body))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }

    val url: String get() = "http://127.0.0.1:${server.port}/"

    override fun close() = server.shutdown()

    private fun json(body: JsonObject) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun logEvent(event: JsonObject): JsonObject {
        val id = event["clientEventId"]!!.jsonPrimitive.content
        val duplicate = events.putIfAbsent(id, event) != null
        return buildJsonObject { put("event", events.getValue(id)); put("duplicate", duplicate) }
    }

    private fun workout(request: JsonObject): JsonObject {
        val goal = request["goal"]?.jsonPrimitive?.content ?: "hypertrophy"
        val setting = request["trainingSetting"]?.jsonPrimitive?.content ?: "commercial_gym"
        val days = request["trainingDays"]?.jsonPrimitive?.int ?: 3
        val duration = request["duration"]?.jsonPrimitive?.int ?: 45
        val equipment = request["availableEquipment"]?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        // Sets, reps, rest in seconds and load factor by goal.
        val (sets, reps, rest, factor) = when (goal) {
            "strength" -> Dose(5, 5, 180, 1.3)
            "endurance" -> Dose(3, 15, 60, 0.6)
            "fat_loss" -> Dose(3, 12, 45, 0.7)
            else -> Dose(3, 10, 90, 1.0)
        }
        val usable = table.filter { it.equipment in equipment && (setting == "commercial_gym" || it.equipment !in gymOnly) }
        // One exercise per muscle group, about one per ten minutes; more training days a week
        // start further along the table, so the week's sessions vary.
        val picked = usable.distinctBy { it.muscleGroup }.let { groups ->
            List(minOf(groups.size, (duration / 10).coerceAtLeast(1))) { groups[(it + days) % groups.size] }
        }
        val settingName = setting.replace('_', ' ')
        return buildJsonObject {
            put("id", "workout-${workoutRequests.size}")
            put("title", "${goal.replace('_', ' ').replaceFirstChar { it.uppercase() }} · ${settingName.replaceFirstChar { it.uppercase() }}")
            put("estimatedMinutes", duration)
            put("readiness", "Planned")
            putJsonArray("items") {
                picked.forEach { exercise ->
                    val load = exercise.load * factor
                    addJsonObject {
                        put("id", exercise.id)
                        put("name", exercise.name)
                        put("sets", sets)
                        put("targetReps", reps)
                        put("load", load)
                        put("rest", rest)
                        put("loadLabel", if (load == 0.0) "bodyweight" else "kg")
                        put("loadMode", exercise.equipment)
                        put("muscleGroup", exercise.muscleGroup)
                        put("reason", "$sets × $reps for $goal; ${exercise.equipment.replace('_', ' ')} fits your $settingName.")
                        putJsonArray("warmups") {
                            addJsonObject { put("load", load / 2); put("reps", reps); put("restSeconds", 45) }
                        }
                    }
                }
            }
            put("rationale", "Built for ${request["name"]?.jsonPrimitive?.content}: $days days a week, $duration minutes.")
        }
    }
}
