package dk.cyvatec.util;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A simple logger implementation, to redirect logger to the Log.log() method.
 */
class LogHandler extends Handler
{
	@Override
	public void publish(LogRecord record)
	{
		// Only the raw message text is forwarded; the level and any parameters are dropped.
		Log.log(record.getMessage());
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void close()
	{
	}
}
