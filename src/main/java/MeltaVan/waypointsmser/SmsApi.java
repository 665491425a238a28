/*
 * Sends and receives position SMS messages on one port in the form "WeTravelPOS:lat|lon*text". The
 * constructor registers the port with PushRegistry, and running this object opens listening
 * connections: either push connections that have input waiting, or its own server connection. Each
 * incoming message goes through notifyIncomingMessage, where it is turned into text and parsed,
 * and any valid position is passed to the SmsApiListener. SendMessage works on its own thread. It
 * closes every listening connection, sends the text, reopens the server connection and restores
 * the previous screen. The listeners Vector and serverConn are the state that StartListen,
 * CloseListen and ConnectListen share.
 */
package MeltaVan.waypointsmser;

import MeltaVan.waypointsmser.LoadCanvas.LoadCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import wt.api.WtCommon;

public class SmsApi implements MessageListener,Runnable {

    private MessageConnection serverConn;
    private String smsport=null;
    private SmsApiListener listener;

    LoadCanvas loader;
    /**
     * Registers the push connection at once, but listening starts only when run executes, for
     * example on a thread given this object.
     */
    public SmsApi(SmsApiListener list,String port,WtCommon c) {
        listener=list;
        smsport = port;
        loader=new LoadCanvas(c,LoadCanvas.EMAIL);
        SetPushRegistery();


    }
    public void run() {
        StartListen();
    }

