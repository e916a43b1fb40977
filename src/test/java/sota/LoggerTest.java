package sota;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The program's log when its file cannot be created.
 */
public class LoggerTest {

	@Test
	public void messageIsLoggedWhenTheLogFileCannotBeCreated() {
		File log = new File("sota.log");
		log.delete();
		assertTrue(log.mkdir());
		try {
			Logger.logln("no log file");
		} finally {
			log.delete();
		}
	}
}
