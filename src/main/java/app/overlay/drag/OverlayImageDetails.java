/*
 * Maps rows of overlaytable to objects with public fields and keeps two in-memory lists in step
 * with the table: LicenseManager.scheduledItems and the player's OverlayControlSettings. Static
 * readers build lists from a cursor over the same ten columns ordered by _id; save, saveTo and
 * delete write one row, then rebuild the scheduled list and usually the player list from the
 * table. Each database call catches exceptions, logs them through Logger2 and returns an empty
 * list, false or nothing.
 */
package app.overlay.drag;

import android.content.ContentValues;
import android.database.Cursor;

import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.OverlayControlSettings;

import app.settings.Logger2;

import app.database.DatabaseHelper;
import app.database.SqlDatabase;

import app.license.LicenseManager;
import app.license.SureVideoDatabase;

import java.util.ArrayList;

public class OverlayImageDetails
{
	/**
	 * When true, saveTo still rebuilds scheduledItems but leaves the player's settings list
	 * untouched; delete and deleteAll ignore it.
	 */
	public static boolean suppressRefresh;
	/**
	 * -1 marks an object not yet stored: saveTo inserts while it is -1 and otherwise updates the
	 * row with this _id.
	 */
	public int id = -1;
	public String action;
	public String imagePath;
	public int xPos;
	public int yPos;
	public int width;
	public int height;
	public String navigationUrl;
	public int orientation;
	public int seekTime;

	public OverlayImageDetails()
	{
	}

	// //// database methods ///// start /////

	public static void deleteAll( SqlDatabase db )
	{
		if ( db != null )
		{
			try
			{
				// A null selection deletes every row, so both lists are simply emptied rather than
				// requeried.
				db.delete( "overlaytable", null, null );

				LicenseManager.scheduledItems.clear();
				MainActivity.playerSettings.getOverlayControlSettings().clear();
			}
			catch(Exception ex)
			{
				Logger2.logError( ex );
			}
		}
	}

	/**
	 * The class-level lock orders callers of getAll and getAllSettings, but direct calls to
	 * queryAll and querySettings are not covered by it.
	 */
	public static synchronized ArrayList<OverlayImageDetails> getAll()
	{

		Logger2.logEntering();

		ArrayList<OverlayImageDetails> result = new ArrayList<OverlayImageDetails>();
		try
		{
			DatabaseHelper db = SureVideoDatabase.getInstance();
			result = queryAll( db );
		}
		catch(Exception ex)
		{
			Logger2.logError( ex );
		}

		Logger2.logExiting();

		return result;
	}

	public static ArrayList<OverlayImageDetails> queryAll( SqlDatabase db )
	{
		Logger2.logEntering();

		ArrayList<OverlayImageDetails> result = new ArrayList<OverlayImageDetails>();

		if ( db != null )
		{
			try
			{
				// This column order fixes the cursor indexes below: 0 _id, 1 action, 2 imagepath,
				// 3 xpos, 4 ypos, 5 width, 6 height, 7 seektime, 8 navigationurl, 9 orientation;
				// moving a column means changing every index.
				Cursor c = db.query( "overlaytable", new String[] { "_id", "action", "imagepath", "xpos", "ypos", "width", "height",
						"seektime", "navigationurl", "orientation" }, null, null, null, null, "_id" );
				int i = 0;
	
				while ( c.moveToNext() )
				{
					i++;
	
					// Indexes 1 to 9 line up one to one with the field constructor's parameters.
					OverlayImageDetails imageDetails = new OverlayImageDetails( c.getString( 1 ), c.getString( 2 ), c.getInt( 3 ), c.getInt( 4 ), c.getInt( 5 ),
							c.getInt( 6 ), c.getInt( 7 ), c.getString( 8 ), c.getInt( 9 ) );
	
					imageDetails.setId( c.getInt( 0 ) );
	
					result.add( imageDetails );
				}
	
				c.close();
	
				Logger2.logInfo( "db returned " + i + " number(s)" );
			}
			catch(Exception ex)
			{
				Logger2.logError( ex );
			}
		}

		Logger2.logExiting();

		return result;

	}

	public static synchronized ArrayList<OverlayControlSettings> getAllSettings()
	{
		Logger2.logEntering();

		ArrayList<OverlayControlSettings> result = new ArrayList<OverlayControlSettings>();
		try
		{
			DatabaseHelper db = SureVideoDatabase.getInstance();
			result = querySettings( db );
		}
		catch(Exception ex)
		{
			Logger2.logError( ex );
		}

		Logger2.logExiting();

		return result;
	}

	/**
	 * Same query as queryAll, but builds OverlayControlSettings, the type held in the player's
	 * settings list.
	 */
	public static ArrayList<OverlayControlSettings> querySettings( SqlDatabase db )
	{
		Logger2.logEntering();

		ArrayList<OverlayControlSettings> result = new ArrayList<OverlayControlSettings>();

		if ( db != null )
		{
			try
			{
				Cursor c = db.query( "overlaytable", new String[] { "_id", "action", "imagepath", "xpos", "ypos", "width", "height",
						"seektime", "navigationurl", "orientation" }, null, null, null, null, "_id" );
				int i = 0;
	
				while ( c.moveToNext() )
				{
					i++;
	
					OverlayControlSettings imageSetting = new OverlayControlSettings( c.getString( 1 ), c.getString( 2 ), c.getInt( 3 ), c.getInt( 4 ),
							c.getInt( 5 ), c.getInt( 6 ), c.getInt( 7 ), c.getString( 8 ), c.getInt( 9 ) );
	
					imageSetting.setId( c.getInt( 0 ) );
	
					result.add( imageSetting );
				}
	
				c.close();
	
				Logger2.logInfo( "db returned " + i + " number(s)" );
			}
			catch(Exception ex)
			{
				Logger2.logError( ex );
			}
		}

		Logger2.logExiting();

		return result;
	}

