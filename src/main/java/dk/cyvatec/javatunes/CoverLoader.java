package dk.cyvatec.javatunes;

import dk.cyvatec.javatunes.dialogs.CoverView;
import dk.cyvatec.javatunes.dialogs.StatusMenuBar;
import dk.cyvatec.javatunes.playlist.Song;
import dk.cyvatec.library.TrackReader;
import dk.cyvatec.util.Log;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

/**
 * Single worker that takes cover requests from coverQueue. A request is abandoned as soon as a
 * newer one is queued behind it.
 */
public class CoverLoader extends Thread
{
	public LinkedBlockingQueue coverQueue = new LinkedBlockingQueue();
	private CoverView coverView;
	private String currentCoverKey;
	/**
	 * Static, so the throttle covers every CoverLoader instance.
	 */
	private static volatile long lastLoad;

	
	
	public CoverLoader(CoverView view)
	{
		coverView = view;
		setPriority(Thread.MIN_PRIORITY);
	}
	

	/**
	 * Throttle requests down to once per ~500ms
	 */
	private void throttle()
	{
		// This is not an atomic set
		// It might throottle a single 0.1-1.0ms early, but that is okay.
		// We do not have to be precise here, and this way no locks are needed
		
		long previousLoad = lastLoad;
		// The new time is recorded before sleeping. Example: last load at t=1000, this one at
		// t=1200; the diff is 200, under 500, so it pauses with AppPaths.sleep(500).
		lastLoad = System.currentTimeMillis();
		if (System.currentTimeMillis() - previousLoad < 500) AppPaths.sleep(500);
	}
	
	
	
	@Override
	public void run()
	{
		while(true)
		{
			try
			{
				// Only an interrupt, which take() raises while waiting, ends the thread.
				processNext();
				
			}catch(InterruptedException iex)
			{
				return;
			}
		}
	}
	
	private void processNext() throws InterruptedException
	{
		// Blocks until a request arrives.
		RotatingStrings coverObj = (RotatingStrings) coverQueue.take();
		// We throttle down.
		throttle();
		
		// Was this the latest request? If not: Skip lookup - Its old data.
		if (coverQueue.size()>0) return;

		if (coverObj.values==null)
		{
			resolveCovers(coverObj);
			Log.log("locating cover for " + coverObj.song.location);
		}
		// Was this the latest request? If not: Skip lookup - Its old data.
		if (coverQueue.size()>0) return;
		
		// Skip it, if the cover is already visible
		if (coverObj.current()!=null && coverObj.current().equals(currentCoverKey)) return;

		// Now, read in the data, returning the image
		Image img = loadCoverImage(coverObj);
		// Was this the latest request? If not: Skip lookup - Its old data.
		if (coverQueue.size()>0) return;
						
		// Everything is ok - update the visuals
		Log.log("setting cover for " + coverObj.song.location);
		currentCoverKey  = coverObj.current();
		coverView.setImage(img);
	}


	

