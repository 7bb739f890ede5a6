/*
 * Shows an online top-ten score list on a form. Each tick call advances refreshState, appending a
 * wait message at 1 and calling fetchScores at 10. fetchScores reads the whole HTTP body into
 * responseText and hands it to parseScores. parseScores splits that text into name/score pairs in
 * scoreTable, rebuilds the form and adds the Back command. On a fetch error, or when Back is
 * pressed, control returns to the game canvas with both screenState fields set to 0 and the form
 * emptied.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class GlobalScorecard extends Form implements CommandListener {
	private String[][] scoreTable;
	private String responseText;
	private Command backCommand;
	private Alert errorAlert;
	/**
	 * Counter advanced by tick up to 11. parseScores sets it back to 0 after parsing, so later
	 * ticks run the message-and-fetch sequence again.
	 */
	int refreshState;
	
	HttpConnection connection;
	
	public static final int rowCount = 10;
	public static final int maxScores = 10;
	public static final int columnCount = 2;
	
	Hero_SE1 game;
	
	GlobalScorecard(Hero_SE1 parent){
		super("Global Scorecard");
		game = parent;
		
		backCommand = new Command("Back",Command.BACK,1);
		errorAlert = new Alert("Connection Error");
		errorAlert.setString("Couldn't retrieve data from the server.");
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setTimeout(3000);
		
		this.setCommandListener(this);
		
	}
	
	/**
	 * Example starting from 0: the call that sees 1 appends the wait text and the call that sees
	 * 10 fetches. The counter then stops at 11, so nothing repeats until it is reset.
	 */
	public void tick(){
		if (refreshState == 1) {
			this.append("Please wait while retrieving online scores...");
		}
		if (refreshState == 10) {
			fetchScores();
		}
		if (refreshState <= 10) {
			refreshState++;
		}		
	}
	
	public void fetchScores(){
		InputStream inputStream = null;
		try {
			scoreTable = null;
			// Holds one row more than rowCount. parseScores writes one row per name/score pair,
			// and a response with more pairs throws inside parseScores, where the exception is
			// caught.
			scoreTable = new String[rowCount + 1][columnCount];
			responseText = "";
			connection = (HttpConnection)Connector.open("http://www.nimbusoft.example/backend/globalhighscore.asp?game=BOMBERCOMMAD&series=SE1&top=10");
			inputStream = connection.openInputStream();
			// getLength returns -1 when the server sends no length, and then the else branch reads
			// byte by byte until end of stream. Either way, each byte becomes one char.
			int length = (int)connection.getLength();
			connection.getResponseCode();
			if (length > 0) {
				byte[] data = new byte[length];
				// The body can arrive in several network chunks, so read until all of it is here.
				new DataInputStream(inputStream).readFully(data);
				for (int i=0; i<data.length; i++) {
					responseText = responseText + (char)data[i];
				}
			}
			else {
				int chr;
				while ((chr = inputStream.read()) != -1) {
					responseText = responseText + (char)chr; 
				}
			}
			parseScores();
		}
		catch (Exception e) {
			// On any failure the user is sent back to the game canvas and the form is cleared, so
			// the next visit starts from an empty form.
			game.screenState = 0;
			game.gameScreen.screenState = 0;
			game.display.setCurrent(game.gameScreen);
			while (this.size() > 0) {
				this.delete(this.size()-1);
			}
			e.printStackTrace();
		}
		finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				// The surrounding catch also covers a close that fails, including the case where
				// no connection was opened.
				connection.close();
				connection = null;
				System.gc();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Each "~~" toggles the column, and after a score column it moves to the next row. For
	 * example, "A~~500~~B~~300" gives row 0 = {A, 500} and row 1 = {B, 300}.
	 */
	private void parseScores(){
		try {
			// Fields in the response are separated by "~~", alternating name and score
			int r=0, c=0;
			scoreTable[r][c] = "";			
			for (int i=0; i<responseText.length(); i++) {
				if (responseText.charAt(i) == '~' && responseText.charAt(i+1) == '~') {
					if (c==1) {
						r++;
						c=0;
					}
					else {
						c++;
					}
					// Starting each cell as "" keeps the += below from appending to null. Rows
					// never reached stay null and are shown with the placeholder text.
					scoreTable[r][c] = "";
					i++;
				}
				else {
					scoreTable[r][c] += responseText.charAt(i);
				}
			}
			while (this.size() > 0) {
				this.delete(this.size()-1);
			}
			this.append("Top 10 scores\n");
			for (int x=0;x< rowCount;x++){	
				// Rows whose name is null, empty or the literal "null" get the placeholder. The
				// else-if is the exact complement, so each of the ten rows appends one item.
				if((scoreTable[x][0]!=null)&&(scoreTable[x][0].length()!=0)&&(!scoreTable[x][0].equals("null"))){
					this.append("" + (x+1) +". " + scoreTable[x][0] + " - " + scoreTable[x][1] + "\n");
				}else if((scoreTable[x][0]==null)||(scoreTable[x][0].length()==0)||(scoreTable[x][0].equals("null"))){
					this.append("No player played");
				}	
			}
			refreshState = 0;	
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Back is added whenever parsing ran, even if it threw, so the user can leave the screen.
		this.addCommand(backCommand);
	}	
	
	/**
	 * Back is removed below, so it reappears only after the next parse. fetchScores' finally has
	 * already set connection to null, so this close normally ends in the catch.
	 */
	public void commandAction (Command command, Displayable display) {
		if (command == backCommand) {
			try {
				connection.close();
				connection = null;
				System.gc();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			game.screenState = 0;
			game.gameScreen.screenState = 0;
			game.display.setCurrent(game.gameScreen);
			while (this.size() > 0) {
				this.delete(this.size()-1);
			}
			this.removeCommand(backCommand);
		}
	}
}
