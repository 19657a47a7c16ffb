import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener {
	public static long				startTime			= 0L;
	public static int				screenState;
	public static int				subState;
	public static int				auxCounter;
	public static int				auxIndex;
	public static int				soundId;
	public static int				soundLoops;
	public static boolean			needsRepaint;
	public static int				introFrame;
	public static boolean			optionFlag;
	private static Sprite			textFont;
	private static Sprite			smallFont;
	public static boolean			eventFlag;
	private static int[]			cellStates;
	private static int				turnCount;
	private static int				pointsWon;
	private static int				questionNumber;
	private static int				opponentsLeft;
	private static boolean[]		usedQuestions1;
	private static boolean[]		usedQuestions2;
	private static boolean[]		usedQuestions3;
	public static String			nickname;
	public static String[]			pointsNames;
	public static String[]			questionsNames;
	public static String[]			eliminatedNames;
	public static int[]				pointsRecordIds;
	public static int[]				eliminatedRecordIds;
	public static int[]				questionsRecordIds;
	public static int[]				pointsScores;
	public static int[]				questionsScores;
	public static int[]				eliminatedScores;
	public static int				messageY;
	public static boolean			resourcesLoaded;
	public static Graphics			bufferGraphics;
	public String[]					wrappedLines;
	private static int				menuOffset;
	public char						currentChar			= ' ';
	public static final char[][]	alphaChars;
	public static boolean			fullRedraw;
	public static int				lineHeight;
	public static int				extraDelay;
	private static int				answerSlot;
	private static int				countdownStep;
	private static boolean			inputLocked;
	private static boolean			answerConfirmed;
	public static boolean			questionActive;
	public static boolean[]			slotActive;
	public static boolean			panelDirty;
	private static boolean			hintShown;
	private static boolean			hintUsed;
	private static boolean			jokerShown;
	private static boolean			countdownDone;
	private static boolean			jokerUsed;
	private static boolean			bonusShown;
	private static int				revealStep;
	private static boolean			revealDone;
	private static int				highlightIndex;
	private static boolean			stepComplete;
	private static boolean			blinkPaused;
	private static boolean			blinkOn;
	private static boolean			recordIsScore;
	private static boolean			answerLocked;
	private int						eliminationRound;
	private static int[][]			roundCells;
	private static boolean			cellsChanged;
	public static int				nextState;
	public static boolean			transitionPending;
	public static int				transitionType;
	private static RecordStore		recordStore;
	private static String			recordName;
	private int						scorePoints;
	private int						scoreQuestions;
	private int						scoreEliminated;
	private int						scoreCategory;
	private static boolean			settingFlag;
	private static int				nameLength;
	private static int				animSequence;
	private static int				animKey;
	private static int				animFrameCount;
	private static int				animFrame;
	private static int				animFrameDuration;
	private static long				animFrameStart;
	private static Sprite			animSprite;
	private static boolean			animLoop;
	private static boolean			animFinished;

	// Advances the timed steps of the current screen.
	public final void updateTimers() {
		switch (screenState) {
		case 0:
			System.currentTimeMillis();
			needsRepaint = true;
			return;
		case 2:
			// The intro screens chain 2, 3, 4, 6 after 3, 4 and 4 seconds, and each step also
			// waits for resourcesLoaded.
			if (System.currentTimeMillis() - startTime > 3000L && resourcesLoaded) {
				setState(3);
				startTime = System.currentTimeMillis();
				introFrame = 0;
				needsRepaint = true;
				return;
			}
			break;
		case 3:
			if (System.currentTimeMillis() - startTime > 4000L && resourcesLoaded) {
				setState(4);
				wrappedLines = null;
				startTime = System.currentTimeMillis();
				needsRepaint = true;
				return;
			}
			break;
		case 4:
			if (System.currentTimeMillis() - startTime > 4000L && resourcesLoaded) {
				setState(6);
				startTime = System.currentTimeMillis();
				wrappedLines = null;
				needsRepaint = true;
				return;
			}
			break;
		case 8:
			if (System.currentTimeMillis() - startTime > 1000L) {
				if (subState == 0) {
					subState++;
				}
				startTime = System.currentTimeMillis();
				return;
			}
			break;
		case 10:
			updatePlay();
			return;
		case 19:
			needsRepaint = true;
			return;
		case 21:
		case 38:
			// The countdown steps every 700 ms plus extraDelay and stops at 3, which sets
			// countdownDone.
			if (subState == 0 && System.currentTimeMillis() - startTime > 700 + extraDelay) {
				countdownStep++;
				startTime = System.currentTimeMillis();
				if (countdownStep > 3) {
					countdownStep = 3;
					countdownDone = true;
				}
			}
			if (subState == 1 && System.currentTimeMillis() - startTime > 3000 + extraDelay) {
				startTime = System.currentTimeMillis();
			}
			if (questionActive) {
				// Once answerConfirmed, the question's slot is switched off. Sound 10 plays if
				// answerSlot matches that slot and sound 11 if it does not.
				if (subState == 2 && System.currentTimeMillis() - startTime > 1000 + extraDelay) {
					if (answerConfirmed) {
						subState++;
						panelDirty = true;
						answerLocked = true;
						animFinished = false;
						slotActive[getSlot(questionNumber)] = false;
						if (answerSlot != getSlot(questionNumber)) {
							soundId = 11;
							soundLoops = 1;
						} else {
							soundId = 10;
							soundLoops = 1;
						}
					}
					startTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - startTime > 2000 + extraDelay) {
					startTime = System.currentTimeMillis();
				}
				needsRepaint = true;
				return;
			}
			break;
		case 23:
			if (subState == 2 && System.currentTimeMillis() - startTime > 1000L) {
				revealStep++;
				startTime = System.currentTimeMillis();
				soundId = 8;
				soundLoops = 1;
			}
			if (subState == 4 && !revealDone && System.currentTimeMillis() - startTime > 2000L) {
				revealDone = true;
				return;
			}
			break;
		case 24:
			if (subState == 2 && System.currentTimeMillis() - startTime > 2000 + extraDelay) {
				subState++;
				stepComplete = true;
			}
			needsRepaint = true;
			return;
		case 25:
			if (System.currentTimeMillis() - startTime > 2000 + extraDelay) {
				// Two 2-second steps: when subState reaches 2 the screen moves to 17.
				subState++;
				if (subState == 2) {
					setState(17);
				}
				startTime = System.currentTimeMillis();
			}
			needsRepaint = true;
			return;
		case 27:
			needsRepaint = true;
			return;
		case 31:
			if (System.currentTimeMillis() - startTime > 1500L) {
				// The timer keeps restarting while paused, and blinkOn stays as it is until the
				// pause ends.
				if (!blinkPaused) {
					blinkOn = !blinkOn;
				}
				startTime = System.currentTimeMillis();
			}
			needsRepaint = true;
			return;
		case 33:
			needsRepaint = true;
			return;
		case 34:
			if (System.currentTimeMillis() - startTime > 4000 + extraDelay) {
				// answerSlot must be set before entering state 21, where it is compared against
				// the question's slot.
				answerSlot = getSlot(questionNumber);
				questionActive = true;
				panelDirty = true;
				setState(21);
				startTime = System.currentTimeMillis();
			}
			needsRepaint = true;
			return;
		case 37:
			updatePlay();
			needsRepaint = true;
			return;
		case 41:
			// After a 250 ms pause, two more rounds follow at 2-second intervals, each marking the
			// new round's cells with state 4, so roundCells needs at least three rows. After the
			// last round the screen goes to 14 with 42 queued as the next state.
			if (subState == 0 && System.currentTimeMillis() - startTime > 250L) {
				subState = 1;
				cellsChanged = true;
				startTime = System.currentTimeMillis();
			} else if (subState == 1 && eliminationRound < 2 && System.currentTimeMillis() - startTime > 2000L) {
				cellsChanged = true;
				resetCells();
				eliminationRound++;
				highlightIndex = 0;
				for (int i = 0; i < roundCells[eliminationRound].length; i++) {
					cellStates[roundCells[eliminationRound][i]] = 4;
				}
				startTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - startTime > 2000L) {
				transitionType = 1;
				setState(14);
				nextState = 42;
				transitionPending = true;
				fullRedraw = true;
				resetCells();
				soundId = 1;
				soundLoops = -1;
			}
			needsRepaint = true;
			return;
		case 45:
			if (System.currentTimeMillis() - startTime > 5000L) {
				startTime = System.currentTimeMillis();
				needsRepaint = true;
				return;
			}
			break;
		case 47:
			if (System.currentTimeMillis() - startTime > 2000L) {
				if (subState == 0) {
					subState++;
				}
				startTime = System.currentTimeMillis();
			}
			break;
		default:
			break;
		}
	}

	// Records 1 to 3 hold bit flags, one bit per question, after a two byte header.
	public static final void readProgress() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			int count = 0;
			while (enumeration.hasNextElement() && count < 3) {
				count++;
				int recordId = enumeration.nextRecordId();
				byte[] record;
				// Only records whose first byte is 0 are decoded. count counts every record
				// visited and picks the bit set by position, not id, so a score record among the
				// first three still uses up a slot.
				if ((record = recordStore.getRecord(recordId))[0] == 0) {
					byte setting = record[1];
					if (recordId == 1) {
						settingFlag = setting != 0;
					}
					switch (count) {
					case 1:
						if (usedQuestions1 == null) {
							usedQuestions1 = new boolean[131];
						}
						for (int bit = 0; bit < 131; bit++) {
							// Bit n lives in byte 2 + n / 8 under mask 1 << (n % 8); question 130
							// is byte 18, mask 4. For bit 7 the masked value is 128, so the > 0
							// test still holds.
							usedQuestions1[bit] = (record[2 + (bit >> 3)] & 1 << (bit & 7)) > 0;
						}
						continue;
					case 2:
						if (usedQuestions2 == null) {
							usedQuestions2 = new boolean[186];
						}
						for (int bit = 0; bit < 186; bit++) {
							usedQuestions2[bit] = (record[2 + (bit >> 3)] & 1 << (bit & 7)) > 0;
						}
						continue;
					case 3:
						if (usedQuestions3 == null) {
							usedQuestions3 = new boolean[209];
						}
						for (int bit = 0; bit < 209; bit++) {
							usedQuestions3[bit] = (record[2 + (bit >> 3)] & 1 << (bit & 7)) > 0;
						}
						continue;
					default:
						continue;
					}
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Err in readDummy : ").append(e).toString());
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static final void readSetting() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				if (recordId == 1) {
					// Byte 1 of record 1 holds settingFlag.
					settingFlag = recordStore.getRecord(recordId)[1] != 0;
					break;
				}
			}
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static final void writeProgress() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			int isEmpty = 0;
			if (!enumeration.hasNextElement()) {
				isEmpty = 1;
			}
			// Progress always occupies record ids 1 to 3. On an empty store addRecord hands out
			// ids 1, 2 and 3 in turn; otherwise setRecord expects those ids to exist already.
			for (int recordId = 1; recordId < 4; recordId++) {
				// Byte 0 is 0 to mark a progress record and byte 1 is the setting, used only in
				// record 1. The remaining 64 bytes hold bits, and the largest set, 209 bits, fills
				// bytes 2 to 28.
				byte[] data = new byte[66];
				data[0] = 0;
				if (recordId == 1) {
					data[1] = settingFlag ? (byte) 1 : (byte) 0;
				} else {
					data[1] = 0;
				}
				for (int pos = 2; pos < data.length; pos++) {
					data[pos++] = 0;
				}
				switch (recordId) {
				case 1:
					if (usedQuestions1 != null) {
						for (int bit = 0; bit < 131; bit++) {
							if (usedQuestions1[bit]) {
								data[2 + (bit >> 3)] |= 1 << (bit & 7);
							}
						}
					}
					break;
				case 2:
					if (usedQuestions2 != null) {
						for (int bit = 0; bit < 186; bit++) {
							if (usedQuestions2[bit]) {
								data[2 + (bit >> 3)] |= 1 << (bit & 7);
							}
						}
					}
					break;
				case 3:
					if (usedQuestions3 != null) {
						for (int bit = 0; bit < 209; bit++) {
							if (usedQuestions3[bit]) {
								data[2 + (bit >> 3)] |= 1 << (bit & 7);
							}
						}
					}
					break;
				default:
					break;
				}
				if (isEmpty == 0) {
					recordStore.setRecord(recordId, data, 0, data.length);
				} else {
					recordStore.addRecord(data, 0, data.length);
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Err in write records ").append(e).toString());
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	// Score record layout: type, category, three 8-byte values, name length, name.
	private void accessScoreRecord(boolean write, int recordId) {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			if (write) {
				recordName = nickname;
				nameLength = recordName.length();
				// The record is 2 header bytes, 3 x 8 value bytes, 2 length bytes and 10 name
				// bytes, 38 in all. A name longer than 10 characters raises an exception inside
				// the try, which is swallowed, and no record is written.
				byte[] data = new byte[38];
				data[0] = 1;
				data[1] = (byte) scoreCategory;
				// Cleared once copied, so every write needs a fresh category set by saveScore.
				scoreCategory = 0;
				writeString(data, writeShort(data, writeInt(data, writeInt(data, writeInt(data, 2, scorePoints), scoreQuestions), scoreEliminated), nameLength), recordName);
				// Ids above 3 are rewritten in place when found. For -1, an id from 1 to 3, or an
				// id not in the store, a new record is appended.
				if (recordId != -1 && recordId > 3) {
					while (enumeration.hasNextElement()) {
						int nextRecordId = enumeration.nextRecordId();
						if (nextRecordId == recordId) {
							recordStore.setRecord(nextRecordId, data, 0, data.length);
							return;
						}
					}
				}
				recordStore.addRecord(data, 0, data.length);
			} else if (enumeration.hasNextElement()) {
				int nextRecordId = enumeration.nextRecordId();
				byte[] record;
				recordIsScore = (record = recordStore.getRecord(nextRecordId))[0] != 0;
				scoreCategory = record[1];
				scorePoints = readInt(record, 2);
				scoreQuestions = readInt(record, 10);
				scoreEliminated = readInt(record, 18);
				nameLength = readShort(record, 26);
				recordName = readString(record, 28, nameLength);
			}
			enumeration.destroy();
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void saveScore(int recordId, int category) {
		scorePoints = 0;
		scoreQuestions = 0;
		scoreEliminated = 0;
		switch (category) {
		case 1:
			scorePoints = pointsWon;
			scoreCategory = 1;
			break;
		case 2:
			// The current question is not counted, so this is the number of questions completed.
			scoreQuestions = questionNumber - 1;
			scoreCategory = 2;
			break;
		case 3:
			// Stores the number eliminated: 37 opponents left gives 63.
			scoreEliminated = 100 - opponentsLeft;
			scoreCategory = 3;
			break;
		default:
			break;
		}
		accessScoreRecord(true, recordId);
	}

	public final void loadHighScores() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			if (pointsRecordIds == null) {
				pointsRecordIds = new int[10];
			}
			if (pointsNames == null) {
				pointsNames = new String[10];
			}
			if (pointsScores == null) {
				pointsScores = new int[10];
			}
			if (questionsRecordIds == null) {
				questionsRecordIds = new int[10];
			}
			if (questionsNames == null) {
				questionsNames = new String[10];
			}
			if (questionsScores == null) {
				questionsScores = new int[10];
			}
			if (eliminatedRecordIds == null) {
				eliminatedRecordIds = new int[10];
			}
			if (eliminatedNames == null) {
				eliminatedNames = new String[10];
			}
			if (eliminatedScores == null) {
				eliminatedScores = new int[10];
			}
			for (int i = 0; i < 10; i++) {
				pointsNames[i] = null;
				pointsRecordIds[i] = -1;
				pointsScores[i] = 0;
				questionsNames[i] = null;
				questionsRecordIds[i] = -1;
				questionsScores[i] = 0;
				eliminatedNames[i] = null;
				eliminatedRecordIds[i] = -1;
				eliminatedScores[i] = 0;
			}
			int pointsCount = 0;
			int questionsCount = 0;
			int eliminatedCount = 0;
			while (enumeration.hasNextElement()) {
				int nextRecordId;
				// Ids 1 to 3 hold progress and id 4 the nickname, so only ids above 4 are treated
				// as scores.
				if ((nextRecordId = enumeration.nextRecordId()) > 4) {
					byte[] record;
					recordIsScore = (record = recordStore.getRecord(nextRecordId))[0] != 0;
					// Each category keeps the first 10 records met in enumeration order, unsorted,
					// and ignores the rest. Unfilled slots keep id -1, score 0 and a null name.
					switch (record[1]) {
					case 1:
						if (pointsCount < 10) {
							pointsScores[pointsCount] = readInt(record, 2);
							nameLength = readShort(record, 26);
							recordName = readString(record, 28, nameLength);
							pointsRecordIds[pointsCount] = nextRecordId;
							pointsNames[pointsCount] = recordName;
							pointsCount++;
						}
						continue;
					case 2:
						if (questionsCount < 10) {
							questionsScores[questionsCount] = readInt(record, 10);
							nameLength = readShort(record, 26);
							recordName = readString(record, 28, nameLength);
							questionsRecordIds[questionsCount] = nextRecordId;
							questionsNames[questionsCount] = recordName;
							questionsCount++;
						}
						continue;
					case 3:
						if (eliminatedCount < 10) {
							eliminatedScores[eliminatedCount] = readInt(record, 18);
							nameLength = readShort(record, 26);
							recordName = readString(record, 28, nameLength);
							eliminatedRecordIds[eliminatedCount] = nextRecordId;
							eliminatedNames[eliminatedCount] = recordName;
							eliminatedCount++;
						}
						continue;
					default:
						continue;
					}
				}
			}
			enumeration.destroy();
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void loadNickname() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int nextRecordId;
				// The nickname comes from record id 4, read at the same name offsets as a score
				// record.
				if ((nextRecordId = enumeration.nextRecordId()) != 4) {
					continue;
				}
				byte[] record;
				recordIsScore = (record = recordStore.getRecord(nextRecordId))[0] != 0;
				nameLength = readShort(record, 26);
				nickname = readString(record, 28, nameLength);
				break;
			}
			enumeration.destroy();
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
				recordStore = null;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void deleteScores() {
		try {
			recordStore = RecordStore.openRecordStore("1Contre100_GL", true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int nextRecordId;
				if ((nextRecordId = enumeration.nextRecordId()) > 4) {
					recordStore.deleteRecord(nextRecordId);
					// The enumeration was created without keepUpdated, so it is rebuilt after each
					// delete; the old one would still list the removed id.
					enumeration = recordStore.enumerateRecords(null, null, false);
				}
			}
			enumeration.destroy();
			recordStore.closeRecordStore();
			return;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Err in deleteRecord ").append(e).toString());
			return;
		}
	}

	/**
	 * Each value takes 8 bytes, which the fixed offsets 2, 10, 18 and 26 in the score layout rely
	 * on. Java masks int shift distances to five bits, so the shifts by 32 to 56 act as 0 to 24
	 * and the upper four bytes repeat the lower four.
	 */
	public static final int writeInt(byte[] data, int offset, int value) {
		data[offset++] = (byte) (value & 0xff);
		data[offset++] = (byte) (value >>> 8 & 0xff);
		data[offset++] = (byte) (value >>> 16 & 0xff);
		data[offset++] = (byte) (value >>> 24 & 0xff);
		data[offset++] = (byte) (value >>> 32 & 0xff);
		data[offset++] = (byte) (value >>> 40 & 0xff);
		data[offset++] = (byte) (value >>> 48 & 0xff);
		data[offset++] = (byte) (value >>> 56 & 0xff);
		return offset;
	}

	public static final int writeShort(byte[] data, int offset, int value) {
		data[offset++] = (byte) (value & 0xff);
		data[offset++] = (byte) (value >>> 8 & 0xff);
		return offset;
	}

	/**
	 * The shifts by 32 to 56 also wrap to 0 to 24, so the upper four bytes are ORed onto the lower
	 * ones. For data from writeInt both halves match and the int comes back unchanged: 300 stored
	 * as 2C 01 00 00 2C 01 00 00 reads as 300.
	 */
	public static final int readInt(byte[] data, int offset) {
		return data[offset++] & 0xff | (data[offset++] & 0xff) << 8 | (data[offset++] & 0xff) << 16 | (data[offset++] & 0xff) << 24
				| (data[offset++] & 0xff) << 32 | (data[offset++] & 0xff) << 40 | (data[offset++] & 0xff) << 48
				| (data[offset] & 0xff) << 56;
	}

	public static final int readShort(byte[] data, int offset) {
		return data[offset++] & 0xff | (data[offset] & 0xff) << 8;
	}

	public static final int writeString(byte[] data, int offset, String text) {
		byte[] bytes = text.getBytes();
		// Copies text.length() bytes, so each character must encode to exactly one byte in the
		// default encoding.
		for (int i = 0; i < text.length(); i++) {
			data[offset++] = bytes[i];
		}
		return offset;
	}

	/**
	 * length is a byte count, decoded with the platform default encoding just as getBytes encodes
	 * in writeString.
	 */
	public static final String readString(byte[] data, int offset, int length) {
		return new String(data, offset, length);
	}

	public final void drawBottomText() {
		String text = getText(157);
		// 88 is half of the 176-pixel width drawMessage wraps to, so the text is centred. Its y
		// sits three line heights above 208.
		int x = 88 - (smallFont.stringWidth(text) >> 1);
		int y = 208 - 3 * lineHeight;
		smallFont.drawString(bufferGraphics, text, x, y);
	}

	public final void drawMessage(int textId) {
		textFont.setPalette(1);
		drawTextBlock(textFont.wrapText(getText(textId), 176), 6, messageY, textFont, false);
		drawSoftkeys(137, 136);
		textFont.setPalette(0);
	}

	// Plays a frame sequence, restarting it whenever another sequence or key is requested.
	public final void drawAnimation(Graphics graphics, Sprite sprite, int sequence, int key, int x, int y, int anchor, int offsetX, int offsetY,
			boolean loop) {
		// Only sequence and key decide a restart. Passing a different sprite with the same pair
		// keeps drawing the old sprite.
		if (animKey != key || animSequence != sequence) {
			animSprite = sprite;
			animSequence = sequence;
			animKey = key;
			animFrameCount = animSprite.getFrameCount(sequence);
			animFrame = 0;
			animFrameDuration = animSprite.getFrameDuration(sequence, animFrame);
			animLoop = loop;
			animFrameStart = System.currentTimeMillis();
			animFinished = false;
		}
		if (!animFinished) {
			// At most one frame advances per call, however long it has been since the last
			// advance.
			if (System.currentTimeMillis() - animFrameStart > animFrameDuration) {
				animFrame++;
				// The frame at index count - 1 is never shown. With 4 frames, a looping sequence
				// plays 0, 1, 2, 0; a one-shot stops there and draws nothing once finished.
				if (animFrame >= animFrameCount - 1) {
					if (animLoop) {
						animFrame = 0;
					} else {
						animFinished = true;
					}
				}
				if (!animFinished) {
					animFrameDuration = animSprite.getFrameDuration(sequence, animFrame);
					animFrameStart = System.currentTimeMillis();
				}
			}
			animSprite.drawFrame(graphics, sequence, animFrame, x, y, anchor, offsetX, offsetY);
		}
	}
}
