/*
 * Drives a complete tile-based game on a Nokia full-screen canvas. A serial loop runs updateState
 * and then paints synchronously, about fifteen times a second. A byte screen id chooses which
 * update and paint branch runs: intro, loading, menus, level intro, play, death, game over, level
 * clear, after saving, or the ending. Screen changes go through setScreen, either directly or
 * through the 127 "next" command; key handlers usually queue it in pendingCommand, and it is
 * applied at the start of the next update. Play state lives in static fields: a 34-by-7 tileGrid
 * (tile id in the low byte, per-cell data in the high byte), a scrolled 7-by-7 view of it, up to
 * ten pushable blocks, up to twelve actors, and spark, popup and power-up timers. Updates, paints
 * and key handlers are all synchronized on the canvas, so input changes state only between frames.
 */
package skate;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas principal. Gestiona menús, animación y toda la lógica del juego.
 *
 * Pantallas principales:
 * - menu: fondo animado y reenvío a main menu
 * - loading: carga recursos
 * - main menu / records / help / name entry / level select: submenús
 * - game: lógica de juego
 * - HUD, set anim, get ready, winner screen
 */
public class SkateCanvas extends FullCanvas
implements Runnable, GameData{

	// Helpers
	public static Random random;

	// Tamaño de pantalla y márgenes del tablero
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Screen x and y of the outermost cell centres, half a cell in from the board offsets. init
	 * sets them once, so a later change to boardOffsetX or boardOffsetY does not move them.
	 */
	public static short rightEdgeX;
	public static short leftEdgeX;
	public static short bottomEdgeY;
	public static short topEdgeY;

	// Offsets dibujados del tablero
	public static short boardOffsetX;
	/**
	 * These are normally 4 and 1. updateSparks shakes them at random while sparks run, and
	 * drawSparks puts 4 and 1 back afterwards. Every tile, block, spark and popup is drawn shifted
	 * by them, and drawGame clips the board to them.
	 */
	public static short boardOffsetY;

	// 1 -> limpiar la pantalla de juego en el siguiente frame
	public static byte redrawPending;

	// Recursos 
	public static SpriteSheet backgroundSheet;

	// HUD, música y efectos sonoros
	public static boolean savePrompt;
	/**
	 * titleMusic starts on the first loading frame and is stopped and dropped when a level intro
	 * begins. menuMusic starts on frame 5 of screen 7 and is stopped and dropped on entering
	 * loading.
	 */
	public static Sound titleMusic;
	public static Sound menuMusic;
	public static Sound fallSound;
	public static Sound hitSound;
	public static Sound bonusSound;
	public static Sound actionSound;
	public static Sound warningSound;
	public static Sound clearSound;
	public static Sound gameOverSound;

	public static short[] palettes;

	// Tabla de bloques / tiles
	public static SpriteSheet blockSheet;

	// Estado del scroll lateral
	public static short scrollX;
	// Velocidad extra del scroll (8 en el scroll automático)
	public static byte scrollBoost;
	// 1 -> scroll automático hasta centrar al player
	public static byte autoScroll;
	// Dirección del scroll: -1, 0, 1
	public static byte scrollDirection;
	/**
	 * resetPlayer sets scrollMax to 28 cell widths. updateScroll sets firstColumn to the grid
	 * column at the view's left edge, and pixelOffsetX to boardOffsetX minus the part of scrollX
	 * that falls inside one cell.
	 */
	public static short scrollMax;
	public static short firstColumn;
	public static short pixelOffsetX;
	// Índice de parpadeo mientras powerOffTimer se agota
	public static byte powerupIndex;
	// 0 = player no intenta empujar obstáculo
	// 3 = player empujando obstáculo
	public static byte pushState;
	// Índice de parpadeo del imán
	public static byte magnetIndex;
	// Mapas cargados desde recursos
	public static byte[] levelTiles;
	/**
	 * Zero-based: the HUD shows levelIndex+1 and level select allows 0 to 19. It indexes the
	 * per-level tables directly, and the level file and actor lists through levelOrder.
	 */
	public static int levelIndex;



	// Tablero lógico: byte bajo = tile, byte alto = datos extra
	public static short[] tileGrid;
	// Tiempo restante tras recoger el último coin
	public static byte clearCountdown;
	// Tabla de senos
	public static int[] sineTable;
	// Enemigos presentes en el nivel actual
	public static SpriteSheet enemySheet;
	/**
	 * Twelve Enemy objects are made once in init and reused. Only the first actorCount take part,
	 * and loadActors sets that count from the level's actor list, which must hold no more than
	 * twelve.
	 */
	public static Enemy[] actors;
	public static byte actorCount;
	// Tiempo del power up que hace parpadear a los enemigos
	public static short freezeTimer;
	// Tiempo del power up invulnerable
	public static short invulnTimer;
	/**
	 * Indexes into blinkPattern and invulnBlinkPattern. Each is raised once a frame, and only in
	 * the last pattern-length frames of its timer; both reset to 0 when their power-up is taken.
	 */
	public static short freezeFrame;
	public static short invulnFrame;

	// Índice de la siguiente puntuación de bonus
	public static byte popupScoreIndex;
	// Pool simple de textos de puntuación flotantes
	// Cada entrada: activa, tipo de puntuación, x, y actual
	public static short[] popups;
	/**
	 * Slots used since the pool was last empty. drawPopups sets it back to 0 only once no slot is
	 * still active.
	 */
	public static byte popupCount;

	// Sprites del player
	public static SpriteSheet playerSheet;



	// Posición del player en el tablero
	public static short playerX;
	/**
	 * Pixel position of the player's centre on the whole 34-column board, not on screen.
	 * tileIndexAt divides it by cellSize to find the cell.
	 */
	public static short playerY;
	// Índice de baldosín actual
	public static int currentTile;
	/**
	 * previousTile holds last frame's cell, so the one-shot tiles in handleTile fire only on
	 * entering a cell. tileCenterX/Y hold the centre of the cell under the player and are used to
	 * snap it there.
	 */
	public static int previousTile;
	public static short tileCenterX;
	public static short tileCenterY;

	// Posición del player en pantalla
	public static short screenPlayerX;
	/**
	 * Player centre on screen: board x minus scrollX plus boardOffsetX, and board y plus
	 * boardOffsetY. updateScroll decides scrolling from the x.
	 */
	public static short screenPlayerY;
	// 0 -> quieto
	// 3, 4, 1, 2
	public static byte moveDir;
	// 3 = izq      4 = der
	public static byte facingDir;
	// 5 idling
	// 6 moving
	// 7 acción (botón de fuego)
	// 8 dying
	public static byte playerState;
	// Animación del player
	// Timer que marca cuando la animación cambia de estado
	// pero la anterior misma termine de ejecutarse
	public static byte stateTimer;
	/**
	 * animId selects a row of animFrames and a pair in animInfo. animLength and animLoops come
	 * from that pair, and animFrame is the position within the row.
	 */
	public static byte animId;
	public static byte animLength;
	public static byte animLoops;
	public static byte animFrame;
	// Randomización para movimiento mientras permanece idle
	public static int idleTimer;
	// Frame actual a pintar
	public static short spriteFrame;
	/**
	 * Second value of a frame pair, read only during the action and during vertical walking. In
	 * the action it offsets the effect sprite; in vertical walking a value of 1 mirrors the player
	 * sprite.
	 */
	public static short spriteFrameExtra;
	// Player en muerte rebotando
	public static byte bounceVx;
	/**
	 * Bounce-death speed in pixels a frame. bounceVy is subtracted from playerY, so positive
	 * values rise, and movePlayer lowers it every second frame.
	 */
	public static byte bounceVy;
	// 0 -> muerte con rebote
	// 1 -> muerte por caida
	public static byte deathType;
	/**
	 * Counts down from 50 in a bounce death. The player holds still until it drops below 40, the
	 * warning sound plays at 40, and the death ends when it passes 0.
	 */
	public static byte deathTimer;
	// Número de vidas restantes
	public static byte lives;


	// Recursos de dibujado del juego activo
	public static SpriteSheet effectSheet;
	/**
	 * Frame 1 marks a remaining life and frame 0 a lost one; frameSizes[0] and [1] give the icon's
	 * width and height.
	 */
	public static SpriteSheet hudSheet;
	// Sprites de las chispas
	public static SpriteSheet itemSheet;



	// Chispas: por entrada fase, x, y, tile
	public static short[] sparkData;
	/**
	 * Non-zero while a magnet blast runs. spawnSparks sets it, and drawSparks clears it once no
	 * spark slot is active.
	 */
	public static short sparkCount;
	// Frames entre fases de las chispas
	public static byte sparkTimer;
	// Tile donde se ha activado
	public static short magnetTile;

	// Bounds del area donde se puede mover el player
	public static short maxPlayerX;
	/**
	 * Allowed range for playerX and playerY: half a cell in from each edge of the 34-by-7 board.
	 * loadLevel sets it, and clampPlayer applies it except while the player is dying.
	 */
	public static short minPlayerX;
	public static short maxPlayerY;
	public static short minPlayerY;
	// Gemas restantes en el nivel actual
	public static short coinsLeft;
	// Total de hazards en el nivel activo
	public static short hazardCount;
	/**
	 * Five shorts per pushable block: cell index, x and y pixel offset from that cell, and this
	 * frame's dx and dy. The fifty entries hold ten blocks.
	 */
	public static short[] hazards;
	// Snapshot de la vista actual
	public static short[] viewTiles;
	/**
	 * Last kind-1 tile id met by buildViewTiles, kept between frames. A moving block's own cell is
	 * painted with it.
	 */
	public static short lastViewTile;
	// Empuje causado por objeto bloqueando al player
	public static short pushDx;
	/**
	 * This frame's movement of the block the player overlaps. checkPushing copies it here and
	 * movePlayer adds it to the player.
	 */
	public static short pushDy;
	// Desplazamiento horizontal temporal causado por una cinta transportadora
	public static short slideDx;
	// Tiempo del power up que anula los tiles mortales
	public static short powerOffTimer;
	// Tiempo restante del power up del imán
	public static short magnetTimer;
	// Tiempo de parpadeo de las gemas tras pisar un tile tipo 4
	public static short flashTimer;
	// Estado del menú de pausa
	public static byte pauseState;
	/**
	 * Pause menu row: 0 resumes, 1 quits to the main menu with the score reset. drawPauseOverlay
	 * highlights row menuSelection, 12 pixels per row.
	 */
	public static byte menuSelection;


	// Recursos de menús y overlays
	public static SpriteSheet fontSheet;

	// Timers/textos de pantallas cortas (loading, overlay, winner)
	public static byte bannerTimer;
	/**
	 * Countdowns for the staged level-clear screen 9. Each starts at textSpacings.length-1 and is
	 * lowered in paint, one stage after another.
	 */
	public static byte bannerSecondTimer;
	public static byte bannerThirdTimer;
	// Roller screen en menú
	public static SpriteSheet rollerSheet;
	/**
	 * Running score: 50 per coin, popup bonuses, and a lives bonus per cleared level. It resets on
	 * a new game and on quitting from pause.
	 */
	public static int score;
	/**
	 * Three letters of the high-score name, each A to Z; nameCursor is the slot being edited, 0 to
	 * 2.
	 */
	public static char[] nameBuffer;
	public static byte nameCursor;
	// Progreso en el código de cheat (31 -> ninguno)
	public static byte codeIndex;
	// Código de cheat que se está introduciendo
	public static byte codeSet;
	// 1 -> no se pierden vidas
	public static byte cheatEnabled;


	/**
	 * Screen ids: 7 intro, 2 loading, 1 menus, 3 level intro, 4 play, 5 after a death, 6 game
	 * over, 9 level clear, 10 after saving, 8 ending.
	 */
	private byte screen;
	// Cambio de pantalla pendiente
	// 127 -> continue to next screen
	private byte pendingCommand;
	// Paso actual del cargador incremental
	private byte loadStep;
	// Contador de frames por pantalla
	private int frameCounter;
	/**
	 * Font.getFont(0, 1, 0) and (0, 1, 8) ask for the system face in bold, medium and small size.
	 * smallFont draws the popups, the pause menu and the banner.
	 */
	private Font largeFont;
	private Font smallFont;
	// Texto concatenado del submenú actual
	private String menuText;
	// Posición de inicio para dibujar el submenú con scroll
	private short menuX;
	// Índice de la opción seleccionada en el submenú
	private byte menuItem;
	// Submenú activo
	private byte menuId;
	// Vista/estado activa dentro del menú general
	// submenu 1 -> menu
	// submenu 0 -> mejores jugadores
	// submenu 2 -> help
	// submenu 3 -> grabar nombre
	// submenu 4 -> cargar nivel
	private byte subState;
	// Anchos en píxeles de cada opción del submenú
	private byte[] itemWidths;
	// Página visible en la ayuda
	private byte helpPage;
	// Teclas de dirección y fuego pulsadas
	private byte upHeld;
	/**
	 * Each is 1 while its key is down. stepAnim reads them to decide whether the action ends in
	 * walking or idling.
	 */
	private byte downHeld;
	private byte rightHeld;
	private byte leftHeld;
	private byte fireHeld;
	// Código temporal de la tecla actualmente presionada para pintar feedback
	private byte keyCode;

	/**
	 * If init throws before its last line, run is never called and no frames are scheduled.
	 */
	public SkateCanvas()
	{
		try
		{
			init();
		}
		catch (Exception exception) { }
	}

	/**
	 * One frame per event-loop pass: update, synchronous paint, then requeue through callSerially.
	 * Each pass lasts at least 66 ms, about 15 frames a second. The loop stops once
	 * MainClass.instance is null.
	 */
	public void run() {
		long start=System.currentTimeMillis();
		updateState();
		// repaint followed by serviceRepaints paints before the sleep, so each pass draws the
		// state it has just updated.
		repaint();
		serviceRepaints();
		try
		{
			// Sleeps only for what remains of 66 ms; a pass that already took longer sleeps 0.
			Thread.sleep(Math.max(0, 66-(System.currentTimeMillis()-start)));
		}
		catch (InterruptedException exception) { }

		if (MainClass.instance!=null)
			Display.getDisplay(MainClass.instance).callSerially(
				this);
	}

	/**
	 * Returns 0..max. A value from 0 to 99 is divided by 101/(max+1) and clamped. For max 10 the
	 * divisor is 9, so 99 gives 11, clamped to 10; for max 3 the divisor is 25 and results run
	 * 0..3. max must stay at 100 or below so the divisor is not zero.
	 */
	public static int randomBelow(int max) {
		int result=Math.abs(random.nextInt()) % 100/(101/(max+
			1));
		if (result>max)
			result=max;
		return result;
	}

	/**
	 * Calcula el siguiente índice de tile según la dirección.
	 * Si se sale de los límites devuelve -1.
	 */
	public static int nextTileIndex(int index, int dir) {
		int next=-1;
		int offset=0;
		if (dir==dirLeft)
			offset=-1;
		else if (dir==dirRight)
			offset=1;
		else if (dir==dirUp)
			offset=-34;
		else if (dir==dirDown)
			offset=34;
		// The grid is 34 columns by 7 rows, 238 cells, and only the total index is bounded. A left
		// step from column 0 therefore lands on column 33 of the row above: index 34 gives 33.
		if (index+offset>=0&&index+offset<238)
			next=index+offset;
		return next;
	}

	private void init() throws Exception {
		// Allocates the fixed tables: levelTiles 7×32, tileGrid 7×34, sparkData as 9 spark slots
		// of 4, viewTiles 7×7, hazards as 10 blocks of 5, and twelve actors. It then enters screen
		// 7 and runs the first frame itself, which schedules every later one.
		System.gc();
		nameBuffer=new char[3];
		random=new Random();
		savePrompt=false;
		cheatEnabled=0;
		boardOffsetX=4;
		boardOffsetY=1;
		redrawPending=1;
		levelIndex=0;
		levelTiles=new byte[224];
		score=0;
		upHeld=0;
		downHeld=0;
		rightHeld=0;
		leftHeld=0;
		fireHeld=0;
		keyCode=0;
		tileGrid=new short[238];
		sparkData=new short[36];
		actorCount=12;
		actors=new Enemy[actorCount];
		for (int i=0; i<actorCount; i++)
			actors[i]=new Enemy();
		viewTiles=new short[49];
		hazards=new short[50];
		frameCounter=0;
		pauseState=0;
		screenWidth=getWidth();
		screenHeight=getHeight();
		leftEdgeX=(short) (boardOffsetX+
			cellSize[0]/2);
		rightEdgeX=(short) (screenWidth
			-boardOffsetX-cellSize[0]/2);
		topEdgeY=(short) (boardOffsetY+
			cellSize[1]/2);
		bottomEdgeY=(short) (screenHeight
			-boardOffsetY-cellSize[1]/2);
		largeFont=Font.getFont(0, 1, 0);
		smallFont=Font.getFont(0, 1, 8);
		setScreen((byte) 7);
		pendingCommand=0;
		run();
	}

	private void resetLevel()
	{
		// Builds a fresh level for the level intro: tiles and blocks for levelIndex, the player at
		// its start, scrolling reset, every actor spawned and sparks cleared. Lives go back to 6
		// for each level, and the board offsets undo any spark shake.
		boardOffsetX=4;
		boardOffsetY=1;
		redrawPending=1;
		loadLevel();
		spawnPlayer();
		resetPlayer();
		loadActors(false);
		sparkCount=0;
		for (int slot=0; slot<9; slot++)
			sparkData[slot*4]=0;
		lives=6;
	}

	private synchronized void updateState()
	{
		// A queued screen change takes the whole frame: nothing else updates until the next pass.
		if (pendingCommand!=0)
		{
			setScreen(pendingCommand);
			pendingCommand=0;
			return;
		}
		if (pauseState==0)
		{
			// frameCounter stops while paused, so the 20-frame intro delay and tile animations
			// freeze too. If it wraps to 0 it jumps to 5000, so checks for frames 0, 1 and 2 do
			// not fire again.
			frameCounter++;
			if (frameCounter==0)
				frameCounter=5000;
		}
		if (screen==7)
		{
			// Screen 7 starts menuMusic on frame 5, and after frame 50 moves on to loading once
			// the sound reports state 1.
			if (frameCounter==5)
				playSound(menuMusic);
			if (frameCounter>50&&
				menuMusic.getState()==1)
				setScreen((byte) 127);
		}
		else if (screen==2)
		{
			// Loading starts titleMusic on its first frame. It then loads one resource per frame
			// while loadStep counts from 5 to 1, and opens the menu at 0.
			if (frameCounter==1)
				playSound(titleMusic);
			if (loadStep!=0)
				loadNextResource();
			else
				setScreen((byte) 127);
		}
		else if (screen==4&&
			pauseState==0&&frameCounter>20)
			updateGame();
	}

	private void updateGame()
	{
		// nextLevel may switch to screen 9, so the rest runs only if the screen is still 4.
		nextLevel();
		if (screen==4)
		{
			// clearCountdown stays at textSpacings.length-1 while coins remain. After the last coin,
			// nextLevel lowers it first, so the world runs one more frame at length-2 and then
			// freezes. Popups keep rising meanwhile.
			if (clearCountdown>textSpacings.length-3)
			{
				updateWorld();
				movePlayer();
				updateSparks();
				checkActorContact();
				stepAnim();
				updateActors();
			}
			updatePopups();
		}
	}

	private void nextLevel()
	{
		// Runs every play frame. Once coinsLeft is 0 it counts clearCountdown down, which also
		// sets the spacing of the cleared text in drawGame, and at 0 it ends the level.
		if (coinsLeft<=0)
		{
			if (clearCountdown!=0)
				clearCountdown--;
			else
			{
				levelIndex++;
				// The level bonus is lives left times this level's lifeBonuses entry. Screen 9
				// shows the same product.
				score+=lives*
					lifeBonuses[levelIndex-1];
				if (levelIndex==stageCount)
					setScreen((byte) 9);
				else
				{
					// unlockedLevel holds the highest unlocked level index. Level select accepts any
					// index up to it.
					if (levelIndex>
						MainClass.instance.unlockedLevel)
						MainClass.instance.unlockedLevel=
							levelIndex;
					// savePrompt makes the next level intro offer to save before play. It is not
					// set after the last stage, which goes from screen 9 straight to the ending.
					savePrompt=true;
					setScreen((byte) 9);
				}
				// Reset so the next level starts with a full countdown.
				clearCountdown=(byte) (textSpacings.length-1);
			}
		}
	}

	/**
	 * Pinta la pantalla actual.
	 * - En menu: fondo animado.
	 * - En loading: animación + barra.
	 * - En menú general: overlays y listas.
	 * - En juego: tablero, actores, overlays,
	 * - En otras pantallas: overlays de “ready”, “paused”, “winner”,.
	 */
	private synchronized void paintScreen(Graphics graphics)
	{
		DirectGraphics directGraphics=
			DirectUtils.getDirectGraphics(graphics);
		if (screen==7)
			drawBackground(graphics, directGraphics);
		else if (screen==2)
			drawLoading(graphics, directGraphics);
		else if (screen==5)
		{
			// Screens 5 and 3 share the image and HUD. The image branch runs while frameCounter is
			// at most 2; after that only the HUD is drawn over the image each frame.
			if (frameCounter<=2)
				drawIntroImage(directGraphics,
					"/skate/Resources/get_ready.bin");
			else if (frameCounter>2) {
				drawHud(directGraphics);
				drawHudBar(graphics, directGraphics);
			}
		}
		else if (screen==1)
			drawSubState(graphics, directGraphics);
		else if (screen==3)
		{
			if (frameCounter<=2)
				drawIntroImage(directGraphics,
					"/skate/Resources/get_ready.bin");
			else if (frameCounter>2)
			{
				drawHud(directGraphics);
				// With savePrompt set, the bar asks to save instead. It flashes orange every
				// fourth frame and shows the two soft-key choices that handleKeyAction reads on
				// this screen.
				if (savePrompt)
				{
					graphics.setColor(0xff555555);
					graphics.fillRect(0, hudTop,
						screenWidth, screenHeight-hudTop);
					graphics.setColor(0);
					graphics.fillRect(0, hudTop,
						screenWidth, 1);
					// When the test fails, the colour stays the black set just above, so the box
					// alternates between black and orange.
					if (frameCounter%4==0)
						graphics.setColor(0xffff7f00);
					graphics.fillRect(28, 109,
						screenWidth-50, screenHeight-hudTop-1);
					drawText(uiStrings[20],
						screenWidth/2+2, 111,
						0, 1, directGraphics);
					drawText(uiStrings[21], 2,
						111, 0, 4,
						directGraphics);
					drawText(uiStrings[22],
						screenWidth-2, 111,
						0, 8, directGraphics);
				}
				else
					drawHudBar(graphics, directGraphics);
			}
		}
		else if (screen==9)
		{
			graphics.setColor(0x9d3eb9); // morado
			if (bannerTimer!=0)
			{
				graphics.fillRect(0, 0, screenWidth,
					screenHeight);
				// Each stage runs while its timer counts down, with letter spacing
				// textSpacings[timer] animating the text. Stage three shows life icons and the
				// per-life bonus; the last line shows the total nextLevel already added.
				drawText(uiStrings[25], screenWidth/2, 10,
					textSpacings[bannerTimer], 1, directGraphics);
				bannerTimer--;
			}
			if (bannerTimer==0&&
				bannerSecondTimer!=0)
			{
				graphics.fillRect(0, 30, screenWidth,
					screenHeight-30);
				drawText(uiStrings[26], screenWidth/2, 30,
					textSpacings[bannerSecondTimer], 1,
					directGraphics);
				bannerSecondTimer--;
			}
			if (bannerSecondTimer==0&&
				bannerThirdTimer!=0)
			{
				graphics.fillRect(0, 48, screenWidth,
					screenHeight-48);
				// Six slots: icon frame 1 for each remaining life, frame 0 for the rest, slid
				// sideways by twice the current textSpacings value.
				for (int i=0; i<6; i++)
				{
					int frame=1;
					if (i>lives-1)
						frame=0;
					directGraphics.drawPixels(
						hudSheet.pixelRows[frame],
						miscTransparency[0], 0,
						hudSheet.frameSizes[0],
						8+i*19+textSpacings[
							bannerThirdTimer]*2,
						48, hudSheet.frameSizes[0],
						hudSheet.frameSizes[1], 0,
						4444);
				}
				// The per-life bonus of the level just cleared. nextLevel has already raised
				// levelIndex, hence levelIndex-1.
				drawText("X "+
						lifeBonuses[levelIndex-
						1], screenWidth/2, 70,
					textSpacings[bannerThirdTimer],
					1, directGraphics);
				bannerThirdTimer--;
			}
			if (bannerThirdTimer==0)
			{
				graphics.fillRect(0, 90, screenWidth,
					screenHeight-90);
				drawText(Integer.toString(lives*
					lifeBonuses[levelIndex-1]),
					screenWidth/2, 90, 0, 1, directGraphics);
			}
			drawHudBar(graphics, directGraphics);
		}
		else if (screen==10)
		{
			graphics.setColor(0x9d3eb9); // morado
			graphics.fillRect(0, 0, screenWidth,
				screenHeight);
			// Shown after saving from the level intro. The text eases in as bannerTimer counts
			// down to 0, then stays still.
			drawText(uiStrings[27],
				screenWidth/2, screenHeight/
				2-20,
				textSpacings[bannerTimer], 1,
				directGraphics);
			if (bannerTimer!=0)
				bannerTimer--;
			drawHudBar(graphics, directGraphics);
		}
		else if (screen==6)
		{
			graphics.setColor(0x9d3eb9); // morado
			graphics.fillRect(0, 0, screenWidth,
				screenHeight);
			// Game-over text, animated the same way from bannerTimer.
			drawText(uiStrings[24], screenWidth/2, 50,
				textSpacings[bannerTimer], 1, directGraphics);
			if (bannerTimer!=0)
				bannerTimer--;
			drawHudBar(graphics, directGraphics);
		}
		else if (screen==8)
		{
			// The ending image, streamed once as on the intro screens, then only the soft-key bar.
			if (frameCounter<=2)
				drawIntroImage(directGraphics,
					"/skate/Resources/end.bin");
			else if (frameCounter>2)
				drawHudBar(graphics, directGraphics);
		}
		else if (screen==4)
			drawGame(graphics, directGraphics);
	}

	private void drawHud(DirectGraphics graphics) {
		// Left-hand panel for the level and death intros: level number, six life icons placed at
		// lifeIconPositions, and the score. Palette row 3 is set first for the font.
		fontSheet.paletteRows[0]=3;
		drawText(uiStrings[13]+(levelIndex+1), 38,
			5, 0, 1, graphics);
		drawText(uiStrings[11], 36, 23, 0, 1, graphics);
		for (int i=0; i<6; i++)
		{
			int frame=1;
			if (i>lives-1)
				frame=0;
			graphics.drawPixels(hudSheet.pixelRows[frame],
				miscTransparency[0], 0, hudSheet.frameSizes[0],
				lifeIconPositions[i*2], lifeIconPositions[(i*2)+1],
				hudSheet.frameSizes[0],
				hudSheet.frameSizes[1], 0, 4444);
		}
		drawText(uiStrings[12], 36, 75, 0, 1, graphics);
		drawText(Integer.toString(score), 36, 91, 0, 1,
			graphics);
	}

	private void drawHudBar(Graphics graphics, DirectGraphics directGraphics)
	{
		// Grey soft-key bar from hudTop to the bottom, with a one-pixel black line on top and
		// uiStrings[14] centred.
		graphics.setColor(0xff555555);
		graphics.fillRect(0, hudTop, screenWidth,
			screenHeight-hudTop);
		graphics.setColor(0);
		graphics.fillRect(0, hudTop, screenWidth, 1);
		drawText(uiStrings[14], screenWidth/2,
			111, 0, 1, directGraphics);
	}

	/**
	 * Pinta el tablero y objetos del nivel
	 * 1) fondo negro si es primer frame o se solicita redraw
	 * 2) tiles visibles
	 * 3) hazards empujables
	 * 4) actores detrás del player
	 * 5) chispas
	 * 6) player
	 * 7) actores delante del player
	 * 8) popups de puntuación
	 * 9) overlay tras recoger el último coin
	 * 10) pausa o “get ready!”
	 */
	private void drawGame(Graphics graphics, DirectGraphics directGraphics)
	{
		// Only the first frame and the frame after a spark shake clear the whole screen. Other
		// frames repaint just the clipped board.
		if (frameCounter==1||redrawPending==1)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			redrawPending=0;
		}
		graphics.setClip(boardOffsetX, boardOffsetY, screenWidth-
			boardOffsetX*2, screenHeight-boardOffsetY*2);
		drawTiles(graphics);
		drawHazards(graphics);
		drawActors(graphics, directGraphics);
		drawSparks(directGraphics);
		drawPlayer(directGraphics);
		drawForegroundActors(directGraphics);
		drawPopups(graphics);
		// Once every coin is taken, the cleared text eases in as nextLevel lowers clearCountdown.
		if (coinsLeft<=0)
			drawText(uiStrings[23], screenWidth/2+
				5, 50, textSpacings[clearCountdown], 1,
				directGraphics);
		// The pause box takes priority over the ready banner shown in the first 20 frames.
		if (pauseState!=0)
			drawPauseOverlay(graphics);
		else if (frameCounter<20)
			drawBanner(uiStrings[3], graphics, 263127034);
	}

	private void setScreen(byte newScreen) {
		System.gc();
		// 127 means go to the screen that follows the current one; any other value becomes the new
		// screen directly. mode 3 makes the menu open name entry instead of the main list.
		int mode=1;
		if (newScreen!=127)
		{
			this.screen=newScreen;
			frameCounter=0;
		}
		else if (this.screen==7)
		{
			this.screen=2;
			frameCounter=0;
		}
		else if (this.screen==2)
			this.screen=1;
		else if (this.screen==1)
		{
			this.screen=3;
			frameCounter=0;
		}
		else if (this.screen==9)
		{
			// After the last stage's bonus the ending follows; otherwise the next level's intro.
			// The recursive call sets screen 8 and its frameCounter directly.
			if (levelIndex==stageCount)
				setScreen((byte) 8);
			else
				this.screen=3;
			frameCounter=0;
		}
		else if (this.screen==3||this.screen==10)
		{
			this.screen=4;
			frameCounter=0;
		}
		else if (this.screen==6)
		{
			this.screen=1;
			// Game over and the ending both lead to the menu, which opens name entry if the score
			// beats any table entry.
			if (hasHighScore())
				mode=3;
		}
		else if (this.screen==5)
		{
			// Leaving the death screen: with no lives left, game over. Otherwise play resumes on
			// the same level after blocks are reset and the player is respawned; only actors still
			// active are respawned.
			if (lives==0)
			{
				this.screen=6;
				playSound(gameOverSound);
			}
			else
			{
				this.screen=4;
				loadHazards();
				spawnPlayer();
				resetPlayer();
				loadActors(true);
			}
			frameCounter=0;
		}
		else if (this.screen==8)
		{
			this.screen=1;
			if (hasHighScore())
				mode=3;
		}
		if (this.screen==2)
		{
			// Entering loading frees the intro music and the background sheet before the large
			// sheets are created.
			menuMusic.stop();
			menuMusic=null;
			backgroundSheet=null;
			System.gc();
			// Five load steps, one per frame, counted down by loadNextResource.
			loadStep=5;
		}
		else if (this.screen==1)
		{
			if (mode==1)
			{
				setMenu((byte) 0, defaultMenuItems[0]);
				codeIndex=31;
			}
			else if (mode==3)
				openNameEntry();
			frameCounter=0;
		}
		else if (this.screen==3)
		{
			if (titleMusic!=null)
			{
				titleMusic.stop();
				titleMusic=null;
			}
			resetLevel();
		}
		else if (this.screen==5)
		{
			// Each death costs a life here unless the cheat is on. The check for zero lives
			// happens when this screen is left.
			if (cheatEnabled==0)
				lives--;
		}
		else if (this.screen==6)
			bannerTimer=(byte) (textSpacings.length-1);
		else if (this.screen==9)
		{
			bannerTimer=(byte) (textSpacings.length-1);
			bannerSecondTimer=(byte) (textSpacings.length-1);
			bannerThirdTimer=(byte) (textSpacings.length-1);
		}
	}

	private boolean hasHighScore()
	{
		// True if the score is above any of the five stored scores.
		boolean found=false;
		for (int idx=0; idx<5; idx++)
			if (MainClass.instance.highScores[idx]<score)
			{
				found=true;
				break;
			}
		return found;
	}

	private void resetPlayer()
	{
		// Scrolling restarts at the left edge. With scrollMax at 28 cell widths, firstColumn is at
		// most 28, so the seventh view column can reach index 34, which buildViewTiles fills with
		// tile 0. updateWorld then rebuilds the view.
		scrollX=0;
		scrollBoost=0;
		autoScroll=0;
		scrollDirection=0;
		scrollMax=(short) (28*cellSize[0]);
		updateWorld();
	}

	/**
	 * Actualiza la “capa mundo”
	 * 1. mueve scroll y hazards si el player no está muerto.
	 * 2. reconstruye viewTiles.
	 * 3. actualiza magnet.
	 * 4. decrementa timers (powerOffTimer, flashTimer, etc.).
	 */
	private void updateWorld() {
		// While the player is dying, the scroll, blocks and push state stay frozen, but the view,
		// magnet and timers keep running.
		if (playerState!=8)
		{
			updateScroll();
			moveHazards();
			pushState=checkPushing();
		}
		buildViewTiles();
		updateMagnet();
		if (powerOffTimer!=0)
		{
			powerOffTimer--;
			if (powerOffTimer<blinkPattern.length)
				powerupIndex++;
		}
		if (flashTimer!=0)
		{
			flashTimer--;
			// When the coin-restore flash ends, coins marked 2 in the high byte become plain,
			// uncollected coins again.
			if (flashTimer==0)
				for (int idx=0; idx<238; idx++)
				{
					short tile=tileGrid[idx];
					if (tileKinds[tile&0xff]==2&&
						(tile&0xff00)==0x200)
						tileGrid[idx]=(short) (tile&
							0xff);
				}
		}
	}

	/**
	 * Controla el desplazamiento horizontal del escenario según la
	 * posición del carácter en pantalla.
	 */
	private void updateScroll() {
		// Scrolling starts when the player passes scrollRightX going right or scrollLeftX going
		// left. Crossing autoScrollLeftX or autoScrollRightX starts an automatic scroll that runs
		// until the player is back at mid-screen.
		if (scrollDirection==0)
		{
			if (screenPlayerX>scrollRightX&&moveDir==dirRight)
				scrollDirection=1;
			else if (screenPlayerX<scrollLeftX&&moveDir==dirLeft)
				scrollDirection=-1;
			else if (screenPlayerX<autoScrollLeftX)
			{
				scrollDirection=-1;
				autoScroll=1;
			}
			else if (screenPlayerX>autoScrollRightX)
			{
				scrollDirection=1;
				autoScroll=1;
			}
		}
		else if (autoScroll==0)
		{
			// A normal scroll stops once the player falls back past scrollRightStopX or
			// scrollLeftStopX.
			if (scrollDirection==1&&
				screenPlayerX<scrollRightStopX||
				scrollDirection==-1&&
				screenPlayerX>scrollLeftStopX)
			{
				scrollDirection=0;
				scrollBoost=0;
			}
		}
		else if (scrollDirection==1&&
			screenPlayerX<screenWidth/2||
			scrollDirection==-1&&
			screenPlayerX>screenWidth/2)
		{
			scrollDirection=0;
			autoScroll=0;
			scrollBoost=0;
		}
		// Scrolls 8 px a frame, or 16 with scrollBoost; direction 0 means no scroll. Reaching 0 or
		// scrollMax clamps scrollX and stops the motion.
		scrollX+=(8+scrollBoost)*scrollDirection;
		if (scrollX>=scrollMax)
		{
			scrollX=scrollMax;
			scrollDirection=0;
			scrollBoost=0;
		}
		else if (scrollX<=0)
		{
			scrollX=0;
			scrollDirection=0;
			scrollBoost=0;
		}
		// Example: scrollX 40 with cells 18 px wide gives firstColumn 2 and pixelOffsetX 4 minus
		// 4, which is 0.
		firstColumn=(short) (scrollX/cellSize[0]);
		pixelOffsetX=(short) (boardOffsetX-scrollX%cellSize[0]);
	}

	private void startScroll()
	{
		// Called after a jump between paired tiles. It scrolls towards the player's half of the
		// screen at double speed until the player is back at mid-screen; movePlayer does nothing
		// while scrollBoost is set.
		if (screenPlayerX>screenWidth/2)
			scrollDirection=1;
		else
			scrollDirection=-1;
		// scrollBoost 8 makes updateScroll move 16 pixels a frame instead of 8.
		scrollBoost=8;
		autoScroll=1;
	}

	/**
	 * Reconstruye la ventana de tiles visibles a partir del scroll
	 * actual
	 */
	private void buildViewTiles() {
		// Fills viewTiles row by row with the image id for each visible cell, animating by tile
		// kind; columns past 33 become tile 0. Kind-8 cells show tile 44 during the power-off
		// effect. Kind-1 cells write back into tileGrid here, so the grid changes as part of
		// updateWorld.
		int index=0;
		for (int row=0; row<7; row++)
			for (int col=0; col<
				7; col++)
			{
				short tile;
				if (col+firstColumn<34)
					tile=tileGrid[col+
						(row*34)+
						firstColumn];
				else
					tile=0;
				// The index is row*34 + column + firstColumn. For example, row 2, view column 3
				// with firstColumn 5 reads cell 76.
				int tileId=tile&0xff;
				byte tileType=tileKinds[tileId];
				int tileExtra=(tile&0xff00)>>8;
				// A coin with high byte 1 shows image id+7. With high byte 2, during a restore
				// flash, it alternates between the two images, two frames each.
				if (tileType==2)
				{
					if (tileExtra==1||
						tileExtra==2&&
						frameCounter%4<=1)
						tileId+=7;
				}
				else if (tileType==1)
				{
					// Every fourth frame, a kind-1 cell gets a new random id from 8 to 11. It is
					// bumped by one, with 12 wrapping to 8, if it equals the stored value. The
					// write also clears the cell's high byte.
					lastViewTile=(short) tileId;
					if (frameCounter%4==0)
					{
						tileId=8+randomBelow(3);
						if (tileId==tileGrid[col+
							(row*34)+
							firstColumn]&&++tileId>11)
							tileId=8;
						tileGrid[col+(row*
							34)+firstColumn]=
							(short) tileId;
					}
				}
				else if (tileType==3&&tileExtra!=0)
					tileId=lastViewTile;
				else if (tileType==6)
				{
					// Conveyors cycle ids 29 to 32 every frame, in reverse when the high byte is
					// 4.
					int phase=frameCounter%4;
					if (tileExtra==4)
						phase=3-frameCounter%4;
					tileId=29+phase;
				}
				else if (tileType==7)
				{
					// Kind-7 cells, which handleTile makes deadly unless powerOffTimer runs, show
					// id+1 during that effect and swap in tile 19 near its end. Otherwise they
					// flicker to id+1 for three frames in six.
					if (powerOffTimer!=0)
					{
						tileId++;
						// In the last blinkPattern.length frames of the power-off power-up,
						// powerupIndex walks blinkPattern. Entries of 1 swap in tile 19, so the cells
						// blink.
						if (powerOffTimer< blinkPattern.length
							&&blinkPattern[powerupIndex]==
							1)
							tileId=19;
					}
					else if (frameCounter%
						6>2)
						tileId++;
				}
				else if (tileType==10)
					tileId+=frameCounter%4;
				else if (tileType==9&&
					magnetTile==col+(row*
					34)+firstColumn)
				{
					// Only the armed magnet cell changes: it shows id+1 while its timer runs,
					// dropping back to the plain id on blinkPattern entries of 1 near the end.
					if (magnetTimer!=0)
					{
						if (magnetTimer<
							blinkPattern.length)
						{
							if (blinkPattern[
								magnetIndex]!=1)
								tileId++;
						}
						else
							tileId++;
					}
				}
				else if (tileType==11)
				{
					if (frameCounter%6>2)
						tileId++;
				}
				else if (tileType==8&&
					powerOffTimer>0)
					tileId=44;
				viewTiles[index++]=(short) tileId;
			}
	}

	private void moveHazards()
	{
		// Moves each block 3 px a frame in the direction stored in its cell's high byte;
		// handleTile sets that direction when the player walks onto the block.
		for (int idx=0; idx<hazardCount; idx++)
		{
			short tile=tileGrid[hazards[idx*5]];
			byte direction=(byte) ((tile&0xff00)>>8);
			short nextTile=(short) nextTileIndex(
				hazards[idx*5], direction);
			int dx=0;
			int dy=0;
			if (direction!=dirNone)
			{
				if (direction==dirLeft)
					dx=-3;
				else if (direction==dirRight)
					dx=3;
				else if (direction==dirUp)
					dy=-3;
				else if (direction==dirDown)
					dy=3;
				// While the offsets are under 3 pixels, the cell ahead is checked. If blockWalkable
				// gives 0 for it, the block stops and its direction and offsets are cleared. A
				// step off the grid reads as tile 0.
				if (hazards[idx*5+1]<3&&
					hazards[idx*5+2]<3)
				{
					short nextValue=0;
					if (nextTile!=-1)
						nextValue=tileGrid[nextTile];
					if (blockWalkable[nextValue&0xff]==0)
					{
						tileGrid[hazards[idx*5]]=
							(short) (tile&0xff);
						dx=0;
						dy=0;
						hazards[idx*5+1]=0;
						hazards[idx*5+2]=0;
						direction=dirNone;
					}
				}
				// A block that has just stopped stores zero movement, so a player riding it stops
				// as well.
				hazards[idx*5+3]=(short) dx;
				hazards[idx*5+4]=(short) dy;
				if (direction!=dirNone)
				{
					hazards[idx*5+1]+=dx;
					hazards[idx*5+2]+=dy;
					// After a full cell width or height the block changes cell. The old cell
					// becomes tile 8, the cell ahead takes the block's value with its direction,
					// and the offset drops by one cell: with 16-px cells, 18 becomes 2.
					if (Math.abs(hazards[idx*5+1])>=cellSize[0]
						||Math.abs(hazards[idx*5+2])>=
						cellSize[1])
					{
						tileGrid[hazards[idx*5]]=8;
						hazards[idx*5]=nextTile;
						tileGrid[hazards[idx*5]]=tile;
						if (Math.abs(hazards[idx*5
							+1])>=cellSize[0])
						{
							if (hazards[idx*5+1]< 0)
								hazards[idx*5+1]+=
									cellSize[0];
							else
								hazards[idx*5+1]-=
									cellSize[0];
						}
						if (Math.abs(hazards[idx*5+2])>=
							cellSize[1])
						{
							if (hazards[idx*5+2]< 0)
								hazards[idx*5+2]+=
									cellSize[1];
							else
								hazards[idx*5+2]-=
									cellSize[1];
						}
					}
				}
			}
		}
	}

	private void drawTiles(Graphics graphics)
	{
		// Draws the 7×7 viewTiles starting at pixelOffsetX, so a partly scrolled column slides in
		// under the clip.
		int index=0;
		for (int row=0; row<7; row++)
			for (int col=0; col<
				7; col++)
				graphics.drawImage(blockSheet.
					images[viewTiles[index++]],
					col*cellSize[0]+pixelOffsetX,
					(row*cellSize[1])+boardOffsetY, 0);
	}

	/**
	 * Dibuja hazards empujables.
	 */
	private void drawHazards(Graphics graphics)
	{
		for (int idx=0; idx<hazardCount; idx++)
		{
			short hazardTile=hazards[idx*5];
			short tileValue=tileGrid[hazardTile];
			// Only moving blocks are drawn here, at their pixel offset. A block at rest is drawn
			// as part of the tile layer.
			if ((tileValue&0xff00)>>8!=0)
			{
				// Example: cell 73 is row 2, column 5. With firstColumn 3, (73-3)%34 gives view
				// column 2, and 73/34 gives row 2.
				int px=(hazardTile-firstColumn)%
					34*cellSize[0];
				int py=hazardTile/
					34*cellSize[1];
				graphics.drawImage(blockSheet.
					images[tileValue&0xff],
					px+pixelOffsetX+hazards[idx*5+1],
					py+hazards[idx*5+2]+boardOffsetY, 0);
			}
		}
	}

	private void spawnPlayer()
	{
		// The player starts idle and facing right, at the centre of column 2, row 4. currentTile 0
		// makes the first cell reached count as newly entered.
		playerState=5;
		moveDir=dirRight;
		facingDir=dirRight;
		currentTile=0;
		stateTimer=0;
		slideDx=0;
		playerX=(short) (2*cellSize[0]
			+cellSize[0]/2);
		playerY=(short) (4*cellSize[1]
			+cellSize[1]/2);
		setAnim((byte) 127);
		screenPlayerX=(short) (playerX+boardOffsetX);
		screenPlayerY=(short) (playerY+boardOffsetY);
	}

	/**
	 * Mueve al player el frame actual mientras no haya scroll
	 * automático.
	 * 1) Aplica desplazamiento según el estado (moviéndose, acción o
	 * muerte con rebote).
	 * 2) Añade el empuje de hazards y de cintas transportadoras.
	 * 3) Limita las coordenadas al tablero.
	 * 4) Actualiza la baldosa actual.
	 * 5) Aplica tiles, colisiones y recogida de coins.
	 * 6) Calcula coordenadas de pantalla.
	 */
	private void movePlayer()
	{
		// Nothing moves during a boosted auto-scroll. Only the screen position below is refreshed,
		// so the player is seen sliding back to mid-screen.
		if (scrollBoost==0)
		{
			if (playerState==6)
			{
				// Walking moves 3 px a frame and the action 4 px, along moveDir.
				if (moveDir==dirRight)
					playerX+=3;
				else if (moveDir==dirLeft)
					playerX-=3;
				else if (moveDir==dirUp)
					playerY-=3;
				else if (moveDir==dirDown)
					playerY+=3;
			}
			else if (playerState==7)
			{
				if (moveDir==dirRight)
					playerX+=4;
				else if (moveDir==dirLeft)
					playerX-=4;
				else if (moveDir==dirUp)
					playerY-=4;
				else if (moveDir==dirDown)
					playerY+=4;
			}
			else
				if (playerState==8&&
				deathType==0&&deathTimer<40)
			{
				// Bounce death: after the first 10 of its 50 frames, the player flies by bounceVx
				// and bounceVy. Every second frame vy drops by 2 plus 6*|vy|/screenHeight, so the
				// player rises from 8 and then falls.
				playerX+=bounceVx;
				playerY-=bounceVy;
				if (frameCounter%2==0)
					bounceVy-=2+
						Math.abs(6*bounceVy/screenHeight);
			}
			// Idle or walking players ride any block they overlap and are carried by conveyors.
			if (playerState==6||playerState==5)
			{
				if (pushState!=0)
				{
					playerX+=pushDx;
					playerY+=pushDy;
				}
				playerX+=slideDx;
			}
			clampPlayer();
			updateTileUnderPlayer();
			// During the action, tile effects are skipped. Coins are collected only once animId is
			// no longer 5.
			if (playerState==7)
			{
				checkCollision();
				if (animId!=5)
					collectCoinsAround();
			}
			else
				if (playerState==6||
				playerState==5)
			{
				handleTile();
				checkCollision();
				collectCoinsAround();
			}
		}
		screenPlayerX=(short) (playerX-scrollX+
			boardOffsetX);
		screenPlayerY=(short) (playerY+boardOffsetY);
	}

	private void clampPlayer()
	{
		// A dying player is not clamped, so the bounce can carry it off the board.
		if (playerState!=8)
		{
			if (playerX<=minPlayerX)
				playerX=minPlayerX;
			else if (playerX>=maxPlayerX)
				playerX=maxPlayerX;
			if (playerY<=minPlayerY)
				playerY=minPlayerY;
			else if (playerY>=maxPlayerY)
				playerY=maxPlayerY;
		}
	}

	private void updateTileUnderPlayer()
	{
		// During the action, currentTile keeps the 0 set by pressFire, while the tile centre still
		// follows the player for snapping.
		int tileIndex=tileIndexAt((short) 0, (short) 0);
		if (playerState!=7)
		{
			previousTile=currentTile;
			currentTile=tileIndex;
		}
		tileCenterX=(short) (tileIndex%
				34*cellSize[0]
			+cellSize[0]/2);
		tileCenterY=(short) (tileIndex/
				34*cellSize[1]
			+cellSize[1]/2);
	}

	private void setAnim(byte anim) {
		animId=anim;
		// 127 picks the animation from playerState, moveDir and deathType; any other value is used
		// as given. Idle also rearms idleTimer to 15..25 frames.
		if (anim==127)
		{
			if (playerState==5)
			{
				if (moveDir==dirUp)
					animId=1;
				else
					animId=0;
				idleTimer=randomBelow(10)+15;
			}
			else if (playerState==6)
			{
				if (moveDir!=dirRight&&
					moveDir!=dirLeft)
				{
					if (moveDir==dirUp)
						animId=3;
					else if (moveDir==dirDown)
						animId=4;
					else
						animId=0;
				}
				else
					animId=2;
			}
			else if (playerState==7)
			{
				// 22 is the action's length in frames, counted down by stepAnim.
				animId=5;
				stateTimer=22;
			}
			else if (playerState==8)
				if (deathType==0)
					animId=7;
				else if (deathType==1)
					animId=8;
		}
		// animInfo holds a pair per animation: its length, and a hold flag that keeps the last
		// frame when it is 1.
		animLength=animInfo[animId*2];
		animLoops=animInfo[(animId*2)+1];
		animFrame=0;
		updateSpriteFrame();
	}

	private void stepAnim() {
		if (playerState==5)
		{
			// When idleTimer runs out, an idle flourish plays: animation 11 when facing up, else 9
			// or 10 at random. The timer is then rearmed.
			if (--idleTimer==0)
			{
				if (moveDir==dirUp)
					setAnim((byte) 11);
				else if (randomBelow(1)==0)
					setAnim((byte) 9);
				else
					setAnim((byte) 10);
				idleTimer=randomBelow(10)+15;
			}
		}
		else if (playerState==7)
		{
			stateTimer--;
			// stateTimer starts at 22. At animInfo[12] the wind-down animation 6 begins. At 0 the
			// player moves on if any direction is held, else goes idle.
			if (stateTimer==animInfo[12])
				setAnim((byte) 6);
			else if (stateTimer==0)
			{
				if (upHeld!=1&&downHeld!=1&&
					rightHeld!=1&&leftHeld!=1)
					playerState=5;
				else
					playerState=6;
				setAnim((byte) 127);
			}
		}
		else if (playerState==8)
		{
			int done=0;
			// A fall ends when its animation reaches the last frame; a bounce ends when deathTimer
			// passes 0. Either way, pendingCommand 5 moves to the death screen on the next frame.
			if (deathType==1)
			{
				if (animFrame+1==animLength)
					done=1;
			}
			else if (deathType==0)
			{
				if (deathTimer==40)
					playSound(warningSound);
				if (deathTimer--==0)
					done=1;
			}
			if (done==1)
				pendingCommand=5;
		}
		updateSpriteFrame();
		// animLoops 1 holds the last frame; any other value loops the animation.
		if (++animFrame==animLength)
			if (animLoops==1)
				animFrame=(byte) (animLength-1);
			else
				animFrame=0;
	}

	private void updateSpriteFrame()
	{
		// Rows for the action and for vertical walking store frame pairs, so the index doubles:
		// animFrame*2 is the frame and animFrame*2+1 its extra value. Other rows hold single frame
		// numbers.
		if (playerState!=7&&(playerState!=6||
			moveDir!=dirUp&&moveDir!=dirDown))
			spriteFrame=(short) (animFrames[animId]
				[animFrame]);
		else
		{
			spriteFrame=(short) (animFrames[animId]
				[animFrame*2]);
			spriteFrameExtra=(short) (animFrames[animId]
				[(animFrame*2)+1]);
		}
	}

	/**
	 * Pinta el player con todos los efectos dictados por su estado
	 * interno.
	 */
	private void drawPlayer(DirectGraphics graphics)
	{
		// Drawing is skipped once the death has ended and the death screen is pending.
		if (pendingCommand==5)
			return;
		int flip=0;
		// Facing right mirrors the sprite.
		if (facingDir==dirRight)
			flip=DirectGraphics.FLIP_HORIZONTAL;
		// While walking up or down, an extra value of 1 inverts the mirroring for that frame.
		if (playerState==6&&(moveDir==dirUp||
			moveDir==dirDown)&&spriteFrameExtra==
			1)
			if (flip==0)
				flip=DirectGraphics.FLIP_HORIZONTAL;
			else
				flip=0;
		// The action draws the effect sprite centred on the player, shifted diagonally by the
		// frame's extra value.
		if (playerState==7&&frameCounter>20)
		{
			short effectWidth=effectSheet.frameSizes[0];
			short effectHeight=effectSheet.frameSizes[1];
			int effectX=screenPlayerX-
				effectWidth/2+spriteFrameExtra;
			int effectY=screenPlayerY-
				effectHeight/2+spriteFrameExtra;
			graphics.drawPixels(effectSheet.pixelRows[0],
				miscTransparency[0], 0, effectWidth, effectX,
				effectY, effectWidth, effectHeight,
				flip, 4444);
		}
		// Until frame 21 of the screen, and once all coins are gone, the player shows the fixed
		// frame animFrames[0][0], mirrored.
		if (frameCounter>20&&coinsLeft>0)
		{
			// playerFrameOffsets holds each frame's anchor, so frames of different sizes stay
			// placed on the player's point.
			int drawX=screenPlayerX-
				playerFrameOffsets[spriteFrame*2];
			int drawY=screenPlayerY-
				playerFrameOffsets[(spriteFrame*2)+1];
			graphics.drawPixels(playerSheet.
				pixelRows[spriteFrame], playerTransparency[0],
				0, playerSheet.frameSizes[(spriteFrame*2)],
				drawX, drawY, playerSheet.frameSizes[(
				spriteFrame*2)], playerSheet.frameSizes[(
				spriteFrame*2)+1], flip, 4444);
		}
		else
		{
			int drawX=screenPlayerX-
				playerFrameOffsets[animFrames[0][0]*2];
			int drawY=screenPlayerY-
				playerFrameOffsets[(animFrames[0][0]*2)+
				1];
			graphics.drawPixels(playerSheet.pixelRows[
				animFrames[0][0]], playerTransparency[0], 0,
				playerSheet.frameSizes[(animFrames[0][0]*
				2)], drawX, drawY, playerSheet.
				frameSizes[(animFrames[0][0]*2)], playerSheet.
				frameSizes[(animFrames[0][0]*2)+1], DirectGraphics.FLIP_HORIZONTAL, 4444);
		}
	}

	/**
	 * Inicia el modo muerte elegido.
	 * - muerte rebote por criatura o tile mortífero
	 * - muerte por caida en un hueco
	 */
	private void startDeath(byte type)
	{
		playerState=8;
		deathType=type;
		setAnim((byte) 127);
		if (deathType==0)
		{
			// Bounce: 50 frames, starting upwards at 8 px and sideways at 3 px towards the screen
			// centre. The sign is flipped when the player is on the right half.
			deathTimer=50;
			bounceVy=8;
			bounceVx=3;
			if (screenPlayerX>screenWidth/2)
				bounceVx=(byte) - bounceVx;
		}
		else if (deathType==1)
		{
			// A fall snaps the player to the centre of the cell it fell into.
			playerX=tileCenterX;
			playerY=tileCenterY;
			playSound(fallSound);
		}
	}

	private void checkActorContact()
	{
		if (playerState==8)
			return;
		// Boxes touch when both axes overlap: bit 1 marks x and bit 2 marks y, so hit is 3 only
		// for both. Actors of type 2 (low nibble of flags) can touch only during the action, and
		// all others only outside it. Actors that are inactive or have a non-zero flashTimer are
		// ignored.
		int left=playerX-
			playerHitbox[0]/2;
		int top=playerY-playerHitbox[1]/2;
		byte hit=0;
		for (int actorIndex=0; actorIndex<actorCount; actorIndex++)
		{
			hit=0;
			if (((actors[actorIndex].flags&0xf)!=2||
				playerState==7)&&
				((actors[actorIndex].flags&0xf)==2||
				playerState!=7)&&
				actors[actorIndex].flashTimer==0&&
				actors[actorIndex].active)
			{
				int actorLeft=actors[actorIndex].posX-
					hitboxSize[0]/2;
				int actorTop=actors[actorIndex].posY-
					hitboxSize[1]/2;
				if (left>actorLeft)
				{
					if (left<actorLeft+
						hitboxSize[0])
						hit|=1;
				}
				else
					if (actorLeft<
					left+playerHitbox[0])
					hit|=1;
				if (top>actorTop)
				{
					if (top<actorTop+
						hitboxSize[1])
						hit|=2;
				}
				else
					if (actorTop<top+
					playerHitbox[1])
					hit|=2;
				// Only the first touching actor counts. Flag-0x40 actors switch to frame 11 and
				// still kill. Outside the action, an actor without 0x40 and not of type 2 is
				// removed while invulnTimer runs, and the player survives.
				if (hit==3)
				{
					if ((actors[actorIndex].flags&0x40)
						==0x40&&playerState!=7)
					{
						actors[actorIndex].frame=11;
						actors[actorIndex].animIndex=1;
					}
					if ((actors[actorIndex].flags&0x40)
						!=0x40&&(actors[actorIndex].
						flags&0xf)!=
						2&&invulnTimer!=0
						&&playerState!=7)
					{
						actors[actorIndex].deactivate();
						playSound(hitSound);
						hit=0;
					}
					break;
				}
			}
		}
		if (hit==3)
			startDeath((byte) 0);
	}

	private void handleTile()
	{
		// Applies the cell under an idle or walking player each frame. The kinds tested against
		// previousTile fire only on entering a cell.
		short tileValue=tileGrid[currentTile];
		short tileKind=tileKinds[tileValue&0xff];
		short tileExtra=(short) ((tileValue&0xff00)
			>>8);
		// slideDx is cleared first, so a conveyor pushes only while the player stands on it.
		slideDx=0;
		// Kind 1 kills by falling unless the player overlaps a moving block (pushState non-zero).
		if (tileKind==1)
		{
			if (pushState==0)
				startDeath((byte) 1);
		}
		else if (tileKind==3&&
			playerState==6)
		{
			// Walking onto a resting block whose next cell in that direction is kind 1 starts it
			// moving that way. The direction goes into the cell's high byte, the player stops idle
			// at the cell centre, and pushState 3 marks it as riding from this frame.
			if (tileExtra==0)
			{
				int target=nextTileIndex(currentTile,
					moveDir);
				if (target!=-1&&
					tileKinds[tileGrid[target]&0xff]==
					1)
				{
					tileGrid[currentTile]|=(moveDir<< 8);
					playerX=tileCenterX;
					playerY=tileCenterY;
					playerState=5;
					setAnim((byte) 127);
					pushState=3;
				}
			}
		}
		else
			if (tileKind==4&&
			currentTile!=previousTile)
		{
			// Restores collected coins in the seven visible columns. Each coin cell with high byte
			// 1 gets high byte 2 and counts towards coinsLeft again. collectCoin refuses them for
			// the first six of the 12 flash frames.
			flashTimer=12;
			playSound(actionSound);
			for (int row=0; row<7; row++)
				for (int col=0; col<
					7; col++)
				{
					if (col+firstColumn<
						34)
					{
						short cell=
							tileGrid[
							col+(row*34)+
							firstColumn];
						if (tileKinds[cell&0xff]==
							2&&
							(cell&0xff00)==
							0x100)
						{
							tileGrid[col+(row*
								34)+
								firstColumn]=
								(short) ((
								cell&0xff)|
								0x200);
							coinsLeft++;
						}
					}
				}
		}
		else if (tileKind==6)
		{
			// Conveyors push 5 px a frame: +5 with high byte 4 (tile 29 in loadLevel), -5
			// otherwise.
			slideDx=-5;
			if (tileExtra==4)
				slideDx=5;
		}
		else
			if (tileKind==7&&
			powerOffTimer==0)
			startDeath((byte) 0);
		else
			if (tileKind==5&&
			currentTile!=previousTile)
		{
			playSound(actionSound);
			// Runs freezeTimer for 200 frames, then replaces the pickup cell with a shaded tile
			// from rebuildTile.
			freezeTimer=200;
			freezeFrame=0;
			rebuildTile(currentTile);
		}
		else
			if (tileKind==8&&
			currentTile!=previousTile)
		{
			playSound(actionSound);
			// For 100 frames, kind-7 cells stop killing and kind-8 cells show tile 44.
			powerOffTimer=100;
			powerupIndex=0;
		}
		else
			if (tileKind==10&&
			currentTile!=previousTile)
		{
			// The high byte holds the paired cell's column, and the player moves to its centre in
			// the same row. Refreshing the tile here makes the arrival cell current, so the next
			// frame does not see it as newly entered and jump back.
			playerX=(short) (tileExtra*cellSize[0]
				+cellSize[0]/2);
			playerY=tileCenterY;
			updateTileUnderPlayer();
			screenPlayerX=(short) (playerX-
				scrollX+boardOffsetX);
			screenPlayerY=(short) (playerY+
				boardOffsetY);
			startScroll();
		}
		else if (tileKind==9&&
			magnetTimer==0&&magnetTile==
			0)
		{
			// The magnet goes off blinkPattern.length + 5 frames after being stepped on. Only one
			// can be armed at a time.
			magnetTimer=(short) (blinkPattern.length+5);
			magnetTile=(short) currentTile;
			magnetIndex=0;
		}
		else if (tileKind==11)
		{
			playSound(actionSound);
			invulnTimer=300;
			invulnFrame=0;
			// Invulnerability lasts 300 frames, and the pickup cell is replaced the same way.
			rebuildTile(currentTile);
		}
	}

	/**
	 * Puts tile 12 + shadeVariants[mask] in the cell, where bits 1, 2 and 4 mean the up-left, up
	 * and left cells are kind 0 (mask 0..7). Off-grid neighbours fall back to cell 0. High byte 1
	 * is set.
	 */
	private void rebuildTile(int index) {
		int up=nextTileIndex(index, dirUp);
		if (up==-1)
			up=0;
		int left=nextTileIndex(index, dirLeft);
		if (left==-1)
			left=0;
		int upLeft=nextTileIndex(left, dirUp);
		if (upLeft==-1)
			upLeft=0;
		byte mask=0;
		if (tileKinds[tileGrid[upLeft]&
			0xff]==0)
			mask|=1;
		if (tileKinds[tileGrid[up]&0xff]==0)
			mask|=2;
		if (tileKinds[tileGrid[left]&0xff]==
			0)
			mask|=4;
		tileGrid[index]=(short) ((12+
			shadeVariants[mask])|0x100);
	}

	/**
	 * Detecta si el player está empujando
	 * un hazard.
	 */
	private byte checkPushing()
	{
		// Returns 3 and sets pushDx and pushDy when the player's hitbox overlaps a moving block,
		// else 0 with no push. Resting blocks are skipped, and a block's box is one cell at its
		// pixel offset.
		byte result=0;
		pushDx=0;
		pushDy=0;
		for (int idx=0; idx<hazardCount; idx++)
		{
			short hazardTile=hazards[idx*5];
			short tileValue=tileGrid[hazardTile];
			result=0;
			if ((tileValue&0xff00)>>8!=0)
			{
				int left=playerX
					-playerHitbox[0]/2;
				int top=playerY-playerHitbox[1]/2;
				short hazardX=(short) ((hazards[idx*5]
					%34*cellSize[0])
					+hazards[(idx*5)+1]);
				short hazardY=(short) ((hazards[idx*5]
					/34*cellSize[1])
					+hazards[(idx*5)+2]);
				if (left>hazardX)
				{
					if (left<hazardX+cellSize[0])
						result|=1;
				}
				else if (hazardX<left+
					playerHitbox[0])
					result|=1;
				if (top>hazardY)
				{
					if (top<hazardY+
						cellSize[1])
						result|=2;
				}
				else if (hazardY<top+
					playerHitbox[1])
					result|=2;
				if (result==3)
				{
					pushDx=hazards[(idx*5)+3];
					pushDy=hazards[(idx*5)+4];
					break;
				}
			}
		}
		if (result!=3)
			result=0;
		return result;
	}

	/**
	 * Crea las chispas alrededor del tile del imán, saltando las
	 * celdas sólidas.
	 */
	private void spawnSparks()
	{
		// Slot 0 is the magnet cell itself. Slots 1..4 move along the row by sparkOffsets[slot*2]
		// columns, and slots 5..8 along the column by sparkOffsets[slot*2+1] rows.
		sparkCount=0;
		sparkTimer=2;
		int tile=0;
		int centerX=magnetTile%34*cellSize[0]+cellSize[0]/2;
		int centerY=magnetTile/34*cellSize[1]+cellSize[1]/2;
		for (int slot=0; slot<9; slot++)
		{
			if (slot!=0)
			{
				int offset=sparkOffsets[slot*2];
				if (slot>4)
					offset=sparkOffsets[(slot*2)+1]*34;
				if (magnetTile+offset>=0&&magnetTile+offset<238)
					tile=magnetTile+offset;
				// A kind-0 cell at an odd slot also skips the next slot, so the spark beyond it in
				// that pair is not placed. An off-grid offset keeps the previous cell.
				if (tileKinds[tileGrid[tile]&0xff]==0)
				{
					if (slot%2!=0)
						slot++;
					continue;
				}
			}
			else
				tile=magnetTile;
			// The spark is centred on its cell; the stored x and y are its top-left corner.
			int sparkX=centerX+sparkOffsets[slot*2]*cellSize[0];
			int sparkY=centerY+sparkOffsets[(slot*2)+1]*cellSize[1];
			// The start phase is 3 - |dx+dy|, so sparks farther from the magnet start lower and
			// reach each sparkFrames step later.
			sparkData[sparkCount*4]=(short) (3-Math.abs(
				sparkOffsets[slot*2]+sparkOffsets[(slot*2)+1]));
			sparkData[(sparkCount*4)+1]=(short) (sparkX-
				itemSheet.frameSizes[0]/2);
			sparkData[(sparkCount*4)+2]=(short) (sparkY-
				itemSheet.frameSizes[1]/2);
			sparkData[(sparkCount*4)+3]=(short) tile;
			sparkCount++;
		}
	}

	private void updateMagnet()
	{
		// Counts the armed magnet down. On the frame after the timer expires, with magnetIndex
		// non-zero, the blast fires: the cell is rebuilt, sparks spawn, a 300 ms vibration runs
		// and the magnet is disarmed.
		if (magnetTimer!=0)
		{
			magnetTimer--;
			if (magnetTimer<blinkPattern.length)
				magnetIndex++;
			if (magnetTimer==0)
				playSound(bonusSound);
		}
		else if (magnetIndex!=0)
		{
			rebuildTile(magnetTile);
			spawnSparks();
			vibrate(300);
			magnetIndex=0;
			magnetTile=0;
		}
	}

	private void updateSparks()
	{
		if (sparkCount!=0)
		{
			// While sparks run, the board shakes: x offset 1..7 and y offset -2..4, chosen anew
			// each frame.
			boardOffsetX=(short) (1+randomBelow(6));
			boardOffsetY=(short) (-2+randomBelow(6));
			// Every second frame, each active spark advances one phase; reaching
			// sparkFrames.length turns it off (phase 0).
			if (--sparkTimer==0)
			{
				sparkTimer=2;
				for (int slot=0; slot<9; slot++)
				{
					if (sparkData[slot*4]!=0)
						if (++sparkData[
							slot*4]==sparkFrames.
							length)
							sparkData[slot*4]=0;
				}
			}
			// Slot 0, the magnet cell, is checked even when its phase is 0.
			for (int slot=0; slot<9; slot++)
				if (sparkData[slot*4]!=0||
					slot==0)
				{
					if (sparkData[(slot*4)+3]==
						tileIndexAt((short) 0, (short) 0))
					{
						// On the player's cell a spark kills only at sparkFrames step 3 and never
						// during the action. On other cells it removes every active actor there,
						// at any step.
						if (sparkFrames[
							sparkData[slot*4]]==3&&
							playerState!=7)
							startDeath((byte) 0);
					}
					else
						for (int actorIndex=0; actorIndex
							< actorCount; actorIndex++)
							if (actors[actorIndex].active
								&&actors[actorIndex].tileIndex
								==sparkData[(slot*4)+3])
								actors[actorIndex].deactivate();
				}
		}
	}

	private void drawSparks(DirectGraphics graphics)
	{
		if (sparkCount!=0)
		{
			int anySpark=0;
			for (int slot=0; slot<9; slot++)
				if (sparkData[slot*4]!=0)
				{
					// sparkFrames maps phase-1 to an image: a value of 1 draws nothing, and any
					// other value n draws itemSheet image n-2.
					byte spriteId=
						sparkFrames[
						sparkData[slot*4]-1];
					if (spriteId!=1)
					{
						short sx=(short)
							(sparkData[
							(slot*4)+1]-
							scrollX+boardOffsetX);
						short sy=(short)
							(sparkData[
							(slot*4)+2]+
							boardOffsetY);
						graphics.drawImage(
							itemSheet.images[
							spriteId-2],
							sx, sy, 0, 0);
					}
					anySpark=1;
				}
			if (anySpark==0)
			{
				sparkCount=0;
				boardOffsetX=4;
				boardOffsetY=1;
				redrawPending=1;
			}
		}
	}

	public static void addPopup(int x, int y) {
		// Ten slots of four shorts: active, bonus index, x, y. Each call adds the next
		// popupScores entry to score; loadActors resets the index, which must stay inside the
		// table. Slots are reused only after none is visible, so an eleventh popup in flight is
		// dropped with its points.
		if (popupCount>9)
			return;
		popups[popupCount*4]=1;
		popups[(popupCount*4)+1]=popupScoreIndex;
		score+=popupScores[popupScoreIndex];
		popups[(popupCount*4)+2]=(short) x;
		popups[(popupCount*4)+3]=(short) y;
		popupCount++;
		popupScoreIndex++;
	}

	private void updatePopups()
	{
		if (popupCount!=0)
			for (int idx=0; idx<popupCount; idx++)
				if (popups[idx*4]!=0)
				{
					// Popups rise 4 px a frame and end at y 0.
					popups[(idx*4)+3]-=
						4;
					if (popups[(idx*4)+
						3]<=0)
						popups[idx*4]=0;
				}
	}

	private void drawPopups(Graphics graphics)
	{
		int anyVisible=0;
		if (popupCount!=0)
		{
			graphics.setFont(smallFont);
			for (int idx=0; idx<popupCount; idx++)
			{
				if (popups[idx*4]!=0)
				{
					anyVisible=1;
					short px=(short)
						(popups[(idx*4)+
						2]-scrollX+
						boardOffsetX);
					short py=(short)
						(popups[(idx*4)+
						3]+boardOffsetY);
					String text=Integer.toString(
						popupScores[popups[(idx*4)+
						1]]);
					graphics.setColor(0);
					// Anchor 17 is HCENTER|TOP. A black copy one pixel down and right gives a
					// shadow.
					graphics.drawString(text,
						px+1, py+1, 17);
					graphics.setColor(0xffffffff);
					graphics.drawString(text, px,
						py, 17);
				}
			}
		}
		// The pool is emptied only when nothing is visible, so slots are not reused one by one.
		if (anyVisible==0)
			popupCount=0;
	}

	private void loadLevel() {
		// paletteRows 0..7 take the level's wall palette and rows 19..25 its painted palette
		// before the block frames are decoded.
		for (int idx=0; idx<8; idx++)
			blockSheet.paletteRows[idx]=wallPalettes[
				levelIndex];
		for (int idx=0; idx<7; idx++)
			blockSheet.paletteRows[idx
				+19]=paintedPalettes[
				levelIndex];
		blockSheet.loadFromResource(
			"/skate/Resources/bloques.bin",
			(short) 7, (short) 19, (short) 19);
		// Levels 0, 5, 10 and 15 take their wall frames from bloques.bin and the others from
		// bloquesB.bin, with wallFrameSkips chosen per level.
		if (levelIndex==0||levelIndex==5||levelIndex==10||
			levelIndex==15)
			blockSheet.loadFromResource(
				"/skate/Resources/bloques.bin",
				(short) 8, (short) 0, wallFrameSkips[
				levelIndex]);
		else
			blockSheet.loadFromResource(
				"/skate/Resources/bloquesB.bin",
				(short) 8, (short) 0, wallFrameSkips[
				levelIndex]);
		readLevelData();
		hazardCount=0;
		powerOffTimer=0;
		coinsLeft=0;
		flashTimer=0;
		clearCountdown=(byte) (textSpacings.length-1);
		// Fills tileGrid from levelTiles. It counts coins, registers each kind-3 cell as a resting
		// block (ten fit in hazards), marks conveyor direction in the high byte and pairs kind-10
		// cells within a row.
		for (int row=0; row<7; row++)
		{
			int pairCol=0;
			for (int col=0; col<34; col++)
			{
				if (col!=0&&col!=33)
				{
					// Level rows hold 32 bytes for columns 1..32, and columns 0 and 33 come from
					// edgeColumnTiles. Example: row 2, column 5 reads levelTiles[68] and writes
					// tileGrid[73]. The byte indexes tileKinds unmasked, so tile ids in fases.bin
					// must be below 128.
					short tile=
						levelTiles[
						(row*32)+(col-1)];
					short kind=
						tileKinds[
						tile];
					if (kind==2)
						coinsLeft++;
					else if (kind==3)
					{
						hazards[hazardCount*5]=
							(short) ((row*
							34)+col);
						hazards[(hazardCount*5)+
							1]=0;
						hazards[(hazardCount*5)+
							2]=0;
						hazardCount++;
					}
					else if (kind==6)
					{
						// Tile 29 gets high byte 4 and every other conveyor 3; handleTile and
						// buildViewTiles read these.
						if (tile==29)
							tile|=0x400;
						else
							tile|=0x300;
					}
					else
						if (kind==10)
					{
						// The first kind-10 cell in a row is remembered. Each later one in that
						// row stores the first one's column in its high byte and writes its own
						// column into the first one.
						if (pairCol==0)
							pairCol=col;
						else
						{
							tileGrid[
								(row*34)+
								pairCol]|=
								(col<< 8);
							tile|=(pairCol<< 8);
						}
					}
					tileGrid[(row*
						34)+
						col]=tile;
				}
				else
					tileGrid[col+(row*34)]=
						edgeColumnTiles[row];
			}
		}
		minPlayerX=(short) (cellSize[0]/2);
		maxPlayerX=(short) (34*cellSize[0]
			-cellSize[0]/2);
		minPlayerY=(short) (cellSize[1]/2);
		maxPlayerY=
			(short) (7*cellSize[1]
			-cellSize[1]/2);
	}

	private void loadHazards() {
		// Used after a death. It restores every cell from levelTiles except coins, conveyors,
		// kind-10, magnet and kinds 5 and 11, so taken coins and used pickups stay as they are,
		// and it returns every block to rest at its start cell.
		powerOffTimer=0;
		hazardCount=0;
		for (int row=0; row<7; row++)
			for (int col=0; col<34; col++)
			{
				if (col!=0&&col!=33)
				{
					short tile=
						levelTiles[
						(row*32)+(col-1)];
					if (tileKinds[tile&
						0xff]!=2&&tileKinds[tile&
						0xff]!=6&&tileKinds[
						tile&0xff]!=10&&
						tileKinds[tile&0xff]!=
						9&&tileKinds[tile&
						0xff]!=11&&tileKinds[
						tile&0xff]!=5)
						tileGrid[(row*
							34)+col]=
							tile;
					if (tileKinds[tile&
						0xff]==3)
					{
						hazards[hazardCount*5]=
							(short) ((row*
							34)+col);
						hazards[(hazardCount*5)
							+1]=0;
						hazards[(hazardCount*5)
							+2]=0;
						hazardCount++;
					}
				}
			}
	}

	private void readLevelData() {
		try
		{
			DataInputStream stream=
				new DataInputStream(getClass().
				getResourceAsStream(
				"/skate/Resources/fases.bin"));
			// Each level takes 7 rows of 32 bytes (224), the size of levelTiles. levelOrder
			// picks the level's slot in the file.
			stream.skipBytes(levelOrder[levelIndex]
				*32*7);
			// On a read failure the exception is swallowed and levelTiles keeps what it held.
			stream.readFully(levelTiles);
			stream.close();
		}
		catch(Exception exception) { }
	}

	private int tileIndexAt(short offsetX, short offsetY) {
		// Returns the cell under the player's centre plus an offset, or -1 off the board. The >=0
		// tests are needed because Java division rounds towards zero, so a y of -5 would give row
		// 0.
		int index=-1;
		int row=(playerY+offsetY)/cellSize[1];
		if (row<7&&
			playerY+offsetY>=0)
		{
			int col=(playerX+offsetX)/cellSize[0];
			if (col<34&&playerX+
				offsetX>=0)
				return row*34+col;
			else
				return index;
		}
		else
			return index;
	}

	private void collectCoinsAround() {
		// Five probes: the centre and the four probeBox corners, pulled 2 px in horizontally,
		// with the bottom pair 4 px up.
		int insetX=2;
		int insetY=4;
		collectCoin(tileIndexAt((short) 0, (short) 0));
		collectCoin(tileIndexAt(
			(short) - (probeBox[0]/2-insetX),
			(short) - (probeBox[1]/2)));
		collectCoin(tileIndexAt(
			(short) - (probeBox[0]/2-insetX),
			(short) (probeBox[1]/2-insetY)));
		collectCoin(tileIndexAt(
			(short) (probeBox[0]/2-insetX),
			(short) - (probeBox[1]/2)));
		collectCoin(tileIndexAt(
			(short) (probeBox[0]/2-insetX),
			(short) (probeBox[1]/2-insetY)));
	}

	private void collectCoin(int index) {
		// Takes a coin not yet collected (high byte other than 1) once any restore flash is below
		// 7. It marks the coin collected, adds 50 and lowers coinsLeft, playing a sound when the
		// last one goes.
		short tile=tileGrid[index];
		if (tileKinds[tile&0xff]==2&&
			(tile&0xff00)!=0x100&&
			flashTimer<7)
		{
			tileGrid[index]=(short) ((tileGrid[index]&0xff)|
				0x100);
			score+=50;
			coinsLeft--;
			if (coinsLeft==0)
				playSound(clearSound);
		}
	}

	private void checkCollision()
	{
		// Probes the two corners on the probeBox edge the player leads with: right, left, top or
		// bottom. While slideDx is non-zero, the right edge is probed whatever the direction.
		if (moveDir!=dirRight&&slideDx==0)
		{
			if (moveDir!=dirLeft&&slideDx==0)
			{
				if (moveDir==dirUp)
					resolveCollision((short) - (probeBox[0]/2),
						(short) - (probeBox[1]/2), (short) (probeBox[0]/2),
						(short) - (probeBox[1]/2));
				else if (moveDir==dirDown)
					resolveCollision((short) - (probeBox[0]/2),
						(short) (probeBox[1]/2), (short) (probeBox[0]/2),
						(short) (probeBox[1]/2));
			}
			else
				resolveCollision((short) - (probeBox[0]/2),
					(short) - (probeBox[1]/2),
					(short) - (probeBox[0]/2),
					(short) (probeBox[1]/2));
		}
		else
			resolveCollision((short) (probeBox[0]/2),
				(short) - (probeBox[1]/2),
				(short) (probeBox[0]/2),
				(short) (probeBox[1]/2));
	}

	private void resolveCollision(short x1, short y1,
		short x2, short y2) {
		int first=tileIndexAt(x1, y1);
		int second=tileIndexAt(x2, y2);
		short firstTile=0;
		if (first!=-1)
			firstTile=tileGrid[first];
		short secondTile=0;
		if (second!=-1)
			secondTile=tileGrid[second];
		// Kind 0 is solid. With both corners solid, the player is pushed back to the tile centre
		// along the move axis; with one solid, snapToTile may slip the player past that cell's
		// corner.
		if (tileKinds[firstTile&0xff]==0&&
			tileKinds[secondTile&0xff]==0)
			snapToTile(x1, y1, -1);
		else if (tileKinds[firstTile&0xff]==0)
			snapToTile(x1, y1, first);
		else
			if (tileKinds[secondTile&0xff]==0)
			snapToTile(x2, y2, second);
	}

	private void snapToTile(short x, short y, int index) {
		// Moving vertically, if the player sits more than a third of a cell off the blocking
		// cell's centre in x, it jumps to the neighbouring column, one cell beside the blocker.
		// Otherwise playerY returns to the current tile centre. Horizontal movement does the same
		// on the other axis. Index -1 always snaps back.
		int centerX=index%34*cellSize[0]
			+cellSize[0]/2;
		int centerY=index/34*cellSize[1]
			+cellSize[1]/2;
		int dx=playerX-centerX;
		int dy=playerY-centerY;
		if (moveDir!=dirRight&&moveDir!=dirLeft&&slideDx==0)
		{
			if (moveDir==dirUp||moveDir==dirDown)
			{
				if (index!=-1&&
					Math.abs(dx)>cellSize[0]/3)
				{
					if (dx< 0)
						playerX=
							(short) (centerX-
							cellSize[0]);
					else
						playerX=
							(short) (centerX+
							cellSize[0]);
				}
				else
					playerY=tileCenterY;
			}
		}
		else if (index!=-1&&Math.abs(dy)>
			cellSize[1]/3)
		{
			if (dy< 0)
				playerY=
					(short) (centerY-cellSize[1]);
			else
				playerY=
					(short) (centerY+cellSize[1]);
		}
		else
			playerX=tileCenterX;
	}

	private void loadActors(boolean reuseActive) {
		freezeTimer=0;
		invulnTimer=0;
		// Clears power-ups and popups, and restarts the popup bonus sequence at its first entry.
		popupScoreIndex=0;
		popups=new short[40];
		popupCount=0;
		actorCount=(byte) levelActors[levelOrder[
			levelIndex]].length;
		// With reuseActive, as after a death, only actors still active are respawned; otherwise
		// all are.
		for (int idx=0; idx<actorCount; idx++)
			if (actors[idx].active||!reuseActive)
				actors[idx].spawn(levelActors[levelOrder[
					levelIndex]][idx]);
	}

	private void updateActors() {
		// While the player is dying, actors stop and only refresh their screen position.
		if (playerState!=8)
		{
			for (int idx=0; idx<actorCount; idx++)
				actors[idx].update();
			if (freezeTimer!=0)
			{
				freezeTimer--;
				if (freezeTimer<blinkPattern.length)
					freezeFrame++;
			}
			if (invulnTimer!=0)
			{
				invulnTimer--;
				if (invulnTimer < invulnBlinkPattern.length)
					invulnFrame++;
			}
		}
		else
			for (int idx=0; idx<actorCount; idx++)
				actors[idx].updateScreenPos();
	}

	private void drawActors(Graphics graphics,
		DirectGraphics directGraphics)
	{
		if (!actorsVisible())
			return;
		for (int idx=0; idx<actorCount; idx++)
		{
			// Type-2 actors are left to drawForegroundActors, which paints them over the player.
			if ((actors[idx].flags&0xf)!=
				2)
			{
				actors[idx].paint(directGraphics);
				// Actors with flag 0x40 and blockIndex other than 31 get that block redrawn after
				// them, on top.
				if ((actors[idx].flags&0x40)==
					0x40&&playerState!=8&&
					actors[idx].blockIndex!=
					31)
				{
					short hazardTile=
						hazards[actors[idx].blockIndex*5];
					short tileValue=tileGrid[hazardTile];
					int px=(hazardTile-firstColumn)%
						34*cellSize[0];
					int py=hazardTile/
						34*cellSize[1];
					graphics.drawImage(blockSheet.
						images[tileValue&0xff],
						px+pixelOffsetX+hazards[
						(actors[idx].blockIndex
						*5)+1], py+hazards[(
						actors[idx].blockIndex*5)+
						2]+boardOffsetY, 0);
				}
			}
		}
	}

	private void drawForegroundActors(DirectGraphics graphics)
	{
		if (!actorsVisible())
			return;
		for (int idx=0; idx<actorCount; idx++)
			if ((actors[idx].flags&0xf)==
				2)
				actors[idx].paint(graphics);
	}

	/**
	 * Returns false in the last blinkPattern.length frames of freezeTimer when
	 * blinkPattern[freezeFrame] is 1. Both actor painters then skip every actor.
	 */
	private boolean actorsVisible()
	{
		boolean visible=true;
		if (freezeTimer!=0&&freezeTimer<
			blinkPattern.length&&
			blinkPattern[freezeFrame]==1)
			visible=false;
		return visible;
	}

	private void loadNextResource()
	{
		// One sheet per loading frame, from loadStep 5 down to 1: blocks, the sine table, enemies,
		// the player, then three sheets cut from varios.bin.
		if (loadStep==5)
			blockSheet=new SpriteSheet(null,
				"/skate/Resources/bloques.bin",
				(short) 45, (short) 0, blockPalettes,
				blockTransparency, (byte) 6, cellSize);
		else if (loadStep==4)
		{
			try
			{
				DataInputStream stream=
					new DataInputStream(
					getClass()
					.getResourceAsStream(
					"/skate/Resources/tabSen.bin"));
				// 128 big-endian ints read with readInt.
				sineTable=new int[128];
				for (int idx=0; idx < 128; idx++)
					sineTable[idx]=stream.readInt();
				stream.close();
				stream=null;
			}
			catch (Exception exception) { }
		}
		else if (loadStep==3)
			enemySheet=new SpriteSheet(null,
				"/skate/Resources/enemigos.bin",
				(short) 34, (short) 0, enemyPalettes, enemyTransparency,
				(byte) 6, spriteSize);
		else if (loadStep==2)
			playerSheet=new SpriteSheet(null,
				"/skate/Resources/prota.bin",
				(short) 19, (short) 0, playerPalettes,
				playerTransparency, (byte) 18, playerFrameSizes);
		else if (loadStep==1)
		{
			effectSheet=new SpriteSheet(null,
				"/skate/Resources/varios.bin",
				(short) 2, (short) 0, miscPalettes,
				miscTransparency, (byte) 18, miscFrameSizes);
			itemSheet=new SpriteSheet(null,
				"/skate/Resources/varios.bin",
				(short) 3, (short) 2, miscPalettes,
				miscTransparency, (byte) 6, miscFrameSizes);
			hudSheet=new SpriteSheet(null,
				"/skate/Resources/varios.bin",
				(short) 2, (short) 5, miscPalettes,
				miscTransparency, (byte) 18, miscFrameSizes);
		}
		loadStep--;
	}

	private void drawLoading(Graphics graphics, DirectGraphics directGraphics)
	{
		if (frameCounter==0)
		{
			drawRollerIntro(directGraphics);
			graphics.setColor(0xff555555);
			graphics.fillRect(0, hudTop, screenWidth, screenHeight-hudTop);
			graphics.setColor(0);
			graphics.fillRect(0, hudTop, screenWidth, 1);
			fontSheet.paletteRows[0]=3;
			drawText(uiStrings[2], 4,
				110, 0, 4, directGraphics);
		}
		graphics.setColor(0);
		graphics.fillRect(textWidth(uiStrings[2], 0)+8, 114,
			loadingBarSize[0]+2, loadingBarSize[1]+2);
		graphics.setColor(0xffff0000);
		// Each finished step adds a fifth of loadingBarSize[0]: with 50, the bar grows 10, 20, … 50.
		graphics.fillRect(textWidth(uiStrings[2], 0)+9, 115,
			loadingBarSize[0]/5*(5-loadStep), loadingBarSize[1]);
	}

	private void drawBackground(Graphics graphics, DirectGraphics directGraphics) {
		// Tiles images[2] in a 4×4 grid, each cell rotated 90 degrees more than the one before and
		// odd rows 180 more, with the start angle advancing 90 each frame. Angles of 360 or more
		// reset to 0 rather than wrapping.
		int startAngle=frameCounter%4*90;
		int period=randomBelow(15)+1;
		// phase is 0 in the first half of a random period of 1..16 frames and 1 in the second,
		// switching the overlays' random jitter on and off. Example: period 10 gives 0 on frames
		// 0-4 and 1 on frames 5-9 of each cycle.
		int phase=frameCounter%period*2/period;
		int row=0;
		int rowY=0;
		while (row<4)
		{
			int angle=startAngle+row%2*180;
			if (angle>=360)
				angle=0;
			int col=0;
			int colX=0;
			while (col<4)
			{
				directGraphics.drawImage(
					backgroundSheet.images[2],
					colX, rowY, 0, angle);
				angle+=90;
				if (angle>=360)
					angle=0;
				col++;
				colX+=backgroundSheet.frameSizes[4];
			}
			row++;
			rowY+=backgroundSheet.frameSizes[5];
		}
		graphics.setColor(153, 170, 0);
		// Draws a one-pixel line on every even row of the screen.
		for (int line=0; line<screenHeight/
			2; line++)
			graphics.fillRect(0, line*2, screenWidth, 1);
		// Each overlay is skipped on frames divisible by a random 30..35 or 20..26, so it blinks
		// off now and then.
		if (frameCounter %(30+
			randomBelow(5))
			!=0)
			directGraphics.drawImage(
				backgroundSheet.images[0],
				randomBelow(4)*phase,
				49+randomBelow(3)*phase, 0, 0);
		if (frameCounter %(20+
			randomBelow(6))
			!=0)
			directGraphics.drawImage(
				backgroundSheet.images[1],
				41+randomBelow(2)*phase,
				90+randomBelow(1)*phase,
				0, 0);
	}

	private void setMenu(byte menu, byte item)
	{
		// item 127 keeps the current selection, as when a toggle redraws the options list.
		if (item!=127)
			menuItem=item;
		menuId=menu;
		subState=1;
		menuText="";
		itemWidths=new byte[menuItems[menuId].
			length];
		for (int idx=0; idx<menuItems[menuId]
			.length; idx++)
		{
			String label=menuItems[menuId][idx];
			if (menuId==1)
			{
				if (idx==0)
					label+=toggleSuffixes[MainClass.instance.vibrationOn];
				else
					if (idx==1)
					label+=toggleSuffixes[MainClass.instance.soundOn];
			}
			menuText+=label;
			itemWidths[
				idx]=(byte) textWidth(label,
				0);
		}
		// Three copies of the strip let drawMenuList centre the selection inside the middle copy,
		// so neighbours show on both sides even at the list's ends.
		menuText=menuText+menuText+menuText;
	}

	private void openLevelMenu()
	{
		subState=4;
		frameCounter=0;
		levelIndex=0;
	}

	private void openHighScores() {
		subState=0;
		frameCounter=0;
	}

	private void openNameEntry() {
		subState=3;
		nameBuffer[0]='A';
		nameBuffer[1]='A';
		nameBuffer[2]='A';
		nameCursor=0;
		frameCounter=0;
	}

	private void openHelp() {
		subState=2;
		frameCounter=0;
		helpPage=0;
	}

	private void drawSubState(Graphics graphics, DirectGraphics directGraphics) {
		if (subState==1)
			drawMenuList(graphics, directGraphics);
		else if (subState==0)
			drawScores(graphics, directGraphics);
		else if (subState==2)
			drawHelp(graphics, directGraphics);
		else if (subState==3)
			drawNameEntry(graphics, directGraphics);
		else if (subState==4)
			drawLevelSelect(graphics, directGraphics);
	}

	private void drawMenuList(Graphics graphics, DirectGraphics directGraphics)
	{
		// Frame 1 paints the roller background once, and later frames redraw only the bar. While a
		// soft key's feedback frame is painting (keyCode non-zero), the strip is left as it is.
		if (frameCounter==1)
			drawRollerIntro(directGraphics);
		else if (frameCounter>=1)
		{
			if (keyCode==0) {
				// menuX is the centre, minus the whole strip width, minus the widths before the
				// selection, minus half the selection less half of ">". With widths 30, 40 and 20,
				// item 1 selected, ">" 6 wide and a 128-wide screen: 64-90-30-17 gives -73.
				menuX=(short) (screenWidth/2);
				for (int idx=0; idx<
					menuItems[menuId].length; idx++)
					menuX-=itemWidths[idx];
				for (int idx=0; idx<menuItem; idx++)
					menuX-=itemWidths[idx];
				menuX-=itemWidths[menuItem]/2-
					textWidth(">", 0)/2;
				graphics.setColor(0xff555555);
				graphics.fillRect(0, hudTop,
					screenWidth, screenHeight-hudTop);
				fontSheet.paletteRows[0] =
					4;
				drawText(menuText, menuX,
					111, 0, 4, directGraphics);
				fontSheet.paletteRows[0]= 3;
				// The selected label is redrawn in palette row 3 over the strip, prefixed with
				// "<".
				String label="<"+menuItems[menuId][menuItem];
				if (menuId==1)
				{
					if (menuItem==0)
						label+=toggleSuffixes[MainClass.instance.vibrationOn];
					else if (menuItem==1)
						label+=toggleSuffixes[MainClass.instance.soundOn];
				}
				drawText(label, screenWidth/2-
					itemWidths[menuItem]/2-
					textWidth(">", 0)/2-1,
					111, 0, 4, directGraphics);
			}
			graphics.setColor(0);
			graphics.fillRect(0, hudTop, screenWidth, 1);
			graphics.fillRect(0, hudTop, 20, screenHeight-hudTop);
			// Orange fills the pressed soft key's corner while keyPressed paints its feedback
			// frame.
			if (keyCode==-6)
			{
				graphics.setColor(0xffff7f00);
				graphics.fillRect(1, 109, 18, screenHeight-hudTop-2);
			}
			graphics.setColor(0);
			graphics.fillRect(screenWidth-20, hudTop, 20, screenHeight-hudTop);
			if (keyCode==-7)
			{
				graphics.setColor(0xffff7f00);
				graphics.fillRect(screenWidth-19, 109, 18, screenHeight-hudTop-2);
			}
			drawText(uiStrings[28], 3, 111, 0, 4, directGraphics);
			drawText(uiStrings[28], screenWidth-17, 111, 0, 4, directGraphics);
		}
	}

	private void drawLevelSelect(Graphics graphics, DirectGraphics directGraphics)
	{
		// Frame 1 draws the framed page. Later frames redraw only the number box and the soft-key
		// bar.
		if (frameCounter==1)
		{
			drawMenuFrame(graphics, directGraphics, (byte) 16, (byte) 4, (byte) 10);
			drawText(uiStrings[17], screenWidth/2,
				35, 0, 1, directGraphics);
			drawText("<", 35, 62, 0, 1, directGraphics);
			drawText(">", 92, 62, 0, 1, directGraphics);
		}
		else if (frameCounter>=1)
		{
			graphics.setColor(0xffff7f00);
			graphics.fillRect(46, 60, 36, 18);
			graphics.setColor(0xff555555);
			graphics.fillRect(47, 61, 34, 16);
			graphics.setColor(0xff555555);
			graphics.fillRect(0, hudTop,
				screenWidth, screenHeight-hudTop);
			graphics.setColor(0);
			graphics.fillRect(0, hudTop,
				screenWidth, 1);
			fontSheet.paletteRows[0]=3;
			// Levels above unlockedLevel show uiStrings[18] and a dimmed number, and handleLevelKey
			// refuses both soft keys for them.
			if (levelIndex>
				MainClass.instance.unlockedLevel)
			{
				drawText(uiStrings[18],
					screenWidth/2, 111,
					0, 1, directGraphics);
				fontSheet.paletteRows[0]=4;
			}
			else
			{
				drawText(uiStrings[10], 2,
					111, 0, 4, directGraphics);
				drawText(uiStrings[4],
					screenWidth-2, 111,
					0, 8, directGraphics);
			}
			drawText(Integer.toString(levelIndex+1),
				screenWidth/2, 62, 0, 1, directGraphics);
		}
	}

	private void drawScores(Graphics graphics, DirectGraphics directGraphics) {
		int top=35;
		int spacing=13;
		// Drawn on frame 1 only. Handlers set frameCounter to 0, so the next update raises it to 1
		// and the page is drawn again.
		if (frameCounter==1)
		{
			drawMenuFrame(graphics, directGraphics, (byte) 6, (byte) 5, (byte) 4);
			for (int idx=0; idx<5; idx++)
			{
				drawText(MainClass.instance.highScoreNames[
					idx], 20, top+(idx*spacing), 0,
					4, directGraphics);
				drawText(Integer.toString(
					MainClass.instance.highScores[idx]),
					60, top+(idx*spacing), 0, 4, directGraphics);
			}
		}
	}

	private void drawHelp(Graphics graphics, DirectGraphics directGraphics) {
		int top=29;
		int spacing=13;
		if (frameCounter==1)
		{
			drawMenuFrame(graphics, directGraphics, (byte) 7, (byte) 8, (byte) 4);
			// Pages 0 and 1 hold a title line and text. Pages 2 to 8 show helpIcons[page-2] from
			// the block sheet above their lines.
			if (helpPage<2)
			{
				drawText(helpPages[helpPage][0],
					screenWidth/2, top, 0, 1, directGraphics);
				for (int idx=0; idx<helpPages[helpPage].
					length-1; idx++)
					drawText(helpPages[helpPage][
						idx+1], 13, top+(spacing*(
						idx+1)), 0, 4, directGraphics);
			}
			else if (helpPage<9)
			{
				graphics.drawImage(
					blockSheet.images[
					helpIcons[helpPage -2]],
					screenWidth/2-cellSize[0]/2,
					top+2, 0);
				for (int idx=0; idx<helpPages[
					helpPage].length; idx++)
					drawText(helpPages[helpPage]
						[idx], 13,
						top+6+cellSize[1]+
						(spacing*idx),
						0, 4, directGraphics);
			}
		}
		// Markers at the top and bottom show that pages lie above or below. They are drawn every
		// frame.
		if (helpPage>0)
			drawText("^", screenWidth/2, hudTop, 0, 1,
				directGraphics);
		if (helpPage<helpPages.length-1)
			drawText("_", screenWidth/2, 113, 0, 1,
				directGraphics);
	}

	private void drawNameEntry(Graphics graphics, DirectGraphics directGraphics) {
		int top=30;
		int left=35;
		if (frameCounter==1)
		{
			drawMenuFrame(graphics, directGraphics, (byte) 9,
				(byte) 8, (byte) 10);
			drawText(Integer.toString(score),
				screenWidth/2, top+2, 0, 1, directGraphics);
			drawText(uiStrings[15],
				screenWidth/2, top+18, 0, 1, directGraphics);
			graphics.setColor(0xffff7f00);
			graphics.fillRect(left, top+47, screenWidth-
				left*2, 20);
			drawText("<", left-15, top+48, 0, 1, directGraphics);
			drawText(">", left+20*3+
				10, top+48, 0, 1, directGraphics);
			drawText("^", screenWidth/2, top+32, 0, 1,
				directGraphics);
			drawText("_", screenWidth/2, top+66, 0, 1,
				directGraphics);
		}
		else if (frameCounter>=1)
		{
			// Every later frame redraws the three letter boxes, 19 px apart, with the box at
			// nameCursor highlighted.
			for (int slot=0; slot<3; slot++)
			{
				int color=0xff555555;
				if (slot==nameCursor)
					color=0xffff7f00;
				graphics.setColor(color);
				graphics.fillRect(left+1+slot*19, top+
					48, 18, 18);
				drawText(new String(nameBuffer, slot, 1), left+
					6+slot*19, top+50, 0, 4, directGraphics);
			}
		}
	}

	private void drawMenuFrame(Graphics graphics, DirectGraphics directGraphics, byte title, byte leftLabel, byte rightLabel)
	{
		drawRollerIntro(directGraphics);
		// fillPolygon with colour 0xcf555555 lays a translucent grey panel, alpha 0xcf, over the
		// roller image, 9 px in from each edge.
		directGraphics.fillPolygon(new int[] { 9, screenWidth-9, screenWidth-9, 9},
			0, new int[] { 9, 9, screenHeight-9, screenHeight-9}, 0, 4, 0xcf555555);
		fontSheet.paletteRows[0]=3;
		graphics.setColor(0xffff7f00);
		graphics.fillRect(9, 9, screenWidth-18, 17);
		drawText(uiStrings[title], screenWidth/2, 11, 0, 1, directGraphics);
		graphics.setColor(0xff555555);
		graphics.fillRect(0, hudTop, screenWidth, screenHeight-hudTop);
		graphics.setColor(0);
		graphics.fillRect(0, hudTop, screenWidth, 1);
		drawText(uiStrings[leftLabel], 2,
			111, 0, 4, directGraphics);
		drawText(uiStrings[rightLabel],
			screenWidth-2, 111, 0, 8, directGraphics);
	}

	private void drawRollerIntro(DirectGraphics graphics) {
		// One row of screenWidth pixels is reused for all hudTop rows.
		short[] pixels=new short[screenWidth];
		try
		{
			InputStream resourceAsStream=
				getClass().
				getResourceAsStream
				("/skate/Resources/roller_scr.bin");
			// The image streams one row at a time into a single row buffer for the hudTop rows
			// above the soft-key bar.
			for (int y=0; y<hudTop; y++)
			{
				rollerSheet=new SpriteSheet(
					resourceAsStream, null,
					(short) 1, (short) 0,
					rollerPalette, screenTransparency,
					(byte) 10, screenRowSize);
				rollerSheet.unpackBytes(
					rollerSheet.
					packedPixels[0], pixels,
					rollerSheet.
					paletteRows[0],
					screenWidth, 0, 0);
				graphics.drawPixels(pixels,
					false, 0, screenWidth,
					0, y, screenWidth, 1, 0, 4444);
			}
			resourceAsStream.close();
			resourceAsStream=null;
			rollerSheet=null;
			pixels=null;
			System.gc();
		}
		catch(Exception exception) { }
	}

	private void drawIntroImage(DirectGraphics graphics, String path) {
		short[] pixels=new short[screenWidth];
		try
		{
			InputStream resourceAsStream=
				getClass().getResourceAsStream(
				path);
			for (int y=0; y<hudTop; y++)
			{
				rollerSheet=new SpriteSheet(
					resourceAsStream, null,
					(short) 1, (short) 0,
					introPalette, screenTransparency,
					(byte) 10, screenRowSize);
				rollerSheet.unpackBytes(
					rollerSheet.
					packedPixels[0], pixels,
					rollerSheet.
					paletteRows[0],
					screenWidth, 0, 0);
				graphics.drawPixels(pixels,
					false, 0, screenWidth,
					0, y, screenWidth, 1, 0, 4444);
			}
			resourceAsStream.close();
			resourceAsStream=null;
			rollerSheet=null;
			pixels=null;
			System.gc();
			// frameCounter 3 tells paintScreen the image is done. After any error it goes back to
			// 0, so the next frames try again.
			frameCounter=3;
		}
		catch(Exception exception)
		{
			frameCounter=0;
		}
	}

	private void activateMenuItem() {
		// Main list: 0 scores, 1 help, 2 play, 3 the settings list, 4 exit.
		if (menuId==0)
		{
			if (menuItem==0)
				openHighScores();
			else if (menuItem==1)
				openHelp();
			else if (menuItem==2)
			{
				// unlockedLevel 0 starts at level 1 right away. A non-zero savedLevel, set when a game
				// is saved, opens menu 2.
				if (MainClass.instance.unlockedLevel!=0)
				{
					if (MainClass.instance.savedLevel!=0)
						setMenu((byte) 2, defaultMenuItems[2]);
					else
						openLevelMenu();
				}
				else
				{
					// Without any unlocked level, play starts at level 1 with score 0; from the
					// menu, pendingCommand 127 leads to the level intro.
					pendingCommand=127;
					score=0;
					levelIndex=0;
				}
			}
			else if (menuItem==3)
				setMenu((byte) 1, defaultMenuItems[1]);
			else if (menuItem==4)
				MainClass.exitApp();
		}
		else if (menuId==2)
		{
			// Continue list: 0 resumes the saved level and score, 1 opens level select, 2 goes
			// back.
			if (menuItem==0)
			{
				levelIndex=
					MainClass.instance.savedLevel;
				score=
					MainClass.instance.savedScore;
				pendingCommand=127;
			}
			else if (menuItem==1)
				openLevelMenu();
			else if (menuItem==2)
				setMenu((byte) 0, defaultMenuItems[0]);
		}
		else if (menuId==1)
		{
			if (menuItem==0)
			{
				// ~v&1 swaps 0 and 1: for 1, ~1 is -2 and -2&1 is 0.
				MainClass.instance.vibrationOn=
					(byte) (~
					MainClass.instance.
					vibrationOn&1);
				setMenu((byte) 1, (byte) 127);
			}
			else if (menuItem==1)
			{
				MainClass.instance.soundOn=
					(byte) (~MainClass.instance.
					soundOn&1);
				setMenu((byte) 1, (byte) 127);
			}
			else
			{
				// Leaving the settings list saves them along with the high scores.
				setMenu((byte) 0, defaultMenuItems[0]);
				MainClass.instance.saveHighScores(
					(byte) 0);
			}
		}
	}

	private void handleScoresKey(int key) {
		if (key==-7)
		{
			setMenu((byte) 0, defaultMenuItems[0]);
			frameCounter=0;
		}
		else if (key==-6)
		{
			// Resets the table to defaultHighScores with "***" names and saves it.
			for (int idx=0; idx<5; idx++)
			{
				MainClass.instance.highScores[idx]=
					defaultHighScores[idx];
				MainClass.instance.highScoreNames[
					idx]="***";
			}
			MainClass.instance.saveHighScores(
				(byte) 0);
			frameCounter=0;
		}
	}

	private void handleHelpKey(int key) {
		if (key==-7)
			setMenu((byte) 0, defaultMenuItems[0]);
		else if (key==-1&&helpPage!=0)
			helpPage--;
		else
			if (key==-2&&helpPage<
			helpPages.length-1)
			helpPage++;
		// Redraws the page on the next frame.
		frameCounter=0;
	}

	private void handleNameKey(int key)
	{
		if (key==-7)
		{
			int slot=0;
			// Inserts at the first slot whose score is lower, shifting that slot and those below
			// down one and dropping the last. For example, beating slot 2 moves slot 3 to 4 and
			// slot 2 to 3, then writes slot 2.
			while (slot<5)
			{
				if (MainClass.instance.highScores[slot]<score)
				{
					for (int shift=0; shift<
						4-slot; shift++)
					{
						MainClass.instance.highScores[
							4-shift]=
							MainClass.instance.highScores[
							3-shift];
						MainClass.instance.highScoreNames[
							4-shift]=
							MainClass.instance.highScoreNames[
							3-shift];
					}
					String name=
						new String(nameBuffer);
					MainClass.instance.highScores[
						slot]=score;
					MainClass.instance.highScoreNames[
						slot]=name;
					break;
				}
				slot++;
			}
			// The table is then shown and saved.
			subState=0;
			MainClass.instance.saveHighScores((byte) 0);
			frameCounter=0;
		}
		if (key==-3)
		{
			nameCursor--;
			if (nameCursor<0)
				nameCursor=0;
		}
		else if (key==-4)
		{
			nameCursor++;
			if (nameCursor>2)
				nameCursor=2;
		}
		else if (key==-1)
		{
			// Letters wrap: below 'A' (65) goes to 'Z', and above 'Z' (90) goes to 'A'.
			nameBuffer[
				nameCursor]--;
			if (nameBuffer[
				nameCursor]<65)
				nameBuffer[
					nameCursor]='Z';
		}
		else
			if (key==-2)
		{
			nameBuffer[
				nameCursor]++;
			if (nameBuffer[
				nameCursor]>90)
				nameBuffer[
					nameCursor]='A';
		}
	}

	private void handleLevelKey(int key) {
		if (key==-7)
		{
			if (levelIndex<=
				MainClass.instance.unlockedLevel)
			{
				setMenu((byte) 2, defaultMenuItems[2]);
				frameCounter=0;
			}
		}
		else if (key==-6&&
			levelIndex<=
			MainClass.instance.unlockedLevel)
		{
			// Starts the chosen level with score 0; from the menu, 127 opens the level intro.
			pendingCommand=127;
			score=0;
			frameCounter=0;
		}
		// The arrows step between 0 and 19 whether or not the level is unlocked.
		if (key==-4)
		{
			if (levelIndex<19)
				levelIndex++;
		}
		else if (key==-3&&levelIndex>0)
			levelIndex--;
	}

	private void drawText(String text, int x, int y, int spacing, int align, DirectGraphics graphics) {
		byte[] bytes=text.getBytes();
		// Draws each character from the font sheet, advancing by its glyph width plus spacing.
		// align 8 right-aligns on x and 1 centres; any other value leaves x as the left edge.
		int width=textWidth(text, spacing);
		if (align==8)
			x-=width;
		else if (align==1)
			x-=width/2;
		short[] pixels=new short[fontSheet.frameSizes[0]
			*fontSheet.frameSizes[1]];
		for (int charIndex=0; charIndex<text.length();
			charIndex++)
		{
			if (x> -10||x<screenWidth)
			{
				// Glyphs are indexed by character code minus 32, and glyphWidths gives each advance.
				// Text may use only characters the font table covers.
				fontSheet.unpackFrame(pixels,
					(byte)
					(bytes[charIndex]-32));
				graphics.drawPixels(pixels,
					true, 0,
					fontSheet.frameSizes[0], x, y,
					fontSheet.frameSizes[0],
					fontSheet.frameSizes[1], 0, 4444);
			}
			x+=glyphWidths[bytes[charIndex]-32]+
				spacing;
		}
		pixels=null;
	}

	private int textWidth(String text, int spacing)
	{
		// Sum of glyph widths plus spacing per character, the last spacing included. "AB" with
		// widths 6 and 7 and spacing 2 gives 17.
		byte[] bytes=text.getBytes();
		int length=text.length();
		int total=0;
		for (int charIndex=0; charIndex<length; charIndex++)
			total+=glyphWidths[bytes[charIndex]-32]+
				spacing;
		return total;
	}

	private void drawPauseOverlay(Graphics graphics)
	{
		int top=20;
		if (pauseState!=0)
		{
			graphics.setColor(0);
			graphics.fillRect(9, top, 112, 26);
			graphics.setColor(0xff555555);
			graphics.fillRect(10, top+1, 110, 24);
			graphics.setColor(0xffff7f00);
			// The highlight sits on row 0 or row 1, 12 px tall each.
			graphics.fillRect(10, (top+1)+(menuSelection*12),
				110, 12);
			graphics.setFont(smallFont);
			graphics.setColor(0xffffffff);
			graphics.drawString(uiStrings[0], screenWidth/2,
				top+3, 17);
			graphics.drawString(uiStrings[1], screenWidth/2,
				top+15, 17);
		}
	}

	private void drawBanner(String text, Graphics graphics, int color)
	{
		int top=46;
		graphics.setColor(0);
		// A black rounded rectangle one pixel larger all round forms the border of the coloured
		// box.
		graphics.fillRoundRect(9, top, 112, 16, 16, 10);
		graphics.setColor(color);
		graphics.fillRoundRect(10, top+1, 110, 14, 16, 10);
		graphics.setFont(smallFont);
		graphics.setColor(0);
		graphics.drawString(text, screenWidth/2, top+3, 17);
	}

	private void playSound(Sound sound)
	{
		// Silent when sound is off or the game is paused; play(1) plays the sound once.
		if (MainClass.instance.soundOn==1&&
			pauseState==0)
			sound.play(1);
	}

	private void vibrate(int duration)
	{
		if (MainClass.instance.vibrationOn==1)
			try
			{
				// Intensity 100 for duration milliseconds. If the device throws
				// IllegalStateException, vibration is stopped instead.
				DeviceControl.startVibra(100, duration);
			}
			catch (IllegalStateException exception) {
					DeviceControl.stopVibra();
				}
	}

	protected void hideNotify()
	{
		// Losing the screen during play opens the pause menu.
		if (screen==4)
		{
			pauseState=-1;
			menuSelection=0;
		}
	}

	protected synchronized void keyReleased(int key)
	{
		if (screen==4&&playerState!=8)
		{
			// Codes -1..-4 and the digit keys 2, 8, 4 and 6 (50, 56, 52, 54) mean up, down, left
			// and right; 1, 3 and 5 mean fire.
			if (key!=-1&&key!=50)
			{
				if (key!=-2&&key!=56)
				{
					if (key!=-3&&key!=52)
					{
						if (key!=-4&&key!=54)
						{
							if (key==49||key==51||
								key==53)
								fireHeld=0;
						}
						else
							rightHeld=0;
					}
					else
						leftHeld=0;
				}
				else
					downHeld=0;
			}
			else
				upHeld=0;
			// Releasing one of these keys ends walking. During the action only the direction is
			// dropped; otherwise the player goes idle even if another direction is still held.
			if (playerState==7)
				moveDir=dirNone;
			else
			{
				playerState=5;
				setAnim((byte) 127);
			}
		}
	}

	protected synchronized void keyPressed(int key)
	{
		// Presses are ignored until frame 5 of each screen.
		if (frameCounter<=4)
			return;
		checkCheatCode(key);
		if (key==-6||key==-7)
		{
			// For soft keys -6 and -7, keyCode is set and a paint is forced first so the pressed
			// key shows highlighted; then the action runs and keyCode clears.
			keyCode=(byte) key;
			repaint();
			serviceRepaints();
			handleKeyAction(key);
			keyCode=0;
		}
		else
		{
			if (key!=-1&&key!=50)
			{
				if (key!=-2&&key!=56)
				{
					if (key!=-3&&key!=52)
					{
						if (key!=-4&&key!=54)
						{
							if (key==49||key==
								51||key==53)
								pressFire();
						}
						else
							pressRight();
					}
					else
						pressLeft();
				}
				else
					pressDown();
			}
			else
				pressUp();
			// Any non-soft key also advances the intro, death, game-over, level-clear, save and
			// ending screens, and the level intro unless it is asking to save.
			if (pauseState==0&&(screen==3&&!
				savePrompt||screen==5||screen==
				7||screen==10||screen==8||screen==
				6||screen==9))
				pendingCommand=127;
		}
	}

	protected void checkCheatCode(int key) {
		// Only on the main menu list. The first key picks one of two sequences in cheatCodes, and
		// each later key must match the next entry or tracking resets to 31. Completing set 0
		// stops lives being lost; completing set 1 sets unlockedLevel to 20.
		if (screen==1&&subState==1&&menuId==0)
			if (codeIndex==31)
			{
				if (key==cheatCodes[0][0])
				{
					codeSet=0;
					codeIndex=1;
				}
				else if (key==cheatCodes[1][0])
				{
					codeSet=1;
					codeIndex=1;
				}
			}
			else
			{
				if (key==cheatCodes[codeSet][
					codeIndex])
				{
					codeIndex++;
					if (codeIndex==cheatCodes[
						codeSet].length)
					{
						if (codeSet==0)
							cheatEnabled=
								1;
						else if (codeSet==
							1)
							MainClass.instance.unlockedLevel=
							20;
						playSound(actionSound);
						codeIndex=31;
					}
				}
				else
					codeIndex=31;
			}
	}

	protected void handleKeyAction(int key)
	{
		if (screen==1)
		{
			// In menus, the list view activates the selected item, while subpages receive the key
			// code itself.
			if (subState==1)
				activateMenuItem();
			else if (subState==0)
				handleScoresKey(key);
			else if (subState==2)
				handleHelpKey(key);
			else if (subState==3)
				handleNameKey(key);
			else if (subState==4)
				handleLevelKey(key);
		}
		else if (screen==3)
		{
			// On the level intro, either soft key continues. With savePrompt, -6 also stores the
			// level and score and shows screen 10 first. On screens 5, 9 and 10, a soft key simply
			// advances.
			pendingCommand=127;
			if (savePrompt&&key==-6)
			{
				MainClass.instance.savedLevel=levelIndex;
				MainClass.instance.savedScore=score;
				pendingCommand=10;
				bannerTimer=(byte) (textSpacings.length-1);
			}
			MainClass.instance.saveHighScores((byte) 0);
			savePrompt=false;
		}
		else
			if (screen!=5&&screen!=9&&screen!=10)
		{
			// In play, a soft key opens the pause menu. While paused, it resumes, or with row 1
			// selected quits to the menu with the score cleared.
			if (pauseState==0&&screen==4)
			{
				pauseState=-1;
				menuSelection=0;
			}
			else if (pauseState!=0)
			{
				if (menuSelection!=0)
				{
					pendingCommand=1;
					score=0;
					pauseState=0;
				}
				pauseState=0;
			}
		}
		else
			pendingCommand=127;
	}

	protected void pressUp()
	{
		if (screen==1)
		{
			if (subState==2)
				handleHelpKey(-1);
			else if (subState==3)
				handleNameKey(-1);
		}
		else if (pauseState!=0&&
			menuSelection!=0)
			menuSelection=0;
		else if (screen==4&&playerState!=
			8&&pauseState==0)
		{
			// During the action (stateTimer non-zero), only the direction changes, so the action
			// turns that way; otherwise the player starts walking.
			upHeld=1;
			moveDir=dirUp;
			if (stateTimer==0)
			{
				playerState=6;
				setAnim((byte) 127);
			}
		}
	}

	protected void pressDown()
	{
		if (screen==1)
		{
			if (subState==2)
				handleHelpKey(-2);
			else if (subState==3)
				handleNameKey(-2);
		}
		else if (pauseState!=0&&
			menuSelection!=1)
			menuSelection=1;
		else if (screen==4&&playerState!=
			8&&pauseState==0)
		{
			downHeld=1;
			moveDir=dirDown;
			if (stateTimer==0)
			{
				playerState=6;
				setAnim((byte) 127);
			}
		}
	}

	protected void pressLeft()
	{
		if (screen==1)
		{
			if (subState==3)
				handleNameKey(-3);
			else if (subState==4)
				handleLevelKey(-3);
			else
				if (subState==1)
			{
				// Moves the selection left, wrapping to the last item. When the selection lands on
				// the list's default item, setMenu rebuilds the strip.
				menuItem--;
				if (menuItem<0)
					menuItem=
						(byte) (
						menuItems
						[menuId]
						.length-1);
				menuX+=itemWidths[
					menuItem];
				if (defaultMenuItems[
					menuId]==menuItem)
					setMenu(menuId, defaultMenuItems[menuId]);
			}
		}
		else if (screen==4&&playerState!=
			8&&pauseState==0)
		{
			// Left also turns the player to face left.
			leftHeld=1;
			moveDir=dirLeft;
			facingDir=dirLeft;
			if (stateTimer==0)
			{
				playerState=6;
				setAnim((byte) 127);
			}
		}
	}

	protected void pressRight()
	{
		if (screen==1)
		{
			if (subState==3)
				handleNameKey(-4);
			else if (subState==4)
				handleLevelKey(-4);
			else
				if (subState==1)
			{
				menuX-=itemWidths[
					menuItem];
				menuItem++;
				if (menuItem>
					menuItems[
					menuId]
					.length-1)
					menuItem=0;
				if (defaultMenuItems[
					menuId]==menuItem)
					setMenu(menuId, defaultMenuItems[menuId]);
			}
		}
		else if (screen==4&&playerState!=
			8&&pauseState==0)
		{
			rightHeld=1;
			moveDir=dirRight;
			facingDir=dirRight;
			if (stateTimer==0)
			{
				playerState=6;
				setAnim((byte) 127);
			}
		}
	}

	protected void pressFire()
	{
		if (screen==4&&playerState!=8&&
			pauseState==0)
		{
			if (playerState==7)
			{
				// A second fire once stateTimer is under 15 resets it to animInfo[12] and restarts
				// animation 6.
				if (stateTimer<15)
				{
					stateTimer=
						animInfo[12];
					setAnim((byte) 6);
				}
			}
			else
			{
				// From idle the action happens in place; from walking it keeps the direction and
				// moves 4 px a frame. currentTile is zeroed, so the cell reached after the action
				// counts as newly entered.
				if (playerState==5)
					moveDir=dirNone;
				fireHeld=1;
				playerState=7;
				currentTile=0;
				setAnim((byte) 127);
			}
		}
	}

	protected void paint(Graphics graphics)
	{
		paintScreen(graphics);
	}
}
