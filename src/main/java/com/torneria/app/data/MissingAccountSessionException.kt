/*
 * Exception thrown when no account session exists, with a fixed message.
 */
package com.torneria.app.data

class MissingAccountSessionException : IllegalStateException("No account session is available")
