/**
 * A screen transition: while active, GameScene.updateMode waits for progress to reach 100.
 */
public class TransitionEffect {
    public boolean active;
    public int progress;
}
