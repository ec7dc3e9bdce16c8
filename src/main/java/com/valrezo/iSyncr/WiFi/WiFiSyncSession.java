/*
 * Runs the client side of a command-and-response exchange with a sync host over a WifiConnection.
 * It connects and authenticates, fetches playlist names and track lists, and pushes play counts,
 * ratings, playlists and bookmarks. It also downloads track files and album art, and uploads
 * tracks, photos and videos. Exchanges send a Commands value and its arguments, then read the
 * echoed command and 8-byte length or status words decoded by PacketDecoder. Most methods expect a
 * live, authenticated connection left by connect and authenticate, while
 * getSongsInPlaylistWithRetry and receiveSongFile open and close their own connection on each
 * attempt. Socket and I/O failures are wrapped in CustomException.
 */
package com.valrezo.iSyncr.WiFi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.valrezo.iSyncr.StringIds;
import com.valrezo.iSyncr.Log2;
import com.valrezo.iSyncr.AppUtils;
import com.valrezo.tools.AppLauncher;
import com.valrezo.tools.FileUtils;
import com.valrezo.tools.HashUtils;
import com.valrezo.tools.ScanResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods marked synchronized lock on this object, so no two of those exchanges
 * interleave on the same connection and shared buffers.
 */
public class WiFiSyncSession
{

	/**
	 * Null until connect opens a socket, and null again after disconnect. The protocol methods
	 * call it directly, so they need a prior successful connect.
	 */
	private WifiConnection connection;
    /**
     * Buffer supplied by the caller. Its length sets the chunk size for downloads, album art and
     * uploads, and receiveSongFile also passes that length as connect's first argument.
     */
    byte transferBuffer[];
    private Context context;
    private HostInfo hostInfo;
	/**
	 * Passed through to SyncFileUtils and HostTrack.putOnDisk to resolve paths and record disk
	 * status; it is not read here otherwise.
	 */
	private ScanResult sessionState;

    byte[] byteBuf = new byte[1];
    /**
     * Holds one encoded long per read. Each later readInto overwrites it, so a value must be
     * decoded before the next read into this buffer.
     */
    byte[] longBuf = new byte[8];
    /**
     * One-byte status or flag from the host, reused by every confirmation read.
     */
    byte[] boolBuf = new byte[1];
    /**
     * Second 8-byte word for replies that carry both a size and an item count, so the size already
     * in longBuf is not overwritten.
     */
    byte[] countBuf = new byte[8];

	/**
	 * Limit on consecutive attempts without progress in the two retry loops. The constructor
	 * replaces this initial value.
	 */
	private int maxRetries = 4;

    public WiFiSyncSession( Context c, HostInfo hi, int bufferSize, ScanResult sessionState, byte[] transferBuffer)
    {
        this.transferBuffer = transferBuffer;
        context = c;
        connection = null; 
        hostInfo = hi;
		// The retry limit comes from the constructor argument named bufferSize, not from
		// transferBuffer.
		maxRetries = bufferSize;
		this.sessionState = sessionState;
    }
    
    /**
     * Replaces any current connection with a fresh one to the host's preferred IP. If no preferred
     * IP is stored, each known IP is probed first, and the first one that answers becomes
     * preferred. soTimeout and isMain go unchanged to the WifiConnection constructor. An
     * IOException while opening is swallowed, so failure shows as a false return rather than an
     * exception; callers such as the retry loops check isConnected afterwards.
     */
    synchronized public boolean connect(int soTimeout, boolean isMain) throws CustomException
    {

    	// Closing first keeps the older socket from staying open once the field is overwritten.
    	if (connection != null)
    		disconnect();
    	
    	// The probe runs only when the preferred IP is empty. If no known IP answers, connecting
    	// is abandoned with a CustomException instead of trying an empty address.
    	if (hostInfo.getPreferredIP().equals("") && !connectToKnownIPs())
    		throw new CustomException(context.getString(StringIds.dt), 49, -1);
    	
        try 
        {
        	connection = new WifiConnection(context, hostInfo.getPreferredIP(), hostInfo.getPort(), soTimeout, isMain); 
        }
        catch (IOException e) { } 
        
        // True only when a connection object exists and reports itself connected.
        return ((connection != null) && connection.isConnected());
    }
    
    /**
     * Tries the host's IPs in list order and stops at the first whose WifiConnection reports
     * connected, storing it as preferred. An IOException for one address just moves on to the
     * next. Returns false when the list is empty or no address connects.
     */
    private boolean connectToKnownIPs()
    {
    	for(String ip : hostInfo.getIPs())
        {
    		
        	try
        	{
                // The probe always passes 1024 as the timeout argument and true for isMain,
                // whatever the caller gave to connect.
                connection = new WifiConnection(context, ip, hostInfo.getPort(), 1024, true); 

        		if (connection.isConnected())
        		{
        			hostInfo.setPreferredIP(ip);
        			// The probe socket is closed because connect opens its own connection to the
        			// stored IP right after this returns.
        			connection.close();
        			return true;
        		}
        	}
        	catch(IOException e) { }
        }
        return false;
    }
    
    synchronized public boolean isConnected()
    {
    	if (connection == null)
    		return false;
    	else
    		return connection.isConnected();
    }
    
    /**
     * Closes and forgets the connection. Calling it again, or before connect, does nothing.
     */
    synchronized public void disconnect() 
    {
        if (connection != null)
        {
            connection.close();
            connection = null;
        }
    }

