/*
 * Drives the application's lifetime. The first startApp stores the instance, creates the
 * GameScreen and AudioManager, and starts a thread on run; any later startApp only flags the
 * screen for clearing and shows it again. run loads saves, options and language and plays the
 * splash scene. It then repeats menu and game, switching audio sets between them, until looping is
 * false, and finally unloads audio and calls destroyApp. The static fields hold shared settings
 * and session values such as score, level and lives.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. run() alternates between the menu scene (a MenuScreen) and the game scene
 * (a Game) until looping is cleared.
 */
public class JackAttack extends MIDlet implements Runnable {
    public static boolean tipsOn = true;
    static int blockSize = 8;
    static int lives = 2;
    /**
     * Computed once at class load from the starting blockSize of 8, giving 45; later changes to
     * blockSize leave it unchanged.
     */
    static int angleStep = 360 / JackAttack.blockSize;
    static boolean musicEnabled = true;
    static boolean fullScreen = true;
    static boolean vibrateEnabled = true;
    static boolean hintsEnabled = true;
    static int gfxMode = 1;
    static boolean debugMode = false;
    static int pulseAcceleration = 16;
    private static Game game;
    private static MenuScreen menu;
    private SplashScreen splash;
    /**
     * Frame time in milliseconds: set to 30 on every startApp and after each game.
     */
    static int frameTime;

    protected void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
    }

    static boolean isC64() {
        return gfxMode == 2;
    }

    protected void pauseApp() {
        this.notifyPaused();
    }

    public void startApp() {
        frameTime = 30;
        // instance is null only on the first start, so a resume after pauseApp reuses the running
        // thread and screen.
        if (instance == null) {
            Thread thread = new Thread(this);
            // Set before the thread starts so the run loop and vibrate can reach the display
            // through it.
            instance = this;
            GameScreen.getInstance();

            // An audio setup failure is printed and startup continues.
            try {
                System.out.println("tu sa zapiname");
                new AudioManager();
            } catch (Exception e) {
                e.printStackTrace();
            }

            thread.start();
        } else {
            GameScreen.getInstance().needsClear = true;
            Display.getDisplay(this).setCurrent(GameScreen.getInstance());
        }

    }

    public void run() {
        System.out.println("K: Run");

        // A failure anywhere from here on leaves the loop through the outer catch, shows the error
        // and closes the app.
        try {
            SaveData.resetRanks();
            SaveData.load();
            SaveData.unpackHighScores();
            SaveData.loadOptions();
            ResourceLoader.loadLanguage();
            this.splash = new SplashScreen();
            this.splash.loadSplashData();
            GameScreen.getInstance().runScene(this.splash);

            while (looping) {
                System.out.println("JackAttack: Loop");

                try {
                    // Audio set 0 is loaded for the menu; a load failure is printed and the menu
                    // still runs.
                    AudioManager.loadSet(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The menu and its assets are built once and reused on every pass.
                if (menu == null) {
                    menu = new MenuScreen();
                    MenuScreen.loadAssets();
                }

                if (soundsOn) {
                    AudioManager.play(3, true);
                }
                SaveData.bindArrays();
                // State 8 with a qualifying score opens menu 5 before the menu scene runs.
                if (Game.state == 8 && SaveData.qualifiesForHighScore(score)) {
                    System.out.println("JUBII JEG HAR F?ET EN HIGHSCORE!!");
                    System.out.println("score: " + score);
                    MenuScreen.gotoMenu(5);
                }
                Game.log("soundsEnabled", soundsOn);
                GameScreen.getInstance().runScene(menu);
                Game.log("soundsEnabled", soundsOn);
                Game.log("her1");
                Game.log("her2");
                if (soundsOn) {
                    Game.log("her3");
                    // The fade lasts at least 150 ms: 150 one-millisecond sleeps, each followed by
                    // a volume update, before the game's audio set loads.
                    AudioManager.startFade(2);

                    for (int step = 0; step < 150; ++step) {
                        Thread.sleep(1);
                        AudioManager.updateVolume();
                    }
                }

                // Set 1 for Normal mode, set 2 for C64 mode.
                int audioSet = 1;
                if (isC64()) {
                    audioSet = 2;
                }

                try {
                    AudioManager.loadSet(audioSet);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // looping is read again after the menu, so a cleared flag skips the game and
                // leaves the loop.
                if (looping) {
                    if (game == null) {
                        // One Game object is reused across passes, and state 1 is set each time
                        // before it runs.
                        game = new Game();
                    }

                    Game.state = 1;
                    GameScreen.getInstance().runScene(game);
                    System.out.println("Vender tilbage til main loop");
                    // The frame time goes back to 30 ms and the menu to state 0 for the next pass.
                    frameTime = 30;
                    MenuScreen.gotoMenu(0);
                }
            }

            AudioManager.unloadAll();
        } catch (Exception e) {
            System.out.println(e);
            GameScreen.showError(e.toString());
            e.printStackTrace();
        }

        this.destroyApp(true);
    }

    static boolean soundsOn = true;
    static boolean vibrateOn = true;
    static int level = 0;
    static int coins = 0;
    static int score = 0;
    static int extraLives = 0;
    static boolean looping = true;
    static JackAttack instance = null;

    static void vibrate() {
        // Vibrates for 200 ms unless vibrateOn is false. It needs instance set by startApp, and a
        // failure is only logged.
        if (!vibrateOn) {
            return;
        }

        try {
            Display.getDisplay(instance).vibrate(200);
        } catch (Exception e) {
            System.out.println("Vibration not supported");
        }

    }
}