	public void delete()
	{
		try
		{

			DatabaseHelper db = SureVideoDatabase.getInstance();
			if ( db != null )
			{
				// With id -1 no row matches; both lists are then rebuilt so they drop the removed
				// entry.
				db.delete( "overlaytable", "_id=?", new String[] { String.valueOf( id ) } );
				LicenseManager.scheduledItems.clear();
				LicenseManager.scheduledItems.addAll( queryAll( db ) );
				MainActivity.playerSettings.getOverlayControlSettings().clear();
				MainActivity.playerSettings.getOverlayControlSettings().addAll( getAllSettings() );
			}
		}
		catch(Exception ex)
		{
			Logger2.logError( ex );
		}
	}

	public int getId()
	{
		return id;
	}

	public boolean save()
	{

		boolean result = false;
		try
		{
			DatabaseHelper db = SureVideoDatabase.getInstance();
			result = saveTo( db );
		}
		catch(Exception ex)
		{
			Logger2.logError( ex );
		}

		return result;
	}

	/**
	 * Inserts or updates this entry in the given database and refreshes the cached overlay lists.
	 */
	public boolean saveTo( SqlDatabase db )
	{
		long result = -1;
		if ( db != null )
		{
			try
			{
				ContentValues values = new ContentValues();
	
				values.put( "action", action );
				values.put( "imagepath", imagePath );
				values.put( "xpos", xPos );
				values.put( "ypos", yPos );
				values.put( "width", width );
				values.put( "height", height );
				values.put( "seektime", seekTime );
				values.put( "navigationurl", navigationUrl );
				values.put( "orientation", orientation );
				// An id of -1 means insert, anything else means update. If insert returns -1, id
				// goes back to -1 and the next save inserts again.
				if ( id != -1 )
				{
					// update returns the count of changed rows, so result is 0, not -1, when no
					// row has this id, and the method still returns true.
					result = update( db, values );
				}
				else
				{
					result = insert( db, values );
					// insert returns the new row id as a long, narrowed to int here.
					id = (int) result;
					setId( id );
				}
	
				LicenseManager.scheduledItems.clear();
				// Rebuilt after every write attempt that did not throw, whatever its result.
				LicenseManager.scheduledItems.addAll( queryAll( db ) );
	
				// Refresh the player's overlay settings unless suppressed
				if(!suppressRefresh)
				{
					MainActivity.playerSettings.getOverlayControlSettings().clear();
					// getAllSettings reads from SureVideoDatabase.getInstance(), not db, so this
					// list matches scheduledItems only when db is that shared instance.
					MainActivity.playerSettings.getOverlayControlSettings().addAll( getAllSettings() );
				}

				Logger2.logInfo( "db update returned " + String.valueOf( result ) );
			}
			catch(Exception ex)
			{
				Logger2.logError( ex );
			}
		}
		return ( result != -1 );
	}

	private long update( SqlDatabase db, ContentValues values )
	{
		return db.update( "overlaytable", values, "_id=?", new String[] { String.valueOf( id ) } );
	}

	private long insert( SqlDatabase db, ContentValues values )
	{
		long value= db.insert( "overlaytable", null, values );
		return value;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	// //// database methods ///// end /////

	public OverlayImageDetails( int id )
	{
		this.id = id;

		try
		{
			// An id of -1 skips the query and leaves every field at its default.
			if ( this.id != -1 )
			{

				DatabaseHelper db = SureVideoDatabase.getInstance();
				if ( db != null )
				{
					Cursor c = db.query( "overlaytable", new String[] { "_id", "action", "imagepath", "xpos", "ypos", "width", "height",
							"seektime", "navigationurl", "orientation" }, "_id=?", new String[] { String.valueOf( this.id ) }, null, null, "_id" );

					// If no row has this id, the fields stay null or 0 while id keeps the
					// requested value, so a later save updates nothing.
					if ( c.moveToNext() )
					{
						action = c.getString( 1 );
						imagePath = c.getString( 2 );
						xPos = c.getInt( 3 );
						yPos = c.getInt( 4 );
						width = c.getInt( 5 );
						height = c.getInt( 6 );
						seekTime = c.getInt( 7 );
						navigationUrl = c.getString( 8 );
						orientation = c.getInt( 9 );

					}

					c.close();
				}
			}
		}
		catch(Exception ex)
		{
			Logger2.logError( ex );
		}
		Logger2.logInfo( "Created new OverlayImageDetails object" );

	}

	/**
	 * Leaves id at -1, so the first save of an object built here inserts a row.
	 */
	public OverlayImageDetails( String action, String imagePath, int xPos, int yPos, int width, int height, int seekTime, String navigationUrl, int orientation )
	{
		this.action = action;
		this.imagePath = imagePath;
		this.xPos = xPos;
		this.yPos = yPos;
		this.width = width;
		this.height = height;
		this.seekTime = seekTime;
		this.navigationUrl = navigationUrl;
		this.orientation = orientation;
	}

}
