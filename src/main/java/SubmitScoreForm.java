/*
 * A form that collects name, email and country and adds the finished game's total to the canvas
 * score table. The constructor prefills the fields from game.submitData in the form
 * "name::email::country::". OK with a non-empty name puts the score in index 5, sorts the table in
 * descending order, encodes it and writes it through SaveStorage together with the form data. It
 * then shows the info screen or the canvas, depending on gameScreen.submitting. Cancel returns to
 * the canvas without saving.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class SubmitScoreForm extends Form implements CommandListener {
	Command cancelCommand; 
	Command okCommand;
	
	Hero_SE1 game;
	String encodedScore;
	String swapName;
	String playerName;
	String playerEmail;
	String playerCountry;
	
	String savedEntry;
	private String[] savedFields;
	int swapScore;
	int swapCount;
	
	TextField nameField;
	TextField emailField;
	TextField countryField;	
	
	SubmitScoreForm(Hero_SE1 parent){
		super("Submit Your Score");
		// One slot for each "::"-terminated field of submitData; the form writes three.
		savedFields = new String[4];
		game = parent;
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		
		nameField = new TextField("Your name:", "", 15, TextField.ANY);
		emailField = new TextField("Email:", "", 30, TextField.ANY);
		countryField = new TextField("Country:", "", 15, TextField.ANY);
		
		System.out.println(game.submitData);
		if(game.submitData!=null && game.submitData!=""){
			savedEntry = game.submitData;
			int i = 0;
			// Example: "Al::a@b::X::" fills slots 0 to 2 with "Al", "a@b" and "X" and leaves
			// savedEntry empty.
			while(savedEntry.indexOf("::")!=-1){
				savedFields[i]=savedEntry.substring(0,savedEntry.indexOf("::"));
				savedEntry = savedEntry.substring(savedEntry.indexOf("::")+2);
				i++;
			}
			nameField.setString(savedFields[0]);
			emailField.setString(savedFields[1]);
			playerEmail = savedFields[1];
			countryField.setString(savedFields[2]);			
			playerCountry = savedFields[2];
			
		}
		
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		append(nameField);
		append(emailField);
		append(countryField);
		this.setCommandListener(this);
	}
	
	public void commandAction(Command command, Displayable display) {
		if(command == okCommand){
			// With an empty name, nothing is saved and the form stays on screen.
			if(nameField.getString().length()!=0){
				playerName = nameField.getString();
				playerEmail = emailField.getString();
				playerCountry = countryField.getString();
				// The new score replaces index 5 before sorting. For example, {50,40,30,20,10,0}
				// with a total of 35 becomes {50,40,35,30,20,10}.
				game.gameScreen.topScores[5] = game.gameScreen.totalScore;
				game.gameScreen.topNames[5] = playerName;
				sortByScore();
				// Uses the same delimiters as Hero_SE1's saved record for the first five pairs,
				// adds "&" before the sixth score, and below "$" before the form data.
				encodedScore = game.gameScreen.topNames[0]+"@"+game.gameScreen.topScores[0]+"/"+
							   game.gameScreen.topNames[1]+"*"+game.gameScreen.topScores[1]+"~"+
							   game.gameScreen.topNames[2]+"^"+game.gameScreen.topScores[2]+"("+
							   game.gameScreen.topNames[3]+")"+game.gameScreen.topScores[3]+"!"+
							   game.gameScreen.topNames[4]+"#"+game.gameScreen.topScores[4]+"%"+
							   game.gameScreen.topNames[5]+"&"+game.gameScreen.topScores[5];
				game.submitData = nameField.getString()+"::"+playerEmail+"::"+playerCountry+"::";
				encodedScore = encodedScore+"$"+game.submitData;
				SaveStorage.writeSaveData(encodedScore);
				if (game.gameScreen.submitting) {
					game.gameScreen.menu.menuItems[0] = "Play Again";
					game.screenState = 2;
					game.infoScreen.setResult(game.gameScreen.totalScore, playerName);
					game.display.setCurrent(game.infoScreen);
				}
				else {
					game.gameScreen.menu.menuItems[0] = "Play Again";
					game.screenState = 1;
					game.gameScreen.screenState = 0;
					game.display.setCurrent(game.gameScreen);
				}
			}
				
		}
		else if(command == cancelCommand){
			game.gameScreen.menu.menuItems[0] = "Play Again";
			game.screenState = 1;
			game.gameScreen.screenState = 0;
			game.display.setCurrent(game.gameScreen);
		}
	}
	
	
	/**
	 * Bubble sort in descending order that moves names along with their scores. Equal scores are
	 * never swapped, so their order is kept, and the sort stops after any pass that makes no swap.
	 */
	public void sortByScore(){
		for(int j=0;j<game.gameScreen.topScores.length;j++){
			swapCount=0;
			for(int i=0;i<game.gameScreen.topScores.length-j-1;i++){
				if(game.gameScreen.topScores[i]<game.gameScreen.topScores[i+1]){
					swapScore=game.gameScreen.topScores[i];
					swapName=game.gameScreen.topNames[i];
					game.gameScreen.topScores[i]=game.gameScreen.topScores[i+1];
					game.gameScreen.topNames[i]=game.gameScreen.topNames[i+1];
					game.gameScreen.topScores[i+1]=swapScore;
					game.gameScreen.topNames[i+1]=swapName;	
					swapCount++;
				}
			}
			if(swapCount==0){
				break;
			}
		}
	}
}
