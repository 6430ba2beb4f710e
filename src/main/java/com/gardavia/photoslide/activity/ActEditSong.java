/*
 * Lets the user pick a song from the device's music library, preview a chosen millisecond range
 * with a MediaPlayer, and cut that range into a new mp3 by running an ffmpeg command. Alongside
 * the list it keeps waveform-editing logic: touch, fling and marker callbacks change startPos,
 * endPos and scrollOffset in waveform pixels, and updateDisplay eases the scroll, advances the
 * playback cursor and lays out both markers. The song list, selectedIndex and the RangeSeekBar
 * selection are shared state that both the preview in selectSong and the cut in trimAndSave read.
 * onCreate must run first because it binds the views, starts the background song load and
 * schedules the periodic ticker. Static helpers take the activity as a parameter so code outside
 * an instance can read or set its fields.
 */
package com.gardavia.photoslide.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.audio.soundfile.SoundFile;
import com.google.android.gms.ads.AdView;
import com.photo.videos.farsnewapp.vima.R;
import com.videolib.libffmpeg.FFmpegExecutor;
import com.videolib.libffmpeg.FileUtils;
import com.gardavia.photoslide.MyApplication;
import com.gardavia.photoslide.model.Song;
import com.gardavia.photoslide.util.AdsUtils;
import com.gardavia.photoslide.util.AudioFileInfo;
import com.gardavia.photoslide.util.DurationUtils;
import com.gardavia.photoslide.util.SeekListener;
import com.gardavia.photoslide.view.MarkerListener;
import com.gardavia.photoslide.view.MarkerView;
import com.gardavia.photoslide.view.RangeSeekBar;
import com.gardavia.photoslide.view.WaveformListener;
import com.gardavia.photoslide.view.WaveformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Keeps positions in two units: waveform pixels (startPos, endPos, scrollOffset, scrollTarget,
 * maxPosition) and milliseconds (the RangeSeekBar selection, playStartPos, playEndPos,
 * playSeekBase); pixelsToMillisecs and millisecsToPixels on the waveform convert between them.
 */
public class ActEditSong extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, SeekListener, MarkerListener, WaveformListener {

