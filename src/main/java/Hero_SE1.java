/*
 * A MIDlet that owns the screens (game canvas, score forms, scorecard) and the shared Display, and
 * switches between them through screenState values. startApp rebuilds the canvas, restores saved
 * progress, starts a 100 ms timer task and the canvas thread; pauseApp and destroyApp cancel the
 * timer and stop the canvas. Progress sits in two record stores. "Hero" holds one UTF string with
 * five name/score pairs, form data and a level digit: saveData writes it and loadSavedData and
 * parseSavedData read it back. "Street" is walked in ScoreComparator order by loadScores. The
 * field layout in saveData and parseSavedData must stay identical.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Hero_SE1 extends MIDlet {
	
	public GameCanvas gameScreen;
	public TextField nameInput;
	public TextField emailInput;
	public TextField countryInput;
	SubmitScoreForm submitForm;
	
	GlobalScorecard scorecard;
	ScoreSubmitForm infoScreen;
	
	HeroTickTask refreshTask;
	Timer timer;
	String savedName;
	String submitData;
	String savedRecord;
	
	int[] playerScores = new int[]{0,0,0,0,0,0};
	String[] playerNames = new String[]{"Allen","Weaver","Sachs","Rickman ","Enrico","Fern"}; 
	
	Display display;
	
	public int score = 0;
	public int highScore;
	int gameMode;
	
	int screenState;
	
	public static final int maxTopScores = 10;
	public static final int maxDisplayRows = 10;
	public static final int stateCount = 2;
	
	
	private Form mainForm;
	
	private Form optionsForm;
	private Command backCommand;
	private Command cancelCommand;
	private Command exitCommand;
	private Command startCommand;
	private Command helpCommand;
	private String lastName;
	private String lastCountry;
	private String lastEmail;
	/**
	 * The "Hero" store holds a single record, read and written at id 1.
	 */
	static final String storeName = "Hero";
	private RecordStore recordStore;
	private RecordEnumeration recordEnum;
	
	private int levelIndex;
	private int selectedIndex;
	private String[][] scoreTable;
	private boolean soundEnabled;
	private Alert errorAlert;
	
	String[] playerInitials = new String[]{"A","B","C","D","E"};
	int[] scoreValues = new int[]{0,0,0,0,0};
	
	
	/**
	 * Every screen is built once here. startApp replaces gameScreen, submitForm and refreshTask,
	 * so the constructor's copies of those last only until the app first starts.
	 */
	public Hero_SE1(){
		submitForm = new SubmitScoreForm(this);
		display = Display.getDisplay(this);
		gameScreen = new GameCanvas(this);
		scorecard = new GlobalScorecard(this);
		infoScreen = new ScoreSubmitForm(this);
		refreshTask = new HeroTickTask(this);

	}
	

	/**
	 * highScore is reset before loadScores, so the maximum is taken over the current records only.
	 */
	public void startGame(){
		highScore=0;
		loadScores();
		gameScreen.inGame = true;	
		gameScreen.hidden = false;
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	protected void pauseApp() {
		System.out.println("Pause");
		// startApp builds a new canvas, timer and task when the app resumes.
		timer.cancel();
		gameScreen.stopRunning();
	}

	/**
	 * Order matters. The new canvas must exist before parseSavedData sets its maxLevel.
	 * parseSavedData must run before the new SubmitScoreForm is built, so that form's constructor
	 * sees the restored submitData and can prefill its fields.
	 */
	protected void startApp() {
		gameScreen = new GameCanvas(this);	
		// Save data from SaveStorage passes through the old form's encodedScore into the canvas
		// score table. The old form is replaced right after.
		submitForm.encodedScore = SaveStorage.readSaveData() ;
		parseSavedData();
		gameScreen.parseScores(submitForm.encodedScore);
		submitForm = new SubmitScoreForm(this);
		System.out.println("pastlevel"+gameScreen.maxLevel);
		display = Display.getDisplay(this);
		display.setCurrent(gameScreen);
		timer = new Timer();
		refreshTask = new HeroTickTask(this);
		// Runs refreshTask immediately and then every 100 ms until pauseApp or destroyApp cancels
		// the timer.
		timer.schedule(refreshTask, 0, 100);
		// Errors from starting the thread, opening the "Street" store or loading scores are
		// swallowed, so startApp still finishes with the canvas shown.
		try {
			Thread t = new Thread(gameScreen);
			t.start();
			recordStore = RecordStore.openRecordStore("Street", true);
			recordEnum = enumerateRecords();
			loadScores();
		}
		catch (Exception e) {
		
		}
	}
	
	protected void destroyApp(boolean unconditional) {
		timer.cancel();
		gameScreen.stopRunning();
		gameScreen = null;
		System.out.println("Destro Game");
	}

	
	/**
	 * Returns an enumeration of the "Street" store ordered by ScoreComparator and kept up to date
	 * with the store. If opening or enumerating throws, the method returns whatever recordEnum
	 * held before.
	 */
	public RecordEnumeration enumerateRecords()
    {
        try
        {
        	recordStore = openStore();
			recordEnum = recordStore.enumerateRecords(null, new
			ScoreComparator(), true);
			recordStore = null;
        } catch (Exception e) {}
        return recordEnum;
    }
	
	public RecordStore openStore(){
		try {
			recordStore = RecordStore.openRecordStore("Street", true);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return recordStore;
	}
	
	/**
	 * Walks every record. score ends as the last record's score in comparator order, and highScore
	 * as the largest label that parses as an int; a label that does not parse resets highScore to
	 * 0. The last record's email, country and extra fields are kept. The method returns score.
	 */
	public int loadScores() {
		recordEnum = enumerateRecords();
		while (recordEnum.hasNextElement()) {
			try {
				ScoreRecord record = ScoreRecord.fromBytes(recordEnum.nextRecord());
				score = record.getScore();
				try
				{
					if(highScore <  Integer.parseInt(record.getLabel())){
						this.highScore = Integer.parseInt(record.getLabel());
					} 
					gameScreen.setSelection(highScore);
				} 
				catch (Exception e){
					this.highScore = 0;
				}
				lastEmail = record.getEmail();
				lastName = record.getCountry();
				lastCountry = record.getExtra();
            }
			catch (IOException e){
				e.printStackTrace();
            }
            catch (Exception e) {
				e.printStackTrace();
            }
        }
		// The enumeration is released here, so each call starts by enumerating again.
		recordEnum.destroy();
		recordEnum = null;
        return score;
	}
	
	/**
	 * Reads record 1 of "Hero" as a UTF string into savedRecord. An empty store is just closed and
	 * savedRecord is left unchanged. Any exception is ignored.
	 */
	public void loadSavedData(){
		RecordStore store = null;
		try{
			
			store = RecordStore.openRecordStore(storeName, true);
			if (store == null || store.getNumRecords() == 0) 
			{
				//first save data
				store.closeRecordStore();
			}
			else {
				//record number always = 1
				byte[] dataArray = store.getRecord(1);
				ByteArrayInputStream bs = new ByteArrayInputStream(dataArray);
		        DataInputStream dis = new DataInputStream(bs);
		        savedRecord = dis.readUTF();
		        dis.close();
		        bs.close();
				store.closeRecordStore();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Each field is found by indexOf on its delimiter, so a name containing a delimiter character
	 * shifts the later fields. Example: "A@10/B*9~C^8(D)7!E#6%x::y::z::3" gives initials A to E,
	 * scores 10 to 6, submitData "x::y::z::" and maxLevel 3. When parsing throws, fields already
	 * assigned keep their new values.
	 */
	public void parseSavedData(){
		loadSavedData();
		if(savedRecord!=null && !savedRecord.equals("")){
			try
			{
				// Layout: name@score/name*score~name^score(name)score!name#score%submitData followed by a one-digit level
				playerInitials[0] = savedRecord.substring(0,savedRecord.indexOf('@'));  
				scoreValues[0] = Integer.parseInt(savedRecord.substring(savedRecord.indexOf('@')+1,savedRecord.indexOf('/')));
				playerInitials[1] = savedRecord.substring(savedRecord.indexOf('/')+1,savedRecord.indexOf('*'));  
				scoreValues[1] = Integer.parseInt(savedRecord.substring(savedRecord.indexOf('*')+1,savedRecord.indexOf('~')));
				playerInitials[2] = savedRecord.substring(savedRecord.indexOf('~')+1,savedRecord.indexOf('^'));  
				scoreValues[2] = Integer.parseInt(savedRecord.substring(savedRecord.indexOf('^')+1,savedRecord.indexOf('(')));
				playerInitials[3] = savedRecord.substring(savedRecord.indexOf('(')+1,savedRecord.indexOf(')'));  
				scoreValues[3] = Integer.parseInt(savedRecord.substring(savedRecord.indexOf(')')+1,savedRecord.indexOf('!')));
				playerInitials[4] = savedRecord.substring(savedRecord.indexOf('!')+1,savedRecord.indexOf('#'));  
				scoreValues[4] = Integer.parseInt(savedRecord.substring(savedRecord.indexOf('#')+1,savedRecord.indexOf('%')));
				submitData = savedRecord.substring(savedRecord.indexOf('%')+1,savedRecord.length()-1);
		        gameScreen.maxLevel =  Integer.parseInt(savedRecord.substring(savedRecord.length()-1));
		        System.out.println("pastlevel"+gameScreen.maxLevel);
			}
			catch (Exception e) {
				System.out.println(e);
			}
			
		}
	}
	
	
	/**
	 * The first save adds the record, which takes id 1 in an empty store. Later saves overwrite id
	 * 1, so the store keeps one record.
	 */
	public void saveData(){
		RecordStore rs=null;
        try
        {
              rs = RecordStore.openRecordStore(storeName, true);
              try
              {
                    String record = playerInitials[0]+"@"+scoreValues[0]+"/" +playerInitials[1]+"*"+scoreValues[1]+"~" +playerInitials[2]+"^"+scoreValues[2]+"(" +
                    		playerInitials[3]+")"+scoreValues[3]+"!" +playerInitials[4]+"#"+scoreValues[4] +"%"+submitData+gameScreen.maxLevel;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(baos);
                    dos.writeUTF(record);
                    byte[] bytes = baos.toByteArray();
                    if (rs == null || rs.getNumRecords() == 0) {
                          rs.addRecord(bytes, 0, bytes.length);
                    }
                    else{
                          rs.setRecord(1, bytes, 0,bytes.length);
                    }
                    dos.close();
                    baos.close();
                    rs.closeRecordStore();
                    System.out.println("saved");
                    System.out.println(gameScreen.maxLevel);
              }
              catch (IOException e)          {
                    // Write errors end up in the catch below, which closes the store, so a failed
                    // save leaves the stored record as it was.
                    throw new RecordStoreException();
              }
        }
        catch (RecordStoreException e1)
        {
              // After a failure the store is closed and the stored record is left as it was.
              try { rs.closeRecordStore(); } catch (Exception e) {}
        }
	}
	

}
