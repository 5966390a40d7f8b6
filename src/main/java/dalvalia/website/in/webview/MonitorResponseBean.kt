/*
 * Serializable send result tied to an event id; toString renders all three fields as key=value
 * pairs.
 */
package dalvalia.website.`in`.webview

import java.io.Serializable

class MonitorResponseBean(
    var eventid: String,
    var code: String,
    var desc: String
) : Serializable {
    override fun toString(): String {
        return "eventid=$eventid,code=$code,desc=$desc"
    }
}