    private void SetPushRegistery() {
        try {
            String[] conns = PushRegistry.listConnections(false);
            boolean check = false;
            for (int i = 0; i < conns.length; i++) {
                if (conns[i].equals("sms://:" + smsport)) {
                    check = true;

                }
            }
            if (check) {
                return;
            }

            // The filter "*" accepts messages from any sender. The platform can launch the named
            // MIDlet class when a message arrives.
            PushRegistry.registerConnection("sms://:" + smsport, "wt.WeTravelMain", "*");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void StartListen() {

        try {
            //access the pushregistry to see if there is a push connection
            if(!CheckPush()){
                //register function for the sms port
                ConnectListen();
            } 
       } 
        catch (IOException ioExc) {
            System.out.println("Server connection could not be obtained");
            ioExc.printStackTrace();
        }  
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a server connection on the port, and this object becomes its listener.
     */
    private void ConnectListen() throws IOException {
            System.out.println("connectlisten");
        //open sms port
        serverConn = (MessageConnection) Connector.open("sms://:" + smsport);
         serverConn.setMessageListener(this);
    }

    private void CloseListen() throws IOException {
        // Detaches the listener before closing so that no notification comes in for a closed
        // connection.
        if (serverConn != null) {
            System.out.println("closelisten");
            serverConn.setMessageListener(null);
            serverConn.close();
        }
        // Push connections listen on the same port; ConnectListen takes it over after the send.
        for (int i = 0; i < listeners.size(); i++) {
            ((MessageConnection) listeners.elementAt(i)).setMessageListener(null);
            ((MessageConnection) listeners.elementAt(i)).close();
        }
        // Emptied so that a later close does not touch connections that are already closed.
        listeners.removeAllElements();
    }
     //vector to store the messageconnection
    Vector listeners = new Vector();

    /**
     * With true, only push connections that have input waiting are listed. Each one that opens is
     * kept in listeners with this object as listener, and one that fails is skipped. Returns true
     * if at least one was opened, in which case no own server connection is opened.
     */
    private boolean CheckPush() throws Exception {
        String[] connections = PushRegistry.listConnections(true);
        boolean hascon=false;
        if (connections.length != 0) {
            for (int i = connections.length - 1; i >= 0; i--) {
                try {
                    MessageConnection mc=(MessageConnection)Connector.open(connections[i]);
                    mc.setMessageListener(this);
                    listeners.addElement(mc);
                     hascon=true;
                } catch (SecurityException exp) {
                    exp.printStackTrace();
                }
                catch (IOException exp) {
                    exp.printStackTrace();
                }
            }
        } 
        return hascon;
    } 
    // @see MessageListener#notifyIncomingMessage(javax.wireless.messaging.MessageConnection)
    public void notifyIncomingMessage(MessageConnection connection) {
        
        // Called for every connection this object listens on, whether a push connection or its
        // own, so all incoming messages share this path.
        System.out.print("Receive...");
        String msgReceived = "";
        String phonenumber = "";
        try {
            //receive message trough the notifying connection
            Message msg = connection.receive();

            if (msg != null) {
                
                //read phonenumber
                String senderAddress = msg.getAddress();
                System.out.println("From: " + senderAddress);
                phonenumber = ContactList_.CheckContact(senderAddress.substring(6));
             
                
                if (msg instanceof TextMessage) {
                    //Text Message
                    msgReceived = ((TextMessage) msg).getPayloadText();
                } else {
                    //bytes to hex code
                    StringBuffer buf = new StringBuffer();
                    // Binary payloads become hex pairs followed by spaces: byte 0x0A gives "0a ".
                    // That text never starts with "WeTravelPOS:", so ParseReceive discards binary
                    // messages.
                    byte[] data =((BinaryMessage)msg).getPayloadData();

                    for (int i = 0; i < data.length; i++) {
                        // Masking turns a signed byte into 0 to 255, for example -1 into 255,
                        // which prints as "ff".
                        int intData = data[i] & 0xFF;
                        if (intData < 0x10) {
                            buf.append("0");
                        }
                        buf.append(Integer.toHexString(intData));
                        buf.append(' ');
                    }
                    msgReceived= buf.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("receive: "+msgReceived);
        // Also reached after an IOException, with empty strings, which ParseReceive drops.
        ParseReceive(phonenumber,msgReceived);
        
    }

    
     /**
      * Returns at once. The send runs on its own thread and shows the loader canvas in place of
      * the current screen until it finishes.
      */
     public void SendMessage(final Display d,final String destination, final String port,final double lat,final double lon,final String message) {
          class send implements Runnable{
              
              
               public void run(){
                    // Saved so the screen shown before the send can be put back at the end.
                    Displayable cd=d.getCurrent();

                    d.setCurrent(loader);
                    loader.Text="Send Message...";
                    loader.StartrepaintLoop();

                    // close listen,send dont work with listen
                    try {
                         CloseListen();
                    } catch (IOException ex) {ex.printStackTrace();}

                    String msgToSend=SetMessage(lat,lon,message);
                    
                    System.out.println("Send "+msgToSend);
                   // The address is built from the caller's destination and port. The message's
                   // address is set to the same value.
                   String address="sms://"+destination+":"+port;
                   MessageConnection smsconn = null;
                   try {
                        // send sms
                        smsconn = (MessageConnection) Connector.open(address);
                        TextMessage txtmessage=(TextMessage) smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
                        txtmessage.setAddress(address);
                        txtmessage.setPayloadText(msgToSend);
                        smsconn.send(txtmessage);
                        loader.Text="Message Send!";
                        try {
                             // Keeps the "Message Send!" text on screen for 3 seconds before
                             // returning to the previous screen.
                             Thread.sleep(3000);
                        } catch (InterruptedException ex) {ex.printStackTrace();}
                    } catch (Throwable t) {
                         // display error
                         System.out.println("Send caught: ");
                         t.printStackTrace();
                         loader.Text=new StringBuffer().append("Error:").
                              append(t.getMessage()).toString();
                         try {
                              // Leaves the error text visible for 5 seconds.
                              Thread.sleep(5000);
                         } catch (InterruptedException ex) {ex.printStackTrace();}
                    }
                    if (smsconn != null) {
                        try {
                            smsconn.close();
                        } catch (IOException ioe) {
                            System.out.println("Closing connection caught: ");
                            ioe.printStackTrace();
                            loader.Text=new StringBuffer().append("Error:").
                              append(ioe.getMessage()).toString();
                            try {
                                 Thread.sleep(5000);
                            } catch (InterruptedException ex) {ex.printStackTrace();}
                        }
                    }
                    // after send connect again for listen
                    try {
                         // Reopens the server connection even when push connections were listening
                         // before, so after a send this object listens only through serverConn.
                         ConnectListen();
                    } catch (IOException ex) {ex.printStackTrace();}
                    loader.StoprepaintLoop();
                    d.setCurrent(cd);
               }
          }

          new Thread(new send()).start();

     }

    /**
     * Latitude 52.1, longitude 4.3 and text "hi" give "WeTravelPOS:52.1|4.3*hi".
     */
    private String SetMessage(double lat, double lon, String msg) {
        //build message
        String msgToSend = "WeTravelPOS:" + lat + "|"+lon+ "*";
        msgToSend +=msg;

        return msgToSend;
    }

    /**
     * Messages that are not in the position format are ignored without notice. For
     * "WeTravelPOS:52.1|4.3*hi", the latitude is the text between the first ':' and '|', the
     * longitude the text from there up to the next '*', and the message everything after it, which
     * may itself contain '*' or '|'.
     */
    private void ParseReceive(String phonenumber,String msgReceived)
    {
         if(!msgReceived.startsWith("WeTravelPOS:"))return;
         int start=msgReceived.indexOf(":")+1;
         int end=msgReceived.indexOf("|", start);
         if(end<0)return;
         double receiveLat;
         double receiveLon;
         try {
              receiveLat = Double.parseDouble(msgReceived.substring(start,end));
              start=end + 1;
              end=msgReceived.indexOf("*", start);
              if(end<0)return;
              receiveLon = Double.parseDouble(msgReceived.substring(start,end));
         } catch (NumberFormatException e) {
              return;
         }


         String msg=msgReceived.substring(end+1);

        //return result
         listener.ReceiveMessage(phonenumber,msg,receiveLat,receiveLon);
    }

    /**
     * Receives the sender's number, the text that follows the coordinates, and the parsed latitude
     * and longitude.
     */
    public interface SmsApiListener{
         public void ReceiveMessage(String phoneNumber,String message,double latitude,double longitude) ;
    }
}
