/*
 * Talks to a leaderboard web service over HTTP and leaves its results in fields that
 * LeaderBoardScreen reads while painting. fetchMidn reads a player id from the MidnUrl manifest
 * address into the static playerId. submitScore and fetchScores put that id, the gameid manifest
 * value and an action into a query on LeaderBoardUrl; until fetchMidn has set playerId, the query
 * carries the text null. submitScore turns the first 128 response bytes into a top-ten message in
 * resultMessage. fetchScores splits a '#'-separated answer through parseScores into entryNames and
 * then into the entries name and score pairs. All three share the conn and responseStream fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import main.GameMIDlet;

public class LeaderBoard
{
    /**
     * Set by fetchMidn to the response text after its first space, trimmed: for an answer of "ID
     * 4711" it holds "4711", with no space indexOf gives -1 so the whole text is kept, and an
     * empty answer gives "".
     */
    public static String playerId;
    String statusText;
    /**
     * Number of pieces parseScores read, at most 10; the screen draws only this many online rows.
     */
    public  int entryCount;
    
    String action = null;
    /**
     * Raw "name,score" pieces from parseScores in ten slots, null past the last piece found.
     */
    public  String[] entryNames = null;
    public  String[] entryScores = null;
    InputStream responseStream = null;
    WebConnection conn = null;
    String parseResult = null;
    /**
     * Text shared with the screen: parseScores' "YES" or "NO", a top-ten sentence or a connection
     * error; LeaderBoardScreen draws rows only when it equals "YES" and otherwise shows it as a
     * message.
     */
    public static String resultMessage = "";
    
    /**
     * Allocated once and overwritten in place by fetchScores, so rows from an earlier fetch can
     * remain beyond the new entryCount; the screen stops at entryCount.
     */
    public TextValue[] entries;
    

    GameCanvas game;
    public static String phoneNumber = "910000000000";
    /**
     * Every slot gets an empty TextValue here because fetchScores writes into the slots and never
     * creates them.
     */
    public LeaderBoard(GameCanvas game)
    {
        this.game = game;

        entries = new TextValue[LeaderBoardScreen.maxEntries];
        for(byte i = 0; i < LeaderBoardScreen.maxEntries; i++)
        {
            entries[i] = new TextValue();
        }
    }
    
    public   void submitScore(String playername, String playerscore)   {
        action = "SubmitScore";
        String randomId = playerId;
        String gameid  = GameMIDlet.instance.getManifestAttribute("gameid");
        String leaderBoardUrl = GameMIDlet.instance.getManifestAttribute("LeaderBoardUrl");
        // Example: the query reads ?ac=SubmitScore&midn=<playerId>&gameid=<gameid>&name=, then the
        // encoded name and the score string as given.
        String  url = leaderBoardUrl+"?ac="+ action +"&midn="+ randomId +"&gameid="+gameid+"&name=";
       
                   
        try
        {
            // The name is the player's own text: encoded, spaces and separators stay in the name
            url += URLEncoder.encode(playername, "UTF-8") + "&score=" + playerscore;
            if(!url.startsWith("http://") && !url.startsWith("https://"))
                url = (new StringBuilder("http://")).append(url).toString();
            this.conn = ConnectorUtil.open(url, 3);
            System.out.println((new StringBuilder()).append("httpConnect done ").append(this.conn).toString());
        }
        catch(Exception exception2)
        {
            // A failed connect returns at once and leaves resultMessage with its earlier text.
            statusText = exception2.getMessage();
            System.out.println(exception2);
            exception2.printStackTrace();
            return;
        }
        
        try
        {
            System.out.println((new StringBuilder()).append("conn.getResponseCode() ").append(this.conn.getResponseMessage()).toString());
            if(this.conn.getResponseCode() == 200)
            {
                this.responseStream = this.conn.openInputStream();
                // read may return fewer bytes than asked, so the offset grows by what came back
                // until 128 bytes are in or the stream ends; a longer answer is cut at 128 bytes.
                byte[] b = new byte[128];
                int i = 0;
                
                for(int max = 128; i < max;) 
                {
                    int j = this.responseStream.read(b, i, max - i);
                    if( j < 0 )       {
                        break;
                    }
                    else{
                        i +=j;
                    }
                }
                this.responseStream.close();
                String response = new String(b, 0, i);
                // "NO" anywhere in the answer means no place in the top ten; any other 200 answer,
                // even an empty one, counts as a place.
                int indexOfNo = response.indexOf("NO");
                if (indexOfNo == -1)
                    resultMessage = "You are among the top 10 Scoreres.";
                else
                    resultMessage = "You are not among the top 10 Scoreres.";
            }else{
                statusText = "Response Not ok";
                resultMessage = "Connection failed, Please try again later.";
            }
            this.conn.close();
        }catch(IOException ie){
              resultMessage = "Connection failed. Please try again later.";
        }
        finally{
            if(this.responseStream != null)
            {
                try
                {
                    this.responseStream.close();
                    this.responseStream = null;
                }
                catch(IOException ioexception1)
                {
                    statusText =ioexception1.getMessage();
                }
                
            }
            if(this.conn != null)
                try
                {
                    this.conn.close();
                    this.conn = null;
                }
                catch(IOException ioexception1)
                {
                    
                }
        }
    }


    /**
     * Reads the whole MidnUrl response with a buffer that doubles as it fills, then derives
     * playerId from it.
     */
    public  void fetchMidn() {
        int i = 0;
        String trimUrl = GameMIDlet.instance.getManifestAttribute("MidnUrl");
        try
        {
            if(!trimUrl.startsWith("http://") && !trimUrl.startsWith("https://"))
                trimUrl = (new StringBuilder("http://")).append(trimUrl).toString();
            this.conn = ConnectorUtil.open(trimUrl, 3);
            statusText = "conn created";
        }
        catch(Exception exception2)
        {
             resultMessage = "Connection Error.";
            return;
        }
        try
        {
            // The status code is not checked, so whatever body comes back is read.
            this.conn.getResponseCode();
            this.responseStream = this.conn.openInputStream();
            byte[] b = new byte[128];
            // The first byte is read before the loop; if the stream is already at its end the cast
            // -1 stops the loop and the text is empty.
            b[i] = (byte) responseStream.read();
            for(byte value = b[i]; value != -1;)
            {
                // A full buffer doubles before the next byte is stored, e.g. 128 grows to 256.
                if(i == b.length)
                    b = Arrays.copyOf(b, 2 * i);
                b[i] = value;
                value = (byte) responseStream.read();
                statusText = (new StringBuilder(String.valueOf(statusText))).append(value).toString();
                i++;
            }

            this.responseStream.close();
            
            String midnstring = new String(b, 0, i);
            if(!midnstring.equals("") && midnstring.length() > 0)
                playerId = midnstring;
            if(playerId != null)
            {
                playerId = midnstring;
                playerId = midnstring.substring(midnstring.indexOf(' ') + 1, midnstring.length());
                playerId = playerId.trim();
            } else{
                playerId = "";
            }
        }
        catch(IOException  ioexception)
        {
                resultMessage = "Connection Error.";
        } 
        catch(Exception  ioexception)
        {
                resultMessage = "Connection Error.";
        }
        finally
        {
            closeConnection();
        }
    }
    public  void fetchScores()
    {
        
        action = "ScoreBoard";
        int i = 0;
        statusText = "getting midn n gameid";
        String randomId = GameMIDlet.instance.getManifestAttribute("midn");
        String gameid  = GameMIDlet.instance.getManifestAttribute("gameid");
        statusText = "midn n gameid set";
        randomId = playerId;
        String leaderBoardUrl = GameMIDlet.instance.getManifestAttribute("LeaderBoardUrl");
        String trimUrl = leaderBoardUrl+"?ac="+ action +"&midn="+ randomId +"&gameid="+gameid ;

        System.out.println("url..."+trimUrl);
        try
        {
            if(!trimUrl.startsWith("http://") && !trimUrl.startsWith("https://"))
                trimUrl = (new StringBuilder("http://")).append(trimUrl).toString();
            this.conn = ConnectorUtil.open(trimUrl, 3);
            statusText = "conn created";
           
        }
        catch(Exception exception2)
        {
            resultMessage = "Connection Error.";
            return;
        }
    
        try
        {
            this.conn.getResponseCode();
            this.responseStream = this.conn.openInputStream();
            // Same doubling read as fetchMidn, starting with 256 bytes.
            byte[] b = new byte[256];
            b[i] = (byte) this.responseStream.read();
            for(byte value = b[i]; value != -1;)
            {
                if(i == b.length)
                    b = Arrays.copyOf(b, 2 * i);
                b[i] = value;
                value = (byte) this.responseStream.read();
                statusText = (new StringBuilder(String.valueOf(statusText))).append(value).toString();
                i++;
            }
            
            this.responseStream.close();
            String serverValue = new String(b, 0, i);
            
            try
            {
                resultMessage = "";
                resultMessage = parseScores(serverValue);
            }
            catch(Exception exception4)
            {
                resultMessage = "Connection Error.";
            }
            finally
            {
                
                // parseResult takes the outcome, and the check after the connection is closed
                // relies on it.
                parseResult = resultMessage;
            }
        }
        catch(IOException  ioexception)
        {
                resultMessage = "Connection Error.";
        } 
        catch(Exception  ioexception)
        {
                resultMessage = "Connection Error.";
        }
        finally
        {
            closeConnection();
        }
        
        // Rows are filled only after a "YES" parse that produced a list.
        if(entryNames == null || !parseResult.equals("YES"))
        {
            return ;
        }
    
        // At most maxEntries rows are copied, and the first null piece ends the copy.
        int j = entryNames.length;
        if(j >= LeaderBoardScreen.maxEntries)
            j = LeaderBoardScreen.maxEntries;
    
        for(int k = 0; k < j; k++)
        {
            String s1 = entryNames[k];
            
            if(s1 == null)
            {
                return;
            }
            // The score follows the last comma, so a name may hold commas; an entry that is no
            // name and score is a bad answer
            int comma = s1.lastIndexOf(',');
            try
            {
                // Example: "Ann, Lee,120" gives the name "Ann, Lee" and the score 120.
                entries[k].text = s1.substring(0,comma).trim();
                entries[k].number = Integer.parseInt(s1.substring(comma + 1,s1.length()).trim());
            }
            catch(RuntimeException badEntry)
            {
                // Example: a piece without a comma makes substring(0, -1) throw; rows written
                // before it keep their new values.
                resultMessage = "Connection Error.";
                return;
            }
        }
    }

    /**
     * Closes the stream before the connection, ignores a failed close and clears both fields so
     * the next request starts from null.
     */
    private void closeConnection()
    {
        try
        {
            if(this.responseStream != null)
                this.responseStream.close();
            if(this.conn != null)
                this.conn.close();
        }
        catch(IOException ignored)
        {
        }
        this.responseStream = null;
        this.conn = null;
    }

    /**
     * Splits on '#': text before the first '#' is dropped, and each piece ending at a later '#'
     * becomes a trimmed entry, up to ten. Example: "OK#Ann,50#Bo,40#" gives "Ann,50" and "Bo,40"
     * with entryCount 2; text after the last '#' is not kept. Any non-empty input returns "YES",
     * even with no '#' and no entries; empty input returns "NO".
     */
    public String parseScores(String s)
    {
        parseResult = null;
        entryNames = null;
        String s1 = s;
        int i = s.indexOf("#") + 1;
        int j = s.length();
        entryCount = 0;
        if(j > 0)
        {
            entryNames = new String[10];
            int k = 0;
            try
            {
                for(; k < j && k < entryNames.length;)
                {
                    if(s1.indexOf('#', i) == -1)
                        break;
                    int l = s1.indexOf('#', i);
                    entryNames[k] = s1.substring(i, l).trim();
                    s1 = (new StringBuilder(String.valueOf(s1))).append(entryNames[k]).toString();
                    i = l + 1;
                    entryCount++;
                    k++;
                }
                return "YES";
            }
            catch(Exception _ex)
            {
                // not reached for a full table: the loop stops there
                entryNames[k] = s1.substring(i).trim();
            }
            return "YES";
        }
        return "NO";
    }

}
