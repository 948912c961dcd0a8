/*
 * Runs the app's single activity. On creation it schedules background sync and hands the window to
 * a Compose tree whose root composable holds all navigation and session state. The root picks a
 * screen from a Screen value, starting on onboarding when no profile name is stored and on home
 * otherwise. Child screens only receive data and callbacks and report back through them. Profile
 * answers live in the "adaptive_fitness" preferences, which loadProfile reads, saveProfile writes
 * and reset clears. Starting a workout turns the profile into a JSON request for the API client,
 * uses a built-in starter workout if the call fails, and then shows the workout screen.
 */
package com.torneria.app

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.webkit.WebView
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.dp
import com.torneria.app.data.RetrofitProvider
import com.torneria.app.data.SyncScheduler
import com.torneria.app.data.WorkoutDto
import com.torneria.app.data.WorkoutItemDto
import com.torneria.app.ui.RestTimerNotification
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

private const val AppUpdateManifestUrl = "https://fitcoach.example/downloads/app-update.json"
/**
 * Default web panel address, used by the first connection choice and whenever no "web_url" has
 * been saved.
 */
private const val AppWebUrl = "https://fitcoach.example/app"

private val Ink = Color(0xFF11212A)
/**
 * Ink and Mist stay private to this file, while Teal and Copper are internal so other files in the
 * module can use them.
 */
internal val Teal = Color(0xFF0E847D)
internal val Copper = Color(0xFFB4532A)
private val Mist = Color(0xFFF3F7F6)