    /**
     * Runs the password exchange on the current connection. For hosts newer than 4.0.2, the host
     * first returns a hash. That hash must match the SHA-512 hex of the given password or the
     * default-digest hex of the legacy stored password; otherwise a CustomException is thrown
     * before anything more is sent. The chosen password is then sent, and the host answers with 1L
     * and a flag byte; a zero flag also throws. Timeouts and other I/O failures are wrapped with
     * distinct codes.
     */
    synchronized public void authenticate(String password) throws CustomException, NoSuchAlgorithmException
    {
        try 
        {
            //send command
            Commands command = Commands.ReceivePassword;
            // The same command value is reused below by readCommand to match the host's echo.
            connection.sendCommand(command);
            
            // if the host supports hashed password then authenticate with the hashed password
            if (VersionChecks.isNewerThan4_0_2(hostInfo))
            {
            	// first, send 0L to let the host know it needs to send its hash back
            	Long val = 0L;
            	connection.sendObject(val);
            	
            	// next, create a hash of the password
            	String digestedPassword = (HashUtils.digestSha512Hex(password));
            	
            	// next, read the hashed password from the host (read the length and then the data)
            	connection.readInto(3, longBuf);            	
            	// The length is read first because the hash that follows has no terminator. A
            	// value outside 1..1000 means the stream is out of step, and the call aborts.
            	val = PacketDecoder.decodeLong(longBuf);
            	
            	// make sure that the length is valid before attempting to read the data
            	if (val > 0 && val <= 1000)
            	{
                    // now read the hashed password from the host
                	String hostHash = (PacketDecoder.decodeString(connection.readBytes(4, val.intValue())));
                    
                	// if the hashes don't match, check the host's hash against the legacy password hash instead
                	if( !digestedPassword.equals(hostHash))
                	{                		
                    	// Fallback check: the host may hold a hash of the legacy stored password,
                    	// digested with HashUtils' default algorithm rather than SHA-512.
                    	String legacyPassword = AppUtils.getPasswordEncrypted(hostInfo, context);
                        	String legacyHash =  (HashUtils.digestDefaultHex(legacyPassword));
                    		
                        	// Compare them.  If they match then use that password.  If they dont match then throw an exception
                        	if (legacyHash.equals(hostHash))
                    		{
                    			// When the legacy hash matches, the legacy value replaces the
                    			// caller's password, so that value is what gets sent next.
                    			password = legacyPassword;
                    		}
                        	else
                        	{
                    			throw new CustomException(context.getString(StringIds.cc), 1, 5);
                        	}
                    		
                	}
            	}
            	else
            	{
            		// if the length is invalid then we have bad data, so throw an error
            		throw new CustomException(context.getString(StringIds.cm), 18, 1);
            	}
            }

            // now send the cleartext password
            connection.sendObject(password);

            //receive command
        	connection.readCommand(5, command);
        	// receive expected number of bytes back 
        	connection.readInto(6, longBuf);
            	
        	// of those bytes received check that they indicate 1L
        	Long val = PacketDecoder.decodeLong(longBuf,0);
        	
        	// Any status other than 1L aborts before the flag byte is read.
        	if (val != 1L)
                throw new CustomException(context.getString(StringIds.ci), 15, 1);
        	

        	// got a good message
            // now read from command
        	connection.readInto(7, boolBuf);
        	
        	// Check if they have match
            boolean valid = boolBuf[0] != 0;
            // A zero flag byte means the host rejected the password.
            if (!valid)
                throw new CustomException(context.getString(StringIds.cc), 1, 5);
        } 
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 16, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cw), 17, 1, e); }
    }
    
    // sends a request to the host to give a list of all the playlists which exist
    // responds with an ArrayList which contains all of the playlists 
    synchronized public ArrayList getPlaylistNames() throws CustomException
    {
        // Sends SendPlaylistNames with a zero argument, then reads the echoed command, an 8-byte
        // message size and an 8-byte playlist count. Each name arrives as an 8-byte length
        // followed by that many bytes, and becomes a Playlist built from the name alone. A size of
        // 0 or less, a negative count, or a name length outside 1..1000 throws a CustomException.
        // A count of 0 gives an empty list.
        ArrayList playlists = new ArrayList();

        try
        {
	        // Send a command to get a playlist name list
	        Commands command = Commands.SendPlaylistNames;
	        this.connection.sendCommand(command);
	
	        this.connection.sendObject(0);
	        this.connection.readCommand(0, command);
	        // Size and count go into separate buffers so both survive until they are decoded.
	        this.connection.readInto(1, this.longBuf);
	        this.connection.readInto(2, this.countBuf);
	        long msgSize = PacketDecoder.decodeLong(this.longBuf);
	        
	        // The size is only checked for being positive; the loop reads by the per-name lengths,
	        // not by this size.
	        if (msgSize <= 0L)
	        {
	        	throw new CustomException(context.getString(StringIds.cm), 18, 1);
	        }
	        Long numPlaylists = PacketDecoder.decodeLong(this.countBuf);
	        if (numPlaylists < 0)
	        {
	        	throw new CustomException(context.getString(StringIds.cm), 18, 1);
	        }
	        
	        // At most 3000 names are read. For example, a count of 5000 still yields 3000
	        // playlists, and the remaining names stay unread on the connection.
	        for (int i = 0; (i < numPlaylists) && (i < 3000); i++)
	        {
	            this.connection.readInto(3, this.longBuf);
	            Long playlistStringLength = Long.valueOf(PacketDecoder.decodeLong(this.longBuf));

				if (playlistStringLength <= 0 || playlistStringLength > 1000)
				{
					throw new CustomException(context.getString(StringIds.cm), 18, 1);
				}
				
	            byte[] temp = this.connection.readBytes(4, playlistStringLength.intValue());
	            String currentPlaylistName = PacketDecoder.decodeString(temp);
	
	            Playlist playlist = new Playlist(currentPlaylistName);
	
	            playlists.add(playlist);

				// SyncFileUtils.checkInterrupted runs once per name, so whatever it checks is
				// tested between records.
				SyncFileUtils.checkInterrupted(this.context);
	        }
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 19, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cA), 20, 1, e); }
        return playlists;
    }

    /**
     * JSON variant. It sends SendPlaylistNames2 with a zero argument, reads the echoed command and
     * a message size, then reads exactly that many bytes as a string. The string is parsed as a
     * JSON object with "Count" and "Playlists" keys. Each array entry becomes a Playlist built
     * from its JSON object, up to min(Count, 3000) entries. Malformed JSON or missing keys surface
     * as the declared JSONException rather than being wrapped.
     */
    synchronized public ArrayList getPlaylists() throws CustomException, JSONException
    {
        ArrayList playlists = new ArrayList();

        try
        {
			// Send a command
	        Commands command = Commands.SendPlaylistNames2;
	        this.connection.sendCommand(command);

	        this.connection.sendObject(0);
	
	        this.connection.readCommand(0, command);
	        // Two 8-byte words are read into the same buffer. The first is overwritten, so only
	        // the second is decoded as the message size.
	        this.connection.readInto(1, this.longBuf);
	        this.connection.readInto(1, this.longBuf);
	        long msgSize = PacketDecoder.decodeLong(this.longBuf);
	        
	        if (msgSize <= 0L)
	        {
	        	throw new CustomException(context.getString(StringIds.cm), 18, 1);
	        }
	        // The size is cast to int, so the whole JSON payload is read into one array sized by
	        // the host.
	        byte[] temp = this.connection.readBytes(4, (int)msgSize);
	        String inputAsString = PacketDecoder.decodeString(temp);
	        JSONObject json = new JSONObject(inputAsString);
	        
	        Long numPlaylists = json.getLong("Count");
	        if (numPlaylists < 0)
	        {
	        	throw new CustomException(context.getString(StringIds.cm), 18, 1);
	        }
	        
	        JSONArray jArray = json.getJSONArray("Playlists");

	        // look at every item in the json
	        for (int i = 0; (i < numPlaylists) && (i < 3000); i++)
	        {
	            // If Count is larger than the array, JSONArray.get throws JSONException at the
	            // first missing index.
	            JSONObject jsonList = (JSONObject) jArray.get(i);
	        	// get playlists from the json
	            Playlist currentPlaylist = new Playlist(jsonList);
	            // Playlists of the unplayed audio podcast type get a localized display name in
	            // place of the name the host sent.
	            if (currentPlaylist.type == PlaylistType.UnplayedAudioPodcast)
	            	currentPlaylist.name = context.getString(StringIds.fy);

	            playlists.add(currentPlaylist);
				SyncFileUtils.checkInterrupted(context);
	        }
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 19, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cA), 20, 1, e); }
        return playlists;
    }

    // asks the host to send a list of all the songs in a certain playlist
	// takes the playlist to be used 
	// responds with an ArrayList which contains all of the songs and the metadata associated with each one
    synchronized public ArrayList getSongsInPlaylist(ISyncrWiFiService service, Playlist playlist) throws CustomException
    {
        // Sends SendSongsInPlaylist with the playlist name, then reads the echoed command, a
        // message length and a song count. It then reads one length-prefixed record per song and
        // parses each with HostTrack.parse. Records with sizeOnHost -1 are skipped, a record with
        // dateModified -1 ends the list early, and all others are returned in host order. Progress
        // goes to SyncEventDispatcher at most about every 500 ms. The read timeout set here stays
        // on the connection after the call.
        ArrayList playlistContents = new ArrayList();
        try
        {
            long lastNotify;
	        // Only an exact match of this name gets the 120 s read timeout; every other playlist
	        // gets 62 s.
	        if (playlist.name.equals("Unplayed Audio Podcasts"))
	        {
				this.connection.setReadTimeout(120000);
	        }
	        else
	        {
				this.connection.setReadTimeout(62000);
	        }
	        
	        Commands command = Commands.SendSongsInPlaylist;
	        this.connection.sendCommand(command);
	        this.connection.sendObject(playlist.name);
	        this.connection.readCommand(8, command);
	        this.connection.readInto(9, this.longBuf);
	        this.connection.readInto(10, this.countBuf);
	        long msglen = PacketDecoder.decodeLong(this.longBuf);
	        // The message length must be within 0..200000000 and the count within 0..100000. The
	        // length is otherwise unused, since records are read by their own prefixes.
	        if (msglen < 0 || msglen > 200000000L)
	        {
	        	throw new CustomException(context.getString(StringIds.co), 21, 1);
	        }
	        Long numSongs = PacketDecoder.decodeLong(this.countBuf);
	        if (numSongs < 0 || numSongs > 100000L)
	        {
	        	throw new CustomException(context.getString(StringIds.co), 21, 1);
	        }

            // Backdating by 500 ms lets the first throttle check pass as soon as the clock moves
            // past the time read here.
            lastNotify = System.currentTimeMillis() - 500L;
			for (int i = 0; i < numSongs; i++)
	        {
                // Notices carry i + 1 as the 1-based position. For example, with 1200 songs the
                // user sees 1..1200 of 1200, roughly twice a second.
                if (lastNotify + 500L < System.currentTimeMillis())
                {
                    SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, i + 1, numSongs.intValue());
                    lastNotify = System.currentTimeMillis();
                }

                this.connection.readInto(11, this.longBuf);
				Long dicLength = PacketDecoder.decodeLong(this.longBuf);
                Log2.debug("new length = " + dicLength);

				// Each record must be 1..2000 bytes; anything else aborts the whole listing.
				if (dicLength <= 0 || dicLength > 2000)
				{
					throw new CustomException(context.getString(StringIds.co), 21, 1);
				}

				byte[] temp = this.connection.readBytes(12, dicLength.intValue());
                Log2.debug("new data = " + temp);
				HostTrack currentSong = HostTrack.parse(temp, this.hostInfo);

	            // A record with sizeOnHost -1 is read and dropped, and the loop moves on without
	            // adding it.
	            if (currentSong.sizeOnHost.longValue() == -1L)
                {
                }
                else if (currentSong.dateModified.longValue() == -1L)
                {
					// Before stopping, a final notice reports the full count as done, but only if
					// the throttle window has passed.
					if (lastNotify + 500L < System.currentTimeMillis())
					{
						SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, numSongs.intValue(), numSongs.intValue());
					}
					Log2.debug("Quiting because of a negative playcount");
	            	// Leaves the loop early; any records left in the count stay unread on the
	            	// connection.
	            	break;
	            }
	            else
	            {
					Log2.debug("add song " + i + " " + currentSong.title);
	                playlistContents.add(currentSong);
	            }
	        }
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 22, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cC), 23, 1, e); }
        return playlistContents;
    }
    
    // asks the host to send a list of all the songs in a certain playlist
	// takes the playlist to be used 
	// responds with an ArrayList which contains all of the songs and the metadata associated with each one
    synchronized public ArrayList getSongsInPlaylistAlt(ISyncrWiFiService service, Playlist playlist) throws CustomException
    {
        // Same record loop as getSongsInPlaylist, with three differences. The whole Playlist
        // object is sent instead of its name. The 120 s timeout applies to both unplayed podcast
        // types. A notice of 0 out of 10000 goes out before the host's count is read. Timeouts
        // here map to code 67 instead of 22.
        ArrayList playlistContents = new ArrayList();
        long lastNotify = System.currentTimeMillis();        
        try
        {
            lastNotify -= 500L;
        	// The timeout is chosen by playlist type here, not by name as in getSongsInPlaylist.
        	if (playlist.type.equals(PlaylistType.UnplayedAudioPodcast) || playlist.type.equals(PlaylistType.UnplayedVideoPodcast))
	        {
				this.connection.setReadTimeout(120000);
	        }
	        else
	        {
				this.connection.setReadTimeout(62000);
	        }
	        
	        Commands command = Commands.SendSongsInPlaylist2;
	        this.connection.sendCommand(command);
	        this.connection.sendObject(playlist);
	        
	        // This notice goes out before the host replies, so its totals are fixed values rather
	        // than the song count read below.
	        if (lastNotify + 500L < System.currentTimeMillis())
	        {
	            SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, 0, 10000);
	            lastNotify = System.currentTimeMillis();
	        }
	        
	        this.connection.readCommand(8, command);
	        this.connection.readInto(9, this.longBuf);
	        this.connection.readInto(10, this.countBuf);
	        long msglen = PacketDecoder.decodeLong(this.longBuf);
	        if (msglen < 0 || msglen > 200000000L)
	        {
	        	throw new CustomException(context.getString(StringIds.co), 21, 1);
	        }
	        Long numSongs = PacketDecoder.decodeLong(this.countBuf);
	        if (numSongs < 0 || numSongs > 100000L)
	        {
	        	throw new CustomException(context.getString(StringIds.co), 21, 1);
	        }
	        for (int i = 0; i < numSongs; i++)
	        {
	            if (lastNotify + 500L < System.currentTimeMillis())
	            {
	                SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, i + 1, numSongs.intValue());
	                lastNotify = System.currentTimeMillis();
	            }
	            
	            this.connection.readInto(11, this.longBuf);
				Long dicLength = PacketDecoder.decodeLong(this.longBuf);

				if (dicLength <= 0 || dicLength > 2000)
				{
					throw new CustomException(context.getString(StringIds.co), 21, 1);
				}
				byte[] temp = this.connection.readBytes(12, dicLength.intValue());
				HostTrack currentSong = HostTrack.parse(temp, this.hostInfo);

	            // Same skip and early-stop rules as getSongsInPlaylist.
	            if (currentSong.sizeOnHost.longValue() == -1L)
                {
                }
                else if (currentSong.dateModified.longValue() == -1L)
                {
					if (lastNotify + 500L < System.currentTimeMillis())
					{
						SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, numSongs.intValue(), numSongs.intValue());
					}
	            	break;
	            }
	            else
	            {
	                playlistContents.add(currentSong);
	            }
	        }
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 67, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cC), 23, 1, e); }
        return playlistContents;
    }

	/**
	 * Fetches a playlist's tracks with SendSongsInPlaylist3, reconnecting and re-authenticating on
	 * every attempt. Each attempt sends the number of tracks already held, so the listing resumes
	 * there. An attempt that fails with a timeout, an I/O error or a class-1 CustomException is
	 * retried at once; any other CustomException ends the call. A failure is thrown instead of
	 * retried once stalled attempts exceed maxRetries, or when, after a stalled attempt, WiFi is
	 * off with no access point enabled or WiFi reports no SSID. Checked exceptions escape
	 * undeclared through sneakyThrow.
	 */
	public List getSongsInPlaylistWithRetry(ISyncrWiFiService service, Playlist playlist){
		try
		{
			int errorCount = 0;
			ArrayList tracks = new ArrayList();
			// Starting at 1 makes the while loop run at least once, even for an empty playlist.
			// Each successful pass replaces it with the host's count.
			long hostTrackCount = 1;
			// -1 never equals a list size, so the first attempt starts with errorCount 0.
			long lastTrackCount = -1;
			long lastNotify = System.currentTimeMillis() - 500L;
			try
			{
				while(tracks.size() < hostTrackCount)
				{
					boolean outOfRetries = false;
					try
					{
						// errorCount counts consecutive attempts that began with the same number
						// of tracks as the previous one. Any attempt that added tracks resets it
						// to 0.
						errorCount = lastTrackCount == tracks.size() ? errorCount + 1: 0;
						
						lastTrackCount = tracks.size();
						// WiFi state is checked only after a stalled attempt. If it fails the
						// checks, a failure on this pass is thrown instead of retried.
						if(errorCount > 0){
							WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
							if(wifiManager != null)
							{
								if(!wifiManager.isWifiEnabled() && !AppLauncher.isWifiApEnabled(wifiManager))
								{
									outOfRetries = true;
								}
								if(wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getSSID() == null)
								{
									outOfRetries = true;
								}
							}
						}
						// Example with maxRetries 4: stalled attempts raise errorCount to 1, 2, 3
						// and 4 and are still retried. The next one gives 5, so its failure is
						// thrown.
						if(errorCount > maxRetries)
						{
							outOfRetries = true;
						}
						// reconnect and authenticate on every pass
						this.connect(32768, false);
						// A failed connect leads to a CustomException that passes through the same
						// class check below as any other.
						if (this.isConnected())
	                    {
	                    	// If it claims it's connected then proceed to authenticate.
	                    	this.authenticate(AppUtils.getStoredPassword(hostInfo, context));
	                    	
	                    }
						else
						{
							// Thrown inside the attempt, so the catch blocks below decide whether
							// this connect failure is retried.
							throw new CustomException(context.getString(StringIds.ex), 13, 1);
						}
						
				        // The timeout is set after connect because each pass creates a new
				        // WifiConnection.
				        if (playlist.type.equals(PlaylistType.UnplayedAudioPodcast) || playlist.type.equals(PlaylistType.UnplayedVideoPodcast))
				        {
				            this.connection.setReadTimeout(120000);
				        }
				        else
				        {
				            this.connection.setReadTimeout(62000);
				        }
						
				        if (lastNotify + 500L < System.currentTimeMillis())
				        {
				            SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, 0, 10000);
				            lastNotify = System.currentTimeMillis();
				        }
						
				        Commands command = Commands.SendSongsInPlaylist3;
				        // Send song in playlist command
						this.connection.sendCommand(command);
						// send playlist
						this.connection.sendObject(playlist);
						
						// send number of tracks we have to avoid possibly starting from the beginning
						long trackCount = tracks.size();
						// Sending the held count lets the host start after the tracks already
						// received. The loop below starts its index at that same count, so both
						// sides agree on where the list resumes.
						this.connection.sendObject(trackCount);	
				        //command
						this.connection.readCommand(8, command);
						//length of data
						this.connection.readInto(9, this.longBuf);
						//num of songs
						this.connection.readInto(10, this.countBuf);
						long msglen = PacketDecoder.decodeLong(this.longBuf);
						if (msglen < 0 || msglen > 200000000L)
						{
							throw new CustomException(context.getString(StringIds.co), 21, 1);
						}
						//numSongs indicates number of tracks host has
						Long numSongs = PacketDecoder.decodeLong(this.countBuf);
						if (numSongs < 0 || numSongs > 100000L)
						{
							throw new CustomException(context.getString(StringIds.co), 21, 1);
						}
						tracks.ensureCapacity(numSongs.intValue());
						// Updated on each pass, so the while condition compares against the host's
						// latest count.
						hostTrackCount = numSongs;
						
						//i indicates number of tracks we have
						for (int i = tracks.size(); i < numSongs; i++)
						{
							if (lastNotify + 500L < System.currentTimeMillis())
							{
								SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, i + 1, numSongs.intValue());
								lastNotify = System.currentTimeMillis();
							}
			
						    this.connection.readInto(11, this.longBuf);
							long dicLength = PacketDecoder.decodeLong(this.longBuf);
			
							if (dicLength <= 0 || dicLength > 2000)
							{
							    throw new CustomException(context.getString(StringIds.co), 21, 1);
							}
						    byte[] temp = this.connection.readBytes(12, (int)dicLength);
							HostTrack currentSong = HostTrack.parse(temp, this.hostInfo);
			
		                    // Skip and stop rules match getSongsInPlaylist. Tracks gathered before
		                    // a stop are kept.
		                    if (currentSong.sizeOnHost.longValue() == -1L)
		                    {
		                    }
		                    else if (currentSong.dateModified.longValue() == -1L)
						    {
								if (lastNotify + 500L < System.currentTimeMillis())
								{
									SyncEventDispatcher.notifyPlaylist(service, hostInfo, playlist, numSongs.intValue(), numSongs.intValue());
									lastNotify = System.currentTimeMillis();
								}
							    break;
						    }
						    else
						    {
								tracks.add(currentSong);
						    }
						}
						// A whole pass ends the paging, even when the host skipped a record or ended
						// the list early, so tracks can stay below the host's count.
						break;
					}
					catch (SocketTimeoutException e) { 
						// A timeout is swallowed while retries remain, and the while loop starts a
						// new attempt with a fresh connection.
						if(outOfRetries) {
							throw new CustomException(context.getString(StringIds.gj), 67, 1, e);
						}
					}
					catch(CustomException c) {
						// Only class-1 CustomExceptions are retryable; any other class ends the
						// whole call at once.
						switch(c.mClass)
						{
							case 1:
								if(outOfRetries)
									throw c;
								break;
							default:
								throw c;
						}
					}
					catch (IOException e) { 
						// Handled like a timeout, but wrapped with the I/O message and code 23.
						if(outOfRetries) {
							throw new CustomException(context.getString(StringIds.cC), 23, 1, e);
						}
					}
				}
			}
			finally
			{
				// Runs on success and on every thrown failure, so the method never leaves a
				// connection open.
				disconnect();
			}
			return tracks;
		}
		catch (Throwable thrown)
		{
			// Rethrows the original exception, including a checked CustomException, from a method
			// that declares none. Callers can only catch it through Exception or Throwable.
			throw sneakyThrow(thrown);
		}
	}

    // sends the host a list of play counts to be added to the respective songs
    // takes a string containing the playcount information as the argument
	synchronized public boolean receivePlayCounts(String playCountString) throws CustomException
	{
	    // Sends the play count string and reads the echoed command. It then loops: each round
	    // reads an 8-byte word that must be 1L, followed by a status byte. A status of 2 triggers
	    // another round, 1 returns true, and any other value returns false. A word other than 1L
	    // throws a CustomException.
	    try
	    {
		    Commands command = Commands.ReceivePlayCounts;
		    this.connection.sendCommand(command);
		    this.connection.sendObject(playCountString);
		    this.connection.readCommand(13, command);
		    do
		    {
		        this.connection.readInto(14, this.longBuf);
		        Long result = PacketDecoder.decodeLong(this.longBuf, 0);
		        if (result != 1L)
		        {
		            throw new CustomException(context.getString(StringIds.cl), 24, 1);
		        }
		        this.connection.readInto(15, this.boolBuf);
          	}
		    while (this.boolBuf[0] == 2);
	    	// Only 1 counts as success; 0 or any value other than 2 gives false rather than an
	    	// exception.
	    	boolean valid = this.boolBuf[0] == 1;
	    	return valid;
	    }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 25, 1, e); }
	    catch (IOException e) { throw new CustomException(context.getString(StringIds.cz), 26, 1, e); }
	}

    // sends the host a list of song ratings to be added to the respective songs
    // takes a string containing the song rating information as the argument
	synchronized public boolean receiveSongRatings(String songRatings) throws CustomException
	{
	    // Same looping confirmation as receivePlayCounts, sending the ratings string with
	    // ReceiveSongRatings. Timeouts and I/O failures both use code 28.
	    try
	    {
			Commands command = Commands.ReceiveSongRatings;
			this.connection.sendCommand(command);

			this.connection.sendObject(songRatings);
			
			this.connection.readCommand(16, command);
			      
			do
			{
			    this.connection.readInto(17, this.longBuf);
			    Long result = PacketDecoder.decodeLong(this.longBuf, 0);
			    if (result != 1L)
			    {
			        throw new CustomException(context.getString(StringIds.cn), 27, 1);
			    }
			    this.connection.readInto(18, this.boolBuf);
			}
			while (this.boolBuf[0] == 2);
			
			boolean valid = this.boolBuf[0] == 1;
			return valid;
	    }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 28, 1, e); }
	    catch (IOException e) { throw new CustomException(context.getString(StringIds.cB), 28, 1, e); }
	}

    // sends the host a list of playlists to add or remove
    // takes a string containing the change information as the argument
	synchronized public boolean receivePlaylists(String data) throws CustomException
	{
	    // Same looping confirmation for playlist change data, reusing the ratings error strings
	    // and codes.
	    try
	    {
			Commands command = Commands.ReceivePlaylists;
			this.connection.sendCommand(command);

			this.connection.sendObject(data);
			
			this.connection.readCommand(47, command);
			      
			do
			{
			    this.connection.readInto(48, this.longBuf);
			    Long result = PacketDecoder.decodeLong(this.longBuf, 0);
			    if (result != 1L)
			    {
			        throw new CustomException(context.getString(StringIds.cn), 27, 1);
			    }
			    this.connection.readInto(49, this.boolBuf);
			}
			while (this.boolBuf[0] == 2);
			
			boolean valid = this.boolBuf[0] == 1;
			return valid;
	    }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 28, 1, e); }
	    catch (IOException e) { throw new CustomException(context.getString(StringIds.cB), 28, 1, e); }
	}

    // sends the host a list of bookmark updates
	synchronized public boolean receiveBookmarks(String data) throws CustomException
	{
	    // Same looping confirmation for bookmark data with ReceiveBookmarks, again reusing the
	    // ratings error strings and codes.
	    try
	    {
			Commands command = Commands.ReceiveBookmarks;
			this.connection.sendCommand(command);

			this.connection.sendObject(data);
			
			this.connection.readCommand(50, command);
			      
			do
			{
			    this.connection.readInto(51, this.longBuf);
			    Long result = PacketDecoder.decodeLong(this.longBuf, 0);
			    if (result != 1L)
			    {
			        throw new CustomException(context.getString(StringIds.cn), 27, 1);
			    }
			    this.connection.readInto(52, this.boolBuf);
			}
			while (this.boolBuf[0] == 2);
			
			boolean valid = this.boolBuf[0] == 1;
			return valid;
	    }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 28, 1, e); }
	    catch (IOException e) { throw new CustomException(context.getString(StringIds.cB), 28, 1, e); }
	}

    // tells the host to send a copy of a given song
    synchronized public void receiveSongFile(ISyncrWiFiService service, HostTrack song, int currTrack, int totalTracks, PlaylistSyncDrive drive, final int notificationId) {
        // Downloads one track into a temp file, resuming after failures, then moves it to its
        // final path. Each attempt reconnects, authenticates, and sends SendFile with the track
        // and the byte offset already written; it then appends the segments it receives. Disk
        // status becomes InProgress, then Yes with the final length after a successful move, or
        // Error on a timeout or I/O failure. Retry rules match getSongsInPlaylistWithRetry, plus a
        // sleep of errorCount × 15 s after a retried failure.
        try {
            try {
                // Backdating by 500 ms lets the check below pass once the clock has moved, so a
                // 0-byte progress notice can go out before any data arrives.
                long lastNotify = System.currentTimeMillis() - 500L;

                if (lastNotify + 500L < System.currentTimeMillis()) {
                    SyncEventDispatcher.notifyProgress
                            (service,
                                    hostInfo,
                                    notificationId,
                                    song.title,
                                    song.fileName,
                                    0L,
                                    song.sizeOnHost.longValue(),
                                    currTrack, totalTracks);
                    lastNotify = System.currentTimeMillis();
                }

				// The final path is resolved up front. Data goes to a separate temp file and
				// reaches this path only through the move below.
				String filePath = SyncFileUtils.getTrackFilePath(context, song, drive, sessionState);
				File output = new File(SyncFileUtils.nextTempFilePath(context, drive, sessionState));
				try {
					// One stream serves all attempts, so the temp file keeps growing from where
					// the last attempt stopped.
					FileOutputStream fos = FileUtils.openOutputStream(output);
					try {
						Commands command = Commands.SendFile;

						long bytesReceived = 0L;
						long previouslyReceived = -1L;

						int errorCount = 0;

						song.putOnDisk(context, new DiskStatus(TrackOnDisk.InProgress, 0L), drive, sessionState);
						while (true) {
							// Progress is judged by offset. For example, attempts ending at
							// offsets 0, 0, 0 give errorCount 0, 1, 2, while 0 followed by 65536
							// resets it to 0.
							errorCount = previouslyReceived == bytesReceived ? errorCount + 1 : 0;
							boolean quit = false;
							// received starts at the resume offset and advances only after a
							// segment is written, so it always equals the bytes in the temp file.
							long received = bytesReceived;
							try {
								if (errorCount > 0) {
									WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
									if (wifiManager != null) {
										if (!wifiManager.isWifiEnabled() && !AppLauncher.isWifiApEnabled(wifiManager)) {
											quit = true;
										}

										if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getSSID() == null) {
											quit = true;
										}
									}
								}
								if (errorCount > maxRetries) {
									quit = true;
								}
								// reconnect and authenticate on every pass, resuming from what we already have
								this.connect(transferBuffer.length, false);
								if (this.isConnected()) {
									// If it claims it's connected then proceed to authenticate.
									this.authenticate(AppUtils.getStoredPassword(hostInfo, context));

								} else {
									// Thrown inside the attempt, so the catch blocks below decide
									// whether a failed connect is retried.
									throw new CustomException(context.getString(StringIds.ex), 13, 1);
								}

								this.connection.sendCommand(command);
								this.connection.sendObject(song);
								// The offset tells the host where to resume; on the first attempt
								// it is 0.
								this.connection.sendObject(bytesReceived);

								this.connection.readCommand(19, command);
								this.connection.readInto(20, this.longBuf);
								long msgSize = PacketDecoder.decodeLong(this.longBuf, 0);

								// The reply must carry a positive size. The value itself is not
								// used, since the loop is bounded by sizeOnHost.
								if (msgSize <= 0L) {
									throw new CustomException(context.getString(StringIds.cg), 33, 1);
								}
								// Example: sizeOnHost 100000 with a 32768-byte buffer reads
								// segments of 32768, 32768, 32768 and 1696. If an attempt fails
								// after two segments, the next one resumes at offset 65536.
								while (received < song.sizeOnHost) {
									long segmentLength = Math.min(
											(song.sizeOnHost - received),
											transferBuffer.length);

									this.connection.readInto(21, transferBuffer, (int) segmentLength);
									fos.write(transferBuffer, 0, (int) segmentLength);

									received += segmentLength;

									if (lastNotify + 500L < System.currentTimeMillis()) {
										SyncEventDispatcher.notifyProgress(service, hostInfo, notificationId, song.title, song.fileName, received, song.sizeOnHost.longValue(), currTrack, totalTracks);
										lastNotify = System.currentTimeMillis();
									}

									SyncFileUtils.checkInterrupted(context);
								}
							} catch (SocketTimeoutException e) {
								if (quit)
									throw e;
								// The delay grows with stalled attempts: 0 s after the first
								// failure or after progress, 15 s at errorCount 1, 45 s at 3.
								Thread.sleep(errorCount * 15000);
							} catch (CustomException c) {
								// Same class rule as getSongsInPlaylistWithRetry: class 1 is
								// retried after the same delay, and other classes end the
								// download.
								switch (c.mClass) {
									case 1:
										if (quit)
											throw c;
										Thread.sleep(errorCount * 15000);
										break;
									default:
										throw c;
								}
							} catch (IOException e) {
								if (quit)
									throw e;
								Thread.sleep(errorCount * 15000);
							} finally {
								// Closes each attempt's connection, success included, so every
								// attempt starts from a new connect.
								disconnect();
							}
							// The loop ends only when all bytes are in. With sizeOnHost 0, the
							// first attempt still makes the request and then finishes with an
							// empty file.
							if (received >= song.sizeOnHost) {
								break;
							}
							// Shifts the offsets so the next attempt's errorCount compares where
							// this attempt started with where it ended.
							previouslyReceived = bytesReceived;
							bytesReceived = received;
						}
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
					SyncFileUtils.ensureTrackDirectory(context, song, drive, sessionState);
					File dest = new File(filePath);
					// If the move fails, the status stays InProgress and the finally below removes
					// whatever remains at the temp path.
					if(com.valrezo.tools.FileUtils.moveFile(context, output, false, dest, true)) {
						song.putOnDisk(context, new DiskStatus(TrackOnDisk.Yes, dest.length()), drive, sessionState);

						// The host timestamp is applied only when it is positive.
						if(song.timestampMs > 0)
							dest.setLastModified(song.timestampMs);
					}
				} finally {
					// Runs in every case, so whatever is left at the temp path after success or
					// failure is deleted.
					if (output.exists()) {
						output.delete();
					}
				}

			} catch (SocketTimeoutException e) {
				// Both failure paths record Error status before wrapping the exception.
				song.putOnDisk(context, new DiskStatus(TrackOnDisk.Error, 0L), drive, sessionState);
				throw new CustomException(context.getString(StringIds.gj), 30, 1, e);
			} catch (IOException e) {
				Log2.logException(e);
				song.putOnDisk(context, new DiskStatus(TrackOnDisk.Error, 0L), drive, sessionState);
				throw new CustomException(context.getString(StringIds.cu), 31, 1, e);
			}
		} catch (Throwable thrown) {
			// Lets checked exceptions escape a method that declares none, such as CustomException
			// and the InterruptedException the sleeps can throw.
			throw sneakyThrow(thrown);
		}
    }

    // tells the host to send the album art file for a given song
    synchronized public void receiveAlbumArt(HostTrack song, PlaylistSyncDrive drive, ISyncrWiFiService service, int notificationId) throws CustomException
    {
        // Fetches a track's album art unless the art file already exists. The host replies with a
        // length, and only lengths from 513 to 9216054 bytes are read. The data arrives in
        // transferBuffer-sized chunks into a temp file, which is then moved to the art path. Any
        // other length returns without reading the data or writing a file.
        try
        {
        	File f = new File(SyncFileUtils.getAlbumArtPath(service, song, drive, sessionState));
			// The track directory is ensured even when the art file already exists.
			SyncFileUtils.ensureTrackDirectory(service, song, drive, sessionState);
			if (!f.exists())
			{
            	Commands command = Commands.SendAlbumArt;
            	this.connection.sendCommand(command);
            	this.connection.sendObject(song);
            	this.connection.sendObject(0);
                this.connection.readCommand(22, command);
                this.connection.readInto(23, this.longBuf);
                Long length = Long.valueOf(PacketDecoder.decodeLong(this.longBuf, 0));
                if (length > 512 && length <= 9216054L)
                {

                	File outputFile = new File(SyncFileUtils.nextTempFilePath(service, drive, sessionState));
                	// A stale temp file is removed first; the stream also opens with append false,
                	// so it starts empty.
                	if (outputFile.exists())
                		outputFile.delete();
                	try
                	{
                        OutputStream outStream = new FileOutputStream(outputFile, false);
                        try
                        {
                            int albumArtRecvd = 0;
                            int bufferSize = transferBuffer.length;

                            // An int counter suffices here because the length is capped at
                            // 9216054.
                            while (albumArtRecvd < length)
                            {
                        		Long chunkSize = Math.min(length - albumArtRecvd, bufferSize);
	                            this.connection.readInto(24, this.transferBuffer, chunkSize.intValue());
	                            outStream.write(this.transferBuffer, 0, chunkSize.intValue());
	                            albumArtRecvd += chunkSize;

	                            SyncFileUtils.checkInterrupted(context);
                            }
                        }
                        finally
                        {
                        	outStream.close(); 
                        }
                        // The move happens only after the stream is closed, so the art file gets
                        // complete data.
                        com.valrezo.tools.FileUtils.moveFile(context, outputFile, false, f, true);
                	}
                	finally
                	{
	                    // Deletes whatever remains at the temp path, whether the read or the move
	                    // failed or succeeded.
	                    if (outputFile.exists())
	                    {
	                    	outputFile.delete();
	                    }
                	}
                }
			}
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 34, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cs), 35, 1, e); }
    }

    // sends a song file to the host, resuming from the offset the host reports, followed by its md5
    synchronized public boolean uploadSongFile(HostTrack song, int currTrack, int totalTracks, ISyncrWiFiService service) throws CustomException, NoSuchAlgorithmException
	{
        // Uploads a local track file to the host with resume and an MD5 check. The host first
        // returns how many bytes it already has; those bytes are read locally and fed to the
        // digest without being sent. Next comes the remaining length, then the rest of the file in
        // transferBuffer-sized chunks. The hex MD5 of the whole file is sent last, and the host
        // answers with 1L and a flag byte that becomes the result. The input stream is closed in
        // every case.
        BufferedInputStream input = null;
        try
        {
            Commands command = Commands.ReceiveAmazonMp3;
            this.connection.sendCommand(command);
            this.connection.sendObject(song);
            // The offset arrives as 8 raw bytes, read before any echoed command.
            byte[] temp = this.connection.readBytes(26, 8);
            Long bufferSize = PacketDecoder.decodeLong(temp);
            File f = new File(song.pathOnHost);
            // The first notice reports the host's offset as progress, so a resumed upload shows
            // its true position.
            SyncEventDispatcher.notifyProgress
                    (
                            service,
                            hostInfo,
                            0,
                            song.title,
                            song.fileName,
                            bufferSize,
                            song.sizeOnHost.longValue(),
                            currTrack, totalTracks);
            long lastNotify = System.currentTimeMillis();
            long total = 0;
            int segment = transferBuffer.length;
            input = new BufferedInputStream(new FileInputStream(f));
    	    MessageDigest digest;
    	    digest = MessageDigest.getInstance("MD5");	

            // skip past the part the host already has, hashing it as we go
            while (total < bufferSize)
            {
        		// Example: a 10000-byte file with 4000 bytes already on the host and a 4096-byte
        		// buffer reads 4000 here, sends 6000 as the count, then sends chunks of 4096 and
        		// 1904.
        		int chunkSize = (int)Math.min(bufferSize - total, segment);
                int actualSize = input.read(this.transferBuffer, 0, chunkSize);
                digest.update(this.transferBuffer, 0, actualSize);
                total += actualSize;
            }

            // The count is the file length minus the host's offset. The send loop below stops at
            // f.length(), so the two stay consistent only while the file size is unchanged.
            Long bytesToSend = f.length() - bufferSize;

            //record how much data is to be sent using the segment count
            this.connection.sendObject(bytesToSend);

            while (total < f.length())
            {
        		int chunkSize = (int)Math.min(f.length() - total, segment);
                int actualSize = input.read(this.transferBuffer, 0, chunkSize);

                // Only actualSize bytes are sent, since BufferedInputStream.read can return fewer
                // than requested.
                this.connection.sendBytes(transferBuffer, actualSize);

                digest.update(this.transferBuffer, 0, actualSize);
                total += actualSize;
                
                SyncFileUtils.checkInterrupted(context);
                if (lastNotify + 500L < System.currentTimeMillis())
                {
		            SyncEventDispatcher.notifyProgress
				    (
				    	service,
						hostInfo,
				    	0, 
				    	song.title, 
				    	song.fileName, 
				    	total, 
				    	song.sizeOnHost.longValue(),
				    	currTrack, totalTracks);
                	lastNotify = System.currentTimeMillis();
                }
            }
            // The digest covers both the skipped prefix and the part just sent, so it matches the
            // whole file, not just this upload.
            byte[] bytes = digest.digest();
    	    String returned = HashUtils.toHex(bytes);

            this.connection.sendObject(returned);
            this.connection.readCommand(25, command);
            this.connection.readInto(27, this.longBuf);
            Long result = PacketDecoder.decodeLong(this.longBuf, 0);
            // A status other than 1L throws; otherwise a nonzero flag byte returns true.
            if (result != 1L)
                throw new CustomException(context.getString(StringIds.ce), 36, 1);
            this.connection.readInto(28, this.boolBuf);
            boolean valid = this.boolBuf[0] != 0;
            return valid;
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 37, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cr), 38, 1, e); }
        finally
        {
            AppUtils.closeQuietly(input);
        }
    }

    // sends a photo to the host, resuming from the offset the host reports, followed by its md5
    synchronized public boolean uploadPhoto(StringPair photo, int currPhoto, int totalPhotos, ISyncrWiFiService service) throws CustomException, NoSuchAlgorithmException
	{
        // Same resumable MD5 upload as uploadSongFile, for a photo: first is the name sent to the
        // host and second is the local file path. Progress uses the last path segment of the name
        // and the local file length as total.
        BufferedInputStream input = null;
        try
        {
        	// Used only for progress display; the full name in first is what gets encoded and
        	// sent.
        	String[] splits = photo.first.split("/");
        	String fileName = splits[splits.length - 1];
            // The name is encoded with WifiSerializer and sent as a byte array, whereas
            // uploadSongFile sends the track object.
            byte[] photoName = WifiSerializer.encodeString(photo.first);

            Commands command = Commands.UploadPhoto;
            this.connection.sendCommand(command);
            this.connection.sendObject(photoName);

            byte[] temp = this.connection.readBytes(41, 8);
            Long bufferSize = PacketDecoder.decodeLong(temp);
            File f = new File(photo.second);
            SyncEventDispatcher.notifyProgress
                    (
                            service,
                            hostInfo,
                            0,
                            fileName,
                            "",
                            bufferSize,
                            f.length(),
                            currPhoto, totalPhotos);
            long lastNotify = System.currentTimeMillis();
            long total = 0;
            int segment = this.transferBuffer.length;
            input = new BufferedInputStream(new FileInputStream(f));
    	    MessageDigest digest;
    	    digest = MessageDigest.getInstance("MD5");	

            // skip past the part the host already has, hashing it as we go
            while (total < bufferSize)
            {
        		int chunkSize = (int)Math.min(bufferSize - total, segment);
                int actualSize = input.read(this.transferBuffer, 0, chunkSize);
                digest.update(transferBuffer, 0, actualSize);
                total += actualSize;
            }

            Long bytesToSend = f.length() - bufferSize;

            //record how much data is to be sent using the segment count
            this.connection.sendObject(bytesToSend);

            while (total < f.length())
            {
        		int chunkSize = (int)Math.min(f.length() - total, segment);
                int actualSize = input.read(this.transferBuffer, 0, chunkSize);

                this.connection.sendBytes(transferBuffer, actualSize);

                digest.update(this.transferBuffer, 0, actualSize);
                total += actualSize;
                
                SyncFileUtils.checkInterrupted(context);
                if (lastNotify + 500L < System.currentTimeMillis())
                {
		            SyncEventDispatcher.notifyProgress
				    (
				    	service,
						hostInfo,
				    	0, 
				    	fileName, 
				    	"", 
				    	total, 
				    	f.length(),
				    	currPhoto, totalPhotos);
                	lastNotify = System.currentTimeMillis();
                }
            }
            byte[] bytes = digest.digest();
    	    String returned = HashUtils.toHex(bytes);

            this.connection.sendObject(returned);
            
            this.connection.readCommand(42, command);
            this.connection.readInto(43, this.longBuf);
            Long result = PacketDecoder.decodeLong(this.longBuf, 0);
            if (result != 1L)
                throw new CustomException(context.getString(StringIds.cj), 36, 1);
            this.connection.readInto(44, this.boolBuf);
            boolean valid = this.boolBuf[0] != 0;
            return valid;
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 52, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cx), 53, 1, e); }
        finally
        {
            AppUtils.closeQuietly(input);
        }
    }
    
    // sends a video to the host, resuming from the offset the host reports, followed by its md5
    synchronized public boolean uploadVideo(StringPair video, int currVideo, int totalVideos, ISyncrWiFiService service) throws CustomException, NoSuchAlgorithmException
	{
        // Same flow as uploadPhoto for a video, using UploadVideo and its own error strings and
        // codes.
        BufferedInputStream input = null;
        try
        {
        	String[] splits = video.first.split("/");
        	String fileName = splits[splits.length - 1];
            byte[] videoName = WifiSerializer.encodeString(video.first);

            // Send the name of the video
            Commands command = Commands.UploadVideo;
            this.connection.sendCommand(command);
            this.connection.sendObject(videoName);

            // get the offset from the host
            byte[] temp = this.connection.readBytes(37, 8);
            Long bufferSize = PacketDecoder.decodeLong(temp);
            File f = new File(video.second);
            SyncEventDispatcher.notifyProgress
                    (
                    	service,
						hostInfo,
                    	0,
                    	fileName, 
                    	"", 
	                    bufferSize, 
	                    f.length(),
                    	currVideo, totalVideos);
            long lastNotify = System.currentTimeMillis();
            long total = 0;
            int segment = this.transferBuffer.length;
            input = new BufferedInputStream(new FileInputStream(f));
    	    MessageDigest digest;
    	    digest = MessageDigest.getInstance("MD5");	

    	    // seek to the proper offset
            while (total < bufferSize)
            {
        		int chunkSize = (int)Math.min(bufferSize - total, segment);
                int actualSize = input.read(this.transferBuffer, 0, chunkSize);
                digest.update(this.transferBuffer, 0, actualSize);
                total += actualSize;
            }

            Long bytesToSend = f.length() - bufferSize;

            //record how much data is to be sent using the segment count
            this.connection.sendObject(bytesToSend);

            while (total < f.length())
            {
        		int chunkSize = (int)Math.min(f.length() - total, segment);
                int actualSize = input.read(this.transferBuffer, 0, chunkSize);

                this.connection.sendBytes(transferBuffer, actualSize);

                digest.update(this.transferBuffer, 0, actualSize);
                total += actualSize;
                
                SyncFileUtils.checkInterrupted(context);
                if (lastNotify + 500L < System.currentTimeMillis())
                {
		            SyncEventDispatcher.notifyProgress
				    (
				    	service,
						hostInfo,
				    	0, 
				    	fileName, 
				    	"", 
				    	total, 
				    	f.length(),
				    	currVideo, totalVideos);
                	lastNotify = System.currentTimeMillis();
                }
            }
            byte[] bytes = digest.digest();
    	    String returned = HashUtils.toHex(bytes);

            this.connection.sendObject(returned);
            this.connection.readCommand(38, command);
            this.connection.readInto(39, this.longBuf);
            Long result = PacketDecoder.decodeLong(this.longBuf, 0);
            if (result != 1L)
                throw new CustomException(context.getString(StringIds.cp), 36, 1);
            this.connection.readInto(40, this.boolBuf);
            boolean valid = this.boolBuf[0] != 0;
            return valid;
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 50, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cD), 51, 1, e); }
        finally
        {
            AppUtils.closeQuietly(input);
        }
    }

    // asks the host whether it already has a given track
    public boolean doesTrackExist(HostTrack song) throws CustomException
	{
        // Sends DoesTrackExist and the track, reads the echo, requires a 1L status, and returns
        // true when the flag byte is nonzero.
        try
        {
			Commands command = Commands.DoesTrackExist;
			this.connection.sendCommand(command);
		    try{
		    	this.connection.sendObject(song);
		    }
		    catch(NullPointerException e)
		    {
		    	// A NullPointerException while sending the track returns true at once, without
		    	// reading any reply.
		    	return true;
		    }
			
			this.connection.readCommand(31, command);
			
            this.connection.readInto(30, this.longBuf);
            Long result = PacketDecoder.decodeLong(this.longBuf, 0);
            if (result != 1L)
                throw new CustomException(context.getString(StringIds.cf), 39, 1);
            this.connection.readInto(29, this.boolBuf);
            boolean valid = this.boolBuf[0] != 0;
            return valid;
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 40, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.ct), 41, 1, e); }
    }
    
    // sends the host a list of photos.  in response the host sends a flag for each one telling whether it wants the file or not
    // takes 1 argument- the list of photos.
    public List getPhotosToUpload(List phts) throws CustomException
	{
    	// result will contain all of the photos which should be sent to the host
    	List result = new ArrayList();
    	
        // Sends the whole list, then reads one 1L status and one flag byte per entry in list
        // order, keeping entries whose flag is 0. The loop count comes from the local list, so it
        // expects exactly one answer per entry. Each entry is cast to StringPair. An empty list
        // gives an empty result with no reads.
        try
        {
        	// Start the call
		    Commands command = Commands.GetPhotosToUpload;
		    this.connection.sendCommand(command);

		    // Send over all of the info we have
		    this.connection.sendObject(phts);
		    
		    // loop through all of the photos and see if they are ok to upload
		    for (Object eachObj : phts)
		    {
		    	StringPair eachPair = (StringPair) eachObj;
		        // read 8 bytes from the host and make sure that we get 1L in return
		    	
		        this.connection.readInto(35, this.longBuf);
                Long validationCode = PacketDecoder.decodeLong(this.longBuf, 0);
                if (validationCode != 1L)
                    throw new CustomException(context.getString(StringIds.ck), 57, 1);
                
                // now read the flag, 0 means the photo should be uploaded
                this.connection.readInto(36, this.boolBuf);
                boolean valid = this.boolBuf[0] != 0;
                // Example: flags 1, 0, 0 for three photos return the second and third.
                if (!valid)
                {
                	result.add(eachPair);
                }
                
				SyncFileUtils.checkInterrupted(context);
		    }

			return result;
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 58, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cy), 59, 1, e); }
    }
    
    // sends the host a list of videos.  in response the host sends a flag for each one telling whether it wants the file or not
    // takes 1 argument- the list of videos.
    public List getVideosToUpload(List videos) throws CustomException
	{
    	// result will contain all of the videos which should be sent to the host
    	List result = new ArrayList();
    	
        // Same per-entry status and flag reading as getPhotosToUpload, for videos, with its own
        // error strings and codes.
        try
        {
        	// Start the call
		    Commands command = Commands.GetVideosToUpload;
		    this.connection.sendCommand(command);

		    // Send over all of the info we have
		    this.connection.sendObject(videos);
		    
		    // loop through all of the videos and see if they are ok to upload
		    for (Object eachObj : videos)
		    {
		    	StringPair eachPair = (StringPair) eachObj;
		        // read 8 bytes from the host and make sure that we get 1L in return
		    	
		        this.connection.readInto(45, this.longBuf);
                Long validationCode = PacketDecoder.decodeLong(this.longBuf, 0);
                if (validationCode != 1L)
                    throw new CustomException(context.getString(StringIds.cq), 54, 1);
                
                // now read the flag, 0 means the video should be uploaded
                this.connection.readInto(46, this.boolBuf);
                boolean valid = this.boolBuf[0] != 0;
                if (!valid)
                {
                	result.add(eachPair);
                }
                
				SyncFileUtils.checkInterrupted(context);
		    }

			return result;
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 55, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cE), 56, 1, e); }
    }


    // asks the host for the name of the computer that it is currently running on which is then returned as a string
    synchronized public String identifyHost()  throws CustomException
	{
        // Sends IdentifyHost with four zero bytes and reads the echoed command. It then reads a
        // 4-byte little-endian length and that many bytes, decoded as the host's name. Lengths
        // outside 1..1000 throw a CustomException.
        try
        {
		    Commands command = Commands.IdentifyHost;
		    this.connection.sendCommand(command);
		    byte[] name = {0,0,0,0};
		    this.connection.sendBytes(name,name.length);
		    
		    this.connection.readCommand(34, command);
		    
			// The same 4-byte array that was sent now receives the length.
			this.connection.readInto(33, name);
			ByteBuffer buffer = ByteBuffer.wrap(name, 0, name.length);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// Example: bytes 0C 00 00 00 decode to 12 in little-endian order, so 12 bytes of name
			// follow.
			int size = buffer.getInt();
			if (size <= 0 || size > 1000)
			{
				throw new CustomException(context.getString(StringIds.ch), 42, 1);
			}
            return PacketDecoder.decodeString(this.connection.readBytes(32, size));
        }
        catch (SocketTimeoutException e) { throw new CustomException(context.getString(StringIds.gj), 40, 1, e); }
        catch (IOException e) { throw new CustomException(context.getString(StringIds.cv), 44, 1, e); }
    }

    // rethrows a checked exception from a method that doesn't declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast to T does nothing at run time and the original
        // throwable is thrown unchanged. The RuntimeException return type only lets callers write
        // throw sneakyThrow(t); the method never returns normally.
        throw (T) thrown;
    }

}
