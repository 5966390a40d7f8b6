package dalvalia.website.in.webview;

/**
 * DSBridge 异步回调接口
 * @param <T> 回调数据类型
 */
public interface CompletionHandler<T> {
    /**
     * Signals completion with no result; callers use it when the operation has nothing to return.
     */
    void complete();
    void complete(T returnValue);
    void setProgressData(T value);
}
