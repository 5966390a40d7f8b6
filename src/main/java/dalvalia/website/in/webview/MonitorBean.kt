/*
 * Serializable event message: an action and an event id plus a nested Params block whose url is
 * its only nullable field.
 */
package dalvalia.website.`in`.webview

import java.io.Serializable

class MonitorBean(
    var action: String,
    var params: Params,
    var eventid: String
) : Serializable {

    data class Params(
        var name: String,
        var eventName: String,
        var account: String,
        var url: String?,
        var eventValues: Any
    ) : Serializable
}
