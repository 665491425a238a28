/*
 * Keeps a log of position messages, each holding latitude, longitude, text, phone number and a
 * timestamp, in an append-only binary file in the plugin's Records folder. GetrecordForm reads the
 * whole file back, rebuilds the records array and returns a List of "(date) number" rows whose
 * indexes match that array. Writerecord appends one record and then calls GetrecordForm, so
 * records stays in step with the file.
 */
package MeltaVan.waypointsmser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.List;

import wt.api.WtCommon;

public class MessageRecords {
   
     WtCommon wc;
     String Plugindir;
     public MessageRecord[] records;
     public MessageRecords(WtCommon wc)
     {
          this.wc=wc;
          
          // The "file:" prefix plus the configured root directory gives the base path for
          // Connector.open.
          Plugindir=new StringBuffer().
               append("file:").
               append(wc.getAttributeValue("{rootdir}")).
               append("Plugins/JorisPlugins/waypointsmser/").
               toString();

          System.out.println(Plugindir);

     }
     public List GetrecordForm()
     {
          Vector v=new Vector();
          Connection c = null;
          DataInputStream is=null;
          
          try {
               c = Connector.open(new StringBuffer().
                    append(Plugindir).
                    append("Records/record.dat").toString(), Connector.READ_WRITE);
               
               FileConnection fc=(FileConnection)c;
               // When the file is missing, nothing is read, and records and the list both end up
               // empty.
               if (fc.exists()) {
                    is= fc.openDataInputStream();
                    // read records until the end of the file
                    while(true)
                    {
                         // Each constructor call reads exactly one record. The loop ends only
                         // through an exception. The end of the file raises EOFException, which is
                         // caught silently, and a record cut off part way is dropped in the same
                         // way. Any other error prints a trace, and the records already read are
                         // kept.
                         v.addElement(new MessageRecord(is));
                    }
                    
               }
          } catch (EOFException e) {
          } catch (Exception e) {
               e.printStackTrace();
          }  finally {
               try {
                    if (is != null) is.close();
                    if (c != null) c.close();
               } catch (Exception ex) {
                    ex.printStackTrace();
               }
          }
          // The array is rebuilt on every call and sized to the records actually read.
          records=new MessageRecord[v.size()];

          List list = new List("List", List.IMPLICIT);
          for(int i=0;i<v.size();i++)
          {
               records[i] = (MessageRecord)v.elementAt(i);
               // A row looks like "(05/03/2024 17:09) " followed by the stored number.
               list.append(new StringBuffer().append("(").
                       append(TimeString(records[i].date)).
                       append(") ").
                       append(records[i].number).toString(), null);
          }
          return list;
     }

     private String TimeString(Date dt)
     {
          // The date is taken apart in the device's default time zone.
          Calendar c=Calendar.getInstance();
          c.setTime(dt);
          String str="";
          // Formats as DD/MM/YYYY hh:mm, e.g. 05/03/2024 17:09; MONTH is zero-based so one is
          // added, and the hour is the hour of the day.
          str+=(c.get(Calendar.DATE)<10?"0":"")+c.get(Calendar.DATE);
          str+="/"+(c.get(Calendar.MONTH)+1<10?"0":"")+(c.get(Calendar.MONTH)+1);
          str+="/"+c.get(Calendar.YEAR);
          str+=" "+(c.get(Calendar.HOUR_OF_DAY)<10?"0":"")+c.get(Calendar.HOUR_OF_DAY);
          str+=":"+(c.get(Calendar.MINUTE)<10?"0":"")+c.get(Calendar.MINUTE);
          return str;
     }
     /**
      * The binary layout is double lat, double lon, UTF msg, UTF number, then long milliseconds.
      * The read constructor and Write must keep this order.
      */
     public static class MessageRecord
     {
          public Date date;
          public double lat;
          public double lon;
          public String msg;
          public String number;

          /**
           * Leaves date null. Write does not use the date field, so a stored record gets its time
           * only when it is written.
           */
          public MessageRecord(double lat,double lon,String msg,String number)
          {
               this.lat=lat;
               this.lon=lon;
               this.msg=msg;
               this.number=number;
          }
          public MessageRecord(DataInputStream is) throws Exception
          {
               lat=is.readDouble();
               lon=is.readDouble();
               msg= is.readUTF();
               number = is.readUTF();
               // Turns the stored milliseconds back into a Date.
               date=new Date(is.readLong());
          }

          public void Write(DataOutputStream os) throws Exception
          {
               os.writeDouble(lat);
               os.writeDouble(lon);
               os.writeUTF(msg);
               os.writeUTF(number);
               // Stores the time of writing, not the record's date field.
               os.writeLong(new Date().getTime());
          }


     }
     /**
      * Appends the record to the end of the file, creating the file on first use. Errors only
      * print a trace, so the record may not be saved.
      */
     public void Writerecord(MessageRecord rec) {
          Connection c = null;
          DataOutputStream os=null;
          try {
               c = Connector.open(new StringBuffer().
                            append(Plugindir).
                            append("Records/record.dat").toString(), Connector.READ_WRITE);
               
               FileConnection fc=(FileConnection)c;
               if (!fc.exists()) {
                    fc.create();
               }
               // Opening the output stream at the current file size makes this write an append
               // rather than an overwrite of earlier records.
               os = new DataOutputStream(fc.openOutputStream(fc.fileSize()));
               rec.Write(os);
               os.flush();
          } 
          catch (Exception e) {
               e.printStackTrace();
          } finally {
               try {
                    if (os != null) os.close();
                    if (c != null) c.close();
               } catch (Exception ex) {
                    ex.printStackTrace();
               }
          }
          // Re-reads the whole file to refresh records. The returned List is discarded here.
          GetrecordForm();
     }
}
