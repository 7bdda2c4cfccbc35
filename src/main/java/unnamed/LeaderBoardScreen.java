/*
 * Name-entry screen and high-score table for two game modes, plus the painter for both the local
 * table and the online list held by LeaderBoard. The scores array keeps maxEntries rows per mode,
 * picked by GameCanvas.gameMode, loaded from save slot 1 in the constructor and written back by
 * saveScores together with the level, level index and unlock flags. startEntry opens text input
 * for a new score; update polls that input on each call, and once input ends with a usable name,
 * addScore stores the row, sorts the table high to low, saves it and switches screens. paintResult
 * draws either the local rows or game.leaderBoard.entries, depending on the menu index and the
 * state machine's state.
 */
package unnamed;

import main.GameMIDlet;

public class LeaderBoardScreen extends TextInputField
{

    /**
     * Set when a row is stored and the local table is opened directly; paintResult picks the soft
     * keys of the index 5 and 6 screens by it.
     */
    public static boolean scoreSubmitted;

    /**
     * Indexed [mode][rank]; null rows are empty slots, and loadScores and saveScores walk them in
     * the same order.
     */
    private TextValue[][] scores;
    
    int rowCount = 2;
    
    /**
     * Table length per mode, cap on online rows and size of the saved score block, so changing it
     * changes the save layout that loadScores expects.
     */
    public static int maxEntries = 10;
    
    /**
     * update uses it to restart input once the text has grown past this length and then shrunk.
     */
    public static int maxNameLength = 5;
    
    /**
     * Start of the current cursor blink cycle, in milliseconds.
     */
    private long lastTickTime;
    
    public int score = 0;
    
    public PixelImage offIcon;
    
    public PixelImage onIcon;
   
    public PixelImage leftOnIcon;
    
    public PixelImage leftOffIcon;
    
    public PixelImage backgroundImage;
    
    public PixelImage cursorImage;
    
    /**
     * Created in startEntry and used by addScore to switch screens, so startEntry has to run
     * before addScore.
     */
    BaseScreen transition;
    
    public String name;
    
    int prevNameLength = 0;
   
    /**
     * Frames drawn with an arrow lit; past five, paintResult clears both arrow key flags.
     */
    int blinkCount = 0;
    

    private GameScene screenState;
    
    GameCanvas game;

    public LeaderBoardScreen(GameScene state,GameCanvas game)
    {
        super(state);
        screenState = state;
        scores = new TextValue[2][maxEntries];
        this.game = game;
        loadScores();
    }

    /**
     * Starts name entry for score i: empty input text, the cursor shown at once through finished,
     * and the blink timer restarted.
     */
    public void startEntry(int i)
    {
        lastTickTime = System.currentTimeMillis();
        finished = true;
        score = i;
        String s = "";
        beginInput(s);
        // The field shows the text being entered from the first paint on
        name = s;
        transition = new BaseScreen();
    }

 
   
