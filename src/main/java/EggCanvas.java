import javax.microedition.lcdui.Graphics;

/** The canvas of the game: draws the current screen and moves between the
    screens on the keys that the game loop takes. */
public class EggCanvas extends GameCanvas
{
	//The screens.
	public static final int LOADING = 0, TITLE = 1, MAIN = 2, SETTINGS = 3, CHOICE = 4,
			LANGUAGE = 5, HELP = 6, ABOUT = 7, FACES = 8, FACE_INFO = 9, MEMORIES = 10,
			NAME = 11, EGG = 12, PET = 13, VIEW = 14, PAUSE = 15;
	//The choice menus.
	public static final int MUSIC = 0, SOUND = 1, NEW_EGG = 2;
	/** The faces shown on the characters screen. */
	private static final int[] faces = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
	/** The screens that the main menu items 1 to 5 open. */
	private static final int[] menuScreens = { MAIN, FACES, MEMORIES, SETTINGS, HELP, ABOUT };

	/** The selected item of a menu, face or line, or the state of a view. */
	public int item;
	/** The page and the first line shown of a text screen. */
	public int page, line;
	/** The choice menu shown, and the menu and item it returns to. */
	public int choice, parent, parentItem;
	/** Whether the panel image of the food view is playing. */
	public boolean playing;
	/** The scroll that the current panel slide ends at. */
	private int slideEnd;
	/** The number of game loop steps taken. */
	private int ticks;

	public synchronized void paint(Graphics g) {
		graphics = g;
		g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
		switch (screen) {
			case LOADING:
				drawTitle();
				break;
			case TITLE:
				drawHeader();
				break;
			case MAIN:
				drawMainMenu(item);
				break;
			case SETTINGS:
				drawSettingsMenu(item);
				break;
			case CHOICE:
				drawChoiceMenu(item, labels[16], labels[17], choice == MUSIC ? descriptions
						: choice == SOUND ? helpTexts : null, true);
				break;
			case LANGUAGE:
				drawLanguageMenu(item);
				break;
			case HELP:
				drawPageText(page, pageTexts.length - 1, line, lastLine(pageTexts[page].length));
				break;
			case ABOUT:
				drawMenuText(line, lastLine(menuItems.length));
				break;
			case FACES:
				drawFaceGrid(item, faces.length - 1, faces);
				break;
			case FACE_INFO:
				drawFaceInfo(faces[item], page, lastFacePage());
				break;
			case MEMORIES:
				drawFaceList(page, lastMemoryPage());
				break;
			case NAME:
				drawNameEntry(0);
				break;
			case EGG:
				drawEggPage(1, 0);
				break;
			case PET:
				drawFrame(true, true, true);
				final short[][] frames = animFrames[game.currentFace()];
				final short[] frame = frames[ticks / 10 % frames.length];
				drawSpriteOffset(frame[0], frame[1], frame[2]);
				drawOverlay(true);
				break;
			case VIEW:
				drawView();
				break;
			case PAUSE:
				drawPauseMenu(item);
				break;
		}
	}

	/** Draws the view of the lit icon of the pet view. */
	private void drawView() {
		switch (positions[21]) {
			case 0:
				drawNameInfo();
				break;
			case 1:
				drawStatus();
				break;
			case 2:
				drawBarMeter();
				break;
			case 3:
				drawFirstMeter();
				break;
			case 4:
				drawSecondMeter();
				break;
			case 5:
				if (playing) {
					// The two frames alternate with each step of the slide.
					drawPanelImage(spriteSheet, positions[19] / 8 & 1, item);
				} else {
					drawTwoLines(item, strings[5], strings[6]);
				}
				break;
			case 6:
				drawFrame(false, true, true);
				drawToggle(item);
				break;
			case 7:
				drawFrame(false, true, true);
				drawPattern(ticks / 6 % 7);
				break;
			case 8:
				drawFrame(false, true, true);
				drawClock();
				break;
		}
	}

