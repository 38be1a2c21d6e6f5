/*
 * Drives the sequence of screens in a mahjong session as a step machine. onEnter builds an Intent
 * for the current step and starts it for a result, using the step number as the request code.
 * onLeave reads that result back into course, pack, level, resumable and score, and may jump to
 * another step with goTo. Steps that do not apply to the current course are passed over by calling
 * proceed() without starting anything. attach must supply the activity, application and
 * preferences before steps run, and packsCompleted is a static counter shared by every instance.
 */
package com.ixredex.game.mahjong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixredex.game.mahjong.free.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

import unnamed.DebugFlags;
import unnamed.GameFlowCreator;
import unnamed.ImageLoader;
import unnamed.LevelLayout;
import unnamed.LevelPack;
import unnamed.PackCatalog;
import unnamed.StepController;

public class GameFlow extends StepController<Intent> implements Parcelable {
	public static final Parcelable.Creator<GameFlow> CREATOR = new GameFlowCreator();

	/**
	 * Step numbers double as request codes for startActivityForResult, so onEnter and onLeave
	 * receive the same value for a screen.
	 */
	static final int STEP_CHOOSE = 0;
	static final int STEP_SELECT = 1;
	static final int STEP_RESUME = 2;
	static final int STEP_GAME = 3;
	static final int STEP_SPLASH_SCREEN = 4;
	static final int STEP_GOAL = 5;
	static final int STEP_HIGHSCORE = 6;

	/**
	 * COURSE_ALLIANCE walks the campaign packs in a fixed order; when they run out, onLeave
	 * switches to COURSE_RUHRGEBIET, which walks the catalog's pack list.
	 */
	private static final int COURSE_ALLIANCE = 0;
	private static final int COURSE_RUHRGEBIET = 1;

	private static final String logTag = GameFlow.class.getSimpleName();

	private Application app;
	private MainActivity activity;
	private SharedPreferences prefs;

	private int course;
	private int pack;
	private int level;
	private boolean resumable;
	private long score;

	/**
	 * Parcel entry point for the creator; the marker byte is ignored and reading is delegated to
	 * the private constructor, which does not call attach.
	 */
	public GameFlow(Parcel in, byte marker) {
		this(in);
	}

	/**
	 * Must run again after restoring from a parcel, because activity, app and prefs are not
	 * written to the parcel.
	 */
	void attach(MainActivity activity) {
		this.activity = activity;
		this.app = (Application) activity.getApplicationContext();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Starts at the pack last saved under recent_pack, or 1 when none is saved. A new flow is
	 * resumable unless a tandem flow exists whose resumable flag is already cleared.
	 */
	GameFlow(MainActivity activity, int course, GameFlow tandem) {
		attach(activity);

		this.course = course;
		pack = prefs.getInt("recent_pack", 1);
		resumable = (tandem == null || tandem.resumable);
	}

	/**
	 * Checks the frozen game bytes in the current result. A version byte and a flags byte are
	 * skipped, then the stored difficulty and deadline duration must equal the current
	 * preferences. Any mismatch returns false. A missing extra, null result or short data throws
	 * and is ignored, so the answer then depends only on the current step being at least
	 * STEP_RESUME.
	 */
	public final boolean isFrozenStateValid() {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					result.getByteArrayExtra("com.ixredex.game.mahjong.intent.extra.frozen")));

			try {
				@SuppressWarnings("unused")
				byte version = in.readByte();
				@SuppressWarnings("unused")
				byte flags = in.readByte();

				if (!in.readUTF().equals(prefs.getString("difficulty", "easy"))) {
					return false;
				}

				// The deadline preference indexes OptionsActivity.panicDurations, which is read as
				// seconds and compared in milliseconds; an entry of 120 would have to match a
				// stored 120000.
				final long deadlineDuration = OptionsActivity.panicDurations[(int) prefs.getLong("deadline", 3)] * 1000;

				if (in.readLong() != deadlineDuration) {
					return false;
				}
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			// broken save state
		}