    /**
     * Draws a leaderboard by index and state: index 5 in state 1 or 13 in state 2 shows the local
     * table of the current mode, index 6 in state 1 or 17 in state 2 the online entries. It loads
     * the icon frame sets on first use, draws a title with arrow icons, column headings, then rows
     * or a message, and ends with soft keys.
     */
    public void paintResult(Graphics g, int index)
    {
        int x = GameCanvas.screenWidth >> 1;
        int y = GameCanvas.screenHeight >> 1;
        // Both frame sets load once; a 600-pixel-wide screen takes a different pair.
        if(GameScene.offIconFrames == null||GameScene.onIconFrames == null)
        {
            if(GameCanvas.screenWidth == 600){
                GameScene.onIconFrames   = ResourceLoader.loadFrameSet(2051);
                GameScene.offIconFrames = ResourceLoader.loadFrameSet(2053);
            }else{
                GameScene.onIconFrames   = ResourceLoader.loadFrameSet(2050);
                GameScene.offIconFrames = ResourceLoader.loadFrameSet(2052);
            }
        }
        
        GameScene.tileMap.setFrameSet(GameScene.font);
        int j = GameScene.tileMap.getHeight() ;
        GameScene.tileMap.setFrameSet(GameScene.font);
        int l = GameScene.tileMap.getHeight();
        
        int height = maxEntries * l + l + j + (l << 1);
        String s = "               ";
        int i = GameScene.tileMap.stringWidth(s);
        int longestLength = GameScene.tileMap.stringWidth("lumen");
        
        int try1 = GameScene.tileMap.stringWidth("99999");
        // The block is a name column as wide as "lumen", a gap of fifteen spaces and a score
        // column as wide as "99999"; with widths 50, 60 and 40 on a 240-pixel screen, j1 is 150
        // and leftX is 45.
        int j1 = longestLength + i + try1;
       
        // Rows begin two line heights below the heading line, which sits at j + 10 + l.
        int topY = j + 10 + l + (l << 1);
        int leftX = GameCanvas.screenWidth - j1 >> 1;
        String s3=null;
        // Local table titles use string 20 in mode 0 and 21 otherwise; online titles use string
        // 50.
        if(index == 5 && screenState.stateMachine.getState() == 1 || index == 13 && screenState.stateMachine.getState() == 2)
        {
            int stringIndex;
            if (GameCanvas.gameMode == 0)
                stringIndex = 20;
            else
                stringIndex = 21;
            
            if(index == 5 && screenState.stateMachine.getState() == 1)
                s3 = screenState.getString(stringIndex);
            else
                s3 = screenState.getString(stringIndex);
        } else if(index == 6 && screenState.stateMachine.getState() == 1 || index == 17 && screenState.stateMachine.getState() == 2)
            s3 = screenState.getString(50);
        GameScene.tileMap.setFrameSet(GameScene.offIconFrames);
        GameScene.tileMap.drawString(g, s3, GameCanvas.screenWidth >> 1, 10, 17);
        // Arrows are drawn unless the title matches string 50 of GameScene.audioPlayer, ignoring
        // case.
        if(!s3.toUpperCase().equals(GameScene.audioPlayer.getString(50).toUpperCase())){

            int cursorX = GameScene.tileMap.stringWidth(s3) >> 1;
            if(leftOnIcon==null)
                leftOnIcon = ResourceLoader.getImage(34816);
            if(leftOffIcon==null)
                leftOffIcon = ResourceLoader.getImage(34817);
            if(onIcon==null)
                onIcon = ResourceLoader.getImage(34822);
            if(offIcon==null)
                offIcon = ResourceLoader.getImage(34823);
            // Each arrow sits half the title width plus two icon widths from the centre: an
            // 80-pixel title with 12-pixel icons puts them 64 pixels out.
            int n = cursorX + (offIcon.getWidth() << 1);
            int leftArrowY = ScreenLayout.margin - 2;
            if(GameMenu.leftKeyPressed)
            {
                g.drawImage(leftOnIcon, GameCanvas.screenWidth / 2 - n, leftArrowY + 10, 20);
                blinkCount++;
            } else
            {
                g.drawImage(leftOffIcon, GameCanvas.screenWidth / 2 - n, leftArrowY + 10, 20);
                
            }
            if(GameMenu.rightKeyPressed)
            {
                g.drawImage(onIcon, GameCanvas.screenWidth / 2 + n, leftArrowY + 10, 24);
                blinkCount++;
            } else
                g.drawImage(offIcon, GameCanvas.screenWidth / 2 + n, leftArrowY+ 10, 24);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The slot positions of BUTTON_4 and BUTTON_5 follow the arrows drawn in this frame.
            GameScene.slotX[GameScene.BUTTON_4]   = ((GameCanvas.screenWidth / 2 - n));
            GameScene.slotY[GameScene.BUTTON_4]   = leftOnIcon.getHeight() / 2 + 10;
        
            GameScene.slotX[GameScene.BUTTON_5]   = (n + (GameCanvas.screenWidth / 2));
            GameScene.slotY[GameScene.BUTTON_5]   = leftOnIcon.getHeight() / 2 + 10;
            // After more than five lit frames both key flags and the counter reset, so a lit arrow
            // shows only briefly.
            if(blinkCount > 5)
            {
                GameMenu.leftKeyPressed = false;
                GameMenu.rightKeyPressed = false;
                blinkCount = 0;
            }
        }
        GameScene.tileMap.setFrameSet(GameScene.font);
        String s5 =  screenState.getString(36);
        int longestLength2 = GameScene.tileMap.stringWidth(s5);
        
        
        
        String s6 =  screenState.getString(43);
        int j3 = GameScene.tileMap.stringWidth(s6);
        // String 36 is centred over the name column and string 43 over the score column.
        int i4 = leftX + (longestLength - longestLength2 >> 1);
        GameScene.tileMap.drawString(g, s5,i4, j + 10 + l, 20);
        
        GameScene.tileMap.drawString(g, s6, leftX + longestLength + i + (try1 - j3 >> 1), j + 10 + l, 20);

        // Rows are drawn only when the chosen list has data: the local table needs a first row in
        // this mode, the online list a non-zero entryCount; otherwise the branches below show
        // string 41 or resultMessage.
        if((index != 5 && index != 13 || scores[GameCanvas.gameMode][0] != null) && (index != 6 && index != 17 || game.leaderBoard.entryCount != 0))
        {
            if(index == 5 && screenState.stateMachine.getState() == 1 || index == 13 && screenState.stateMachine.getState() == 2)
            {
                for(int k3 = 0; k3 < scores[GameCanvas.gameMode].length; k3++)
                {
                    if(scores[GameCanvas.gameMode][k3] != null)
                    {
                        GameScene.tileMap.setFrameSet(GameScene.font);
                        // Names are centred on the name heading; scores end at the block's right
                        // edge by subtracting their own width.
                        GameScene.tileMap.drawString(g, scores[GameCanvas.gameMode][k3].text, i4 + (longestLength2 >> 1), topY + l * k3, 17);
                        int xPos = leftX + j1 - GameScene.tileMap.stringWidth("" + scores[GameCanvas.gameMode][k3].number);
                        GameScene.tileMap.drawString(g, "" + scores[GameCanvas.gameMode][k3].number, xPos, topY + l * k3, 20);
                    }
                }
                if(index == 13)
                {
                    if (GameCanvas.gameMode == 0)
                    {
                        game.drawSoftKeys(35, 6, g, false);
                        return;
                    }
                    game.drawSoftKeys(-1, 6, g, false);
                    return;
                }
                if(index == 5)
                {
                    if (scoreSubmitted)
                    {
                        game.drawSoftKeys(-1, 6, g, false);
                        return;
                    }
                    game.drawSoftKeys(-1, 1, g, false);
                }
                return;
            }
            if(index == 6 && screenState.stateMachine.getState() == 1 || index == 17 && screenState.stateMachine.getState() == 2)
            {
                // Online rows need "YES" from parseScores, and only the first entryCount rows are
                // drawn, so older rows left in entries stay hidden.
                if(LeaderBoard.resultMessage.equals("YES"))
                {
                    for(int l1 = 0; l1 < game.leaderBoard.entries.length; l1++)
                    {
                        if(game.leaderBoard.entries[l1] != null && l1 < game.leaderBoard.entryCount)
                        {
                            GameScene.tileMap.setFrameSet(GameScene.font);
                            GameScene.tileMap.drawString(g, game.leaderBoard.entries[l1].text, leftX, topY + l * l1, 20);
                            int xPos = leftX + j1 - GameScene.tileMap.stringWidth("" + game.leaderBoard.entries[l1].number);
                            GameScene.tileMap.drawString(g, "" + game.leaderBoard.entries[l1].number, xPos, topY + l * l1, 20);
                        }
                    }
                    if(index == 17)
                    {
                        game.drawSoftKeys(-1, 6, g, false);
                        return;
                    }
                    if(index == 6)
                        game.drawSoftKeys(-1, 1, g, false);
                    return;
                }
                // Any other result, such as a connection error, clears the screen and shows
                // resultMessage in the middle.
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameScene.tileMap.setFrameSet(GameScene.font);
                GameScene.tileMap.drawString(g, LeaderBoard.resultMessage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17);
                if(index == 17)
                    game.drawSoftKeys(-1, 6, g, false);
                else if(index == 6)
                    game.drawSoftKeys(-1, 1, g, false);
            }
        }
        else if(LeaderBoard.resultMessage.equals("YES") && (index == 6 || index == 17) || index == 5 || index == 13)
        {
            GameScene.tileMap.setFrameSet(GameScene.font);
            int yPos = y - GameScene.tileMap.getHeight();
            GameScene.tileMap.drawString(g, GameScene.audioPlayer.getString(41), x, yPos, 17);
            if(index != 5 && index != 6)
                game.drawSoftKeys(-1, 6, g, false);
            else if(scoreSubmitted)
                game.drawSoftKeys(-1, 6, g, false);
            else
                game.drawSoftKeys(-1, 1, g, false);
        }
        else
        {
            // Without rows or a "YES" result, the screen is cleared and resultMessage is shown in
            // the middle.
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            GameScene.tileMap.setFrameSet(GameScene.font);
            GameScene.tileMap.drawString(g, LeaderBoard.resultMessage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 17);
            if(index != 5 && index != 6)
                game.drawSoftKeys(-1, 6, g, false);
            else
                game.drawSoftKeys(-1, 1, g, false);
        }
    }

