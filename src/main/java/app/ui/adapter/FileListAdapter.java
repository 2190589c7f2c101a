/*
 * Binds a list of files to RecyclerView rows that each show a file name, and turns a tap on a row
 * into a position passed to a PositionListener. The adapter reads its own copy of the list at the
 * position RecyclerView binds, so the caller owns refreshing the view after each update.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.task.PositionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row a file, with the file's name; a tap reports the row's position to the listener.
 */
public final class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.RowHolder> {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private List<File> files = new ArrayList<>();
    private PositionListener positionListener;

    public FileListAdapter(Context context, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.rowLayout = rowLayout;
    }

    public void updateList(List<? extends File> newFiles) {
        // Copies the given list, so changes the caller makes to it later don't reach the rows;
        // RecyclerView is not notified here.
        files = new ArrayList<>(newFiles);
    }

    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One click listener per holder, not per bind; it reads the holder's position at tap time,
        // so a recycled row reports the row it now shows.
        final RowHolder holder = new RowHolder(inflater.inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // NO_POSITION comes up while a row is removed or before layout catches up; such
                // taps, and taps with no listener set, are dropped.
                if (positionListener != null && position != RecyclerView.NO_POSITION) {
                    positionListener.onPositionChanged(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ((TextView) holder.itemView).setText(files.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
