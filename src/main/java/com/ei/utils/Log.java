/*
 * Keeps the shape of a logging API, but only f writes anything: it appends the message as one line
 * to a file under external storage. The private helpers derive the calling file's name from the
 * stack and cut long messages into prefixed pieces of at most LOG_SPLIT_LENGTH characters.
 */
package com.ei.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the Android Log class; the logging methods do nothing
 */
public class Log {

	public static final String TAG = "EI";
	private static boolean LOG_IN_DEBUG = true;
	private static int LOG_SPLIT_LENGTH = 4000;


	public static void setLogEnabledInDebug(boolean logEnabledInDebug) {
		Log.LOG_IN_DEBUG = logEnabledInDebug;
	}


	public static void e(String message) {
	}


	public static void eWithTag(String message, String tag) {
	}


	public static void i(String message) {
	}


	public static void iWithTag(String message, String tag) {
	}


	public static void e(Throwable error) {
	}


	public static void eWithTag(Throwable error, String tag) {
	}


	public static void w(String message) {
	}


	public static void w(Throwable error) {
	}


	public static void wWithTag(String message, String tag) {
	}


	public static void wWithTag(Throwable e, String tag) {
	}


	public static void d(String message) {
	}


	public static void dWithTag(String message, String tag) {
	}


	public static void v(String message) {
	}


	public static void vWithTag(String message, String tag) {
	}


	private static String getFileName(){
		final String prefix = "Log";
		final String suffix = ".java";

		String result = "";
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

		// Frame 4 is taken as the caller outside this class. When that frame is still in Log.java,
		// as when one Log method calls another, frame 5 is used instead.
		if(stackTraceElements.length >= 6){
			StackTraceElement traceElement = stackTraceElements[4];
			if(traceElement.getFileName().contains(prefix + suffix)){
				traceElement = stackTraceElements[5];
			}
			result = traceElement.getFileName().replace(suffix, "");
		}

		return result;
	}


	private static List<String> getSplitLogMessages(String logPrefix, String message){
		String toSplitMessage = (message==null ? "null" : message);
		// Each piece is the prefix, a four-character separator and up to messageUsableLength
		// characters, so no piece exceeds LOG_SPLIT_LENGTH. With a 20-character prefix, 3976
		// characters fit.
		int messageUsableLength = LOG_SPLIT_LENGTH - logPrefix.length() - " -> ".length();
		// The +1 makes sure even an empty message produces one piece.
		int nbSplit=toSplitMessage.length()/messageUsableLength +1;

		ArrayList<String> splitMessages=new ArrayList<String>(nbSplit);
		for (int i=0; i<nbSplit; i++) {
			int start=i*messageUsableLength;
			int end=Math.min( (i+1)*messageUsableLength , toSplitMessage.length());
			// The first piece is marked " -> " and the later ones " -- " to show that they
			// continue it.
			splitMessages.add( logPrefix+(i==0? " -> " : " -- ")+toSplitMessage.substring(start, end) );
		}

		return splitMessages;
	}


	public static void f(String root, String filename, String message) {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/" + root);
		// The result of mkdirs is not checked, so a failure to create the folders appears later as
		// an IOException from the writer.
		dir.mkdirs();

		File f = new File(dir, filename);

		if (!f.exists()) {
			try {
				f.createNewFile();
			}
			catch (IOException e) {
			}
		}

		BufferedWriter buff = null;
		try {
			// The second argument, true, makes the writer append to the end of the file instead of
			// overwriting earlier lines.
			buff = new BufferedWriter(new FileWriter(f, true));
			buff.append(message);
			buff.newLine();
			buff.close();
		}
		catch (IOException e) {
			// The writer stays open when appending failed; closing it frees the file.
			if (buff != null) {
				try {
					buff.close();
				}
				catch (IOException closeError) {
				}
			}
		}
	}

}
