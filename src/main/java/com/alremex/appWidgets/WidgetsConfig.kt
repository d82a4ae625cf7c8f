/*
 * Plain settings object that WidgetsConfigProvider fills from stored JSON with Gson; keys missing
 * from the JSON keep the defaults declared here, and the getters derive login and role flags from
 * the strings.
 */
package com.alremex.appWidgets

class WidgetsConfig {

    var appType: String? = null
    var loginStage: String? = null
    var endpoint: String? = null
    var userId: Int? = null
    var refreshToken: String? = null
    var accessToken: String? = null
    var oAuthClientID: String? = null
    var oAuthClientSecret: String? = null
    var clientRole: String? = null
    var manageAppointment = false
    var manageClient = false
    var mealTracker = true
    var units = Units()

    class Units {
        var unitWeight: String = "lbs"
        var unitDistance: String = "miles"
    }

    val isTrainer: Boolean
        get() = loginStage.equals("loggedAsTrainer", true)

    val isBasicMember: Boolean
        get() = clientRole == "basic"

    /**
     * A null loginStage is not equal to "loggedOut", so missing login data counts as logged in.
     */
    val isLoggedIn: Boolean
        get() = !loginStage.equals("loggedOut", true)
}
