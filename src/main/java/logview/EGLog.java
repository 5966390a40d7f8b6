package logview;

/**
 * One line of the log overlay: when it was logged, its level letter, its tag and its message.
 */
public class EGLog {
    /**
     * time has a setter but no getter, so only level, tag and content can be read back.
     */
    private String time;
    private String level;
    private String tag;
    private String content;

    public void setTime(String time) {
        this.time = time;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
