/*
 * Retrofit interface for the workout endpoints (generation and per-event logging) and the sync
 * endpoints (session batch upload, profile writes and paged change download). Every call suspends,
 * so it must run in a coroutine, and an HTTP error status reaches the caller as an exception.
 */
package com.torneria.app.data

import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface TorneRiaApi {
    @POST("workouts/generate")
    suspend fun generateWorkout(@Body request: JsonObject): WorkoutDto

    @POST("events/sets")
    suspend fun logSet(@Body event: SetEvent): SetEventResponse

    @POST("events/decisions")
    suspend fun logDecision(@Body event: DecisionEvent): DecisionEventResponse

    /**
     * The session id fills the path segment, so each batch is posted under one session.
     */
    @POST("sync/sessions/{sessionId}/events")
    suspend fun uploadEvents(@Path("sessionId") sessionId: String, @Body request: SyncBatchRequest): SyncBatchResponse

    @PUT("sync/profile")
    suspend fun updateProfile(@Body request: ProfileMutationRequest): ProfileMutationResponse

    /**
     * A null cursor or reference time leaves its parameter out of the request.
     */
    @GET("sync/changes")
    suspend fun syncChanges(
        @Query("after") after: String?,
        @Query("referenceTime") referenceTime: String?,
        @Query("engineVersion") engineVersion: String,
        @Query("exerciseLibraryVersion") exerciseLibraryVersion: String,
    ): SyncChangesResponse
}
