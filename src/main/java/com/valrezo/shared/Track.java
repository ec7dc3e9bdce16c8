/*
 * Holds one track's metadata and play state, and moves it between Track objects and Bundles under
 * fixed string keys. buildTrackBundle writes the keys that the Bundle constructor reads back, and
 * that constructor then validates the result. A bundle with an empty title, artist or album, or
 * with no state, is rejected. Unset text reads "Unknown" and unset numbers read -1. Equality goes
 * by the song identifier when it is valid and otherwise by the text fields, while the hash always
 * uses the identifier.
 */
package com.valrezo.shared;

import android.os.Bundle;

import com.valrezo.MusicMonitor2.SongIdentifier;
import com.valrezo.iSyncr.InvalidMetadataException;

import java.io.Serializable;

public class Track implements Serializable
{
    // Different missed plays handlers for different players
    public static final int JJC1138_TYPE = 1;
    public static final int ADAM_TYPE = 2;
    public static final int DEFAULT_TYPE = 3;
    public static final int OFFICIAL_LAST_FM = 4;
    public static final int CORE_PLAYER = 5;
    public static final int VIDEO_PLAYER = 6;
    public static final String WHO_DAT_KEY = "whodat";

    /**
     * Play-state codes stored under "trackState"; a value of -1 in mState means no state was
     * given.
     */
    public static final int PLAYSTATE_PAUSE = 1;
    public static final int PLAYSTATE_RESUME = 2;
    public static final int PLAYSTATE_COMPLETE = 3;
    public static final int PLAYSTATE_START = 4;
    public static final int PLAYSTATE_PLAYING = 5;
    public static final int PLAYSTATE_NOT_PLAYING = 6;
    public static final int PLAYSTATE_PAUSE_PREVIOUS = 7;
    public static final int PLAYSTATE_START_PAUSED = 8;
    private static final long serialVersionUID = 13L;
    /**
     * These defaults are also what the copy constructor leaves in place for the fields it does not
     * copy.
     */
    private SongIdentifier mAndroidID = SongIdentifier.getInvalidIdentifier();
    private long mPersistentID = 0;
    private String mTrackTitle = "Unknown";
    private String mArtistName = "Unknown";
    private String mAlbumName = "Unknown";
    private Long mLength = new Long(-1);
    private int mType = DEFAULT_TYPE;
    private int mState = -1;
    private long mAlbumID = -1;
    /**
     * Rating is never written to bundles, so a Track built from a bundle keeps -1.
     */
    private long mRating = -1;
    private String mSongPath = "Unknown";

    public long getRating()
    {
        return mRating;
    }

    public void setRating(long rating)
    {
        mRating = rating;
    }

    public SongIdentifier getAndroidSongID()
    {
        return mAndroidID;
    }

    public void setAndroidSongID(SongIdentifier androidID)
    {
        mAndroidID = androidID;
    }

    public void setAlbumID(long albumID)
    {
        mAlbumID = albumID;
    }

    public long getAlbumID()
    {
        return mAlbumID;
    }

    public int getTrackState()
    {
        return mState;
    }

    /**
     * Signals by throwing rather than returning a value. Null or empty text, or the -1 state,
     * fails, while the "Unknown" placeholder passes.
     */
    public void isTrackValid() throws InvalidMetadataException
    {
        if ((mTrackTitle == null || mTrackTitle.equals("")) || (mArtistName == null || mArtistName.equals("")) || (mAlbumName == null || mAlbumName.equals("")) || (mState == -1))
        {
            throw new InvalidMetadataException();
        }
    }

    public boolean doesTrackMakeSense()
    {
        // False only when all three text fields are "Unknown" and the state is START, that is, a
        // start with no metadata. The same blanks with PAUSE give true.
        return !mTrackTitle.equals("Unknown") || !mArtistName.equals("Unknown") || !mAlbumName.equals("Unknown") || mState != PLAYSTATE_START;
    }

    public int getTrackType()
    {
        return mType;
    }

    public String getArtist()
    {
        return mArtistName;
    }

    public String getTrackTitle()
    {
        return mTrackTitle;
    }

    public Long getMillis()
    {
        return mLength;
    }

    public String getSongPath()
    {
        return mSongPath;
    }

    public void setPersistentID(long pid)
    {
        mPersistentID = pid;
    }

    public long getPersistentID()
    {
        return mPersistentID;
    }

    public String getAlbum()
    {
        return mAlbumName;
    }

