/*
 * Serializes a score entry as three writeUTF strings (extra data, the score as decimal text, and a
 * label) and rebuilds it in the same order. fromBytes also splits the extra data on "::" into
 * extraParts and copies the first three parts into static fields. getEmail, getCountry and
 * getExtra on any instance therefore return the values of the most recently decoded record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreRecord {

		public String [] extraParts = new String[3];
		private int score;
		private String label;	
		private String extraData = "";
		private static String email;
		private static String country;
		private static String extra;
		
		public ScoreRecord(String extraData, int score, String label) {
			this.extraData = extraData;
			this.score = score;
			this.label = label;
		}
		public ScoreRecord() {
		}
		public int getScore()
		{
			return this.score;
		}
		public String getEmail(){
			return email;
		}
		public String getCountry(){
			return country;
		}
		public String getExtra(){
			return extra;
		}
		
		public String getLabel()
		{
			return this.label;
		}
		public byte[] toBytes() throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			System.out.println(extraData + Integer.toString(score));
			dos.writeUTF(extraData);
			dos.writeUTF(Integer.toString(score));
			dos.writeUTF(label);
			baos.close();
			dos.close();
			return baos.toByteArray();
		}

		public static ScoreRecord fromBytes (byte [] bytes) throws IOException{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			ScoreRecord r = new ScoreRecord();
			r.extraData = dis.readUTF();
			// The score travels as text, so a non-numeric value makes parseInt throw
			// NumberFormatException.
			r.score = Integer.parseInt(dis.readUTF());
			r.label = dis.readUTF();
                        
			if(!(r.extraData == null) && !(r.extraData == ""))
			{
				String remaining = r.extraData;
			
				int loop = 0;
		
				// splits the extra data on "::" separators
				while(remaining.indexOf("::") != -1)
				{
					// Only text followed by "::" is kept: "a::b::c::" gives a, b and c, while
					// "a::b" stores only a and leaves extraParts[1] null.
					r.extraParts[loop] = remaining.substring(0, remaining.indexOf("::"));
                    remaining = remaining.substring(remaining.indexOf("::")+ 2);
					loop++;
				}
            email = r.extraParts[0];
            country = r.extraParts[1];
            extra = r.extraParts[2]; 
			}
			
			dis.close();
			bais.close();
			return r;
		}

		public static boolean matchesName(byte[] bytes, String name) throws IOException
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			try {
	            // Reads only the first string, which toBytes fills with extraData rather than the
	            // label; a truncated record yields false.
	            String n = dis.readUTF();
	            return n.equals(name);
			} catch (IOException ex) {	ex.printStackTrace(); }
			
			return false;

		}
      
}
