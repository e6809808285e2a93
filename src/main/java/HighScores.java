import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * The high-score table, shared between screens under the key "highscores". Its scores run from the
 * highest down and are kept in the record store of the table's name, as one record.
 */
public class HighScores {

	String name;
	int[] scores;

	/**
	 * Sets up a default table of count scores, from first down by step.
	 */
	public void configure(int count, int first, int step) {
		scores = new int[count];
		for (int i = 0; i < count; i++) {
			scores[i] = first - i * step;
		}
	}

	/**
	 * Reads the table from its record store. While the store is empty the table stays as it is.
	 */
	public void load(String table) {
		name = table;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int i = 0; i < scores.length; i++) {
					scores[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("highscores: " + e.toString());
		}
	}

	/**
	 * Returns the place, from 0, that the score takes in the table, or -1 where it does not enter.
	 */
	public int place(int score) {
		for (int i = 0; i < scores.length; i++) {
			if (score > scores[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Enters the score in its place, moving the lower ones down, and saves the table.
	 */
	public int enter(int score) {
		int p = place(score);
		if (p >= 0) {
			System.arraycopy(scores, p, scores, p + 1, scores.length - p - 1);
			scores[p] = score;
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				for (int i = 0; i < scores.length; i++) {
					out.writeInt(scores[i]);
				}
				byte[] data = bytes.toByteArray();
				RecordStore rs = RecordStore.openRecordStore(name, true);
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
				System.out.println("highscores: " + e.toString());
			}
		}
		return p;
	}

	/**
	 * Sends the table's name and the score to the scoreboard at url.
	 */
	public void upload(String url, int score) throws IOException {
		HttpConnection c = (HttpConnection) Connector.open(url + "?table=" + name + "&score=" + score);
		try {
			if (c.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("scoreboard answered " + c.getResponseCode());
			}
		} finally {
			c.close();
		}
	}
}