		return (currentStep >= STEP_RESUME);
	}

	/**
	 * Re-enters the current step, launching its screen again, for example after attach.
	 */
	public final void advanceStep() {
		onEnter(currentStep);
	}

	@Override
	protected final void onEnter(int step) {
		// A flow restored from a parcel has no activity until attach is called, so nothing is
		// launched.
		if (activity == null) {
			return;
		}

		Intent intent = null;

		Intent result = this.result;

		switch (step) {
		case STEP_CHOOSE:
			Log.d(logTag, "step_pack");
			// The campaign course has no pack choice, so this step is passed over.
			if (course == COURSE_ALLIANCE) {
				proceed();
				return;
			} else {
				intent = new Intent(app, LevelPackSelectionActivity.class);
				intent.putExtra("com.ixredex.game.mahjong.intent.extra.pack", pack);
			}
			break;
		case STEP_SELECT:
			if (course == COURSE_ALLIANCE) {
				intent = new Intent(app, MapActivity.class);
			} else {
				intent = new Intent(app, LevelSelectionActivity.class);
			}
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.pack", pack);
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.level", level);
			// A score of zero or more means the last level was won and level has already been
			// advanced in STEP_HIGHSCORE. For example, after winning level 3 the recent level is 3
			// and level is 4.
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.recent_level", (score >= 0 ? level - 1 : level));
			break;
		case STEP_RESUME: {
			if (course != COURSE_ALLIANCE || !resumable) {
				proceed();
				return;
			}
			// When no campaign is found for the pack, text id 0 is sent.
			LevelLayout layout = MainActivity.findCampaign(pack);
			int textId = ((layout != null) ? layout.introTextId : 0);
			intent = new Intent(app, ReaderActivity.class);
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.text", R.layout.reader_welcome);
			// The first level shows the campaign's intro text. Later levels show the
			// resume string instead.
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.data", (level == 1 ? textId : R.string.ResumeText));
			break;
		}
		case STEP_GAME:
			Log.d(logTag, "step_game");
			intent = new Intent(app, GameActivity.class);
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.course", course);
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.pack", pack);
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.level", level);
			// A frozen game carried in the previous result is forwarded unchanged to the game
			// screen.
			if (result != null && result.hasExtra("com.ixredex.game.mahjong.intent.extra.frozen")) {
				intent.putExtra("com.ixredex.game.mahjong.intent.extra.frozen", result.getByteArrayExtra("com.ixredex.game.mahjong.intent.extra.frozen"));
			}
			recordScore(app, intent);
			break;
		case STEP_SPLASH_SCREEN:
			proceed();
			return;
		case STEP_GOAL:
			if (course == COURSE_ALLIANCE) {
				LevelLayout layout = MainActivity.findCampaign(pack);
				// A missing campaign gives size 0, so the finish branch is taken.
				int packSize = ((layout != null) ? layout.size : 0);

				// While levels remain in the campaign, the next level's text is shown. After
				// the last level, the goal screen with the campaign finish image is shown
				// instead.
				if (level < packSize) {
					// With level 2 of a 5-level campaign, 2 < 5, so the text from
					// layout.pickValue(2) is shown.
					int textId = ((layout != null) ? layout.pickValue(level) : 0);

					intent = new Intent(app, ReaderActivity.class);
					intent.putExtra("com.ixredex.game.mahjong.intent.extra.text", R.layout.reader_welcome);
					intent.putExtra("com.ixredex.game.mahjong.intent.extra.data", textId);
				} else {
					int textId = ((layout != null) ? layout.epilogueTextId : 0);

					intent = new Intent(app, ReaderActivity.class);
					intent.putExtra("com.ixredex.game.mahjong.intent.extra.text", R.layout.reader_goal);
					intent.putExtra("com.ixredex.game.mahjong.intent.extra.pack", pack);
					intent.putExtra("com.ixredex.game.mahjong.intent.extra.data", textId);
					if (layout != null) {
						intent.putExtra("com.ixredex.game.mahjong.intent.extra.image_id_data", layout.finishImageId);
					}
				}
			} else {
				proceed();
				return;
			}
			break;
		case STEP_HIGHSCORE:
			Log.d(logTag, "step_highscore");
			intent = new Intent(app, HighscoreEntryActivity.class);
			// score was set when STEP_GAME was left; a name from the previous result is carried
			// over.
			intent.putExtra("com.ixredex.game.mahjong.intent.extra.score", score);
			if (result != null && result.hasExtra("com.ixredex.game.mahjong.intent.extra.name")) {
				intent.putExtra("com.ixredex.game.mahjong.intent.extra.name", result.getStringExtra("com.ixredex.game.mahjong.intent.extra.name"));
			}
			break;
		default:
			break;
		}

		// Only steps that built an Intent start an activity.
		if (intent != null) {
			activity.startActivityForResult(intent, step);
		}
	}

	@Override
	protected final void onLeave(int step) {
		Intent result = this.result;

		switch (step) {
		case STEP_CHOOSE:
			// Without a result the current pack is kept.
			pack = (result != null ? result.getIntExtra("com.ixredex.game.mahjong.intent.extra.pack", pack) : pack);
			Log.d(logTag, pack + ", " + (result != null));
			break;
		case STEP_SELECT:
			// No result restarts at level 1. The chosen pack is saved as recent_pack so the next
			// flow begins there.
			level = (result != null ? result.getIntExtra("com.ixredex.game.mahjong.intent.extra.level", 1) : 1);
			pack = (result != null ? result.getIntExtra("com.ixredex.game.mahjong.intent.extra.pack", pack) : pack);
			prefs.edit().putInt("recent_pack", pack).commit();
			Log.d(logTag, pack + ", " + (result != null));
			break;
		case STEP_RESUME:
			if (course == COURSE_ALLIANCE) {
				// The resume text is shown once per flow; later passes through STEP_RESUME are
				// skipped by onEnter.
				resumable = false;
			}
			break;
		case STEP_GAME:
			// recordScore returns -1 unless no tiles remain, so only a cleared board jumps to
			// STEP_GOAL.
			score = recordScore(app, result);
			final long time = result.getLongExtra("com.ixredex.game.mahjong.intent.extra.time", 0);
			Log.d(logTag, "step_game: " + time);

			if (score >= 0) {
				activity.onGameFinished();

				goTo(STEP_GOAL);
			}
			break;
		case STEP_HIGHSCORE:
			// Advances to the next level, then compares it with the pack size: level 6 in a
			// 5-level pack ends the pack and moves on to a new one at level 1.
			level++;
			int packSize = 0;
			if (course == COURSE_ALLIANCE) {
				LevelLayout layout = MainActivity.findCampaign(pack);
				packSize = ((layout != null) ? layout.size : 0);
			} else {
				LevelPack info = app.catalog.getPack(pack);
				packSize = ((info != null) ? info.getLevelCount() : 0);
			}

			if (level > packSize) {
				packsCompleted++;

				level = 1;

				PackCatalog catalog = app.catalog;
				List<LevelPack> packs = catalog.packs;

				// The switch repeats while app.createCipher(pack) is false and the billing manager
				// is not loaded, stepping past packs that fail that check.
				do switch (course) {
				case COURSE_ALLIANCE:
					// Trace: if campaignNumberOf gives 0, the increment makes 1 and the next pack
					// is 12. A value of 1 gives 9 and 2 gives 10. Any other value yields -1, which
					// switches to the other course, starting at the catalog's first pack.
					pack = ImageLoader.campaignNumberOf(pack);

					// campaign packs follow each other in a fixed order
					switch (++pack) {
					case 1:
						pack = 12;
						break;
					case 2:
						pack = 9;
						break;
					case 3:
						pack = 10;
						break;
					default:
						pack = -1;
						break;
					}

					if (pack <= 0) {
						course = COURSE_RUHRGEBIET;
						pack = packs.get(0).id;
					}
					break;

				case COURSE_RUHRGEBIET:
					// The pack id becomes its index in the catalog list and is advanced by one.
					// Passing the end clears recent_pack and packsCompleted and leaves through
					// return, so the save and goTo below are skipped.
					pack = packs.indexOf(catalog.getPack(pack));

					if (++pack >= packs.size()) {
						prefs.edit().remove("recent_pack").commit();

						packsCompleted = 0;

						if (DebugFlags.DEBUG) {
							goTo(STEP_CHOOSE);
						} else {
							reset();
						}
						return;
					}

					pack = packs.get(pack).id;
					break;

				default:
					break;
				}
				while (!app.createCipher(pack) && !app.getBillingManager().isLoaded());

				// Saves the new pack so a later flow starts from it.
				prefs.edit().putInt("recent_pack", pack).commit();

				goTo(STEP_CHOOSE);
				break;
			}
			// more levels left in this pack: back to the level selection
		case STEP_SPLASH_SCREEN:
			goTo(STEP_SELECT);
			break;
		default:
			break;
		}
	}

	public final boolean isLevelUnlocked() {
		return app.isUnlocked(pack, level);
	}

	/**
	 * A level counts as cleared only when the tiles extra is 0; then the preference
	 * pack_<pack>_level_<level> is set, for example pack_3_level_5. Otherwise, including when the
	 * extra is missing and defaults to 144, the score becomes -1. A missing score extra also
	 * yields -1.
	 */
	static long recordScore(Context context, Intent data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Application) context.getApplicationContext());
		String difficulty = prefs.getString("difficulty", "easy").intern();
		long deadline = prefs.getLong("deadline", 3);

		int pack = data.getIntExtra("com.ixredex.game.mahjong.intent.extra.pack", 1);
		int level = data.getIntExtra("com.ixredex.game.mahjong.intent.extra.level", 1);
		long time = data.getLongExtra("com.ixredex.game.mahjong.intent.extra.time", 1000000);
		int tiles = data.getIntExtra("com.ixredex.game.mahjong.intent.extra.tiles", 144);
		int score = data.getIntExtra("com.ixredex.game.mahjong.intent.extra.score", -1);
		int hints = data.getIntExtra("com.ixredex.game.mahjong.intent.extra.hints", 0);
		int shuffles = data.getIntExtra("com.ixredex.game.mahjong.intent.extra.shuffles", 0);

		if (tiles == 0) {
			prefs.edit().putBoolean("pack_" + pack + "_level_" + level, true).commit();
		} else {
			score = -1;
		}

		return score;
	}

	/**
	 * Shared by all flows: it counts finished packs and is reset only when the catalog is
	 * exhausted.
	 */
	static int packsCompleted = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(currentStep);
		out.writeParcelable(result, 0);
		out.writeInt(course);
		out.writeInt(pack);
		out.writeInt(level);
		out.writeByte((byte) (resumable ? -1 : 0));
		out.writeLong(score);
	}

	private GameFlow(Parcel in) {
		// A truncated or mismatched parcel throws a runtime exception, and the flow then falls
		// back to reset().
		try {
			goTo(in.readInt());
			setResult((Intent) in.readParcelable(Intent.class.getClassLoader()));
			course = in.readInt();
			pack = in.readInt();
			level = in.readInt();
			resumable = (in.readByte() != 0);
			score = in.readLong();
		} catch (RuntimeException ex) {
			// broken save state
			reset();
		}
	}
}
