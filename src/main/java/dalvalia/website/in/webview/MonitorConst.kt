/*
 * String constants for the monitor action, the AF and AD codes and the login event.
 */
package dalvalia.website.`in`.webview

object MonitorConst {
    //监控接收Action标记
    const val ACTION_MONITOR = "ACTION_MONITOR"

    //监控AF标记
    const val CODE_AF = "AF"

    //监控Adjust标记
    const val CODE_AD = "AD"

    //登录上报事件标记
    const val EVENT_LOGIN = "login"
}