	/** Returns the last line that can be the first shown of a text of the
	    given number of lines. */
	private int lastLine(int lines) {
		return Math.max(0, lines - 144 / TextRenderer.lineHeight(2));
	}

	private int lastFacePage() {
		return (pageCounts[faces[item] - 1] - 1) / rowsPerPage;
	}

	private int lastMemoryPage() {
		return Math.max(0, (game.stats[1] - 1) / 2);
	}

	/** Takes the last key and acts on it, then moves a running panel slide
	    on. */
	public final synchronized void step() {
		int key = takeKey();
		ticks++;
		if (key == 3842) {
			//The left soft key selects.
			key = FIRE;
		}
		final boolean back = key == 3844 || key == '3';
		switch (screen) {
			case TITLE:
				if (key > 0) {
					open(MAIN, 0);
				}
				break;
			case MAIN:
				item = walk(key, item, 1, 0, 6);
				if (key == FIRE) {
					selectMain();
				}
				break;
			case SETTINGS:
				item = walk(key, item, 1, 0, 4);
				if (back) {
					open(MAIN, 3);
				} else if (key == FIRE) {
					selectSetting(item);
				}
				break;
			case CHOICE:
				item = walk(key, item, 1, 0, 1);
				if (back) {
					open(parent, parentItem);
				} else if (key == FIRE) {
					selectChoice();
				}
				break;
			case LANGUAGE:
				item = walk(key, item, 1, 0, languageCount - 1);
				if (back) {
					open(SETTINGS, 4);
				} else if (key == FIRE) {
					languageIndex = item;
					loadTexts();
					loadPages();
					open(SETTINGS, 4);
				}
				break;
			case HELP:
				if (key == LEFT || key == RIGHT) {
					line = 0;
				}
				page = walk(key, page, 0, 1, pageTexts.length - 1);
				line = walk(key, line, 1, 0, lastLine(pageTexts[page].length));
				if (back) {
					open(MAIN, 4);
				}
				break;
			case ABOUT:
				line = walk(key, line, 1, 0, lastLine(menuItems.length));
				if (back) {
					open(MAIN, 5);
				}
				break;
			case FACES:
				// Faces run down each column of two, then on to the next column.
				item = walk(key, item, 1, 2, faces.length - 1);
				if (back) {
					open(MAIN, 1);
				} else if (key == FIRE) {
					screen = FACE_INFO;
					page = 0;
				}
				break;
			case FACE_INFO:
				page = walk(key, page, 0, 1, lastFacePage());
				if (back) {
					screen = FACES;
				}
				break;
			case MEMORIES:
				page = walk(key, page, 0, 1, lastMemoryPage());
				if (back) {
					open(MAIN, 2);
				}
				break;
			case NAME:
				// The 26 letters run in rows of nine, then the two buttons.
				selection = walk(key, selection, 9, 1, 27);
				if (key == FIRE) {
					selectName();
				}
				break;
			case EGG:
				if (key == FIRE) {
					openPet();
				}
				break;
			case PET:
				if (key == RIGHT || key == '1') {
					positions[21] = (positions[21] + 1) % 9;
				} else if (key == LEFT) {
					positions[21] = positions[21] <= 0 ? 8 : positions[21] - 1;
				} else if ((key == FIRE || key == '2') && positions[21] >= 0) {
					openView();
				} else if (back) {
					open(PAUSE, 0);
				}
				break;
			case VIEW:
				if (back) {
					resume();
				} else if (positions[21] == 5 && !playing) {
					item = walk(key, item, 1, 0, 1);
					if (key == FIRE) {
						playing = true;
						slide(-64);
					}
				} else if (positions[21] == 6 && (key == LEFT || key == RIGHT)) {
					item = key == LEFT ? 0 : 1;
				}
				break;
			case PAUSE:
				item = walk(key, item, 1, 0, 4);
				if (back) {
					resume();
				} else if (key == FIRE) {
					selectPause();
				}
				break;
		}

		//Move the panel slide on, and unlock the keys once it ends.
		if (inputLocked) {
			positions[19] = Math.max(slideEnd, positions[19] - 8);
			inputLocked = positions[19] != slideEnd;
		}
	}