/**
 * Entry activity. It holds no state of its own; everything lives in the composition created by
 * setContent.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called on every creation, configuration changes included, before any UI is set. How
        // repeated calls are merged is up to SyncScheduler.
        SyncScheduler.enqueue(this)
        setContent { TorneRiaApp() }
    }
}

// ── Web panel helpers ─────────────────────────────────────────────────────────

private fun showConnectionDialog(
    web: WebView,
    prefs: SharedPreferences,
    load: (String) -> Unit,
) {
    // Item order matters: the index handed to the click listener picks the branch below. Index 0
    // is production, 1 is the local API, and any other index opens the free-form URL editor.
    val choices = arrayOf(
        "FitCoach production",
        "Android emulator / local API",
        "Enter a URL",
    )
    // Built on the WebView's context, which WebPanel creates from the composition's context.
    AlertDialog.Builder(web.context)
        .setTitle("Coach connection")
        .setItems(choices) { dialog, which ->
            when (which) {
                0 -> {
                    // Each choice saves the URL before loading it, so the next time WebPanel is
                    // created it opens on the same page.
                    prefs.edit().putString("web_url", AppWebUrl).apply()
                    load(AppWebUrl)
                }
                1 -> {
                    // The address the Android emulator uses for the host machine, on the port the
                    // local panel serves from.
                    val url = "http://10.0.2.2:4173/"
                    prefs.edit().putString("web_url", url).apply()
                    load(url)
                }
                else -> {
                    // The editor is prefilled with the saved URL, or with the production address
                    // when none is stored.
                    val edit = EditText(web.context)
                    edit.hint = "https://…/"
                    edit.isSingleLine = true
                    edit.setText(prefs.getString("web_url", AppWebUrl))
                    AlertDialog.Builder(web.context)
                        .setTitle("Panel URL")
                        .setView(edit)
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Use URL") { _, _ ->
                            var url = edit.text.toString().trim()
                            if (url.isNotBlank() && !url.endsWith('/')) url += '/'
                            if (url.isNotBlank()) {
                                prefs.edit().putString("web_url", url).apply()
                                load(url)
                            }
                        }
                        .show()
                }
            }
            // Closes the list for every choice. For the free-form choice, the URL dialog has
            // already been shown and stays open on its own.
            dialog.dismiss()
        }
        .setNegativeButton("Cancel", null)
        .show()
}

// ── Native screens ────────────────────────────────────────────────────────────

@Composable
private fun TorneRiaApp() {
    val context = LocalContext.current
    // Preferences are read once per composition of TorneRiaApp. Later saves update profile
    // directly instead of re-reading.
    val saved = remember { loadProfile(context) }
    // A stored profile skips onboarding. Without one, the first screen is setup.
    var screen by remember { mutableStateOf(if (saved == null) Screen.Onboarding else Screen.Home) }
    var paused by remember { mutableStateOf(false) }
    var completedSets by remember { mutableIntStateOf(0) }
    // With no stored profile, onboarding starts from AthleteProfile's defaults.
    var profile by remember { mutableStateOf(saved ?: AthleteProfile()) }
    var workout by remember { mutableStateOf<WorkoutDto?>(null) }
    var loading by remember { mutableStateOf(false) }
    var apiError by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val api = remember {
        // The API client is created once and kept by remember, so recompositions reuse it.
        // Only debug builds read an override from preferences, as the sync worker does.
        val coachUrl = if (BuildConfig.DEBUG) {
            context.getSharedPreferences("adaptive_fitness_sync", Context.MODE_PRIVATE).getString("coach_base_url", null)
        } else null
        // A null override (release builds, or none saved) gives the production base. A saved blank
        // string is replaced by the appassets host instead.
        RetrofitProvider.create((coachUrl ?: "https://fitcoach.example/").ifBlank { "https://appassets.androidplatform.net/" })
    }

    // Sets loading before launching so Home disables its button until the result arrives. The
    // coroutine belongs to this composition's scope.
    fun startWorkout() {
        loading = true
        apiError = null
        scope.launch {
            val request = buildJsonObject {
                put("name", profile.name)
                // Maps the onboarding labels to request values. Any other text, "Build muscle"
                // included, becomes hypertrophy.
                put("goal", when (profile.goal) {
                    "Get stronger" -> "strength"
                    "Improve endurance" -> "endurance"
                    "Lose weight" -> "fat_loss"
                    else -> "hypertrophy"
                })
                put("duration", 45)
                // Keeps only the digits of the label: "5+ days" gives 5 and "3 days" gives 3. A
                // label with no digits falls back to 3.
                put("trainingDays", profile.days.filter { it.isDigit() }.toIntOrNull() ?: 3)
                // For example, "Home gym" becomes "home_gym" and "Commercial gym" becomes
                // "commercial_gym".
                put("trainingSetting", profile.setting.lowercase().replace(" ", "_"))
                put("experienceLevel", "beginner")
                put("sessionStyle", "full")
                putJsonArray("availableEquipment") {
                    // The same equipment list is sent whatever setting the profile names.
                    listOf("dumbbell", "barbell", "machine_stack", "cable_station", "bench", "bodyweight").forEach { add(JsonPrimitive(it)) }
                }
                put("history", JsonArray(emptyList()))
            }
            // On any failure the error message is set and offlineWorkout replaces the response.
            // Either way workout is non-null before the screen switches.
            try {
                workout = api.generateWorkout(request)
            } catch (e: Throwable) {
                apiError = "Could not reach the coach. Showing an offline starter workout."
                workout = offlineWorkout()
            }
            // Progress and pause are reset for the new session. The screen changes last, after
            // loading is cleared.
            completedSets = 0
            paused = false
            loading = false
            screen = Screen.Workout
        }
    }

    // Keeps the current profile, so onboarding opens prefilled with the existing answers.
    fun editProfile() {
        screen = Screen.Onboarding
    }

    fun resetProfile() {
        // Clears the whole "adaptive_fitness" file. That includes the saved web panel URL as well
        // as the profile fields.
        context.getSharedPreferences("adaptive_fitness", Context.MODE_PRIVATE).edit().clear().apply()
        profile = AthleteProfile()
        workout = null
        screen = Screen.Onboarding
    }

    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Teal,
            background = Mist,
            onBackground = Ink,
            surface = Color.White,
            onSurface = Ink,
        ),
    ) {
        Scaffold(
            topBar = { AppTopBar(screen) },
        ) { padding ->
            Box(modifier = Modifier.padding(padding)) {
                // The else branch covers Screen.History and any other value.
                when (screen) {
                    // The new profile is held in state and saved before returning home, so a
                    // restart skips onboarding.
                    Screen.Onboarding -> Onboarding(profile) { newProfile ->
                        profile = newProfile
                        saveProfile(context, newProfile)
                        screen = Screen.Home
                    }
                    Screen.Home -> Home(
                        profile = profile,
                        loading = loading,
                        apiError = apiError,
                        onStart = { startWorkout() },
                        onHistory = { screen = Screen.History },
                        onWeb = { screen = Screen.Web },
                        onEdit = { editProfile() },
                        onReset = { resetProfile() },
                    )
                    // Draws nothing while workout is null. startWorkout always sets it before
                    // switching here.
                    Screen.Workout -> workout?.let { current ->
                        Workout(
                            workout = current,
                            paused = paused,
                            completedSets = completedSets,
                            onCompleteSet = { completedSets += 1 },
                            onPause = { paused = true },
                            onResume = { paused = false },
                            onHome = { screen = Screen.Home },
                        )
                    }
                    Screen.Web -> WebPanel { screen = Screen.Home }
                    else -> History { screen = Screen.Home }
                }
            }
        }
    }
}

@Composable private fun Onboarding(profile: AthleteProfile, onDone: (AthleteProfile) -> Unit) {
    // rememberSaveable keeps the step and answers across configuration changes; step stays in
    // 0..3, matching the four entries of stepsText. The answers start from the current profile.
    var step by rememberSaveable { mutableIntStateOf(0) }
    // These answers take the profile's values only when first created. Later changes to profile do
    // not reset them.
    var name by rememberSaveable { mutableStateOf(profile.name) }
    var goal by rememberSaveable { mutableStateOf(profile.goal) }
    var days by rememberSaveable { mutableStateOf(profile.days) }
    var setting by rememberSaveable { mutableStateOf(profile.setting) }
    val stepsText = listOf("What should we call you?", "What's your main goal?", "How often will you train?", "Where do you train?")
    LazyColumn(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            // step is zero-based, so step 0 shows "Setup 1 of 4".
            Text("Setup ${step + 1} of 4", color = Color(0xFF667085), fontWeight = FontWeight.SemiBold)
            Text(stepsText[step], style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        }
        item {
            // The else branch is step 3, the training setting.
            when (step) {
                0 -> OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Your first name") }, leadingIcon = { Icon(Icons.Outlined.FitnessCenter, null) }, modifier = Modifier.fillMaxWidth())
                1 -> ChoiceRow(listOf("Build muscle", "Get stronger", "Improve endurance", "Lose weight"), goal) { goal = it }
                2 -> ChoiceRow(listOf("2 days", "3 days", "4 days", "5+ days"), days) { days = it }
                else -> ChoiceRow(listOf("Home gym", "Commercial gym"), setting) { setting = it }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
                // Back appears only past the first step, so step cannot go below 0.
                if (step > 0) OutlinedButton(onClick = { step-- }, modifier = Modifier.weight(1f)) { Text("Back") }
                // On the last step, a profile is built from the answers, with a blank name
                // replaced by "Ada". On any other step the button just advances.
                Button(onClick = {
                    if (step == 3) onDone(AthleteProfile(name.ifBlank { "Ada" }, goal, days, setting)) else step++
                }, modifier = Modifier.weight(1f)) { Text(if (step == 3) "Start" else "Next") }
            }
        }
    }
}

/**
 * Stateless. A chip is selected by exact string match, so a stored value that is not among the
 * options leaves every chip unselected.
 */
