package dalvalia.website.`in`.webview

/**
 * @Description 数据域部分[params]
 */
data class ResetDomainBean(
    val action: String,
    val eventid: String,
    val params: Params
)