	/** Moves a selection by the step of each arrow key: down for UP and DOWN,
	    right for LEFT and RIGHT, within 0 to last. */
	private int walk(int key, int value, int down, int right, int last) {
		if (key == UP) {
			value -= down;
		} else if (key == DOWN) {
			value += down;
		} else if (key == LEFT) {
			value -= right;
		} else if (key == RIGHT) {
			value += right;
		}
		return ResourceReader.clamp(value, 0, last);
	}

	/** Shows a screen with an item selected, from its first page and line. */
	private void open(int screen, int item) {
		this.screen = screen;
		this.item = item;
		page = 0;
		line = 0;
	}

	/** Shows a choice menu that returns to the current menu. */
	private void openChoice(int choice, int item) {
		this.choice = choice;
		parent = screen;
		parentItem = this.item;
		open(CHOICE, item);
	}

	private void selectMain() {
		if (item == 0) {
			if (game.textAt(230).length() > 0) {
				openPet();
			} else {
				openName();
			}
		} else if (item == 6) {
			saveGame();
			finished = true;
			game.notifyDestroyed();
		} else {
			open(menuScreens[item], 0);
		}
	}

	/** Acts on a settings item, which the pause menu shares from Theme to
	    Sound. */
	private void selectSetting(int setting) {
		switch (setting) {
			case 0:
				nextTheme();
				saveGame();
				break;
			case 1:
				openChoice(MUSIC, musicOn ? 0 : 1);
				break;
			case 2:
				openChoice(SOUND, soundOn ? 0 : 1);
				break;
			case 3:
				openChoice(NEW_EGG, 1);
				break;
			case 4:
				open(LANGUAGE, languageIndex);
				break;
		}
	}

	private void selectChoice() {
		if (choice == MUSIC) {
			setMusicEnabled(item == 0);
		} else if (choice == SOUND) {
			setSoundEnabled(item == 0);
		} else if (item == 0) {
			game.reset();
			openName();
			return;
		}
		open(parent, parentItem);
	}

	private void selectPause() {
		if (item == 0) {
			resume();
		} else if (item == 4) {
			saveGame();
			open(MAIN, 0);
		} else {
			selectSetting(item - 1);
		}
	}

	private void openName() {
		screen = NAME;
		selection = 0;
		nameChars = new char[5];
	}

	private void selectName() {
		int length = 0;
		while (length < 5 && nameChars[length] != '\0') {
			length++;
		}
		if (selection < 26) {
			if (length < 5) {
				nameChars[length] = (char) ('A' + selection);
			}
		} else if (selection == 27) {
			if (length > 0) {
				nameChars[length - 1] = '\0';
			}
		} else {
			game.setText(230, nameChars);
			screen = EGG;
			ImageCache.firstEgg = game.board.image = loadEggImage(0, 0);
			layoutPanels();
			slide(-130);
		}
	}

	/** Shows the pet view with no icon lit. */
	private void openPet() {
		screen = PET;
		game.mode = 2;
		layoutPanels();
	}

	private void openView() {
		screen = VIEW;
		item = 0;
		playing = false;
		positions[22] = 1;
		if (positions[21] == 8) {
			slide(-134);
		}
	}

	/** Goes back to the pet view, keeping the lit icon. */
	private void resume() {
		screen = PET;
		positions[19] = 0;
		positions[22] = 1;
	}

	/** Starts sliding the panel from 0 to end, with the keys locked. */
	private void slide(int end) {
		positions[19] = 0;
		slideEnd = end;
		inputLocked = true;
	}
}
