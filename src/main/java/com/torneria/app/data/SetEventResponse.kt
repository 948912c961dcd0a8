/*
 * Pairs a returned SetEvent with a duplicate flag, which is false when the field is absent on
 * decode.
 */
package com.torneria.app.data

import kotlinx.serialization.Serializable

@Serializable
data class SetEventResponse(
    val event: SetEvent,
    val duplicate: Boolean = false
)