@Composable private fun ChoiceRow(options: List<String>, selected: String, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = selected == option,
                onClick = { onSelect(option) },
                label = { Text(option) },
                modifier = Modifier.fillMaxWidth(),
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Color(0xFFD6F2EF)),
            )
        }
    }
}

/**
 * Stateless screen: every action is reported through a callback, and the loading and error values
 * come from TorneRiaApp.
 */
@Composable private fun Home(profile: AthleteProfile, loading: Boolean, apiError: String?, onStart: () -> Unit, onHistory: () -> Unit, onWeb: () -> Unit, onEdit: () -> Unit, onReset: () -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            Card(colors = CardDefaults.cardColors(containerColor = Ink), shape = RoundedCornerShape(28.dp)) {
                Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text("Hi ${profile.name}", color = Color.White, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                    // Shows the stored labels verbatim, for example "Build muscle • 3 days at
                    // Commercial gym".
                    Text("${profile.goal} • ${profile.days} at ${profile.setting}", color = Color(0xFFBBFFD4))
                    Text("Tap start when you're ready. You can also ask for changes later.", color = Color.White)
                }
            }
        }
        item {
            Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFDCFAE7)), shape = RoundedCornerShape(22.dp)) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.Warning, null, tint = Color(0xFF16A34A))
                    Spacer(Modifier.width(10.dp))
                    Text("Missed a session? Keep moving — your plan can adapt around you.", fontWeight = FontWeight.SemiBold)
                }
            }
        }
        item {
            // Disabled while a request is running, so a second tap cannot launch a parallel
            // request.
            Button(onClick = onStart, modifier = Modifier.fillMaxWidth(), enabled = !loading) {
                if (loading) CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
                else Icon(Icons.Outlined.PlayCircle, null)
                Spacer(Modifier.width(8.dp))
                Text("Start workout")
            }
            // The message stays until the next start clears apiError.
            if (apiError != null) Text(apiError, color = Copper)
        }
        item {
            TextButton(onClick = onHistory, modifier = Modifier.fillMaxWidth()) { Text("View session history") }
            TextButton(onClick = onWeb, modifier = Modifier.fillMaxWidth()) { Text("Open coach web panel") }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onEdit, modifier = Modifier.weight(1f)) { Text("Edit details") }
                OutlinedButton(onClick = onReset, modifier = Modifier.weight(1f)) { Text("Reset") }
            }
        }
    }
}

