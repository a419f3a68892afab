package de.ccv.payment.printservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the payment terminal's print service, an app of its own on the terminal that cannot
 * be had here. It takes the html of a print job, prints it to the console as "printed: ..." and
 * answers status 0 (printed). The start's device binds it under the real service's name.
 */
public class DirectPrintService extends Service {

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("printed: " + msg.getData().getString("html"));
            Message reply = Message.obtain(null, 1);
            Bundle status = new Bundle();
            status.putInt("status", 0);
            reply.setData(status);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                // the app that sent the job is gone: no one to answer
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
