/*
 * Writes each message to standard output and to a log file, opening sota.log with fixed header
 * lines on the first log call. setLogWriter replaces the shared writer, truncates the target file
 * and writes a timestamp header; every logln overload funnels into log by appending a newline.
 */
package sota;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	private static FileWriter fw=null;
	
	public static void log(String message) {
		System.out.print(message);
		try {
			if(fw==null) {
				setLogWriter("sota.log", "SOTA coverage tool v1.0", "SOTA v1.0 LogFile");
			}
			
			if(fw!=null) {
				// Newlines become CRLF only in the file; the console copy keeps the message
				// unchanged.
				fw.write(message.replace("\n","\r\n"));
				fw.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public  static void logln (String message) {
		log(message+"\n");
	}
	
	public static void logln () {
		logln("");
	}
	
	public static void logln (int message) {
		logln(""+message);
	}
	
	public static void setLogWriter (String logFile, String initLine, String logInitLine) {
		Date dt =new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		try {
			fw = new FileWriter(logFile);
			System.out.println(df.format(dt)+"\r\n"+ initLine+"\r\n");
			fw.write(df.format(dt)+"\r\n"	+logInitLine+"\r\n\r\n");
			fw.flush();
		} catch(IOException e) {
			e.printStackTrace();
			return;
		}
		// send a message to the output stream
		logln("\t Creating LogFile: " + logFile);
	}

	public static void logln(StackTraceElement[] stackTrace) {
		for (int i=0;i<stackTrace.length;i++){
			logln("\t" + stackTrace[i].toString());
		}
	}

}
