package com.torneria.app

// The app's screens; TorneRiaApp shows one at a time.
internal enum class Screen { Onboarding, Home, Workout, History, Web }