/**
 * Keeps a local rest countdown next to the set progress that TorneRiaApp owns. Both feed the
 * exercise cards and the controls.
 */
@Composable private fun Workout(workout: WorkoutDto, paused: Boolean, completedSets: Int, onCompleteSet: () -> Unit, onPause: () -> Unit, onResume: () -> Unit, onHome: () -> Unit) {
    val context = LocalContext.current
    // The state object itself is kept so it can be passed to WorkoutExerciseCard, while this
    // function reads and writes it through the delegate below.
    val restState = remember { mutableIntStateOf(0) }
    var restSeconds by restState
    // Named by the rest-complete notification: the exercise whose set started the rest, or the
    // workout when the rest timer button did.
    var restFor by remember { mutableStateOf(workout.title) }
    // Each tick changes the key, so the effect restarts and counts down one more second.
    LaunchedEffect(restSeconds, paused) {
        // Pausing changes a key and cancels the pending delay. Resuming restarts a full second, so
        // a partial second is lost. From 120, the countdown needs 120 unpaused ticks to reach 0.
        if (restSeconds > 0 && !paused) {
            delay(1000)
            restSeconds -= 1
            // Fires once, only when a tick lands on zero. Starting a new rest or leaving the
            // screen does not fire it.
            if (restSeconds == 0) RestTimerNotification.showReady(context, restFor)
        }
    }
    // Sums the planned sets of all items. The offline workout gives 3 + 3 + 3 = 9.
    val totalSets = workout.items.sumOf { it.sets }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            Text(workout.title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text("${workout.estimatedMinutes} minutes • ${completedSets} of ${totalSets} sets complete", color = Color(0xFF667085))
            // Fraction done. For example, 3 of 9 sets draws a bar about one third full.
            LinearProgressIndicator(progress = { completedSets / totalSets.toFloat() }, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
            // Restarts at 120 seconds even when a rest is already running, and names the workout
            // in the notification.
            Button(onClick = { restFor = workout.title; restSeconds = 120 }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Outlined.Timer, null)
                Spacer(Modifier.width(8.dp))
                Text(if (restSeconds > 0) "Rest ${restSeconds}s" else "Start rest timer")
            }
        }
        items(workout.items.size, key = WorkoutItemKeyAt(WorkoutItemDto::id, workout.items), contentType = DefaultItemKey) { index ->
            val item = workout.items[index]
            // Completed sets are spread evenly by integer division, not counted per card. With 3
            // items, 4 completed gives 4 / 3 = 1, so each card of 3 sets has 2 remaining and is
            // passed 1 as done.
            val remaining = item.sets - (completedSets / workout.items.size.coerceAtLeast(1))
            Card(colors = CardDefaults.cardColors(containerColor = Color.White), shape = RoundedCornerShape(22.dp)) {
                // Names this exercise for the rest notification before reporting the completed set
                // upward.
                WorkoutExerciseCard(item, paused, completedSets, totalSets, { restFor = item.name; onCompleteSet() }, item.sets - remaining, restState).invoke(this)
            }
        }
        item {
            // Pause and resume only change TorneRiaApp's paused flag, which also halts the rest
            // countdown above.
            WorkoutControls(paused, onResume, onPause, onHome).invoke(this)
            Text(if (paused) "Paused — tap Resume when you're back." else "Swipe along and log sets as you finish them.", color = Color(0xFF667085))
        }
    }
}

