/*
 * Runs the game as a MIDlet with one frame loop. Run is rescheduled through callSerially about
 * every 100 ms, picks a run state (loading, splash, paused, fade, Ui, screen stack or bare scene)
 * and updates it, and paintScreen draws by the same state. Buttons, the loader and fades all issue
 * commands through handleCommand, which splits each command into a group and an id. Settings are a
 * byte array loaded lazily from record 0, and screens sit on a growable stack. Code that changes
 * what is shown sets state to -1 so that run picks again.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class HG extends MIDlet implements Runnable {
  public static HG instance;

  /**
   * Advanced by a nominal 100 per unpaused frame, not by measured time.
   */
  public static int elapsedMs = 0;

  private static Canvas canvas;
  private static LoadThread2 loadThread;
  private static int state; // current run state, -1 = choose again on the next frame

  private static boolean paused = false;
  /**
   * Also used as the splash image counter: startLoading sets it to 0 for s0.png, and run
   * increments it for each further image.
   */
  private static int levelIndex;

  private static Image splashImage;
  private static int splashTimer = 0; // 3s per splash image
  private static int pendingAction; // deferred command after splash

  private static byte fadeState = 0;
  private static int fadeTargetAction = -1;
  private static int fadeTimer = 0;
  private static int fadeDuration = 0;

  private static GameView[] screenStack = new GameView[2];
  /**
   * Pushing and popping recompute it as the topmost enabled screen at or below stackTop, or 0.
   */
  private static byte visibleBottom = -1; // lowest visible screen index

  private static byte stackTop = -1; // top of stack (-1 = empty)

  /**
   * Set by the loader once resources are loaded; until then setPaused does nothing.
   */
  public static boolean ready;

  private static long keyBuffer = 0; // accumulated key codes (4 bits each)
  private static int pendingKey = -1; // forces state 9 when not -1

  private static boolean started;

  private static byte[] saveData = null; // persisted settings (at least 11 bytes)
  private static byte[] saveBackup = null;

  private long lastRunTime = System.currentTimeMillis();
  private long runStart = System.currentTimeMillis();

  // Reads a settings byte, loading the record store on first use.
  public static byte readSave(int index) {
    if (saveData == null) {
      if (Rand.exists(0)) {
        try {
          DataInputStream stream = Rand.openInput(0);
          // The first byte of record 0 is the stored length. The array is at least 11 bytes, so a
          // record of 8 leaves bytes 8 to 10 at 0. Any read failure falls back to
          // GameScene.defaultConfig().
          byte len = stream.readByte();
          saveData = new byte[len < 11 ? 11 : len];
          stream.read(saveData, 0, len);
        } catch (Throwable t) {
          saveData = null;
        }
      }
      if (saveData == null) {
        saveData = GameScene.defaultConfig();
      }
    }
    return saveData[index];
  }

  public static void writeSave(int index, int value) {
    if (saveData == null) {
      readSave(index);
    }
    // The int is narrowed to a byte, so 300 is stored as 44.
    saveData[index] = (byte) value;
  }

  public static void flushSave() {
    try {
      DataOutputStream outputStream = Rand.openOutput(0);
      // Always writes length 11 and the first 11 bytes, whatever length was read; failures are
      // ignored.
      outputStream.write(11);
      outputStream.write(saveData, 0, 11);
      Rand.close();
    } catch (Throwable t) {
    }
  }

  public static void backupSave() {
    // The backup is taken once and kept until command 4098 drops it or command 4099 copies it back
    // into saveData, so the options page, loaded again on the way back from the colour page, keeps
    // the first one.
    if (saveBackup == null) {
      saveBackup = new byte[11];
      System.arraycopy(saveData, 0, saveBackup, 0, saveData.length);
    }
  }

  public HG() {
    instance = this;
  }

  protected final void startApp() {
    // Returns at once if already started; otherwise resets all shared state, creates the canvas,
    // starts the first load and enters the frame loop.
    if (started) return;
    started = true;
    ready = false;
    elapsedMs = 0;
    canvas = null;
    loadThread = null;
    paused = false;
    state = -1;
    levelIndex = -1;
    splashImage = null;
    splashTimer = 0;
    pendingAction = -1;
    fadeState = 0;
    fadeTargetAction = -1;
    fadeTimer = 0;
    fadeDuration = 0;
    screenStack = new GameView[2];
    visibleBottom = -1;
    stackTop = -1;
    keyBuffer = 0;
    try {
      canvas = (Canvas) Class.forName("ah").newInstance();
      Display.getDisplay(this).setCurrent(canvas);
      SpriteResources.screenHeight = canvas.getHeight();
      SpriteResources.screenWidth = canvas.getWidth();
    } catch (Exception t) {
      destroyApp(true);
    }
    startLoading(0, 0);
    // The first frame runs directly here; later frames come through callSerially.
    run();
  }

  protected final void destroyApp(boolean unconditional) {
    SoundRegistry.stopAll();
    // Clearing started stops run from scheduling further frames.
    started = false;
    notifyDestroyed();
  }

  public final void pauseApp() {
    setPaused(true);
  }

  public static void setPaused(boolean isPaused) {
    if (!ready) {
      return;
    } else if (paused != isPaused) {
      paused = isPaused;
      // Pausing forces a state reselection, pauses sound and clears the entered code digits;
      // resuming only resumes sound.
      if (paused) {
        state = -1;
        SoundRegistry.pauseAll();
        keyBuffer = 0; // clear game code buffer on pause
        return;
      }
      SoundRegistry.resumeAll();
    }
  }

  public static void setLevel(int levelIndex) {
    int oldLevel = HG.levelIndex;
    HG.levelIndex = levelIndex;
    // The old level is cleaned up before the new one is set up, and every screen is then dropped.
    SceneController.cleanupState(oldLevel);
    SceneController.setupState(levelIndex);
    for (int i = screenStack.length; --i >= 0; ) {
      screenStack[i] = null;
    }
    visibleBottom = -1;
    stackTop = -1;
    state = -1;
  }

  public static int getLevel() {
    return levelIndex;
  }

  public static final void sendKey(int key) {
    dispatchKey(key, -1);
  }

  private static void dispatchKey(int key, int extra) {
    // With a screen open, the key loads a page into the top screen; with none, a new GameView is
    // pushed for it.
    if (stackTop != -1) {
      screenStack[stackTop].loadPage(key, extra, true);
      TileFlags.consumeHeldKeys();
    } else {
      pushScreen(new GameView(key));
    }
  }

  public static final void pushScreen(GameView screen) {
    // if stack is full, grow it
    if (stackTop + 1 == screenStack.length) {
      GameView[] newStack = new GameView[screenStack.length + 1];
      System.arraycopy(screenStack, 0, newStack, 0, screenStack.length);
      screenStack = newStack;
    }
    screenStack[++stackTop] = screen;
    // Walks down from the new top to the first enabled screen, stopping at 0. With [enabled A,
    // disabled B] it gives 0, so paintScreen draws A as the base and B over it.
    visibleBottom = stackTop;
    while (!screenStack[visibleBottom].enabled && visibleBottom > 0) {
      visibleBottom--;
    }
    screen.layout();
    TileFlags.consumeHeldKeys();
    state = -1;
  }

  private static boolean hasScreen() {
    if (stackTop > -1) return true;
    return false;
  }

  public static final GameView currentScreen() {
    if (stackTop > -1) return screenStack[stackTop];
    else return null;
  }

  public static final void clearScreens() {
    stackTop = -1;
    for (int i = 0; i < screenStack.length; i++) {
      screenStack[i] = null;
    }
  }

  public static final void popScreen() {
    if (stackTop > -1) {
      screenStack[stackTop] = null;
      stackTop--;
    }
    // Same walk as in pushScreen; an empty stack leaves visibleBottom at -1.
    visibleBottom = stackTop;
    while (visibleBottom > 0 && !screenStack[visibleBottom].enabled) {
      visibleBottom--;
    }
    if (stackTop > -1) {
      screenStack[stackTop].relayout();
    }
    TileFlags.consumeHeldKeys();
    state = -1;
  }

  private static void startLoading(int action, int argument) {
    if (action == 0) { // s0 = fresh start, show title splash image
      try {
        splashImage = Image.createImage("/s0.png");
        splashTimer = 3000;
        levelIndex = 0;
      } catch (Exception t) {
      }
    }
    // Any sound is stopped and a new loader thread replaces the field; run then stays in state 5
    // until that thread ends.
    SoundRegistry.stopAll();
    loadThread = new LoadThread2(action, argument);
    loadThread.start();
    state = -1;
  }

  public static void setLoadProgress(int progress) {
    if (loadThread != null) {
      loadThread.progress = progress;
      // Called from the loader thread; the yield gives the frame loop a chance to paint the new
      // progress.
      Thread.yield();
    }
  }

  public static void handleCommand(int command, int arg) {
    if (command == -1) return;
    // The top four bits pick the group and the low twelve the id. For example, 0x5003 pushes a new
    // screen showing page 3, and 0x1801 (6145) still falls in group 0x1000.
    int group = command & 61440;
    int id = command & 4095;
    try {
      switch (group) {
        case 4096: // 0x1000 - global actions
          switch (command) {
            case 4098: // keep settings: save and close the page
              // The backup is discarded, so the changed settings stand and are written to record 0
              // before the page closes.
              saveBackup = null;
              SoundRegistry.resetPlayer();
              Browser.reset();
              flushSave();
              currentScreen().popPage();
              return;
            case 4099: // restore saveBackup
              // The board colour was applied and stored when chosen (command 14), so it stays; the
              // rest is restored and stored again over what that choice stored.
              saveBackup[10] = saveData[10];
              System.arraycopy(saveBackup, 0, saveData, 0, saveBackup.length);
              saveBackup = null;
              flushSave();
              SoundRegistry.resetPlayer();
              if (readSave(4) <= 0) {
                SoundRegistry.stopAll();
              }
              Browser.reset();
              currentScreen().popPage();
              return;
            case 4100: // exit game
              instance.destroyApp(false);
              return;
            case 4101: // back
              if (stackTop != -1) {
                screenStack[stackTop].popPage();
              }
              return;
            case 4103: // no-op
            case 4104: // no-op
              return;
            case 6145: // 0x1801 - splash sequence finished
              splashImage = null;
              SceneController.startGame();
              return;
            default:
              return;
          }

        case 8192: // 0x2000 - start-loading command
          startLoading(id, arg);
          return;

        case 12288: // 0x3000 - set level
          setLevel(id);
          return;

        case 16384: // 0x4000 - dispatch sub-codes to page
          dispatchKey(id, arg);
          return;

        case 20480: // 0x5000 - push new screen with id
        {
          GameView screen = new GameView();
          screen.pushPage(id, arg);
          pushScreen(screen);
          return;
        }

        case 24576: // 0x6000 - UI dialog
          Ui.show(id, arg);
          return;

        default:
          // For other groups, an open top screen in page mode 3 is popped first, then the scene
          // and the controller both receive the command; without a screen, only the controller
          // gets it.
          if (hasScreen()) {
            if (currentScreen().pageMode == 3) {
              popScreen();
            }
            GameScene.handleCommand(command, arg);
          }
          SceneController.onEvent(command, arg);
          return;
      }
    } catch (Throwable t) {
    }
  }

  public static boolean handleInput(int key, boolean repeat, boolean pressed) {
    boolean handled = false;
    try {
      // Each run state routes keys differently; in states 0 and 1, key 1 pauses instead of
      // reaching the scene or screen.
      switch (state) {
        case 0: // no screen on the stack
          if (key == 1) { // key 1 pauses the game
            setPaused(true);
            handled = true;
          } else {
            handled = SceneController.onKey(key, pressed);
          }
          break;
        case 1: // screen stack
          if (key == 1) {
            setPaused(true);
            handled = true;
          } else {
            handled = screenStack[stackTop].handleKey(key, repeat, pressed);
          }
          break;
        case 2: // paused
          if (key == 1) {
            setPaused(false);
            handled = true;
          } else if (key >= 9 && key <= 18) {
            // While paused, keys 9 to 18 become digits 0 to 9 packed four bits each, newest
            // lowest, so keys 10 then 12 give 0x13. After 16 digits the oldest shift out, and the
            // code is checked after every digit.
            keyBuffer <<= 4;
            keyBuffer |= key - 9;
            SceneController.checkCode(keyBuffer);
          }
          break;
        case 10: // Ui active
          handled = Ui.handleKey(key, pressed);
          break;
        case 8: // splash
          if (key == 0) {
            splashTimer = 0;
          }
          break;
        case 3: // fade
          // Releasing key 0 during a fade ends it at once; a fade still at fadeState 1 first runs
          // its pending command.
          if (key == 0 && !pressed) {
            if (fadeState == 1) {
              handleCommand(fadeTargetAction, 0);
            }
            fadeState = 0;
            handled = true;
          }
          break;
      }
    } catch (Throwable t) {
    }
    return handled;
  }

  /**
   * The key is not used; only state 0 can report busy, through SceneController.resetTimer.
   */
  public static boolean isBusy(int key) {
    boolean busy = false;
    try {
      switch (state) {
        case 0:
          busy = SceneController.resetTimer();
          break;
        case 10:
          busy = false;
          break;
      }
    } catch (Throwable t) {
    }
    return busy;
  }

  public static void setScreenSize(int width, int height) {
    SpriteResources.screenWidth = width;
    SpriteResources.screenHeight = height;
  }

  // Suspends execution for the given number of milliseconds.
  public static void sleepMs(long sleepTimeMs) {
    try {
      Thread.sleep(sleepTimeMs);
    } catch (Exception t) {
    }
  }

  /**
   * The fade counts frames, not milliseconds: fadeTimer rises from 0 past fadeDuration before the
   * command runs, then counts back down.
   */
  public static void startFade(int command) { // start a fade that runs the command when it completes
    fadeTargetAction = command;
    fadeState = 1;
    fadeDuration = SceneController.getFadeDuration(0);
    fadeTimer = 0;
    state = -1;
  }

  public final void run() {
    try {
      runStart = System.currentTimeMillis();
      // Paces frames to 100 ms: if 30 ms passed since the previous frame began, it sleeps 70.
      long frameDuration = runStart - lastRunTime;
      if (frameDuration < 100L) {
        long sleepTimeMs = 100L - frameDuration;
        try {
          Thread.sleep(sleepTimeMs);
        } catch (Exception e) {
        }
      }
      lastRunTime = System.currentTimeMillis();
      selectState: {
        if (pendingKey != -1) {
          state = 9;
        } else if (state != 0 && state != 6 && state != 7) {
          if (loadThread != null) {
            state = 5; // loading
          } else if (splashImage != null) {
            // Each frame takes 100 ms off the splash timer; when it reaches 0, the next image
            // (s1.png, s2.png and so on) is loaded for another 3 s.
            if ((splashTimer -= 100) <= 0) {
              splashTimer = 3000; // 3 second cycle per splash image
              try {
                String splashImageName = new StringBuffer().append("/s").append(++levelIndex).append(".png").toString();
                splashImage = Image.createImage(splashImageName);
              } catch (Exception e) {
                // The first missing image ends the sequence; command 6145 starts the game, and
                // state is not reselected this frame.
                splashImage = null;
                levelIndex = -1;
                handleCommand(6145, 0);
                break selectState;
              }
            }
            state = 8; // splash
          } else if (paused) {
            state = 2; // paused
          } else if (fadeState != 0) {
            state = 3; // fade
          } else if (Ui.isActive()) {
            state = 10; // Ui active
          } else if (stackTop != -1) {
            state = 1; // screen stack
          } else {
            state = 0; // no screen on the stack
          }
        }
      }
      if (!paused) {
        elapsedMs += 100;
      }
      TileFlags.dispatchKeys();
      switch (state) {
        case 0:
          // In state 0, a nonzero splashTimer acts as a delay before pendingAction runs.
          if (splashTimer != 0) {
            if ((splashTimer -= 100) <= 0) {
              splashTimer = 0;
              handleCommand(pendingAction, 0);
            }
          }
          SceneController.updateState();
          break;
        case 1:
          if (hasScreen() && stackTop != -1) {
            if (stackTop < screenStack.length) {
              screenStack[stackTop].syncState();
            }
          }
          break;
        case 3:
          // fadeState is the step: +1 per frame on the way to the command, -1 afterwards. With
          // duration 5 the timer goes from 0 to 6, the command runs, then the timer restarts at 5
          // and the fade ends once it drops below 0.
          fadeTimer += fadeState;
          if (fadeState != 1) {
            if (fadeTimer < 0) {
              fadeState = 0;
            }
            break;
          }
          if (fadeTimer > fadeDuration) {
            handleCommand(fadeTargetAction, 0);
            fadeTargetAction = -1;
            fadeState = -1;
            fadeTimer = fadeDuration = SceneController.getFadeDuration(0);
            break;
          }
          break;
        case 5:
          // When the loader thread has ended, its result command and argument run, the game is
          // unpaused, and the loader is dropped so the next frame picks a new state.
          if (loadThread != null && !loadThread.isAlive()) {
            handleCommand(loadThread.resultCode, loadThread.argument);
            HG.setPaused(false);
            loadThread = null;
          }
          break;
        case 10:
          Ui.update();
          break;
      }
      Thread.yield();
    } catch (Throwable e) {
    }
    if (started) {
      // If anything set state to -1 during this frame, run is called again at once and sleeps to
      // the 100 ms mark; otherwise the next frame is queued and the canvas repainted.
      if (state == -1) {
        run();
      } else {
        Display.getDisplay(this).callSerially(this);
        canvas.repaint();
      }
    }
  }

  public static void paintScreen(Graphics g) {
    try {
      switch (state) {
        case 0:
        case 1:
        case 3:
        case 7:
          // With no screen, only the scene is drawn. Otherwise the base comes from visibleBottom
          // (or the scene if that screen is disabled), each screen from visibleBottom up adds its
          // overlay, and the top screen adds its layer.
          if (stackTop == -1) {
            SceneController.paintState(g);
          } else {
            if (screenStack[visibleBottom].enabled) {
              GameScene.paintByState(g, screenStack[visibleBottom]);
            } else {
              SceneController.paintState(g);
            }
            for (int i = visibleBottom; i <= stackTop; i++) {
              GameScene.paintOverlay(g, screenStack[i]);
            }
            GameScene.paintLayer(g, screenStack[stackTop]);
          }
          // The fade is drawn last, over whatever the state painted.
          if (fadeState != 0) {
            SceneController.paintFade(g, 0, fadeTimer, fadeDuration);
          }
          break;
        case 2:
          SceneController.paintHelp(g);
          break;
        case 5:
          if (loadThread != null) {
            SceneController.paintLoading(g, loadThread.action, loadThread.progress);
          }
          break;
        case 8:
        {
          // The background colour follows the splash counter, so image s2 uses palette colour 2;
          // anchor 3 is HCENTER | VCENTER, which centres the image.
          SpriteResources.fillScreen(g, SpriteResources.getPaletteColor(0 + levelIndex));
          g.drawImage(splashImage, SpriteResources.screenWidth / 2, SpriteResources.screenHeight / 2, 3);
          break;
        }
        case 9:
          SpriteResources.fillScreen(g, 0); // black
          break;
        case 10:
          Ui.paint(g);
          break;
      }
    } catch (Throwable e) {
    }
  }

  public static Image getSplashImage() {
    return splashImage;
  }
}