	/**
	 * Collect the possible cover locations of the song:
	 * local image files, else the song file itself, else a remote lookup.
	 */
	public void resolveCovers(RotatingStrings coverItem)
	{
		// Cached for use
		Song track = coverItem.song;
		String path = track.location;
		boolean useRemoteCovers = Settings.getBoolean(Settings.coverFromGoogle);	
		boolean isInTempFolder = path.toLowerCase().indexOf("temporary internet files") > -1;
		
		// We should not search along all directories in Temporary Internet files
		if (coverItem.values==null && !track.isRemote() && !isInTempFolder)
		{
			// Lookup local covers in possible directories
			coverItem.values = findLocalCovers(track);
			coverItem.mode = RotatingStrings.MODE_LOCAL;
		}
			
		// If we did not find a cover, take a look in the file itself
		if (coverItem.values==null && track.hasEmbeddedPicture)
		{
			coverItem.values = new String[] {path};
			coverItem.mode  = RotatingStrings.MODE_EMBEDDED;
		}
		
		// Fall back to a remote lookup
		if (coverItem.values==null && useRemoteCovers)
		{
			Log.log("loadViaInternet");
			try
			{
				StatusMenuBar.state = StatusMenuBar.stateSearchingCover;
				coverItem.values = CoverFetcher.fetchRemoteCovers(track);
				coverItem.mode  = RotatingStrings.MODE_REMOTE;
				
			}catch(Exception ex)
			{
				Log.logStackTrace(ex);
				// Must be set here, before finally reads values.length.
				coverItem.values = new String[0]; 
			}finally
			{
				if (coverItem.values.length==0)
					StatusMenuBar.showMessage("No covers found remote");
			}
			
		}
		

		// Nothing found
		if (coverItem.values==null)
		{
			// After this, values is never null. loadCoverImage depends on that.
			coverItem.values = new String[0]; 
		}
	}

	
	/**
	 * Find the image files in the song's folder, most likely covers first. 
	 */
	public String[] findLocalCovers(Song track)
	{
		File sourceFile;
		File parent;
		String[] files;

		sourceFile = new File(track.location);
		parent = new File(sourceFile.getParent());
		
		String[] coverLikeFiles = new String[] {"cover", "front"};
		String[] coverLikeDirs = new String[]{"Covers","Artwork","Scans"};
		
		// Prefer a cover subfolder, if there is one
		for (int i = 0; i < coverLikeDirs.length; i++)
		{
			File subdir = new File(parent, coverLikeDirs[i]);
			if (subdir.exists() && subdir.isDirectory())
			{
				parent = subdir;
				break;
			}
		}
		
		ImageFileFilter filter = new ImageFileFilter();
		files = parent.list(filter);
		if (files==null) files = new String[0];
		
		// Move files named like covers to the front
		for (int i = 0; i < coverLikeFiles.length; i++)
		{
			for (int x = 0; x < files.length; x++)
			{
				String v = files[x];
				if (v.toLowerCase().indexOf(coverLikeFiles[i])>=0)
				{
					files[x] = files[0];
					files[0] = v;
					break;
				}
			}
		}
		
		// If we've got a perfect match, it should be on top.
		// In this case we have to find the fileName <=> albumName
		if (track.albumName.length()>0)
		{
			for (int i = 0; i < files.length; i++)
			{
				String v = files[i];
				String albumFile = v.substring(0,v.lastIndexOf('.')).trim();
				if (track.albumName.equalsIgnoreCase(albumFile))
				{
					files[i] = files[0];
					files[0] = v;
					break;
				}
			}
		}
		
		// If we didnt got a hit, return nothing
		if (files.length>0) 
		{
			String parentPath = parent.getPath();
			for (int i = 0; i < files.length; i++)
			{
				files[i] = parentPath + AppPaths.fileSeparator + files[i];
			}
			return files;
		}
		
		return null;
		
	}

	
	/**
	 * Read the current cover location into an image.
	 * Returns null when there is no location or reading fails.
	 */
	public Image loadCoverImage(RotatingStrings coverItem)
	{
		try
		{
			// No cover locations?
			if (coverItem.values.length==0) return null;
			
			// Inside the song file?
			if (coverItem.mode==RotatingStrings.MODE_EMBEDDED)
				return readEmbeddedImage(coverItem.current());
			
			// Internet?
			if (coverItem.mode==RotatingStrings.MODE_REMOTE)
				return readRemoteImage(coverItem.current());
			
			// Local file
			return readImageFile(coverItem.current());
		
		}catch(IOException iex)
		{
			return null;
		}
	}
	

	/**
	 * Load the image location
	 */
	private Image readImageFile(String location) throws IOException
	{	
		FileInputStream in = new FileInputStream(location);	
		try
		{
			return ImageIO.read(in);
		}finally
		{
			in.close();
		}
	}

	
	
	/**
	 * Load the image location
	 * @throws IOException 
	 */
	private Image readRemoteImage(String location) throws IOException
	{	
		try
		{
			// Download and get the target image
			byte[] bytes = CoverFetcher.loadCoverBytes(location);
			if (bytes == null) return null;
			return ImageIO.read(new ByteArrayInputStream(bytes));
			
		}finally
		{
			// Runs on failure as well, so the searching message is always cleared.
			StatusMenuBar.showMessage("");
		}
	}

	/**
	 * Load the image embedded in the song file
	 */
	private Image readEmbeddedImage(String location) throws IOException
	{					
		TrackReader reader = TrackReader.getInstance(); 
		// The embedded picture is taken from reader.lastBuffer after this readTrack call.
		reader.readTrack(new File(location), true);
		// A file without a picture leaves lastBuffer null
		if (reader.lastBuffer == null) return null;
		return ImageIO.read(new ByteArrayInputStream(reader.lastBuffer));
	}
	
}
