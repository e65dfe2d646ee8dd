/*
 * Sends an HL7 v2.4 ORU^R01 result message to a host and port over a non-TLS HAPI client
 * connection and reports the outcome as a toast. send blocks the calling thread until a response
 * arrives and stores the parser and response in fields. parseLIS then reads them on a new thread
 * and checks the acknowledgement code. All instances share one static HapiContext, and setContext
 * must be called before send because every outcome toast uses that context.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.os.Handler;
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
import ca.uhn.hl7v2.util.Terser;

public class HapiConnection {

    private static HapiContext hapiContext = new DefaultHapiContext();
    static {
        // Encode in the MSH-18 character set (UNICODE), not HAPI's default US-ASCII.
        hapiContext.setLowerLayerProtocol(new MinLowerLayerProtocol(true));
    }
    private Context context;
    private Parser parser=null;
    private Message response;

    public Connection connection;
    public void setContext(Context context) {
        this.context = context;

    }
    public void send (String ip, int port, ORU_R01 message){
        try {
            // The third argument false requests a connection without TLS.
            connection = hapiContext.newClient(ip, port, false);
            Log.i("asdad",String.valueOf(connection.isOpen()));

            // When the connection is not open, nothing is sent and no toast is shown.
            if(connection.isOpen()){
                Initiator initiator = connection.getInitiator();
                parser = hapiContext.getPipeParser();

                System.out.println("Sending message:\n" + parser.encode(message));
                // sendAndReceive blocks until the response comes back; any exception, such as a
                // refused connection or a timeout, goes to the catch and shows the failure toast.
                response = initiator.sendAndReceive(message);
                parseLIS();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.resultDialog_upload_failed);
        } finally {
            // Each send gives its client connection back, which closes it.
            if (connection != null) {
                hapiContext.getConnectionHub().detach(connection);
            }
        }
    }

    /**
     * Runs on a new thread and posts the toast to the main thread. Only an acknowledgement code
     * (MSA-1) of "AA" counts as success.
     */
    public void parseLIS(){

        new Thread(){
            @Override
            public void run() {
                // parser is null only if send never reached an open connection, and then nothing
                // is shown.
                if (parser!=null){
                    String encodedMessage = null;
                    try {
                        encodedMessage = parser.encode(response);

                        // Terser reads field 1 of the MSA segment; any other code, for example
                        // "AE" or "AR", or a missing value, gives the failure toast.
                        if("AA".equals(new Terser(response).get("/MSA-1"))){
                            System.out.println("Received response:\n" + encodedMessage);
                            showToast(R.string.resultDialog_upload_success);
                        }else {
                            System.out.println("Received response:\n" + encodedMessage);
                            showToast(R.string.resultDialog_upload_failed);
                        }
                    } catch (HL7Exception e) {
                        e.printStackTrace();
                        showToast(R.string.resultDialog_upload_failed);
                    }
                }
            }
        }.start();

    }

    /**
     * Shows the upload outcome on the main thread, whose looper a toast needs.
     */
    private void showToast(final int text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,context.getResources().getString(text), Toast.LENGTH_SHORT).show();
            }
        });
    }



}
