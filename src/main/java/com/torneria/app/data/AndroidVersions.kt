/*
 * Declares two compile-time string constants identifying the engine and exercise library builds.
 */
package com.torneria.app.data

const val ANDROID_ENGINE_VERSION = "engine-2026-09-08"
const val ANDROID_EXERCISE_LIBRARY_VERSION = "2026.09.08.1"
