package com.velvivan.at.myapplication;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.app.Initiator;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.v24.message.ORU_R01;
import ca.uhn.hl7v2.parser.Parser;

/**
 * Sends HL7 v2.4 ORU^R01 results to a LIS over HAPI and shows a toast with the acknowledgement
 * outcome.
 */
public class HapiConnection {

    /**
     * One HapiContext is shared by all instances.
     */
    private static HapiContext hapiContext = new DefaultHapiContext();
    static {
        // Encode in the MSH-18 character set (UNICODE), not HAPI's default US-ASCII.
        hapiContext.setLowerLayerProtocol(new MinLowerLayerProtocol(true));
    }
    private Context context;
    private Parser parser=null;
    private Message response;

    public Connection connection;
    /**
     * Must be called before send, because parseLIS builds its toast from this context.
     */
    public void setContext(Context context) {
        this.context = context;

    }
    public void send (String ip, int port, ORU_R01 send_message){
        try {
            // false means a plain connection without TLS.
            connection = hapiContext.newClient(ip, port, false);
            Log.i("asdad",String.valueOf(connection.isOpen()));

            if(connection.isOpen()){
                Initiator initiator = connection.getInitiator();
                parser = hapiContext.getPipeParser();

                System.out.println("Sending message:\n" + parser.encode(send_message));
                response = initiator.sendAndReceive(send_message);
                parseLIS();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread. Looper.prepare lets the toast be created there, and Looper.loop then
     * keeps the thread alive. Any "AA" in the encoded response counts as success.
     */
    public void parseLIS(){

        new Thread(){
            @Override
            public void run() {
                if (parser!=null){
                    String encodedMessage = null;
                    try {
                        encodedMessage = parser.encode(response);

                        if(encodedMessage.contains("AA")){
                            System.out.println("Received response:\n" + encodedMessage);
                            Looper.prepare();
                            Toast.makeText(context,context.getResources().getString(R.string.resultDialog_upload_success), Toast.LENGTH_SHORT).show();
                            Looper.loop();
                        }else {
                            System.out.println("Received response:\n" + encodedMessage);
                            Looper.prepare();
                            Toast.makeText(context,context.getResources().getString(R.string.resultDialog_upload_failed), Toast.LENGTH_SHORT).show();
                            Looper.loop();
                        }
                    } catch (HL7Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }



}