/**
 * The WebView lives only while this screen is composed. Returning from home creates a new one that
 * opens on the saved URL.
 */
@Composable private fun WebPanel(onBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("adaptive_fitness", Context.MODE_PRIVATE) }
    // Opens on the saved URL, or on the production panel when none has been saved.
    val web = remember { WebView(context).apply { loadUrl(prefs.getString("web_url", AppWebUrl) ?: AppWebUrl) } }
    Column(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The dialog loads its choice into this same WebView, without creating a new one.
            OutlinedButton(onClick = { showConnectionDialog(web, prefs) { web.loadUrl(it) } }, modifier = Modifier.weight(1f)) { Text("Coach connection") }
            OutlinedButton(onClick = onBack, modifier = Modifier.weight(1f)) { Text("Back home") }
        }
        // The factory hands over the remembered view, so recompositions keep the same page.
        AndroidView(factory = { web }, modifier = Modifier.fillMaxWidth().weight(1f))
    }
}

/**
 * Stateless list of fixed rows, plus a button back home.
 */
@Composable private fun History(onBack: () -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            Text("Session history", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
            Text("Recent sessions from device storage", color = Color(0xFF667085))
        }
        // Rows containing "Today" get the highlighted card color. The others use white.
        val rows = listOf("Pull · Today", "Legs · Yesterday", "Push · 3 days ago")
        items(rows) { row ->
            Card(colors = CardDefaults.cardColors(containerColor = if (row.contains("Today")) Color(0xFFF1FFF6) else Color.White), shape = RoundedCornerShape(22.dp)) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.FitnessCenter, null, tint = Teal)
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(row, fontWeight = FontWeight.Bold)
                        Text("45 min • Well recovered")
                    }
                }
            }
        }
        item {
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back home") }
        }
    }
}

/**
 * Fixed three-item workout of three sets each, 9 sets in all, used whenever the coach request
 * fails.
 */
private fun offlineWorkout(): WorkoutDto = WorkoutDto(
    id = "offline-starter",
    title = "Full body · Starter",
    estimatedMinutes = 35,
    items = listOf(
        WorkoutItemDto("goblet-squat", "Goblet squat", 3, 10, 8.0, 120, "kg · one dumbbell", "dumbbell", "Quads", "quads"),
        WorkoutItemDto("dumbbell-bench-press", "Dumbbell bench press", 3, 10, 6.0, 120, "kg per dumbbell", "dumbbell", "Chest", "chest"),
        WorkoutItemDto("seated-cable-row", "Seated cable row", 3, 10, 15.0, 120, "kg on stack", "machine_stack", "Back", "back"),
    ),
    rationale = "Starter workout available offline. Warm up with easy walking and relaxed breathing.",
)

/**
 * Writes the same four keys loadProfile reads. apply saves in the background, so the call returns
 * before the write completes.
 */
private fun saveProfile(context: Context, profile: AthleteProfile) {
    context.getSharedPreferences("adaptive_fitness", Context.MODE_PRIVATE).edit()
        .putString("name", profile.name)
        .putString("goal", profile.goal)
        .putString("days", profile.days)
        .putString("setting", profile.setting)
        .apply()
}

private fun loadProfile(context: Context): AthleteProfile? {
    val prefs = context.getSharedPreferences("adaptive_fitness", Context.MODE_PRIVATE)
    // The name key alone decides whether a profile exists. If it is missing, the result is null
    // and the app opens on onboarding.
    val name = prefs.getString("name", null) ?: return null
    return AthleteProfile(
        name = name,
        goal = prefs.getString("goal", "Build muscle") ?: "Build muscle",
        days = prefs.getString("days", "3 days") ?: "3 days",
        setting = prefs.getString("setting", "Commercial gym") ?: "Commercial gym",
    )
}
