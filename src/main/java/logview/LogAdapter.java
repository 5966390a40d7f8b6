/*
 * Shows EGLog entries in a RecyclerView list, one row per entry, with the tag and content coloured
 * by level. Entries are only appended, through addLog, and each append tells the RecyclerView
 * about exactly one new row at the end. onBindViewHolder reads the entry at the bound position and
 * fills the two TextViews that LogViewHolder looked up once when the row was created.
 */
package logview;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eg.international.l3176.R;

import java.util.ArrayList;
import java.util.List;

public class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
    private List<EGLog> logList = new ArrayList<>();

    /**
     * The new entry's index is size minus one after the add, so a list holding 3 entries becomes 4
     * and row 3 is announced as inserted; this must run on the main thread because it drives the
     * RecyclerView.
     */
    public void addLog(EGLog log) {
        logList.add(log);
        notifyItemInserted(logList.size() - 1);

    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_log, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        EGLog log = logList.get(position);
        holder.tvTag.setText(log.getTag());
        holder.tvContent.setText(log.getContent());

        // Set different color based on log level
        int textColor;
        // The level is matched as an exact string: "E" gives red, "D" gives yellow, and every
        // other value, for example "I" or "W", falls to white.
        switch (log.getLevel()) {
            case "E":
                textColor = Color.RED;
                break;
            case "D":
                textColor = Color.YELLOW;
                break;
            default:
                textColor = Color.WHITE;
        }
        holder.tvTag.setTextColor(textColor);
        holder.tvContent.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return logList.size();
    }

    /**
     * Caches the tag and content views found by id in the item_log row, so binding does not search
     * the view tree again.
     */
    static class LogViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag, tvContent;

        LogViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tvTag);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }
}
