/*
 * Starts the coaching backend's stand-in (stubs/) on a free loopback port with the sample data
 * file, its day moved to today, since the widgets ask for today's records.
 */
package com.alremex.example

import backend.BackendStub
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Backend {
    private const val SAMPLE_DAY = "2026-12-18"

    fun start(): BackendStub {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val data = File.createTempFile("backend-data", ".json")
        data.deleteOnExit()
        data.writeText(File("stubs/backend-data.json").readText().replace(SAMPLE_DAY, today))
        return BackendStub(0, data.toPath()).also { it.start() }
    }

    /** The config JSON that JavaScript hands the widgets, with the sample's user 7's tokens. */
    fun config(endpoint: String, loginStage: String = "loggedIn", userId: Int = 7, extra: String = ""): String =
        """{"appType":"pro","loginStage":"$loginStage","endpoint":"$endpoint","userId":$userId,
           "accessToken":"access-7","refreshToken":"refresh-7","oAuthClientID":"widgets",
           "oAuthClientSecret":"widgets-secret"$extra}"""
}