    /**
     * Stores the row in the first empty slot of the player's table; in a full table only the last
     * row can change, and only for a higher score. Either way mode 0 with leaderBoardEnable "true"
     * and a non-empty leaderBoardUrl sets GameCanvas.state to 19, and every other case opens the
     * local table and sets scoreSubmitted. Example: a full table ending in 30 with a new score of
     * 45 loses the 30, and sorting moves 45 up past lower rows.
     */
    public void addScore(String s, int score, int player)
    {
        int i = 0;
        boolean changed = false;
        while(i < scores[player].length)
        {
            if(scores[player][i] != null)
            {
                if(i == scores[player].length - 1)
                {
                    if(scores[player][i].number < score)
                    {
                        scores[player][i].text = s;
                        scores[player][i].number = score;
                    }
                    // the screen is left even when the score did not make the table
                    if(player == 0)
                    {    
                        if((GameMIDlet.leaderBoardEnable.equals("true"))&&(GameMIDlet.leaderBoardUrl!=null)&&(!GameMIDlet.leaderBoardUrl.equals(""))){
                            GameCanvas.state = 19;
                        }else{
                           GameMenu.currentScreen = 5;
                           GameCanvas.savedIndex = 0;
                           transition.setActiveScreen(1,true);
                           scoreSubmitted = true;
                        }
                    }
                    else
                    {
                        GameMenu.currentScreen = 5;
                        GameCanvas.savedIndex = 0;
                        transition.setActiveScreen(1,true);
                        scoreSubmitted = true;
                    }
                    changed = true;
                }
                i++;
                continue;
            }
            scores[player][i] = new TextValue();
            scores[player][i].text = s;
            scores[player][i].number = score;
            if(player == 0)
            {
                if((GameMIDlet.leaderBoardEnable.equals("true"))&&(GameMIDlet.leaderBoardUrl!=null)&& (!GameMIDlet.leaderBoardUrl.equals(""))){
                    GameCanvas.state = 19;                        
                }else{
                    GameMenu.currentScreen = 5;
                    GameCanvas.savedIndex = 0;
                    transition.setActiveScreen(1,true);
                    scoreSubmitted = true;
                }
            }
            else{
                GameMenu.currentScreen = 5;
                GameCanvas.savedIndex = 0;
                transition.setActiveScreen(1,true);
                scoreSubmitted = true;
            }
            changed = true;
            break;
        }
        // The table is sorted before saving, so the saved order is best first.
        sortScores(false, player);
        if(changed)
            saveScores();
    }

