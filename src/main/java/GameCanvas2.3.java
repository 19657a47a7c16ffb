import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas2 extends FullCanvas implements Runnable, PlayerListener {

	public static long				startTime			= 0L;
	public static int				stage;
	public static int				state;

	public static int				frameTimer;

	public static int				nextScreen;

	public static int				animFrames2;
	public static int				animStep2;

	public static boolean			needsRepaint;
	public static int				counter;
	private static BitmapFont		easyPanel;
	private static BitmapFont		easyPanelAlt;
	private static BitmapFont		menuPanel;
	private static BitmapFont		fontMain;
	private static BitmapFont		textFont;
	private static BitmapFont		captionFont;
	private static BitmapFont		cursorSprite2;

	public static boolean			soundOn;

	public Image					cachedImage				= null;

	public Graphics					backBufferGraphics				= null;

	private static int[]			buttonIds;

	private static int				lastIndex;

	private static int				colorB;

	private static int				animationStep;

	private static int				animCounter;

	private static int				cycleMax;

	private static int				bonus;
	private static boolean[]		levelFlagsA;
	private static boolean[]		answered2;
	private static boolean[]		levelFlagsC;

	private static boolean			canSave;
	public static String			playerName;
	public static String[]				labels;

	public static String[]			labelTable;

	public static int				lineHeight;

	private static int				pendingAction2;

	public static boolean			exitRequested2;

	public static Graphics			screenGraphics;

	public static long				lastTime;
	public static long				currentTime2;
	public static boolean			backPressed;
	public static int				libraryCount;

	public static int[]				libraryOffsets;

	public static byte[][]			encodedTexts;

	public static InputStream		dataStream;

	public static String[]			menuItems;

	public static String[]			loadedStrings;

	public static int[]				selectedSlots;

	public static boolean			firstLoad;

	private static boolean[]		slotOccupied;

	public static int				loadStep;

	private static int				frameCount2;

	public int						menuCursor					= 0;

	public boolean					inNameMenu				= false;

	public boolean					inputLocked				= false;

	public char						keyChar						= ' ';
	public static final char[][]	charTable;

	public int						charRepeatCount				= 0;

	public int						charRepeatIndex				= 0;

	public int						nameCursor				= 0;

	public int						lastKeyDigit			= -1;

	public static final int			menuIndices[];

	public static boolean			canvasReady;

	public static int				pendingKey;

	public static int				activeSlot;

	private static int				animOffset;

	private static boolean			sceneFlag;
	private static boolean			hintFlag;
	private static boolean			blinkFlag;
	private static boolean			lockFlag;

	public static boolean			bonusMode;

	public static int[]				answerOrder;

	public static int[]				levelOrder;

	private static int				hoverIndex;

	private static int				choiceC;

	private static int				animFrame;

	private static boolean			readyFlag;

	private static int				choiceF;

	private static int				animDelay;

	private static int				cursorPos;

	private static boolean			hasRecord;

	private static int				actionCode;

	private int						groupIndex;

	private static int				bestRowX;

	private static int				lastAnswer;

	private static int				lastResult;

	private static String			recordText;


	public static final void loadLibrary(String name)
	{
		try
		{
			// Entry count, then one 32-bit little-endian offset per entry
			dataStream = "".getClass().getResourceAsStream( name );
			libraryCount = dataStream.read() & 0xff;
			libraryCount += ((dataStream.read() & 0xff) << 8);
			libraryOffsets = new int[libraryCount];
			for( int i = 0; i < libraryCount; i++ )
			{
				libraryOffsets[i] = dataStream.read() & 0xff;
				libraryOffsets[i] += ((dataStream.read() & 0xff) << 8);
				libraryOffsets[i] += ((dataStream.read() & 0xff) << 16);
				libraryOffsets[i] += ((dataStream.read() & 0xff) << 24);
			}
			encodedTexts = new byte[libraryCount][];
			for( int i = 0, size; i < libraryCount - 1; i++ )
			{
				// An entry spans from its offset to the next one; offsets 10 and 25 give 15 bytes.
				// Bytes are read in order, so entries must follow each other with no gaps.
				size = libraryOffsets[i + 1] - libraryOffsets[i];
				// Entries with a size of zero or less stay null. The loop stops one short of the
				// end, so the last index also stays null.
				if( size > 0 )
				{
					encodedTexts[i] = new byte[size];
					dataStream.read( encodedTexts[i] );
				}
			}
			dataStream.close();
			dataStream = null;
		}
		catch( Exception ex )
		{
			new StringBuffer().append( ex.getMessage() ).append( " Library " ).append( name ).append( " Can not be loaded." ).toString();
		}
	}

	public static final void releaseLibrary()
	{
		libraryOffsets = null;
		encodedTexts = null;
		libraryCount = 0;
		System.gc();
	}

	public static final byte[] getLibraryEntry(int index)
	{
		return encodedTexts[index];
	}

	public static final String[] readStringTable(String name)
	{
		String[] strings = null;
		int count = 0;
		int i = 0;
		try
		{
			InputStream inputStream = name.getClass().getResourceAsStream( name );
			byte bytes[] = new byte[2];
			inputStream.read( bytes );
			count = readUnsignedShort( bytes );
			strings = new String[count];
			for( i = 0; i < count; i++ )
			{
				byte bytes2[] = new byte[2];
				inputStream.read( bytes2 );
				int length = readUnsignedShortAt( bytes2, 0 );
				byte bytes3[] = new byte[length];
				inputStream.read( bytes3 );
				StringBuffer sb = new StringBuffer();
				sb.setLength( length );
				for( int j = 0; j < length; j++ )
				{
					// Each byte becomes a char from 0 to 255; there is no multi-byte decoding.
					sb.setCharAt( j, ( char )( bytes3[j] & 0xFF ) );
				}
				strings[i] = sb.toString();
			}
			inputStream.close();
		}
		catch( Exception ex )
		{
		}
		// Returns null if the count could not be read. After a failure partway through, the later
		// entries stay null.
		return strings;
	}

	public static final int readUnsignedShort(byte[] bytes)
	{
		// Little-endian: {0x34, 0x12} gives 0x1234.
		return ( ( ( bytes[0] & 0xFF ) ) | ( ( bytes[1] & 0xFF ) << 8 ) );
	}

	public static final int readUnsignedShortAt(final byte[] bytes, int index)
	{
		return ( ( ( bytes[index] & 0xFF ) ) | ( ( bytes[index + 1] & 0xFF ) << 8 ) );
	}

	public static final void resetSelection(int type, int count, int extra)
	{
		int i = 0, j = 0;
		// The saved flags are loaded once, on first use; canSave then allows saving.
		if( !canSave )
		{
			loadFlags();
			canSave = true;
		}
		switch( type )
		{
			case 1:
				if( levelFlagsA == null )
				{
					// Each kind has its own fixed-size pool, created on first use.
					levelFlagsA = new boolean[131];
					for( j = 0; j < levelFlagsA.length; j++ )
					{
						levelFlagsA[j] = false;
					}
				}
				reserveSlots( levelFlagsA, count, extra );
				break;
			case 2:
				if( answered2 == null )
				{
					answered2 = new boolean[186];
					for( j = 0; j < answered2.length; j++ )
					{
						answered2[j] = false;
					}
				}
				reserveSlots( answered2, count, extra );
				break;
			case 3:
				if( levelFlagsC == null )
				{
					levelFlagsC = new boolean[209];
					for( j = 0; j < levelFlagsC.length; j++ )
					{
						levelFlagsC[j] = false;
					}
				}
				reserveSlots( levelFlagsC, count, extra );
				break;
		}
	}

	public static final void reserveSlots(boolean[] flags, int count, int need)
	{
		int free = 0;
		for( int i = 0; i < count; i++ )
		{
			if( !flags[i] )
			{
				free++;
			}
			// Once free passes need, counting further cannot change the outcome.
			if( free > need )
			{
				break;
			}
		}
		// If fewer than need of the first count flags are unused, all of them are cleared so the
		// pool refills. For example, count 10 and need 3 with only 2 free clears all 10.
		if( free < need )
		{
			for( int i = 0; i < count; i++ )
			{
				flags[i] = false;
			}
		}
	}

	public static final String[] loadStringArray(String name, int count, int stride, int kind)
	{
		String[] strings = null;
		loadedStrings = new String[count * 4];
		// Argument order differs from the names: resetSelection gets the pool size (stride) as its
		// count and the pick count as its need, so at least count unused slots exist before
		// blitRegion picks from them.
		resetSelection( kind, stride, count );
		byte header[] = new byte[2];
		int total = 0;
		int slot = 0;
		int groupNo = 0;
		int pad = 0;
		int i = 0, j = 0;
		blitRegion( count, stride, kind );
		// Each group takes five strings: a head string followed by four others. So slot s starts
		// at entry 5*s; slots {2, 7} give targets 10 and 35.
		int target = 5 * selectedSlots[0];
		try
		{
			InputStream input = name.getClass().getResourceAsStream( name );
			input.read( header );
			total = readUnsignedShort( header );
			strings = new String[count];
			for( i = 0; i < total; i++ )
			{
				byte lenBytes[] = new byte[2];
				input.read( lenBytes );
				int len = readUnsignedShortAt( lenBytes, 0 );
				byte textData[] = new byte[len];
				input.read( textData );
				// A selected entry is followed by four more strings of its group
				if( i == target )
				{
					StringBuffer sb = new StringBuffer();
					sb.setLength( len );
					for( j = 0; j < len; j++ )
					{
						sb.setCharAt( j, ( char )( textData[j] & 0xFF ) );
					}
					strings[slot] = sb.toString();
					slot++;
					if( slot < selectedSlots.length )
					{
						target = 5 * selectedSlots[slot];
					}
					for( j = 0; j < 4; j++ )
					{
						byte lenBytes2[] = new byte[2];
						input.read( lenBytes2 );
						int len2 = readUnsignedShortAt( lenBytes2, 0 );
						byte textData2[] = new byte[len2];
						input.read( textData2 );
						StringBuffer sb2 = new StringBuffer();
						sb2.setLength( len2 );
						for( int m = 0; m < len2; m++ )
						{
							sb2.setCharAt( m, ( char )( textData2[m] & 0xFF ) );
						}
						// Group n keeps its four strings at loadedStrings[n*4] to [n*4+3], in the
						// order its slots were selected.
						loadedStrings[groupNo * 4 + j] = sb2.toString();
						// Advances i past the four strings just consumed, so the next target is
						// still compared against the correct entry index.
						i = i + 1;
					}
					groupNo++;
				}
				// Stops reading once every selected slot is filled, so the rest of the resource is
				// never read.
				if( slot >= selectedSlots.length )
				{
					break;
				}
			}

			input.close();
		}
		catch( Exception ex )
		{
		}
		return strings;
	}

	public static final void blitRegion(int type, int count, int extra)
	{
		int i = 0, j = 0;
		selectedSlots = null;
		selectedSlots = new int[type];
		for( i = 0; i < selectedSlots.length; i++ )
		{
			selectedSlots[i] = -1;
		}
		boolean[] flags = getSlotFlags( extra );
		if( backPressed && bonusMode )
		{
			if( firstLoad )
			{
				firstLoad = false;
				slotOccupied = null;
			}
			if( slotOccupied == null )
			{
				slotOccupied = new boolean[count];
			}
			for( ; slotOccupied[j]; j++ )
				;
			i = 0;
			while( i < type )
			{
				if( !slotOccupied[j] )
				{
					slotOccupied[j] = true;
					for( int z = j; z < count; z++ )
					{
						if( selectedSlots[i] == -1 )
						{
							selectedSlots[i] = z;
							j = z + 1;
							break;
						}
					}
					if( j >= count )
					{
						for( int z = j; z > count - 2; z-- )
						{
							slotOccupied[--j] = false;
						}
					}
					i++;
				}
			}

		}
		else
		{
			// Draws distinct unused slots at random, keeping them sorted
			i = 0;
			// This loop only ends because resetSelection has left at least type unused flags among
			// the first count; with fewer it would keep drawing forever.
			while( i < type )
			{
				int pick = randomBelow( count );
				if( !flags[pick] )
				{
					for( j = 0; j < i && pick != selectedSlots[j]; j++ )
					{
						;
					}
					if( j != i )
					{
						continue;
					}
					flags[pick] = true;
					// Insertion by swapping keeps selectedSlots ascending, which loadStringArray
					// relies on to meet every target in a single forward pass.
					for( int z = 0; z < i; z++ )
					{
						if( pick < selectedSlots[z] )
						{
							int swap = selectedSlots[z];
							selectedSlots[z] = pick;
							pick = swap;
						}
					}
					selectedSlots[i] = pick;
					i++;
				}
			}
		}

		if( backPressed )
		{
			if( !bonusMode )
			{
				// Picks from successive calls are appended to levelOrder, and it is reallocated
				// only when loadStep is 0. It holds at most 526 picks in total before loadStep is
				// reset.
				if( loadStep == 0 )
				{
					levelOrder = null;
					levelOrder = new int[526];
				}
				for( i = 0; i < selectedSlots.length; i++ )
				{
					levelOrder[loadStep++] = selectedSlots[i];
				}
			}
			else
			{
				answerOrder = null;
				answerOrder = new int[2 * type];
				for( i = 0; i < selectedSlots.length; i++ )
				{
					answerOrder[i] = selectedSlots[i];
				}
			}
		}
	}

	public static final boolean[] getSlotFlags(int type)
	{
		if( type == 1 )
		{
			return levelFlagsA;
		}
		else if( type == 2 )
		{
			return answered2;
		}
		else if( type == 3 )
		{
			return levelFlagsC;
		}
		// Any type other than 2 or 3 uses the first flag set.
		return levelFlagsA;
	}

	private void drawCenteredLines(String[] texts, int lineHeight, int gap, BitmapFont font, boolean highlight)
	{
		int textWidth = 0;
		int yPos = 0;
		int startY = 0;
		if( texts.length % 2 == 1 )
		{
			// Odd count: the middle line is centred on the 208-pixel screen. Three lines with
			// lineHeight 10 and gap 2 start at 104 - 12 - 5 = 87.
			startY = 208 / 2 - ( ( texts.length - 1 ) * ( lineHeight + gap ) >> 1 ) - ( lineHeight >> 1 );
		}
		else
		{
			startY = 208 / 2 - ( texts.length * ( lineHeight + gap ) >> 1 );
		}
		for( int i = 0; i < texts.length; i++ )
		{
			font.drawText( screenGraphics, texts[i], highlight ? 4 : 0, startY, 176, 208, lineHeight, highlight ? 20 : 17 );
			startY += 6 + gap;
		}
	}

	private void drawCenteredLinesAt(String[] texts, int x, int y, int width, int height, int lineHeight, int gap, BitmapFont font, boolean highlight)
	{
		int startX = x;
		int startY = y;
		if( texts.length % 2 == 1 )
		{
			startY += ( height >> 1 ) - ( ( ( texts.length - 1 ) * ( lineHeight + gap ) >> 1 ) ) - ( lineHeight >> 1 );
		}
		else
		{
			startY += ( height >> 1 ) - ( texts.length * ( lineHeight + gap ) >> 1 );
		}
		for( int i = 0; i < texts.length; i++ )
		{
			font.drawText( screenGraphics, texts[i], startX, startY, width, height, lineHeight, 17 );
			startY += 3 * 2 + gap;
		}
	}

	public final void handleBack()
	{
		clearScreen();
		drawMessage( 115 );
	}

	private void processState()
	{
		switch( pendingKey )
		{
			case 18:
				releaseScreens();
				loadMenuImages( true );
				startScreen( 9 );
				break;

			case 19:
				// Flags are saved only if they were loaded earlier in this run.
				if( canSave )
				{
					saveFlags();
					drawIcon( 4, 4 );
				}
				exitRequested2 = true;
				break;
		}

		needsRepaint = true;
	}

	private void commitPendingChar()
	{
		// Multi-tap timeout: a pending character is committed after 1000 ms without another press.
		// Resetting lastKeyDigit stops it from being committed twice.
		if( lastKeyDigit > -1 && System.currentTimeMillis() - startTime > 1000 && playerName.length() != 9 )
		{
			charRepeatIndex = 0;
			charRepeatCount = 0;
			playerName += keyChar;
			keyChar = ' ';
			nameCursor++;
			lastKeyDigit = -1;
			if( nameCursor > 8 )
			{
				// Max 9 character
				inputLocked = true;
			}
			startTime = -1;
			needsRepaint = true;
		}
	}

	private void handleSelect()
	{
		needsRepaint = true;
		if( !inNameMenu )
		{
			if( pendingKey == 12 )
			{
				if( playerName.length() > 0 )
				{
					inputLocked = false;
					// With a character still pending, delete drops only that character; otherwise
					// it removes the last committed one.
					if( lastKeyDigit == -1 )
					{
						playerName = playerName.substring( 0, playerName.length() - 1 );
						nameCursor--;
					}
					lastKeyDigit = -1;
					keyChar = ' ';
					charRepeatIndex = 0;
				}
			}
			else if( pendingKey == 19 )
			{
				// The name must have at least 3 characters before it can be confirmed; a pending
				// character is appended first.
				if( playerName.length() > 3 - 1 )
				{
					if( lastKeyDigit != -1 )
					{
						charRepeatIndex = 0;
						charRepeatCount = 0;
						playerName += keyChar;
					}
					loadMenuImages( false );
					keyChar = ' ';
					hasRecord = true;
					recordText = playerName;
					playerName = recordText;
					startScreen( 12 );
					frameCount2 = 0;
					saveFlags();
					drawIcon( 4, 4 );
					haltPlayer();
				}
			}
			else
			{
				if( pendingKey == 18 )
				{
					// Key 18 restores the previously recorded name; with no record it returns to
					// screen 9 with an empty name.
					if( recordText.length() > 0 )
					{
						System.out.println( "Player Name : " + recordText );
						playerName = recordText;
						charRepeatIndex = 0;
						charRepeatCount = 0;
						keyChar = ' ';
						nameCursor = 0;
						lastKeyDigit = -1;
						inputLocked = false;
						if( hasRecord )
						{
							inNameMenu = true;
							menuCursor = 0;
							canvasReady = true;
						}
					}
					else
					{
						startScreen( 9 );
						playerName = "";
						keyChar = ' ';
					}
					return;
				}
				pressKey( pendingKey );
			}
		}
		else if( pendingKey == 19 || pendingKey == 17 || pendingKey == 6 )
		{
			if( menuCursor == 0 )
			{
				loadMenuImages( false );
				hasRecord = true;
				startScreen( 12 );
				frameCount2 = 0;
				haltPlayer();
			}
			else
			{
				recordText = playerName;
				playerName = "";
				inNameMenu = false;
				inputLocked = false;
				canvasReady = true;
			}
		}
		else if( pendingKey == 18 )
		{
			startScreen( 9 );
		}
		else if( pendingKey == 13 || pendingKey == 14 || pendingKey == 3 || pendingKey == 9 )
		{
			if( menuCursor == 0 )
			{
				menuCursor = 1;
			}
			else
			{
				menuCursor = 0;
			}
		}
	}

	public final void pressKey(int k)
	{
		if( inputLocked )
			return;
		// Pressing a different key commits the pending character before the new key starts its own
		// cycle.
		if( lastKeyDigit != k && lastKeyDigit > -1 && k >= 1 && k <= 10 )
		{
			charRepeatCount = 0;
			playerName += keyChar;
			nameCursor++;
			charRepeatIndex = 0;
			startTime = -1;
		}
		if( playerName.length() >= 9 )
		{
			// Max 9 character
			lastKeyDigit = -1;
			inputLocked = true;
			return;
		}
		if( k < 1 || k > 10 )
			return;
		lastKeyDigit = k;
		startTime = System.currentTimeMillis();
		if( charRepeatCount == 0 )
		{
			// charRepeatCount is set from the row length only at the start of a cycle; repeated
			// presses wrap charRepeatIndex back to 0.
			charRepeatCount = charTable[k - 1].length;
			counter = 0;
		}
		try
		{
			keyChar = charTable[k - 1][charRepeatIndex];
		}
		catch( Exception ex )
		{
			// Falls back to the row's first character when the index is past this row's end.
			keyChar = charTable[k - 1][0];
		}
		charRepeatIndex++;
		if( charRepeatIndex >= charRepeatCount )
		{
			charRepeatIndex = 0;
		}
	}

	private void drawCredits(Graphics g)
	{
		textFont.setStyle( 1 );
		int xPos = 0;
		String[] lines = null;
		// canvasReady triggers one full redraw and is cleared at the end, so later frames repaint
		// only the name area.
		if( canvasReady )
		{
			clearScreen();
			String rawText;
			if( inNameMenu )
			{
				rawText = getExpandedText( 121 );
			}
			else
			{
				rawText = getExpandedText( 153 );
			}
			lines = textFont.splitLines( rawText, 150 );
			xPos = 0;
			int yPos = 40;
			for( int i = 0; i < lines.length; i++ )
			{
				xPos = 176 / 2 - ( textFont.stringWidth( lines[i] ) >> 1 );
				textFont.drawString( g, lines[i], xPos, yPos );
				yPos += lineHeight + 7;
			}
		}
		int nameY = 208 / 2 + 3 * lineHeight;
		if( !inNameMenu )
		{
			int nameW = textFont.stringWidth( playerName );
			int nameX = 176 / 2 - ( nameW >> 1 );
			if( !canvasReady )
			{
				g.setClip( -17, nameY, 210, 12 );
				clearScreen();
				g.setClip( 0, 0, 176, 208 );
				g.setClip( 0, 208 - 10, 176, 10 );
				clearScreen();
				setViewport( 132, nameCursor > 2 ? 135 : 134 );
				g.setClip( 0, 0, 176, 208 );
			}
			g.setColor( 255, 255, 255 );
			if( playerName.length() > 0 )
			{
				textFont.setStyle( 1 );
				textFont.drawString( g, playerName, nameX, nameY );
				textFont.setStyle( 0 );
			}
			if( !inputLocked )
			{
				textFont.setStyle( 1 );
				textFont.drawString( g, "" + keyChar, nameX + nameW, nameY );
				textFont.setStyle( 0 );
				// Underlines the pending multi-tap character after the committed name.
				g.drawLine( nameX + nameW, nameY + 7 + 2, nameX + nameW + textFont.stringWidth( "" + keyChar ), nameY + 7 + 2 );
			}
		}
		else
		{
			int itemY = nameY + 2 * ( lineHeight + 7 );
			g.setClip( 28, itemY - 8, 120, 2 * ( lineHeight + 7 ) + 16 );
			clearScreen();
			g.setClip( 0, 0, 176, 208 );
			for( int i = 0; i < 2; i++ )
			{
				int w = textFont.stringWidth( menuItems[menuIndices[i]] );
				int x = 176 / 2 - ( w >> 1 );
				textFont.setStyle( 1 );
				textFont.drawString( g, menuItems[menuIndices[i]], x, itemY );
				textFont.setStyle( 0 );
				if( menuCursor == i )
				{
					g.setColor( 0xff0000 );
					g.drawRect( ( 176 - w >> 1 ) - 10, itemY - 4, w + 20, 15 );
				}
				itemY += 7 + 2 * lineHeight;
			}
		}
		if( canvasReady )
		{
			if( !inNameMenu )
			{
				String hint = "3 - 9 " + menuItems[120];
				xPos = textFont.stringWidth( hint );
				int hintY = 208 - 3 * ( lineHeight + 7 );
				g.drawLine( 176 / 2 - ( xPos >> 1 ), hintY, 176 / 2 + ( xPos >> 1 ), hintY );
				hintY += lineHeight;
				textFont.setStyle( 1 );
				textFont.drawString( g, hint, 176 / 2 - ( textFont.stringWidth( hint ) >> 1 ), hintY );
				textFont.setStyle( 0 );
				setViewport( 132, nameCursor > 2 ? 135 : 134 );
			}
			else
			{
				textFont.setStyle( 1 );
				textFont.drawString( g, "''" + playerName + "''", 176 / 2 - ( textFont.stringWidth( "''" + playerName + "''" ) >> 1 ), nameY );
				textFont.setStyle( 0 );
				setViewport( 132, 135 );
			}
			canvasReady = false;
		}
		needsRepaint = true;
		textFont.setStyle( 0 );
	}

	public final void tick()
	{
		switch( animFrames2 )
		{
			case -1:
				haltPlayer();
				break;
			case 0:
				playSound( 0, animStep2 );
				break;
			case 1:
				playSound( 1, animStep2 );
				break;
			case 2:
				playSound( 2, animStep2 );
				break;
			case 3:
				playSound( 3, animStep2 );
				break;
			case 4:
				playSound( 4, animStep2 );
				break;
			case 6:
				playSound( 6, animStep2 );
				break;
			case 7:
				playSound( 7, animStep2 );
				break;
			case 8:
				playSound( 8, animStep2 );
				break;
			case 10:
				playSound( 10, animStep2 );
				break;
			case 11:
				playSound( 11, animStep2 );
				break;
			case 12:
				playSound( 12, animStep2 );
				break;
			case 13:
				playSound( 13, animStep2 );
				break;
			case 14:
				playSound( 14, animStep2 );
				break;
		}
		// -2 marks no request pending, so each requested sound starts only once. A value of -1
		// stops playback.
		animFrames2 = -2;
		switch( stage )
		{
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
				updateBoard();
				break;
			case 6:
				if( pendingKey == 18 || pendingKey == 19 )
				{
					// Key 19 turns sound on and 18 turns it off. After that the images used only
					// by this screen are dropped.
					soundOn = pendingKey == 19;
					startScreen( 7 );
					cachedImage = null;
					fontMain = null;
				}
				break;
			case 8:
				if( pendingKey != -1 )
				{
					clearPendingKey();
					initMenuItems();
					startScreen( 9 );
				}
				break;
			case 9:
				handleInput2();
				break;
			case 10:
				handleSelect();
				break;
			case 12:
				moveSelection();
				break;
			case 13:
				needsRepaint = true;
				break;
			case 14:
				handleFirePress();
				break;
			case 16:
				needsRepaint = true;
				break;
			case 18:
				needsRepaint = true;
				break;
			case 19:
				onEventTrigger();
				break;
			case 21:
			case 38:
				handleKey2();
				break;
			case 23:
				updateGameState();
				break;
			case 24:
				handleKey();
				break;
			case 27:
				startPendingGame();
				break;
			case 31:
				handleFire();
				break;
			case 32:
				pauseGame();
				break;
			case 33:
				updateInput();
				break;
			case 41:
				startIfChosen();
				break;
			case 42:
				processState();
				break;
			case 43:
				handleMenuKey();
				break;
			case 44:
				handleKeyInput();
				break;
			case 45:
				scrollVersionInfo();
				break;
			case 46:
				handleMenuInput();
				break;
			case 47:
				requestRepaint();
				break;
			case 48:
				handleInput();
				break;
		}
		if( stage >= 14 && stage <= 41 && pendingKey == 18 )
		{
			// Precedence groups this as 21, 38, or (33 with state 1).
			if( stage == 21 || stage == 38 || stage == 33 && state == 1 )
			{
				lastTime = currentTime2;
			}
			// Key 18 on stages 14 to 41 moves to stage 48 and keeps the old stage and state in
			// frameTimer and nextScreen. The current track id is recorded before the player is
			// halted.
			frameTimer = stage;
			nextScreen = state;
			startTime = System.currentTimeMillis();
			stage = 48;
			state = 0;
			needsRepaint = true;
			pendingAction2 = currentTrackId();
			haltPlayer();
		}
	}
}
