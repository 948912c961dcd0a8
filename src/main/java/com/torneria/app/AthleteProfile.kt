package com.torneria.app

/**
 * Defaults are onboarding's starting answers; a saved profile always has a name.
 */
internal data class AthleteProfile(
    val name: String = "",
    val goal: String = "Build muscle",
    val days: String = "3 days",
    val setting: String = "Commercial gym",
)