    /**
     * flag false orders high to low and true low to high by swapping any pair out of order; null
     * slots stay where they are and filled slots are ordered among themselves.
     */
    public void sortScores(boolean flag, int player)
   {    
        if(!flag)
        {
            for(int j=0;j<scores[player].length;j++)
                for(int k = j+1; k<scores[player].length;k++)
                {
                    if(scores[player][j] != null && scores[player][k] != null && scores[player][j].number < scores[player][k].number)
                    {
                        TextValue temp = scores[player][j];
                        scores[player][j] = scores[player][k];
                        scores[player][k] = temp;
                    }
                }
        } else
        {
            for(int j=0;j<scores[player].length;j++)
                for(int k = j+1; k<scores[player].length;k++)
                    if(scores[player][j] != null && scores[player][k] != null && scores[player][j].number > scores[player][k].number)
                    {
                        TextValue temp = scores[player][j];
                        scores[player][j] = scores[player][k];
                        scores[player][k] = temp;
                    }
        }
    }
    
    /**
     * Reads slot 1 in the order saveScores writes it: level, level index, three unlock flags, then
     * for modes 0 and 1 maxEntries pairs of name and score. Empty names leave their slot null, and
     * a slot already filled is not overwritten.
     */
    public void loadScores() {
        int score;
        GameScene.offset = 0;
        GameScene.buffer = screenState.openSlot(1);
        if (GameScene.buffer != null) {
            GameCanvas.level = GameScene.readLevel();
            GameCanvas.levelIndex = GameScene.readInt();

            for (int i = 0; i < 3;i++)
            {
                GameCanvas.unlocked[i] = GameScene.readUnlock();
                 System.out.println("StateCommonData.pLevelUnlocked[i]----load--i"+i+"--" + GameCanvas.unlocked[i]);
            }
            System.out.println("loadgame.level..." + GameCanvas.level);
            for(int i = 0; i < 2;i++)
                for(int j = 0; j < scores[i].length; j++)
                {

                    String value= GameScene.readString();
                    score = GameScene.readInt();
                
                    if (value.equals("") )
                    {
                    } else    if(scores[i][j] == null)
                        {
                            scores[i][j] = new TextValue();
                            scores[i][j].text = value;
                            scores[i][j].number = score;
                              System.out.println("loadgame.level..." +i+" "+j+" "+scores[i][j].text+" "+ scores[i][j].number );
                        }
                }
        } else
        {
        System.out.println("Unable to load");
        
        // With no saved data, existing rows are reset; when called from the constructor no rows
        // exist yet, so nothing changes.
        for(int i = 0; i < 2;i++)
        for(int j = 0; j < scores[GameCanvas.gameMode].length; j++)
            if(scores[i][j] != null)
                scores[i][j].reset();
    }
    }
    /**
     * True when a level above 0 is recorded or either mode's first row is filled; later rows are
     * not checked.
     */
    public boolean hasScores()
    { 
        boolean hasScore = GameCanvas.level > 0;
        for(int i = 0;i<2;i++)
            if(scores[i][0] != null)
                hasScore = true;
        return hasScore;
    }

