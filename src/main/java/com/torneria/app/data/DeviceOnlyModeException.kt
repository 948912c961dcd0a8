/*
 * An IllegalStateException with a fixed message whose constructor takes no arguments.
 */
package com.torneria.app.data

class DeviceOnlyModeException : IllegalStateException("Test mode data stays on this phone")
