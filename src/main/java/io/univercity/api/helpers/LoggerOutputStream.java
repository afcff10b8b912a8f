/*
 * Turns bytes written to the stream into Android debug log entries under one tag. The flags choose
 * the mode: one entry per newline-terminated line as bytes arrive, one entry holding everything
 * buffered since the last flush, or both. Each byte is cast straight to a char, and close only
 * flushes.
 */
package io.univercity.api.helpers;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class LoggerOutputStream extends OutputStream {
	private final String tag;
	private final StringBuilder writeStringBuilder;
	private final StringBuilder flushStringBuilder;
	private final boolean outputOnWrite;
	private final boolean outputOnFlush;
	private final int flags;

	private static final int FLAG_OUTPUT_ON_WRITE = 0x1;
	private static final int FLAG_OUTPUT_ON_FLUSH = 0x2;

	public LoggerOutputStream(String tag) {
		this(tag, FLAG_OUTPUT_ON_WRITE);
	}
	
	public LoggerOutputStream(String tag, int flags) {
		this.tag = tag;
		this.flags = flags;
		this.writeStringBuilder = new StringBuilder();
		this.flushStringBuilder = new StringBuilder();
		// The flags are bit masks: 0x1 enables per-line output, 0x2 enables per-flush output, and
		// 3 enables both; 0 logs nothing.
		this.outputOnWrite = ((flags & FLAG_OUTPUT_ON_WRITE) == FLAG_OUTPUT_ON_WRITE); 
		this.outputOnFlush = ((flags & FLAG_OUTPUT_ON_FLUSH) == FLAG_OUTPUT_ON_FLUSH); 
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		char c = (char) oneByte;
		if (outputOnWrite) {
			if (c == '\n') {
				Log.d(tag, writeStringBuilder.toString());
				writeStringBuilder.setLength(0);
			} else {
				writeStringBuilder.append(c);
			}
		}
		
		if (outputOnFlush) {
			flushStringBuilder.append(c);
		}
	}

	@Override
	public void close() throws IOException {
		flush();
	}

	@Override
	public void flush() throws IOException {
		// Writing a newline logs the pending partial line and clears it; when flush mode is also
		// on, that newline is appended to the flush buffer too, before that buffer is logged.
		if (outputOnWrite && writeStringBuilder.length() > 0) {
			write('\n');
		}

		if (outputOnFlush) {
			Log.d(tag, flushStringBuilder.toString());
			flushStringBuilder.setLength(0);
		}
	}
}
