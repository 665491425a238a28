/*
 * Loads the phone's PIM contacts on a background thread while a loading canvas repaints, then
 * shows them in an implicit List. Picking an entry hands that contact's first phone number to the
 * registered ContactListener, and each error form's Back command hands it "" instead. The loaded
 * array stays in the static contacts field, so later GetForm calls reuse it without reading the
 * PIM list again. The loader, the list, the listener and BackCommand are shared static state, and
 * each call to GetForm replaces them.
 */
package MeltaVan.waypointsmser;

import MeltaVan.waypointsmser.LoadCanvas.LoadCanvas;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

import wt.api.WtCommon;

public class ContactList_ {

 
     /**
      * Replaced on each use: the contact list's "Select" command and each error form's "Back"
      * command.
      */
     public static Command BackCommand;
     private static List list;
     private static ContactListener listener;
     /**
      * Null until GenerateList first runs, and never null afterwards. Index i matches list row i.
      */
     public static Contact[] contacts;

     /**
      * Returns the number unchanged. SmsApi passes each sender's address through it before
      * parsing.
      */
     public static String CheckContact(String number) {
          return number;
     }

     static LoadCanvas loader;
     /**
      * Returns 2 on success, including when there are no contacts, 0 when the PIM list cannot be
      * opened, and 1 when access is refused.
      */
     public static int GenerateList() {
          PIM pim = PIM.getInstance();
          ContactList contactList = null;
          
          // Set before the try, so a failed load leaves an empty array rather than null. Because
          // of this, a later GetForm call skips loading and shows the "Could not find contacts!"
          // form.
          contacts = new Contact[0];

          try {
               contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST,
                    PIM.READ_ONLY);

               // Counts the contacts while copying them into a Vector, because the Enumeration
               // does not give its size in advance.
               Enumeration en = contactList.items();
               Vector v = new Vector();
               int size = 0;
               while (en.hasMoreElements()) {
                    size++;
                    v.addElement(en.nextElement());
                    
               }
               // With zero contacts the empty array from above stays in place.
               if (size > 0) {
                    contacts = new Contact[size];
                    for (int i = 0; i < size; i++) {
                         contacts[i] = (Contact) v.elementAt(i);
                    }
               }
               return 2;
          }
          catch (PIMException pimEx) {
               System.out.println("EX - No contact list available.");
               return 0;
          }
          catch (SecurityException securityEx) {
               System.out.println("EX - Access denied.");
               return 1;
          }
          finally {
               // Runs on every path, including after the returns above. An error while closing is
               // ignored, so it cannot replace the method's return value.
               if (contactList != null) {
                    try {
                         contactList.close();
                    } catch (PIMException e) {
                    }
               }
          }
     }

     public static void GetForm(Display d, WtCommon c,ContactListener l) {
          
          listener = l;
          // Started here on the caller's thread. Every exit of the worker below stops the repaint
          // loop before it switches screens.
          loader=new LoadCanvas(c,LoadCanvas.CONTACT);
          loader.Text="Load Contacts";
          loader.StartrepaintLoop();
          class ContactLoader implements Runnable{
              
              public void run(){
                   
                   d.setCurrent(loader);
                   // Stays -1 when contacts are already cached, so neither error branch matches
                   // and the code goes on to build the list.
                   int ret=-1;
                   if(contacts==null)
                   {
                        //Load contacts
                        ret=GenerateList();
                   }
                   // list not available
                   if(ret==0){
                         loader.StoprepaintLoop();
                         d.setCurrent(GetErrorform("No Contacts found", "No contact list available."));
                         return;
                   }
                   else if(ret==1){
                        loader.StoprepaintLoop();
                        d.setCurrent(GetErrorform("No Contacts found", "Access denied."));
                        return;
                   }

                   


                   // Covers both a PIM list with no entries and a cached empty array from an
                   // earlier failed load.
                   if (contacts.length == 0) {
                    loader.StoprepaintLoop();
                    d.setCurrent(GetErrorform("No Contacts found", "Could not find contacts!"));
                    return;
               }   
                   try {

                         list = new List("List", List.IMPLICIT);
                         BackCommand = new Command("Select", Command.CANCEL, 1);
                         
                         // List index i matches contacts[i], which the select handler relies on to
                         // map the selection back to a contact; one without a name shows its number.
                         for(int i=0;i<contacts.length;i++) 
                              list.append(GetString(contacts[i], contacts[i].countValues(Contact.FORMATTED_NAME) > 0 ? Contact.FORMATTED_NAME : Contact.TEL), null);
                         
                         list.addCommand(BackCommand);
                         // The handler ignores which command fired, so the "Select" command and a
                         // direct selection in the IMPLICIT list both pass the selected contact's
                         // number.
                         list.setCommandListener(new CommandListener() {

                              public void commandAction(Command c, Displayable d) {
                                   // Reads the first TEL value; a contact with no phone number
                                   // gives "", as if nothing was picked.
                                   listener.SetContact(GetString(contacts[list.getSelectedIndex()], Contact.TEL));
                              }
                         });
                         loader.StoprepaintLoop();
                         d.setCurrent(list);
                    } catch (Exception e) {
                         e.printStackTrace();
                         loader.StoprepaintLoop();
                         d.setCurrent(GetErrorform("Error read contacts",e.getMessage()));
                    }
              }
           };
           
           // Loading runs on its own thread so the calling thread returns at once and the loader
           // canvas can repaint meanwhile.
           new Thread(new ContactLoader()).start();
      }
     /** The field's first value, or "" when the contact has none. */
     private static String GetString(Contact contact, int field) {
          return contact.countValues(field) > 0 ? contact.getString(field, 0) : "";
     }
     /**
      * Builds a form that shows the message. Its Back command gives the listener "", the same
      * value a contact without a number produces. It also replaces the shared BackCommand.
      */
     private static Form GetErrorform(String title,String message) {

          Form form = new Form(title);
          form.append(message);
          BackCommand = new Command("Back", Command.CANCEL, 1);
          form.addCommand(BackCommand);
          form.setCommandListener(new CommandListener() {

              public void commandAction(Command c, Displayable d) {
                   listener.SetContact("");
              }
         });
          return form;
     }
     /**
      * Receives a phone number, or "" when the user backed out of an error form or picked a
      * contact without a number.
      */
     public interface ContactListener{
          public void SetContact(String number);
     }
}
