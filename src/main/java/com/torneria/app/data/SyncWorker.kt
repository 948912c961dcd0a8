/*
 * Holds a file-private engine version label.
 */
package com.torneria.app.data

/**
 * Visible only to code within this file.
 */
private const val ENGINE_VERSION = "engine-2026-09-08"
