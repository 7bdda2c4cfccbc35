/*
 * Runs leaderboard network work on a background thread while drawLoading paints a centred label
 * with one to five animated dots each frame. The static state picks the work that run does, so it
 * must be set before start. Completion is signalled through LeaderBoard.resultMessage: once it
 * reads YES, NO or Connection Error., drawLoading sets finished and moves GameCanvas.state from 20
 * to 17.
 */
package unnamed;

public class LoadingTask extends BaseScreen implements Runnable {

    public Thread thread;
    String dots;
    public boolean finished;
    int dotCount;
    GameCanvas game;
    /**
     * Read once by run. 6 fetches scores, 20 also submits the player's score, and any other value
     * does nothing.
     */
    public static int state;
    GameScene strings;
    

    public LoadingTask(GameCanvas game)
    {
        this.dots = ".";
        this.strings = GameScene.instance;
        this.game = game;
    }

    public void start()
    {
        try {
            thread = new Thread(this);
            // Cleared before the thread runs, or drawLoading takes the last answer for this one.
            LeaderBoard.resultMessage = "";
            thread.start();
            finished = false;
        } catch (Exception ex) {}
    }

    public void drawLoading(Graphics g)
    {
        try {
            // The dot string grows by one per frame and resets after five dots have been shown, so
            // the cycle runs ".", "..", "...", "....", "....." and starts again.
            if (dotCount > 4) {
           dotCount = 0;
           dots = ".";
       }

       GameScene.tileMap.setFrameSet(GameScene.font);
       GameScene.tileMap.drawString(g, this.strings.getString(78),
            GameCanvas.screenWidth >> 1,
            (GameCanvas.screenHeight >> 1) - 10,
            17);
       // Placed half the label's width right of centre, so the dots follow on from the centred
       // label.
       GameScene.tileMap.drawString(g, "" + dots,
            (GameCanvas.screenWidth >> 1) + (GameScene.tileMap.stringWidth(this.strings.getString(78)) >> 1),
            (GameCanvas.screenHeight >> 1) - 10,
            20);

       dotCount += 1;
       dots = dots.concat(".");

       // Check if loading is complete
       if (200 == 0
            || LeaderBoard.resultMessage.equals("YES")
            || LeaderBoard.resultMessage.equals("NO")
            || LeaderBoard.resultMessage.equals("Connection Error."))
       {
           dotCount = 0;
           finished = true;

           if (GameCanvas.state == 20) {
               GameCanvas.state = 17;
           }
       }

       // Draw overlay elements
       game.drawSoftKeys(-1, 1, g, false);
        } catch (Exception e) {}
    }

    public void run()
    {
        try {
        switch (state)
        {
            case 6:
                // Load high scores
                GameCanvas.tickCount = 0;
                GameCanvas.pending = false;
                LeaderBoard.resultMessage = "";
                game.leaderBoard.fetchMidn();
                game.leaderBoard.fetchScores();

                break;

            case 20:
                // Save and check score
                GameCanvas.tickCount = 0;
                GameCanvas.pending = false;

                game.leaderBoard.fetchMidn();

                LeaderBoard.resultMessage = "";

                // The score is submitted only when a player id is set; both fetches run either
                // way.
                if (LeaderBoard.playerId != null
                    && LeaderBoard.playerId.length() > 0)
                {
                    game.leaderBoard.submitScore(game.logic.name, "" + game.logic.score);
                }

                game.leaderBoard.fetchScores();
                break;
        }
        } catch (Exception e) {}
    }
}
