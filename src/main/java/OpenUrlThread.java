/**
 *打开系统推广网址的线程处理类
 */
class OpenUrlThread extends Thread{
    private final MIDgame game;

    OpenUrlThread(MIDgame dgame) {

        this.game = dgame;
    }
    public void run()
    {
        // The request runs on this separate thread, and any exception from platformRequest is only
        // printed, not passed back to the game.
        try{
			game.platformRequest("http://wap.promo.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