    /**
     * Writes a 512-byte record to slot 1 in the layout loadScores reads. Outside mode 1 the level
     * and level index are first taken from savedStage and game.savedScore, with index 0 when
     * savedStage is 0; mode 1 keeps the current values.
     */
    public void saveScores()
    {
        GameScene.offset = 0;
        GameScene.buffer = new byte[512];
        
        if ( GameCanvas.gameMode != 1)
        {
        GameCanvas.level = GameCanvas.savedStage;
        if(GameCanvas.savedStage == 0)
            GameCanvas.levelIndex = 0;
        else
            GameCanvas.levelIndex = game.savedScore;
        }
        GameScene.writeLevel(GameCanvas.level);
        GameScene.writeInt(GameCanvas.levelIndex);

        for(int i=0; i<3;i++){
            GameScene.writeUnlock(GameCanvas.unlocked[i]);   
        }
        for(int i = 0; i < 3;i++)
             System.out.println("StateCommonData.pLevelUnlocked[i]--save-----"  + GameCanvas.unlocked[i]);
        for(int i = 0; i < 2;i++)
        for(int j = 0; j < scores[i].length; j++)
        {
            // An empty slot is saved as an empty name with score 0, which loadScores turns back
            // into null.
            if(scores[i][j] == null)
            {
                GameScene.writeString("");
                GameScene.writeInt(0);
            } else
            {
                GameScene.writeString(scores[i][j].text);
                GameScene.writeInt(scores[i][j].number);
                System.out.println("loadgame.level..." +i+" "+j+" "+scores[i][j].text+" "+ scores[i][j].number );
            }
        }

        screenState.writeSlot(1,GameScene.buffer);
        if ( GameCanvas.gameMode != 1)
        {
        if(GameCanvas.savedStage == 0)
        {
            GameCanvas.level = GameCanvas.savedStage;
            GameCanvas.levelIndex = 0;
        }
        else
        {
              GameCanvas.levelIndex = game.savedScore;
        }
        }      
    }

    public void paint(Graphics g)
    {
        drawNameEntry(g);
    }

