/*
 * Holds one row of the analyticstable SQLite table and moves rows between it and memory. An entry
 * made by the constructor has id -1; save() inserts it and keeps the new row id, while an entry
 * with a real id is updated in place. After each write that does not throw, the whole table is
 * reloaded into LicenseManager.activeItems, so that list follows the table in _id order. Static
 * helpers read, count and clear the table and work out play durations from timestamps in the
 * dd/MM/yyyy HH:mm:ss form that currentTimestamp produces.
 */
package app.media;

import android.content.ContentValues;
import android.database.Cursor;

import com.zallaren.surevideo.service.SureVideoService;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.database.SqlDatabase;

import app.license.LicenseManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AnalyticsEntry {
    public int id;
    public String fileName;
    public int frequency;
    public String type;

    public String playlistName;

    public String startAt;
    public String endAt;
    public String interval;

    public AnalyticsEntry(String fileName, int framequency, String type,String playlistName,String startAt,String endAt,String interval) {
    	
    	currentTimestamp();
         this.fileName = fileName;
         this.frequency = framequency;
         this.playlistName=playlistName;
         this.type = type;
         this.startAt=startAt;
         this.endAt=endAt;
         this.interval=interval;
         // -1 marks an entry not yet stored; saveRecord relies on it to choose insert over update.
         id = -1;
    }

    public static int deleteAll(SqlDatabase databaseObj){
        Logger2.logEntering();
    	SqlDatabase database = SureVideoService.getCommunicator();
    	
    	int result=0;
    	
    	// Both the service's database and the given one must be non-null, though the delete runs
    	// on the given one; the result stays 0 and errors are only logged.
    	if (database != null && databaseObj!=null) {
    		try {
    			databaseObj.execSQL("delete from analyticstable");
    		}
    		catch (Exception e) {
    			Logger2.logError(e);
    		}
    	}
    	
    	Logger2.logExiting();
    	return result;
     }

     /**
      * Synchronized on the class, so only one loadAll runs at a time; a missing database or a
      * failed query yields an empty list, not null.
      */
     public static synchronized ArrayList loadAll() {
         Logger2.logEntering();
         ArrayList result = new ArrayList();
         try {
        	 result= queryAll(SureVideoService.getCommunicator());
         } catch (Exception thr) {
             Logger2.logError(thr);
         }

         Logger2.logExiting();
         return result;
     }

     private static ArrayList queryAll(SqlDatabase databaseObj) {
         Logger2.logEntering();
         ArrayList result = new ArrayList();
         int count = 0;
         if(databaseObj!=null){
         try {
             Cursor cursor = databaseObj.query("analyticstable", new String[]{"_id", "filename", "frequency","type","playlistName","startAt","endAt","interval"},
                     null, null, null, null, "_id");

             while (cursor.moveToNext()) {
                 count++;
                 // Column indexes follow the projection order above: 0 is _id, 1 filename, and so
                 // on up to 7 for interval.
                 AnalyticsEntry entry = new AnalyticsEntry(cursor.getString(1), cursor.getInt(2), cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7));
                 entry.setId(cursor.getInt(0));
                 result.add(entry);
             }
             cursor.close();
             Logger2.logInfo("db returned " + count + " number(s)");
         } catch (Exception e) {
             Logger2.logError(e);
         }
         }
         Logger2.logExiting();
         return result;
     }

     public static final int count(SqlDatabase databaseObj) {
         try {
             // Counts by fetching every row and taking the cursor's size; any error, including a
             // null database, gives 0.
             Cursor cursor = databaseObj.rawQuery("SELECT * FROM analyticstable", null);
             int count = cursor.getCount();
             cursor.close();
             return count;
         } catch (Exception e) {
             Logger2.logError(e);
         }
         return 0;
     }
     
     public static String durationSeconds(Date startDate, Date endDate) {
    //calculating time different in milleseconds
    	 long different = endDate.getTime() - startDate.getTime();
    	 System.out.println("startDate : " + startDate);
    	 System.out.println("endDate : "+ endDate);
    	 System.out.println("different : " + different);
 
    	// Integer division truncates toward zero: 1999 ms gives "1", and an end 1500 ms before the
    	// start gives "-1".
    	return String.valueOf(different/1000);
     }
     
     public static String currentTimestamp() {
    	 DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    	 Date date = Calendar.getInstance().getTime();
    	 String strDate = formatter.format(date);
    	 return strDate;
     }
     
     /**
      * Both strings must match dd/MM/yyyy HH:mm:ss; for example 10:00:00 and 10:01:30 on the same
      * day give "90". An empty input or a ParseException gives an empty string.
      */
     public static String durationBetween(String starDate, String endDate) {
    	 	DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    	 	try {
    	 		if(!AppHelper.isEmptyString(starDate) && !AppHelper.isEmptyString(endDate)) {
    	 			Date startdate = formatter.parse(starDate);
    	 			Date enddate = formatter.parse(endDate);
    	 			return durationSeconds(startdate,enddate);
    	 		}
			} catch (ParseException e) {
				Logger2.logError(e);
			}
    	 	return "";
     }
     
   
     private boolean saveRecord(SqlDatabase databaseObj, boolean executeAsync) {

         long result = -1;
         if(databaseObj!=null){
         try {
             ContentValues values = new ContentValues();
             values.put("filename", this.fileName);
             values.put("frequency", this.frequency);
             values.put("Type", this.type);
             values.put("playlistName", this.playlistName);
             values.put("startAt", this.startAt);
             values.put("endAt", this.endAt);
             values.put("interval", this.interval);
             // An update returns the number of rows changed; an insert returns the new row id, or
             // -1 when SQLite rejects the row, and that value becomes this entry's id.
             if(id != -1) {
                 result = databaseObj.update("analyticstable",values,"_id=?",new String[]{String.valueOf(this.id)});
             } else {
                 result=databaseObj.insert("analyticstable",null,values);
                 this.setId((int)result);
             }

            // The shared activeItems list is cleared and refilled from a fresh full-table query,
            // so its contents are replaced rather than merged.
            ArrayList active = LicenseManager.activeItems;
             active.clear();
           active.addAll(AnalyticsEntry.queryAll(databaseObj));

             Logger2.logInfo("db update returned " + String.valueOf(result));
         } catch (Exception e) {
             Logger2.logError(e);
         }
         }
         return result == -1 ? false : true ;
     }

     private void setId(int id) {
         this.id = id;
     }


     public void delete(SqlDatabase databaseObj){
         if(databaseObj!=null){
         try {
             databaseObj.delete("analyticstable", "_id=?", new String[]{String.valueOf(id)});
             Logger2.logInfo("TABLE_ANALYTICS deleted id :: "+id);
         } catch (Exception e) {
             Logger2.logError(e);
         }
       }
     }

     /**
      * Uses the service's database; if that is null nothing is written and false is returned.
      */
     public boolean save(boolean executeAsync) {
         try {
        	 return saveRecord(SureVideoService.getCommunicator(),executeAsync);
         } catch (Exception thr) {
             Logger2.logError(thr);
         }
         return false;
     }

}
