/*
 * Orders score records for a record store enumeration, highest score first. Each compare decodes
 * both records with ScoreRecord.fromBytes and answers PRECEDES when the first score is larger.
 */
import javax.microedition.rms.RecordComparator;

public class ScoreComparator implements RecordComparator {

  private int score1;
  private int score2;

  public int compare(byte[] rec1, byte[] rec2) {

    ScoreRecord r1 = null;
    ScoreRecord r2 = null;
    // Reset on every call because the fields outlive it; when only rec2 fails to parse, score1
    // keeps its parsed value.
    score1 = 0;
    score2 = 0;

    try {
      r1 = ScoreRecord.fromBytes(rec1);
      score1 = r1.getScore();

      r2 = ScoreRecord.fromBytes(rec2);
      score2 = r2.getScore();

      r1 = null;
      r2 = null;

      
    } catch (Exception e) {
      // A record that fails to parse counts as a score of 0.
      r1 = null; // free opened objects
      System.out.println("deserialize error");
    }

    if (score1 == score2) {
      return RecordComparator.EQUIVALENT;
      
    } else if (score1 > score2) {
      return RecordComparator.PRECEDES;
      
    } else {
      return RecordComparator.FOLLOWS;
    }
  }

}