    public static boolean active = false;
    long startTime;
    boolean loadedFlag;
    ProgressDialog progressDialog;
    WaveformView waveform;
    boolean songLoaded;
    /**
     * Replaced with the selected song's path by selectSong and read by loadSongFile to build
     * tempFile and the range bar.
     */
    String songPath = "record";
    /**
     * While false, sources whose path contains ".mp3" are cut by stream copy in trimAndSave; true
     * sends every source through the re-encoding command.
     */
    boolean forceReencode = false;
    MediaPlayer mediaPlayer;
    String emptyString = "";
    /**
     * First posted 100 ms after onCreate.
     */
    Runnable playbackTicker = new PlaybackTickRunnable(this);
    ArrayList<Song> songs;
    /**
     * Length of the last requested cut in whole seconds, written by trimAndSave.
     */
    int clipLengthSeconds;
    int lastStartPosition;
    int lastEndPosition;
    MarkerView startMarker;
    MarkerView endMarker;
    /**
     * Tracks whether the start marker is drawn opaque, so updateDisplay changes its alpha only
     * when it crosses the left edge of the view.
     */
    boolean startMarkerVisible;
    boolean endMarkerVisible;
    private ImageButton rewButton;
    /**
     * Player for the range preview, separate from mediaPlayer; null while no preview exists, and
     * released in selectSong and onDestroy.
     */
    MediaPlayer previewPlayer = null;
    boolean previewPlaying = false;
    Song currentSong;
    /**
     * Only when true does playFrom reload mediaPlayer with the byte subset of the file; otherwise
     * it keeps the current data source and seeks.
     */
    private boolean subsetSupported;
    /**
     * True while a finger is down on the waveform or a marker; clampScrollOffset ignores new
     * targets and updateDisplay skips its scroll easing while it is set.
     */
    private boolean dragging;
    /**
     * Set while a marker is moved by key presses and cleared on key up or focus; while set,
     * waveformDraw does not redraw just because the scroll has not reached its target.
     */
    private boolean markerDragging;
    /**
     * The four marker offsets are dp values converted to pixels with the screen density in
     * onCreate.
     */
    private int startMarkerTopOffset;
    private int startMarkerLeftOffset;
    private int endMarkerBottomOffset;
    private int endMarkerLeftOffset;
    private Toolbar toolbar;
    private AdView adView;
    private float density;
    private String tempPath;
    private Uri tempUri;
    boolean releasePlayerOnBack = false;
    private SearchView searchView;
    private AdsUtils adsUtils;
    /**
     * dragX and the three *AtDrag fields snapshot the state at touch-down, so move events are
     * computed against the start of the gesture rather than piling up deltas.
     */
    private float dragX;
    private int startPosAtDrag;
    private int endPosAtDrag;
    private int scrollOffsetAtDrag;
    private long dragStartTime;
    /**
     * Measured waveform width, refreshed on every waveform draw; half of it is used to centre a
     * position in the view.
     */
    private int viewWidth;
    private View.OnClickListener skipBackListener = new SkipBackClickListener(this);
    private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);
    private View.OnClickListener rewindListener = new RewindClickListener(this);
    private View.OnClickListener playListener = new PlayClickListener(this);
    private View.OnClickListener nextListener = new NextClickListener(this);
    private View.OnClickListener previousListener = new PreviousClickListener(this);
    private View.OnClickListener ffwdListener = new FfwdClickListener(this);
    ImageView playImage;
    private ImageView nextImage;
    private ImageView previousImage;
    // recyclerview for song list
    RecyclerView songList;
    // adapter for song name list
    SongAdapter songAdapter;
    private ImageButton ffwdButton;
    /**
     * Set by onPause when a running preview was paused; while true, a tap on the play image
     * reloads the song through selectSong(index, true) instead of toggling.
     */
    private boolean songPaused = false;
    private TextWatcher timeWatcher = new TimeTextWatcher(this);
    TextView startText;
    TextView endText;
    /**
     * playStartPos and playEndPos are milliseconds bounding the current mediaPlayer playback;
     * startPos and endPos are the marker positions in pixels.
     */
    int playStartPos;
    int startPos;
    int endPos;
    private ImageButton playButton;
    boolean playing;
    int playEndPos;
    /**
     * Millisecond offset added to mediaPlayer.getCurrentPosition(): equal to playStartPos when
     * only a byte subset was loaded, and 0 when the whole file was loaded.
     */
    int playSeekBase;
    /**
     * Largest valid pixel position; clampToRange and the scroll limits use it.
     */
    int maxPosition;
    int selectedIndex;
    Handler handler;
    RangeSeekBar rangeSeekBar;
    /**
     * Fling speed in pixels, decayed by updateDisplay on each redraw.
     */
    private int scrollVelocity;
    private TextView addMusicText;
    /**
     * scrollTarget is where the view should end up; scrollOffset is the current left edge in
     * pixels and is moved towards the target step by step.
     */
    int scrollTarget;
    int scrollOffset;
    ImageButton skipBackButton;
    ImageButton skipForwardButton;
    private FFmpegExecutor ffmpegRunner;
    /**
     * Built from songPath in loadSongFile; playFrom reads its path when it reloads mediaPlayer.
     */
    File tempFile;
    TextView songNameText;
    /**
     * Absolute path of the mp3 written by the most recent trimAndSave call.
     */
    String outputPath = null;
    /**
     * Cleared in onCreate; playFrom reads frame byte offsets from it.
     */
    private SoundFile soundFile;
    private boolean ready = false;

    // Reads all music entries with a non-empty path from the media store
    static ArrayList<Song> loadSongs(ActEditSong activity) {
        // Only rows flagged is_music are requested, sorted by title; each row becomes a Song
        // unless its file path is null or empty.
        ArrayList<Song> list = new ArrayList<>();
        Cursor cursor = activity.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "title", "_data", "_display_name", "duration"}, "is_music != 0", null, "title ASC");
        // Column indices are looked up once before the loop instead of on every row.
        int idColumn = cursor.getColumnIndex("_id");
        int titleColumn = cursor.getColumnIndex("title");
        int displayNameColumn = cursor.getColumnIndex("_display_name");
        int pathColumn = cursor.getColumnIndex("_data");
        int durationColumn = cursor.getColumnIndex("duration");
        while (cursor.moveToNext()) {
            String path = cursor.getString(pathColumn);
            if (!TextUtils.isEmpty(path)) {
                Song item = new Song();
                item.id = cursor.getLong(idColumn);
                item.title = cursor.getString(titleColumn);
                item.path = path;
                item.duration = cursor.getLong(durationColumn);
                item.displayName = cursor.getString(displayNameColumn);
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Requires activity.songs to be filled first; the adapter receives the activity for three of
     * its arguments and shows a vertical, non-reversed list.
     */
    static void setupSongList(ActEditSong activity) {
        activity.songAdapter = new SongAdapter(activity, activity, activity.songs, activity);
        activity.songList.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        activity.songList.setItemAnimator(new DefaultItemAnimator());
        activity.songList.setAdapter(activity.songAdapter);
    }

    /**
     * Sets the range bar to span 0 to the file's duration as read by DurationUtils, with the whole
     * song selected, and shows the title from AudioFileInfo; the parseInt of the String form
     * throws NumberFormatException if the duration does not fit in an int.
     */
    static void loadSongFile(ActEditSong activity) {
        activity.tempFile = new File(activity.songPath);
        AudioFileInfo info = new AudioFileInfo(activity, activity.songPath);
        activity.rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(DurationUtils.getDuration(activity.songPath))));
        activity.rangeSeekBar.setSelectedMinValue(0);
        activity.rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(DurationUtils.getDuration(activity.songPath))));
        activity.startTime = System.currentTimeMillis();
        activity.songLoaded = true;
        activity.songNameText.setText(info.title);
    }

    /**
     * Marks the start marker as visible and always returns true; setEndMarkerVisible does the same
     * for the end marker.
     */
    static boolean setStartMarkerVisible(ActEditSong activity) {
        activity.startMarkerVisible = true;
        return true;
    }

    static boolean setEndMarkerVisible(ActEditSong activity) {
        activity.endMarkerVisible = true;
        return true;
    }

    /**
     * Drops the preview player reference without releasing it and always returns null.
     */
    static MediaPlayer clearPreviewPlayer(ActEditSong activity) {
        activity.previewPlayer = null;
        return null;
    }

    static void startTrim(ActEditSong activity, String fileName) {
        activity.trimAndSave(fileName);
    }

    // Updates the media store entry for the file, or inserts one and asks the scanner to pick it up
    static boolean addToMediaStore(Context context, String path, String title) {
        boolean added;
        if (!new File(path).exists()) {
            added = false;
        } else {
            ContentValues values = new ContentValues();
            values.put("mime_type", "audio/*");
            values.put("title", title);
            values.put("artist", "Artist");
            values.put("album", "Album");
            values.put("is_music", true);
            values.put("_data", path);
            values.put("duration", FileUtils.getDuration(path));
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?",
                    new String[]{path}, null);
            if (cursor != null && cursor.getCount() > 0) {
                contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?",
                        new String[]{path});
                cursor.close();
                added = true;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
                added = true;
            }
        }
        return added;
    }

    /**
     * Short-circuits, so false is returned without renaming when the parent directory or the
     * source file is missing; a null parent makes getParentFile().exists() throw.
     */
    static boolean renameFile(File from, File to) {
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    static String formatPosition(ActEditSong activity, int pixels) {
        return activity.formatTime(pixels);
    }

    static boolean setLoadedFlag(ActEditSong activity) {
        activity.loadedFlag = true;
        return true;
    }

    /**
     * rewButton follows the waveform's ability to zoom in and ffwdButton its ability to zoom out.
     */
    static void updateZoomButtons(ActEditSong activity) {
        activity.rewButton.setEnabled(activity.waveform.canZoomIn());
        activity.ffwdButton.setEnabled(activity.waveform.canZoomOut());
    }

    private boolean hasSongs() {
        return songs != null && songs.size() > 0;
    }

    /**
     * The output name gets "1" appended and ".mp3" added, so "temp" becomes temp1.mp3 in
     * FileUtils.outputDir, and any earlier file with that name is deleted first. Start is
     * truncated to whole seconds, and the length is the millisecond difference divided by 1000.
     * For example, a selection of 12500 to 42300 ms gives -ss 12 and -t 29, and a selection under
     * one second gives length 0 and only a "failed" toast.
     */
    private void trimAndSave(String fileName) {
        final String filename = fileName + "1";
        FileUtils.outputDir.mkdirs();
        File file = new File(FileUtils.outputDir, filename + ".mp3");

        if (file.exists()) {
            FileUtils.deleteFile(file);
        }

        outputPath = file.getAbsolutePath();

        int startMs = rangeSeekBar.getSelectedMinValue();
        int endMs = rangeSeekBar.getSelectedMaxValue();
        final int startSeconds = startMs / 1000;
        clipLengthSeconds = (endMs - startMs) / 1000;
        // This local shadows the field and takes the path from the selected song in the list, not
        // from the songPath field.
        final String songPath = songs.get(selectedIndex).path;

        if (clipLengthSeconds > 0) {
            String[] cmd;

            // mp3 sources are cut by stream copy, everything else is re-encoded
            if (songPath.toLowerCase().contains(".mp3") && !forceReencode) {
                cmd = new String[]{"-i", songPath, "-ss", startSeconds + "", "-t", String.valueOf(clipLengthSeconds), "-map", "0:a", "-c", "copy", outputPath};
            } else {
                cmd = new String[]{"-i", songPath, "-ss", startSeconds + "", "-t", String.valueOf(clipLengthSeconds), outputPath};
            }
            // Indeterminate spinner that cannot be cancelled by the user; this method dismisses it
            // only when execute throws.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(" ");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            try {
                // TrimCallback receives the results of the ffmpeg run.
                ffmpegRunner.execute(cmd, new TrimCallback(this));

            } catch (Exception e) {
                progressDialog.dismiss();
                Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.seach_view, menu);
        // Get the search menu.
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        // Typing in this SearchView reaches onQueryTextChange, which filters the song adapter.
        searchView = (SearchView) searchMenu.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null until the song list has been set up, so queries typed earlier are
        // ignored.
        if (songAdapter != null) {
            SongAdapter.filterQuery(songAdapter, newText);
        }
        return false;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        tempPath = null;
        tempUri = null;
        mediaPlayer = null;
        playing = false;
        soundFile = null;
        markerDragging = false;
        handler = new Handler();
        setContentView(R.layout.mus_add_act);

        adView = (AdView) findViewById(R.id.adView);
        adsUtils = new AdsUtils(this);
        adsUtils.loadBanner(adView);
        songList = (RecyclerView) findViewById(R.id.rvMusicList);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // With density 2.0 the start marker is shifted 92 px and the end marker 96 px
        // horizontally, and both are inset 20 px vertically.
        startMarkerLeftOffset = (int) (46 * density);
        endMarkerLeftOffset = (int) (48 * density);

        startMarkerTopOffset = (int) (10 * density);
        endMarkerBottomOffset = (int) (10 * density);

        startText = (TextView) findViewById(R.id.starttext);
        // Both time fields share a single watcher.
        startText.addTextChangedListener(timeWatcher);
        endText = (TextView) findViewById(R.id.endtext);
        endText.addTextChangedListener(timeWatcher);

        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(playPauseListener);

        addMusicText = (TextView) findViewById(R.id.tv_add_music);
        addMusicText.setOnClickListener(this);

        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekbar);
        ffmpegRunner = FFmpegExecutor.getInstance(getApplicationContext());
        playImage = (ImageView) findViewById(R.id.iv_play);
        playImage.setOnClickListener(this);
        songNameText = (TextView) findViewById(R.id.tv_name_song);

        nextImage = (ImageView) findViewById(R.id.iv_next);
        nextImage.setOnClickListener(this);

        previousImage = (ImageView) findViewById(R.id.iv_previous);
        previousImage.setOnClickListener(this);

        rewButton = (ImageButton) findViewById(R.id.rew);
        rewButton.setOnClickListener(skipBackListener);

        ffwdButton = (ImageButton) findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(ffwdListener);
        // Runs before the waveform is looked up because it only touches playButton; playing is
        // false here, so the play icon is shown.
        updatePlayButton();
        waveform = (WaveformView) findViewById(R.id.waveform);
        waveform.setListener(this);
        maxPosition = 0;
        lastStartPosition = -1;
        lastEndPosition = -1;
        // When a sound file is present, it is attached to the waveform, the cached heights are
        // cleared and maxPosition takes the waveform's maximum position.
        if (soundFile != null) {
            waveform.setSoundFile(soundFile);
            // reset the cached heights and scale the timecode text to the screen density
            waveform.heightsAtZoomLevel = null;
            waveform.density = density;
            waveform.timecodePaint.setTextSize((int) (density * 12.0F));
            waveform.invalidate();
            maxPosition = waveform.maxPos();
        }

        // Both markers start fully opaque and accept focus, so key events can reach them and drive
        // markerLeft, markerRight and markerFocus.
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(255);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(255);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        // Lays out the markers from the initial positions before any song is loaded.
        updateDisplay();
        setSupportActionBar(toolbar);
        // Songs load in the background; until they arrive, songs is null and hasSongs guards each
        // button that indexes it.
        new LoadSongsTask(this).execute();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.findViewById(R.id.toolbar_title);

        getSupportActionBar().show();
        handler.postDelayed(playbackTicker, 100);
        // The same screen id is set again in onResume.
        MyApplication.currentScreen = 6;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the players and temporary files are cleaned up.
        if (adView != null) {
            adView.destroy();
        }
        // The player is stopped only if it is playing, and the preview player is released.
        // Afterwards, the temp file and its media store row are removed, and any failure is
        // reported through showError.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer = null;
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        if (tempPath != null) {
            try {
                if (!(new File(tempPath)).delete()) {
                    showError(new Exception(), R.string.delete_tmp_error);
                }
                getContentResolver().delete(tempUri, null, null);
            } catch (Exception e) {
                showError(e, R.string.delete_tmp_error);
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean handled;
        if (keyCode != KeyEvent.KEYCODE_SPACE) {
            handled = super.onKeyDown(keyCode, msg);
        } else {
            playFrom(startPos);
            handled = true;
        }
        return handled;
    }

    @Override
    public final void waveformDraw() {
        viewWidth = waveform.getMeasuredWidth();

        if (scrollTarget != scrollOffset && (!markerDragging))
            updateDisplay();
        else if (playing)
            updateDisplay();
        else if (scrollVelocity != 0)
            updateDisplay();   // inertial scrolling
    }

    @Override
    public final void waveformTouchStart(float x) {
        dragging = true;
        dragX = x;
        scrollOffsetAtDrag = scrollOffset;
        scrollVelocity = 0;
        dragStartTime = System.currentTimeMillis();
    }

    @Override
    public final void waveformTouchMove(float x) {
        scrollOffset = clampToRange((int) (scrollOffsetAtDrag + (dragX - x)));
        updateDisplay();
    }

    @Override
    public final void waveformTouchEnd() {
        dragging = false;
        scrollTarget = scrollOffset;
        // a short tap seeks or starts playback at the tapped position
        if (System.currentTimeMillis() - dragStartTime < 300) {
            if (playing) {
                // The tapped pixel is the touch x plus the scroll offset; seeking subtracts
                // playSeekBase because a subset source starts counting at playStartPos.
                final int seekMsec = waveform.pixelsToMillisecs((int) (dragX + scrollOffset));
                if (seekMsec >= playStartPos && seekMsec < playEndPos) {
                    mediaPlayer.seekTo(seekMsec - playSeekBase);
                } else {
                    stopPlayback();
                }
            } else {
                // Not playing: playback starts at the tapped pixel.
                playFrom((int) (dragX + scrollOffset));
            }
        }
    }

    @Override
    public final void waveformFling(float velocity) {
        dragging = false;
        scrollTarget = scrollOffset;
        scrollVelocity = (int) -velocity;
        updateDisplay();
    }

    @Override
    public final void markerTouchStart(float x) {
        dragging = true;
        dragX = x;
        startPosAtDrag = startPos;
        endPosAtDrag = endPos;
    }

    @Override
    public final void markerTouchMove(MarkerView marker, float x) {
        float offset = x - dragX;
        if (marker == startMarker) {
            startPos = clampToRange((int) (startPosAtDrag + offset));
            endPos = clampToRange((int) (endPosAtDrag + offset));
        } else {
            endPos = clampToRange((int) (endPosAtDrag + offset));
            if (endPos < startPos)
                endPos = startPos;
        }
        updateDisplay();
    }

    @Override
    public final void markerTouchEnd(MarkerView marker) {
        dragging = false;
        if (marker == startMarker) {
            updateStartMarker();
        } else {
            updateEndMarker();
        }
    }

    @Override
    public final void markerLeft(MarkerView marker, int velocity) {
        markerDragging = true;
        if (marker == startMarker) {
            int saveStart = startPos;
            startPos = clampToRange(startPos - velocity);
            endPos = clampToRange(endPos + (startPos - saveStart));
            updateStartMarker();
        }
        if (marker == endMarker) {
            if (endPos == startPos) {
                startPos = clampToRange(startPos - velocity);
                endPos = startPos;
            } else {
                endPos = clampToRange(endPos - velocity);
            }
            updateEndMarker();
        }
        updateDisplay();
    }

    @Override
    public final void markerRight(MarkerView marker, int velocity) {
        markerDragging = true;
        if (marker == startMarker) {
            int saveStart = startPos;
            startPos += velocity;
            if (startPos > maxPosition)
                startPos = maxPosition;
            endPos += (startPos - saveStart);
            if (endPos > maxPosition)
                endPos = maxPosition;
            updateStartMarker();
        }
        if (marker == endMarker) {
            endPos += velocity;
            if (endPos > maxPosition)
                endPos = maxPosition;
            updateEndMarker();
        }
        updateDisplay();
    }

    @Override
    public final void markerKeyUp() {
        markerDragging = false;
        updateDisplay();
    }

    @Override
    public final void markerFocus(MarkerView marker) {
        markerDragging = false;
        if (marker == startMarker) {
            clampScrollOffset(startPos - viewWidth / 2);
        } else {
            clampScrollOffset(endPos - viewWidth / 2);
        }
        handler.postDelayed(new ScrollRunnable(this), 100);
    }

    /**
     * Runs on every redraw and is synchronized with playFrom and stopPlayback, which change the
     * playback state it reads.
     */
    final synchronized void updateDisplay() {
        if (playing) {
            // The player position plus playSeekBase gives the absolute millisecond position; it is
            // turned into a pixel cursor and kept in the middle of the view, and playback stops
            // once it reaches playEndPos.
            int now = mediaPlayer.getCurrentPosition() + playSeekBase;
            int frames = waveform.millisecsToPixels(now);
            waveform.setPlayback(frames);
            clampScrollOffset(frames - (viewWidth / 2));
            if (now >= playEndPos) {
                stopPlayback();
            }
        }

        if (!dragging) {
            if (scrollVelocity != 0) {
                // Each call scrolls by a thirtieth of the velocity and cuts the velocity by 80
                // towards zero: 1000 moves 33 px and leaves 920, and any speed within 80 of zero
                // stops. Hitting either end of the scroll range also stops it.
                int offsetDelta = scrollVelocity / 30;
                if (scrollVelocity > 80) {
                    scrollVelocity -= 80;
                } else if (scrollVelocity < -80) {
                    scrollVelocity += 80;
                } else {
                    scrollVelocity = 0;
                }
                scrollOffset += offsetDelta;
                // The upper bound is applied before the lower bound, so a waveform narrower than
                // half the view ends at offset 0.
                if (scrollOffset + (viewWidth / 2) > maxPosition) {
                    scrollOffset = maxPosition - (viewWidth / 2);
                    scrollVelocity = 0;
                }
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                    scrollVelocity = 0;
                }
                scrollTarget = scrollOffset;
            } else {
                // move the offset step by step towards the scroll target
                int delta = scrollTarget - scrollOffset;
                // Gaps over 10 px close by a tenth per call (55 moves 5) and smaller gaps by 1 px,
                // so the view eases in; negative tenths truncate towards zero, so -25 moves 2.
                if (delta > 10) {
                    scrollOffset += delta / 10;
                } else if (delta > 0) {
                    scrollOffset += 1;
                } else if (delta < -10) {
                    scrollOffset += delta / 10;
                } else if (delta < 0) {
                    scrollOffset -= 1;
                }
            }
        }

        waveform.setParameters(startPos, endPos, scrollOffset);
        waveform.invalidate();

        // The content descriptions give each marker's time for accessibility services.
        startMarker.setContentDescription(
                getResources().getText(R.string.start_marker) + " " +
                        formatTime(startPos));

        endMarker.setContentDescription(
                getResources().getText(R.string.end_marker) + " " +
                        formatTime(endPos));

        // The start marker is hidden and pinned to x 0 only when it lies wholly off the left edge;
        // there is no check against the right edge.
        int startX = startPos - scrollOffset - startMarkerLeftOffset;
        if (startX + startMarker.getWidth() < 0) {
            if (startMarkerVisible) {
                startMarker.setAlpha(0);
                startMarkerVisible = false;
            }
            startX = 0;
        } else {
            if (!startMarkerVisible) {
                // The start marker is on screen again; show it from a posted runnable
                handler.postDelayed(new StartMarkerShowRunnable(this), 0);
            }
        }

        // The end marker is placed by its right edge: its width is subtracted and its own offset
        // added back.
        int endX = endPos - scrollOffset - endMarker.getWidth() + endMarkerLeftOffset;
        if (endX + endMarker.getWidth() < 0) {
            if (endMarkerVisible) {
                endMarker.setAlpha(0);
                endMarkerVisible = false;
            }
            endX = 0;
        } else {
            if (!endMarkerVisible) {
                // The end marker is on screen again; show it from a posted runnable
                handler.postDelayed(new EndMarkerShowRunnable(this), 0);
            }
        }

        // The start marker sits near the top of the waveform and the end marker near its bottom,
        // each inset by the density-scaled offset.
        startMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                startX, startMarkerTopOffset));

        endMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                endX, (waveform.getMeasuredHeight() - endMarker.getHeight()) - endMarkerBottomOffset));
    }

    // update ImageView Play button
    private void updatePlayButton() {
        // The content description is switched along with the icon so accessibility services
        // announce stop or play.
        if (playing) {
            playButton.setImageResource(R.drawable.pause);
            playButton.setContentDescription(getResources().getText(R.string.st_stop));
        } else {
            playButton.setImageResource(R.drawable.play);
            playButton.setContentDescription(getResources().getText(R.string.st_play));
        }
    }

    /**
     * Keeps a pixel position inside 0 to maxPosition; while maxPosition is 0, every position
     * becomes 0.
     */
    private int clampToRange(int pos) {
        if (pos < 0) {
            pos = 0;
        } else if (pos > maxPosition) {
            pos = maxPosition;
        }
        return pos;
    }

    /**
     * updateStartMarker and updateEndMarker aim the scroll at the marker minus half the view
     * width, which centres it.
     */
    private void updateStartMarker() {
        scrollToOffset(startPos - (viewWidth / 2));
    }

    private void updateEndMarker() {
        scrollToOffset(endPos - (viewWidth / 2));
    }

    private void scrollToOffset(int offset) {
        clampScrollOffset(offset);
        updateDisplay();
    }

    /**
     * Only sets the target, which updateDisplay approaches later; nothing changes while dragging.
     * With maxPosition 2000, viewWidth 800 and a request of 1800, the target becomes 1600.
     */
    private void clampScrollOffset(int offset) {
        if (dragging)
            return;

        scrollTarget = offset;
        if (scrollTarget + (viewWidth / 2) > maxPosition) {
            scrollTarget = maxPosition - (viewWidth / 2);
        }
        if (scrollTarget < 0) {
            scrollTarget = 0;
        }
    }

    // Formats a waveform position as seconds with two decimals
    private String formatTime(int pixels) {
        // Rounds to hundredths of a second: 3.05 s gives "3.05", and 12.996 s rounds up to 100
        // hundredths, which carries into the seconds and gives "13.00". Until the waveform is
        // initialized, it returns "".
        if (waveform != null && waveform.initialized) {
            double time = waveform.pixelsToSeconds(pixels);
            int seconds = (int) time;
            int hundredths = (int) ((time - seconds) * 100.0 + 0.5);
            if (hundredths >= 100) {
                seconds++;
                hundredths -= 100;
                if (hundredths < 10) {
                    hundredths *= 10;
                }
            }
            if (hundredths < 10) {
                return seconds + ".0" + hundredths;
            } else {
                return seconds + "." + hundredths;
            }
        } else {
            return "";
        }
    }

    /**
     * Pauses rather than stops, so the player keeps its data source for the next playFrom; the
     * waveform's playback position is set to -1.
     */
    final synchronized void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        waveform.setPlayback(-1);
        playing = false;
        updatePlayButton();
    }

    /**
     * Works as a toggle: it stops if already playing, and otherwise returns without action when
     * there is no player or the position is -1.
     */
    final synchronized void playFrom(int pixels) {
        if (playing) {
            stopPlayback();
        } else {
            if (mediaPlayer == null || pixels == -1) {
                return;
            }
            try {
                playStartPos = waveform.pixelsToMillisecs(pixels);
                // The end depends on where playback starts: before the selection it runs up to the
                // start marker, past the selection it runs to the end of the waveform, and inside
                // the selection it runs to the end marker.
                if (pixels < startPos) {
                    playEndPos = waveform.pixelsToMillisecs(startPos);
                } else if (pixels > endPos) {
                    playEndPos = waveform.pixelsToMillisecs(maxPosition);
                } else {
                    playEndPos = waveform.pixelsToMillisecs(endPos);
                }
                playSeekBase = 0;
                int startFrame = waveform.secondsToFrames(playStartPos * 0.001);
                int endFrame = waveform.secondsToFrames(playEndPos * 0.001);
                int startByte = soundFile.getFrameOffset(startFrame);
                int endByte = soundFile.getFrameOffset(endFrame);
                // With subset support and valid byte offsets, only that byte range is loaded and
                // playSeekBase becomes playStartPos, so player position 0 stands for playStartPos;
                // if that fails, the whole file is loaded and the base is 0.
                if (subsetSupported && startByte >= 0 && endByte >= 0) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        FileInputStream subsetInputStream = new FileInputStream(tempFile.getAbsolutePath());
                        mediaPlayer.setDataSource(
                                subsetInputStream.getFD(), startByte, endByte - startByte);
                        mediaPlayer.prepare();
                        playSeekBase = playStartPos;
                    } catch (Exception e) {
                        System.out.println("Exception trying to play file subset");
                        mediaPlayer.reset();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                        mediaPlayer.prepare();
                        playSeekBase = 0;
                    }
                }
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                playing = true;
                // Only a whole-file source needs an explicit seek; a subset source already begins
                // at playStartPos.
                if (playSeekBase == 0) {
                    mediaPlayer.seekTo(playStartPos);
                }
                mediaPlayer.start();
                updateDisplay();
                updatePlayButton();
            } catch (Exception e) {
                showError(e, R.string.play_error);
            }
        }
    }

    /**
     * Logs the message and the stack trace, marks the result as cancelled, and shows a dialog
     * that can only be closed with its button.
     */
    private void showError(final Exception ex, final int messageResourceId) {
        CharSequence message = getResources().getText(messageResourceId);
        Log.e("", "Error: " + message);
        // The stack trace is printed into an in-memory stream through an autoflushing writer so it
        // can be logged as one string.
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(ostream, true);
        ex.printStackTrace(writer);
        Log.e("", ostream.toString());
        CharSequence title = getResources().getText(R.string.alert_title_failure);
        setResult(RESULT_CANCELED, new Intent());
        new AlertDialog.Builder(this, R.style.Theme_MovieMaker_AlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        new AlertOkClickListener(this))
                .setCancelable(false)
                .show();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        if (releasePlayerOnBack) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the main screen has asked for finish, this activity closes at once and skips the ad
        // resume.
        if (ActMain.shouldFinish) {
            finish();
        } else {
            if (adView != null) {
                adView.resume();
            }
            this.songPaused = false;
            MyApplication.currentScreen = 6;
        }

    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
        if (previewPlayer != null && previewPlayer.isPlaying()) {
            previewPlayer.pause();
            previewPlaying = false;
            playImage.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            songPaused = true;
        }
    }

    /**
     * Indices past the end are clamped to the last song; the index is not checked against 0. With
     * isRefreshSong true, the range bar is reset to the whole song, any existing preview is torn
     * down and a new player is prepared synchronously. Otherwise the call toggles the current
     * preview.
     */
    public final void selectSong(int index, boolean isRefreshSong) {
        selectedIndex = index;
        if (this.selectedIndex > songs.size() - 1) {
            this.selectedIndex = songs.size() - 1;
        }

        currentSong = songs.get(selectedIndex);
        songPath = currentSong.path;
        songNameText.setText(currentSong.title);
        if (isRefreshSong) {
            songPaused = false;
            // The song duration is in milliseconds, the same unit the range bar and trimAndSave
            // use.
            rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(currentSong.duration)));
            rangeSeekBar.setSelectedMinValue(0);
            rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(currentSong.duration)));
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener(this, this));
            if (previewPlayer != null) {
                previewPlaying = false;
                playImage.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                previewPlayer.stop();
                previewPlayer.reset();
                previewPlayer.release();
                previewPlayer = null;
            }
        }
        // previewPlaying and the pause icon are set right after prepare(); an IOException releases
        // the player and shows a toast instead.
        if (isRefreshSong) {
            try {
                previewPlayer = new MediaPlayer();
                previewPlayer.setDataSource(currentSong.path);
                previewPlayer.prepare();
                previewPlayer.setOnPreparedListener(new NewSongPreparedListener(this, this));
                playImage.setImageResource(R.drawable.ic_media_pause_dark);
                previewPlaying = true;
            } catch (IOException e) {
                previewPlayer.release();
                previewPlayer = null;
                Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (previewPlaying) {
                previewPlaying = false;
                playImage.clearAnimation();
                if (previewPlayer != null) {
                    previewPlayer.pause();
                    playImage.setVisibility(View.VISIBLE);
                    playImage.setImageResource(R.drawable.ic_media_play_dark);
                }
            } else {
                // The check truncates each end to whole seconds before subtracting, so 900 to 1100
                // ms counts as 1 and plays here, while trimAndSave turns the same selection into
                // length 0.
                if (previewPlayer == null) {
                    int minValue = rangeSeekBar.getSelectedMinValue();
                    int maxValue = rangeSeekBar.getSelectedMaxValue();
                    int minVal = minValue / 1000;
                    int maxVal = maxValue / 1000;
                    int total = maxVal - minVal;
                    if (total > 0) {
                        try {
                            playImage.setImageResource(R.drawable.ic_media_pause_dark);
                            previewPlayer = new MediaPlayer();
                            previewPlayer.setDataSource(currentSong.path);
                            previewPlayer.prepare();
                            previewPlayer.setOnPreparedListener(new SongPreparedListener(this, this));
                            previewPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
                            previewPlaying = true;
                        } catch (IOException e) {
                            playImage.setImageResource(R.drawable.ic_media_play_dark);
                            previewPlayer.release();
                            previewPlayer = null;
                            Toast.makeText(this, R.string.play_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "max > min, can't play", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Resuming an existing player starts it and then seeks to the selection start,
                    // so a resumed preview begins again at the start of the range.
                    previewPlaying = true;
                    playImage.setImageResource(R.drawable.ic_media_pause_dark);
                    previewPlayer.start();
                    previewPlayer.seekTo(rangeSeekBar.getSelectedMinValue());
                }
            }
        }
        if (handler == null) {
            handler = new Handler();
        }
        // Each call posts a new PlaybackStatusRunnable, which runs one second later.
        handler.postDelayed(new PlaybackStatusRunnable(this, this), 1000);
    }

    static RangeSeekBar getRangeSeekBar(ActEditSong activity) {
        return activity.rangeSeekBar;
    }

    static MediaPlayer getPreviewPlayer(ActEditSong activity) {
        return activity.previewPlayer;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_music:
                if (!hasSongs()) {
                    finish();
                } else {
                    if (songs.get(selectedIndex).path.contains(".flac")) {
                        Toast.makeText(getApplicationContext(), "not_support_this_file", Toast.LENGTH_LONG).show();
                    } else {

                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                        trimAndSave("temp");
                    }
                }


                break;
            case R.id.iv_play:
                if (hasSongs()) {
                    if (songPaused) {
                        selectSong(selectedIndex, true);
                    } else {
                        selectSong(selectedIndex, false);
                    }

                }
                break;
            case R.id.iv_next:
                Log.e("hoadn", "tsssssssssss");
                if (hasSongs()) {
                    if (selectedIndex < songs.size() - 1) {
                        selectedIndex++;
                    }
                    selectSong(selectedIndex, true);
                }
                break;
            case R.id.iv_previous:
                if (hasSongs()) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }
                    selectSong(selectedIndex, true);
                }
                break;
        }
    }
}
