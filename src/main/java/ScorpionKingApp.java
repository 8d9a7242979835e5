import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// ══════════════════════════════════════════════════════════════════════════════
//  MAIN APPLICATION (MIDlet)
// ══════════════════════════════════════════════════════════════════════════════

/**
 * Main MIDlet class.
 * Manages app lifecycle, game scene state machine, and main game loop.
 */
public class ScorpionKingApp extends MIDlet implements Runnable
{
      // ─── Thread & State Management ────────────────────────────────────────
      public Display display;                             // MIDP display system
      private static GameCanvas gameCanvas;               // game rendering canvas
      public static int phase;                            // 0=startup, 1=main loop
      public boolean started;                             // thread started flag
      public long lastFrameTime;                          // frame timing (ms)

      // ─── Language/Menu Selection ───────────────────────────────────────────
      public static int languageIndex;                    // selected language (0-4)
      public static String[] languageNames = {            // available languages
            "English", "German", "French", "Italian", "Spanish"
      };

      // ─── Gameplay Scenes ───────────────────────────────────────────────────
      public static Scene activeScene;                    // current scene

      // ═════════════════════════════════════════════════════════════════════════
      // INITIALIZATION
      // ═════════════════════════════════════════════════════════════════════════

      /**
       * Constructor: creates game canvas and sets up display.
       */
      public ScorpionKingApp()
      {
            gameCanvas = new GameCanvas(this);
            // -2 matches no case in run's switch, so phase 1 does nothing until state changes.
            gameCanvas.state = -2;
            display = Display.getDisplay(this);
            display.setCurrent(gameCanvas);
      }

      // ═════════════════════════════════════════════════════════════════════════
      // LIFECYCLE METHODS
      // ═════════════════════════════════════════════════════════════════════════

      public void startApp() throws MIDletStateChangeException
      {
            // The loop starts here rather than in the constructor: MicroEmulator finds resources
            // through the current MIDlet, which is set only once the constructor has returned.
            if (!started)
            {
                  new Thread(this).start();
            }
            started = true;
      }

      public void destroyApp(boolean unconditional) throws MIDletStateChangeException
      {
      }

      public void pauseApp()
      {
      }

      // ═════════════════════════════════════════════════════════════════════════
      // INPUT HANDLING HELPERS
      // ═════════════════════════════════════════════════════════════════════════

      /**
       * Checks "UP" key input.
       */
      private boolean isUpKeyHeld()
      {
            return GameCanvas.keyStates[Canvas.UP];
      }

      /**
       * Checks "DOWN" key input.
       */
      private boolean isDownKeyHeld()
      {
            return GameCanvas.keyStates[Canvas.DOWN];
      }

      /**
       * Checks "FIRE" key input.
       */
      private boolean isFireKeyHeld()
      {
            return GameCanvas.keyStates[Canvas.FIRE];
      }

      // ═════════════════════════════════════════════════════════════════════════
      // UTILITIES
      // ═════════════════════════════════════════════════════════════════════════

      /**
       * Repaints the canvas, then waits until the given number of milliseconds
       * has passed since the start of the current frame.
       */
      public void waitFor(long delay)
      {
            if (!started)
            {
                  return;
            }
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
            // Busy-waits with yield until delay ms have passed since lastFrameTime, so repaint
            // time counts toward the delay. For example, if the frame started 40 ms ago,
            // waitFor(120) spins about 80 ms more. If the caller never refreshes lastFrameTime, it
            // returns at once.
            while (System.currentTimeMillis() - lastFrameTime < delay)
            {
                  Thread.yield();
            }
      }

      /**
       * Loads shared Image resources.
       */
      private void loadImages()
      {
            gameCanvas.loadTimer = 0;
            // One try covers all three loads, so a failure leaves the later images unloaded.
            try
            {
                  GameCanvas.logoImage = Image.createImage("/Javapowered.png");
                  GameCanvas.barFillImage = Image.createImage("/beatthis.png");
                  GameCanvas.barIconImage = Image.createImage("/arrows.png");
            }
            catch (Exception e)
            {
                  // Resource loading errors are non-fatal
            }
      }

      // ═════════════════════════════════════════════════════════════════════════
      // MENU HANDLING
      // ═════════════════════════════════════════════════════════════════════════

