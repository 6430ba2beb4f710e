/*
 * Robolectric tests drive the song-editing screen against an in-memory media store that addSong
 * fills, registering each path's duration with the shadow media player and metadata retriever too.
 * Each test seeds songs, calls start to launch the screen and wait for its song list, then taps
 * rows, buttons, the search view or the range bar and checks the screen's fields, toasts and
 * result. waitFor and idle advance the main looper so posted and delayed main-thread work runs.
 * The add-music tests run the machine's ffmpeg through makeTone and FFmpegExecutor, and measure
 * with ffprobe, so both must be on the path.
 */
package com.gardavia.photoslide.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardavia.photoslide.model.Song;
import com.gardavia.photoslide.view.RangeSeekBar;
import com.photo.videos.farsnewapp.vima.R;
import com.videolib.libffmpeg.FFmpegCallback;
import com.videolib.libffmpeg.FFmpegExecutor;
import com.videolib.libffmpeg.FileUtils;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ActEditSongTest {

    /**
     * Reassigned by every start call; kept so a test can drive lifecycle steps such as pause and
     * resume on the current screen.
     */
    private ActivityController<ActEditSong> controller;
    private ActEditSong screen;

    @Before
    public void setUp() {
        // Registers the media store provider under authority "media", so the EXTERNAL_CONTENT_URI
        // inserts and the screen's queries reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The flag is static and one test sets it true, so it is reset here to keep it from
        // leaking into later tests.
        ActMain.shouldFinish = false;
    }

    /**
     * isMusic is stored as is_music; the first test shows a row with 0 there, or with an empty
     * path, is left out of the screen's list.
     */
    static void addSong(String title, String path, int durationMs, int isMusic) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("_data", path);
        values.put("duration", durationMs);
        values.put("is_music", isMusic);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The shadow player and retriever report this duration for the path, so previews and range
        // limits work with no real file behind it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }

    // Starts the screen as the launcher does, and waits for its songs
    ActEditSong start() throws InterruptedException {
        // Uses the package's launch intent, so the screen starts with what the launcher would
        // send.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        controller = Robolectric.buildActivity(ActEditSong.class, launch).setup();
        screen = controller.get();
        // songs is null until the screen has loaded its list, which may happen after setup
        // returns; idle(100) then runs work due in the next 100 ms.
        waitFor(() -> screen.songs != null);
        idle(100);
        return screen;
    }

    /**
     * Polls at most 1000 times with 10 ms sleeps, about 10 s, idling the main looper each round so
     * callbacks posted from other threads run; the final assertTrue fails the test if the
     * condition never held.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long ms) {
        // idleFor moves Robolectric's main-looper clock forward and runs every task due in that
        // span, so timed checks fire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Inserted out of title order, so the tests can check the screen sorts them: Alpha, Bravo,
     * Charlie at indexes 0, 1 and 2.
     */
    private void addThreeSongs() {
        addSong("Bravo", "/music/bravo.mp3", 8000, 1);
        addSong("Alpha", "/music/alpha.mp3", 5000, 1);
        addSong("Charlie", "/music/charlie.mp3", 9000, 1);
    }

    private String title(int index) {
        return screen.songs.get(index).title;
    }

    private String shownTitle() {
        return ((TextView) screen.findViewById(R.id.tv_name_song)).getText().toString();
    }

    private void tapRow(int row) {
        // A row's view holder exists only once the row is bound, so the list is scrolled and idled
        // first; otherwise findViewHolderForAdapterPosition returns null.
        screen.songList.scrollToPosition(row);
        idle(100);
        screen.songList.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /**
     * Min is set before max, so with max still at the song's length, e.g. 5000 for Alpha, the new
     * min stays below it.
     */
    private void setRange(int min, int max) {
        screen.rangeSeekBar.setSelectedMinValue(min);
        screen.rangeSeekBar.setSelectedMaxValue(max);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void opensWithToolbarAndTheDevicesMusicInTitleOrder() throws Exception {
        addThreeSongs();
        // The ringtone (is_music 0) and the pathless row are expected to be dropped, leaving 3
        // songs.
        addSong("Ringtone", "/music/ring.mp3", 3000, 0);
        addSong("No path", "", 3000, 1);
        start();

        assertEquals(3, screen.songs.size());
        assertEquals("Bravo", title(1));
        assertEquals(3, screen.songList.getAdapter().getItemCount());
        // Alpha sorts first, so it is selected and the range spans 0 to its 5000 ms.
        assertEquals("Alpha", shownTitle());
        assertEquals(0, (int) screen.rangeSeekBar.getSelectedMinValue());
        assertEquals(5000, (int) screen.rangeSeekBar.getSelectedMaxValue());
        ActionBar bar = screen.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        assertNotNull(screen.findViewById(R.id.adView));
    }

    @Test
    public void searchFiltersByTitleAndATapPicksThatSong() throws Exception {
        addThreeSongs();
        start();
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // Upper-case "CHAR" still matches Charlie; the single filtered row 0 maps back to index 2
        // of the full list.
        search.setQuery("CHAR", false);
        idle(100);
        assertEquals(1, screen.songList.getAdapter().getItemCount());
        tapRow(0);
        assertEquals(2, screen.selectedIndex);
        assertEquals("Charlie", shownTitle());

        // No idle follows, so the full list must come back at once when the query is cleared.
        search.setQuery("", false);
        assertEquals(3, screen.songList.getAdapter().getItemCount());
    }

    @Test
    public void aTapOnARowShowsTheSongResetsTheRangeAndStartsItsPreview() throws Exception {
        addThreeSongs();
        start();
        tapRow(1);

        assertEquals("Bravo", shownTitle());
        assertEquals(8000, (int) screen.rangeSeekBar.getSelectedMaxValue());
        // The preview starts only once preparing ends; invokePreparedListener plays that moment.
        shadowOf(screen.previewPlayer).invokePreparedListener();
        assertTrue(screen.previewPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousMoveTheSelectionAndStayAtTheEnds() throws Exception {
        addThreeSongs();
        start();
        click(R.id.iv_previous);
        assertEquals(0, screen.selectedIndex);
        click(R.id.iv_next);
        click(R.id.iv_next);
        assertEquals("Charlie", shownTitle());
        click(R.id.iv_next);
        assertEquals(2, screen.selectedIndex);
        click(R.id.iv_previous);
        assertEquals("Bravo", shownTitle());
    }

    @Test
    public void playTogglesThePreviewAndRefusesARangeUnderOneSecond() throws Exception {
        addThreeSongs();
        start();
        // 1900 - 1200 = 700 ms, under one second, so play shows a toast and creates no player;
        // raising max to 2400 gives 1200 ms, which plays.
        setRange(1200, 1900);
        click(R.id.iv_play);
        assertEquals("max > min, can't play", ShadowToast.getTextOfLatestToast());
        assertNull(screen.previewPlayer);

        screen.rangeSeekBar.setSelectedMaxValue(2400);
        click(R.id.iv_play);
        shadowOf(screen.previewPlayer).invokePreparedListener();
        assertTrue(screen.previewPlayer.isPlaying());
        click(R.id.iv_play);
        assertFalse(screen.previewPlayer.isPlaying());
        click(R.id.iv_play);
        assertTrue(screen.previewPlayer.isPlaying());
    }

    @Test
    public void theStatusCheckStopsThePreviewAtTheRangeEndAndTheNextPressStartsAtTheRangeStart() throws Exception {
        addThreeSongs();
        start();
        // A 2000 ms range: after 1000 ms the preview still plays; after 2000 more it has reached
        // 3000, and the status check must stop and release it.
        setRange(1000, 3000);
        click(R.id.iv_play);
        MediaPlayer first = screen.previewPlayer;
        shadowOf(first).invokePreparedListener();
        idle(1000);
        assertTrue(screen.previewPlaying);

        idle(2000);
        assertFalse(screen.previewPlaying);
        assertNull(screen.previewPlayer);

        click(R.id.iv_play);
        // idle(0) runs posted work without moving the clock, so the new player must already sit at
        // the range start, 1000.
        idle(0);
        assertNotSame(first, screen.previewPlayer);
        assertEquals(1000, screen.previewPlayer.getCurrentPosition());
    }

    @Test
    public void draggingAThumbChangesTheRangeAndMovesThePreview() throws Exception {
        addThreeSongs();
        start();
        tapRow(2);
        shadowOf(screen.previewPlayer).invokePreparedListener();
        RangeSeekBar bar = screen.rangeSeekBar;
        // Laying the bar out 920 px wide lets touch x map to values: dragging the min thumb from
        // 10 to 460, about half way over Charlie's 9000 ms, lands between 4000 and 5000.
        bar.layout(0, 0, 920, 40);
        drag(bar, 10, 460);
        idle(0);
        int min = bar.getSelectedMinValue();
        assertTrue(min > 4000 && min < 5000);
        assertEquals(min, screen.previewPlayer.getCurrentPosition());

        // Dragging the max thumb from the right end to x 10 leaves it equal to min, so the thumbs
        // cannot cross.
        drag(bar, 910, 10);
        assertEquals(min, (int) bar.getSelectedMaxValue());
    }

    /**
     * Down, move and up at y 20, inside the 40 px tall layout, as one gesture on the same view.
     */
    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void backAndTheUpButtonCancelAndClose() throws Exception {
        start();
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // A second start builds a new controller and screen; the toolbar's ImageButton child is
        // the up button that DISPLAY_HOME_AS_UP adds.
        start();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pausingPausesThePreviewAndResumingFinishesWhenTheMainScreenAsks() throws Exception {
        addThreeSongs();
        start();
        tapRow(0);
        shadowOf(screen.previewPlayer).invokePreparedListener();
        controller.pause();
        assertFalse(screen.previewPlayer.isPlaying());

        // Resuming after the main screen's static flag is set must finish this screen.
        ActMain.shouldFinish = true;
        controller.resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theWaveformPartIsJoinedWithNoSoundFile() throws Exception {
        // Started with no songs, so the waveform holds no sound file: dragging or moving the start
        // marker must leave both positions at 0.
        start();
        View waveform = screen.findViewById(R.id.waveform);
        drag(waveform, 50, 50);
        screen.startMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        screen.startMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, screen.startPos);
        assertEquals(0, screen.endPos);

        screen.startText.setText("9");
        // -1 makes the position differ from the last one written, so the screen's timed update
        // rewrites the start text within 200 ms.
        screen.lastStartPosition = -1;
        idle(200);
        assertEquals("", screen.startText.getText().toString());

        click(R.id.rew);
        assertFalse(screen.findViewById(R.id.rew).isEnabled());
        assertFalse(screen.findViewById(R.id.ffwd).isEnabled());
    }

    // Makes a 6 s tone with the machine's ffmpeg, in the format that the file name gives
    private String makeTone(String name, String... format) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // lavfi's sine source gives a 6 s tone; the format arguments come before the output path,
        // so "-f wav" overrides the muxer chosen by the .mp3 name.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=6"));
        command.addAll(List.of(format));
        command.add(file.getPath());
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
        return file.getPath();
    }

    private void addMusicFrom1500To4800() throws InterruptedException {
        // 4800 - 1500 = 3300 ms; the cut runs in ffmpeg on another thread, so the screen finishes
        // only after its callback is posted back and waitFor idles it in.
        setRange(1500, 4800);
        click(R.id.tv_add_music);
        waitFor(screen::isFinishing);
    }

    @Test
    public void addMusicCutsTheRangeOfAnMp3AndHandsItBack() throws Exception {
        addSong("Tone", makeTone("tone.mp3"), 6000, 1);
        start();
        addMusicFrom1500To4800();

        String out = new File(FileUtils.outputDir, "temp1.mp3").getPath();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(out, shadowOf(screen).getResultIntent().getStringExtra("path"));
        // ffprobe's length of the cut must come within 100 ms of 3000; the query then checks the
        // cut file is in the media store under the source's title.
        assertEquals(3000, FileUtils.getDuration(out), 100);
        Cursor row = screen.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "_data = ?", new String[]{out}, null);
        assertTrue(row.moveToFirst());
        assertEquals("Tone", row.getString(0));
    }

    @Test
    public void aWavIsReencodedAndAFailedStreamCopyIsRetriedReencoded() throws Exception {
        addSong("Wave", makeTone("tone.wav"), 6000, 1);
        start();
        addMusicFrom1500To4800();
        assertFalse(screen.forceReencode);
        String out = new File(FileUtils.outputDir, "temp1.mp3").getPath();
        // An ID3 tag header at the start shows the wav was written out as mp3 without needing the
        // forced re-encode.
        assertEquals("ID3", new String(Files.readAllBytes(Paths.get(out)), 0, 3));

        // wav data under an mp3 name: the mp3 muxer refuses a stream copy of it
        addSong("Another", makeTone("wav-data.mp3", "-f", "wav"), 6000, 1);
        // Another sorts before Wave, so it is the song selected on this start.
        start();
        addMusicFrom1500To4800();
        assertTrue(screen.forceReencode);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void addMusicRefusesFlacAndAShortRangeAndACutThatCannotStartAndClosesWithNoSongs() throws Exception {
        // With no songs, add music closes the screen straight away.
        start();
        click(R.id.tv_add_music);
        assertTrue(screen.isFinishing());

        // Flac sorts before Short, so it is selected first and refused; next moves to Short, where
        // a 900 ms range fails and the screen stays open.
        addSong("Flac", "/music/song.flac", 6000, 1);
        addSong("Short", "/music/short.mp3", 6000, 1);
        start();
        click(R.id.tv_add_music);
        assertEquals("not_support_this_file", ShadowToast.getTextOfLatestToast());

        click(R.id.iv_next);
        setRange(1000, 1900);
        click(R.id.tv_add_music);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // the library refuses to start a command, e.g. while another one runs
        Field runner = ActEditSong.class.getDeclaredField("ffmpegRunner");
        runner.setAccessible(true);
        runner.set(screen, new FFmpegExecutor() {
            @Override
            public void execute(String[] cmd, FFmpegCallback callback) {
                throw new IllegalStateException("a command is already running");
            }
        });
        setRange(1000, 3000);
        click(R.id.tv_add_music);
        assertFalse(screen.progressDialog.isShowing());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
