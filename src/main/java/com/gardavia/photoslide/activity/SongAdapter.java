package com.gardavia.photoslide.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.photoslide.model.Song;
import com.gardavia.photoslide.util.SeekListener;
import com.photo.videos.farsnewapp.vima.R;

import java.util.ArrayList;

// Lists the songs by title, all of them or those that match the search; a tap selects the song
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<Song> songs;
    private final ArrayList<Song> shownSongs;
    private final SeekListener listener;

    // The activity is the screen that shows the list; rows are made in its context
    public SongAdapter(Context context, Activity activity, ArrayList<Song> songs, SeekListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.songs = songs;
        this.shownSongs = new ArrayList<>(songs);
        this.listener = listener;
    }

    // Shows the songs whose title holds the text, ignoring case; an empty text shows all
    static void filterQuery(SongAdapter adapter, String text) {
        adapter.shownSongs.clear();
        for (Song item : adapter.songs) {
            if (item.title.toLowerCase().contains(text.toLowerCase())) {
                adapter.shownSongs.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_song, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Song item = shownSongs.get(position);
        ((TextView) holder.itemView).setText(item.title);
        // The song's own index in the full list, also when the list is filtered
        holder.itemView.setOnClickListener(view -> listener.selectSong(songs.indexOf(item), true));
    }

    @Override
    public int getItemCount() {
        return shownSongs.size();
    }
}