    /**
     * Writes every field except rating. A null millis throws when it is unboxed, and the catch
     * then returns null instead of a partial bundle.
     */
    public static Bundle buildTrackBundle(String title, String artist, String album, SongIdentifier songID, long albumID, Long millis, int state, int type, String songPath, long persistentID)
    {
        Bundle b = null;
        try
        {
            b = new Bundle();
            b.putString("trackTitle", title);
            b.putString("artistName", artist);
            b.putString("albumName", album);
            b.putParcelable("songID", songID);
            b.putLong("albumID", albumID);
            b.putLong("songLength", millis);
            b.putInt("trackState", state);
            b.putInt(WHO_DAT_KEY, type);
            b.putString("songPath", songPath);
            b.putLong("persistentID", persistentID);

        }
        catch (Exception ex)
        {
            b = null;
        }
        return b;
    }

    public static Bundle buildTrackBundle(Track t)
    {
        // Rating is dropped in this round trip, because the bundle has no rating key.
        Bundle b = Track.buildTrackBundle(t.getTrackTitle(), t.getArtist(), t.getAlbum(), t.getAndroidSongID(), t.getAlbumID(), t.getMillis(), t.getTrackState(), t.getTrackType(), t.getSongPath(), t.getPersistentID());
        return b;
    }

    /**
     * Missing text keys become "Unknown", a missing state leaves -1 and makes isTrackValid throw,
     * and an empty title also throws. A missing path stays null, and a missing persistent ID reads
     * as 0.
     */
    public Track(Bundle b) throws InvalidMetadataException
    {
        mTrackTitle = b.getString("trackTitle");
        if (mTrackTitle == null)
            mTrackTitle = "Unknown";
        mArtistName = b.getString("artistName");
        if (mArtistName == null)
            mArtistName = "Unknown";
        mAlbumName = b.getString("albumName");
        if (mAlbumName == null)
            mAlbumName = "Unknown";
        mAndroidID = b.getParcelable("songID");
        mAlbumID = b.getLong("albumID", -1);
        mLength = b.getLong("songLength", -1);
        mState = b.getInt("trackState", -1);
        mType = b.getInt(WHO_DAT_KEY, DEFAULT_TYPE);
        mSongPath = b.getString("songPath");
        mPersistentID = b.getLong("persistentID");
        isTrackValid();

    }

    /**
     * Copies only text, rating, album ID and path. The identifier, length, type, state and
     * persistent ID keep the field defaults, so the copy has an invalid identifier and state -1.
     */
    public Track(Track t) throws IncompleteMetadataException
    {

        if (t == null)
            throw new IncompleteMetadataException();

        this.mTrackTitle = t.mTrackTitle;
        this.mArtistName = t.mArtistName;
        this.mAlbumName = t.mAlbumName;
        this.mRating = t.mRating;
        this.mAlbumID = t.mAlbumID;
        this.mSongPath = t.mSongPath;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if (obj != null && obj instanceof Track)
        {
            Track t = (Track) obj;

            // If this object's identifier is valid, only identifier and rating are compared;
            // otherwise artist, title, album, album ID and rating must all match. Which path runs
            // depends on this object's identifier, not on obj's.
            if (mAndroidID.isValid())
            {
                if (mAndroidID.equals(t.mAndroidID) && mRating == t.mRating)
                    equals = true;
            }
            else if ((mArtistName.equals(t.mArtistName)) && (mTrackTitle.equals(t.mTrackTitle)) && (mAlbumName.equals(t.mAlbumName) && mAlbumID == t.mAlbumID) && (mRating == t.mRating))
                equals = true;
        }

        return equals;
    }

    public boolean equalsSongArtistAlbum(Object obj)
    {
        boolean equals = false;
        if (obj != null && obj instanceof Track)
        {
            Track t = (Track) obj;

            // Same two paths as equals, but rating and album ID are ignored.
            if (mAndroidID.isValid())
            {
                if (mAndroidID.equals(t.mAndroidID))
                    equals = true;
            }
            else if ((mArtistName.equals(t.mArtistName)) && (mTrackTitle.equals(t.mTrackTitle)) && (mAlbumName.equals(t.mAlbumName)))
                equals = true;
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        // Derived from the identifier alone, the field that both equality methods check first.
        return mAndroidID.hashCode();
    }

    @Override
    public String toString()
    {

        String androidPart;

        // A valid identifier gives "(<identifier>) Artist - Title", and an invalid one gives just
        // "Artist - Title".
        if (!mAndroidID.isValid())
        {
            androidPart = "";
        }
        else
        {
            androidPart = "(" + mAndroidID + ") ";
        }
        return androidPart + mArtistName + " - " + mTrackTitle;
    }
}
