import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The sound manager. Music track 0 plays in story and rebirth play, 1 in the phantom state, 2 and
 * 3 in the two survival directions and 4 on the smart and tutorial boards. A device that cannot
 * make a player stays silent.
 */
public final class Progress {
	/** 0..5; each step is 20 % of the players' level. */
	public static int volumeLevel;
	private static Progress instance;
	Player[] music;
	Player[] effects;
	/**
	 * -1 means no track is playing.
	 */
	int playing = -1;

	public static Progress getInstance() {
		if (instance == null) {
			instance = new Progress();
		}
		return instance;
	}

	public final void init() {
		music = new Player[5];
		effects = new Player[5];
	}

	public final void loadMusic() {
		for (int i = 0; i < music.length; i++) {
			music[i] = create("/music" + i + ".mid", "audio/midi");
			if (music[i] != null) {
				// A loop count of -1 repeats the track without end.
				music[i].setLoopCount(-1);
			}
		}
	}

	public final void loadEffects() {
		for (int i = 0; i < effects.length; i++) {
			effects[i] = create("/sound" + i + ".wav", "audio/x-wav");
		}
	}

	public final void prefetch() {
		// Indices 0..4 are music and 5..9 effects 0..4; init must run first. Null players are
		// skipped, and one failure does not stop the rest.
		for (int i = 0; i < 10; i++) {
			Player p = i < 5 ? music[i] : effects[i - 5];
			try {
				if (p != null) {
					p.prefetch();
				}
			} catch (Exception e) {
				System.out.println("sound " + i + ": " + e);
			}
		}
	}

	public final void finishLoading() {
		// With playing at -1, the next playMusic always starts its track.
		playing = -1;
	}

	private static Player create(String file, String type) {
		try {
			InputStream in = Progress.class.getResourceAsStream(file);
			Player p = Manager.createPlayer(in, type);
			p.realize();
			return p;
		} catch (Exception e) {
			System.out.println("no sound " + file + ": " + e);
			// A null player silences that sound; start and playEffect skip it.
			return null;
		}
	}

	private static void start(Player p) {
		if (p == null) {
			return;
		}
		try {
			VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
			if (volume != null) {
				volume.setLevel(volumeLevel * 20);
			}
			p.start();
		} catch (Exception e) {
			System.out.println("sound: " + e);
		}
	}

	/** Called every play frame: plays the track of the mode unless it already plays. */
	public static void playMusic(int track) {
		Progress p = getInstance();
		// Returning on the playing track lets the per-frame calls leave it running. music is null
		// until init.
		if (!GameConfig.soundEnabled || p.music == null || p.playing == track) {
			return;
		}
		// Stops the current track first, so only one plays.
		p.stop();
		p.playing = track;
		start(p.music[track]);
	}

	/** The host closes an effect's player when its play ends: each play opens it anew. */
	public final void playEffect(int n) {
		// A slot that failed at load stays null and is never retried.
		if (effects != null && effects[n] != null) {
			effects[n] = create("/sound" + n + ".wav", "audio/x-wav");
			start(effects[n]);
		}
	}

	public final void stop() {
		if (music != null && playing >= 0 && music[playing] != null) {
			try {
				music[playing].stop();
			} catch (Exception e) {
				System.out.println("sound: " + e);
			}
		}
		// Reset even if stop threw, so the next playMusic starts again.
		playing = -1;
	}

	/** The pause menu, the end dialogs and the end of a story board stop the music. */
	public static void stopMusic() {
		getInstance().stop();
	}
}
