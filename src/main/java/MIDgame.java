/*
 * Hosts the game as a MIDlet: the constructor stores the singleton instance, the display and the
 * GameCanvas, startApp shows that canvas, pauseApp pauses the game through GameCanvas, and exitApp
 * ends the MIDlet through the stored instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 *程序入口类
 */
public class MIDgame extends MIDlet {

    static Display display;//显示器
    public static GameCanvas mainScreen;//游戏界面
    public static MIDgame instance;


   /**
     * 初始化参数
     */
    public MIDgame() {
        instance = this;
        display = Display.getDisplay(this);
        mainScreen = new GameCanvas(this);
    }

    protected void pauseApp() {
       GameCanvas.pauseGame();
    }


    protected void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(mainScreen);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();

    }

    public void openPromotionUrl() throws MIDletStateChangeException {
        (new OpenUrlThread(this)).start();
    }
    
    public static void exitApp(){
        instance.notifyDestroyed();
        // Once instance is cleared, a second exitApp call throws NullPointerException.
        instance = null;
    }
}
