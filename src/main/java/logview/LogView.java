/*
 * Shows a draggable, semi-transparent overlay window listing logcat lines whose tag is in a fixed
 * set. The constructor inflates the layout, wires the close button and list, adds itself to the
 * WindowManager and starts a reader thread. That thread reads logcat output line by line and posts
 * each line to mainHandler, which parses it into an EGLog and appends it to logAdapter on the main
 * thread. isCapturing is the flag shared between the two threads, and the close button clears it
 * to end reading.
 */
package logview;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eg.international.l3176.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class LogView extends LinearLayout {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;

    private int initialX, initialY;
    private float initialTouchX, initialTouchY;

    private final LogAdapter logAdapter;
    private final RecyclerView recyclerView;

    /**
     * Only lines whose parsed tag equals one of these six strings exactly are shown; List.of makes
     * the list immutable.
     */
    private final List<String> tagList = List.of("MainApplication", "MainActivity", "MonitorUtils", "DsBridge", "JsBridge", "TimingInterceptor");

    public LogView(@NonNull Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.log_view, this, true);
        setAlpha(0.9f); // Set semi-transparency


        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int layoutFlag;
        // From Android O on, an overlay must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Initialize layout parameters
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The context must be a Service for the cast below, which LogService meets by passing
        // itself; clearing isCapturing lets the reader thread leave its loop once the next line
        // arrives.
        findViewById(R.id.tvClose).setOnClickListener(v -> {
            // stop log capture
            isCapturing = false;

            // remove view
            windowManager.removeView(this);

            // stop service
            ((Service) context).stopSelf();
        });

        // 初始化日志列表
        logAdapter = new LogAdapter();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(logAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // mainHandler and isCapturing already hold their initial values here, because field
        // initializers run before the constructor body, so the thread started next can post
        // straight away.
        windowManager.addView(this, layoutParams);

        startCaptureLog();
    }

    /**
     * Returns the index of the n-th match, or -1 if there are fewer than n matches or n is zero or
     * less; for "a:b:c:d" with ":" and n 3 the positions found are 1, 3 and 5, so it returns 5.
     */
    public static int nthIndexOf(String str, String substr, int n) {
        int pos = -1;
        while (n-- > 0) {
            pos = str.indexOf(substr, pos + 1);
            if (pos == -1) {
                break;
            }
        }
        return pos;
    }

    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            String logLine = (String) msg.obj;

            // Splitting at the third colon skips the two colons inside the time: "MM-DD
            // 10:20:30.400 111 222 D MainActivity: hi" gives head "MM-DD 10:20:30.400 111 222 D
            // MainActivity" and content " hi".
            int maxIndex = nthIndexOf(logLine, ":", 3);
            if (maxIndex == -1) return;

            String head = logLine.substring(0, maxIndex);
            String content = logLine.substring(maxIndex + 1);
            EGLog egLog = new EGLog();
            egLog.setContent(content);

            String[] split = head.split("\\s+");
            // The head in the example splits into six fields, time in 0 and 1, level in 4 and tag
            // in 5; a line with fewer fields is dropped because index 5 would be out of range.
            if (split.length <= 5) return;

            String tag = split[5];

            // 过滤关注标签
            if (tagList.contains(tag)) {
                egLog.setTime(split[0] + " " + split[1]);
                egLog.setLevel(split[4]);
                egLog.setTag(tag);
                logAdapter.addLog(egLog);
                // Scrolling to the last index keeps the newest entry in view.
                recyclerView.smoothScrollToPosition(logAdapter.getItemCount() - 1);
            }
        }
    };

    /**
     * volatile because the main thread writes it in the close listener while the reader thread
     * reads it on each loop.
     */
    private volatile boolean isCapturing = false;

    private void startCaptureLog() {
        isCapturing = true;
        new Thread(() -> {
            // 启动 logcat 并获取进程的输入流
            java.lang.Process logcatProc = null;
            try {
                logcatProc = Runtime.getRuntime().exec("logcat -T 0");
                // 创建一个 BufferedReader 来读取 logcat 的输出
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()))) {
                    String line;
                    // The flag is checked only between lines, so a readLine that is waiting for
                    // output delays the thread's exit until another line comes.
                    while (isCapturing && (line = reader.readLine()) != null) {
                        Message message = mainHandler.obtainMessage();
                        message.obj = line;
                        mainHandler.sendMessage(message);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Destroying the process in finally ends the logcat child on every exit path,
                // including after an IOException.
                if (logcatProc != null) {
                    logcatProc.destroy();
                }
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN records the window's position and the finger's screen position, and MOVE places the
        // window at that start plus the finger's travel; any other action is left unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = layoutParams.x;
                initialY = layoutParams.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // 如果移动距离很小，认为是点击事件
                if (Math.abs(event.getRawX() - initialTouchX) < 10 && Math.abs(event.getRawY() - initialTouchY) < 10) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Pressed at raw (100, 200) with the window at (0, 0), then moved to (130, 250),
                // the window goes to (30, 50).
                layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                windowManager.updateViewLayout(this, layoutParams);
                return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        // 执行点击事件处理
        return super.performClick();
    }
}