      /**
       * Handles language menu input.
       */
      public void processMenuInput()
      {
            lastFrameTime = System.currentTimeMillis();

            if (isUpKeyHeld())
            {
                  // Clears the flag so the same press is not handled again on the next frame.
                  // The DOWN and FIRE branches do the same.
                  GameCanvas.keyStates[Canvas.UP] = false;
                  languageIndex--;
                  if (languageIndex < 0)
                  {
                        // Wraps from the first entry to the last, which is 4 for five names.
                        languageIndex = languageNames.length - 1;
                  }
            }
            else if (isDownKeyHeld())
            {
                  GameCanvas.keyStates[Canvas.DOWN] = false;
                  languageIndex++;
                  if (languageIndex >= languageNames.length)
                  {
                        languageIndex = 0;
                  }
            }
            else if (isFireKeyHeld())
            {
                  GameCanvas.keyStates[Canvas.FIRE] = false;
                  gameCanvas.loadTimer = 0;
                  gameCanvas.state = 0;
                  // Returns without waiting, so the loop reaches state 0 on its next pass with no
                  // menu delay.
                  return;
            }
            // Paces the menu at about one step per 120 ms.
            waitFor(120);
      }

      /**
       * Renders the language selection menu.
       */
      public void paintLanguageMenu(Graphics g)
      {
            // Render background gradient
            for (int i = GameCanvas.canvasHeight / 2; i >= 0; i--)
            {
                  int colorVal = i & 0xFF;
                  g.setColor(colorVal, 0, 0);
                  g.drawLine(0, i, GameCanvas.canvasWidth, i);
            }
            for (int i = GameCanvas.canvasHeight / 2; i <= GameCanvas.canvasHeight; i++)
            {
                  // The subtraction binds before the mask, so this is (canvasHeight - i) & 0xFF.
                  // Red fades from the middle row to black at the bottom, mirroring the upper
                  // loop. With height 160, row 80 gets red 80 and rows 0 and 160 get 0. Heights
                  // above 510 wrap through the mask.
                  int colorVal = GameCanvas.canvasHeight - i & 0xFF;
                  g.setColor(colorVal, 0, 0);
                  g.drawLine(0, i, GameCanvas.canvasWidth, i);
            }
            g.setColor(0xFFFFFF);
            for (int i = 0; i < languageNames.length; i++)
            {
                  g.drawString(languageNames[i], GameCanvas.canvasWidth >> 1, 50 + i * 20, Graphics.HCENTER | Graphics.TOP);
            }

            // Highlight selected language
            g.setColor(0, (int) (lastFrameTime & 0xFF), (int) (lastFrameTime & 0xFF));
            // Uses the same y formula as the list above, so the coloured name is drawn over the
            // white one.
            g.drawString(languageNames[languageIndex], GameCanvas.canvasWidth >> 1, 50 + languageIndex * 20, Graphics.HCENTER | Graphics.TOP);
      }

      // ═════════════════════════════════════════════════════════════════════════
      // MAIN GAME LOOP
      // ═════════════════════════════════════════════════════════════════════════

      /**
       * Main game loop: handles menu, loading, and scene updates.
       */
      public void run()
      {
            loadImages();
            // This loop never changes phase itself; it runs until something else sets phase away
            // from 0.
            while (phase == 0)
            {
                  lastFrameTime = System.currentTimeMillis();

                  gameCanvas.onTick();
                  waitFor(1);
            }
            // States 1-4 call activeScene directly, so it must be non-null before state leaves 0.
            // States with no case spin here without waiting. run ends, and the thread with it,
            // once phase is no longer 1.
            while (phase == 1)
            {
                  switch (gameCanvas.state)
                  {
                        // ─── Language Menu ─────────────────────────────────────────
                        case -1:
                              processMenuInput();
                              break;

                        // ─── Loading Transition ────────────────────────────────────
                        case 0:
                              if (activeScene == null)
                              {
                                    // loadTimer is set to 1 and a repaint is forced before
                                    // startGame runs, so the frame painted with loadTimer 1 is on
                                    // screen first. Once activeScene is set, later ticks in state
                                    // 0 go to updateLoading instead.
                                    if (gameCanvas.loadTimer == 0 && activeScene == null)
                                    {
                                          gameCanvas.loadTimer = 1;
                                    }
                                    gameCanvas.repaint();
                                    gameCanvas.serviceRepaints();
                                    if (gameCanvas.loadTimer == 1 && activeScene == null)
                                    {
                                          gameCanvas.startGame();
                                    }
                                    break;
                              }
                              activeScene.updateLoading();
                              break;

                        case 1:
                              activeScene.updateStepSetup();
                              break;

                        case 2:
                              activeScene.updateMenus();
                              break;

                        case 3:
                              activeScene.updateStep();
                              break;

                        case 4:
                              activeScene.updateTitle();
                              break;
                  }
            }
      }
}
