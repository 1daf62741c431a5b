/*
 * Entry point that creates the single GameCanvas, exposes it and itself through static fields, and
 * forwards start, pause and destroy to the canvas.
 */
import javax.microedition.midlet.MIDlet;

public class ExampleMIDlet extends MIDlet {

    public static GameCanvas game;
    public static ExampleMIDlet instance;

    public ExampleMIDlet() {
        instance = this;
        game = new GameCanvas();
    }

    public final void startApp() {
        game.showCanvas();
    }

    public final void pauseApp() {
        game.pause();
    }

    public final void destroyApp(boolean error) {
        // Hides the canvas before telling the platform the MIDlet has finished.
        game.hideCanvas();
        notifyDestroyed();
    }

}
