/*
 * Packs a subject, body and recipient into a SendReciveData2 tagged with method name "SendEmail"
 * and posts it through OkHttpHandler1 to the relative path api/sync/SendReciveData. The
 * constructor captures the three strings, and SendEmail can then be called with any Context.
 */
package Email;

import Models.SendReciveData2;

import OkHttpHandler.OkHttpHandler1;

import android.content.Context;

public class EmailSender {

    String message = "";
    String to = "";
    String mailTitle = "";
    OkHttpHandler1 okHttpHandler;
    public EmailSender(String message,String toMail,String subject){
        this.message = message;
        to = toMail;
        mailTitle  = subject;
    }

    public void SendEmail(final Context context){
        okHttpHandler = new OkHttpHandler1(context);

        try {


            SendReciveData2 sendReciveData = new SendReciveData2();
            sendReciveData.setSubject(mailTitle);
            sendReciveData.setBody(message);
            sendReciveData.setToEmail(to);
            sendReciveData.setMethodName("SendEmail");
            // The call's return value is discarded, and the catch below only prints an exception.
            okHttpHandler.OkHttpCall("api/sync/SendReciveData",sendReciveData);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
