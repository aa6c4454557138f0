/*
 * Keeps music and movie playlists parsed from a delimited string and turns play, pause, stop,
 * rewind and forward requests into bracketed command strings sent through the IopControl taken
 * from App. The player type chooses which list and which command prefix are used, while a single
 * play index is shared by both lists. changePlayerState mirrors a reported state on the overlay
 * player view of the MonitoringActivity, so setMonitoring must be called before it or showTitle
 * runs.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

import kr.pe.dark.ijini.smartmonitordark.App;
import kr.pe.dark.ijini.smartmonitordark.Debug;
import kr.pe.dark.ijini.smartmonitordark.R;
import kr.pe.dark.ijini.smartmonitordark.old_ui.MonitoringActivity;
import kr.pe.dark.ijini.smartmonitordark.old_ui.OverlayView;

public class MediaManager {
	
	private static String TAG = "MediaManager";
	private static final boolean DEBUG = Debug.USE_DEBUG;
	
	public static final int PLAYER_TYPE_MUSIC = 0;
	public static final int PLAYER_TYPE_MOVIE = 1;
	
	public static final int PLAYER_STATE_STOP = 0;
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_PAUSE = 2;
	
	/**
	 * Fetched from App in the constructor; every command string leaves through its reqCommand.
	 */
	private IopControl mIop = null;
	
	/**
	 * Dereferenced without a check by showTitle and changePlayerState, so it must be set through
	 * setMonitoring first.
	 */
	private MonitoringActivity mMonitering;
	
	private int mPlayerType = PLAYER_TYPE_MUSIC;
	private int mPlayerState = PLAYER_STATE_STOP;
	
	/**
	 * Title keyed by file path; the companion map below maps each entry position to its path, so a
	 * title lookup by position takes two gets.
	 */
	private LinkedHashMap<String, String> mMusicFileList = new LinkedHashMap<String, String>();
	private LinkedHashMap<Integer, String> mMusicFileIndexList = new LinkedHashMap<Integer, String>();
	
	private LinkedHashMap<String, String> mMovieFileList = new LinkedHashMap<String, String>();
	private LinkedHashMap<Integer, String> mMovieFileIndexList = new LinkedHashMap<Integer, String>();
	
	/**
	 * One position for both lists: after setPlayerType switches lists, pause, stop, rewind and
	 * forward act on the same number in the other list.
	 */
	private int mPlayIndex = 0;
	
	public MediaManager() {
		mIop = App.getInstance().getControl();
		init();
	}
	
	private void init() {
		mPlayerType = PLAYER_TYPE_MUSIC;
		mPlayerState = PLAYER_STATE_STOP;
		mPlayIndex = 0;
	}
	
	public void setMonitoring(MonitoringActivity monitoring) {
		mMonitering = monitoring;
	}
	
	public int getPlayerType() {
		return mPlayerType;
	}
	
	public void setPlayerType(int type) {
		mPlayerType = type;
	}
	
	public int getPlayerState() {
		return mPlayerState;
	}
	
	/**
	 * A type value other than the two constants makes this and the other dispatchers do nothing.
	 */
	public void play(int index) {
		if (mPlayerType == PLAYER_TYPE_MUSIC) {
			playMusic(index);
		} else if (mPlayerType == PLAYER_TYPE_MOVIE) {
			playMovie(index);
		}
	}
	
	public void pause() {
		if (mPlayerType == PLAYER_TYPE_MUSIC) {
			pauseMusic();
		} else if (mPlayerType == PLAYER_TYPE_MOVIE) {
			pauseMovie();
		}
	}
	
	public void stop() {
		if (mPlayerType == PLAYER_TYPE_MUSIC) {
			stopMusic();
		} else if (mPlayerType == PLAYER_TYPE_MOVIE) {
			stopMovie();
		}
	}
	
	/**
	 * Returns the new play index, or -1 when the type matches neither list.
	 */
	public int rewind() {
		if (mPlayerType == PLAYER_TYPE_MUSIC) {
			return rewindMusic();
		} else if (mPlayerType == PLAYER_TYPE_MOVIE) {
			return rewindMovie();
		}
		return -1;
	}
	
	public int forward() {
		if (mPlayerType == PLAYER_TYPE_MUSIC) {
			return forwardMusic();
		} else if (mPlayerType == PLAYER_TYPE_MOVIE) {
			return forwardMovie();
		}
		return -1;
	}
	
	// Entries are separated by "!!", each one "path<>title" or just "path"
	public void makeMusicFileList(String data) {
		// split takes a regex, and "!!" has no special meaning in one. A new list replaces the old
		// one. The index key is the entry's position, while a repeated path keeps a single title
		// entry, so the count can be lower than the number of entries.
		mMusicFileList.clear();
		mMusicFileIndexList.clear();
		String[] musicArr = (data.split("!!"));
		int listSize = musicArr.length;
		String[] music;
		
		for (int i=0; i< listSize; i++) {
			music = musicArr[i].split("<>");
			String path, title = "";
			// With no "<>", the title is cut from the path: "/sdcard/a/song.mp3" gives "song", and
			// "/a.b/file" has its last dot before the last slash, so it gives "file". A slash at
			// position 0 or no slash keeps the title "".
			if (music.length < 2) {
				path = music[0];
				int nStart = path.lastIndexOf("/");
				if (nStart > 0) {
					int nEnd = path.lastIndexOf(".");
					if (nEnd <= nStart)
						nEnd = path.length();
					title = path.substring(nStart+1, nEnd);
				}
			} else {
				path = music[0];
				title = music[1];
			}
			
			Log.e(TAG, "Music : " + title + " , " + path);
			
			mMusicFileList.put(path, title);
			mMusicFileIndexList.put(i, path);
		}
	}
	
	public int getMusicFileCount() {
		if (mMusicFileList != null) {
			return mMusicFileList.size();
		}
		return 0;
	}
	
	public String getMusicTitle(int index) {
		String musicTitle = "";
		if (mMusicFileList != null && mMusicFileIndexList != null) {
			// The index is compared only with the count of distinct paths, so a position past that
			// count returns "" even if an entry was parsed there.
			if (index < getMusicFileCount()) {
				String path = mMusicFileIndexList.get(index);
				musicTitle = mMusicFileList.get(path);
			}
		}
		return musicTitle;
	}
	
	private void playMusic(int index) {
		// An index outside the list sends nothing and leaves the play index unchanged.
		if (index >= 0 && index < getMusicFileCount()) {
			String path = mMusicFileIndexList.get(index);
			
			mPlayIndex = index;
			// Setting the type here makes later pause, stop and step calls target the music list.
			mPlayerType = PLAYER_TYPE_MUSIC;
			
			// The path travels between two __IXI__ markers after the player and action tags.
			String cmd = "[PLAYER_MUSIC][PLAY][__IXI__" + path + "__IXI__]";
			mIop.reqCommand(cmd);
		}
	}
	
	private void pauseMusic() {
		// Pause and stop name the file at the current play index rather than taking an argument.
		String cmd = "[PLAYER_MUSIC][PAUSE][__IXI__" + mMusicFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
	}
	
	private void stopMusic() {
		String cmd = "[PLAYER_MUSIC][STOP][__IXI__" + mMusicFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
	}
	
	private int rewindMusic() {
		int index = mPlayIndex - 1;
		if( index < 0)
			index = getMusicFileCount() - 1;
		// With no list yet there is nothing to play.
		if (index < 0)
			return -1;
		mPlayIndex = index;
		String cmd = "[PLAYER_MUSIC][PLAY][__IXI__" + mMusicFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
		return mPlayIndex;
	}
	
	private int forwardMusic() {
		// Steps forward with wrap-around: from index 2 in a three-entry list the next is 0.
		int index = mPlayIndex + 1;
		if ( index >= getMusicFileCount())
			index = 0;
		mPlayIndex = index;
		String cmd = "[PLAYER_MUSIC][PLAY][__IXI__" + mMusicFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
		return mPlayIndex;
	}
	
	// Entries are separated by "!!", each one "path<>title" or just "path"
	public void makeMovieFileList(String data) {
		mMovieFileList.clear();
		mMovieFileIndexList.clear();
		String[] movieArr = (data.split("!!"));
		int listSize = movieArr.length;
		String[] movie;
		
		for (int i=0; i< listSize; i++) {
			movie = movieArr[i].split("<>");
			String path, title = "";
			if (movie.length < 2) {
				path = movie[0];
				int nStart = path.lastIndexOf("/");
				if (nStart > 0) {
					int nEnd = path.lastIndexOf(".");
					if (nEnd <= nStart)
						nEnd = path.length();
					title = path.substring(nStart+1, nEnd);
				}
			} else {
				path = movie[0];
				title = movie[1];
			}
			
			Log.e(TAG, "Movie : " + title + " , " + path);
			
			mMovieFileList.put(path, title);
			// movie[0] is the same value as path in both branches, so this matches the music index
			// map.
			mMovieFileIndexList.put(i, movie[0]);
		}
	}
	
	public int getMovieFileCount() {
		if (mMovieFileList != null) {
			return mMovieFileList.size();
		}
		return 0;
	}
	
	public String getMovieTitle(int index) {
		String movieTitle = "";
		if (mMovieFileList != null && mMovieFileIndexList != null) {
			if (index < getMovieFileCount()) {
				String path = mMovieFileIndexList.get(index);
				movieTitle = mMovieFileList.get(path);
			}
		}
		return movieTitle;
	}
	
	private void playMovie(int index) {
		// An index outside the list sends nothing and leaves the play index unchanged.
		if (index >= 0 && index < getMovieFileCount()) {
			String path = mMovieFileIndexList.get(index);
			
			mPlayIndex = index;
			// Setting the type here makes later pause, stop and step calls target the movie list.
			mPlayerType = PLAYER_TYPE_MOVIE;
			
			String cmd = "[PLAYER_MOVIE][PLAY][__IXI__" + path + "__IXI__]";
			mIop.reqCommand(cmd);
		}
	}
	
	private void pauseMovie() {
		String cmd = "[PLAYER_MOVIE][PAUSE][__IXI__" + mMovieFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
	}
	
	private void stopMovie() {
		String cmd = "[PLAYER_MOVIE][STOP][__IXI__" + mMovieFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
	}
	
	private int rewindMovie() {
		// Steps back with wrap-around: from index 0 in a three-entry list the next is 2, and an
		// empty list gives -1 with nothing sent.
		int index = mPlayIndex - 1;
		if( index < 0)
			index = getMovieFileCount() - 1;
		if (index < 0)
			return -1;
		mPlayIndex = index;
		String cmd = "[PLAYER_MOVIE][PLAY][__IXI__" + mMovieFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
		return mPlayIndex;
	}
	
	private int forwardMovie() {
		int index = mPlayIndex + 1;
		if ( index >= getMovieFileCount())
			index = 0;
		mPlayIndex = index;
		String cmd = "[PLAYER_MOVIE][PLAY][__IXI__" + mMovieFileIndexList.get(mPlayIndex) + "__IXI__]";
		mIop.reqCommand(cmd);
		return mPlayIndex;
	}
	
	/**
	 * The title is written only when the player layout is present in the overlay, and the text
	 * view is then marked selected.
	 */
	private void showTitle(String title) {
		OverlayView overlay = mMonitering.getOverlayView();
		LinearLayout playerLayout = (LinearLayout)overlay.findViewById(R.id.player_layout);
		if (playerLayout != null) {
			MarqueeTextView titleTextView = (MarqueeTextView)overlay.findViewById(R.id.player_title_text);
			titleTextView.setText(title);
			titleTextView.setSelected(true);
		}
	}
	
	/**
	 * The view is added only when leaving STOP, so repeated PLAY or PAUSE reports never add it
	 * twice. A state value matching none of the constants is stored without touching the view.
	 */
	public void changePlayerState(int state) {
		OverlayView overlay = mMonitering.getOverlayView();
		
		if (state == PLAYER_STATE_PLAY) {
			if (mPlayerState == PLAYER_STATE_STOP) {
				mMonitering.addPlayerView();
			}
			// Looked up after addPlayerView so the layout exists on the first transition out of
			// STOP.
			LinearLayout playerLayout = (LinearLayout)overlay.findViewById(R.id.player_layout);
			ImageView playBtn = (ImageView)playerLayout.findViewById(R.id.player_btn_play);
			// While playing, the button shows the pause selector; the PAUSE branch switches it
			// back to the play selector.
			playBtn.setBackgroundResource(R.drawable.selector_player_btn_pause);
			if (mPlayerType == PLAYER_TYPE_MUSIC) {
				// The title comes from the list named by the current type at the shared play
				// index.
				showTitle(getMusicTitle(mPlayIndex));
			} else if (mPlayerType == PLAYER_TYPE_MOVIE) {
				showTitle(getMovieTitle(mPlayIndex));
			}
		} else if (state == PLAYER_STATE_PAUSE) {
			if (mPlayerState == PLAYER_STATE_STOP) {
				mMonitering.addPlayerView();
			}
			LinearLayout playerLayout = (LinearLayout)overlay.findViewById(R.id.player_layout);
			ImageView playBtn = (ImageView)playerLayout.findViewById(R.id.player_btn_play);
			playBtn.setBackgroundResource(R.drawable.selector_player_btn_play);
		} else if (state == PLAYER_STATE_STOP) {
			mMonitering.removePlayerView();
		}
		// Stored last so that the STOP checks above compare against the previous state.
		mPlayerState = state;
	}
	
}
