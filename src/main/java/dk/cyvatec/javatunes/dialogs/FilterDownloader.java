/*
 * Background thread that fetches filters over HTTP and reports the outcome to an
 * OnlineFiltersDialog. With no filter name it reads the index and passes FilterEntry objects to
 * setFilters; with a name it saves that file in the filters directory and passes its path to
 * onResult. Any exception goes to onError instead. The callbacks are called on this worker thread,
 * not on the Swing event thread.
 */
package dk.cyvatec.javatunes.dialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import dk.cyvatec.javatunes.AppPaths;
import dk.cyvatec.javatunes.Settings;
import dk.cyvatec.javatunes.net.HttpFetcher;
import dk.cyvatec.util.Log;
import dk.cyvatec.util.StringUtils;

class FilterDownloader extends Thread {

	OnlineFiltersDialog callback;
	String filterName;
	static {
		try {
			new File(AppPaths.filtersDir).mkdirs();
		} catch (Exception e) {
		}
	}

	public FilterDownloader(OnlineFiltersDialog callback, String filterName) {
		this.callback = callback;
		this.filterName = filterName;
	}

	@Override
	public void run() {
		try {
			String ROOT = "http://filters.example/filters/";
			HttpFetcher fetcher = new HttpFetcher();
			if (filterName == null) {
				// no name given: fetch the index of available filters
				ArrayList res = new ArrayList();
				String text = fetcher.readText(fetcher.open(ROOT), Settings.utf8Charset);
				// Each index line is split into name, description and url. A line with fewer than
				// three quoted fields throws, and the failure is reported through onError.
				for (String line : text.split("\n")) {
					String[] parts = StringUtils.splitQuoted(line);
					res.add(new FilterEntry(parts[0], parts[1], parts[2]));
				}
				// Waits one second before handing over the list.
				sleep(1000);
				callback.setFilters((FilterEntry[]) res.toArray(new FilterEntry[0]));
			} else {
				File f = fileInFiltersDir(filterName);
				byte[] data = fetcher.readBytes(fetcher.open(ROOT + filterName));
				FileOutputStream out = new FileOutputStream(f);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				callback.onResult(f.getPath());
			}

		} catch (Exception e) {
			Log.logError("Filter download failed", e);
			callback.onError(e);
		}
	}

	/**
	 * Rejects names that resolve outside the filters directory. The separator is added to the base
	 * path so that a sibling directory sharing its prefix (for example "filters2" next to
	 * "filters") does not pass the check. Example: "../x" becomes a canonical path outside the
	 * base and throws IOException.
	 */
	private static File fileInFiltersDir(String name) throws IOException {
		File base = new File(AppPaths.filtersDir).getCanonicalFile();
		File f = new File(AppPaths.filtersDir, name);
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid filter name: " + name);
		}
		return f;
	}

}