    /**
     * Draws from the top: string 37, the score, string 38, the typed name and string 55, each
     * spaced by bar sizes and gaps. The name's x is computed from its width, so the cursor can sit
     * at its end.
     */
    public void drawNameEntry(Graphics g)
    {
        int boxHeight = (GameCanvas.gapLarge << 1) + GameCanvas.gapSmall + GameCanvas.gapSmall + (GameCanvas.gapSmall << 1) + MenuView.barSize * (4 + 1 + 1);
        int centerY = ((GameCanvas.screenHeight - boxHeight) >> 1);
        String s = GameScene.audioPlayer.getString(37);
        String newScore = score + "";
        String s2 = GameScene.audioPlayer.getString(38);
        String name = this.name;
        String s1 = GameScene.audioPlayer.getString(55);
        int k5 = MenuView.barSize + 20;
        int j5 = k5 + GameCanvas.gapLarge;
        int i5 = j5 + MenuView.barSize + MenuView.barSize + GameCanvas.gapSmall;
        int name4y = i5 + MenuView.barSize + MenuView.barSize +GameCanvas.gapLarge;
        int i6 = name4y + MenuView.barSize + GameCanvas.gapSmall + GameCanvas.gapSmall;
        GameScene.tileMap.setFrameSet(GameScene.font);
        int l6 = (GameCanvas.screenWidth - GameScene.tileMap.stringWidth(name)) >> 1;
        GameScene.tileMap.setFrameSet(GameScene.font);
        GameScene.tileMap.drawString(g, s, GameCanvas.screenWidth >> 1, k5, 17);
        GameScene.tileMap.setFrameSet(GameScene.font);
        GameScene.tileMap.drawString(g, newScore, GameCanvas.screenWidth >> 1, j5, 17);
        GameScene.tileMap.setFrameSet(GameScene.font);
        GameScene.tileMap.drawString(g, s2, GameCanvas.screenWidth >> 1, i5, 17);
          GameScene.tileMap.setFrameSet(GameScene.font);
        GameScene.tileMap.drawString(g, name, l6, name4y, 20);

        GameScene.tileMap.drawString(g, s1, GameCanvas.screenWidth >> 1, i6, 17);
        
        // finished serves as the blink phase; while it is true a bar marks the end of the name.
        if(finished)
        {
            g.setColor(0xffffff);
            GameScene.fillHighlight(g, l6+GameScene.tileMap.stringWidth(this.name), name4y, 2, GameCanvas.gapSmall);
        }
        // Soft key 5 is offered only while the name has text.
        if(name.length() > 0)
            game.drawSoftKeys(5, 6, g,false);        
        else
            game.drawSoftKeys(-1, 6, g,false);        
        // Both images load on the first paint.
        if(backgroundImage == null)
        {
            backgroundImage = ResourceLoader.getImage(37888);   
            cursorImage = ResourceLoader.getImage(37889);
        }
        int posX = GameCanvas.screenWidth - backgroundImage.getWidth() >> 1;
        
        // The background is drawn at a fixed y: 408 on 600-pixel-wide screens, 208 on others.
        int posY = ((((GameCanvas.screenHeight - i6) - backgroundImage.getHeight()) >> 2) + i6);
        if (GameCanvas.screenWidth == 600)
            g.drawImage(backgroundImage, posX, 408, 20);
	else
            g.drawImage(backgroundImage,posX, 208, 20);
        // The cursor image is drawn over the selected slot, 8 pixels left of it and 5 above.
        if(GameScene.slotSelected)
            g.drawImage(cursorImage, GameScene.slotX[GameScene.selectedSlot] - 8, GameScene.slotY[GameScene.selectedSlot] - 5, 20);
    }

    /**
     * All work happens only when consumeKey reports input. Example: a sixth letter stores 6 in
     * prevNameLength; when the text drops back to five or fewer, input restarts from that text and
     * the count returns to 0.
     */
    public void update()
    {
        if(consumeKey())
        {
            name = getCurrentText();
            if(name.length() > maxNameLength)
            {
                prevNameLength = name.length();
            }
            else if(prevNameLength > name.length())
            {
                prevNameLength = 0;
                beginInput(name);
            }
            if(!isActive())
            {
                name = getCommittedText();
                System.out.println(name);
                
                // The empty check comes first so charAt(0) always has a character; " Bob" restarts
                // the input while "Bob " is stored as "Bob".
                if(!name.equals("") && !" ".equals(name.charAt(0)+""))
                    addScore(name.trim(), score, GameCanvas.gameMode);
                else
                    beginInput("");
            }
            // Example: more than 500 ms after the last tick the cursor hides, after 1000 ms it
            // shows again and the timer restarts.
            if((System.currentTimeMillis() - lastTickTime) > 500 && finished)
                finished = false;
            else if((System.currentTimeMillis() - lastTickTime) > 1000)
            {
                lastTickTime = System.currentTimeMillis();
                finished = true;
            }
        }

    }
}
